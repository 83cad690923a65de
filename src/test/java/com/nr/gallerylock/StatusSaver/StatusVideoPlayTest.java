/*
 * Tests the video player screen, which gets the file path in the extra "videofilename". The first
 * test checks that the VideoView is set to that path and started, that the controls hide after a
 * quiet period and that taps on the background toggle them. It also checks that the orientation
 * button alternates landscape and portrait and that the back button closes the screen. The second
 * test checks that an intent without the file name shows a toast and finishes.
 */
package com.nr.gallerylock.StatusSaver;

import static com.nr.gallerylock.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import com.nr.gallerylock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StatusVideoPlayTest extends StatusTestSupport {

    /**
     * Intent aimed at the player; each test adds its own extras.
     */
    private Intent play() {
        return new Intent(RuntimeEnvironment.getApplication(), StatusVideoPlayActivity.class);
    }

    @Test
    public void playsTheVideoWithControlsThatHideTurnAndClose() throws Exception {
        File video = put(statuses, "v.mp4", 2048, 1);
        StatusVideoPlayActivity activity = Robolectric.buildActivity(StatusVideoPlayActivity.class,
                play().putExtra("videofilename", video.getPath())).setup().get();
        ShadowVideoView player = shadowOf((VideoView) activity.findViewById(R.id.videoView));
        assertEquals(video.getPath(), player.getVideoPath());
        // ShadowVideoView records the playback state, so START shows playback was requested
        // without decoding any video.
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        View controls = activity.findViewById(R.id.controlsLayout);
        assertEquals(View.VISIBLE, controls.getVisibility());

        // Advances the main looper's clock three seconds so delayed tasks run, enough for the
        // controls to hide on their own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, controls.getVisibility());
        View tap = activity.findViewById(R.id.controllerBackground);
        tap.performClick();
        assertEquals(View.VISIBLE, controls.getVisibility());
        // A second tap on the background hides the controls again.
        tap.performClick();
        assertEquals(View.GONE, controls.getVisibility());

        View turn = activity.findViewById(R.id.orientationButton);
        turn.performClick();
        // The first press asks for landscape; the second returns to portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        turn.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        activity.findViewById(R.id.backButton).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aMissingFileNameCannotPlay() {
        // Only "position" is given, with no "videofilename", so the screen has no file to play.
        StatusVideoPlayActivity activity = Robolectric.buildActivity(StatusVideoPlayActivity.class,
                play().putExtra("position", 0)).setup().get();
        assertEquals("can't play video", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
