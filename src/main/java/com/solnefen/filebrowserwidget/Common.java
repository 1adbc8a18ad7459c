/*
 * Static helpers shared by the widget classes: debug logging under Constants.TAG, switched by
 * ENABLE_LOGGING, and the row text color and list background color read from default preferences,
 * falling back to black text on a white background when unset.
 */
package com.solnefen.filebrowserwidget;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.Log;

public class Common {

    public static final boolean ENABLE_LOGGING = true;

    private Common() {
    }

    public static void logd(String log) {
        if (ENABLE_LOGGING) {
            Log.d(Constants.TAG, log);
        }
    }

    public static int getTextColor(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getInt(context.getString(R.string.key_text_color), Color.BLACK);
    }

    public static int getBackgroundColor(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getInt(context.getString(R.string.key_background_color), Color.WHITE);
    }
}
