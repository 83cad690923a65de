/*
 * Robolectric tests drive AudioListActivity, which lists music through a stub provider registered
 * under the "media" authority and moves the chosen tracks into the vault folder set in
 * AppToaster.currentFolderPath. setUp writes three Music files, one of them 0 bytes, plus a
 * ringtone, and the tests expect only other.mp3 and Song.mp3 as rows. The tests check search
 * filtering, the "selected/shown" title, select-all toggling, and that hiding appends ".locked",
 * prefixes a clash with "1", and finishes the activity.
 */
package com.nr.gallerylock.Audio;

import static com.nr.gallerylock.TestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.nr.gallerylock.R;
import com.nr.gallerylock.TestSupport;
import com.nr.gallerylock.Utils.AppToaster;
import com.nr.gallerylock.Utils.StoragePaths;
import com.nr.gallerylock.stubs.MediaStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AudioListActivityTest {
    File music, folder;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // Registers the stub under the "media" authority, so the activity's queries on that
        // authority reach it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        music = new File(Environment.getExternalStorageDirectory(), "Music");
        file(music, "Song.mp3", 100);
        file(music, "other.mp3", 50);
        file(music, "empty.mp3", 0);
        file(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_RINGTONES), "ring.mp3", 10);
        folder = new File(new StoragePaths(RuntimeEnvironment.getApplication()).getDefaultPath(), "Mix");
        // Mix already holds a 7-byte Song.mp3.locked, so hiding Song.mp3 must number its copy.
        file(folder, "Song.mp3.locked", 7);
        // Set before any activity is built, since hiding writes into the folder named here.
        AppToaster.currentFolderPath = folder.getAbsolutePath();
    }

    private String title(RecyclerView list, int position) {
        return ((TextView) cell(list, position, R.id.audio_name)).getText().toString();
    }

    @Test
    public void searchSelectAndHideMovesMusicIntoFolderNumberingClashes() throws Exception {
        AudioListActivity activity = Robolectric.buildActivity(AudioListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.activity_audio_list_recycler_view);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("other.mp3", title(list, 0));
        Toolbar toolbar = activity.findViewById(R.id.toolbar);

        activity.findViewById(R.id.button_hide).performClick();
        // Hiding with nothing selected only shows a toast and moves no files.
        assertEquals("Select Audio first", ShadowToast.getTextOfLatestToast());

        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.item_search).getActionView();
        // Matching ignores case: "SON" keeps Song.mp3 and drops other.mp3.
        search.setQuery("SON", false);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Song.mp3", title(list, 0));
        cell(list, 0, R.id.selection_box).performClick();
        // Under the filter the title counts over the rows shown, 1/1; clearing the query brings
        // both rows back.
        assertEquals("1/1", toolbar.getTitle().toString());
        search.setQuery("", false);
        assertEquals(2, list.getAdapter().getItemCount());

        activity.findViewById(R.id.button_select_all).performClick();
        assertEquals("2/2", toolbar.getTitle().toString());
        activity.findViewById(R.id.button_select_all).performClick();
        // Select-all pressed twice clears everything, and with none selected the title returns to
        // "Audio List".
        assertEquals("Audio List", toolbar.getTitle().toString());
        // Row 1 is Song.mp3; row 0 is tapped twice and ends deselected, so only Song.mp3 is
        // selected.
        cell(list, 1, R.id.selection_box).performClick();
        cell(list, 0, R.id.selection_box).performClick();
        cell(list, 0, R.id.selection_box).performClick();
        assertEquals("1/2", toolbar.getTitle().toString());

        activity.findViewById(R.id.button_hide).performClick();
        // Hiding finishes the activity. The 100-byte Song.mp3 meets the existing 7-byte
        // Song.mp3.locked and is stored as 1Song.mp3.locked, while the unselected other.mp3 stays
        // in Music.
        waitFor(activity::isFinishing);
        String[] hidden = folder.list();
        Arrays.sort(hidden);
        assertArrayEquals(new String[]{"1Song.mp3.locked", "Song.mp3.locked"}, hidden);
        assertEquals(100, new File(folder, "1Song.mp3.locked").length());
        assertFalse(new File(music, "Song.mp3").exists());
        assertTrue(new File(music, "other.mp3").exists());
    }

    @Test
    public void backDuringSearchDeselectsItemsOutsideItToo() throws Exception {
        AudioListActivity activity = Robolectric.buildActivity(AudioListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.activity_audio_list_recycler_view);
        waitFor(() -> list.getAdapter() != null);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.item_search).getActionView();

        activity.findViewById(R.id.button_select_all).performClick();
        search.setQuery("oth", false);
        // Back during a search clears selection on every row, including Song.mp3 hidden by the
        // filter. So after the query is cleared, only row 0, other.mp3, is selected and hidden,
        // and Song.mp3 stays in Music.
        activity.onBackPressed();
        search.setQuery("", false);
        cell(list, 0, R.id.selection_box).performClick();
        assertEquals("1/2", toolbar.getTitle().toString());
        activity.findViewById(R.id.button_hide).performClick();
        waitFor(activity::isFinishing);
        assertTrue(new File(music, "Song.mp3").exists());
        assertTrue(new File(folder, "other.mp3.locked").exists());
    }
}
