/*
 * Test stand-in, not app code: the device's media provider (MediaStore, authority "media"), which
 * Robolectric does not have. Without it the content picker (the main screen's Record) finds no
 * images, PDFs or videos. It keeps the rows inserted into it and answers the picker's queries of the
 * image, video and file tables from them. Registered with
 * Robolectric.buildContentProvider(MediaStoreProvider.class).create("media").
 */
package stubshadows;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {
    private final List<ContentValues> rows = new ArrayList<>();

    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }
    @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        rows.add(values);
        return uri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues row : rows) {
            String mime = row.getAsString(MediaStore.MediaColumns.MIME_TYPE);
            String table = mime.startsWith("video") ? "/video/" : mime.startsWith("image") ? "/images/" : "/none/";
            if (!uri.getPath().endsWith("/file") && !uri.getPath().contains(table))
                continue;
            if (selection != null && selection.contains("!=") == mime.equals(args[0]))
                continue;
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++)
                values[i] = row.get(projection[i]);
            cursor.addRow(values);
        }
        return cursor;
    }
}
