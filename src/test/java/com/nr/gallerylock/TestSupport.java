package com.nr.gallerylock;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.nr.gallerylock.Utils.AppToaster;
import com.nr.gallerylock.Utils.PreferenceHelper;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

// Fresh app state, files, list rows, dialogs and waiting, shared by the tests.
public final class TestSupport {

    // The app keeps process-wide state in statics; each test starts from a fresh process's state.
    public static void reset() throws Exception {
        Field instance = PreferenceHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AppToaster.decoyMode = false;
        AppToaster.currentFolderPath = "";
        AppToaster.selectedItems = null;
        AppToaster.hiddenVideosPath = null;
    }

    // a file of the given size whose bytes tell it apart from files of other names
    public static File file(File dir, String name, int size) throws IOException {
        dir.mkdirs();
        byte[] data = new byte[size];
        Arrays.fill(data, (byte) name.hashCode());
        File file = new File(dir, name);
        Files.write(file.toPath(), data);
        return file;
    }

    public static File file(File dir, String name, int size, long modified) throws IOException {
        File file = file(dir, name, size);
        file.setLastModified(modified);
        return file;
    }

    // runs the main looper until the condition holds (AsyncTask work runs on real threads)
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    public static View item(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static View cell(RecyclerView list, int position, int id) {
        return item(list, position).findViewById(id);
    }

    // the dialog on top once the screens have settled, as they have by the time a user taps it
    public static AlertDialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    public static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // picks entry `index` of a dialog's item list
    public static void choose(AlertDialog dialog, int index) {
        ListView list = dialog.getListView();
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
