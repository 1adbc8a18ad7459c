package com.solnefen.filebrowserwidget.activity;

import android.preference.PreferenceActivity;

import com.solnefen.filebrowserwidget.R;

import java.util.List;

/**
 * The settings screen: one header for each preference fragment.
 */
public class MainPreferenceActivity extends PreferenceActivity {

    @Override
    public void onBuildHeaders(List<Header> target) {
        loadHeadersFromResource(R.xml.preference_headers, target);
    }
}
