/*
 * Robolectric tests of the album picker that moves videos into the vault. setUp writes a small
 * external-storage tree and registers MediaStoreProvider under "media", so every query the screen
 * makes sees the files as they are at that moment. Each test opens the picker the way a user does,
 * from the vault's menu, waits for its background listing, then drives the album rows, the video
 * grid and the panel buttons, and checks the files on disk afterwards.
 */
package com.nr.gallerylock.Video;

import static com.nr.gallerylock.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.nr.gallerylock.R;
import com.nr.gallerylock.TestSupport;
import com.nr.gallerylock.stubs.MediaStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VideoAlbumsActivityTest {
    /**
     * Kept as fields so tests can check afterwards whether these files were moved or left in
     * place.
     */
    private File trip, first, second;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // Write access to external storage is granted before any activity starts, since the
        // screens read and move files there.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        File storage = Environment.getExternalStorageDirectory();
        trip = new File(storage, "Movies/Trip");
        // Trip gets two videos that count (first.mp4 and second.MKV, whose upper-case extension
        // the provider lowercases), a 900-byte video under the 1 KB limit and a non-video; second
        // has the larger modification time.
        first = file(trip, "first.mp4", 2048, 1_000_000_000_000L);
        second = file(trip, "second.MKV", 2048, 1_500_000_000_000L);
        file(trip, "tiny.mp4", 900, 1_600_000_000_000L);
        file(trip, "notes.txt", 2048, 1_600_000_000_000L);
        // Camera holds one counted video; Small holds only a 500-byte video, so it is expected to
        // produce no album at all.
        file(new File(storage, "DCIM/Camera"), "cam.3gp", 4096, 1_000_000_000_000L);
        file(new File(storage, "Small"), "short.mp4", 500, 1_000_000_000_000L);
    }

    // the vault's menu starts the album screen, which then lists the albums in the background
    private VideoAlbumsActivity openAlbums(ActivityController<VideosHiddenActivity> vault) throws Exception {
        // Clicking the menu only records the start intent; Robolectric does not launch it, so the
        // activity is built from that same intent, keeping any extras the vault put in.
        shadowOf(vault.get()).clickMenuItem(R.id.action_hide_videos);
        Intent intent = shadowOf(vault.get()).getNextStartedActivity();
        final VideoAlbumsActivity activity = Robolectric.buildActivity(VideoAlbumsActivity.class, intent).setup().get();
        // The listing runs off the main thread; the wait ends when either the adapter is set or
        // the empty text is shown, so one helper serves both the populated and the empty case.
        waitFor(() -> activity.folderAdapter != null || activity.emptyText.getVisibility() == View.VISIBLE);
        return activity;
    }

    private String rowText(RecyclerView rows, int position, int id) {
        return ((TextView) cell(rows, position, id)).getText().toString();
    }

    private String title(VideoAlbumsActivity activity) {
        return String.valueOf(((Toolbar) activity.findViewById(R.id.toolbar_videos)).getTitle());
    }

    private void click(VideoAlbumsActivity activity, int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void hidingMovesTheSelectedVideoIntoTheVaultNumberedOnAClash() throws Exception {
        ActivityController<VideosHiddenActivity> vault = Robolectric.buildActivity(VideosHiddenActivity.class).setup();
        // A 10-byte file already bearing the name first.mp4 would get in the vault forces a clash;
        // hiddenVideosPath is set only once the vault has started, so the file is made after
        // setup.
        File clash = file(new File(com.nr.gallerylock.Utils.AppToaster.hiddenVideosPath), "first.mp4.locked", 10, 1_000L);
        // The vault is paused and stopped as it would be behind the picker, so the later restart
        // and resume show whether it reloads.
        vault.pause().stop();
        VideoAlbumsActivity activity = openAlbums(vault);

        // albums by name, only videos of 1 KB or more counted; an album without such videos is left out
        RecyclerView rows = activity.findViewById(R.id.rv_folders_women);
        // Small is missing and Camera sorts before Trip: two rows in name order.
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("Camera", rowText(rows, 0, R.id.folder_name));
        assertEquals("Trip", rowText(rows, 1, R.id.folder_name));
        // Counts first and second only; tiny.mp4 at 900 bytes and notes.txt are not counted.
        assertEquals("2 video(s)", rowText(rows, 1, R.id.folder_count));

        cell(rows, 1, R.id.container).performClick();
        RecyclerView grid = activity.findViewById(R.id.rv_videos);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_videos_layout).getVisibility());
        assertEquals(2, grid.getAdapter().getItemCount());
        // second comes first in the album grid, matching its larger modification time.
        assertEquals(second.getAbsolutePath(), activity.videos.get(0).getPath());
        // Position 1 is first.mp4; tapping it selects it rather than playing it, and the title
        // becomes selected/total.
        cell(grid, 1, R.id.img_view).performClick();
        assertEquals("1/2", title(activity));

        click(activity, R.id.hiding_panels_move);
        // The move runs in the background and finishes the activity when done, so waiting on
        // isFinishing covers the whole move.
        waitFor(activity::isFinishing);
        assertFalse(first.exists());
        assertTrue(second.exists());
        // With first.mp4.locked already taken, the moved file gets a "1" prefix; the clash keeps
        // its 10 bytes and the moved copy has the original 2048.
        File hidden = new File(clash.getParentFile(), "1first.mp4.locked");
        assertEquals(2048, hidden.length());
        assertEquals(10, clash.length());

        // back in the vault, the grid reloads
        vault.restart().resume();
        // Two items after the reload: the earlier clash file and the newly moved video.
        assertEquals(2, ((RecyclerView) vault.get().findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void selectAllTogglesAndBackStepsOutOfSelectionThenAlbum() throws Exception {
        VideoAlbumsActivity activity = openAlbums(Robolectric.buildActivity(VideosHiddenActivity.class).setup());
        cell((RecyclerView) activity.findViewById(R.id.rv_folders_women), 1, R.id.container).performClick();
        RecyclerView grid = activity.findViewById(R.id.rv_videos);

        // Moving with nothing selected only toasts and leaves the screen open.
        click(activity, R.id.hiding_panels_move);
        assertEquals("Select video first", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // This button toggles select-all: the first press selects both (title 2/2, check marks
        // shown), the second clears them and the title falls back to the album name.
        click(activity, R.id.hiding_panels_settings);
        assertEquals("2/2", title(activity));
        assertEquals(View.VISIBLE, cell(grid, 1, R.id.imgCheck).getVisibility());
        click(activity, R.id.hiding_panels_settings);
        assertEquals("Trip", title(activity));
        assertEquals(View.GONE, cell(grid, 1, R.id.imgCheck).getVisibility());

        // picking every video by hand turns the button into "clear"; unpicking one turns it back
        cell(grid, 0, R.id.img_view).performClick();
        cell(grid, 1, R.id.img_view).performClick();
        assertEquals("2/2", title(activity));
        // Since every video is already picked by hand, this press clears rather than selects.
        click(activity, R.id.hiding_panels_settings);
        assertEquals("Trip", title(activity));
        click(activity, R.id.hiding_panels_settings);
        cell(grid, 0, R.id.img_view).performClick();
        // After select-all, unpicking one video leaves 1 of 2, so the next press selects all again
        // instead of clearing.
        assertEquals("1/2", title(activity));
        click(activity, R.id.hiding_panels_settings);
        assertEquals("2/2", title(activity));

        // The first back leaves selection mode but stays in the grid; the second returns to the
        // album list and hides the panel; only the third finishes the activity.
        activity.onBackPressed();
        assertEquals("Trip", title(activity));
        assertEquals(View.VISIBLE, grid.getVisibility());
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_videos).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.hiding_panels_layout).getVisibility());
        assertEquals("Video albums", title(activity));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noVideosShowsEmptyText() throws Exception {
        // With the three counted videos deleted, only files under 1 KB or non-videos remain, so no
        // album qualifies and the empty text is shown.
        for (File file : Arrays.asList(first, second, new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/cam.3gp"))) {
            file.delete();
        }
        VideoAlbumsActivity activity = openAlbums(Robolectric.buildActivity(VideosHiddenActivity.class).setup());
        assertEquals("No Videos", ((TextView) activity.findViewById(R.id.tv_empty)).getText().toString());
    }
}
