/*
 * List variant of the widget provider, supplying the list layout and list type to the shared
 * update code.
 */
package com.solnefen.filebrowserwidget;

public class FileBrowserListWidgetProvider extends FileBrowserWidgetProvider {

    @Override
    protected int getRemoteViewsId() {
        return R.layout.widget_listview_layout;
    }

    @Override
    protected String getWidgetType() {
        return FileBrowserWidgetService.WIDGET_TYPE_LIST;
    }
}
