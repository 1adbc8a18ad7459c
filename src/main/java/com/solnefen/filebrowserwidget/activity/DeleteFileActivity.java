package com.solnefen.filebrowserwidget.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;

import com.solnefen.filebrowserwidget.Common;
import com.solnefen.filebrowserwidget.R;
import com.solnefen.filebrowserwidget.fragment.DeleteFileDialogFragment;

/**
 * Shows the delete dialog for a widget item, taking the path, the widget id (default -1) and the
 * source bounds from the intent. It adds the fragment only when none with its tag exists, and it
 * ends the activity when that dialog is dismissed.
 */
public class DeleteFileActivity extends Activity implements DialogInterface.OnDismissListener {

    public static final String EXTRA_FILE_PATH = "EXTRA_FILE_NAME";
    public static final String EXTRA_APPWIDGET_ID = "EXTRA_APPWIDGET_ID";

    private static final String DELETE_TAG = "DELETE_TAG";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);

        // Bounds are logged only when present, and null is still handed to the fragment.
        Rect bound = getIntent().getSourceBounds();
        if (null != bound) {
            Common.logd("source bounds: " + bound.toString());
        }

        String filePath = getIntent().getStringExtra(EXTRA_FILE_PATH);
        int appWidgetId = getIntent().getIntExtra(EXTRA_APPWIDGET_ID, -1);
        // A fragment that the system restores after a configuration change is reused, not doubled.
        DeleteFileDialogFragment frag = (DeleteFileDialogFragment) getFragmentManager().findFragmentByTag(DELETE_TAG);
        if (frag == null) {
            frag = DeleteFileDialogFragment.newInstance(bound, filePath, appWidgetId);
            frag.show(getFragmentManager(), DELETE_TAG);
        }
        // Without this listener on a restored fragment, dismissing the dialog would leave this
        // activity running.
        frag.setOnDismissListener(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        finish();
    }

}
