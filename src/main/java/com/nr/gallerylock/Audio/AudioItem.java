/*
 * One hidden audio file for AudioAdapter: its path, the name shown (without the lock extension)
 * and an int visibility that doubles as the row's selection state (View.VISIBLE selected,
 * View.GONE not).
 */
package com.nr.gallerylock.Audio;

public class AudioItem {
    String path;
    String title;
    int visibility;

    public AudioItem(String path, String title, int visibility) {
        this.path = path;
        this.title = title;
        this.visibility = visibility;
    }

    public String getPath() {
        return this.path;
    }

    public String getTitle() {
        return this.title;
    }

    public int getVisibility() {
        return this.visibility;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }
}
