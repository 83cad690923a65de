package com.nr.gallerylock.Utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The vault's folders under external storage, in .GalleryLockN: one set for the real vault and
 * one, under .fake, for the decoy vault (AppToaster.decoyMode true). The folders are created
 * when missing, .files (where note.db lives) among them.
 */
public class StoragePaths {
    private final String vaultPath;
    private final String decoyPath;

    public StoragePaths(Context context) {
        vaultPath = Environment.getExternalStorageDirectory().toString() + "/.GalleryLockN";
        decoyPath = vaultPath + "/.fake";
        String[] folders = {vaultPath + "/.files", getInternalPath(), getExternalPath(), getDefaultPath(),
                getAlternatePath(), getVideoPath(), getAlternateVideoPath(), getSavePath(), getAlternateSavePath()};
        for (String folder : folders) {
            new File(folder).mkdirs();
        }
    }

    // image folders
    public String getInternalPath() {
        return vaultPath + "/.images";
    }

    public String getExternalPath() {
        return decoyPath + "/.images";
    }

    // audio folders
    public String getDefaultPath() {
        return vaultPath + "/.audios";
    }

    public String getAlternatePath() {
        return decoyPath + "/.audios";
    }

    // hidden videos
    public String getVideoPath() {
        return vaultPath + "/.videos";
    }

    public String getAlternateVideoPath() {
        return decoyPath + "/.videos";
    }

    // saved statuses: the same folder is also read as getStatusPath/getPrimaryPath, and the decoy's
    // as getAlternateStatusPath/getSecondaryPath
    public String getSavePath() {
        return vaultPath + "/.status";
    }

    public String getAlternateSavePath() {
        return decoyPath + "/.status";
    }

    public String getStatusPath() {
        return getSavePath();
    }

    public String getAlternateStatusPath() {
        return getAlternateSavePath();
    }

    public String getPrimaryPath() {
        return getSavePath();
    }

    public String getSecondaryPath() {
        return getAlternateSavePath();
    }
}
