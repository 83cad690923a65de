/*
 * Tests the full-screen status viewer, which is opened with "isfromsave" choosing saved or recent
 * statuses and "position" choosing the first page. The helper view builds the screen and waits
 * until its adapter is set, since items load after start. Tests check closing when nothing is
 * shown, sharing and saving recent statuses, including a save that cannot be written. They also
 * check rotating, playing and deleting from the pager, and unhiding saved files into a typed
 * folder, including a target that is not a folder and a name already taken.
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
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.nr.gallerylock.R;
import com.nr.gallerylock.Utils.AppToaster;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class StatusViewerTest extends StatusTestSupport {

    /**
     * Waits for the adapter because tests read its items and count straight after opening.
     */
    private StatusSaverFullScreenActivity view(Intent intent) throws Exception {
        StatusSaverFullScreenActivity screen = Robolectric.buildActivity(StatusSaverFullScreenActivity.class, intent).setup().get();
        waitFor(() -> screen.adapter != null);
        return screen;
    }

    private Intent viewer(boolean fromSave) {
        return new Intent(RuntimeEnvironment.getApplication(), StatusSaverFullScreenActivity.class)
                .putExtra("isfromsave", fromSave).putExtra("position", 0);
    }

    @Test
    public void aStatusFolderWithNothingToShowClosesTheViewer() throws Exception {
        // A 1000-byte file is the only status and is not shown, so the viewer has nothing and
        // finishes.
        put(statuses, "tiny.jpg", 1000, 1);
        assertTrue(view(viewer(false)).isFinishing());
    }

    @Test
    public void recentStatusIsSharedAsAFileAndASaveThatCannotBeWrittenIsNotShownAsSaved() throws Exception {
        File photo = put(statuses, "p.jpg", 2048, 1);
        // Replacing the save folder with a plain file makes any save into it fail.
        saved.delete();
        Files.write(saved.toPath(), "not a folder".getBytes());
        StatusSaverFullScreenActivity screen = view(viewer(false));
        screen.findViewById(R.id.shareButton).performClick();
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // A recent status is shared as the status file itself, not a copy.
        assertEquals(Uri.fromFile(photo), send.getParcelableExtra(Intent.EXTRA_STREAM));

        screen.findViewById(R.id.saveButton).performClick();
        assertEquals("Can't save", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedStatusViewerUnhidesToTheTypedFolderAndKeepsAnItemThatCannotMove() throws Exception {
        File locked = put(saved, "a.jpg.locked", 2048, 1);
        File notAFolder = new File(publicDir.getParentFile(), "NotAFolder");
        Files.write(notAFolder.toPath(), "a file".getBytes());
        File typed = new File(publicDir.getParentFile(), "Typed");
        StatusSaverFullScreenActivity screen = view(viewer(true));

        screen.findViewById(R.id.saveButton).performClick();
        // The typed path names an existing file, not a folder, so the move fails: the locked file
        // stays, the item stays in the adapter and the viewer stays open.
        unhideTo(notAFolder, R.id.dir_edittext);
        assertTrue(locked.exists() && !screen.isFinishing());
        assertEquals(1, screen.adapter.getCount());

        screen.findViewById(R.id.saveButton).performClick();
        unhideTo(typed, R.id.dir_edittext);
        assertTrue(new File(typed, "a.jpg").exists() && !locked.exists());
        // Moving the only item empties the viewer, so it finishes.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void recentStatusViewerSwipesRotatesSavesPlaysAndDeletes() throws Exception {
        File video = put(statuses, "new.mp4", 2048, 2);
        File photo = put(statuses, "old.jpg", 2048, 1);
        StatusSaverActivity tabs = Robolectric.buildActivity(StatusSaverActivity.class).setup().get();
        RecyclerView list = tabs.findViewById(R.id.status_saver_rv);
        waitFor(() -> list.getChildCount() == 2);
        // old.jpg at minute 1 is older, so it is cell 1 and the viewer opens on page 1.
        cell(list, 1, R.id.status_thumbnail).performClick();
        StatusSaverFullScreenActivity screen = view(shadowOf(tabs).getNextStartedActivity());
        ViewPager pager = screen.findViewById(R.id.fullscreenViewPager);
        View rotate = screen.findViewById(R.id.rotateButton);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(rotate.isShown());

        rotate.performClick();
        // Two presses leave the item's rotation at 180.
        rotate.performClick();
        assertEquals(180, screen.adapter.items.get(1).getRotation());
        screen.findViewById(R.id.saveButton).performClick();
        assertEquals("Saved successfully", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(read(photo), read(new File(saved, "old.jpg.locked")));
        // A second save of the same status toasts instead of writing again.
        screen.findViewById(R.id.saveButton).performClick();
        assertEquals("Already saved", ShadowToast.getTextOfLatestToast());

        pager.setCurrentItem(0, false);
        // The pager builds page 0's views after the switch, so the test waits for the video's
        // image to appear; the rotate button is hidden for a video.
        waitFor(() -> pager.findViewById(R.id.activity_status_full_video_imageView) != null);
        assertFalse(rotate.isShown());
        pager.findViewById(R.id.activity_status_full_video_imageView).performClick();
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(StatusVideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(video.getPath(), play.getStringExtra("videofilename"));

        screen.findViewById(R.id.deleteButton).performClick();
        assertTrue(video.exists());
        // Delete only asks; confirming deletes the video, leaving the photo as the only item.
        confirm(dialog());
        assertFalse(video.exists());
        assertEquals(1, screen.adapter.getCount());
        assertTrue(photo.exists());
    }

    @Test
    public void savedStatusViewerSharesUnlockedThenUnhidesUnderAFreeName() throws Exception {
        File locked = put(saved, "a.jpg.locked", 2048, 1);
        byte[] bytes = read(locked);
        publicDir.mkdirs();
        File taken = new File(publicDir, "a.jpg");
        // A file named a.jpg already sits in the public folder, so the unhidden file cannot use
        // that name.
        Files.write(taken.toPath(), "already here".getBytes());
        StatusSaverFullScreenActivity screen = view(new Intent(org.robolectric.RuntimeEnvironment.getApplication(),
                StatusSaverFullScreenActivity.class).putExtra("isfromsave", true).putExtra("position", 0));

        screen.findViewById(R.id.shareButton).performClick();
        File open = new File(saved, "a.jpg");
        // Sharing unlocks the saved file by renaming a.jpg.locked to a.jpg.
        assertTrue(open.exists() && !locked.exists());
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(open), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("image/*", send.getType());

        screen.findViewById(R.id.saveButton).performClick();
        // Pressing save first locks the shared file again, so a.jpg.locked is back and the static
        // selection is null before the unhide dialog opens.
        assertTrue(locked.exists() && AppToaster.selectedItems == null);
        AlertDialog unhide = dialog();
        assertEquals(publicDir.getPath(), ((EditText) unhide.findViewById(R.id.dir_edittext)).getText().toString());
        confirm(unhide);
        // The moved file takes the free name 1a.jpg, with its original bytes, and the existing
        // a.jpg keeps its content.
        assertArrayEquals(bytes, read(new File(publicDir, "1a.jpg")));
        assertEquals("already here", new String(read(taken)));
        assertFalse(locked.exists());
        assertTrue(screen.isFinishing());
    }
}
