/*
 * Wraps one SQLite database holding two note tables of the same shape, note and sec_note, behind a
 * process-wide instance. init must run before getInstance, which otherwise throws. Every insert,
 * query, update and delete opens through openDatabase and gives back through releaseDatabase, and
 * a shared counter keeps one connection open while any call holds it and closes it when the last
 * one lets go. Queries return notes newest first.
 */
package com.nr.gallerylock.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nr.gallerylock.Note.Note;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class NoteDatabase {

    private static NoteDatabase instance;
    private static SQLiteDatabase database;
    private static NoteDatabaseHelper helper;
    /**
     * Number of open calls not yet released, e.g. open, open gives 2, one release leaves it at 1
     * with the connection still open, and the second release reaches 0 and closes it.
     */
    private AtomicInteger openCount = new AtomicInteger();

    public static synchronized NoteDatabase getInstance() {
        if (instance == null) {
            throw new IllegalStateException(String.format("%s is not initialized, App initializeDB(..) method first.", NoteDatabase.class.getSimpleName()));
        }
        return instance;
    }

    /**
     * Only the first call creates the instance and helper; later calls keep the first context and
     * still return true. It returns false only if that creation throws.
     */
    public static synchronized boolean init(Context context) {

        try {
            if (instance == null) {
                instance = new NoteDatabase();
                helper = new NoteDatabaseHelper(context);
            }

            return true;
        } catch (Exception e) {
            return false;
        }

    }

    public synchronized boolean releaseDatabase() {
        if (openCount.decrementAndGet() == 0) {
            database.close();
        }
        // Returns false whether or not the connection was closed; the callers here ignore the
        // result.
        return false;
    }


    public void insertSecureNote(Note note) {


        ContentValues values = new ContentValues();
        values.put("note_date", note.getDate());
        values.put("note_details",
                note.getDetails());

        SQLiteDatabase db = openDatabase();
        // With CONFLICT_IGNORE a row that breaks a constraint, such as null details against NOT
        // NULL, is skipped without an error.
        db.insertWithOnConflict("sec_note", null, values,
                SQLiteDatabase.CONFLICT_IGNORE);
        releaseDatabase();
    }

    public void insertNote(Note note) {


        ContentValues values = new ContentValues();
        values.put("note_date", note.getDate());
        values.put("note_details",
                note.getDetails());

        SQLiteDatabase db = openDatabase();
        db.insertWithOnConflict("note", null, values,
                SQLiteDatabase.CONFLICT_IGNORE);
        releaseDatabase();
    }

    public synchronized SQLiteDatabase openDatabase() {

        try {
            // Only the caller that takes the count from 0 to 1 fetches the connection; the rest
            // reuse the shared one.
            if (openCount.incrementAndGet() == 1) {
                database = helper.getWritableDatabase();
            }

            return database;

        } catch (Exception e) {
            // not opened: the count is taken back so that the next call tries again, and the
            // caller gets the error instead of a null database
            openCount.decrementAndGet();
            throw e;
        }
    }

    public synchronized ArrayList<Note> getSecureNotes() {

        ArrayList<Note> noteList = new ArrayList<>();

        SQLiteDatabase db = openDatabase();
        // note_id is autoincrement, so descending order lists the most recently inserted note
        // first.
        Cursor cursor = db.rawQuery("SELECT * FROM sec_note ORDER BY note_id DESC", null);
        if (cursor.getCount() != 0 && cursor != null) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                Note n = new Note();
                n.setDetails(cursor.getString(cursor.getColumnIndex("note_details")));
                n.setDate(cursor.getString(cursor.getColumnIndex("note_date")));
                n.setId(cursor.getInt(cursor.getColumnIndex("note_id")));
                noteList.add(n);
                cursor.moveToNext();
            }
        }
        cursor.close();
        releaseDatabase();
        return noteList;
    }

    public synchronized ArrayList<Note> getNotes() {

        ArrayList<Note> noteList = new ArrayList<>();

        SQLiteDatabase db = openDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM note ORDER BY note_id DESC", null);
        if (cursor.getCount() != 0 && cursor != null) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                Note n = new Note();
                n.setDetails(cursor.getString(cursor.getColumnIndex("note_details")));
                n.setDate(cursor.getString(cursor.getColumnIndex("note_date")));
                n.setId(cursor.getInt(cursor.getColumnIndex("note_id")));
                noteList.add(n);
                cursor.moveToNext();
            }
        }
        cursor.close();
        releaseDatabase();
        return noteList;
    }

    /**
     * Only touches the note table. SQLite keeps only the rightmost assignment when a column
     * appears twice in SET, so note_details ends up as details.
     */
    public synchronized void updateNote(String details, int id, String lastDetails) {

        // values are bound as arguments so quotes in note text cannot break the statement
        String sql = " UPDATE note SET note_details = ?," +
                                "note_details = ?" +
                                " WHERE note_id = ?";

        SQLiteDatabase db = openDatabase();
        db.execSQL(sql, new Object[]{lastDetails, details, id});
        releaseDatabase();
    }

    public synchronized void deleteNote(String id) {
        SQLiteDatabase db = openDatabase();
        // parseInt throws NumberFormatException on a non-numeric id before anything is deleted,
        // and only the parsed number is placed into the where clause.
        db.delete("note", "note_id = " + Integer.parseInt(id), null);
        releaseDatabase();
    }

    public synchronized void deleteSecureNote(String id) {
        SQLiteDatabase db = openDatabase();
        db.delete("sec_note", "note_id = " + Integer.parseInt(id), null);
        releaseDatabase();
    }

}
