package com.nr.gallerylock.StatusSaver;

/**
 * One status file. The selected and play flags are View visibility values (0 VISIBLE, 8 GONE); a
 * visible play flag marks a video. The rotation is the angle the viewer shows a photo at.
 */
public class StatusItem {
    String path;
    int selectedVisibility;
    int playIconVisibility;
    int rotation = 0;

    public StatusItem(String path, int selectedVisibility, int playIconVisibility) {
        this.path = path;
        this.selectedVisibility = selectedVisibility;
        this.playIconVisibility = playIconVisibility;
    }

    public String getPath() {
        return path;
    }

    public int getSelectedVisibility() {
        return selectedVisibility;
    }

    public void setSelectedVisibility(int selectedVisibility) {
        this.selectedVisibility = selectedVisibility;
    }

    public int getPlayIconVisibility() {
        return playIconVisibility;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }
}
