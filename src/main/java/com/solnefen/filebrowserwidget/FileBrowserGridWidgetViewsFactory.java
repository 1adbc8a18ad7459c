/*
 * Supplies the grid-specific pieces to the shared views factory. Each cell uses the grid item
 * layout, and each data refresh rebuilds the whole widget through the static provider helper. That
 * helper gets the grid layout, grid type and grid provider class, so taps broadcast back to the
 * grid provider.
 */
package com.solnefen.filebrowserwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

class FileBrowserGridWidgetViewsFactory extends FileBrowserWidgetViewsFactory {

    public FileBrowserGridWidgetViewsFactory(Context context, Intent intent) {
        super(context, intent);
    }

    @Override
    int getRemoteViewId() {
        return R.layout.grid_file_item;
    }

    @Override
    protected RemoteViews getRemoteViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        return FileBrowserWidgetProvider.updateAppWidget(context, appWidgetManager, appWidgetId,
                R.layout.widget_gridview_layout, FileBrowserWidgetService.WIDGET_TYPE_GRID, FileBrowserGridWidgetProvider.class);
    }
}
