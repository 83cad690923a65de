/*
 * Robolectric tests drive AudioHiddenActivity over a vault folder "Mix" holding two locked mp3
 * files and one plain ogg. setUp registers a 60-second ShadowMediaPlayer entry for each path so
 * playback has a known length. The tests check the listing, the player bar and its controls,
 * selection mode with its "selected/total" toolbar title, and the share, delete, unhide and move
 * actions against the files left on disk. open() passes the folder in the "folderPath" extra and
 * waits for all three tracks. Time-driven behavior is checked by advancing the main looper's
 * clock.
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
import com.nr.gallerylock.Utils.StoragePaths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AudioHiddenActivityTest {
    File folder;
    /**
     * Kept so a test can pause, stop and destroy the screen and then check what leaving it does to
     * the files.
     */
    ActivityController<AudioHiddenActivity> controller;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        folder = new File(new StoragePaths(RuntimeEnvironment.getApplication()).getDefaultPath(), "Mix");
        // The files are created out of name order; the rows come back as a, b, c, which the row
        // indexes in every test rely on.
        for (String name : new String[]{"b.mp3.locked", "c.ogg", "a.mp3.locked"}) {
            File file = file(folder, name, 10);
            // MediaInfo(60000, 0) gives each path a one-minute duration and no preparation delay,
            // so progress, time labels and end-of-track checks have fixed numbers.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
    }

    private AudioHiddenActivity open() throws Exception {
        controller = Robolectric.buildActivity(AudioHiddenActivity.class,
                new Intent().putExtra("folderPath", folder.getAbsolutePath())).setup();
        final AudioHiddenActivity activity = controller.get();
        // audioAdapter stays null until loading assigns it, so the null check has to come before
        // count().
        waitFor(() -> activity.audioAdapter != null && activity.audioAdapter.count() == 3);
        return activity;
    }

    private String text(AudioHiddenActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void listsNamesWithoutLockExtensionAndPlaysWithControls() throws Exception {
        AudioHiddenActivity activity = open();
        assertEquals("Mix", activity.toolbar.getTitle().toString());
        // List rows drop the ".locked" suffix: a.mp3.locked shows as "a.mp3", while c.ogg, which
        // has no suffix, shows unchanged.
        assertEquals("a.mp3", ((TextView) cell(activity.recyclerView, 0, R.id.file_name_text_view)).getText().toString());
        assertEquals("c.ogg", ((TextView) cell(activity.recyclerView, 2, R.id.file_name_text_view)).getText().toString());

        cell(activity.recyclerView, 0, R.id.layout_click_area).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_player).getVisibility());
        // The player title shows "a" for the locked mp3 but "c.ogg" in full for the plain file, as
        // the checks below show.
        assertEquals("a", text(activity, R.id.tv_title));
        assertTrue(activity.mediaPlayer.isPlaying());
        // Previous at the first track and next at the last track stay put: one previous keeps "a",
        // two nexts reach "c.ogg", and a third keeps it.
        activity.findViewById(R.id.iv_previous).performClick();
        assertEquals("a", text(activity, R.id.tv_title));
        activity.findViewById(R.id.iv_next).performClick();
        activity.findViewById(R.id.iv_next).performClick();
        assertEquals("c.ogg", text(activity, R.id.tv_title));
        activity.findViewById(R.id.iv_next).performClick();
        assertEquals("c.ogg", text(activity, R.id.tv_title));

        // Seeking to 30000 ms of the 60000 ms track and running the refresh for 150 ms gives 0:30
        // of 1:00 and a seek bar at 30000 * 100 / 60000 = 50.
        activity.mediaPlayer.seekTo(30000);
        activity.scheduleProgressUpdate();
        shadowOf(activity.getMainLooper()).idleFor(java.time.Duration.ofMillis(150));
        assertEquals("0:30", text(activity, R.id.tv_current_time));
        assertEquals("1:00", text(activity, R.id.tv_duration));
        assertEquals(50, activity.seekBar.getProgress());

        activity.findViewById(R.id.iv_play_pause).performClick();
        assertFalse(activity.mediaPlayer.isPlaying());
        activity.findViewById(R.id.iv_play_pause).performClick();
        assertTrue(activity.mediaPlayer.isPlaying());
        activity.findViewById(R.id.iv_stop).performClick();
        assertFalse(activity.mediaPlayer.isPlaying());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_player).getVisibility());
        // the time refresh stops with the player
        shadowOf(activity.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // No task is left queued on the main looper, so the periodic time refresh ended when the
        // player stopped.
        assertEquals(java.time.Duration.ZERO, shadowOf(activity.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void menuSelectStopsPlaybackSoDeletingLeavesNoTrackToEnd() throws Exception {
        AudioHiddenActivity activity = open();
        cell(activity.recyclerView, 0, R.id.layout_click_area).performClick();
        // Switching to selection from the menu while "a" plays stops playback. After "b" is
        // deleted, idling two minutes, well past the track end, still finds nothing playing.
        shadowOf(activity).clickMenuItem(R.id.action_deselect);
        cell(activity.recyclerView, 1, R.id.layout_click_area).performClick();
        activity.findViewById(R.id.iv_delete).performClick();
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> activity.audioAdapter.count() == 2);
        // well past the end of the 1:00 track
        shadowOf(activity.getMainLooper()).idleFor(java.time.Duration.ofMinutes(2));
        assertFalse(activity.mediaPlayer.isPlaying());
        assertFalse(new File(folder, "b.mp3.locked").exists());
    }

    @Test
    public void selectionTogglesByLongPressTapAndSelectAll() throws Exception {
        AudioHiddenActivity activity = open();
        cell(activity.recyclerView, 0, R.id.layout_click_area).performClick();
        // a long press while a song plays stops it and shows the selection bar alone
        cell(activity.recyclerView, 1, R.id.layout_click_area).performLongClick();
        // The title counts selected rows over all rows.
        assertEquals("1/3", activity.toolbar.getTitle().toString());
        assertTrue(activity.findViewById(R.id.ll_selection).isShown());
        assertFalse(activity.findViewById(R.id.iv_next).isShown());
        cell(activity.recyclerView, 2, R.id.layout_click_area).performClick();
        assertEquals("2/3", activity.toolbar.getTitle().toString());
        activity.findViewById(R.id.iv_selectAll).performClick();
        assertEquals("3/3", activity.toolbar.getTitle().toString());
        // A second select-all clears every selection, giving 0/3.
        activity.findViewById(R.id.iv_selectAll).performClick();
        assertEquals("0/3", activity.toolbar.getTitle().toString());

        // Long press selects row 0, and tapping it again deselects it. With nothing selected the
        // selection bar goes away, and the next tap plays the track instead of selecting it.
        cell(activity.recyclerView, 0, R.id.layout_click_area).performLongClick();
        cell(activity.recyclerView, 0, R.id.layout_click_area).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_selection).getVisibility());
        cell(activity.recyclerView, 0, R.id.layout_click_area).performClick();
        assertTrue(activity.mediaPlayer.isPlaying());
    }

    @Test
    public void shareRenamesSelectedUntilScreenGoesAndDeleteRemoves() throws Exception {
        AudioHiddenActivity activity = open();
        cell(activity.recyclerView, 0, R.id.layout_click_area).performLongClick();
        cell(activity.recyclerView, 1, R.id.layout_click_area).performClick();
        // Sharing two selected tracks starts a chooser wrapping ACTION_SEND_MULTIPLE with two
        // streams, and renames both files without ".locked" so the shared paths have plain names.
        activity.findViewById(R.id.iv_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        assertTrue(new File(folder, "a.mp3").exists() && new File(folder, "b.mp3").exists());

        // Two select-all clicks go from 2/3 to 3/3 to none, so the long press that follows selects
        // c.ogg alone for deletion.
        activity.findViewById(R.id.iv_selectAll).performClick();
        activity.findViewById(R.id.iv_selectAll).performClick();
        cell(activity.recyclerView, 2, R.id.layout_click_area).performLongClick();
        activity.findViewById(R.id.iv_delete).performClick();
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> activity.audioAdapter.count() == 2);
        // Pausing, stopping and destroying the screen turns the shared files back into their
        // ".locked" names, so only the two locked files remain after c.ogg is deleted.
        controller.pause().stop().destroy();
        String[] left = folder.list();
        Arrays.sort(left);
        assertArrayEquals(new String[]{"a.mp3.locked", "b.mp3.locked"}, left);
    }

    @Test
    public void unhideToTypedFolderAndMoveSelectedToOtherFolders() throws Exception {
        File other = new File(folder.getParentFile(), "Other");
        // Other already holds a 5-byte a.mp3.locked, so the moved a.mp3.locked must arrive as
        // 1a.mp3.locked.
        file(other, "a.mp3.locked", 5);
        File dest = new File(Environment.getExternalStorageDirectory(), "Typed");
        AudioHiddenActivity activity = open();

        cell(activity.recyclerView, 2, R.id.layout_click_area).performLongClick();
        activity.findViewById(R.id.iv_unhide).performClick();
        AlertDialog unhide = dialog();
        EditText path = unhide.findViewById(R.id.edt_path);
        // The suggested target is the folder's name directly under external storage, here .../Mix;
        // the test types Typed instead.
        assertEquals(new File(dest.getParentFile(), "Mix").getAbsolutePath(), path.getText().toString());
        path.setText(dest.getAbsolutePath());
        press(unhide, DialogInterface.BUTTON_POSITIVE);
        // Unhiding finishes after the press, so the test waits until c.ogg leaves the list before
        // checking its new place.
        waitFor(() -> activity.audioAdapter.count() == 2);
        assertTrue(new File(dest, "c.ogg").exists());

        cell(activity.recyclerView, 0, R.id.layout_click_area).performLongClick();
        shadowOf(activity).clickMenuItem(R.id.action_move);
        AlertDialog move = dialog();
        // Entry 1 of the move list is expected to be Other, as the check on Other's contents
        // shows.
        choose(move, 1);
        press(move, DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> activity.audioAdapter.count() == 1);
        String[] moved = other.list();
        Arrays.sort(moved);
        assertArrayEquals(new String[]{"1a.mp3.locked", "a.mp3.locked"}, moved);
        assertArrayEquals(new String[]{"b.mp3.locked"}, folder.list());
    }

    @Test
    public void menuOpensHidingScreenAndReloadsWhenItReturns() throws Exception {
        AudioHiddenActivity activity = open();
        shadowOf(activity).clickMenuItem(R.id.action_unhide);
        // The menu starts AudioListActivity for a result. A file added while it is open shows up
        // once the result comes back with code 0 and no data, bringing the count to 4.
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AudioListActivity.class.getName(), next.intent.getComponent().getClassName());
        file(folder, "d.mp3.locked", 10);
        shadowOf(activity).receiveResult(next.intent, 0, null);
        waitFor(() -> activity.audioAdapter.count() == 4);
    }
}
