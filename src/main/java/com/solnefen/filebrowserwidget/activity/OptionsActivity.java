package com.solnefen.filebrowserwidget.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;

import com.solnefen.filebrowserwidget.Common;
import com.solnefen.filebrowserwidget.R;
import com.solnefen.filebrowserwidget.fragment.OptionsDialogFragment;

/**
 * Shows the options dialog for a widget. Unlike the file activities, it reads no file path, only
 * the widget id and source bounds, and it finishes when the dialog is dismissed.
 */
public class OptionsActivity extends Activity implements DialogInterface.OnDismissListener {

    public static final String EXTRA_APPWIDGET_ID = "EXTRA_APPWIDGET_ID";


    private static final String OPTIONS_TAG = "OPTIONS_TAG";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);

        // The launching view's screen rect, or null if the sender gave none; it is logged only
        // when present.
        Rect bound = getIntent().getSourceBounds();
        if (null != bound) {
            Common.logd("source bounds: " + bound.toString());
        }

        // Defaults to -1 when the launching intent has no widget id.
        int appWidgetId = getIntent().getIntExtra(EXTRA_APPWIDGET_ID, -1);
        // A fragment that the system restores after a configuration change is reused, not doubled.
        OptionsDialogFragment frag = (OptionsDialogFragment) getFragmentManager().findFragmentByTag(OPTIONS_TAG);
        if (frag == null) {
            frag = OptionsDialogFragment.newInstance(bound, appWidgetId);
            frag.show(getFragmentManager(), OPTIONS_TAG);
        }
        // Attached even to a restored fragment, so the dialog's dismissal always ends this
        // instance.
        frag.setOnDismissListener(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        finish();
    }
}
