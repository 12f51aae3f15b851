/*
 * Writes a caller's stream into the shared media store as a new image or video row, for Android Q
 * and later. save takes the image path only when type equals the DCIM directory name. Both paths
 * delete the last earlier row whose TITLE matches title. They then insert a row with the display
 * name, a MIME type taken from the file name's ending and a fixed relative folder, and copy the
 * stream into that row. The two find helpers query by TITLE and build the row's content URI from
 * its _ID.
 */
package cn.landenia.core.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;

import cn.landenia.core.LandeNiaSDK;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class MediaStoreSaver {
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static void save(InputStream inputStream, String type, String title, String fileName) throws Throwable {
        // Any other type, null included, is saved as a video.
        if (Environment.DIRECTORY_DCIM.equals(type)) {
            saveImage(inputStream, title, fileName);
        } else {
            saveVideo(inputStream, title, fileName);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static void saveImage(InputStream inputStream, String title, String fileName) throws Throwable {
        ContentResolver contentResolver = LandeNiaSDK.getContext().getContentResolver();
        // add image information
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        // Endings are matched case-sensitively and without a dot, so "a.jpeg" gets image/jpeg but
        // "a.PNG" gets no MIME type. fileName must not be null, or endsWith throws.
        if (fileName.endsWith("png")) {
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
        } else if (fileName.endsWith("jpg") || fileName.endsWith("jpeg")) {
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        } else if (fileName.endsWith("gif")) {
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/gif");
        }
        // The target folder is always DCIM/odin/images/. title is used only to find an
        // earlier row to delete.
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/odin/images/");
        // clear old image info
        Uri rowUri = findImageUri(contentResolver, title);
        // This deletes at most one earlier row: the last one whose TITLE equals title.
        if (rowUri != null) {
            contentResolver.delete(rowUri, null, null);
        }
        // create a new image info
        Uri insertUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (insertUri != null) {
            // write
            BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
            OutputStream os = LandeNiaSDK.getContext().getContentResolver().openOutputStream(insertUri);
            try {
                if (os != null) {
                    // Copies in 1024-byte chunks until read returns -1. For example, a 2500-byte
                    // stream is written as 1024, 1024 and 452 bytes.
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = bufferedInputStream.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                    }
                }
            } finally {
                if (os != null) {
                    os.close();
                }
                bufferedInputStream.close();
                inputStream.close();
            }
        } else {
            // This is a plain Throwable, so callers must catch Throwable rather than Exception.
            throw new Throwable("insert return uri is null");
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static void saveVideo(InputStream inputStream, String title, String fileName) throws Throwable {
        ContentResolver contentResolver = LandeNiaSDK.getContext().getContentResolver();
        ContentValues values = new ContentValues();
        // Same suffix rule as for images. An ending not listed here, such as "mov", leaves
        // MIME_TYPE unset.
        if (fileName.endsWith("mp4") || fileName.endsWith("mpg4")) {
            values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        } else if (fileName.endsWith("avi")) {
            values.put(MediaStore.MediaColumns.MIME_TYPE, "video/x-msvideo");
        } else if (fileName.endsWith("m4v")) {
            values.put(MediaStore.MediaColumns.MIME_TYPE, "video/x-m4v");
        } else if (fileName.endsWith("mpeg") || fileName.endsWith("mpg")) {
            values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mpeg");
        }
        // DISPLAY_NAME is the full fileName, extension included.
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        // The target folder is always Movies/odin/videos/.
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + "/odin/videos/");
        // Only the last video row whose TITLE equals title is removed before the insert.
        Uri rowUri = findVideoUri(contentResolver, title);
        if (rowUri != null) {
            contentResolver.delete(rowUri, null, null);
        }
        Uri insertUri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        if (insertUri != null) {
            // write
            BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
            // Same chunked copy and closing rules as saveImage, including closing the caller's
            // stream.
            OutputStream os = LandeNiaSDK.getContext().getContentResolver().openOutputStream(insertUri);
            try {
                if (os != null) {
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = bufferedInputStream.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                    }
                }
            } finally {
                if (os != null) {
                    os.close();
                }
                bufferedInputStream.close();
                inputStream.close();
            }
        } else {
            throw new Throwable("insert return uri is null");
        }
    }

    /**
     * Returns the content URI of the last image row whose TITLE equals title. Returns null when
     * nothing matches or the query gives no cursor.
     */
    private static Uri findImageUri(ContentResolver resolver, String title) {
        String column = MediaStore.Images.Media._ID;
        String[] projection = {column};
        String where = MediaStore.Images.ImageColumns.TITLE + "=?";
        String[] selection = new String[]{title};
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection,
                where,
                selection,
                null);
        Uri uri = null;
        if (cursor != null) {
            // Each row overwrites uri, so the row the cursor returns last wins. With no sort order
            // given, that order is the provider's default.
            while (cursor.moveToNext()) {
                // Column 0 is _ID, the only column in the projection.
                long id = cursor.getLong(0);
                uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
            }
            cursor.close();
        }
        return uri;
    }

    /**
     * Same lookup as findImageUri, run against the external video collection and its TITLE column.
     * Returns null when nothing matches or no cursor comes back.
     */
    private static Uri findVideoUri(ContentResolver resolver, String title) {
        String column = MediaStore.Video.Media._ID;
        String[] projection = {column};
        String where = MediaStore.Video.VideoColumns.TITLE + "=?";
        String[] selection = new String[]{title};
        Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection,
                where,
                selection,
                null);
        Uri uri = null;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
            }
            cursor.close();
        }
        return uri;
    }
}
