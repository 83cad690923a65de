/*
 * Robolectric tests of the photo albums screen, which lists image folders from a stubbed media
 * provider, opens one, lets photos be selected and moves them into the vault folder named by
 * AppToaster.currentFolderPath. setUp lays out fixed files on shared storage and one locked file
 * already in the vault's Trip folder. Each test enters an album through openAlbum, which waits for
 * the album adapter before tapping a row. The tests check counts and order, the selection title,
 * renaming on a name clash when hiding, and how back steps out level by level.
 */
package com.nr.gallerylock.Image;

import static com.nr.gallerylock.Image.ImageTestSupport.*;
import static com.nr.gallerylock.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.nr.gallerylock.R;
import com.nr.gallerylock.Utils.AppToaster;
import com.nr.gallerylock.stubs.MediaStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ImageAlbumsActivityTest {

    /**
     * Camera folder on shared storage, source of the photos the first test hides.
     */
    File camera;
    /**
     * Vault folder that hidden photos are moved into.
     */
    File trip;

    @Before
    public void setUp() throws Exception {
        resetGranted();
        // Registers the stub under the "media" authority, so the activity's media queries reach it
        // instead of an empty resolver.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        camera = new File(root(), "DCIM/Camera");
        // The third argument is the byte length that the later length checks depend on.
        file(camera, "p1.jpg", 2048, 1_000_000);
        file(camera, "p2.webp", 2048, 3_000_000);
        // At 100 bytes this file falls under the 1 KB floor, so it is neither counted nor offered
        // for hiding.
        file(camera, "tiny.jpg", 100, 5_000_000);
        file(new File(root(), "Pictures/Shots"), "s.png", 2048, 1_000_000);
        trip = new File(vault(false), "Trip");
        // An existing 10-byte p1.jpg.locked forces the Camera p1.jpg to get a new name when
        // hidden, which the first test expects to be "1p1.jpg.locked".
        file(trip, "p1.jpg.locked", 10, 1_000_000);
        // The hide target is read from this static field, so each run sets it before the screen
        // opens.
        AppToaster.currentFolderPath = trip.getAbsolutePath();
    }

    // opens the photo albums screen and the album at the given row
    private ImageAlbumsActivity openAlbum(int row) throws Exception {
        final ImageAlbumsActivity activity = Robolectric.buildActivity(ImageAlbumsActivity.class).setup().get();
        // The album adapter is set only after loading ends; tapping a row earlier would find an
        // empty list.
        waitFor(() -> activity.albumAdapter != null);
        item(activity.albumsRecycler, row).findViewById(R.id.container).performClick();
        return activity;
    }

    @Test
    public void hidesSelectedPhotosIntoCurrentFolder() throws Exception {
        final ImageAlbumsActivity activity = openAlbum(0);
        assertEquals("Camera", activity.albums.get(0).getName());
        assertEquals("Shots", activity.albums.get(1).getName());
        // webp counted, the file under 1 KB not
        assertEquals("2 image(s)", ((TextView) item(activity.albumsRecycler, 0).findViewById(R.id.folder_count)).getText().toString());

        assertEquals(View.VISIBLE, activity.imagesLayout.getVisibility());
        assertEquals(2, activity.imageAdapter.getItemCount());
        // Newest first: p2.webp has the later time, 3_000_000 against 1_000_000, so it sits at
        // index 0.
        assertEquals(new File(camera, "p2.webp").getAbsolutePath(), activity.images.get(0).getPath());

        activity.selectAllButton.performClick();
        // Title reads selected/total once everything is selected.
        assertEquals("2/2", activity.toolbar.getTitle().toString());
        activity.hideButton.performClick();
        // The screen finishes itself when the move is done, so waiting on isFinishing waits for
        // the files.
        waitFor(activity::isFinishing);

        // The locked file that was already there keeps its 10 bytes; the incoming p1.jpg went to
        // "1p1.jpg.locked" instead of overwriting it.
        assertEquals(10, new File(trip, "p1.jpg.locked").length());
        assertEquals(2048, new File(trip, "1p1.jpg.locked").length());
        assertEquals(2048, new File(trip, "p2.webp.locked").length());
        assertFalse(new File(camera, "p1.jpg").exists());
        assertFalse(new File(camera, "p2.webp").exists());
        // tiny.jpg was never listed, so select-all did not include it and it stays in place.
        assertTrue(new File(camera, "tiny.jpg").exists());
    }

    @Test
    public void tapSelectsAndBackStepsOut() throws Exception {
        ImageAlbumsActivity activity = openAlbum(1);
        assertEquals("Shots", activity.toolbar.getTitle().toString());

        // With nothing selected, hide only shows a toast and the screen stays open.
        activity.hideButton.performClick();
        assertEquals("Select image first", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        View photo = item(activity.imagesRecycler, 0);
        photo.findViewById(R.id.media_image).performClick();
        assertEquals("1/1", activity.toolbar.getTitle().toString());
        assertEquals(View.VISIBLE, item(activity.imagesRecycler, 0).findViewById(R.id.checkmark).getVisibility());
        // Selecting the album's only photo counts as all selected.
        assertTrue(activity.allSelected);
        item(activity.imagesRecycler, 0).findViewById(R.id.media_image).performClick();
        // Deselecting the last photo brings the title back to the album name.
        assertEquals("Shots", activity.toolbar.getTitle().toString());
        assertEquals(View.GONE, item(activity.imagesRecycler, 0).findViewById(R.id.checkmark).getVisibility());

        // back clears a selection, then leaves the album, then the screen
        activity.selectAllButton.performClick();
        activity.onBackPressed();
        // The first back press clears the selection but stays in the album.
        assertEquals(0, activity.selectedCount);
        assertEquals(View.VISIBLE, activity.imagesLayout.getVisibility());
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.albumsLayout.getVisibility());
        assertEquals("Photo albums", activity.toolbar.getTitle().toString());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Nothing was hidden here, so the photo is still on storage.
        assertTrue(new File(root(), "Pictures/Shots/s.png").exists());
    }
}
