package com.nr.gallerylock.Utils;

import java.io.File;

/**
 * Fixed values: the ".locked" suffix and key length 7.
 */
public class LockSettings {
    String lockExtension = ".locked";
    int keyLength = 7;

    public String getLockExtension() {
        return lockExtension;
    }

    public int getKeyLength() {
        return keyLength;
    }

    /**
     * The target for a file in dir: its name without the lock extension, prefixed with 1, 2, ...
     * while that name is taken (up to 499, after which the last candidate is used).
     */
    public File unhiddenFile(File dir, String fileName) {
        if (fileName.length() > keyLength && fileName.substring(fileName.length() - keyLength).equalsIgnoreCase(lockExtension)) {
            fileName = fileName.substring(0, fileName.length() - keyLength);
        }
        File destFile = new File(dir, fileName);
        for (int j = 1; j < 500 && destFile.exists(); j++) {
            destFile = new File(dir, j + fileName);
        }
        return destFile;
    }
}
