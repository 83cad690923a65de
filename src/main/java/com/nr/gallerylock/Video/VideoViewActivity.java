/*
 * Rebuilds the hidden-video list from AppToaster.hiddenVideosPath, the folder VideosHiddenActivity
 * sets in its onCreate, and starts playback at once with system play, pause and seek controls.
 */
package com.nr.gallerylock.Video;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.nr.gallerylock.BaseActivity;
import com.nr.gallerylock.R;
import com.nr.gallerylock.Utils.AppToaster;

import java.util.ArrayList;

/**
 * Plays the hidden video at extra "position" of the vault's newest-first list, the list the grid
 * of VideosHiddenActivity shows.
 */
public class VideoViewActivity extends BaseActivity {

    VideoView videoView;
    MediaController mediaController;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_video_view);

        videoView = (VideoView) findViewById(R.id.videoView);

        // Without the extra this falls back to 0. The value must be a valid index into the list
        // read on the next line, because that list is read again here and not passed in.
        int position = getIntent().getIntExtra("position", 0);
        ArrayList<String> videos = VideosHiddenActivity.listVideos(AppToaster.hiddenVideosPath);

        mediaController = new MediaController(this);
        // Anchoring places the controller bar over the video view.
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setVideoPath(videos.get(position));
        videoView.start();
    }
}
