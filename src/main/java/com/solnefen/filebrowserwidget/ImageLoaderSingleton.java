/*
 * Lazily builds one shared ImageLoader on the first get and returns that same instance on later
 * calls. The first call installs an ImageResponseCache as the process-wide ResponseCache. It also
 * passes a bitmap handler and a fallback handler, each wrapped by ImageResponseCache.capture.
 */
package com.solnefen.filebrowserwidget;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.android.imageloader.BitmapContentHandler;
import com.google.android.imageloader.ImageLoader;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.ResponseCache;
import java.net.URLConnection;

/**
 * Provides a singleton POJO for the {@link ImageLoader} cache.
 */
public class ImageLoaderSingleton {

    /**
     * Half the maximum heap, capped at 16 MiB: a 64 MiB heap gives min(32, 16) = 16 MiB, and a 24
     * MiB heap gives 12 MiB.
     */
    private static final long DEFAULT_CACHE_SIZE = Math.min(Runtime.getRuntime().maxMemory()/2, 16*1024*1024);

    private static ImageLoader sImageLoader;

    public static ImageLoader get(Context context) {
        if (sImageLoader == null) {
            ResponseCache.setDefault(new ImageResponseCache(context));
            ContentHandler bitmapHandler = new BMContentHandler();
            ContentHandler urlHandler = ImageResponseCache.capture(bitmapHandler, null);
            ContentHandler fallbackHandler = ImageResponseCache.capture(ImageResponseCache.sink(), null);

            sImageLoader = new ImageLoader(10, null, urlHandler, fallbackHandler, DEFAULT_CACHE_SIZE, null);
        }
        return sImageLoader;
    }

    /**
     * Bitmap Content Handler adjusting the Request Properties.
     */
    public static class BMContentHandler extends BitmapContentHandler {
        @Override
        public Bitmap getContent(URLConnection connection) throws IOException {
            // Replaces the User-Agent request property before the inherited decoding reads the
            // connection.
            connection.setRequestProperty("User-Agent", "");
            return super.getContent(connection);
        }

    }
}
