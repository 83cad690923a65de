package com.nr.gallerylock.Image;

import android.view.View;

/**
 * One hidden photo in FullScreenImageActivity; checked holds its rotation angle in degrees (0, 90,
 * 180 or 270), starting at 0.
 */
public class ImageItem2 {
    String path;
    int visibility = View.GONE;
    int checked = 0;

    public ImageItem2(String path, int visibility) {
        this.path = path;
        this.visibility = visibility;
    }

    public String getPath() {
        return path;
    }

    public int getChecked() {
        return checked;
    }

    public void setChecked(int checked) {
        this.checked = checked;
    }
}
