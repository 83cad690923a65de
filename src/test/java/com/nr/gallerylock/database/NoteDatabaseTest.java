/*
 * Robolectric tests of NoteDatabase, the app's SQLite store of plain and secure notes, read
 * through the singleton that App sets up at start. One test runs inserts, newest-first reads,
 * update and delete, and checks that secure notes stay out of the plain list. The other writes a
 * version 2 database by hand with only the note table and checks that opening it through the
 * singleton keeps its row and shows no secure notes.
 */
package com.nr.gallerylock.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nr.gallerylock.App;
import com.nr.gallerylock.Note.Note;
import com.nr.gallerylock.Utils.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class NoteDatabaseTest {

    @Test
    public void notesAreKeptNewestFirstUpdatedDeletedAndSecureNotesApart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof App);
        // getInstance works only because App.onCreate ran NoteDatabase.init.
        NoteDatabase db = NoteDatabase.getInstance();
        // Constructing StoragePaths is relied on to create the hidden folders in this test's
        // storage, as VaultActivityTest checks.
        new StoragePaths(app);
        // The helper's path is fixed when its class loads, in the first test of this JVM that starts
        // App; each Robolectric test has its own external storage, so make that path's folder too.
        Field helper = NoteDatabase.class.getDeclaredField("helper");
        // The helper is a private static, so it is read by reflection; its database name gives the
        // file's path.
        helper.setAccessible(true);
        File file = new File(((SQLiteOpenHelper) helper.get(null)).getDatabaseName());
        file.getParentFile().mkdirs();
        assertTrue(file.getPath().endsWith("/.GalleryLockN/.files/note.db"));

        // The count is taken first because the helper's file may already hold rows, so later
        // checks are relative to it.
        int before = db.getNotes().size();
        db.insertNote(note("first", "01/02/2024"));
        db.insertNote(note("second", "02/02/2024"));
        db.insertSecureNote(note("secret", "03/02/2024"));
        assertTrue(file.exists());

        ArrayList<Note> notes = db.getNotes();
        assertEquals(before + 2, notes.size());
        // "second" was inserted after "first" and comes first; getNotes never returns the secure
        // note.
        assertEquals("second", notes.get(0).getDetails());
        assertEquals("02/02/2024", notes.get(0).getDate());
        assertEquals("first", notes.get(1).getDetails());
        for (Note n : notes) {
            assertFalse("secret".equals(n.getDetails()));
        }
        ArrayList<Note> secure = db.getSecureNotes();
        assertEquals("secret", secure.get(0).getDetails());

        // max(note_id) is the latest inserted plain note, here "second".
        int newest = lastId(db, "note");
        // Called with the new text, the row id and the old text; the date is expected to stay as
        // it was.
        db.updateNote("second, edited", newest, "second");
        assertEquals("second, edited", db.getNotes().get(0).getDetails());
        assertEquals("02/02/2024", db.getNotes().get(0).getDate());

        db.deleteNote(String.valueOf(newest));
        notes = db.getNotes();
        assertEquals(before + 1, notes.size());
        assertEquals("first", notes.get(0).getDetails());

        int secureCount = secure.size();
        // Deleting a secure note leaves the plain notes as they were.
        db.deleteSecureNote(String.valueOf(lastId(db, "sec_note")));
        assertEquals(secureCount - 1, db.getSecureNotes().size());
        assertEquals(before + 1, db.getNotes().size());
    }

    @Test
    public void notesOfAnOlderVersionAreKeptOnUpgrade() {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(new NoteDatabaseHelper(app).getDatabaseName());
        file.getParentFile().mkdirs();
        // Any earlier file at that path is removed, so the hand-built old schema is what gets
        // opened.
        SQLiteDatabase.deleteDatabase(file);
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The old schema has only the note table, no secure table, and note_date without a type.
        old.execSQL("CREATE TABLE note (note_id INTEGER PRIMARY KEY AUTOINCREMENT, note_details TEXT NOT NULL , note_date )");
        old.execSQL("INSERT INTO note (note_details, note_date) VALUES ('kept', '01/02/2024')");
        // The version stamp 2 is what the test relies on for the helper to treat this file as an
        // older version.
        old.setVersion(2);
        old.close();

        // The test relies on the singleton opening the same path as a new NoteDatabaseHelper(app),
        // so it reads this hand-made file.
        NoteDatabase db = NoteDatabase.getInstance();
        ArrayList<Note> notes = db.getNotes();
        assertEquals(1, notes.size());
        assertEquals("kept", notes.get(0).getDetails());
        assertEquals(0, db.getSecureNotes().size());
    }

    private static Note note(String details, String date) {
        Note note = new Note();
        note.setDetails(details);
        note.setDate(date);
        return note;
    }

    private static int lastId(NoteDatabase db, String table) {
        // Opens through openDatabase and pairs it with releaseDatabase once the cursor is closed;
        // the table name is concatenated because only the two fixed test tables are passed.
        Cursor cursor = db.openDatabase().rawQuery("SELECT max(note_id) FROM " + table, null);
        cursor.moveToFirst();
        int id = cursor.getInt(0);
        cursor.close();
        db.releaseDatabase();
        return id;
    }
}
