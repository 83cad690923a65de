package com.nr.gallerylock.StatusSaver;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.nr.gallerylock.TestState;
import com.nr.gallerylock.Utils.StoragePaths;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** Status files as WhatsApp leaves them, the vault folders, and waiting for the app's background tasks. */
abstract class StatusTestSupport {
    static final long T = 1_600_000_000_000L;
    StoragePaths paths;
    File statuses, saved, publicDir;

    @Before
    public void setUpStorage() throws Exception {
        TestState.reset();
        File root = Environment.getExternalStorageDirectory();
        statuses = new File(root, "WhatsApp/Media/.Statuses");
        statuses.mkdirs();
        paths = new StoragePaths(RuntimeEnvironment.getApplication());
        saved = new File(paths.getSavePath());
        publicDir = new File(root, "StatusSaver");
    }

    /** A file of the given size whose bytes tell it apart, modified at T plus the given minutes. */
    static File put(File dir, String name, int size, int minutes) throws Exception {
        byte[] data = new byte[size];
        Arrays.fill(data, (byte) name.hashCode());
        File file = new File(dir, name);
        Files.write(file.toPath(), data);
        file.setLastModified(T + minutes * 60_000L);
        return file;
    }

    static byte[] read(File file) throws Exception {
        return Files.readAllBytes(file.toPath());
    }

    /** Runs the main looper (which lays the screens out) until the condition holds (tasks run on real threads). */
    static void settle(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("the screen did not settle");
    }

    static View cell(RecyclerView list, int position, int id) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** The dialog on top once the screens have settled, as they have by the time a user taps it. */
    static AlertDialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void confirm(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
