/*
 * Lets the user pick a destination folder for one file and moves the file there. Browsing starts
 * at the external storage root. Tapping a folder descends into it through setFiles, and the up
 * button climbs to the parent, so mFile is always the folder on show. "Move Here" joins mFile with
 * the file's name, renames the file into that path, and then asks the widget provider to refresh
 * the widget whose id came in the arguments. Instances come from newInstance, which packs the
 * bounds, the path and the widget id into the fragment arguments.
 */
package com.solnefen.filebrowserwidget.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solnefen.filebrowserwidget.Common;
import com.solnefen.filebrowserwidget.FileBrowserListWidgetProvider;
import com.solnefen.filebrowserwidget.FileComparator;
import com.solnefen.filebrowserwidget.R;
import com.solnefen.filebrowserwidget.adapter.FileAdapter;
import com.solnefen.filebrowserwidget.view.CustomAlertDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class MoveFileDialogFragment extends 
		FileBrowserDialogFragment implements AdapterView.OnItemClickListener, View.OnClickListener{
	private static final String ARG_BOUNDS = "ARG_BOUNDS";
	private static final String ARG_FILE_PATH = "ARG_FILE_PATH";
	private static final String ARG_APPWIDGET_ID = "ARG_APPWIDGET_ID";
	
	private ListView mListView;
	private FileAdapter mAdapter;
	/**
	 * Folder currently listed, which is also the folder a move goes into.
	 */
	private File mFile;
	private TextView mFilePathText;
	
	public static MoveFileDialogFragment newInstance(Rect bounds, 
			String filePath, int appWidgetId){
		Bundle args = new Bundle();
		args.putParcelable(ARG_BOUNDS, bounds);
		args.putString(ARG_FILE_PATH, filePath);
		args.putInt(ARG_APPWIDGET_ID, appWidgetId);
		MoveFileDialogFragment frag = new MoveFileDialogFragment();
		frag.setArguments(args);
		return frag;
	}

	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final CustomAlertDialog customDialog;
		int theme;
		// API 14 and up get the device's default dark theme, and older versions fall back to Holo
		// dark.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			theme = AlertDialog.THEME_DEVICE_DEFAULT_DARK;
		} else {
			theme = AlertDialog.THEME_HOLO_DARK;
		}
		
		customDialog = new CustomAlertDialog(getActivity(), theme);
		File fileToMove = new File(getArguments().getString(ARG_FILE_PATH));
		String title = getString(R.string.move) + " " + fileToMove.getName();
		customDialog.setTitle(title);
		
		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.select_file_list_view, null);
		mListView = (ListView) v.findViewById(R.id.list_view);
		View upButton = v.findViewById(R.id.img_up);
		mFilePathText = (TextView) v.findViewById(R.id.txt_path);
		
		upButton.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
		
		mFile = Environment.getExternalStorageDirectory();
		// The adapter and the path text view must both exist before setFiles runs, because
		// setFiles writes to both.
		mAdapter = new FileAdapter();
		mListView.setAdapter(mAdapter);
		
		mAdapter.setFile(fileToMove);
		
		setFiles(mFile);
		
		customDialog.setView(v);
		
		customDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Move Here", 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						boolean success;
						String filePath = getArguments().getString(ARG_FILE_PATH);
						File currentFile = new File(filePath);
						String currentFileName = currentFile.getName();
						// Example: moving /sdcard/a/x.txt while /sdcard/b is listed gives
						// /sdcard/b/x.txt.
						File moveTo = new File(mFile.getAbsolutePath() + File.separator +
								currentFileName);
						Common.logd("Moving " + filePath + " to " + moveTo);
						// File.renameTo reports failure by returning false instead of throwing, so
						// this result alone decides which toast shows.
						success = currentFile.renameTo(moveTo);
						if (success) {
							Toast.makeText(getActivity(), "Move succeeeded", Toast.LENGTH_SHORT).show();
							int appWidgetId = getArguments().getInt(ARG_APPWIDGET_ID);
							FileBrowserListWidgetProvider.notiftyDataSetChanged(getActivity(), 
									appWidgetId);
						} else {
							Toast.makeText(getActivity(), "Move failed", Toast.LENGTH_SHORT).show();
							// Only the failure path calls setShouldDismiss(false); success leaves
							// the dialog's flag as it was.
							customDialog.setShouldDismiss(false);
						}
						
					}
				});
		customDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", (DialogInterface.OnClickListener) null);
		return customDialog;
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only a folder can be the move target, so tapping a plain file does nothing.
		File file = mAdapter.getItem(position);
		if (file.isDirectory()) {
			setFiles(file);
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.img_up) {
			// At the filesystem root getParentFile returns null, so the up button jumps back to
			// the external storage directory instead of stopping there.
			File file = mFile.getParentFile();
			if (file == null) {
				file = Environment.getExternalStorageDirectory();
			}
			setFiles(file);
		}
	}
	
	public void setFiles(File file) {
		// mFile is updated before listing, so the path label, the list and the move target always
		// agree.
		mFile = file;
		mFilePathText.setText(file.getAbsolutePath());
		File[] files = file.listFiles();
		// listFiles() returns null for plain files and unreadable directories
		if (files == null) {
			files = new File[0];
		}
		// Sorting happens before Arrays.asList, whose fixed-size list is backed by the same array
		// that is handed to the adapter.
		Arrays.sort(files, new FileComparator());
		List<File> filesList = Arrays.asList(files);
		mAdapter.setFiles(filesList);
		mAdapter.notifyDataSetChanged();
	}

}
