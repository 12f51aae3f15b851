/*
 * Stand-in for Android's media provider (authority "media"), which Robolectric lacks. A test
 * registers it with Robolectric.setupContentProvider. Each inserted row keeps its DISPLAY_NAME and
 * RELATIVE_PATH, and the row's output stream writes the file under the public folder that
 * RELATIVE_PATH names; query finds rows by TITLE, delete removes a row and its file.
 */
package cn.landenia.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps rows in memory under increasing ids and ties each row URI to an output stream on its file
 * through Robolectric's shadow resolver.
 */
public class MediaProviderStub extends ContentProvider {

    private static class Row {
        final Uri collection;
        final String title;
        final File file;

        Row(Uri collection, String title, File file) {
            this.collection = collection;
            this.title = title;
            this.file = file;
        }
    }

    private final Map<Long, Row> rows = new LinkedHashMap<>();
    private long lastId;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        String name = values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        String relativePath = values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
        int slash = relativePath.indexOf('/');
        File folder = new File(Environment.getExternalStoragePublicDirectory(relativePath.substring(0, slash)),
                relativePath.substring(slash + 1));
        final File file = new File(folder, name);
        int dot = name.lastIndexOf('.');
        Uri rowUri = ContentUris.withAppendedId(uri, ++lastId);
        rows.put(lastId, new Row(uri, dot < 0 ? name : name.substring(0, dot), file));
        shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(rowUri, () -> {
            file.getParentFile().mkdirs();
            try {
                return new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                throw new UncheckedIOException(e);
            }
        });
        return rowUri;
    }

    /** Only a TITLE selection is understood: the ids of the collection's rows with that title. */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns._ID});
        for (Map.Entry<Long, Row> entry : rows.entrySet()) {
            Row row = entry.getValue();
            if (row.collection.equals(uri) && row.title.equals(selectionArgs[0])) {
                cursor.addRow(new Object[]{entry.getKey()});
            }
        }
        return cursor;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        Row row = rows.remove(ContentUris.parseId(uri));
        if (row == null) {
            return 0;
        }
        row.file.delete();
        return 1;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Android's media provider applies updates to matching rows; this stub ignores all
        // arguments and returns 0.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // Android's media provider returns a MIME type for media items; this stub returns null.
        return null;
    }
}
