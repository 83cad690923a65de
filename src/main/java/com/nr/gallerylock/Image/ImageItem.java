package com.nr.gallerylock.Image;

import android.view.View;

/**
 * One photo of an album in ImageAlbumsActivity; visibility is its selection flag (View.VISIBLE
 * when selected, View.GONE when not).
 */
public class ImageItem {
    String path;
    int visibility = View.GONE;

    public ImageItem(String path, int visibility) {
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
