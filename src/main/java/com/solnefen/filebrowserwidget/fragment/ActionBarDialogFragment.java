/*
 * Shows a small quick-action dialog for one file, placed at the corner of the rectangle it was
 * given, with the file name, a size line that fills in later, and five action buttons.
 * onCreateDialog builds the view and keeps the size label in a field. onActivityCreated then
 * starts a loader that walks the file or folder on a background thread. The loader counts files
 * into a shared one-element array while it adds up bytes, and onLoadFinished formats both into
 * that label. Each button starts a share chooser or one of the file activities, passing the same
 * bounds, path and widget id, and then dismisses the dialog.
 */
package com.solnefen.filebrowserwidget.fragment;

import android.app.Dialog;
import android.app.LoaderManager.LoaderCallbacks;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.TextView;

import com.solnefen.filebrowserwidget.Common;
import com.solnefen.filebrowserwidget.R;
import com.solnefen.filebrowserwidget.Util;
import com.solnefen.filebrowserwidget.Util.FileSizeCallback;
import com.solnefen.filebrowserwidget.activity.CopyFileActivity;
import com.solnefen.filebrowserwidget.activity.DeleteFileActivity;
import com.solnefen.filebrowserwidget.activity.MoveFileActivity;
import com.solnefen.filebrowserwidget.activity.RenameFileActivity;

import java.io.File;

public class ActionBarDialogFragment extends FileBrowserDialogFragment implements OnClickListener,
        LoaderCallbacks<Long> {
    /**
     * The three keys name the values newInstance stores as fragment arguments and the other
     * methods read back; ARG_FILE_PATH also keys the separate Bundle handed to the loader.
     */
    private static final String ARG_BOUNDS = "ARG_BOUNDS";

    private static final String ARG_FILE_PATH = "ARG_FILE_PATH";

    private static final String ARG_APPWIDGET_ID = "ARG_APPWIDGET_ID";

    /**
     * Set in onCreateDialog to a placeholder text and overwritten by onLoadFinished once the size
     * is known.
     */
    private TextView mFileSizeText;

    /**
     * bounds may be null: onCreateDialog then leaves the window's x and y unchanged, and
     * fillIntent passes the null on as the source bounds.
     */
    public static ActionBarDialogFragment newInstance(Rect bounds, String filePath, int appWidgetId) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_BOUNDS, bounds);
        args.putString(ARG_FILE_PATH, filePath);
        args.putInt(ARG_APPWIDGET_ID, appWidgetId);
        ActionBarDialogFragment frag = new ActionBarDialogFragment();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Rect bounds = getArguments().getParcelable(ARG_BOUNDS);
        String filePath = getArguments().getString(ARG_FILE_PATH);
        File file = new File(filePath);

        // A dialog theme without an action bar, because the inflated layout carries its own title
        // text.
        int theme = android.R.style.Theme_Holo_Dialog_NoActionBar;
        Dialog dialog = new Dialog(getActivity(), theme);
        
        // Inflated without a parent; setContentView below attaches it to the dialog.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.quick_action_bar, null);
        
        TextView title = (TextView) view.findViewById(R.id.txt_title);
        mFileSizeText = (TextView) view.findViewById(R.id.txt_file_size);
        View share = view.findViewById(R.id.img_share);
        View rename = view.findViewById(R.id.img_rename);
        View move = view.findViewById(R.id.img_move);
        View delete = view.findViewById(R.id.img_delete);
        View copy = view.findViewById(R.id.img_copy);
        
        title.setText(file.getName());
        mFileSizeText.setText(R.string.calculating_size_);
        
        share.setOnClickListener(this);
        rename.setOnClickListener(this);
        move.setOnClickListener(this);
        delete.setOnClickListener(this);
        copy.setOnClickListener(this);
        
        dialog.setContentView(view);

        // Place the dialog at the top-left corner of the source bounds, if the intent set any
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // With LEFT|TOP gravity, x and y are offsets from the screen's top-left corner, so bounds
        // with left 40 and top 300 put the dialog's top-left corner at (40, 300).
        params.gravity = Gravity.LEFT | Gravity.TOP;
        if (bounds != null) {
            params.x = bounds.left;
            params.y = bounds.top;
        }
        dialog.getWindow().setAttributes(params);

        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only the path goes into the loader's Bundle. Loader id 0 is reused if it already exists,
        // so a recreated fragment is attached to the running or finished size calculation instead
        // of starting another.
        Bundle args = new Bundle();
        args.putString(ARG_FILE_PATH, getArguments().getString(ARG_FILE_PATH));
        getLoaderManager().initLoader(0, args, this);
    }

    /**
     * Thresholds are strict, so exactly 1024 stays "1024 bytes". 1536 becomes "1.50 KB", and
     * 5368709120 becomes "5.00 GB". String.format uses the default locale, so the decimal
     * separator can differ.
     */
    private String getFileSizeText(long fileSize) {
        int kiloByte = 1024;
        int megaByte = 1024 * 1024;
        int gigaByte = 1024 * 1024 * 1024;

        String sizeText;
        if (fileSize > gigaByte) {
            float gigaBytes = (float) fileSize / gigaByte;
            sizeText = String.format("%.2f GB", gigaBytes);
        }
        else if (fileSize > megaByte) {
            float megaBytes = (float) fileSize / megaByte;
            sizeText = String.format("%.2f MB", megaBytes);
        }
        else if (fileSize > kiloByte) {
            float kiloBytes = (float) fileSize / kiloByte;
            sizeText = String.format("%.2f KB", kiloBytes);
        }
        else {
            sizeText = String.format("%d bytes", fileSize);
        }

        return sizeText;
    }
    
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_share) {
            String filePath = Uri.fromFile(new File(getArguments().getString(ARG_FILE_PATH))).toString();
            
            Common.logd("uri: " + filePath);
            
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(filePath));
            shareIntent.setType(Util.getDataType(filePath));
            Intent chooserIntent = Intent.createChooser(shareIntent, "Share this file");
            
            startActivity(chooserIntent);
            
            // Each branch dismisses right after starting its activity, so the quick-action dialog
            // does not stay on screen behind it.
            dismiss();
        } else if (v.getId() == R.id.img_rename) {
            // Only logged; the rename activity receives the same extras as the other actions.
            String filePath = "file://" + getArguments().getString(ARG_FILE_PATH);

            Common.logd("uri: " + filePath);

            Intent intent = new Intent(getActivity(), RenameFileActivity.class);
            fillIntent(intent);

            startActivity(intent);

            dismiss();
        }
        else if (v.getId() == R.id.img_move) {
            Intent intent = new Intent(getActivity(), MoveFileActivity.class);
            fillIntent(intent);

            startActivity(intent);

            dismiss();
        }
        else if (v.getId() == R.id.img_delete) {
            Intent intent = new Intent(getActivity(), DeleteFileActivity.class);
            fillIntent(intent);

            startActivity(intent);

            dismiss();
        }
        else if (v.getId() == R.id.img_copy) {
            Intent intent = new Intent(getActivity(), CopyFileActivity.class);
            fillIntent(intent);

            startActivity(intent);

            dismiss();
        }
    }

    /**
     * Gives every file activity the same three values. EXTRA_FILE_NAME holds the full stored path,
     * not just the name, and the bounds go on as the intent's source bounds.
     */
    private void fillIntent(Intent intent) {
        intent.setSourceBounds(getArguments().<Rect>getParcelable(ARG_BOUNDS));
        intent.putExtra("EXTRA_FILE_NAME", getArguments().getString(ARG_FILE_PATH));
        intent.putExtra("EXTRA_APPWIDGET_ID", getArguments().getInt(ARG_APPWIDGET_ID));
    }
    
    @Override
    public Loader<Long> onCreateLoader(int id, Bundle args) {
        // args is the Bundle built in onActivityCreated, holding only the path.
        File file = new File(args.getString(ARG_FILE_PATH));
        return new FileSizeLoader(getActivity(), file);
    }

    @Override
    public void onLoadFinished(Loader<Long> loader, Long fileSize) {
        // onCreateLoader creates only FileSizeLoader, so the cast holds. The count is read from
        // the array that the same background run filled.
        FileSizeLoader fsLoader = (FileSizeLoader) loader;
        long fileCount = fsLoader.mFileCount[0];

        String fileSizeText = getFileSizeText(fileSize);
        // For example, "1.50 KB, 1 file" or "3.00 MB, 12 files".
        mFileSizeText.setText(fileSizeText + ", " + fileCount + (fileCount == 1 ? " file" : " files"));
    }

    @Override
    public void onLoaderReset(Loader<Long> loader) {

    }

    /**
     * Static, so it holds no reference to the fragment; results reach the fragment only through
     * the returned byte total and mFileCount.
     */
    private static class FileSizeLoader extends AsyncTaskLoader<Long> implements FileSizeCallback {
        private File mFile;

        /**
         * A one-element array lets Util.calculateFileSize change the count in place, and
         * onLoadFinished reads it afterwards.
         */
        private long[] mFileCount = new long[1];

        /**
         * Volatile because onStartLoading and onReset write it on the main thread while
         * onEnterDirectory reads it on the loader's background thread.
         */
        private volatile boolean mKeepGoing;

        public FileSizeLoader(Context context, File file) {
            super(context);

            mFile = file;
        }

        @Override
        public Long loadInBackground() {
            // Reset so a repeated load does not add to the previous run's count.
            mFileCount[0] = 0;
            return Util.calculateFileSize(mFile, mFileCount, this);
        }

        @Override
        protected void onStartLoading() {
            // The flag is set before forceLoad so the new walk is allowed to continue. Every start
            // recomputes, because no earlier result is delivered from a cache.
            mKeepGoing = true;
            forceLoad();
        }

        @Override
        protected void onReset() {
            super.onReset();
            Common.logd("onreset");
            // After a reset, onEnterDirectory answers false, so a walk still running gets false
            // the next time it asks about a folder.
            mKeepGoing = false;
        }

        @Override
        public boolean onEnterDirectory(File file) {
            return mKeepGoing;
        }
    }
}
