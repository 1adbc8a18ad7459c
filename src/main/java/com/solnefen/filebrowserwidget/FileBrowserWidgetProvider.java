/*
 * Receives widget broadcasts and builds each widget's RemoteViews for the list and grid
 * subclasses. updateAppWidget wires the header buttons and the row click template to broadcasts
 * aimed at the concrete provider class, and onReceive routes them. Up, and row taps on folders,
 * store a new directory through FileBrowserWidgetService and then call
 * notifyAppWidgetViewDataChanged, which makes the views factory reload. Reload only triggers that
 * reload, file taps open a viewer, and the icon and a row's secondary area open activities. The
 * directory must be stored before the notification so the factory reads the new path.
 */
package com.solnefen.filebrowserwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.solnefen.filebrowserwidget.activity.ActionBarActivity;
import com.solnefen.filebrowserwidget.activity.OptionsActivity;

import java.io.File;
import java.net.MalformedURLException;

public abstract class FileBrowserWidgetProvider extends AppWidgetProvider {

    /**
     * Action strings for the three header buttons; each is set on a broadcast aimed at the
     * concrete provider class and matched in onReceive.
     */
    private static final String RELOAD_ACTION = "RELOAD_ACTION";
    private static final String UP_ACTION = "UP_ACTION";
    private static final String ROOT_ACTION = "ROOT_ACTION";
    public static final String CLICK_ACTION = "CLICK_ACTION";
    public static final String EXTRA_ITEM = "EXTRA_ITEM";

    @Override
    public void onReceive(Context context, Intent intent) {
        Common.logd("onReceive");
        super.onReceive(context, intent);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        // Every broadcast built by updateAppWidget carries the widget id; 0 is only the fallback
        // when it is absent.
        int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);

        if (intent.getAction().equals(CLICK_ACTION)) {
            // Row fill-in intents tag the tapped view: R.id.root goes to open or navigate, and any
            // other value, including the -1 default, goes to the activity for the row's secondary
            // area.
            if (intent.getIntExtra(FileBrowserWidgetViewsFactory.EXTRA_VIEW_ID, -1) == R.id.root) {
                onClickItem(context, intent, appWidgetManager, appWidgetId);
            } else {
                onClickMore(context, intent, appWidgetManager, appWidgetId);
            }


        } else if (intent.getAction().equals(UP_ACTION)) {
            String currentDirectory = FileBrowserWidgetService.getCurrentDirectory(appWidgetId, context);
            // getParent drops the last path segment, e.g. /storage/emulated/0/DCIM becomes
            // /storage/emulated/0. At / it returns null, and storing null removes the saved
            // preference, so the next lookup falls back to the external storage root.
            currentDirectory = new File(currentDirectory).getParent();
            FileBrowserWidgetService.setDirectory(appWidgetId, currentDirectory, context);
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.remote_adapter_view);

        } else if (intent.getAction().equals(RELOAD_ACTION)) {
            // Only the notification is needed; the factory's onDataSetChanged rereads the
            // directory and redraws the header.
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.remote_adapter_view);

        } else if (intent.getAction().equals(ROOT_ACTION)) {

            // A broadcast receiver has no activity task, so FLAG_ACTIVITY_NEW_TASK is required to
            // start the options activity from here.
            Intent optionsIntent = new Intent(context, OptionsActivity.class);
            optionsIntent.putExtra("EXTRA_APPWIDGET_ID", appWidgetId);
            optionsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // The host sets the tapped view's screen bounds on the broadcast; they are copied onto
            // the activity intent, and a null value is passed on as null.
            Rect sourceBounds = intent.getSourceBounds();
            if (sourceBounds != null) {
                Common.logd("source bounds: " + sourceBounds.toString());
            }
            optionsIntent.setSourceBounds(sourceBounds);

            context.startActivity(optionsIntent);
        }
        super.onReceive(context, intent);
    }

    /**
     * Opens ActionBarActivity for the tapped row's path. CLEAR_TASK together with NEW_TASK starts
     * it in a fresh task, discarding any instance left from an earlier tap.
     */
    private void onClickMore(Context context, Intent intent, AppWidgetManager appWidgetManager, int appWidgetId) {
        String directory = intent.getStringExtra(FileBrowserWidgetViewsFactory.EXTRA_NEW_DIR);


        Intent newIntent = new Intent(context, ActionBarActivity.class);

        Rect sourceBounds = intent.getSourceBounds();
        if (sourceBounds != null) {
            Common.logd("source bounds: " + sourceBounds.toString());
        }
        newIntent.setSourceBounds(sourceBounds);

        newIntent.putExtra("EXTRA_FILE_NAME", directory);
        newIntent.putExtra("EXTRA_APPWIDGET_ID", appWidgetId);
        newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(newIntent);
    }

    /**
     * Folders become the widget's current directory and trigger a reload; other files are handed
     * to whatever activity handles ACTION_VIEW for their type.
     */
    private void onClickItem(Context context, Intent intent, AppWidgetManager appWidgetManager, int appWidgetId) {
        String fileClickedOn = intent.getStringExtra(FileBrowserWidgetViewsFactory.EXTRA_NEW_DIR);

        File file = new File(fileClickedOn);
        if (file.isDirectory()) {
            FileBrowserWidgetService.setDirectory(appWidgetId, fileClickedOn, context);

            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.remote_adapter_view);

        } else {
            try {
                Intent viewIntent = new Intent(Intent.ACTION_VIEW);

                viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // If the file URL cannot be built, the type stays null and the view intent carries
                // only the data URI.
                String dataType = null;
                try {
                    dataType = Util.getDataType(file.toURI().toURL().toString());
                } catch (MalformedURLException e1) {
                }
                viewIntent.setDataAndType(Uri.fromFile(file), dataType);
                context.startActivity(viewIntent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(context, "No activity found", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * getClass() passes the concrete list or grid provider, so each widget's broadcasts come back
     * to that subclass rather than to the abstract base.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        for (int i = 0; i < appWidgetIds.length; i++) {
            int appWidgetId = appWidgetIds[i];

            RemoteViews rv = updateAppWidget(context, appWidgetManager, appWidgetId,
                    getRemoteViewsId(), getWidgetType(), getClass());
            appWidgetManager.updateAppWidget(appWidgetId, rv);
        }


        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    protected abstract String getWidgetType();

    protected abstract int getRemoteViewsId();

    /**
     * Builds a complete widget view: the adapter bound to the service, the header buttons, the
     * empty view and the row click template. The views factory also calls it on every data change,
     * so all click wiring is re-sent with each update.
     */
    public static RemoteViews updateAppWidget(Context context, AppWidgetManager appWidgetManager,
            int appWidgetId, int remoteViewsId, String widgetType, Class<?> widgetProviderClazz) {

        // The Intent which starts the RemoteViewsService to populate the ListView
        Intent intent = new Intent(context, FileBrowserWidgetService.class);
        // Extras are ignored by Intent.filterEquals, so the id and type alone would not keep two
        // widgets' service intents apart; the data URI set below does.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // onGetViewFactory reads this type to choose grid or list rows.
        intent.putExtra(FileBrowserWidgetService.EXTRA_WIDGET_TYPE, widgetType);

        // set data so that the intent is unique per widget
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

        // Construct the RemoteViews object and set the adapter
        RemoteViews rv = new RemoteViews(context.getPackageName(), remoteViewsId);
        // The two-argument setRemoteAdapter exists from API 14; older releases use the deprecated
        // form that also takes the widget id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            rv.setRemoteAdapter(R.id.remote_adapter_view, intent);
        } else {
            rv.setRemoteAdapter(appWidgetId, R.id.remote_adapter_view, intent);
        }

        // For widget id 7 this is the URI "7". Every PendingIntent below uses request code 0 with
        // FLAG_UPDATE_CURRENT, so this data keeps one widget's intents from overwriting another's
        // extras.
        Uri uniqueUri = Uri.parse("" + appWidgetId);

        Intent reloadIntent = new Intent(context, widgetProviderClazz);
        reloadIntent.setAction(RELOAD_ACTION);
        reloadIntent.setData(uniqueUri);
        reloadIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        final PendingIntent reloadPendingIntent = PendingIntent.getBroadcast(context, 0, reloadIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        rv.setOnClickPendingIntent(R.id.img_reload, reloadPendingIntent);

        Intent upIntent = new Intent(context, widgetProviderClazz);
        upIntent.setAction(UP_ACTION);
        upIntent.setData(uniqueUri);
        upIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        final PendingIntent upPendingIntent = PendingIntent.getBroadcast(context, 0, upIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        rv.setOnClickPendingIntent(R.id.img_up, upPendingIntent);


        Intent rootIntent = new Intent(context, widgetProviderClazz);
        rootIntent.setAction(ROOT_ACTION);
        rootIntent.setData(uniqueUri);
        rootIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        final PendingIntent rootPendingIntent = PendingIntent.getBroadcast(context, 0, rootIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        rv.setOnClickPendingIntent(R.id.img_icon, rootPendingIntent);

        // The empty view is displayed when the collection has no items. It should be a sibling
        // of the collection view.
        rv.setEmptyView(R.id.remote_adapter_view, R.id.empty);


        // Here we setup the a pending intent template. Individuals items of a collection
        // cannot setup their own pending intents, instead, the collection as a whole can
        // setup a pending intent template, and the individual items can set a fillInIntent
        // to create unique behavior on an item to item basis.
        Intent clickIntent = new Intent(context, widgetProviderClazz);
        // Row fill-in intents add EXTRA_NEW_DIR and EXTRA_VIEW_ID to this template before it is
        // broadcast, and onReceive routes the tap on them.
        clickIntent.setAction(FileBrowserWidgetProvider.CLICK_ACTION);
        clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        clickIntent.setData(uniqueUri);
        PendingIntent clickPendingIntent = PendingIntent.getBroadcast(context, 0, clickIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        rv.setPendingIntentTemplate(R.id.remote_adapter_view, clickPendingIntent);

        return rv;
    }

    /**
     * Static entry point for other classes to make a widget reload its directory listing.
     */
    public static void notiftyDataSetChanged(Context context, int appWidgetId) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.remote_adapter_view);
    }
}
