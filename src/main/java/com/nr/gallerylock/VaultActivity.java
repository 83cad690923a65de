/*
 * Shows the vault's home screen and, for each of its five buttons (images, videos, audios, status
 * saver and settings), starts the matching activity when that button is tapped.
 */
package com.nr.gallerylock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.nr.gallerylock.Audio.AudioFoldersActivity;
import com.nr.gallerylock.Image.ImageFoldersActivity;
import com.nr.gallerylock.StatusSaver.StatusSaverActivity;
import com.nr.gallerylock.Video.VideosHiddenActivity;

/**
 * The vault home, opened by LoginActivity after unlock: one entry for each part of the vault.
 */
public class VaultActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vault);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // The activity is the one listener for all five buttons, and onClick tells them apart by
        // view id.
        findViewById(R.id.images_button).setOnClickListener(this);
        findViewById(R.id.videos_button).setOnClickListener(this);
        findViewById(R.id.audios_button).setOnClickListener(this);
        findViewById(R.id.status_button).setOnClickListener(this);
        findViewById(R.id.settings_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // A click from any other view matches no case and does nothing.
        switch (view.getId()) {
            case R.id.images_button:
                startActivity(new Intent(this, ImageFoldersActivity.class));
                break;
            case R.id.videos_button:
                startActivity(new Intent(this, VideosHiddenActivity.class));
                break;
            case R.id.audios_button:
                startActivity(new Intent(this, AudioFoldersActivity.class));
                break;
            case R.id.status_button:
                startActivity(new Intent(this, StatusSaverActivity.class));
                break;
            case R.id.settings_button:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
        }
    }
}
