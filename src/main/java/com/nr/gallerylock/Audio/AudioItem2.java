/*
 * Plain holder for one audio entry: artist, title, file path, and an int visibility that
 * AudioAdapter2 uses as the row's selection state.
 */
package com.nr.gallerylock.Audio;

public class AudioItem2 {
    String artist;
    /**
     * Holds a View visibility constant; it stays 0 until setVisibility is called.
     */
    int visibility;
    String title;
    String path;

    public String getArtist() {
        return this.artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getTitle() {
        return this.title;
    }

    public String getPath() {
        return this.path;
    }

    public int getVisibility() {
        return this.visibility;
    }

    public void setModified(Long modified) {
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }
}
