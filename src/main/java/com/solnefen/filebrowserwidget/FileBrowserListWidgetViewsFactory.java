/*
 * Supplies the list-specific pieces to the shared views factory. Each row uses the list item
 * layout, and each data refresh rebuilds the whole widget through the static provider helper. That
 * helper gets the list layout, list type and list provider class, so taps broadcast back to the
 * list provider.
 */
package com.solnefen.filebrowserwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

class FileBrowserListWidgetViewsFactory extends FileBrowserWidgetViewsFactory {


    public FileBrowserListWidgetViewsFactory(Context context, Intent intent) {
        super(context, intent);
    }

    @Override
    int getRemoteViewId() {
        return R.layout.file_item;
    }

    @Override
    protected RemoteViews getRemoteViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        return FileBrowserWidgetProvider.updateAppWidget(context, appWidgetManager, appWidgetId, R.layout.widget_listview_layout,
                FileBrowserWidgetService.WIDGET_TYPE_LIST, FileBrowserListWidgetProvider.class);
    }
}
