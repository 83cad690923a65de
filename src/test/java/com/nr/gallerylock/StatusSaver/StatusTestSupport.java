package com.nr.gallerylock.StatusSaver;

import android.content.DialogInterface;
import android.os.Environment;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.nr.gallerylock.TestSupport;
import com.nr.gallerylock.Utils.StoragePaths;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** Status files as WhatsApp leaves them, and the vault folders. */
abstract class StatusTestSupport {
    static final long T = 1_600_000_000_000L;
    StoragePaths paths;
    File statuses, saved, publicDir;

    @Before
    public void setUpStorage() throws Exception {
        TestSupport.reset();
        File root = Environment.getExternalStorageDirectory();
        statuses = new File(root, "WhatsApp/Media/.Statuses");
        statuses.mkdirs();
        paths = new StoragePaths(RuntimeEnvironment.getApplication());
        saved = new File(paths.getSavePath());
        publicDir = new File(root, "StatusSaver");
    }

    /** A file of the given size whose bytes tell it apart, modified at T plus the given minutes. */
    static File put(File dir, String name, int size, int minutes) throws Exception {
        return TestSupport.file(dir, name, size, T + minutes * 60_000L);
    }

    static byte[] read(File file) throws Exception {
        return Files.readAllBytes(file.toPath());
    }

    static void confirm(AlertDialog dialog) {
        TestSupport.press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    /** Types the folder into the open unhide dialog's field and confirms. */
    static void unhideTo(File folder, int field) {
        AlertDialog unhide = TestSupport.dialog();
        ((EditText) unhide.findViewById(field)).setText(folder.getPath());
        confirm(unhide);
    }
}
