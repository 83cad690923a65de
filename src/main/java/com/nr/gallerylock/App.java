package com.nr.gallerylock;

import android.app.Application;

import com.nr.gallerylock.database.NoteDatabase;

/**
 * The application class: starts the note store once per process, as NoteDatabase.getInstance
 * expects. The database itself opens on first use, in the .files folder StoragePaths creates.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        NoteDatabase.init(this);
    }
}
