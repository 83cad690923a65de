/*
 * Lists the hidden-audio folders of the vault (the real or the decoy one, by
 * AppToaster.decoyMode) through AudioFolderAdapter, creates folders from its menu, and unhides
 * or deletes a whole folder for the adapter. onResume reloads the folders on a background thread.
 * unhideFolder and deleteFolder store the folder, its files, their count and its list position in
 * fields that UnhideTask and DeleteTask then read. Unhidden files go into destinationPath, which
 * the adapter's unhide dialog sets; storage is the StorageHelper whose root it proposes.
 */
package com.nr.gallerylock.Audio;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nr.gallerylock.BaseActivity;
import com.nr.gallerylock.R;
import com.nr.gallerylock.Utils.AppToaster;
import com.nr.gallerylock.Utils.LockSettings;
import com.nr.gallerylock.Utils.StorageHelper;
import com.nr.gallerylock.Utils.StoragePaths;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AudioFoldersActivity extends BaseActivity {

    Toolbar toolbar;
    RecyclerView recyclerView;
    TextView emptyView;
    AudioFolderAdapter folderAdapter;
    /**
     * Filled by loadFolders on the background thread and shown once onPostExecute passes it to the
     * adapter; creating or removing a folder replaces it with a new list built from the adapter's
     * folderItems instead of editing it.
     */
    ArrayList<FolderItem> folderList = new ArrayList<>();
    /**
     * Where unhideFolder moves the files; set by the adapter's unhide dialog.
     */
    String destinationPath;
    /**
     * setup() is called once in onCreate, before any folder action can reach the adapter's unhide
     * dialog.
     */
    StorageHelper storage;
    /**
     * UnhideTask asks it, through unhiddenFile, for the destination file of each name it moves.
     */
    LockSettings lockSettings;
    /**
     * The audio folder of the current vault, the parent of every listed and created folder.
     */
    String currentFolderPath;
    /**
     * These fields describe one folder action: unhideFolder or deleteFolder sets all of them
     * before starting a task, FolderTask reads fileCount for its dialog and removeSelectedFolder
     * reads selectedFolder and selectedPosition at the end.
     */
    File selectedFolder;
    File[] selectedFiles;
    int fileCount;
    int selectedPosition;
    /**
     * Destination paths gathered by UnhideTask, handed to the media scanner in its onPostExecute
     * and then cleared.
     */
    List<String> movedPaths;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_folders);

        toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.recyclerview);
        emptyView = findViewById(R.id.emptyview);
        toolbar.setTitle("Audios");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        lockSettings = new LockSettings();
        storage = new StorageHelper();
        storage.setup();

        // The adapter starts with no rows; they arrive from LoadFoldersTask, which onResume
        // starts.
        folderAdapter = new AudioFolderAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(folderAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume reloads the list and also sets currentFolderPath, so the create dialog and
        // every later action work in the vault that AppToaster.decoyMode selects at that moment.
        new LoadFoldersTask().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_audio_folders, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both items still fall through to the superclass call below.
        if (item.getItemId() == R.id.create_folder) {
            showCreateFolderDialog();
        } else if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The same dialog and rules as the image folders: a free "New Folder" or "New Folder(n)" name
     * is proposed; a blank name does nothing, a name with "/" or an existing one only shows a
     * toast.
     */
    private void showCreateFolderDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogTheme);
        builder.setTitle("Create Folder");
        View view = getLayoutInflater().inflate(R.layout.rename_dialog, null);
        builder.setView(view);

        final EditText input = (EditText) view.findViewById(R.id.input1);
        String name = "New Folder";
        // Finds the first free name. If "New Folder" and "New Folder(1)" exist, pass 1 sees "New
        // Folder" taken and tries "New Folder(1)", pass 2 sees that taken and tries "New
        // Folder(2)", pass 3 finds it free and stops. After 50 taken names the loop ends on "New
        // Folder(50)" without checking it.
        for (int i = 1; i <= 50; i++) {
            if (new File(currentFolderPath + "/" + name).exists()) {
                name = "New Folder(" + i + ")";
            } else {
                break;
            }
        }
        input.setText(name);
        // Places the cursor after the proposed name so the user can type on from there.
        input.setSelection(name.length());

        builder.setPositiveButton("Create", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String text = input.getText().toString();
                // The blank test uses the trimmed text, but the folder is made from the untrimmed
                // text, so leading and trailing spaces stay in its name.
                if (text.trim().equals("")) {
                    return;
                } else if (text.contains("/")) {
                    AppToaster.showLongToast(AudioFoldersActivity.this, "failed to create folder");
                    return;
                }
                File file = new File(currentFolderPath + "/" + text);
                if (file.exists()) {
                    AppToaster.showLongToast(AudioFoldersActivity.this, "folder already exists");
                } else if (file.mkdir()) {
                    // the adapter's rows carry any rename made there since the last load
                    folderList = new ArrayList<>(folderAdapter.folderItems);
                    folderList.add(new FolderItem(file.getAbsolutePath()));
                    // Sorting again puts the new row where loadFolders would have placed it, so
                    // positions match a later reload.
                    Collections.sort(folderList, new FolderPathComparator());
                    folderAdapter.setFolders(folderList);
                    emptyView.setVisibility(View.GONE);
                } else {
                    AppToaster.showLongToast(AudioFoldersActivity.this, "Can't create folder");
                }
            }
        });
        builder.setNegativeButton("cancel", null);

        Dialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The keyboard is requested only once the dialog is showing, when the input field
                // can take focus.
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        dialog.show();
    }

    /**
     * Orders folders by path ignoring case; they share one parent, so this is by name.
     */
    public class FolderPathComparator implements Comparator<FolderItem> {
        @Override
        public int compare(FolderItem lhs, FolderItem rhs) {
            // Case-insensitive, so ".../beats" sorts before ".../Calls".
            return lhs.getPath().compareToIgnoreCase(rhs.getPath());
        }
    }

    /**
     * Runs on the background thread: fills folderList with the folders of the current vault's
     * audio folder, sorted.
     */
    private void loadFolders() {
        // Building StoragePaths first creates any missing vault folders, so the listing below
        // reads an existing audio folder.
        StoragePaths storagePaths = new StoragePaths(this);
        if (AppToaster.decoyMode) {
            currentFolderPath = storagePaths.getAlternatePath();
        } else {
            currentFolderPath = storagePaths.getDefaultPath();
        }
        // Cleared first so a reload on each resume does not add the folders a second time.
        folderList.clear();
        File[] list = new File(currentFolderPath).listFiles();
        // listFiles returns null when the folder cannot be read; the list then stays empty and the
        // empty view is shown.
        if (list != null) {
            for (File file : list) {
                // Only subfolders become rows; loose files in the audio folder are left out.
                if (file.isDirectory()) {
                    folderList.add(new FolderItem(file.getAbsolutePath()));
                }
            }
        }
        Collections.sort(folderList, new FolderPathComparator());
    }

    private class LoadFoldersTask extends AsyncTask<Void, Void, Void> {
        AlertDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AlertDialog.Builder builder = new AlertDialog.Builder(AudioFoldersActivity.this, R.style.ProgressDialogStyle);
            builder.setView(getLayoutInflater().inflate(R.layout.basic_loading_box, null));
            dialog = builder.create();
            // The loading box cannot be dismissed by the user, so no action starts on the list
            // while it is being refilled.
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            loadFolders();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Any exception from dismissing is ignored, so the list below is still shown.
            try {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
            }
            folderAdapter.setFolders(folderList);
            emptyView.setVisibility(folderList.size() > 0 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Moves the folder's files into destinationPath; an empty folder only shows a toast.
     */
    public void unhideFolder(String path, int position) {
        selectedFolder = new File(path);
        selectedFiles = selectedFolder.listFiles();
        // fileCount is fixed here, before the task starts, and sizes both the progress bar and the
        // percentage.
        fileCount = selectedFiles.length;
        selectedPosition = position;
        if (fileCount == 0) {
            AppToaster.showLongToast(this, "Folder is empty");
        } else {
            new UnhideTask().execute();
        }
    }

    public void deleteFolder(String path, int position) {
        selectedFolder = new File(path);
        selectedFiles = selectedFolder.listFiles();
        fileCount = selectedFiles.length;
        selectedPosition = position;
        // Unlike unhideFolder, an empty folder still runs DeleteTask: its loop does nothing, no
        // progress is published, and onPostExecute removes the folder and its row.
        new DeleteTask().execute();
    }

    /**
     * After the files are handled, the folder itself is removed (only if it is now empty) and its
     * row dropped.
     */
    private void removeSelectedFolder() {
        // The row is dropped even when delete fails, so a folder that kept a file shows again
        // after the next load in onResume.
        selectedFolder.delete();
        // selectedPosition is the index the adapter passed, so the row is removed from a copy of
        // the adapter's current rows rather than from folderList.
        folderList = new ArrayList<>(folderAdapter.folderItems);
        folderList.remove(selectedPosition);
        folderAdapter.setFolders(folderList);
        if (folderList.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the non-cancelable progress dialog of a folder task and tracks its count.
     */
    private abstract class FolderTask extends AsyncTask<Void, Integer, Void> {
        AlertDialog dialog;
        ProgressBar progressBar;
        TextView countText, percentText;

        abstract String title();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AlertDialog.Builder builder = new AlertDialog.Builder(AudioFoldersActivity.this, R.style.MyAlertDialogTheme);
            builder.setTitle(title());
            builder.setMessage("Please wait..");
            View layout = getLayoutInflater().inflate(R.layout.progress_dialog, null);
            builder.setView(layout);
            progressBar = (ProgressBar) layout.findViewById(R.id.progressBar);
            countText = (TextView) layout.findViewById(R.id.countText);
            percentText = (TextView) layout.findViewById(R.id.percentText);
            countText.setText("0/" + fileCount);
            percentText.setText("0%");
            // The bar counts files, from 0 up to fileCount.
            progressBar.setMax(fileCount);
            dialog = builder.create();
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            progressBar.setProgress(values[0]);
            countText.setText(values[0] + "/" + fileCount);
            // Multiplying before dividing keeps small shares: 3 of 7 files gives 300 / 7 = 42%,
            // where 3 / 7 * 100 would give 0.
            percentText.setText((values[0] * 100) / fileCount + "%");
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
            }
            // Runs on the main thread after either task, once every file has been tried.
            removeSelectedFolder();
        }
    }

    private class UnhideTask extends FolderTask {
        @Override
        String title() {
            return "Unhiding...";
        }

        @Override
        protected void onPreExecute() {
            // A new list is made for each run before the dialog appears, so paths from an earlier
            // unhide are not scanned again.
            movedPaths = new ArrayList<>();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            File dir = new File(destinationPath);
            for (int i = 0; i < selectedFiles.length; i++) {
                // Checked before each file, so the destination folder exists before the first move
                // even when the dialog named a new folder.
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File destFile = lockSettings.unhiddenFile(dir, selectedFiles[i].getName());
                try {
                    FileUtils.moveFile(selectedFiles[i], destFile);
                } catch (Exception e) {
                    // a file that cannot be moved stays, and so does its folder
                }
                // The path is added whether or not the move succeeded, so the scanner can be given
                // a path where no file arrived.
                movedPaths.add(destFile.getPath());
                // Progress counts files tried, not files moved.
                publishProgress(i + 1);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The paths are copied into an array before the list is cleared, so the scan works on
            // that copy.
            String[] paths = movedPaths.toArray(new String[movedPaths.size()]);
            movedPaths.clear();
            // The scan makes the moved files known to the device's media store; its per-file
            // results are not used.
            MediaScannerConnection.scanFile(getApplicationContext(), paths, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                }
            });
            // super comes last, so the dialog closes and the row is removed after the scan is
            // requested.
            super.onPostExecute(aVoid);
        }
    }

    private class DeleteTask extends FolderTask {
        @Override
        String title() {
            return "Deleting...";
        }

        @Override
        protected Void doInBackground(Void... voids) {
            for (int i = 0; i < selectedFiles.length; i++) {
                // The result of delete is ignored; a file that stays keeps its folder from being
                // deleted in removeSelectedFolder.
                selectedFiles[i].delete();
                publishProgress(i + 1);
            }
            return null;
        }
    }
}
