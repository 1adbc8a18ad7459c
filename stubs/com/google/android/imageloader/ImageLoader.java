/*
 * Stand-in for the image-loader library, which no registry serves: loads images in the
 * background, keeps them in memory up to a byte budget and sets them on the bound views.
 */
package com.google.android.imageloader;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.net.ContentHandler;
import java.net.URL;
import java.net.URLStreamHandlerFactory;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

    private final ExecutorService mExecutor;
    private final ContentHandler mBitmapHandler;
    private final Handler mHandler;
    private final LruCache<String, Bitmap> mBitmaps;
    private final Map<ImageView, String> mBindings = new WeakHashMap<ImageView, String>();

    /**
     * @param taskLimit how many images load at once
     * @param streamFactory not used: URLs open with the platform's handlers
     * @param bitmapHandler decodes a connection into a Bitmap
     * @param prefetchHandler not used: this stand-in does not prefetch
     * @param cacheSize bytes of decoded images kept in memory
     * @param handler where results are handed to the views; the main thread when null
     */
    public ImageLoader(int taskLimit, URLStreamHandlerFactory streamFactory,
            ContentHandler bitmapHandler, ContentHandler prefetchHandler, long cacheSize,
            Handler handler) {
        mExecutor = Executors.newFixedThreadPool(taskLimit);
        mBitmapHandler = bitmapHandler;
        mHandler = handler != null ? handler : new Handler(Looper.getMainLooper());
        mBitmaps = new LruCache<String, Bitmap>((int) cacheSize) {
            @Override
            protected int sizeOf(String url, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
    }

    /**
     * Shows the image at url in view: at once when it is in memory, else once it has loaded, when
     * the adapter is told that its data changed.
     */
    public void bind(final BaseAdapter adapter, final ImageView view, final String url) {
        mBindings.put(view, url);
        Bitmap bitmap = mBitmaps.get(url);
        view.setImageBitmap(bitmap);
        if (bitmap != null) {
            return;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final Bitmap loaded = (Bitmap) mBitmapHandler.getContent(new URL(url).openConnection());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mBitmaps.put(url, loaded);
                            if (url.equals(mBindings.get(view))) {
                                view.setImageBitmap(loaded);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    });
                } catch (Exception e) {
                    // The view stays empty when the image can't be read.
                }
            }
        });
    }
}
