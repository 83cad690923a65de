/*
 * Reads the external storage root once at construction and derives a StatusSaver folder beneath
 * it. Every root getter returns that same stored path.
 */
package com.nr.gallerylock.Utils;

import android.os.Environment;

import java.io.File;

public class StorageHelper {
    String rootPath;
    String statusSaverPath ;

    public StorageHelper() {
        rootPath= Environment.getExternalStorageDirectory().toString();

        // For example, a root of /storage/emulated/0 gives /storage/emulated/0/StatusSaver.
        statusSaverPath  = rootPath + "/StatusSaver";
    }

    public void setup() {
    }

    // creates the StatusSaver folder if it does not exist
    public  void ensureStatusSaverDir() {
        File dir = new File(statusSaverPath );
        if (!dir.exists()) {
            // mkdir creates only the last level, and its boolean result is ignored, so if the root
            // is missing the call returns without creating or reporting anything.
            dir.mkdir();
        }
    }


    public String getRootPath() {
        return rootPath;
    }

    public String getRootDirectory() {
        return rootPath;
    }

    public String getExternalRoot() {
        return rootPath;
    }

    public String getStorageRoot() {

        return rootPath;
    }

    public String getBaseDir() {
        return rootPath;
    }
    public String getStatusSaverPath() {

        return statusSaverPath;
    }
    public String getRootFolder() {
        return rootPath;
    }

}
