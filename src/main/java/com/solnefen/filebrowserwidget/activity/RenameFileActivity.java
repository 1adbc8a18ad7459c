package com.solnefen.filebrowserwidget.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;

import com.solnefen.filebrowserwidget.Common;
import com.solnefen.filebrowserwidget.R;
import com.solnefen.filebrowserwidget.fragment.RenameFileDialogFragment;

/**
 * Hosts the rename dialog for a widget file. It passes the intent's path, widget id and source
 * bounds to a new fragment when none is attached under its tag, and it closes itself when that
 * dialog is dismissed.
 */
public class RenameFileActivity extends Activity implements DialogInterface.OnDismissListener {

    public static final String EXTRA_FILE_PATH = "EXTRA_FILE_NAME";
    public static final String EXTRA_APPWIDGET_ID = "EXTRA_APPWIDGET_ID";

    private static final String RENAME_TAG = "RENAME_TAG";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);

        Rect bound = getIntent().getSourceBounds();
        if (null != bound) {
            Common.logd("source bounds: " + bound.toString());
        }

        String filePath = getIntent().getStringExtra(EXTRA_FILE_PATH);
        // getIntExtra returns -1 here when the launching intent has no widget id extra.
        int appWidgetId = getIntent().getIntExtra(EXTRA_APPWIDGET_ID, -1);
        // A fragment that the system restores after a configuration change is reused, not doubled.
        RenameFileDialogFragment frag = (RenameFileDialogFragment) getFragmentManager().findFragmentByTag(RENAME_TAG);
        if (frag == null) {
            frag = RenameFileDialogFragment.newInstance(bound, filePath, appWidgetId);
            frag.show(getFragmentManager(), RENAME_TAG);
        }
        // Set after either branch, so the activity finishes on dismissal even after the system
        // re-creates it with the old fragment.
        frag.setOnDismissListener(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        finish();
    }

}
