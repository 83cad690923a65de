/*
 * Lists the device's music files from MediaStore, lets the user pick some, and writes each picked
 * file into the directory held in AppToaster.currentFolderPath, with the LockSettings lock extension
 * appended to its name. onCreate finds the views and starts LoadAudioTask. That task's background
 * query fills audioFiles, and its onPostExecute builds the RecyclerView and adapter and snapshots
 * the list into allAudioFiles for searching. An item counts as selected when its visibility field
 * is 0 (View.VISIBLE) and unselected at 8 (View.GONE). selectedCount holds how many are selected
 * and drives the toolbar title and the back behaviour. Hiding runs HideAudioTask, which afterwards
 * rescans the source paths, clears the count and leaves the screen.
 */
package com.nr.gallerylock.Audio;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nr.gallerylock.BaseActivity;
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
import java.util.Locale;

public class AudioListActivity extends BaseActivity implements androidx.appcompat.widget.SearchView.OnQueryTextListener, View.OnClickListener {

    ImageView hideButton;
    private ArrayList<AudioItem2> allAudioFiles;

    /**
     * Loads the audio list off the main thread behind a non-cancelable loading dialog.
     * onPreExecute, doInBackground and onPostExecute run in that order, so the views are only
     * wired up once the query has finished.
     */
    private class LoadAudioTask extends AsyncTask<Void, Void, Void> {
        androidx.appcompat.app.AlertDialog loadDialog;
        androidx.appcompat.app.AlertDialog.Builder loadDialogBuilder;

        LoadAudioTask() {
        }

        protected Void doInBackground(Void... params) {
            AudioListActivity.this.queryAudioFiles();
            return null;
        }

        protected void onPostExecute(Void result) {
            try {
                if (this.loadDialog != null && this.loadDialog.isShowing()) {
                    this.loadDialog.dismiss();
                }
            } catch (Exception e) {
            }
            // The layout manager must be in place before the adapter is attached. setupAdapter
            // also copies audioFiles into allAudioFiles, so both calls have to follow the query.
            AudioListActivity.this.setupRecyclerView();
            AudioListActivity.this.setupAdapter();
            // When no music is found, the empty message replaces the list.
            if (AudioListActivity.this.audioFiles.size() < 1) {
                AudioListActivity.this.emptyView.setVisibility(View.VISIBLE);
                AudioListActivity.this.listLayout.setVisibility(View.GONE);
            }
            super.onPostExecute(result);
        }

        /**
         * Built on the main thread before the query starts; setCancelable(false) keeps the user
         * from dismissing the dialog while the list is still empty.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            this.loadDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(AudioListActivity.this, 2131755389);
            View dialogView = AudioListActivity.this.getLayoutInflater().inflate(R.layout.basic_loading_box, null);
            this.loadDialogBuilder.setView(dialogView);
            this.loadDialog = this.loadDialogBuilder.create();
            this.loadDialog.setCancelable(false);
            this.loadDialog.show();
        }
    }

    /**
     * Writes every selected item into the hidden directory on a background thread and reports each
     * finished file to a progress dialog sized to selectedCount.
     */
    public class HideAudioTask extends AsyncTask<Void, String, Void> {
        ProgressBar progressBar;
        androidx.appcompat.app.AlertDialog progressDialog;
        androidx.appcompat.app.AlertDialog.Builder progressDialogBuilder;
        TextView progressText, percentText;

        public HideAudioTask() {
        }

        protected Void doInBackground(Void... params) {
            int count = 0;
            // Walks the displayed list, so after a search only selected items that match the query
            // are processed.
            for (int i = 0; i < AudioListActivity.this.audioFiles.size(); i++) {
                if (AudioListActivity.this.audioFiles.get(i).getVisibility() == View.VISIBLE) {
                    String filename = new File(AudioListActivity.this.audioFiles.get(i).getPath()).getName();
                    String path = AppToaster.currentFolderPath + "/" + filename + AudioListActivity.this.lockSettings.getLockExtension();
                    // prefix a number until the target name is free
                    int marker = 1;
                    // The marker stops at 500, so after 499 numbered tries the last candidate is
                    // used even if it exists. Example: if song.mp3 plus the extension and
                    // 1song.mp3 plus the extension both exist, the loop ends on 2song.mp3 plus the
                    // extension.
                    while (new File(path).exists() && marker < 500) {
                        path = AppToaster.currentFolderPath + "/" + marker + filename + AudioListActivity.this.lockSettings.getLockExtension();
                        marker++;
                    }
                    File src = new File(AudioListActivity.this.audioFiles.get(i).getPath());
                    File dst = new File(path);
                    // If this call throws IOException, the copy is retried through copyFileSafely;
                    // when that fails too, the file is skipped, neither counted nor scanned.
                    try {
                        org.apache.commons.io.FileUtils.moveFile(src, dst);
                    } catch (IOException e) {
                        if (!AudioListActivity.this.copyFileSafely(src, dst)) {
                            continue;
                        }
                    }
                    // The source path is collected so that scanMedia can ask the media scanner to
                    // refresh it after the task ends.
                    AudioListActivity.this.scannedPaths.add(AudioListActivity.this.audioFiles.get(i).getPath());
                    count++;
                    // Progress travels as a string and is parsed back to an int in
                    // onProgressUpdate.
                    publishProgress("" + count);
                }
            }
            return null;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // A fresh list is created here, on the main thread before doInBackground runs, because
            // the background loop appends to it.
            AudioListActivity.this.scannedPaths = new ArrayList();
            this.progressDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(AudioListActivity.this, 2131755014);
            this.progressDialogBuilder.setTitle("Hiding...");
            this.progressDialogBuilder.setMessage("Please wait..");
            View dialogView = AudioListActivity.this.getLayoutInflater().inflate(R.layout.progress_dialog, null);
            this.progressDialogBuilder.setView(dialogView);
            this.progressBar = (ProgressBar) dialogView.findViewById(R.id.progressBar);
            this.progressText = (TextView) dialogView.findViewById(R.id.countText);
            this.percentText = (TextView) dialogView.findViewById(R.id.percentText);
            this.progressText.setText("0/" + AudioListActivity.this.selectedCount);
            this.percentText.setText("0%");
            // The bar's maximum equals selectedCount, so the published count maps straight onto
            // it.
            this.progressBar.setMax(AudioListActivity.this.selectedCount);
            this.progressDialog = this.progressDialogBuilder.create();
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        }

        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            int percent = 0;
            try {
                this.progressBar.setProgress(Integer.parseInt(values[0]));
                StringBuilder sb = new StringBuilder();
                sb.append(values[0]);
                sb.append("/");
                sb.append(AudioListActivity.this.selectedCount);
                this.progressText.setText(sb.toString());
                // Uses integer division, so 3 of 8 done shows 37%. Any parse or arithmetic error
                // is swallowed and the dialog keeps its last values.
                percent = (Integer.parseInt(values[0]) * 100) / AudioListActivity.this.selectedCount;
                this.percentText.setText(percent + "%");
            } catch (Exception e) {
            }
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if (this.progressDialog != null && this.progressDialog.isShowing()) {
                    this.progressDialog.dismiss();
                }
            } catch (Exception e) {
            }
            // scanMedia consumes scannedPaths. The count is then cleared before onBackPressed so
            // that call takes the finish() branch instead of deselecting.
            AudioListActivity.this.scanMedia();
            AudioListActivity.this.selectedCount = 0;
            AudioListActivity.this.onBackPressed();
        }
    }

    /**
     * Orders items by title ignoring case, so "apple.mp3" sorts before "Banana.mp3".
     */
    public class NameComparator implements Comparator<AudioItem2> {
        public int compare(AudioItem2 audio_one, AudioItem2 audio_two) {
            return audio_one.getTitle().compareToIgnoreCase(audio_two.getTitle());
        }
    }

    /**
     * The displayed, possibly filtered list handed to the adapter. filterAudio refills this same
     * object in place, so the adapter keeps pointing at it.
     */
    ArrayList<AudioItem2> audioFiles;
    private AudioAdapter2 adapter;
    private LinearLayoutManager layoutManager;
    ImageView selectAllButton;
    private ArrayList<String> pathList;
    private SearchView searchView;
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    /**
     * Supplies the lock extension appended to hidden file names.
     */
    LockSettings lockSettings;
    /**
     * Source paths of files written by HideAudioTask, waiting to be passed to the media scanner.
     */
    List<String> scannedPaths;
    TextView emptyView;
    LinearLayout listLayout;
    /**
     * Number of items whose visibility is 0. It is set by selectAll, zeroed by deselectAll and by
     * HideAudioTask, and checked by hideSelected, onBackPressed and onClick.
     */
    int selectedCount = 0;
    /**
     * Fallback copy used when the first copy attempt throws. Returns whether copyFile worked.
     */
    private boolean copyFileSafely(File file, File dest) {
        try {
            copyFile(file.getAbsolutePath(), dest.getAbsolutePath());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Rebuilds audioFiles from allAudioFiles. An empty query restores everything; otherwise titles
     * are matched as a case-insensitive substring in the default locale, so "lo" keeps
     * "Hello.mp3". Both lists share the same item objects, so selection flags survive filtering.
     */
    public void filterAudio(String text) {
        String charString = text.toLowerCase(Locale.getDefault());
        this.audioFiles.clear();
        if (charString.length() == 0) {
            this.audioFiles.addAll(this.allAudioFiles);
        } else {
            for (AudioItem2 audioItem : this.allAudioFiles) {
                if (audioItem.getTitle().toLowerCase(Locale.getDefault()).contains(charString)) {
                    this.audioFiles.add(audioItem);
                }
            }
        }
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Clears the flags on every item, shown or filtered out by a search, then zeroes the count and
     * restores the plain title.
     */
    private void deselectAll() {
        for (AudioItem2 audioItem : this.allAudioFiles) {
            audioItem.setVisibility(View.GONE);
        }
        this.adapter.notifyDataSetChanged();
        this.selectedCount = 0;
        resetTitle();
    }

    private void findViews() {
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.recyclerView = (RecyclerView) findViewById(R.id.activity_audio_list_recycler_view);
        this.emptyView = (TextView) findViewById(R.id.empty_view);
        this.listLayout = (LinearLayout) findViewById(R.id.list_view);
        this.selectAllButton = (ImageView) findViewById(R.id.button_select_all);
        this.hideButton = (ImageView) findViewById(R.id.button_hide);
    }

    /**
     * Needs at least one selection; otherwise only a toast is shown.
     */
    private void hideSelected() {
        if (this.selectedCount > 0) {
            new HideAudioTask().execute();
        } else {
            AppToaster.showLongToast(this, "Select Audio first");
        }
    }

    /**
     * The lists are created before LoadAudioTask starts because its background query appends to
     * audioFiles and its onPostExecute adds to allAudioFiles.
     */
    private void initialize() {
        setupToolbar();
        this.lockSettings = new LockSettings();
        this.audioFiles = new ArrayList();
        this.pathList = new ArrayList();
        this.allAudioFiles = new ArrayList();
        this.pathList.clear();
        new LoadAudioTask().execute();
    }

    private void setListeners() {
        this.selectAllButton.setOnClickListener(this);
        this.hideButton.setOnClickListener(this);
    }

    /**
     * Runs on the background thread and returns only rows flagged as music. Columns are read by
     * index in projection order: 1 is the file path, 2 the size, 3 the album and 4 the modified
     * date.
     */
    private void queryAudioFiles() {
        String[] projection = new String[]{"title", "_data", "_size", "album", "date_modified"};
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, "is_music != 0", null, null);
        while (cursor.moveToNext()) {
            // Skips rows whose recorded size is 0, and files whose length on disk is 0
            // (File.length also gives 0 for a missing file).
            if (cursor.getLong(2) != 0) {
                File file = new File(cursor.getString(1));
                if (file.length() > 0) {
                    AudioItem2 audioItem = new AudioItem2();
                    audioItem.setPath(file.getAbsolutePath());
                    // The title shown and searched is the file name, not the MediaStore title
                    // column.
                    audioItem.setTitle(file.getName());
                    audioItem.setModified(cursor.getLong(4));
                    audioItem.setArtist(cursor.getString(3));
                    // Every item starts unselected.
                    audioItem.setVisibility(View.GONE);
                    this.audioFiles.add(audioItem);
                }
            }
        }
        cursor.close();
        Collections.sort(this.audioFiles, new NameComparator());
    }

    /**
     * Copies scannedPaths to an array and clears the list before handing the paths to the scanner;
     * the completion callback does nothing.
     */
    private void scanMedia() {
        String[] files = new String[this.scannedPaths.size()];
        files = this.scannedPaths.toArray(files);
        this.scannedPaths.clear();
        MediaScannerConnection.scanFile(getApplicationContext(), files, null, new MediaScannerConnection.OnScanCompletedListener() {
            public void onScanCompleted(String path, Uri uri) {
            }
        });
    }

    /**
     * Selects every displayed item and shows the title as n/n, for example 12/12.
     */
    private void selectAll() {
        for (AudioItem2 audioItem : this.audioFiles) {
            audioItem.setVisibility(View.VISIBLE);
        }
        this.adapter.notifyDataSetChanged();
        this.selectedCount = this.audioFiles.size();
        this.toolbar.setTitle(this.selectedCount + "/" + this.audioFiles.size());
    }

    /**
     * allAudioFiles becomes the full query result that filterAudio rebuilds from, so it must be
     * filled before any search changes audioFiles.
     */
    private void setupAdapter() {
        this.allAudioFiles.addAll(this.audioFiles);

        this.adapter = new AudioAdapter2(this, this.audioFiles);
        this.recyclerView.setAdapter(this.adapter);
    }

    /**
     * Row sizes are treated as fixed, and a divider decoration is added between rows.
     */
    private void setupRecyclerView() {
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(getApplicationContext());
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, this.layoutManager.getOrientation());
        this.recyclerView.addItemDecoration(itemDecoration);
        this.recyclerView.setLayoutManager(this.layoutManager);
    }

    // copies the file and deletes the source afterwards
    public void copyFile(String sourcePath, String destinationPath) throws IOException {
        InputStream in = new FileInputStream(sourcePath);
        try {
            OutputStream out = new FileOutputStream(destinationPath);
            try {
                byte[] buf = new byte[1024];
                while (true) {
                    int len = in.read(buf);
                    if (len <= 0) {
                        break;
                    }
                    out.write(buf, 0, len);
                }
                new File(sourcePath).delete();
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Returns false for every input and does nothing else.
     */
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    public void resetTitle() {
        this.toolbar.setTitle("Audio List");
    }

    public void setupToolbar() {
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setTitle("Audio List");
    }

    /**
     * Runs filterAudio with the given text and returns true.
     */
    public boolean onQueryTextChange(String query) {
        filterAudio(query);
        return true;
    }

    /**
     * Shows the selection as selected/displayed, for example 3/20.
     */
    public void updateTitle() {
        this.toolbar.setTitle(this.selectedCount + "/" + this.audioFiles.size());
    }

    /**
     * A back press with a selection only clears it. With no selection, or if clearing throws, the
     * activity finishes.
     */
    @Override
    public void onBackPressed() {
        try {
            if (this.selectedCount == 0) {
                finish();
            } else {
                deselectAll();
            }
        } catch (Exception e) {
            finish();
        }
    }

    /**
     * The select-all button toggles: when every displayed item is already selected it clears them,
     * otherwise it selects all. With an empty list 0 equals 0, so it takes the deselect branch.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_hide:
                hideSelected();
                return;
            case R.id.button_select_all:
                if (this.selectedCount == this.audioFiles.size()) {
                    deselectAll();
                    return;
                } else {
                    selectAll();
                    return;
                }
            default:
                return;
        }
    }


    /**
     * findViews must run before initialize, since setupToolbar and LoadAudioTask's completion use
     * the toolbar and RecyclerView. It must also run before setListeners, which needs the buttons.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_list);
        findViews();
        initialize();
        setListeners();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_audio_list, menu);
        this.searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.item_search));
        // Registers this activity as the query listener, so typed text reaches onQueryTextChange() and then
        // filterAudio.
        this.searchView.setOnQueryTextListener(this);
        // Finds the text field inside the SearchView to give it a hint.
        EditText EditTextSearch = (EditText) this.searchView.findViewById(R.id.search_src_text);
        EditTextSearch.setHint("Search audio");
        ImageView closeBtn = (ImageView) this.searchView.findViewById(R.id.search_close_btn);
        Drawable drawable = closeBtn.getDrawable();
        androidx.core.graphics.drawable.DrawableCompat.setTint(drawable, ContextCompat.getColor(getApplicationContext(), 2131099785));
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button is routed through onBackPressed so it follows the same clear-then-finish
        // rule; super is still called.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
