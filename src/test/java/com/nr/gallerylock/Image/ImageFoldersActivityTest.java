/*
 * Robolectric tests of the vault folder screen, which lists subfolders of the real or decoy vault,
 * chosen by AppToaster.decoyMode, with each folder's file count and newest file as cover. Tests
 * build files with the shared helpers, open the screen through open(), then work rows, the options
 * menu and dialogs. Tapping a row stores its path in AppToaster.currentFolderPath and, in these
 * tests, opens the viewer for a folder with files and the albums screen for an empty one. A long
 * press shows a list whose items 0, 1 and 2 hide into, unhide and delete the folder; unhide and
 * delete finish later, so tests wait on the file system or the media scanner.
 */
package com.nr.gallerylock.Image;

import static com.nr.gallerylock.Image.ImageTestSupport.*;
import static com.nr.gallerylock.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.nr.gallerylock.R;
import com.nr.gallerylock.Utils.AppToaster;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ImageFoldersActivityTest {

    @Before
    public void setUp() throws Exception {
        resetGranted();
    }

    private ImageFoldersActivity open() throws Exception {
        final ImageFoldersActivity activity = Robolectric.buildActivity(ImageFoldersActivity.class).setup().get();
        // The folder adapter is set only after the vault is read, so rows cannot be looked up
        // before this.
        waitFor(() -> activity.folderAdapter != null);
        return activity;
    }

    private static String label(ImageFoldersActivity activity, int position) {
        return ((TextView) item(activity.recyclerView, position).findViewById(R.id.folder_name)).getText().toString();
    }

    @Test
    public void listsFoldersWithCountAndNewestCoverAndOpensThem() throws Exception {
        File trip = new File(vault(false), "Trip");
        file(trip, "a.jpg.locked", 2048, 1_000_000);
        File newest = file(trip, "b.png.locked", 2048, 3_000_000);
        File empty = new File(vault(false), "empty");
        empty.mkdirs();
        // The decoy vault has its own folder, which must not appear while the real vault is shown.
        new File(vault(true), "Decoy").mkdirs();
        // a plain file beside the folders is not one of them
        file(vault(false), "note.txt", 10);

        ImageFoldersActivity activity = open();
        // Only the two directories of the real vault count; the decoy folder and note.txt are left
        // out.
        assertEquals(2, activity.folderAdapter.getItemCount());
        assertEquals("empty\u20220", label(activity, 0));
        assertEquals("Trip\u20222", label(activity, 1));
        // Cover is the newest file: b.png has time 3_000_000 against a.jpg's 1_000_000.
        assertEquals(newest.getAbsolutePath(), activity.folderList.get(1).getCover());

        item(activity.recyclerView, 1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullScreenImageActivity.class.getName(), next.getComponent().getClassName());
        // The viewer gets the folder through the "path" extra.
        assertEquals(trip.getAbsolutePath(), next.getStringExtra("path"));
        assertEquals(trip.getAbsolutePath(), AppToaster.currentFolderPath);

        // The empty folder opens the albums screen instead, so photos can be added to it.
        item(activity.recyclerView, 0).performClick();
        assertEquals(ImageAlbumsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(empty.getAbsolutePath(), AppToaster.currentFolderPath);
    }

    @Test
    public void decoyVaultListsOnlyItsOwnFolders() throws Exception {
        new File(vault(false), "Trip").mkdirs();
        new File(vault(true), "Decoy").mkdirs();
        // Set before opening, since the folder list is read when the screen starts.
        AppToaster.decoyMode = true;

        ImageFoldersActivity activity = open();
        assertEquals(1, activity.folderAdapter.getItemCount());
        assertEquals("Decoy\u20220", label(activity, 0));
    }

    private EditText createDialog(ImageFoldersActivity activity) {
        // Fires the create-folder menu item as if chosen, which opens the name dialog.
        shadowOf(activity).clickMenuItem(R.id.create_folder);
        return dialog().findViewById(R.id.input1);
    }

    @Test
    public void createsFolderFromMenuAndRefusesBadNames() throws Exception {
        ImageFoldersActivity activity = open();
        // With no folders the empty view shows in place of the list.
        assertEquals(View.VISIBLE, activity.emptyView.getVisibility());

        EditText input = createDialog(activity);
        assertEquals("New Folder", input.getText().toString());
        input.setText("Cats");
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(new File(vault(false), "Cats").isDirectory());
        // The new row is added with its name alone, without the bullet and count.
        assertEquals("Cats", label(activity, 0));
        assertEquals(View.GONE, activity.emptyView.getVisibility());

        // blank: nothing made, no message
        createDialog(activity).setText("   ");
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        // A name of spaces only makes nothing, so the vault still holds just "Cats".
        assertEquals(1, vault(false).list().length);

        // A slash makes the name invalid; a toast reports failure and no "a" directory is created.
        createDialog(activity).setText("a/b");
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("failed to create folder", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(vault(false), "a").exists());

        createDialog(activity).setText("Cats");
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("folder already exists", ShadowToast.getTextOfLatestToast());
        // A duplicate name adds no second row.
        assertEquals(1, activity.folderAdapter.getItemCount());

        // the suggested name skips names already taken
        new File(vault(false), "New Folder").mkdir();
        // "New Folder" is taken, so the suggestion becomes "New Folder(1)".
        assertEquals("New Folder(1)", createDialog(activity).getText().toString());
    }

    @Test
    public void unhideMovesFilesToStorageRootWithoutLockExtension() throws Exception {
        File trip = new File(vault(false), "Trip");
        file(trip, "a.jpg.locked", 2048, 1_000_000);
        file(trip, "b.png.locked", 3000, 2_000_000);
        // A 10-byte a.jpg already sits at the root, so the unhidden a.jpg must land under another
        // name.
        file(root(), "a.jpg", 10, 1_000_000);

        ImageFoldersActivity activity = open();
        item(activity.recyclerView, 0).performLongClick();
        // Item 1 of the long-press list is unhide.
        choose(dialog(), 1);
        // Once every file has moved out, the folder itself is removed, so its absence marks the
        // end of the work.
        waitFor(() -> !trip.exists());

        assertEquals(10, new File(root(), "a.jpg").length());
        // The unhidden copy took the name "1a.jpg"; ".locked" is dropped and the old a.jpg is
        // untouched.
        assertEquals(2048, new File(root(), "1a.jpg").length());
        assertEquals(3000, new File(root(), "b.png").length());
        // The list and empty view refresh after the folder disappears.
        assertEquals(0, activity.folderAdapter.getItemCount());
        assertEquals(View.VISIBLE, activity.emptyView.getVisibility());
    }

    @Test
    public void unhideKeepsFolderListedWithWhatCouldNotMove() throws Exception {
        File trip = new File(vault(false), "Trip");
        file(trip, "a.jpg.locked", 2048, 1_000_000);
        // A nested folder is not moved, so Trip cannot be removed.
        file(new File(trip, "sub"), "s.jpg", 10);

        ImageFoldersActivity activity = open();
        item(activity.recyclerView, 0).performLongClick();
        choose(dialog(), 1);
        // Moved files are reported to the media scanner, so a saved path marks that unhide has
        // run.
        waitFor(() -> !ShadowMediaScannerConnection.getSavedPaths().isEmpty());

        assertEquals(2048, new File(root(), "a.jpg").length());
        // Only the moved photo is scanned; the file in the subfolder is not.
        assertEquals("[" + new File(root(), "a.jpg") + "]", ShadowMediaScannerConnection.getSavedPaths().toString());
        assertTrue(new File(trip, "sub/s.jpg").exists());
        // The folder stays listed because it still holds what could not move.
        assertEquals(1, activity.folderAdapter.getItemCount());
    }

    @Test
    public void longPressHidesIntoFolderOrDeletesItAfterConfirming() throws Exception {
        File trip = new File(vault(false), "Trip");
        file(trip, "a.jpg.locked", 2048, 1_000_000);
        ImageFoldersActivity activity = open();

        item(activity.recyclerView, 0).performLongClick();
        // Item 0 hides into this folder: the albums screen opens with the folder as the target.
        choose(dialog(), 0);
        assertEquals(ImageAlbumsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(trip.getAbsolutePath(), AppToaster.currentFolderPath);

        item(activity.recyclerView, 0).performLongClick();
        choose(dialog(), 2);
        // Cancelling the confirmation leaves the folder and its file.
        press(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(new File(trip, "a.jpg.locked").exists());

        item(activity.recyclerView, 0).performLongClick();
        choose(dialog(), 2);
        // Confirming deletes the folder with its contents, after which the list is empty.
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> !trip.exists());
        assertEquals(0, activity.folderAdapter.getItemCount());
    }
}
