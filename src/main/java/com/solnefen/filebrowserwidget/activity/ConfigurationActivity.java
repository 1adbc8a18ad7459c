/*
 * Widget configuration screen that inflates its layout and keeps the widget id from the launching
 * intent.
 */
package com.solnefen.filebrowserwidget.activity;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.os.Bundle;

import com.solnefen.filebrowserwidget.R;

public class ConfigurationActivity extends Activity {

    protected int mAppWidgetId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.configuration);

        // Falls back to INVALID_APPWIDGET_ID when the intent carries no widget id.
        mAppWidgetId = getIntent().getIntExtra(
                AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    }
}
