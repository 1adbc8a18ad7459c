package com.solnefen.filebrowserwidget.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;

import com.solnefen.filebrowserwidget.Common;
import com.solnefen.filebrowserwidget.R;
import com.solnefen.filebrowserwidget.fragment.MoveFileDialogFragment;

/**
 * Opens the move dialog for a file picked in a widget. Intent extras supply the path and the
 * widget id, which falls back to -1 when absent, and the source bounds are forwarded to the
 * fragment. The fragment is shown once per tag, and its dismissal finishes the activity.
 */
public class MoveFileActivity extends Activity implements DialogInterface.OnDismissListener {

    public static final String EXTRA_FILE_PATH = "EXTRA_FILE_NAME";
    public static final String EXTRA_APPWIDGET_ID = "EXTRA_APPWIDGET_ID";

    /**
     * Tag under which the fragment manager keeps the dialog across re-creation.
     */
    private static final String MOVE_TAG = "MOVE_TAG";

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
        MoveFileDialogFragment frag = (MoveFileDialogFragment) getFragmentManager().findFragmentByTag(MOVE_TAG);
        if (frag == null) {
            frag = MoveFileDialogFragment.newInstance(bound, filePath, appWidgetId);
            frag.show(getFragmentManager(), MOVE_TAG);
        }
        // Covers both branches, so a re-created activity still finishes on dismissal.
        frag.setOnDismissListener(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        finish();
    }

}
