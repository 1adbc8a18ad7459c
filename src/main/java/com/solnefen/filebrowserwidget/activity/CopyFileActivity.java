package com.solnefen.filebrowserwidget.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;

import com.solnefen.filebrowserwidget.Common;
import com.solnefen.filebrowserwidget.R;
import com.solnefen.filebrowserwidget.fragment.CopyFileDialogFragment;

/**
 * Launches the copy dialog for one file chosen in a widget. The path, widget id and source bounds
 * come from the launching intent, and the dialog fragment is shown only if none is already
 * attached. The activity finishes once the dialog is dismissed.
 */
public class CopyFileActivity extends Activity implements DialogInterface.OnDismissListener {

    /**
     * This key string is the same in the action-bar, copy, delete, move and rename activities, so
     * an intent built with any of their constants carries the path.
     */
    public static final String EXTRA_FILE_PATH = "EXTRA_FILE_NAME";
    public static final String EXTRA_APPWIDGET_ID = "EXTRA_APPWIDGET_ID";

    private static final String COPY_TAG = "COPY_TAG";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);

        Rect bound = getIntent().getSourceBounds();
        if (null != bound) {
            Common.logd("source bounds: " + bound.toString());
        }

        String filePath = getIntent().getStringExtra(EXTRA_FILE_PATH);
        int appWidgetId = getIntent().getIntExtra(EXTRA_APPWIDGET_ID, -1);
        // A fragment that the system restores after a configuration change is reused, not doubled.
        CopyFileDialogFragment frag = (CopyFileDialogFragment) getFragmentManager().findFragmentByTag(COPY_TAG);
        if (frag == null) {
            frag = CopyFileDialogFragment.newInstance(bound, filePath, appWidgetId);
            frag.show(getFragmentManager(), COPY_TAG);
        }
        // Registered on restored fragments too, so dismissal finishes whichever instance is
        // current.
        frag.setOnDismissListener(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        finish();
    }

}
