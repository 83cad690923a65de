package com.nr.gallerylock.Video;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nr.gallerylock.BaseActivity;
import com.nr.gallerylock.R;
import com.nr.gallerylock.Utils.AppToaster;
import com.nr.gallerylock.Utils.LockSettings;
import com.nr.gallerylock.Utils.StorageHelper;
import com.nr.gallerylock.Utils.StoragePaths;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The video vault: the hidden videos of the real or the decoy vault in a 3-column grid, newest
 * first. A long press starts selection mode (VideoGridAdapter), where the menu unhides or deletes
 * the selected videos; the menu also opens VideoAlbumsActivity to hide more videos.
 */
public class VideosHiddenActivity extends BaseActivity {

    Toolbar toolbar;
    RecyclerView recyclerView;
    TextView emptyText;

    VideoGridAdapter videoAdapter;
    ArrayList<VideoItem> videos;

    public int selectedCount = 0;
    boolean selectionMode;

    /**
     * The files of the folder, newest first. VideoViewActivity reads the same list, so a grid
     * position names the same video there.
     */
    public static ArrayList<String> listVideos(String folder) {
        ArrayList<File> files = new ArrayList<File>();
        File[] listFiles = new File(folder).listFiles();
        if (listFiles != null) {
            for (File file : listFiles) {
                if (!file.isDirectory()) {
                    files.add(file);
                }
            }
        }
        Collections.sort(files, new Comparator<File>() {
            public int compare(File file, File file2) {
                return Long.compare(file2.lastModified(), file.lastModified());
            }
        });
        ArrayList<String> paths = new ArrayList<String>();
        for (File file : files) {
            paths.add(file.getAbsolutePath());
        }
        return paths;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_videos_hidden);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        emptyText = (TextView) findViewById(R.id.emptyText);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle("Videos");

        // The decoy vault keeps its videos in a folder of its own.
        StoragePaths storagePaths = new StoragePaths(this);
        if (AppToaster.decoyMode) {
            AppToaster.hiddenVideosPath = storagePaths.getAlternateVideoPath();
        } else {
            AppToaster.hiddenVideosPath = storagePaths.getVideoPath();
        }
        new File(AppToaster.hiddenVideosPath).mkdirs();

        videos = new ArrayList<VideoItem>();
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        videoAdapter = new VideoGridAdapter(this);
        recyclerView.setAdapter(videoAdapter);
    }

    /**
     * Reloads the grid each time the vault comes to the front, so videos hidden in
     * VideoAlbumsActivity show on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadVideos();
    }

    private void loadVideos() {
        videos.clear();
        for (String path : listVideos(AppToaster.hiddenVideosPath)) {
            videos.add(new VideoItem(path, View.GONE));
        }
        videoAdapter.setVideos(videos);
        selectedCount = 0;
        selectionMode = false;
        videoAdapter.exitSelectionMode();
        updateSelectionTitle();

        if (videos.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText("No hidden videos");
        } else {
            emptyText.setVisibility(View.GONE);
        }
    }

    /**
     * With nothing selected the plain title shows, otherwise selected/total, for example "2/10".
     */
    public void updateSelectionTitle() {
        invalidateOptionsMenu();
        if (selectedCount == 0) {
            toolbar.setTitle("Videos");
            return;
        }
        toolbar.setTitle(selectedCount + "/" + videos.size());
    }

    public void enterSelectionMode() {
        selectionMode = true;
    }

    /**
     * Back in selection mode clears the selection and leaves the mode; otherwise it closes the
     * vault.
     */
    @Override
    public void onBackPressed() {
        if (selectionMode) {
            for (VideoItem video : videos) {
                video.setVisibility(View.GONE);
            }
            videoAdapter.exitSelectionMode();
            videoAdapter.notifyDataSetChanged();
            selectedCount = 0;
            selectionMode = false;
            updateSelectionTitle();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_videos_hidden, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_unhide).setVisible(selectedCount > 0);
        menu.findItem(R.id.action_delete).setVisible(selectedCount > 0);
        return true;
    }

    private ArrayList<File> selectedFiles() {
        ArrayList<File> files = new ArrayList<File>();
        for (VideoItem video : videos) {
            if (video.getVisibility() == View.VISIBLE) {
                files.add(new File(video.getPath()));
            }
        }
        return files;
    }

    /**
     * Moves the selected videos to the storage root without the lock extension, numbering a
     * clash as the photo vault does ("clip.mp4", then "1clip.mp4"), and scans the new files.
     */
    private void unhideSelected() {
        LockSettings lockSettings = new LockSettings();
        File root = new File(new StorageHelper().getRootPath());
        ArrayList<String> movedPaths = new ArrayList<String>();
        for (File file : selectedFiles()) {
            File destFile = lockSettings.unhiddenFile(root, file.getName());
            try {
                FileUtils.moveFile(file, destFile);
                movedPaths.add(destFile.getPath());
            } catch (IOException e) {
                AppToaster.showLongToast(this, "Can't unhide " + file.getName());
            }
        }
        MediaScannerConnection.scanFile(this, movedPaths.toArray(new String[0]), null, null);
        loadVideos();
    }

    private void confirmDelete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogTheme);
        builder.setMessage("sure want to delete?");
        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                for (File file : selectedFiles()) {
                    file.delete();
                }
                loadVideos();
            }
        });
        builder.setNegativeButton("cancel", null);
        builder.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_hide_videos:
                startActivity(new Intent(this, VideoAlbumsActivity.class));
                return true;
            case R.id.action_unhide:
                unhideSelected();
                return true;
            case R.id.action_delete:
                confirmDelete();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
