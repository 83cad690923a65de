/*
 * Lists the device's video folders and lets the user move chosen videos into a hidden folder. On
 * create, LoadFolders queries the media store on a background thread, builds Album entries for
 * folders holding qualifying videos, sorts them by name and shows them in a list. openAlbum then
 * swaps to a three-column grid of one folder's videos, newest first. selectCount, allSelected and
 * the toolbar title must stay in step with the per-video selection values. HideVideos moves the
 * selected files, asks the media scanner to rescan their old paths and then closes the activity.
 */
package com.nr.gallerylock.Video;

import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nr.gallerylock.BaseActivity;
import com.nr.gallerylock.Image.Album;
import com.nr.gallerylock.R;
import com.nr.gallerylock.Utils.AppToaster;
import com.nr.gallerylock.Utils.LockSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VideoAlbumsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Albums found by the last queryAlbums run. The list is replaced on the background thread and
     * read afterwards by LoadFolders.onPostExecute on the UI thread.
     */
    ArrayList<Album> folders;
    /**
     * Videos of the album currently open. Once created, the same list object is kept across
     * openAlbum calls, and HideVideos walks it to find selected entries.
     */
    ArrayList<VideoItem> videos;

    RecyclerView foldersRecycler;
    RecyclerView videosRecycler;
    TextView emptyText;

    RelativeLayout videosLayout, albumsLayout;

    FolderAdapter folderAdapter;
    VideoAlbumAdapter videoAdapter;
    /**
     * Original paths of the videos HideVideos moved away. The list is created in its onPreExecute
     * and drained by rescanMedia.
     */
    List<String> scannedPaths;
    /**
     * Name of the open album's folder, put back on the toolbar whenever nothing is selected.
     */
    String title;

    Toolbar toolbar;

    /**
     * Created by loadAlbums. It supplies the extension appended to each hidden file name.
     */
    LockSettings lockSettings;
    ImageView hideButton, selectAllButton;
    LinearLayout panelLayout;
    /**
     * Number of selected videos in the open album. It sizes the hide progress bar and decides
     * whether the hide button starts the task.
     */
    int selectCount;

    boolean allSelected;

    /**
     * Loads the album list off the UI thread behind a progress dialog that cannot be cancelled.
     */
    private class LoadFolders extends AsyncTask<Void, Void, Void> {
        AlertDialog.Builder builder;
        AlertDialog alertDialog;

        LoadFolders() {
        }

        protected Void doInBackground(Void... params) {
            VideoAlbumsActivity.this.queryAlbums();
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            } catch (Exception e) {
            }
            // This runs on the UI thread, so views are touched here and not in doInBackground.
            if (VideoAlbumsActivity.this.folders.size() > 0) {
                VideoAlbumsActivity.this.sortAlbumsByName();
                VideoAlbumsActivity.this.foldersRecycler.setLayoutManager(new LinearLayoutManager(VideoAlbumsActivity.this));
                // The divider takes the orientation of a fresh LinearLayoutManager, which is
                // vertical by default and matches the manager just set.
                DividerItemDecoration divider = new DividerItemDecoration(VideoAlbumsActivity.this, new LinearLayoutManager(VideoAlbumsActivity.this).getOrientation());

                VideoAlbumsActivity.this.foldersRecycler.addItemDecoration(divider);
                VideoAlbumsActivity.this.folderAdapter = new FolderAdapter(VideoAlbumsActivity.this, VideoAlbumsActivity.this.folders);
                VideoAlbumsActivity.this.foldersRecycler.setAdapter(VideoAlbumsActivity.this.folderAdapter);
                VideoAlbumsActivity.this.emptyText.setVisibility(View.GONE);
                return;
            }

            VideoAlbumsActivity.this.emptyText.setVisibility(View.VISIBLE);
            VideoAlbumsActivity.this.emptyText.setText("No Videos");
        }

        protected void onPreExecute() {
            super.onPreExecute();

            builder = new AlertDialog.Builder(VideoAlbumsActivity.this, R.style.ProgressDialogStyle);

            View progessLayout = getLayoutInflater().inflate(R.layout.progress_layout, null);

            builder.setView(progessLayout);

            alertDialog = builder.create();

            alertDialog.setCancelable(false);
            alertDialog.show();

            // The list starts fresh before the background query, and queryAlbums replaces it
            // again.
            folders = new ArrayList<Album>();
        }
    }

    /**
     * Moves each selected video of the open album into the hidden folder and reports progress as a
     * running count. It then rescans the old paths and closes the activity.
     */
    public class HideVideos extends AsyncTask<Void, String, Void> {
        AlertDialog.Builder builder;
        AlertDialog alertDialog;
        ProgressBar pb;
        TextView text;
        TextView percent;

        HideVideos() {
        }

        protected Void doInBackground(Void... params) {
            int count = 0;
            for (int index = 0; index < VideoAlbumsActivity.this.videos.size(); index++) {
                // A selection value of View.VISIBLE marks a chosen video and View.GONE an unchosen
                // one. selectAll and clearSelection write these same two values.
                if (VideoAlbumsActivity.this.videos.get(index).getVisibility() == View.VISIBLE) {
                    count++;
                    String name = new File(VideoAlbumsActivity.this.videos.get(index).getPath()).getName();

                    // The target is the hidden folder plus the original name plus the lock
                    // extension. For clip.mp4, a taken name is retried as 1clip.mp4, then
                    // 2clip.mp4 and so on up to attempt 499, each with the extension.
                    String path = AppToaster.hiddenVideosPath + "/" + name + lockSettings.getLockExtension();

                    // prefix a number until the target name is free
                    for (int attempt = 1; attempt < 500 && new File(path).exists(); attempt++) {
                        path = AppToaster.hiddenVideosPath + "/" + attempt + name + lockSettings.getLockExtension();
                    }
                    File file = new File(VideoAlbumsActivity.this.videos.get(index).getPath());

                    File moveInto = new File(path);

                    try {
                        // If this move throws an IOException, the file is copied in 1 KB chunks by
                        // moveFile instead; if that fails too, the video is left where it is.
                        org.apache.commons.io.FileUtils.moveFile(file, moveInto);
                    } catch (IOException e) {
                        if (!moveFileSafely(file, moveInto)) {
                            continue;
                        }
                    }
                    // The old path is recorded only after a successful move, so the rescan covers
                    // just the files that really left.
                    VideoAlbumsActivity.this.scannedPaths.add(VideoAlbumsActivity.this.videos.get(index).getPath());
                    // The running count of selected files drives the dialog. It goes up only for
                    // selected entries, so it ends at selectCount; a video left in place publishes
                    // nothing.
                    publishProgress("" + count);
                }
            }
            return null;
        }

        /**
         * Dismissal errors are swallowed so the rescan and finish still run.
         */
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {

                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            } catch (Exception e) {
            }

            rescanMedia();

            // finish closes the activity, so after a hide the user leaves this screen instead of
            // returning to the album.
            VideoAlbumsActivity.this.selectCount = 0;
            finish();

        }

        /**
         * Receives the count from doInBackground as text. For example, a count of 3 with
         * selectCount 4 shows 3/4 and 75%, since 300 / 4 = 75 in integer division. Any parsing or
         * division error is swallowed and leaves the dialog as it was.
         */
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            try {
                pb.setProgress(Integer.parseInt(values[0]));
                text.setText("" + values[0] + "/" + selectCount);
                int percentDone = (Integer.parseInt(values[0]) * 100) / selectCount;

                percent.setText("" + percentDone + "%");

            } catch (Exception e) {
            }

        }

        protected void onPreExecute() {
            super.onPreExecute();

            // scannedPaths must exist before doInBackground adds to it. AsyncTask runs
            // onPreExecute on the UI thread first.
            scannedPaths = new ArrayList<String>();

            builder = new AlertDialog.Builder(VideoAlbumsActivity.this, R.style.AlertDialogStyle);
            builder.setTitle("Hiding...");
            builder.setMessage("Please wait..");
            View progessLayout = getLayoutInflater().inflate(R.layout.hide_progress_layout, null);

            builder.setView(progessLayout);

            pb = (ProgressBar) progessLayout.findViewById(R.id.dialog_hide_pb);
            text = (TextView) progessLayout.findViewById(R.id.dialog_hide_number);
            percent = (TextView) progessLayout.findViewById(R.id.dialog_hide_percent);

            text.setText("0/" + selectCount);
            percent.setText("0%");

            // The progress maximum equals the number of selected videos, so the bar fills when the
            // last one is moved.
            pb.setMax(selectCount);

            alertDialog = builder.create();

            alertDialog.setCancelable(false);
            alertDialog.show();

        }

    }

    /**
     * Binds the views and installs the toolbar as the action bar. It must run after setContentView
     * and before anything else uses these fields.
     */
    private void findViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_videos);
        setSupportActionBar(this.toolbar);
        this.videosLayout = (RelativeLayout) findViewById(R.id.text_videos_layout);
        this.albumsLayout = (RelativeLayout) findViewById(R.id.rl_videos);
        this.foldersRecycler = (RecyclerView) findViewById(R.id.rv_folders_women);
        this.videosRecycler = (RecyclerView) findViewById(R.id.rv_videos);
        this.emptyText = (TextView) findViewById(R.id.tv_empty);

        this.panelLayout = (LinearLayout) findViewById(R.id.hiding_panels_layout);
        this.selectAllButton = (ImageView) findViewById(R.id.hiding_panels_settings);
        this.hideButton = (ImageView) findViewById(R.id.hiding_panels_move);
    }

    /**
     * Fallback copy used when the library move throws. It returns false on any failure instead of
     * throwing, so the caller can skip that video.
     */
    private boolean moveFileSafely(File file, File file2) {
        try {
            moveFile(file.getAbsolutePath(), file2.getAbsolutePath());
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Marks every video unselected and refreshes the grid, then resets the count, title and toggle
     * state to match.
     */
    private void clearSelection() {
        for(VideoItem s:videos){
            s.setVisibility(View.GONE);

        }
        this.videoAdapter.notifyDataSetChanged();
        this.selectCount = 0;
        this.toolbar.setTitle(this.title);
        this.allSelected = false;
    }

    /**
     * Returns the newest video of the folder and the folder's video count.
     */
    private ArrayList<String> getAlbumPreview(File file) {
        // Element 0 is the path and element 1 the count as text. queryAlbums treats an empty path
        // or a count of 0 as a folder to leave out.
        ArrayList<String> preview = new ArrayList<String>();
        ArrayList<File> videoFiles = new ArrayList<File>();
        File[] listFiles = file.listFiles();
        if (listFiles != null) {
            for (int i = 0; i < listFiles.length; i++) {
                if (!listFiles[i].isDirectory()) {
                    String absoluteFile = String.valueOf(listFiles[i].getAbsoluteFile());
                    // Files under 1 KB are skipped, because a 1023-byte file gives 1023 / 1024 =
                    // 0. The name test only accepts all-lowercase or all-uppercase endings, so a
                    // name ending in Mp4 is not counted.
                    if (((int) (listFiles[i].length() / 1024)) != 0) {
                    boolean supported = absoluteFile.endsWith("3gp") || absoluteFile.endsWith("3GP")
                            || absoluteFile.endsWith("flv") || absoluteFile.endsWith("FLV")
                            || absoluteFile.endsWith("mov") || absoluteFile.endsWith("MOV")
                            || absoluteFile.endsWith("mpeg") || absoluteFile.endsWith("MPEG")
                            || absoluteFile.endsWith("mp4") || absoluteFile.endsWith("MP4")
                            || absoluteFile.endsWith("mkv") || absoluteFile.endsWith("MKV")
                            || absoluteFile.endsWith("webm") || absoluteFile.endsWith("WEBM")
                            || absoluteFile.endsWith("avi") || absoluteFile.endsWith("AVI");

                        if (supported) {
                            videoFiles.add(listFiles[i]);
                        }
                    }

                }
            }
            // newest first
            Collections.sort(videoFiles, new Comparator<File>() {
                public int compare(File file, File file2) {

                    // Subtracting file's time from file2's puts newer files first. With times 200
                    // for file and 100 for file2, the difference is -100, so the method returns -1
                    // and file comes first.
                    long lastModified = file2.lastModified() - file.lastModified();
                    if (lastModified > 0) {
                        return 1;
                    }
                    if (lastModified == 0) {
                        return 0;
                    }
                    return -1;
                }
            });
        }
        if (videoFiles.size() > 0) {
            preview.add(videoFiles.get(0).getAbsolutePath());
            preview.add(String.valueOf(videoFiles.size()));

        } else {
            // With no qualifying video the result is an empty path and a count of 0, which makes
            // queryAlbums drop the folder.
            preview.add("");
            preview.add("0");
        }
        return preview;
    }


    private void loadAlbums() {
        lockSettings = new LockSettings();
        new LoadFolders().execute();
    }

    private void setListeners() {
        this.selectAllButton.setOnClickListener(this);
        this.hideButton.setOnClickListener(this);

    }

    /**
     * Runs on the LoadFolders worker thread. Each returned row gives a file path whose parent
     * folder is listed directly by getAlbumPreview, so the thumbnail and count come from the file
     * system, not from the media store.
     */
    private void queryAlbums() {
        this.folders = new ArrayList<Album>();
        String[] projection = {"bucket_id", "bucket_display_name", "datetaken", "_data"};
        // the selection closes the WHERE clause so rows are grouped by bucket
        Cursor query = getContentResolver().query(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, "1) GROUP BY 1,(2", null, "date_modified DESC");

        File file;

        // No cursor or no rows leaves folders empty, which makes LoadFolders show the empty text.
        if (query == null || !query.moveToFirst()) {
            if (query != null) {
                query.close();
            }

        } else {


            int nameIndex = query.getColumnIndex("bucket_display_name");
            int dataIndex = query.getColumnIndex("_data");
            do {
                String bucketName = query.getString(nameIndex);
                String dataPath = query.getString(dataIndex);


                // Rows without a bucket name are skipped.
                if (bucketName != null && bucketName.length() > 0) {
                    File file2 = new File(dataPath);
                    file = new File(file2.getParent());
                    ArrayList<String> albumPreview = getAlbumPreview(file);


                    String name = file.getName();
                    String folderPath = String.valueOf(file);
                    boolean found = false;
                    String thumbnail = albumPreview.get(0);
                    String count = albumPreview.get(1);


                    for (Album album : this.folders) {
                        if (album.getThumbnail().equalsIgnoreCase(folderPath)) {
                            found = true;
                        }
                    }

                    // A folder is added only if no earlier album matched the check above and it
                    // holds at least one qualifying video.
                    if (!found && !thumbnail.equals("") && !count.equals("0")) {
                        this.folders.add(new Album(name, folderPath, file.getAbsolutePath(), thumbnail, count));
                    }
                }
            } while (query.moveToNext());
            query.close();
        }

    }


    /**
     * Copies and clears scannedPaths, then asks the media scanner to scan each old path so the
     * media store is updated for files no longer there. The completion callback does nothing.
     */
    private void rescanMedia() {
        String[] paths = new String[scannedPaths.size()];
        paths = scannedPaths.toArray(paths);
        scannedPaths.clear();

        MediaScannerConnection.scanFile(getApplicationContext(), paths, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String s, Uri uri) {
            }
        });
    }



    /**
     * Selecting everything sets selectCount to the list size, so with ten videos the title reads
     * 10/10.
     */
    private void selectAll() {
        for(VideoItem s:videos){
            s.setVisibility(View.VISIBLE);

        }
        this.videoAdapter.notifyDataSetChanged();
        this.selectCount = this.videos.size();
        updateTitle();
        this.allSelected = true;
    }

    private void sortAlbumsByName() {
        Collections.sort(this.folders, new Comparator<Album>() {
            public int compare(Album o1, Album o2) {
                // The comparison ignores case, so camera and Camera count as equal and sort next
                // to each other.
                return o1.getName().compareToIgnoreCase(o2.getName());
            }
        });
    }

    /**
     * Copies source to target in 1024-byte chunks and deletes the source once read reports end of
     * stream. If opening or copying throws, the source is not deleted and the exception reaches
     * moveFileSafely. The finally blocks close both streams even after the early return.
     */
    public void moveFile(String source, String target) throws IOException {
        InputStream fileInputStream = new FileInputStream(source);
        try {
            OutputStream fileOutputStream = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[1024];
                while (true) {
                    int read = fileInputStream.read(buffer);
                    if (read > 0) {
                        fileOutputStream.write(buffer, 0, read);
                    } else {
                        new File(source).delete();
                        return;
                    }
                }
            } finally {
                fileOutputStream.close();
            }
        } finally {
            fileInputStream.close();
        }
    }

    /**
     * Switches from the album list to the video grid for the folder at path. It fills videos with
     * that folder's qualifying files, using the same size and extension rules as getAlbumPreview.
     */
    public void openAlbum(String path) {
        File file = new File(path);
        this.title = file.getName();
        // Clearing keeps the list object that was handed to the adapter on the first call, so
        // later calls only need notifyDataSetChanged.
        if (this.videos == null) {
            this.videos = new ArrayList<VideoItem>();
        } else {
            this.videos.clear();
        }
        this.albumsLayout.setVisibility(View.GONE);
        this.videosLayout.setVisibility(View.VISIBLE);

        this.toolbar.setTitle(this.title);
        // A path that is not a directory shows an empty grid under the folder's name.
        if (file.isDirectory()) {
            File[] listFiles = file.listFiles();
            for (int i = 0; i < listFiles.length; i++) {
                if (!listFiles[i].isDirectory()) {
                    String absoluteFile = String.valueOf(listFiles[i].getAbsoluteFile());

                    if (((int) (listFiles[i].length() / 1024)) != 0) {
                        boolean supported = absoluteFile.endsWith("3gp") || absoluteFile.endsWith("3GP")
                                || absoluteFile.endsWith("flv") || absoluteFile.endsWith("FLV")
                                || absoluteFile.endsWith("mov") || absoluteFile.endsWith("MOV")
                                || absoluteFile.endsWith("mpeg") || absoluteFile.endsWith("MPEG")
                                || absoluteFile.endsWith("mp4") || absoluteFile.endsWith("MP4")
                                || absoluteFile.endsWith("mkv") || absoluteFile.endsWith("MKV")
                                || absoluteFile.endsWith("webm") || absoluteFile.endsWith("WEBM")
                                || absoluteFile.endsWith("avi") || absoluteFile.endsWith("AVI");
                        if (supported) {
                            // New entries start unselected with selection value View.GONE.
                            this.videos.add(new VideoItem(listFiles[i].getAbsolutePath(), View.GONE));
                        }
                    }
                }
            }
            // newest first
            Collections.sort(this.videos, new Comparator<VideoItem>() {
                public int compare(VideoItem o1, VideoItem o2) {
                    File file = new File(o1.getPath());
                    File file2 = new File(o2.getPath());

                    long lastModified = file2.lastModified() - file.lastModified();
                    if (lastModified > 0) {
                        return 1;
                    }
                    if (lastModified == 0) {
                        return 0;
                    }
                    return -1;
                }
            });
        }
        // The three-column grid manager and the adapter are created only once.
        if (this.videoAdapter == null) {
            this.videosRecycler.setLayoutManager(new GridLayoutManager(this, 3));
            this.videoAdapter = new VideoAlbumAdapter(this, this.videos);
            this.videosRecycler.setAdapter(this.videoAdapter);
        } else {
            this.videoAdapter.notifyDataSetChanged();
        }
        // Each opened album starts at the top instead of at the previous album's scroll position.
        this.videosRecycler.scrollToPosition(0);
        this.panelLayout.setVisibility(View.VISIBLE);
    }

    /**
     * With nothing selected the album name comes back. Otherwise the title shows selected over
     * total, so 2 of 10 videos gives 2/10.
     */
    public void updateTitle() {
        if (this.selectCount == 0) {
            this.toolbar.setTitle(this.title);
            return;
        }

        this.toolbar.setTitle("" + this.selectCount + "/" + this.videos.size());
    }

    @Override
    public void onBackPressed() {
        // Back works in three steps. With a selection it clears it; in the grid with no selection
        // it returns to the album list; in the album list the default handling leaves the screen.
        // Any exception falls back to the default handling.
        try {
            if (this.videosLayout.getVisibility() == View.VISIBLE) {
                if (this.selectCount == 0) {

                    this.panelLayout.setVisibility(View.GONE);
                    this.videosLayout.setVisibility(View.GONE);
                    this.albumsLayout.setVisibility(View.VISIBLE);
                    this.toolbar.setTitle("Video albums");
                    return;

                }
                clearSelection();
                return;
            }
            super.onBackPressed();
        } catch (Exception e) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.hiding_panels_move: {
                // Hiding with nothing selected shows a toast instead of starting the task.
                if (this.selectCount == 0) {
                    AppToaster.showLongToast(this, "Select video first");
                    break;
                } else {
                    new HideVideos().execute();
                    break;
                }
            }
            case R.id.hiding_panels_settings: {
                // allSelected records whether the last toggle selected everything. The same button
                // alternates between selecting all and clearing.
                if (!this.allSelected) {
                    selectAll();
                    break;
                } else {
                    clearSelection();
                    break;
                }
            }
        }

    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_privacy);
        findViews();
        // loadAlbums creates the lock settings before the background load starts. HideVideos
        // relies on them later.
        loadAlbums();
        setListeners();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar home arrow follows the same steps as the back button, and super is still
        // called afterwards.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }


}
