/*
 * File-system helpers: cache folders under the app's cache dir, paths of public media folders, a
 * stream-based file copy, and the screen size in pixels.
 */
package cn.landenia.core.utils;

import android.content.Context;
import android.os.Environment;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's cache folders, the public media folders, file copies and the screen's size.
 */
public class ResHelper {

    /**
     * Folder subDir of the app's external cache dir, or of its internal one when there is none;
     * created if missing.
     */
    public static String getCachePath(Context context, String subDir) {
        File root = context.getExternalCacheDir();
        if (root == null) {
            root = context.getCacheDir();
        }
        File dir = new File(root, subDir);
        // The path is returned whether or not mkdirs succeeds.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * The public folder that MediaStoreSaver's RELATIVE_PATH names, ending in "/" so that a file
     * name can be appended.
     */
    public static String getCachePath10(Context context, String dir, String subDir) {
        // Unlike getCachePath, this creates nothing. For example, dir "Pictures" and subDir
        // "images" give the public Pictures folder followed by "/odin/images/".
        return Environment.getExternalStoragePublicDirectory(dir).getAbsolutePath() + "/odin/" + subDir + "/";
    }

    /**
     * Any failure returns false, including a missing source or a destination that can't be opened.
     * A copy cut short by a failure can leave a partial file behind.
     */
    public static boolean copyFile(String from, String to) {
        try {
            InputStream in = new FileInputStream(from);
            try {
                // FileOutputStream truncates an existing destination; if opening it fails, the
                // outer finally still closes the source.
                OutputStream out = new FileOutputStream(to);
                try {
                    // Copies in 8 KB chunks, writing exactly the count each read returns.
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * {width, height} in pixels.
     */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
