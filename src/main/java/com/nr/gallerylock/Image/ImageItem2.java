package com.nr.gallerylock.Image;

import android.view.View;

/**
 * One hidden photo in FullScreenImageActivity; rotation holds its angle in degrees (0, 90, 180 or
 * 270), starting at 0.
 */
public class ImageItem2 {
    String path;
    int visibility = View.GONE;
    int rotation = 0;

    public ImageItem2(String path, int visibility) {
        this.path = path;
        this.visibility = visibility;
    }

    public String getPath() {
        return path;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }
}
