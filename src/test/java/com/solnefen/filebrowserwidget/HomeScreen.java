package com.solnefen.filebrowserwidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService.RemoteViewsFactory;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The start: does a home screen's part under Robolectric. It makes -Dwidget.dir the external
 * storage, places a list and a grid widget through their providers, binds each collection through
 * FileBrowserWidgetService as a launcher does, and prints each widget's title and rows. Tests use
 * the same home screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeScreen.Host.class)
public class HomeScreen {

    /** The widget manager's host side: a data change reloads the collection, as a launcher does. */
    @Implements(AppWidgetManager.class)
    public static class Host extends ShadowAppWidgetManager {
        @Implementation
        protected void notifyAppWidgetViewDataChanged(final int appWidgetId, int viewId) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    reload(appWidgetId);
                }
            });
        }
    }

    static final Map<Integer, RemoteViewsFactory> sFactories = new HashMap<>();
    private static final Map<Integer, List<RemoteViews>> sRows = new HashMap<>();

    /** Places a widget through its provider and binds its collection; returns the widget id. */
    static int place(Class<? extends AppWidgetProvider> provider, int layout) {
        AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        int appWidgetId = shadowOf(manager).createWidget(provider, layout);
        Intent serviceIntent = null;
        for (Object action : (List<?>) ReflectionHelpers.getField(lastRemoteViews(appWidgetId), "mActions")) {
            if (action.getClass().getSimpleName().equals("SetRemoteViewsAdapterIntent")) {
                serviceIntent = ReflectionHelpers.getField(action, "mIntent");
            }
        }
        RemoteViewsFactory factory = Robolectric.buildService(FileBrowserWidgetService.class, serviceIntent)
                .create().get().onGetViewFactory(serviceIntent);
        factory.onCreate();
        // A new process: no widget has opened a folder yet.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileBrowserWidgetService.class, "sCurrentDirectories").clear();
        sFactories.put(appWidgetId, factory);
        reload(appWidgetId);
        return appWidgetId;
    }

    static RemoteViews lastRemoteViews(int appWidgetId) {
        Map<Integer, ?> widgets = ReflectionHelpers.getField(
                Shadow.extract(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())), "widgetInfos");
        return ReflectionHelpers.getField(widgets.get(appWidgetId), "lastRemoteViews");
    }

    /** Reads the collection again: the data change, the count, then each row. */
    static void reload(int appWidgetId) {
        RemoteViewsFactory factory = sFactories.get(appWidgetId);
        factory.onDataSetChanged();
        List<RemoteViews> rows = new ArrayList<>();
        for (int i = 0, count = factory.getCount(); i < count; i++) {
            RemoteViews row = factory.getViewAt(i);
            ReflectionHelpers.callInstanceMethod(row, "addFlags", ReflectionHelpers.ClassParameter.from(int.class,
                    ReflectionHelpers.getStaticField(RemoteViews.class, "FLAG_WIDGET_IS_COLLECTION_CHILD")));
            rows.add(row);
        }
        sRows.put(appWidgetId, rows);
    }

    /** The widget as the home screen shows it, its rows laid out in its collection view. */
    static View show(int appWidgetId) {
        Application app = RuntimeEnvironment.getApplication();
        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(appWidgetId);
        final List<RemoteViews> rows = sRows.get(appWidgetId);
        AbsListView collection = widget.findViewById(R.id.remote_adapter_view);
        collection.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return rows.size();
            }

            @Override
            public Object getItem(int position) {
                return rows.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return rows.get(position).apply(parent.getContext(), parent);
            }
        });
        widget.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        widget.layout(0, 0, 1000, 4000);
        return widget;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The names in the widget's rows, in order. */
    static List<String> names(int appWidgetId) {
        AbsListView collection = show(appWidgetId).findViewById(R.id.remote_adapter_view);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < collection.getChildCount(); i++) {
            names.add(text(collection.getChildAt(i), R.id.txt_name));
        }
        return names;
    }

    /** Taps a part of the row that shows name, as the home screen does, and lets the broadcast run. */
    static void tapRow(int appWidgetId, String name, int partId) {
        AbsListView collection = show(appWidgetId).findViewById(R.id.remote_adapter_view);
        for (int i = 0; i < collection.getChildCount(); i++) {
            View row = collection.getChildAt(i);
            if (text(row, R.id.txt_name).equals(name)) {
                if (partId == R.id.root) {
                    collection.performItemClick(row, i, i);
                } else {
                    row.findViewById(partId).performClick();
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a view of the widget itself, such as Up, and lets the broadcast run. */
    static void tap(int appWidgetId, int viewId) {
        show(appWidgetId).findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void start() {
        ShadowEnvironment.setExternalStorageDirectory(new File(System.getProperty("widget.dir", ".")).toPath());
        int list = place(FileBrowserListWidgetProvider.class, R.layout.widget_listview_layout);
        int grid = place(FileBrowserGridWidgetProvider.class, R.layout.widget_gridview_layout);
        for (int appWidgetId : new int[] {list, grid}) {
            View widget = show(appWidgetId);
            System.out.println(widget.findViewById(R.id.remote_adapter_view).getClass().getSimpleName()
                    + " widget: " + text(widget, R.id.txt_title) + " " + text(widget, R.id.empty));
            for (String name : names(appWidgetId)) {
                System.out.println("  " + name);
            }
        }
    }
}
