/*
 * Stands in for the device's media store (authority "media", Android's MediaProvider fed by the
 * media scanner), a host part that Robolectric does not provide. Register it in a test with
 * Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
 *
 * Each query scans external storage as it is at that moment, as the media scanner would: files
 * sorted into images, video and audio by extension, folders whose name starts with '.' skipped.
 * The rows go into a table of an in-memory SQLite database, and the caller's projection,
 * selection, arguments and sort order run on it through SQLiteQueryBuilder, which wraps the
 * selection in parentheses as MediaProvider does. Only queries are answered.
 */
package com.nr.gallerylock.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MediaStoreProvider extends ContentProvider {

    private static final List<String> IMAGES = Arrays.asList("jpg", "jpeg", "png", "gif", "webp", "bmp", "heic", "heif");
    private static final List<String> VIDEO = Arrays.asList("mp4", "3gp", "3gpp", "mkv", "webm", "avi", "mov", "m4v", "ts");
    private static final List<String> AUDIO = Arrays.asList("mp3", "m4a", "wav", "ogg", "oga", "aac", "flac", "amr", "opus", "mid", "wma");
    // The scanner flags audio in these standard folders as ringtones, alarms... rather than music.
    private static final List<String> NOT_MUSIC = Arrays.asList(Environment.DIRECTORY_RINGTONES,
            Environment.DIRECTORY_NOTIFICATIONS, Environment.DIRECTORY_ALARMS, Environment.DIRECTORY_PODCASTS);

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // content://media/external/{images|video|audio}/media
        List<String> segments = uri.getPathSegments();
        String kind = segments.size() > 1 ? segments.get(1) : "";
        List<String> extensions = kind.equals("images") ? IMAGES : kind.equals("video") ? VIDEO : kind.equals("audio") ? AUDIO : null;
        if (extensions == null) {
            return null;
        }
        SQLiteDatabase db = SQLiteDatabase.create(null);
        try {
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT, title TEXT,"
                    + " _size INTEGER, album TEXT, is_music INTEGER, bucket_id INTEGER, bucket_display_name TEXT,"
                    + " datetaken INTEGER, date_modified INTEGER, duration INTEGER)");
            scan(db, Environment.getExternalStorageDirectory(), extensions, kind.equals("audio"));
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("files");
            Cursor cursor = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
            try {
                return copy(cursor);
            } finally {
                cursor.close();
            }
        } finally {
            db.close();
        }
    }

    private void scan(SQLiteDatabase db, File dir, List<String> extensions, boolean audio) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            if (file.getName().startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                scan(db, file, extensions, audio);
                continue;
            }
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            if (dot < 0 || !extensions.contains(name.substring(dot + 1).toLowerCase(Locale.ROOT))) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("_data", file.getAbsolutePath());
            values.put("_display_name", name);
            values.put("title", name.substring(0, dot));
            values.put("_size", file.length());
            values.put("album", dir.getName());
            values.put("is_music", audio && !NOT_MUSIC.contains(dir.getName()) ? 1 : 0);
            values.put("bucket_id", dir.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
            values.put("bucket_display_name", dir.getName());
            values.put("datetaken", file.lastModified());
            values.put("date_modified", file.lastModified() / 1000);
            values.put("duration", 0);
            db.insert("files", null, values);
        }
    }

    // The rows are copied out so the in-memory database can be closed before the caller reads them.
    private static Cursor copy(Cursor cursor) {
        MatrixCursor result = new MatrixCursor(cursor.getColumnNames(), cursor.getCount());
        Object[] row = new Object[cursor.getColumnCount()];
        while (cursor.moveToNext()) {
            for (int i = 0; i < row.length; i++) {
                switch (cursor.getType(i)) {
                    case Cursor.FIELD_TYPE_INTEGER:
                        row[i] = cursor.getLong(i);
                        break;
                    case Cursor.FIELD_TYPE_FLOAT:
                        row[i] = cursor.getDouble(i);
                        break;
                    case Cursor.FIELD_TYPE_BLOB:
                        row[i] = cursor.getBlob(i);
                        break;
                    case Cursor.FIELD_TYPE_NULL:
                        row[i] = null;
                        break;
                    default:
                        row[i] = cursor.getString(i);
                }
            }
            result.addRow(row);
        }
        return result;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("query only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("query only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("query only");
    }
}
