/*
 * Robolectric tests of the vault's hidden-video grid: which folder it reads in real and decoy
 * mode, its order, the player choice stored in PreferenceHelper under VIDEO_PLAYER_KEY, selection
 * mode with its back handling, and unhide and delete. setUp places two locked videos in the real
 * vault folder that differ only in modification time. The tests expect the key value 0 to mean the
 * built-in VideoViewActivity, 1 another app reached through ACTION_VIEW, and 2 nothing remembered,
 * so the "Play using" dialog is shown.
 */
package com.nr.gallerylock.Video;

import static com.nr.gallerylock.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nr.gallerylock.R;
import com.nr.gallerylock.TestSupport;
import com.nr.gallerylock.Utils.AppToaster;
import com.nr.gallerylock.Utils.PreferenceHelper;
import com.nr.gallerylock.Utils.StoragePaths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideosHiddenActivityTest {
    private StoragePaths paths;
    private PreferenceHelper prefs;
    private File older, newer;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        paths = new StoragePaths(RuntimeEnvironment.getApplication());
        prefs = PreferenceHelper.getInstance(RuntimeEnvironment.getApplication());
        // Both files are 2048 bytes; newer has the larger modification time and is expected at
        // position 0, older at the last position.
        older = file(new File(paths.getVideoPath()), "older.mp4.locked", 2048, 1_000_000_000_000L);
        newer = file(new File(paths.getVideoPath()), "newer.mp4.locked", 2048, 1_500_000_000_000L);
    }

    private RecyclerView grid(VideosHiddenActivity activity) {
        return activity.findViewById(R.id.recyclerView);
    }

    private Toolbar toolbar(VideosHiddenActivity activity) {
        // Idling first lets pending main-thread work, such as title or menu changes, land before
        // the toolbar is read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.toolbar);
    }

    private String title(VideosHiddenActivity activity) {
        return String.valueOf(toolbar(activity).getTitle());
    }

    private void tap(VideosHiddenActivity activity, int position) {
        // Idling after the click lets any dialog, toast or started activity the tap caused settle
        // before the test checks it.
        cell(grid(activity), position, R.id.img_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AlertDialog playUsingDialog() {
        // Takes the latest recorded dialog; tests call ShadowDialog.reset between taps so a dialog
        // from an earlier tap cannot be picked up again.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private void choose(AlertDialog dialog, int which, boolean remember) {
        // The remember box is set before the item click, so the click handler sees its final
        // state; find returns the first CheckBox in a depth-first walk of the dialog's views.
        find(dialog.getWindow().getDecorView(), CheckBox.class).setChecked(remember);
        // Clicks entry `which` without building its row view, unlike TestSupport.choose.
        dialog.getListView().performItemClick(null, which, which);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void realVaultListsItsVideosNewestFirstInThreeColumnsAndMenuOpensAlbums() {
        VideosHiddenActivity activity = Robolectric.buildActivity(VideosHiddenActivity.class).setup().get();

        // Starting the screen in real mode sets the shared static hiddenVideosPath to the real
        // video folder; the album picker moves files there.
        assertEquals(paths.getVideoPath(), AppToaster.hiddenVideosPath);
        RecyclerView grid = grid(activity);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(newer.getAbsolutePath(), ((VideoGridAdapter) grid.getAdapter()).videos.get(0).getPath());
        assertEquals(View.GONE, activity.findViewById(R.id.emptyText).getVisibility());
        assertEquals("Videos", title(activity));

        shadowOf(activity).clickMenuItem(R.id.action_hide_videos);
        assertEquals(VideoAlbumsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void decoyVaultUsesItsOwnFolderShowsEmptyTextAndReloadsOnResume() throws Exception {
        // Decoy mode has to be set before the activity is built, because the folder is chosen
        // during setup.
        AppToaster.decoyMode = true;
        ActivityController<VideosHiddenActivity> controller = Robolectric.buildActivity(VideosHiddenActivity.class).setup();
        VideosHiddenActivity activity = controller.get();

        assertEquals(paths.getAlternateVideoPath(), AppToaster.hiddenVideosPath);
        assertEquals(0, grid(activity).getAdapter().getItemCount());
        TextView empty = activity.findViewById(R.id.emptyText);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("No hidden videos", empty.getText().toString());

        // A file added while the screen is stopped shows up after restart and resume, so the grid
        // reloads on resume and not only on create.
        controller.pause().stop();
        file(new File(paths.getAlternateVideoPath()), "clip.mp4.locked", 2048, 1_000_000_000_000L);
        controller.restart().resume();
        assertEquals(1, grid(activity).getAdapter().getItemCount());
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void defaultPlayerPlaysTheTappedVideoOfTheSameList() {
        // With 0 stored, a tap skips the dialog and goes straight to the built-in player.
        prefs.putInt(PreferenceHelper.VIDEO_PLAYER_KEY, 0);
        VideosHiddenActivity vault = Robolectric.buildActivity(VideosHiddenActivity.class).setup().get();
        // Position 1 is older; the intent carries only the position, and the asserted video path
        // shows the player resolves it against the same newest-first list.
        tap(vault, 1);

        Intent intent = shadowOf(vault).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("position", -1));
        VideoViewActivity player = Robolectric.buildActivity(VideoViewActivity.class, intent).setup().get();
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoView));
        assertEquals(older.getAbsolutePath(), video.getVideoPath());
        // START means the player called start on its VideoView after setting the path.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void playerChoiceIsAskedUntilRememberedAndClearedChoiceAsksAgain() {
        VideosHiddenActivity activity = Robolectric.buildActivity(VideosHiddenActivity.class).setup().get();

        // nothing remembered: "Play using"; the other player without "Remember my choice"
        tap(activity, 0);
        // Entry 1 without remember starts ACTION_VIEW; the key then reads 2, which also holds when
        // nothing was stored, since 2 is the default passed in.
        choose(playUsingDialog(), 1, false);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
        // The data is the bare absolute path, not a file or content URI, as its string form equals
        // the path.
        assertEquals(newer.getAbsolutePath(), view.getData().toString());
        assertEquals(2, prefs.getInt(PreferenceHelper.VIDEO_PLAYER_KEY, 2));

        // asked again; the default player, remembered
        ShadowDialog.reset();
        tap(activity, 0);
        // Entry 0 with remember ticked stores 0 and starts the built-in player.
        choose(playUsingDialog(), 0, true);
        assertEquals(VideoViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, prefs.getInt(PreferenceHelper.VIDEO_PLAYER_KEY, 2));

        ShadowDialog.reset();
        tap(activity, 0);
        // With 0 remembered, no dialog is recorded and the built-in player starts at once.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(VideoViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // settings' clear writes 2: the choice is asked again
        prefs.putInt(PreferenceHelper.VIDEO_PLAYER_KEY, 2);
        tap(activity, 0);
        // Remembering entry 1 overwrites the earlier 0 with 1.
        choose(playUsingDialog(), 1, true);
        assertEquals(1, prefs.getInt(PreferenceHelper.VIDEO_PLAYER_KEY, 2));
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void rememberedOtherPlayerFallsBackToDefaultWhenNoneIsInstalled() {
        prefs.putInt(PreferenceHelper.VIDEO_PLAYER_KEY, 1);
        // With activity checking on, Robolectric refuses to start an intent no installed activity
        // resolves, so the remembered external player cannot be found; the expected outcome is a
        // toast and the built-in player at the tapped position.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        VideosHiddenActivity activity = Robolectric.buildActivity(VideosHiddenActivity.class).setup().get();
        tap(activity, 0);

        assertEquals("No External player found", ShadowToast.getTextOfLatestToast());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, intent.getIntExtra("position", -1));
    }

    @Test
    public void selectionCountsAndBackLeavesSelectionBeforeClosing() throws Exception {
        // A third file whose modification time lies between the other two, so the grid order is
        // newer, third, older.
        file(new File(paths.getVideoPath()), "third.mp4.locked", 2048, 1_200_000_000_000L);
        prefs.putInt(PreferenceHelper.VIDEO_PLAYER_KEY, 0);
        VideosHiddenActivity activity = Robolectric.buildActivity(VideosHiddenActivity.class).setup().get();
        RecyclerView grid = grid(activity);

        // A long click enters selection mode and selects that video; the title shows
        // selected/total.
        cell(grid, 0, R.id.img_view).performLongClick();
        assertEquals("1/3", title(activity));
        tap(activity, 1);
        assertEquals("2/3", title(activity));
        assertEquals(View.VISIBLE, cell(grid, 1, R.id.imgCheck).getVisibility());
        // In selection mode a tap toggles the video, so tapping position 1 again unselects it; no
        // player starts while selecting.
        tap(activity, 1);
        assertEquals("1/3", title(activity));
        cell(grid, 2, R.id.img_view).performLongClick();
        assertEquals("2/3", title(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The first back only leaves selection mode and clears every check mark; the second back
        // finishes the activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals("Videos", title(activity));
        assertEquals(View.GONE, cell(grid, 0, R.id.imgCheck).getVisibility());
        assertEquals(View.GONE, cell(grid, 2, R.id.imgCheck).getVisibility());
        // out of selection mode a tap plays again
        tap(activity, 0);
        assertEquals(VideoViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Videos", title(activity));

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unhidesSelectedToStorageRootNumberingAClash() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        // A 10-byte newer.mp4 already at the storage root forces a numbered name when
        // newer.mp4.locked is unhidden.
        file(storage, "newer.mp4", 10);
        file(new File(paths.getVideoPath()), "third.mp4.locked", 2048, 1_200_000_000_000L);
        VideosHiddenActivity activity = Robolectric.buildActivity(VideosHiddenActivity.class).setup().get();
        // The unhide item stays hidden until something is selected.
        assertFalse(toolbar(activity).getMenu().findItem(R.id.action_unhide).isVisible());
        cell(grid(activity), 0, R.id.img_view).performLongClick();
        // Selects positions 0 (newer) and 2 (older); third at position 1 stays hidden.
        tap(activity, 2);

        shadowOf(activity).clickMenuItem(R.id.action_unhide);
        // Unhiding drops ".locked", moves the file to the storage root and prefixes "1" on a
        // clash, leaving the existing 10-byte file untouched.
        assertEquals(10, new File(storage, "newer.mp4").length());
        assertEquals(2048, new File(storage, "1newer.mp4").length());
        assertEquals(2048, new File(storage, "older.mp4").length());
        assertFalse(newer.exists() || older.exists());
        // Only third remains; selection mode ends, so the title resets and the delete item is
        // hidden again.
        assertEquals(1, grid(activity).getAdapter().getItemCount());
        assertEquals("Videos", title(activity));
        assertFalse(toolbar(activity).getMenu().findItem(R.id.action_delete).isVisible());
    }

    @Test
    public void deletesSelectedAfterConfirming() {
        VideosHiddenActivity activity = Robolectric.buildActivity(VideosHiddenActivity.class).setup().get();
        cell(grid(activity), 0, R.id.img_view).performLongClick();
        tap(activity, 1);
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        // The negative button cancels and both files stay.
        press(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(older.exists() && newer.exists());

        shadowOf(activity).clickMenuItem(R.id.action_delete);
        AlertDialog confirm = dialog();
        assertEquals("sure want to delete?", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        // The positive button deletes both selected files; the grid is then empty and shows the
        // empty text.
        press(confirm, AlertDialog.BUTTON_POSITIVE);
        assertFalse(older.exists() || newer.exists());
        assertEquals(0, grid(activity).getAdapter().getItemCount());
        assertEquals("No hidden videos", ((TextView) activity.findViewById(R.id.emptyText)).getText().toString());
    }
}
