package com.nr.gallerylock.Image;

/**
 * One folder of hidden photos in ImageFoldersActivity: its path, its label ("name•count") and the
 * path of its cover picture (null for an empty folder).
 */
public class FolderItem {
    String path;
    String name;
    String cover;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }
}
