/*
 * Asks the user to confirm deleting one file or folder and then deletes it. The message differs
 * for folders and files and has the name filled in. On confirmation the path is removed
 * recursively, the result is shown as a toast, and on success the home-screen widget with the
 * stored id is told its data changed. Cancel just closes the dialog.
 */
package com.solnefen.filebrowserwidget.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.solnefen.filebrowserwidget.FileBrowserListWidgetProvider;
import com.solnefen.filebrowserwidget.R;

import java.io.File;

public class DeleteFileDialogFragment extends FileBrowserDialogFragment {
    private static final String ARG_BOUNDS = "ARG_BOUNDS";

    private static final String ARG_FILE_PATH = "ARG_FILE_PATH";

    private static final String ARG_APPWIDGET_ID = "ARG_APPWIDGET_ID";

    public static DeleteFileDialogFragment newInstance(Rect bounds, String filePath, int appWidgetId) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_BOUNDS, bounds);
        args.putString(ARG_FILE_PATH, filePath);
        args.putInt(ARG_APPWIDGET_ID, appWidgetId);
        DeleteFileDialogFragment frag = new DeleteFileDialogFragment();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int theme = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? AlertDialog.THEME_DEVICE_DEFAULT_DARK
                : AlertDialog.THEME_HOLO_DARK;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), theme);

        final File file = new File(getArguments().getString(ARG_FILE_PATH));
        builder.setTitle(getString(R.string.delete) + " " + file.getName());
        // The folder or file message is chosen when the dialog is built, and String.format puts
        // the file name into it.
        String deleteMsg = getString(file.isDirectory() ? R.string.delete_folder_msg
                : R.string.delete_file_msg);
        deleteMsg = String.format(deleteMsg, file.getName());
        builder.setMessage(deleteMsg);
        builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The File is captured from onCreateDialog, so the path confirmed is the path
                // deleted.
                boolean success = deleteFile(file);
                if (success) {
                    Toast.makeText(getActivity(), R.string.delete_success_toast,
                            Toast.LENGTH_SHORT).show();
                    // The widget is refreshed only after a successful delete, using the id passed
                    // to newInstance.
                    int appWidgetId = getArguments().getInt(ARG_APPWIDGET_ID);
                    FileBrowserListWidgetProvider.notiftyDataSetChanged(getActivity(), appWidgetId);
                }
                else {
                    Toast.makeText(getActivity(), R.string.delete_failed_toast, Toast.LENGTH_LONG)
                            .show();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, null);

        return builder.create();
    }

    /**
     * Children go first, because a non-empty folder cannot be deleted. Only the top-level result
     * is returned: if a folder holds one file that cannot be deleted, the folder stays, false is
     * returned, and the failure toast shows, even though its other entries may already be gone.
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
}
