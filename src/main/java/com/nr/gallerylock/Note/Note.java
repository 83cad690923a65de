package com.nr.gallerylock.Note;

/**
 * One row of the note or sec_note table: the text, its date as stored (a string) and the row id.
 */
public class Note {

    private int id;
    private String details;
    private String date;

    public void setId(int id) {
        this.id = id;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
