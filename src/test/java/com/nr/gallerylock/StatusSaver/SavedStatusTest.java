/*
 * Tests the saved-statuses list, whose locked files live in the vault's save folder under names
 * ending in .locked. Each test plants files, opens the screen with open, waits for the expected
 * cell count, then selects cells by long press and taps and drives the share, select-all, unhide
 * and delete buttons. Sharing is checked to unlock files by renaming them and to lock them again
 * when the activity is destroyed. Unhiding is checked to move files into the default public
 * folder, a folder chosen in the folder picker or a typed one. Decoy mode is checked to list only
 * its own folder.
 */
package com.nr.gallerylock.StatusSaver;

import static com.nr.gallerylock.TestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.nr.gallerylock.R;
import com.nr.gallerylock.Utils.AppToaster;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

/**
 * The tall screen lets all eleven cells of the share-limit test be laid out at once, since the
 * RecyclerView only has children for rows that fit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class SavedStatusTest extends StatusTestSupport {
    /**
     * Kept so a test can later drive the activity through pause, stop and destroy.
     */
    private ActivityController<StatusSaverActivity> controller;
    private StatusSaverActivity activity;
    private RecyclerView list;

    /**
     * Builds the screen without an intent and waits until the adapter is set and the given number
     * of cells exist, since the list is filled after start.
     */
    private void open(int count) throws Exception {
        controller = Robolectric.buildActivity(StatusSaverActivity.class).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.status_list);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == count);
    }

    private void press(int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void sharedFilesAreUnlockedOnceAndLockedAgainWhenTheScreenGoes() throws Exception {
        // small.jpg.locked at 1000 bytes is not listed, so open waits for two cells; a.jpg at
        // minute 2 is newest, so it is cell 0.
        File locked = put(saved, "a.jpg.locked", 2048, 2);
        put(saved, "b.mp4.locked", 2048, 1);
        put(saved, "small.jpg.locked", 1000, 3);
        open(2);
        // Only the video cell shows a play icon.
        assertEquals(View.GONE, cell(list, 0, R.id.timeline_status_playicon).getVisibility());
        assertEquals(View.VISIBLE, cell(list, 1, R.id.timeline_status_playicon).getVisibility());

        cell(list, 0, R.id.timeline_status_thumbnail).performLongClick();
        press(R.id.status_share);
        // Sharing renames the locked file to its plain name, so a.jpg exists and a.jpg.locked does
        // not, and that plain file is what gets shared.
        File open = new File(saved, "a.jpg");
        assertTrue(open.exists() && !locked.exists());
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(Uri.fromFile(open), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // A second share of the same selection still leaves one selected item, so the file is not
        // counted twice.
        press(R.id.status_share);
        assertEquals(1, AppToaster.selectedItems.size());

        // Destroying the screen renames shared files back to their locked names.
        controller.pause().stop().destroy();
        assertTrue(locked.exists() && !open.exists());
    }

    @Test
    public void atMostTenFilesAreSharedAtOnce() throws Exception {
        // Eleven files s0 to s10 with minutes 0 to 10 put s10 first in the list.
        for (int i = 0; i < 11; i++) {
            put(saved, "s" + i + ".jpg.locked", 2048, i);
        }
        open(11);
        cell(list, 0, R.id.timeline_status_thumbnail).performLongClick();
        press(R.id.status_selectall);
        press(R.id.status_share);
        // With eleven selected, share refuses with a toast and unlocks nothing: the folder still
        // holds eleven entries and s10 is still locked.
        assertEquals("Maximum 10 files limit for share", ShadowToast.getTextOfLatestToast());
        assertEquals(11, saved.list().length);
        assertTrue(new File(saved, "s10.jpg.locked").exists());

        // The refused share ends selection mode, so the test waits for the check to clear before
        // selecting again.
        waitFor(() -> cell(list, 0, R.id.timeline_status_selected).getVisibility() == View.GONE);
        cell(list, 0, R.id.timeline_status_thumbnail).performLongClick();
        // A tap while selecting adds s9 to s10, giving two files within the limit, and both are
        // unlocked for the share.
        cell(list, 1, R.id.timeline_status_thumbnail).performClick();
        press(R.id.status_share);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());
        assertTrue(new File(saved, "s10.jpg").exists() && new File(saved, "s9.jpg").exists());
    }

    @Test
    public void unhideMovesToThePublicFolderOrOnePickedInTheFolderPicker() throws Exception {
        File first = put(saved, "a.jpg.locked", 2048, 2);
        File second = put(saved, "b.jpg.locked", 2048, 1);
        byte[] firstBytes = read(first);
        File chosen = new File(publicDir.getParentFile(), "Chosen");
        chosen.mkdirs();
        open(2);

        cell(list, 0, R.id.timeline_status_thumbnail).performLongClick();
        press(R.id.status_unhide);
        // The unhide dialog's path field is prefilled with the public StatusSaver folder under
        // external storage.
        AlertDialog unhide = dialog();
        EditText path = unhide.findViewById(R.id.alertdialog_folderselect_edit);
        assertEquals(publicDir.getPath(), path.getText().toString());
        confirm(unhide);
        waitFor(() -> list.getChildCount() == 1);
        assertFalse(first.exists());
        // The moved file keeps its bytes and drops the .locked suffix.
        assertArrayEquals(firstBytes, read(new File(publicDir, "a.jpg")));

        cell(list, 0, R.id.timeline_status_thumbnail).performLongClick();
        press(R.id.status_unhide);
        unhide = dialog();
        // The icon beside the path field opens a second dialog, the folder picker.
        unhide.findViewById(R.id.alertdialog_folderselect_imageView).performClick();
        AlertDialog picker = dialog();
        RecyclerView folders = picker.findViewById(R.id.recycler);
        // Runs pending main-thread work so the picker's rows are bound before the loop reads their
        // names.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < folders.getChildCount(); i++) {
            View row = folders.getChildAt(i);
            if ("Chosen".contentEquals(((TextView) row.findViewById(R.id.name)).getText())) {
                row.findViewById(R.id.container_item).performClick();
                break;
            }
        }
        // Confirming the picker writes the chosen folder into the unhide dialog's field, which the
        // next line checks.
        confirm(picker);
        assertEquals(chosen.getPath(), ((EditText) unhide.findViewById(R.id.alertdialog_folderselect_edit)).getText().toString());
        confirm(unhide);
        waitFor(() -> list.getChildCount() == 0);
        assertTrue(new File(chosen, "b.jpg").exists() && !second.exists());
        // With the last file gone, the empty-list text is shown.
        assertEquals("No Saved status", ((TextView) activity.findViewById(R.id.status_empty)).getText().toString());
    }

    @Test
    public void unhideMovesToAFolderTypedInTheDialog() throws Exception {
        File locked = put(saved, "a.jpg.locked", 2048, 1);
        // The folder is not created beforehand, so the move must create it.
        File typed = new File(publicDir.getParentFile(), "Typed");
        open(1);
        cell(list, 0, R.id.timeline_status_thumbnail).performLongClick();
        press(R.id.status_unhide);
        unhideTo(typed, R.id.alertdialog_folderselect_edit);
        waitFor(() -> list.getChildCount() == 0);
        assertTrue(new File(typed, "a.jpg").exists() && !locked.exists());
    }

    @Test
    public void photosAndVideosSharedTogetherGoAsAnyTypeAndSelectAllTwiceThenBackEndsSelecting() throws Exception {
        put(saved, "a.jpg.locked", 2048, 2);
        put(saved, "b.mp4.locked", 2048, 1);
        open(2);
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        cell(list, 0, R.id.timeline_status_thumbnail).performLongClick();
        press(R.id.status_selectall);
        press(R.id.status_share);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("*/*", send.getType());

        // Select-all pressed again clears the selection, and back then hides the bottom bar.
        press(R.id.status_selectall);
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.bottombar_layout).getVisibility());
        // With selection mode over, a tap opens the viewer instead of marking the cell.
        cell(list, 1, R.id.timeline_status_thumbnail).performClick();
        assertEquals(View.GONE, cell(list, 1, R.id.timeline_status_selected).getVisibility());
        assertEquals(StatusSaverFullScreenActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deleteAsksFirst() throws Exception {
        File file = put(saved, "a.jpg.locked", 2048, 1);
        open(1);
        cell(list, 0, R.id.timeline_status_thumbnail).performLongClick();
        press(R.id.status_delete);
        assertTrue(file.exists());
        confirm(dialog());
        waitFor(() -> list.getChildCount() == 0);
        assertFalse(file.exists());
    }

    @Test
    public void decoyVaultListsOnlyItsOwnSavedStatuses() throws Exception {
        // Set before any file is planted or the screen opened, so the list reads the decoy folder.
        AppToaster.decoyMode = true;
        put(saved, "real.jpg.locked", 2048, 1);
        // Both folders hold one file, and open(1) waits for one cell, so the real file is not
        // listed.
        put(new File(paths.getAlternateSavePath()), "decoy.jpg.locked", 2048, 1);
        open(1);
        cell(list, 0, R.id.timeline_status_thumbnail).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        StatusSaverFullScreenActivity screen = Robolectric.buildActivity(StatusSaverFullScreenActivity.class, viewer).setup().get();
        waitFor(() -> screen.adapter != null);
        assertEquals(1, screen.adapter.getCount());
        // The viewer's adapter holds only the decoy's file, so the decoy's listing reaches the
        // viewer too.
        assertTrue(screen.adapter.items.get(0).getPath().endsWith("/decoy.jpg.locked"));
    }
}
