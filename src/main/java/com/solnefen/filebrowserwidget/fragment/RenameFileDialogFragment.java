/*
 * Prompts for a new name for one file and renames it within its own folder. The edit box starts
 * with the current name fully selected. On confirm the name is checked for being blank, then for
 * characters Util rejects, and only then passed to File.renameTo. A successful rename refreshes
 * the widget whose id was passed in. Any failure shows a toast and calls setShouldDismiss(false)
 * on the dialog.
 */
package com.solnefen.filebrowserwidget.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.solnefen.filebrowserwidget.Common;
import com.solnefen.filebrowserwidget.FileBrowserListWidgetProvider;
import com.solnefen.filebrowserwidget.R;
import com.solnefen.filebrowserwidget.Util;
import com.solnefen.filebrowserwidget.view.CustomAlertDialog;

import java.io.File;

public class RenameFileDialogFragment extends 
		FileBrowserDialogFragment {
	private static final String ARG_BOUNDS = "ARG_BOUNDS";
	private static final String ARG_APPWIDGET_ID = "ARG_APPWIDGET_ID";
	private static final String ARG_FILE_PATH = "ARG_FILE_PATH";
	
	public static RenameFileDialogFragment newInstance(Rect bounds, 
			String filePath, int appWidgetId){
		Bundle args = new Bundle();
		args.putParcelable(ARG_BOUNDS, bounds);
		args.putString(ARG_FILE_PATH, filePath);
		args.putInt(ARG_APPWIDGET_ID, appWidgetId);
		RenameFileDialogFragment frag = new RenameFileDialogFragment();
		frag.setArguments(args);
		return frag;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String filePath = getArguments().getString(ARG_FILE_PATH); 
		final File file = new File(filePath);
		
		int theme;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			theme = AlertDialog.THEME_DEVICE_DEFAULT_DARK;
		} else {
			theme = AlertDialog.THEME_HOLO_DARK;
		}
		
		final CustomAlertDialog customDialog = new CustomAlertDialog(getActivity(), theme);
		customDialog.setTitle(R.string.rename);
		
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.rename, null);
		final EditText editText = (EditText) view.findViewById(R.id.edit_filename);
		editText.setText(file.getName());
		// Selecting the whole name means the first keystroke replaces it.
		editText.setSelection(0, file.getName().length());
		
		customDialog.setView(view);
		
		String rename = getString(R.string.rename);
		customDialog.setButton(AlertDialog.BUTTON_POSITIVE, rename, 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Starting as false matters because the invalid-name branch never assigns
						// it, and the check below relies on that to catch every rejected case.
						boolean success = false;
						String newFileName = editText.getText().toString();
						String newFilePath = file.getParent() + File.separator + newFileName;
						Common.logd("new file path: " + newFilePath);
						// The empty check runs first, so Util.isValidFileName is only consulted
						// for non-empty names.
						if (newFileName.isEmpty()) {
							success = false;
							Toast.makeText(getActivity(), "File name cannot be blank", 
									Toast.LENGTH_SHORT).show();
						} else if (!Util.isValidFileName(newFileName)) {
							Toast.makeText(getActivity(),
									"File name cannot contain : / % \\ * < > ? \" |",
									Toast.LENGTH_SHORT).show();
						} else {
							// renameTo signals failure with false instead of an exception.
							success = file.renameTo(new File(newFilePath));
							if (success) {
								Toast.makeText(getActivity(), "Rename successful", 
										Toast.LENGTH_SHORT).show();
								int appWidgetId = getArguments().getInt(ARG_APPWIDGET_ID); 
								FileBrowserListWidgetProvider.notiftyDataSetChanged(
										getActivity(), appWidgetId);
							} else {
								Toast.makeText(getActivity(), "Rename failed", 
										Toast.LENGTH_SHORT).show();
							}
						}
						// One place handles all three failure outcomes: a blank name, invalid
						// characters, or a failed rename.
						if (!success) {
							customDialog.setShouldDismiss(false);
						}
					}
				});
		String cancel = getString(R.string.cancel);
		customDialog.setButton(AlertDialog.BUTTON_NEGATIVE, cancel, 
				(DialogInterface.OnClickListener) null);
		
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Soft-input mode is set only when the field gains focus, asking the window to
				// keep the keyboard visible while the name is edited.
				if (hasFocus) {
					customDialog.getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}
		});
		
		return customDialog;
	}

}
