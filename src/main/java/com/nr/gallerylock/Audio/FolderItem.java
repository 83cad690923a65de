/*
 * Holds one folder path, set at construction and only read afterwards.
 */
package com.nr.gallerylock.Audio;

public class FolderItem {
    private String path;

    public FolderItem(String path) {
        this.path = path;
    }

    public String getPath() {
        return this.path;
    }
}
