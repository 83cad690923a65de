/*
 * Opens note.db at a fixed path under external storage at schema version 3 and creates the note
 * and sec_note tables, each with an autoincrement note_id, required note_details text and an
 * untyped note_date.
 */
package com.nr.gallerylock.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

public class NoteDatabaseHelper extends SQLiteOpenHelper {


    /**
     * An absolute path given as the name places the file here rather than in the app's private
     * database folder.
     */
    private static final String DB_PATH =
            Environment.getExternalStorageDirectory().toString()
                    + "/.GalleryLockN/.files/note.db";


    private static final String CREATE_NOTE_SQL = String.format("CREATE TABLE %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s TEXT NOT NULL , %s )", "note", "note_id", "note_details", "note_date");

    private static final String CREATE_SEC_NOTE_SQL = String.format("CREATE TABLE %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s TEXT NOT NULL , %s )", "sec_note", "note_id", "note_details", "note_date");

    private static final String[] CREATE_SQL = {
            CREATE_NOTE_SQL, CREATE_SEC_NOTE_SQL
    };

    public NoteDatabaseHelper(Context context) {
        super(context, DB_PATH, null, 3);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String sql : CREATE_SQL) {
            try {
                // Each statement runs in its own try, so one failing, such as a table that already
                // exists, does not stop the other.
                db.execSQL(sql);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The tables keep their notes: onCreate only adds a table that an older version lacks.
        onCreate(db);
    }
}
