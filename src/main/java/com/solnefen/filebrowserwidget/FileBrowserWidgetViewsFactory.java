/*
 * Supplies the rows of one widget's list or grid from the files in its current directory. After
 * each data-change notification the host calls onDataSetChanged, then getCount and getViewAt.
 * onDataSetChanged lists and sorts the directory, rereads the colors and text size, and pushes a
 * rebuilt widget with the new title. getViewAt turns each sorted file into a row with an icon and
 * two click fill-ins, and subclasses choose the row layout and the widget layout.
 */
package com.solnefen.filebrowserwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.io.File;
import java.util.Arrays;

abstract class FileBrowserWidgetViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    public static final String EXTRA_NEW_DIR = "EXTRA_NEW_DIR";
    public static final String EXTRA_VIEW_ID = "EXTRA_VIEW_ID";

    private Context mContext;

    private File mCurrentDir;
    /**
     * Sorted listing of mCurrentDir, replaced by an empty array when listing fails; getCount and
     * getViewAt index into it.
     */
    private File[] mCurrentSortedDir;

    private int mAppWidgetId;

    /**
     * Decode options, created for the first image row and reused after that.
     */
    private BitmapFactory.Options mOpts;
    /**
     * True when the directory changed since the last load; it makes getCount report zero once.
     */
    private boolean mResetPosition;

    private FileComparator mFileComparator = new FileComparator();

    private int mTextColor = Color.BLACK;
    /**
     * Starting values only; onDataSetChanged overwrites both with the stored preferences.
     */
    private int mTextSize = 14;

    abstract int getRemoteViewId();

    public FileBrowserWidgetViewsFactory(Context context, Intent intent) {
        Common.logd("FileBrowserWidgetViewsFactory");
        mContext = context;
        // Each widget's adapter intent carries its id, so one factory serves one widget.
        mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
        Common.logd("onDataSetChanged");
        String currentDirectory = FileBrowserWidgetService.getCurrentDirectory(mAppWidgetId, mContext);
        File directory = new File(currentDirectory);
        // A newly opened folder reports no rows once, so that its list starts at the top.
        mResetPosition = mCurrentDir != null && !directory.equals(mCurrentDir);
        mCurrentDir = directory;

        // listFiles returns null when the path is not a readable directory; the empty array keeps
        // sorting and counting working.
        mCurrentSortedDir = mCurrentDir.listFiles();
        if (mCurrentSortedDir == null) {
            mCurrentSortedDir = new File[]{};
        }
        Arrays.sort(mCurrentSortedDir, mFileComparator);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mContext);
        // Rebuilds the full widget through the subclass, so the adapter binding and click wiring
        // are sent together with the new title, background and empty text.
        RemoteViews rootView = getRemoteViews(mContext, appWidgetManager, mAppWidgetId);
        rootView.setTextViewText(R.id.txt_title, mCurrentDir.getAbsolutePath());
        // Read on every refresh, so preference changes take effect at the next reload; getViewAt
        // uses these cached values.
        mTextColor = Common.getTextColor(mContext);
        mTextSize = getTextSize(mContext);

        final int backgroundColor = Common.getBackgroundColor(mContext);
        rootView.setInt(R.id.remote_adapter_view, "setBackgroundColor", backgroundColor);

        // Example: entering an empty folder sets mResetPosition, so this pass blanks the empty
        // text. The follow-up reload sees the same folder, clears the flag, finds zero files and
        // shows R.string.empty. Blanking during the reset pass keeps the message from appearing
        // for folders that do have files.
        if (mResetPosition || mCurrentSortedDir.length > 0) {
            rootView.setTextViewText(R.id.empty, "");
        } else {
            rootView.setTextViewText(R.id.empty, mContext.getString(R.string.empty));
        }
        appWidgetManager.updateAppWidget(mAppWidgetId, rootView);
    }

    protected abstract RemoteViews getRemoteViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId);

    @Override
    public void onDestroy() {
    }

    @Override
    public int getCount() {
        int count;
        // The reload triggered here reaches onDataSetChanged with an unchanged directory, so the
        // flag stays false and the next count is the real length.
        if (mResetPosition) {
            count = 0;
            mResetPosition = false;

            // report an empty list once, then reload so the list starts again at the top
            notifyDataSetChanged();
        } else {
            count = mCurrentSortedDir.length;
        }
        Common.logd("count: " + count);
        return count;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        Common.logd("position: " + position);
        RemoteViews layout;
        // Positions past the current listing yield null rather than an index error.
        if (position >= mCurrentSortedDir.length) {
            return null;
        }

        File item = mCurrentSortedDir[position];
        layout = new RemoteViews(mContext.getPackageName(), getRemoteViewId());

        if (item.isDirectory()) {
            layout.setImageViewResource(R.id.img_icon, R.drawable.ic_folder);
        } else {
            // Image files show a downscaled thumbnail; if the type is not an image or decoding
            // fails, the generic file icon is used.
            Bitmap bm = getBitmap(item);
            if (bm != null) {
                layout.setImageViewBitmap(R.id.img_icon, bm);
            } else {
                layout.setImageViewResource(R.id.img_icon, R.drawable.ic_file);
            }

        }
        layout.setTextColor(R.id.txt_name, mTextColor);
        // TextView.setTextSize(float) takes scaled pixels, so the 12, 16 or 20 from getTextSize is
        // in sp.
        layout.setFloat(R.id.txt_name, "setTextSize", mTextSize);
        layout.setTextViewText(R.id.txt_name, item.getName());


        // Both fill-ins carry the same path. EXTRA_VIEW_ID tells the provider whether the row body
        // (open or enter) or the more area (activity) was tapped. Each merges into the provider's
        // click template.
        Intent rootIntent = new Intent();
        rootIntent.putExtra(EXTRA_NEW_DIR, item.getAbsolutePath());
        rootIntent.putExtra(EXTRA_VIEW_ID, R.id.root);
        layout.setOnClickFillInIntent(R.id.root, rootIntent);

        Intent moreIntent = new Intent();
        moreIntent.putExtra(EXTRA_NEW_DIR, item.getAbsolutePath());
        moreIntent.putExtra(EXTRA_VIEW_ID, R.id.more_container);
        layout.setOnClickFillInIntent(R.id.more_container, moreIntent);

        return layout;
    }

    private Bitmap getBitmap(File item) {
        String dataType = Util.getDataType(item.getAbsolutePath());
        Bitmap bm = null;
        if (dataType != null && dataType.startsWith("image")) {
            if (mOpts == null) {
                mOpts = new BitmapFactory.Options();
                // Decodes at 1/8 of each dimension, e.g. 4000x3000 becomes 500x375, which is 1/64
                // of the pixels.
                mOpts.inSampleSize = 8;
            }
            bm = BitmapFactory.decodeFile(item.getAbsolutePath(), mOpts);
        }
        return bm;
    }

    @Override
    public RemoteViews getLoadingView() {
        return new RemoteViews(mContext.getPackageName(), R.layout.file_loading);
    }

    @Override
    public int getViewTypeCount() {
        // Every row uses the single layout returned by getRemoteViewId.
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions and are declared unstable, since a position holds a different
        // file after a directory change.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    private void notifyDataSetChanged() {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mContext);
        appWidgetManager.notifyAppWidgetViewDataChanged(mAppWidgetId, R.id.remote_adapter_view);
    }

    public static int getTextSize(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String size = pref.getString(context.getString(R.string.key_text_size), "medium");
        // "small" gives 12, "medium" or an unset preference gives 16, and any other stored value
        // gives 20.
        return size.equals("small") ? 12 : size.equals("medium") ? 16 : 20;
    }
}
