/*
 * Robolectric tests of the vault's home screen. They check that each entry button starts its own
 * screen, that a close-system-dialogs broadcast finishes the activity only for the home key, and
 * that the real and decoy storage folders differ and exist. Each test starts from
 * TestSupport.reset, so static app state left by an earlier test in the same JVM cannot leak in.
 */
package com.nr.gallerylock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.nr.gallerylock.Audio.AudioFoldersActivity;
import com.nr.gallerylock.Image.ImageFoldersActivity;
import com.nr.gallerylock.StatusSaver.StatusSaverActivity;
import com.nr.gallerylock.Utils.StoragePaths;
import com.nr.gallerylock.Video.VideosHiddenActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VaultActivityTest {

    @Before
    public void setUp() throws Exception {
        // Clears the PreferenceHelper singleton and the AppToaster statics, so decoy mode is off
        // and the screen works on the real vault.
        TestSupport.reset();
    }

    @Test
    public void entriesOpenEachPartOfTheVault() {
        VaultActivity activity = Robolectric.buildActivity(VaultActivity.class).setup().get();
        // The two arrays are parallel: entries[i] must start screens[i], so a new entry needs its
        // screen class at the same index.
        int[] entries = {R.id.images_button, R.id.videos_button, R.id.audios_button, R.id.status_button, R.id.settings_button};
        Class<?>[] screens = {ImageFoldersActivity.class, VideosHiddenActivity.class, AudioFoldersActivity.class,
                StatusSaverActivity.class, SettingsActivity.class};
        for (int i = 0; i < entries.length; i++) {
            activity.findViewById(entries[i]).performClick();
            // getNextStartedActivity pops the oldest recorded start, so each click is checked
            // against exactly the intent it produced; a button that started nothing gives null and
            // fails here with a NullPointerException rather than a mismatch.
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void homeKeyClosesTheTask() {
        VaultActivity activity = Robolectric.buildActivity(VaultActivity.class).setup().get();
        // Only the "reason" extra differs between the two broadcasts; the activity is expected to
        // react to "homekey" alone and to ignore "recentapps".
        activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        // Broadcasts are delivered through the main looper, so it must be idled before isFinishing
        // can reflect what the receiver did.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void realAndDecoyVaultFoldersAreApartAndCreated() {
        StoragePaths paths = new StoragePaths(RuntimeEnvironment.getApplication());
        // Each pair holds a real-vault path and its decoy counterpart; the test expects
        // constructing StoragePaths alone to have made both directories.
        String[][] pairs = {{paths.getInternalPath(), paths.getExternalPath()}, {paths.getDefaultPath(), paths.getAlternatePath()},
                {paths.getVideoPath(), paths.getAlternateVideoPath()}, {paths.getSavePath(), paths.getAlternateSavePath()}};
        for (String[] pair : pairs) {
            assertNotEquals(pair[0], pair[1]);
            assertTrue(new File(pair[0]).isDirectory() && new File(pair[1]).isDirectory());
        }
        // The hidden ".files" folder is expected too; NoteDatabaseTest keeps note.db in this same
        // folder.
        assertTrue(new File(Environment.getExternalStorageDirectory(), ".GalleryLockN/.files").isDirectory());
    }
}
