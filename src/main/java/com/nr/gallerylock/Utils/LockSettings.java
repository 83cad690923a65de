package com.nr.gallerylock.Utils;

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
}
