/*
 * Grid variant of the widget provider, supplying the grid layout and grid type to the shared
 * update code.
 */
package com.solnefen.filebrowserwidget;

public class FileBrowserGridWidgetProvider extends FileBrowserWidgetProvider {

    @Override
    protected int getRemoteViewsId() {
        return R.layout.widget_gridview_layout;
    }

    @Override
    protected String getWidgetType() {
        return FileBrowserWidgetService.WIDGET_TYPE_GRID;
    }
}
