package com.nr.gallerylock.Image;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;

import com.nr.gallerylock.TestSupport;
import com.nr.gallerylock.Utils.StoragePaths;

import org.robolectric.RuntimeEnvironment;

import java.io.File;

// The storage and vault folders of the photo vault tests.
final class ImageTestSupport {

    static void resetGranted() throws Exception {
        TestSupport.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static File root() {
        return Environment.getExternalStorageDirectory();
    }

    // the image folder of the real vault, or of the decoy vault
    static File vault(boolean decoy) {
        StoragePaths paths = new StoragePaths(RuntimeEnvironment.getApplication());
        return new File(decoy ? paths.getExternalPath() : paths.getInternalPath());
    }
}
