/*
 * Lets the user pick a destination folder and copies one file there through a background service,
 * showing progress in the same dialog. Browsing starts at external storage; the up button and taps
 * on folders change mFile through setFiles, and mFile is also the copy target. "Copy Here" starts
 * CopyFileIntentService with the source path and the target path, then swaps the folder list for a
 * progress view. That view's visibility marks a running copy for both buttons and for rebuilding
 * the dialog. While the fragment is resumed, a local broadcast receiver takes progress, error and
 * finish messages and updates the bar or shows a toast and dismisses. The instance is retained
 * across configuration changes, so the folder and the copying state survive.
 */
package com.solnefen.filebrowserwidget.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solnefen.filebrowserwidget.Common;
import com.solnefen.filebrowserwidget.FileComparator;
import com.solnefen.filebrowserwidget.R;
import com.solnefen.filebrowserwidget.adapter.FileAdapter;
import com.solnefen.filebrowserwidget.service.CopyFileIntentService;
import com.solnefen.filebrowserwidget.view.CustomAlertDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class CopyFileDialogFragment extends FileBrowserDialogFragment implements OnClickListener,
        OnItemClickListener {
    private static final String ARG_BOUNDS = "ARG_BOUNDS";

    private static final String ARG_FILE_PATH = "ARG_FILE_PATH";

    private static final String ARG_APPWIDGET_ID = "ARG_APPWIDGET_ID";

    /**
     * Recreated on every onCreateDialog; it receives the sorted listing of mFile from setFiles.
     */
    private FileAdapter mAdapter;

    private File mFile;

    private ListView mListView;

    private TextView mFilePathText;

    private TextView mProgressFileText;

    private ProgressBar mProgressBar;

    private TextView mProgressText;

    private View mSelectFileContainer;

    /**
     * Its visibility is the running-copy flag read by both buttons and by the next onCreateDialog.
     */
    private View mProgressContainer;

    /**
     * A new receiver is registered in each onResume and removed in onPause, so broadcasts are
     * handled only while the fragment is resumed.
     */
    private CopyBroadcastReceiver mReceiver;

    public static CopyFileDialogFragment newInstance(Rect bounds, String filePath, int appWidgetId) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_BOUNDS, bounds);
        args.putString(ARG_FILE_PATH, filePath);
        args.putInt(ARG_APPWIDGET_ID, appWidgetId);
        CopyFileDialogFragment frag = new CopyFileDialogFragment();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the fields across activity recreation, so onCreateDialog can read the previous
        // mProgressContainer and mFile before replacing the views.
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the device-default dark theme from Ice Cream Sandwich on and Holo dark below it.
        int theme = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? AlertDialog.THEME_DEVICE_DEFAULT_DARK
                : AlertDialog.THEME_HOLO_DARK;
        final CustomAlertDialog customDialog = new CustomAlertDialog(getActivity(), theme);

        final File fileToCopy = new File(getArguments().getString(ARG_FILE_PATH));
        String title = getString(R.string.copy) + " " + fileToCopy.getName();
        customDialog.setTitle(title);

        View v = LayoutInflater.from(getActivity()).inflate(R.layout.copy, null);
        // A copy that this instance started before a configuration change keeps its progress view.
        boolean copying = mProgressContainer != null
                && mProgressContainer.getVisibility() == View.VISIBLE;

        mSelectFileContainer = v.findViewById(R.id.select_file_list_view);
        mListView = (ListView) v.findViewById(R.id.list_view);
        View upButton = v.findViewById(R.id.img_up);
        mFilePathText = (TextView) v.findViewById(R.id.txt_path);

        mProgressFileText = (TextView) v.findViewById(R.id.txt_file_name);
        mProgressBar = (ProgressBar) v.findViewById(R.id.progress);
        mProgressText = (TextView) v.findViewById(R.id.txt_progress);
        // The copying check above must run before this line replaces the old progress view.
        mProgressContainer = v.findViewById(R.id.progress_container);

        upButton.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        if (copying) {
            mSelectFileContainer.setVisibility(View.GONE);
            mProgressContainer.setVisibility(View.VISIBLE);
        }

        // Browsing starts at external storage, and goes on where it was after a configuration
        // change. mFile is both the folder on screen and the copy target.
        if (mFile == null) {
            mFile = Environment.getExternalStorageDirectory();
        }

        mAdapter = new FileAdapter();
        mListView.setAdapter(mAdapter);
        mAdapter.setFile(fileToCopy);
        setFiles(mFile);

        customDialog.setView(v);

        // The label follows the restored state, so a dialog rebuilt during a copy shows "Hide"
        // rather than "Copy Here".
        customDialog.setButton(DialogInterface.BUTTON_POSITIVE, copying ? "Hide" : "Copy Here",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // While the progress view shows, the click starts nothing.
                        if (mProgressContainer.getVisibility() != View.VISIBLE) {
                            String copyFrom = getArguments().getString(ARG_FILE_PATH);
                            File currentFile = new File(copyFrom);
                            String currentFileName = currentFile.getName();

                            // With source /sdcard/a/pic.jpg and mFile /sdcard/b, the target is
                            // /sdcard/b/pic.jpg. With mFile /sdcard/a the two strings are equal
                            // and the toast below is shown instead.
                            String copyTo = mFile.getAbsolutePath() + File.separator + currentFileName;

                            Common.logd("Copying " + copyFrom + " to " + copyTo);

                            if (copyFrom.equals(copyTo)) {
                                Toast.makeText(getActivity(), R.string.cannot_copy_to_same_folder,
                                        Toast.LENGTH_SHORT).show();
                            }
                            else {
                                Intent intent = new Intent(getActivity(),
                                        CopyFileIntentService.class);
                                intent.putExtra("EXTRA_SOURCE_FILE", copyFrom);
                                intent.putExtra("EXTRA_DESTINATION_FILE", copyTo);
                                // The service gets only the two paths; its reports reach this
                                // dialog through the broadcasts registered in onResume.
                                getActivity().startService(intent);

                                // Switching views also sets the running-copy flag the buttons
                                // read, and the button label changes to match.
                                mSelectFileContainer.setVisibility(View.GONE);
                                mProgressContainer.setVisibility(View.VISIBLE);
                                customDialog.getButton(DialogInterface.BUTTON_POSITIVE).setText("Hide");
                            }

                            // Keep the dialog open after pressing the button
                            customDialog.setShouldDismiss(false);
                        }
                    }
                });

        customDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The service is stopped only while a copy is shown as running; otherwise
                        // Cancel adds nothing to the dialog's own handling.
                        if (mProgressContainer.getVisibility() == View.VISIBLE) {
                            Intent intent = new Intent(getActivity(),
                                    CopyFileIntentService.class);
                            getActivity().stopService(intent);
                        }
                    }
                });

        return customDialog;
    }

    @Override
    public void onDestroyView() {
        // The retained instance gets a new dialog after a configuration change, so the old one's
        // dismissal must not dismiss it.
        if (getDialog() != null) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The receiver handles exactly these three actions and ignores any others.
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_COPY_PROGRESS_UPDATE");
        filter.addAction("ACTION_COPY_ERROR");
        filter.addAction("ACTION_COPY_FINISHED");
        mReceiver = new CopyBroadcastReceiver();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
    }

    /**
     * mFile is set first so the path label, the listing and any later copy target all refer to the
     * same folder. The listing is sorted with FileComparator before the adapter is refreshed.
     */
    private void setFiles(File file) {
        mFile = file;
        mFilePathText.setText(file.getAbsolutePath());
        File[] files = file.listFiles();
        // Unreadable directories yield no listing
        if (files == null) {
            files = new File[0];
        }
        Arrays.sort(files, new FileComparator());
        List<File> filesList = Arrays.asList(files);
        mAdapter.setFiles(filesList);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Deletes depth-first, because File.delete fails on a folder that still has entries. Failures
     * of children are not reported, but a child that remains makes the folder's own delete return
     * false.
     */
    protected boolean deleteFile(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            // Null for an unreadable folder, whose own delete then fails
            if (files != null) {
                for (File childFile : files) {
                    deleteFile(childFile);
                }
            }
        }

        return file.delete();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_up) {
            // At the filesystem root getParentFile returns null, so pressing up from "/" goes back
            // to external storage.
            File file = mFile.getParentFile();
            if (file == null) {
                file = Environment.getExternalStorageDirectory();
            }
            setFiles(file);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only a folder can be the copy target, so tapping a plain file does nothing.
        File file = mAdapter.getItem(position);
        if (file.isDirectory()) {
            setFiles(file);
        }
    }

    /**
     * Broadcasts can arrive off the UI thread, so the update is posted with runOnUiThread. It is
     * skipped once the fragment has no activity.
     */
    public void onProgressUpdate(String src, final String dst, final long current, final long total) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mProgressFileText.setText(dst);
                    // The bar is scaled to 0–100: 524288 of 2097152 bytes gives 25, and the text
                    // reads "512 KB / 2048 KB".
                    float percentage = (float) current / total * 100;
                    mProgressBar.setProgress((int) (percentage));
                    mProgressBar.setMax(100);
                    mProgressText.setText(String.format("%d KB / %d KB", current / 1024,
                            total / 1024));
                }
            });
        }
    }

    /**
     * Inner class, so it can call the fragment's methods; the error and finish branches act only
     * while the fragment still has an activity.
     */
    private class CopyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ACTION_COPY_PROGRESS_UPDATE".equals(intent.getAction())) {
                String src = intent.getStringExtra("EXTRA_SRC");
                String dst = intent.getStringExtra("EXTRA_DST");
                // Missing extras read as 0.
                long current = intent.getLongExtra("EXTRA_CURRENT", 0);
                long total = intent.getLongExtra("EXTRA_TOTAL", 0);

                onProgressUpdate(src, dst, current, total);
            }
            else if ("ACTION_COPY_ERROR".equals(intent.getAction())) {
                if (getActivity() != null) {
                    File failedFile = new File(intent
                            .getStringExtra("EXTRA_SRC"));

                    String failed = getString(R.string.copy_failed_on_);

                    Toast.makeText(getActivity(), failed + failedFile.getName(),
                            Toast.LENGTH_LONG).show();
                    // The error toast names only the source file; the dialog then closes.
                    dismiss();
                }
            }
            else if ("ACTION_COPY_FINISHED".equals(intent.getAction())) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.copy_finished, Toast.LENGTH_LONG)
                            .show();
                    dismiss();
                }
            }
        }
    }
}
