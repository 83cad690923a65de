/*
 * Tests the recent-statuses screen against status files planted in the WhatsApp status folder:
 * which files are listed and in what order, selection mode, saving into the vault or the decoy
 * vault, sharing, deleting and back handling. Each test plants files with put, whose minutes
 * argument sets the modification time so the newest file lands at cell 0. It then opens the
 * screen, waits until the RecyclerView shows the expected number of cells, acts on views and
 * asserts on files, toasts and started intents. The storage folders come from StatusTestSupport,
 * whose setup runs before each test.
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
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.nr.gallerylock.R;
import com.nr.gallerylock.Utils.AppToaster;
import com.nr.gallerylock.VaultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class RecentStatusTest extends StatusTestSupport {

    /**
     * Reaches the screen the way a user does: the vault's status button is clicked, and the intent
     * it starts is used to build the status screen, so any extras the vault adds are present.
     */
    private StatusSaverActivity openFromVault() {
        VaultActivity vault = Robolectric.buildActivity(VaultActivity.class).setup().get();
        vault.findViewById(R.id.status_button).performClick();
        Intent intent = shadowOf(vault).getNextStartedActivity();
        return Robolectric.buildActivity(StatusSaverActivity.class, intent).setup().get();
    }

    @Test
    public void recentStatusesAreListedAndSelectedOnesSavedIntoTheVault() throws Exception {
        // The minutes argument orders the list: new.mp4 at 2 is newer than old.jpg at 1, so the
        // video is cell 0.
        File video = put(statuses, "new.mp4", 3000, 2);
        File photo = put(statuses, "old.jpg", 2048, 1);
        // tiny.jpg at 1023 bytes and note.txt are both left out of the list, so the wait below
        // expects exactly two cells, not four.
        put(statuses, "tiny.jpg", 1023, 3);
        put(statuses, "note.txt", 2048, 3);
        // A locked copy already sits in the vault under old.jpg's name; the assertion below checks
        // that saving all leaves its content unchanged.
        File before = new File(saved, "old.jpg.locked");
        Files.write(before.toPath(), "saved before".getBytes());
        StatusSaverActivity activity = openFromVault();
        RecyclerView list = activity.findViewById(R.id.status_saver_rv);
        // Cells are filled after the screen starts, so the test polls until both rows are laid out
        // instead of checking at once.
        waitFor(() -> list.getChildCount() == 2);

        // newest first, the video with a play mark
        assertEquals(View.VISIBLE, cell(list, 0, R.id.status_play).getVisibility());
        assertEquals(View.GONE, cell(list, 1, R.id.status_play).getVisibility());
        View bar = activity.findViewById(R.id.status_selection_bar);
        assertEquals(View.GONE, bar.getVisibility());
        // A long press starts selection mode; the check mark and the selection bar showing confirm
        // it.
        cell(list, 0, R.id.status_thumbnail).performLongClick();
        waitFor(() -> cell(list, 0, R.id.status_check).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, bar.getVisibility());
        activity.findViewById(R.id.status_selection_all).performClick();
        activity.findViewById(R.id.status_selection_save).performClick();
        // The save finishes later, so the test waits for the toast before it checks any files.
        waitFor(() -> "Saved successfuly".equals(ShadowToast.getTextOfLatestToast()));

        assertArrayEquals(read(video), read(new File(saved, "new.mp4.locked")));
        assertEquals("saved before", new String(read(before)));
        // Saving copies: the original status files stay in the WhatsApp folder.
        assertTrue(photo.exists() && video.exists());
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(View.GONE, cell(list, 0, R.id.status_check).getVisibility());
    }

    @Test
    public void decoyVaultSavesIntoItsOwnFolder() throws Exception {
        // Decoy mode is a static flag, so it is switched on before the screen is built and reads
        // it.
        AppToaster.decoyMode = true;
        put(statuses, "a.jpg", 2048, 1);
        StatusSaverActivity activity = openFromVault();
        RecyclerView list = activity.findViewById(R.id.status_saver_rv);
        waitFor(() -> list.getChildCount() == 1);
        cell(list, 0, R.id.status_thumbnail).performLongClick();
        // Only the long-pressed cell is selected here, with no select-all, so exactly a.jpg is
        // saved.
        activity.findViewById(R.id.status_selection_save).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertTrue(new File(paths.getAlternateSavePath(), "a.jpg.locked").exists());
        // The real vault folder must not receive the decoy's file.
        assertFalse(new File(saved, "a.jpg.locked").exists());
    }

    @Test
    public void shareSendsTheSelectedFilesWithTheirType() throws Exception {
        File video = put(statuses, "v.mp4", 2048, 2);
        File photo = put(statuses, "p.jpg", 2048, 1);
        StatusSaverActivity activity = openFromVault();
        RecyclerView list = activity.findViewById(R.id.status_saver_rv);
        waitFor(() -> list.getChildCount() == 2);

        cell(list, 0, R.id.status_thumbnail).performLongClick();
        activity.findViewById(R.id.status_selection_share).performClick();
        // The started intent wraps the send intent in EXTRA_INTENT, as a chooser does, so the test
        // unwraps it before checking action, type and stream.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        assertEquals(Uri.fromFile(video), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // a tap in selection mode adds to the selection
        cell(list, 1, R.id.status_thumbnail).performClick();
        activity.findViewById(R.id.status_selection_share).performClick();
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Two files switch the action from ACTION_SEND to ACTION_SEND_MULTIPLE and the streams to
        // a list.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());
        assertTrue(streams.contains(Uri.fromFile(photo)));
        assertEquals("*/*", send.getType());
    }

    @Test
    public void deleteAsksFirstThenRemovesTheSelectedFiles() throws Exception {
        // a.jpg at minute 2 is newer, so it is cell 0 and the one selected for deletion.
        File first = put(statuses, "a.jpg", 2048, 2);
        File second = put(statuses, "b.jpg", 2048, 1);
        StatusSaverActivity activity = openFromVault();
        RecyclerView list = activity.findViewById(R.id.status_saver_rv);
        waitFor(() -> list.getChildCount() == 2);
        cell(list, 0, R.id.status_thumbnail).performLongClick();
        activity.findViewById(R.id.status_selection_delete).performClick();
        // Pressing delete alone removes nothing; only the confirmation dialog does.
        assertTrue(first.exists());

        confirm(dialog());
        waitFor(() -> list.getChildCount() == 1);
        assertFalse(first.exists());
        assertTrue(second.exists());
    }

    @Test
    public void selectAllTogglesAndBackDropsTheSelectionBeforeLeaving() throws Exception {
        put(statuses, "a.jpg", 2048, 2);
        put(statuses, "b.jpg", 2048, 1);
        StatusSaverActivity activity = openFromVault();
        RecyclerView list = activity.findViewById(R.id.status_saver_rv);
        waitFor(() -> list.getChildCount() == 2);
        cell(list, 0, R.id.status_thumbnail).performLongClick();
        View all = activity.findViewById(R.id.status_selection_all);
        // The first press selects every cell, so cell 1's check appears too; the second press
        // clears them all.
        all.performClick();
        waitFor(() -> cell(list, 1, R.id.status_check).getVisibility() == View.VISIBLE);
        all.performClick();
        waitFor(() -> cell(list, 0, R.id.status_check).getVisibility() == View.GONE);
        // with nothing selected and the bar gone, a tap opens the viewer
        activity.onBackPressed();
        cell(list, 0, R.id.status_thumbnail).performClick();
        assertEquals(StatusSaverFullScreenActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A fresh selection, made so the test can check what back does while something is
        // selected.
        cell(list, 1, R.id.status_thumbnail).performLongClick();
        // The first back only drops the selection and hides the bar; the activity stays open until
        // a second back.
        activity.onBackPressed();
        waitFor(() -> cell(list, 1, R.id.status_check).getVisibility() == View.GONE);
        assertEquals(View.GONE, activity.findViewById(R.id.status_selection_bar).getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
