/*
 * Robolectric tests drive FullScreenImageActivity over a vault folder "Trip" with three locked
 * images, passed in the "path" extra, and check the ViewPager, its ImagePagerAdapter and the files
 * on disk. The last argument to file() orders the pages: b.jpg has the largest value and opens
 * first, then c.gif, then a.jpg. Buttons are pressed through tap(), which idles the main looper so
 * posted work is done before the assertions run. The tests cover rotate, delete, share, unhide to
 * a typed or picked folder, slideshow timing and transformer from PreferenceHelper settings, and
 * pinch zoom built from hand-made MotionEvents.
 */
package com.nr.gallerylock.Image;

import static com.nr.gallerylock.Image.ImageTestSupport.*;
import static com.nr.gallerylock.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.nr.gallerylock.R;
import com.nr.gallerylock.Utils.PreferenceHelper;
import com.nr.gallerylock.transitions.StackTransformer;
import com.nr.gallerylock.widget.ZoomImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class FullScreenImageActivityTest {

    File trip;
    ActivityController<FullScreenImageActivity> controller;
    FullScreenImageActivity activity;
    ViewPager pager;

    @Before
    public void setUp() throws Exception {
        resetGranted();
        trip = new File(vault(false), "Trip");
        file(trip, "a.jpg.locked", 2048, 1_000_000);
        file(trip, "b.jpg.locked", 3000, 3_000_000);
        file(trip, "c.gif.locked", 2048, 2_000_000);
    }

    private void open() throws Exception {
        controller = Robolectric.buildActivity(FullScreenImageActivity.class,
                new Intent().putExtra("path", trip.getAbsolutePath())).setup();
        activity = controller.get();
        pager = activity.findViewById(R.id.pager);
        // The adapter is set only after the folder is read, so the test waits for it before any
        // page lookup.
        waitFor(() -> pager.getAdapter() != null);
    }

    private ImagePagerAdapter adapter() {
        return (ImagePagerAdapter) pager.getAdapter();
    }

    private String title() {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString();
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        // Clicks may post work to the main looper; idling runs it before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void swipesNewestFirstAndRotates() throws Exception {
        open();
        assertEquals(3, adapter().getCount());
        // The first page is b.jpg, and the toolbar title drops its ".locked" suffix.
        assertEquals("b.jpg", title());
        assertEquals(new File(trip, "c.gif.locked").getAbsolutePath(), adapter().images.get(1).getPath());
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("c.gif", title());

        // Each rotate press adds 90 degrees to the current image, and 270 wraps back to 0.
        int[] angles = {90, 180, 270, 0};
        for (int angle : angles) {
            tap(R.id.rotate_button);
            assertEquals(angle, adapter().images.get(1).getRotation());
        }
    }

    @Test
    public void hiddenGifGetsPlainAnimatedPage() throws Exception {
        open();
        // the newest photo's page and, beside it, the hidden GIF's
        assertEquals(2, pager.getChildCount());
        // Child order isn't fixed, so the page that is not a ZoomImageView is taken as the GIF's;
        // it must still be an ImageView.
        View gif = pager.getChildAt(0) instanceof ZoomImageView ? pager.getChildAt(1) : pager.getChildAt(0);
        assertFalse(gif instanceof ZoomImageView);
        assertTrue(gif instanceof ImageView);
    }

    @Test
    public void deletesCurrentPhotoAfterConfirming() throws Exception {
        open();
        tap(R.id.delete_button);
        // Cancelling keeps the file; confirming removes it and leaves two pages.
        press(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(new File(trip, "b.jpg.locked").exists());
        tap(R.id.delete_button);
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertFalse(new File(trip, "b.jpg.locked").exists());
        assertEquals(2, adapter().getCount());
    }

    @Test
    public void shareRenamesUntilNextActionOrLeaving() throws Exception {
        open();
        File plain = new File(trip, "b.jpg");
        File locked = new File(trip, "b.jpg.locked");
        tap(R.id.share_button);
        // Sharing renames the current file to its plain name, and the sent stream is a file Uri to
        // that plain path.
        assertTrue(plain.exists() && !locked.exists());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(plain), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Any next action, here a rotate, locks the shared file again.
        tap(R.id.rotate_button);
        assertTrue(locked.exists() && !plain.exists());

        tap(R.id.share_button);
        // Leaving the screen also locks a file shared just before.
        controller.pause().stop().destroy();
        assertTrue(locked.exists() && !plain.exists());
    }

    @Test
    public void unhidesCurrentPhotoToSuggestedFolder() throws Exception {
        open();
        tap(R.id.unhide_button);
        AlertDialog unhide = dialog();
        // The suggested folder is the vault folder's name under the storage root.
        String suggested = root() + "/Trip";
        assertEquals(suggested, ((EditText) unhide.findViewById(R.id.input)).getText().toString());
        press(unhide, AlertDialog.BUTTON_POSITIVE);
        // After b.jpg leaves the pager, c.gif is the current page, so the second unhide moves the
        // 2048-byte GIF into Typed.
        assertEquals(3000, new File(suggested, "b.jpg").length());
        assertFalse(new File(trip, "b.jpg.locked").exists());
        assertEquals(2, adapter().getCount());

        // a folder typed in place of the suggested one
        tap(R.id.unhide_button);
        unhide = dialog();
        ((EditText) unhide.findViewById(R.id.input)).setText(root() + "/Typed");
        press(unhide, AlertDialog.BUTTON_POSITIVE);
        assertEquals(2048, new File(root(), "Typed/c.gif").length());
    }

    private void pick(RecyclerView list, int row) {
        item(list, row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void unhidesToFolderChosenInPicker() throws Exception {
        File saved = new File(root(), "Pictures/Saved");
        saved.mkdirs();
        // Saved already has a 10-byte b.jpg, so the unhidden 3000-byte one must arrive as 1b.jpg.
        file(saved, "b.jpg", 10, 1_000_000);
        open();
        tap(R.id.unhide_button);
        AlertDialog unhide = dialog();
        unhide.findViewById(R.id.folder_button).performClick();
        AlertDialog picker = dialog();
        RecyclerView list = picker.findViewById(R.id.recycler);
        TextView path = picker.findViewById(R.id.currentPath);
        // "..", then the visible subfolders (the hidden vault folder is left out)
        assertEquals(2, list.getAdapter().getItemCount());
        // In each folder, row 0 is ".." and row 1 the only subfolder: Pictures, then Saved inside
        // it. ".." goes back to Pictures, and row 1 picks Saved again.
        pick(list, 1);
        assertEquals(root() + "/Pictures", path.getText().toString());
        pick(list, 1);
        pick(list, 0);
        assertEquals(root() + "/Pictures", path.getText().toString());
        pick(list, 1);
        press(picker, AlertDialog.BUTTON_POSITIVE);
        assertEquals(saved.getAbsolutePath(), ((EditText) unhide.findViewById(R.id.input)).getText().toString());

        press(unhide, AlertDialog.BUTTON_POSITIVE);
        assertEquals(10, new File(saved, "b.jpg").length());
        assertEquals(3000, new File(saved, "1b.jpg").length());
    }

    @Test
    public void slideshowUsesIntervalAndAnimationFromSettings() throws Exception {
        PreferenceHelper settings = PreferenceHelper.getInstance(RuntimeEnvironment.getApplication());
        // With interval setting 1 and animation setting 2, pages advance every 4000 ms with a
        // StackTransformer, as the timings below show.
        settings.putInt(PreferenceHelper.SLIDE_SHOW_DURATION_KEY, 1);
        settings.putInt(PreferenceHelper.SLIDE_ANIM_KEY, 2);
        open();
        View toolbar = activity.findViewById(R.id.toolbar);

        shadowOf(activity).clickMenuItem(R.id.menu_item_slideshow);
        assertEquals(View.GONE, toolbar.getVisibility());
        // ViewPager's mPageTransformer field is read by reflection to see which transformer the
        // slideshow set.
        Field transformer = ViewPager.class.getDeclaredField("mPageTransformer");
        transformer.setAccessible(true);
        assertTrue(transformer.get(pager) instanceof StackTransformer);

        // At 3900 ms the pager is still on page 0, and it moves exactly at 4000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
        assertEquals(0, pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals(2, pager.getCurrentItem());
        // at the last photo the slideshow ends and the chrome comes back
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        assertFalse(transformer.get(pager) instanceof StackTransformer);
    }

    // two fingers on one line at the given x positions
    private static MotionEvent touch(long time, int action, float... xs) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 200;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Down time 0. Then the pointer count, meta and button state 0, x and y precision 1, and
        // device, edge flags, source and flags all 0. Pointer ids follow array order and every y
        // is 200, so only the horizontal gap between fingers changes.
        return MotionEvent.obtain(0, time, action, xs.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Reads the x scale of the view's image matrix, used as the zoom level.
     */
    private static float scale(ZoomImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Test
    public void loadedPhotoPageZoomsWithPinch() throws Exception {
        BufferedImage photo = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
        // A real 120x80 PNG is written under the locked .jpg name, and the page is expected to
        // decode it so there is a drawable to zoom.
        ImageIO.write(photo, "png", new File(trip, "b.jpg.locked"));
        open();
        ZoomImageView page = find(pager, ZoomImageView.class);
        waitFor(() -> page.getDrawable() != null);
        assertEquals(120, page.getDrawable().getIntrinsicWidth());
        assertEquals(80, page.getDrawable().getIntrinsicHeight());
        float fitted = scale(page);

        // First finger down at x 60, second at 260 with pointer index 1 shifted into the action;
        // six moves each widen the gap by 20 px.
        page.dispatchTouchEvent(touch(0, MotionEvent.ACTION_DOWN, 60));
        page.dispatchTouchEvent(touch(10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 260));
        for (int step = 1; step <= 6; step++) {
            page.dispatchTouchEvent(touch(10 + 10 * step, MotionEvent.ACTION_MOVE, 60 - 10 * step, 260 + 10 * step));
        }
        // the fingers spread from 200 to 320 px apart (the detector starts once past its slop)
        assertTrue(scale(page) > fitted * 1.2f);
        // pinching in stops at the fitted size
        for (int step = 5; step >= -6; step--) {
            page.dispatchTouchEvent(touch(80 + 10 * (5 - step), MotionEvent.ACTION_MOVE, 60 - 10 * step, 260 + 10 * step));
        }
        assertEquals(fitted, scale(page), 0.001f);
    }
}
