/*
 * Acts as a java.net ResponseCache that keeps each response as a file in an images folder under
 * the app's cache directory. put accepts only connections with caching turned on, which capture
 * sets before a wrapped handler reads. put writes the header map to a .tmp file and hands back a
 * body stream whose close renames that file to its final name. get reads the same header layout
 * back, in the same order, and returns the rest of the open stream as the body. sink reads a
 * response to its end, so the whole body passes through the cache stream.
 */
package com.solnefen.filebrowserwidget;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ContentHandler;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps fetched images as files under the app's cache folder, so that a URL is downloaded once.
 * Each file holds the response headers, then the body.
 */
public class ImageResponseCache extends ResponseCache {

    private final File mDirectory;

    public ImageResponseCache(Context context) {
        // Only builds the path; the folder is created later, by put.
        mDirectory = new File(context.getCacheDir(), "images");
    }

    /**
     * Wraps a handler so that the connection it reads may be served from, and kept in, the cache.
     * The tag is not used.
     */
    public static ContentHandler capture(final ContentHandler handler, Object tag) {
        return new ContentHandler() {
            @Override
            public Object getContent(URLConnection connection) throws IOException {
                // put returns null for a connection that has caching off, so this setting lets the
                // wrapped handler's read be stored.
                connection.setUseCaches(true);
                return handler.getContent(connection);
            }
        };
    }

    /**
     * Reads the whole response and drops it: wrapped by capture, it only fills the cache.
     */
    public static ContentHandler sink() {
        return new ContentHandler() {
            @Override
            public Object getContent(URLConnection connection) throws IOException {
                InputStream in = connection.getInputStream();
                try {
                    // The body is drained in 8 KB chunks until read returns -1, and the bytes are
                    // dropped.
                    byte[] buf = new byte[8 * 1024];
                    while (in.read(buf) != -1) {
                    }
                } finally {
                    in.close();
                }
                return null;
            }
        };
    }

    private File getFile(URI uri) {
        // The name is the hex form of the URI string's hashCode, so equal URI strings share one
        // file; a hash of 255 gives ff, and a hash of -1 gives ffffffff.
        return new File(mDirectory, Integer.toHexString(uri.toString().hashCode()));
    }

    @Override
    public CacheResponse get(URI uri, String requestMethod, Map<String, List<String>> requestHeaders)
            throws IOException {
        File file = getFile(uri);
        // Returning null here sends the connection to the network; only GET is served, and only
        // from a file at the final name.
        if (!"GET".equals(requestMethod) || !file.isFile()) {
            return null;
        }
        final DataInputStream in = new DataInputStream(new FileInputStream(file));
        final Map<String, List<String>> headers = new HashMap<String, List<String>>();
        // Layout, matching put: an int header count, then for each header a UTF key, an int value
        // count and the UTF values.
        for (int i = in.readInt(); i > 0; i--) {
            String key = in.readUTF();
            List<String> values = new ArrayList<String>();
            for (int j = in.readInt(); j > 0; j--) {
                values.add(in.readUTF());
            }
            // put writes a null key as an empty string, so an empty key is mapped back to null.
            headers.put(key.isEmpty() ? null : key, values);
        }
        return new CacheResponse() {
            @Override
            public Map<String, List<String>> getHeaders() {
                return headers;
            }

            @Override
            public InputStream getBody() {
                // The stream is already past the headers, so the caller reads only the body and is
                // the one that closes it.
                return in;
            }
        };
    }

    @Override
    public CacheRequest put(URI uri, URLConnection connection) throws IOException {
        if (!connection.getUseCaches()) {
            return null;
        }
        mDirectory.mkdirs();
        final File file = getFile(uri);
        // Writing to a .tmp sibling keeps a half-written entry away from get, which looks only at
        // the final name.
        final File temp = new File(file.getPath() + ".tmp");
        final DataOutputStream out = new DataOutputStream(new FileOutputStream(temp));
        Map<String, List<String>> headers = connection.getHeaderFields();
        out.writeInt(headers.size());
        for (Map.Entry<String, List<String>> header : headers.entrySet()) {
            // writeUTF cannot take null, so the null key is written as an empty string.
            out.writeUTF(header.getKey() == null ? "" : header.getKey());
            out.writeInt(header.getValue().size());
            for (String value : header.getValue()) {
                out.writeUTF(value);
            }
        }
        return new CacheRequest() {
            @Override
            public OutputStream getBody() {
                // The caller's body bytes go to the same stream, right after the headers; close
                // closes it and then renames the temp file.
                return new DataOutputStream(out) {
                    @Override
                    public void close() throws IOException {
                        super.close();
                        // This rename publishes the entry to get.
                        temp.renameTo(file);
                    }
                };
            }

            @Override
            public void abort() {
                // The IOException is ignored so that the temp file is still deleted.
                try {
                    out.close();
                } catch (IOException e) {
                }
                temp.delete();
            }
        };
    }
}
