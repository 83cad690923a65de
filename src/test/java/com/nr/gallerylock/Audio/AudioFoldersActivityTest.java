/*
 * Robolectric tests drive AudioFoldersActivity through its menu, row taps, long-press option lists
 * and text-input dialogs, then check both the folders on disk and the rows the adapter shows. Each
 * test starts from TestSupport.reset() and a fresh StoragePaths, builds folders under the default
 * or alternate vault path, and opens the activity through open(). open() waits for an exact row
 * count, because the folder list fills in after setup() returns. Row labels are checked as the
 * folder name, a bullet and the number of files inside, e.g. "Songs• 1". Dialogs are reached in
 * the order the activity opens them: the options list, a choice, then its follow-up dialog.
 */
package com.nr.gallerylock.Audio;

import static com.nr.gallerylock.TestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.nr.gallerylock.R;
import com.nr.gallerylock.TestSupport;
import com.nr.gallerylock.Utils.AppToaster;
import com.nr.gallerylock.Utils.StoragePaths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AudioFoldersActivityTest {
    /**
     * Rebuilt before every test from the Robolectric application, so files the test writes land
     * under the same default and alternate roots whose folders the activity lists.
     */
    StoragePaths paths;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        paths = new StoragePaths(RuntimeEnvironment.getApplication());
    }

    /**
     * Runs the whole create-start-resume lifecycle with setup(), then blocks until the adapter
     * holds exactly the given number of rows, so cell lookups never see a half-loaded list.
     */
    private AudioFoldersActivity open(final int folders) throws Exception {
        final AudioFoldersActivity activity = Robolectric.buildActivity(AudioFoldersActivity.class).setup().get();
        waitFor(() -> activity.folderAdapter.getItemCount() == folders);
        return activity;
    }

    @Test
    public void decoyVaultListsCreatesOpensAndRenamesItsFolders() throws Exception {
        // With decoyMode set, only the alternate path is listed: "RealOnly" under the default path
        // must not appear, which is why open(1) expects the single row "Songs".
        AppToaster.decoyMode = true;
        file(new File(paths.getAlternatePath(), "Songs"), "a.mp3.locked", 10);
        new File(paths.getDefaultPath(), "RealOnly").mkdirs();
        AudioFoldersActivity activity = open(1);
        assertEquals("Songs\u2022 1", ((TextView) cell(activity.recyclerView, 0, R.id.folder_item_name)).getText().toString());

        // Accepting the suggested "New Folder" makes an empty directory that shows at row 0 with a
        // count of 0, pushing "Songs" to row 1, where the clicks below look for it.
        shadowOf(activity).clickMenuItem(R.id.create_folder);
        AlertDialog create = dialog();
        EditText name = create.findViewById(R.id.input1);
        assertEquals("New Folder", name.getText().toString());
        press(create, DialogInterface.BUTTON_POSITIVE);
        assertTrue(new File(paths.getAlternatePath(), "New Folder").isDirectory());
        assertEquals("New Folder\u2022 0", ((TextView) cell(activity.recyclerView, 0, R.id.folder_item_name)).getText().toString());

        // Tapping the thumbnail starts AudioHiddenActivity and passes the folder's absolute path
        // in the "folderPath" extra.
        cell(activity.recyclerView, 1, R.id.folder_item_thumbnail).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AudioHiddenActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(new File(paths.getAlternatePath(), "Songs").getAbsolutePath(), next.getStringExtra("folderPath"));

        // Long press opens the options list; choice 0 and the positive button lead to the rename
        // dialog. Renaming moves the folder's contents along, so a.mp3.locked is found under Tunes
        // and the row keeps its count of 1.
        cell(activity.recyclerView, 1, R.id.folder_item_thumbnail).performLongClick();
        AlertDialog options = dialog();
        choose(options, 0);
        press(options, DialogInterface.BUTTON_POSITIVE);
        AlertDialog rename = dialog();
        ((EditText) rename.findViewById(R.id.input1)).setText("Tunes");
        press(rename, DialogInterface.BUTTON_POSITIVE);
        assertTrue(new File(paths.getAlternatePath(), "Tunes/a.mp3.locked").exists());
        assertEquals("Tunes\u2022 1", ((TextView) cell(activity.recyclerView, 1, R.id.folder_item_name)).getText().toString());

        // a later create keeps the renamed folder
        shadowOf(activity).clickMenuItem(R.id.create_folder);
        // Creating another folder rebuilds the rows; the renamed row must still read Tunes with
        // its count, now at row 2 below "Later" and "New Folder".
        create = dialog();
        ((EditText) create.findViewById(R.id.input1)).setText("Later");
        press(create, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Later\u2022 0", ((TextView) cell(activity.recyclerView, 0, R.id.folder_item_name)).getText().toString());
        assertEquals("Tunes\u2022 1", ((TextView) cell(activity.recyclerView, 2, R.id.folder_item_name)).getText().toString());
    }

    @Test
    public void createFolderRefusesTakenAndSlashNamesAndSkipsTakenDefaults() throws Exception {
        new File(paths.getDefaultPath(), "New Folder").mkdirs();
        AudioFoldersActivity activity = open(1);
        // Each case pairs a typed name with the toast it must raise: a name already taken and a
        // name containing a slash both fail. Since neither attempt makes a folder, the suggestion
        // is "New Folder(1)" on every round, skipping the existing "New Folder".
        String[][] cases = {{"New Folder", "folder already exists"}, {"a/b", "failed to create folder"}};
        for (String[] c : cases) {
            shadowOf(activity).clickMenuItem(R.id.create_folder);
            AlertDialog create = dialog();
            EditText name = create.findViewById(R.id.input1);
            assertEquals("New Folder(1)", name.getText().toString());
            name.setText(c[0]);
            press(create, DialogInterface.BUTTON_POSITIVE);
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        // Only the pre-made folder is on disk and the adapter still has one row, so neither
        // refused name left a directory or a row behind.
        assertArrayEquals(new String[]{"New Folder"}, new File(paths.getDefaultPath()).list());
        assertEquals(1, activity.folderAdapter.getItemCount());
    }

    @Test
    public void unhideFromRowMenuMovesFilesToTypedFolderNumberingClashes() throws Exception {
        File folder = new File(paths.getDefaultPath(), "Mix");
        file(folder, "a.mp3.locked", 10);
        file(folder, "b.mp3.locked", 20);
        // Typed already holds a 5-byte a.mp3, so unhiding the 10-byte a.mp3.locked must arrive as
        // 1a.mp3 while b.mp3 keeps its name.
        File dest = new File(Environment.getExternalStorageDirectory(), "Typed");
        file(dest, "a.mp3", 5);
        AudioFoldersActivity activity = open(1);

        cell(activity.recyclerView, 0, R.id.folder_item_thumbnail).performLongClick();
        AlertDialog options = dialog();
        choose(options, 1);
        press(options, DialogInterface.BUTTON_POSITIVE);
        AlertDialog unhide = dialog();
        EditText path = unhide.findViewById(R.id.unhide_path);
        // The suggested target is the folder's own name directly under external storage, here
        // .../Mix; the test types Typed instead.
        assertEquals(new File(dest.getParentFile(), "Mix").getAbsolutePath(), path.getText().toString());
        path.setText(dest.getAbsolutePath());
        press(unhide, DialogInterface.BUTTON_POSITIVE);

        // Unhiding finishes later than the button press, so the test waits for the emptied source
        // folder to disappear. Afterwards the list has no rows and the empty view is shown.
        waitFor(() -> !folder.exists());
        assertEquals(5, new File(dest, "a.mp3").length());
        assertEquals(10, new File(dest, "1a.mp3").length());
        assertEquals(20, new File(dest, "b.mp3").length());
        assertEquals(0, activity.folderAdapter.getItemCount());
        assertEquals(View.VISIBLE, activity.emptyView.getVisibility());
    }

    @Test
    public void renameWorksOnTheFolderWhereItIsAndKeepsTheRowWhenItFails() throws Exception {
        new File(paths.getDefaultPath(), "Mix").mkdirs();
        File songs = new File(Environment.getExternalStorageDirectory(), "Kept/Songs");
        file(songs, "a.mp3.locked", 10);
        AudioFoldersActivity activity = open(1);
        // Swaps the rows for a folder outside the vault, so the rename has to happen inside that
        // folder's own parent, Kept, and not under the vault root.
        activity.folderAdapter.setFolders(new ArrayList<>(Arrays.asList(new FolderItem(songs.getAbsolutePath()))));
        // Pressing positive without a choice acts as rename here. The first round renames Songs to
        // Tunes; the second tries "a/b", which must fail and leave the row pointing at Tunes.
        for (String name : new String[]{"Tunes", "a/b"}) {
            cell(activity.recyclerView, 0, R.id.folder_item_thumbnail).performLongClick();
            press(dialog(), DialogInterface.BUTTON_POSITIVE);
            AlertDialog rename = dialog();
            ((EditText) rename.findViewById(R.id.input1)).setText(name);
            press(rename, DialogInterface.BUTTON_POSITIVE);
        }
        File tunes = new File(songs.getParentFile(), "Tunes");
        assertTrue(new File(tunes, "a.mp3.locked").exists());
        assertEquals(tunes.getAbsolutePath(), activity.folderAdapter.folderItems.get(0).getPath());
        assertEquals("Tunes\u2022 1", ((TextView) cell(activity.recyclerView, 0, R.id.folder_item_name)).getText().toString());
    }

    @Test
    public void deleteFromRowMenuAsksFirstThenRemovesFolder() throws Exception {
        File folder = new File(paths.getDefaultPath(), "Mix");
        file(folder, "a.mp3.locked", 10);
        AudioFoldersActivity activity = open(1);
        cell(activity.recyclerView, 0, R.id.folder_item_thumbnail).performLongClick();
        AlertDialog options = dialog();
        choose(options, 2);
        press(options, DialogInterface.BUTTON_POSITIVE);
        AlertDialog confirm = dialog();
        // Declining the confirmation must leave the folder and its file untouched.
        press(confirm, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(new File(folder, "a.mp3.locked").exists());

        cell(activity.recyclerView, 0, R.id.folder_item_thumbnail).performLongClick();
        options = dialog();
        // No choose() this time, yet the options dialog acts as delete, as the confirmation and
        // the removed folder show.
        press(options, DialogInterface.BUTTON_POSITIVE);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> !folder.exists());
        // After deleting its only folder, the default vault path is left with no entries.
        assertFalse(new File(paths.getDefaultPath()).list().length > 0);
    }
}
