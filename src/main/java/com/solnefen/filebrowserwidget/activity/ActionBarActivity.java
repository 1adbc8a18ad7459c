/*
 * Hosts the action-bar dialog for one widget item. It reads the item path, widget id and source
 * bounds from the launching intent, shows the dialog fragment once, and finishes itself as soon as
 * that dialog is dismissed.
 */
package com.solnefen.filebrowserwidget.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;

import com.solnefen.filebrowserwidget.Common;
import com.solnefen.filebrowserwidget.R;
import com.solnefen.filebrowserwidget.fragment.ActionBarDialogFragment;

public class ActionBarActivity extends Activity implements DialogInterface.OnDismissListener {

    public static final String EXTRA_FILE_PATH = "EXTRA_FILE_NAME";
    public static final String EXTRA_APPWIDGET_ID = "EXTRA_APPWIDGET_ID";


    private static final String ACTION_BAR_TAG = "ACTION_BAR_TAG";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);

        Rect bound = getIntent().getSourceBounds();
        if (null != bound) {
            Common.logd("source bounds: " + bound.toString());
        }

        String filePath = getIntent().getStringExtra(EXTRA_FILE_PATH);
        // A missing widget id extra yields -1, and a null source bounds rect is still passed on to
        // the fragment.
        int appWidgetId = getIntent().getIntExtra(EXTRA_APPWIDGET_ID, -1);
        // A fragment that the system restores after a configuration change is reused, not doubled.
        ActionBarDialogFragment frag = (ActionBarDialogFragment) getFragmentManager().findFragmentByTag(ACTION_BAR_TAG);
        if (frag == null) {
            frag = ActionBarDialogFragment.newInstance(bound, filePath, appWidgetId);
            frag.show(getFragmentManager(), ACTION_BAR_TAG);
        }
        // Set on both the new and the restored fragment, so a dialog that survives a configuration
        // change still finishes this activity instance.
        frag.setOnDismissListener(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        finish();
    }
}
