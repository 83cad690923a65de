/*
 * Holds one video's path and a visibility value that VideoGridAdapter reads as the selected flag,
 * View.VISIBLE meaning selected and View.GONE not.
 */
package com.nr.gallerylock.Video;

import android.view.View;

public class VideoItem {
    String path;
    int visibility = View.GONE;


    public VideoItem(String path, int visibility) {
        this.path = path;
        this.visibility = visibility;
    }

    public String getPath() {
        return path;
    }

    public int getVisibility() {
        return visibility;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }



}
