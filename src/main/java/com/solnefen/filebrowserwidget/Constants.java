package com.solnefen.filebrowserwidget;

/**
 * Defines app-wide constants
 */
public class Constants {

    // Logging
    public static final String TAG = "FileBrowserWidget";

    /**
     * Holds constants only and is never instantiated.
     */
    private Constants() {
    }
}
