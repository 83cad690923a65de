/*
 * Checks for the external storage write permission at runtime and asks for it when it is missing.
 */
package com.nr.gallerylock.Utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

public class PermissionHelper {
    Context context;
    final String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public PermissionHelper(Context context) {
        this.context = context;
    }

    // returns true if write access is already granted, otherwise requests it
    public boolean requestStoragePermission() {
        boolean rs = true;
        // Below API 23 the permission is granted at install, so the method returns true without
        // checking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int perm = androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (perm != PackageManager.PERMISSION_GRANTED) {
                rs = false;
                // The context must be an Activity for this cast. The user's answer arrives later
                // through that activity's permission callback with request code 123, so false
                // means only that a request was made.
                ActivityCompat.requestPermissions((Activity) context, permissions, 123);
            }
        }
        return rs;
    }
}
