/*
 * Static file helpers: a MIME type guess for a path, a filename character check, a buffered copy
 * that reports progress and can be cancelled by its listener, and a recursive size sum that also
 * counts files. The only shared state is a fixed map of extra MIME types that getDataType falls
 * back on.
 */
package com.solnefen.filebrowserwidget;

import android.webkit.MimeTypeMap;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.util.HashMap;

public class Util {
    /**
     * Extension-to-MIME fallback, used only for non-directories whose extension the platform map
     * does not know.
     */
    private static HashMap<String, String> sMimeTypes = new HashMap<String, String>();
    static {
        sMimeTypes.put("pdf", "application/pdf");
        sMimeTypes.put("rmvb", "video/rmvb");
    }

    private Util() {

    }

    public static String getDataType(String file) {
        String url = file;
        try {
            // The file URL percent-encodes characters such as spaces, so extension extraction sees
            // a well-formed URL; if conversion fails, the raw path is used.
            url = new File(file).toURI().toURL().toString();
        } catch (MalformedURLException e) {
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        // Fallback order is platform type, then a directory type, then the local map, so
        // "notes.xyz" can still return null.
        if (type == null) {
            File f = new File(file);
            if (f.isDirectory()) {
                type = "vnd.android.cursor.dir/*";
            } else {
                type = sMimeTypes.get(extension);
            }
        }
        Common.logd("ext: " + extension + " mime type: " + type);
        return type;
    }

    public static boolean isValidFileName(String filename) {
        // False if the name holds any of \ / : % * < > ? " |, so "a:b" gives false and "a.txt"
        // gives true.
        return !filename.matches(".*[\\\\/:%\\*<>\\?\"\\|].*");
    }

    public static interface CopyListener {
        /**
         * Return false when you want to cancel the copying.
         */
        boolean onProgressUpdate(File from, File to, long progress, long total);
    }

    /**
     * Copies in 100 KB chunks and calls the listener after each chunk with the bytes written so
     * far and the source length. Once the listener returns false, the loop stops, and after both
     * streams close the partial destination is deleted. An empty source yields an empty
     * destination with no callback.
     */
    public static void copy(File from, File to, CopyListener listener) throws IOException {
        final InputStream in = new BufferedInputStream(new FileInputStream(from));
        OutputStream out = null;
        long progress = 0;
        final long total = from.length();

        int len;

        // 100 KB buffer
        byte[] buf = new byte[100*1024];
        boolean shouldContinue = true;

        try {
            out = new BufferedOutputStream(new FileOutputStream(to));
            while((len = in.read(buf)) > 0 && shouldContinue) {
                out.write(buf, 0, len);
                progress += len;
                if (null != listener) {
                    shouldContinue = listener.onProgressUpdate(from, to, progress, total);
                }
            }
        } finally {
            in.close();
            if (out != null) {
                out.close();
            }
        }

        if (!shouldContinue) {
            to.delete();
        }
    }

    public interface FileSizeCallback {
        boolean onEnterDirectory(File file);
    }

    /**
     * Adds each directory's own length to its contents. fileCount[0] rises once per non-directory,
     * so the array needs at least one element. If the callback returns false, only that
     * directory's length counts.
     */
    public static long calculateFileSize(File file, long[] fileCount, FileSizeCallback fileSizeCallback) {
        long result = 0;
        if (file.isDirectory()) {
            if (fileSizeCallback == null || fileSizeCallback.onEnterDirectory(file)) {
                File[] nestedFiles = file.listFiles();
                if (nestedFiles != null) {
                    for (File f : nestedFiles) {
                        result += calculateFileSize(f, fileCount, fileSizeCallback);
                    }
                    result += file.length();
                } else {
                    // The directory is inaccessible
                    result = file.length();
                }
            } else {
                result = file.length();
            }
        } else {
            fileCount[0]++;
            result = file.length();
        }
        return result;
    }
}
