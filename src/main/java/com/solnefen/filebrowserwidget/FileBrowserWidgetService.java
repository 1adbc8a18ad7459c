/*
 * Holds each widget's current directory and hands out row factories. The directory is kept in a
 * static map for fast reads and in default SharedPreferences, so it survives a process restart.
 * Both static accessors are synchronized on the class because the provider writes and the factory
 * reads. onGetViewFactory creates a grid or list factory from the intent's widget type.
 */
package com.solnefen.filebrowserwidget;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.RemoteViewsService;

import java.util.HashMap;

public class FileBrowserWidgetService extends RemoteViewsService {
    private static final String PREF_CURRENT_DIRECTORY =
            "com.solnefen.filebrowserwidget.PREF_CURRENT_DIRECTORY:";
    public static final String EXTRA_WIDGET_TYPE = "EXTRA_WIDGET_TYPE";
    public static final String WIDGET_TYPE_LIST = "WIDGET_TYPE_LIST";
    public static final String WIDGET_TYPE_GRID = "WIDGET_TYPE_GRID";

    private static HashMap<Integer, String> sCurrentDirectories = new HashMap<>();

    /**
     * Lookup order is memory, then the preference key for this id (id 5 reads the prefix followed
     * by 5), then the external storage root. A value found in preferences is not copied into the
     * map.
     */
    public static synchronized String getCurrentDirectory(int appWidgetId, Context context) {
        String currentDirectory = sCurrentDirectories.get(appWidgetId);
        if (currentDirectory == null) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            String key = PREF_CURRENT_DIRECTORY + appWidgetId;
            currentDirectory = pref.getString(key, null);
        }
        if (currentDirectory == null) {
            currentDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
        }

        return currentDirectory;
    }

    public static synchronized void setDirectory(int appWidgetId, String directory, Context context) {
        sCurrentDirectories.put(appWidgetId, directory);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String key = PREF_CURRENT_DIRECTORY + appWidgetId;
        // commit writes synchronously, so the value is stored before the caller sends its
        // data-change notification.
        pref.edit().putString(key, directory).commit();
    }

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        Common.logd("onGetViewFactory");

        String widgetType = intent.getStringExtra(EXTRA_WIDGET_TYPE);
        Common.logd("widget type: " + widgetType);

        RemoteViewsFactory factory;
        // Only the exact grid type selects the grid factory; a missing or unknown type gets list
        // rows.
        if (WIDGET_TYPE_GRID.equals(widgetType)) {
            factory = new FileBrowserGridWidgetViewsFactory(getApplicationContext(), intent);
        } else {
            // fall back to list
            factory = new FileBrowserListWidgetViewsFactory(getApplicationContext(), intent);
        }

        return factory;
    }

}
