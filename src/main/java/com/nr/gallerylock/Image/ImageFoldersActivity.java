/*
 * Lists the folders under a storage path chosen by AppToaster.decoyMode and shows them in a
 * two-column grid. It also lets the user create a folder, unhide a folder's files into a
 * destination directory, or delete a folder. onResume starts LoadFoldersTask the first time and
 * ReloadFoldersTask after that; both fill the shared folderList through loadFolders on a
 * background thread and hand it to FolderAdapter on the UI thread. unhideFolder and deleteFolder
 * store the chosen folder, its files, their count and its list position in fields that UnhideTask
 * and DeleteTask then read, so those fields must be set before each task is executed. Unhidden
 * file paths are collected in movedPaths and passed to the media scanner once the move finishes.
 */
package com.nr.gallerylock.Image;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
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
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ImageFoldersActivity extends BaseActivity {

    Toolbar toolbar;
    RecyclerView recyclerView;
    FolderAdapter folderAdapter;
    ArrayList<FolderItem> folderList;
    TextView emptyView;
    /**
     * Index in folderList of the folder being unhidden or deleted; the task's onPostExecute
     * removes the entry at this index.
     */
    int selectedPosition;
    File selectedFolder;
    File[] selectedFiles;
    /**
     * Destination paths gathered during UnhideTask and emptied by scanMovedFiles.
     */
    List<String> movedPaths;
    LockSettings lockSettings;
    StorageHelper storageHelper;
    /**
     * currentFolderPath is set by loadFolders and is the parent for newly created folders;
     * unhideFolderPath is where unhidden files go and is chosen once in initPaths.
     */
    String currentFolderPath, unhideFolderPath;
    /**
     * Number of entries in the selected folder; it is both the progress bar maximum and the
     * divisor for the percentage.
     */
    int fileCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_folders);

        // Views are looked up first because the tasks started from onResume use recyclerView and
        // emptyView.
        initViews();
        initPaths();
        setupListeners();

    }

    private void initViews() {
        recyclerView = findViewById(R.id.recyclerview);
        emptyView = findViewById(R.id.emptyview);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    private void setupListeners() {
    }

    /**
     * setup() is called before either getter is read. When decoyMode is true, unhidden files
     * go to the external root; otherwise they go to the base directory.
     */
    private void initPaths() {

        lockSettings = new LockSettings();
        storageHelper = new StorageHelper();
        storageHelper.setup();

        if (AppToaster.decoyMode) {
            unhideFolderPath = storageHelper.getExternalRoot();
        } else {
            unhideFolderPath = storageHelper.getBaseDir();
        }

    }



    /*1-menu*/

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_image_albums, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Both branches still fall through to the superclass result.
        if (item.getItemId() == R.id.create_folder) {
            showCreateFolderDialog();
        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // folderAdapter is created only in LoadFoldersTask.onPostExecute, so null means this is
        // the first resume; later resumes reuse the list and adapter through ReloadFoldersTask.
        if (folderAdapter == null) {
            new LoadFoldersTask().execute();
        } else {
            new ReloadFoldersTask().execute();
        }

    }

    /*2-creating folder*/

    private void showCreateFolderDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ImageFoldersActivity.this, R.style.MyAlertDialogTheme);
        builder.setTitle("Create Folder");
        View view = getLayoutInflater().inflate(R.layout.rename_dialog, null);
        builder.setView(view);

        final EditText input = (EditText) view.findViewById(R.id.input1);
        String name = "New Folder";

        // Picks the first unused default name under currentFolderPath. For example, if "New
        // Folder" and "New Folder(1)" exist: i=1 finds "New Folder" taken and moves to "New
        // Folder(1)", i=2 finds that taken and moves to "New Folder(2)", and i=3 finds it free and
        // stops. After 50 tries, the last candidate is used without a further check.
        for (int i = 1; i <= 50; i++) {
            File file = new File(currentFolderPath + "/" + name);
            if (file.exists()) {
                name = "New Folder(" + i + ")";
            } else {
                break;
            }
        }

        input.setText(name);
        // Puts the cursor after the suggested name so the user can edit it straight away.
        input.setSelection(name.length());

        builder.setPositiveButton("Create", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // A blank or whitespace-only name returns without creating anything; the dialog
                // still closes.
                if (input.getText().toString().trim().equals("") || input.getText().toString().trim().equals(null)) {
                    return;
                } else if (input.getText().toString().contains("/")) {
                    AppToaster.showLongToast(ImageFoldersActivity.this, "failed to create folder");
                    return;
                } else {

                    // The untrimmed text is used here, so leading or trailing spaces stay in the
                    // folder name.
                    File file = new File(currentFolderPath + "/" + input.getText().toString());

                    if (file.exists()) {
                        AppToaster.showLongToast(ImageFoldersActivity.this, "folder already exists");
                        return;
                    }

                    // mkdir creates only the last path component. On success, the new entry is
                    // added with no cover and the list is re-sorted, so the grid updates without
                    // reading the disk again.
                    if (file.mkdir()) {

                        FolderItem albumModel = new FolderItem();
                        albumModel.setPath(currentFolderPath + "/" + input.getText().toString());
                        albumModel.setName(input.getText().toString());
                        albumModel.setCover(null);
                        folderList.add(albumModel);
                        Collections.sort(folderList, new FolderNameComparator());
                        recyclerView.removeAllViews();
                        folderAdapter.setFolders(folderList);
                        emptyView.setVisibility(View.GONE);

                    } else {
                        AppToaster.showLongToast(ImageFoldersActivity.this, "Can't create folder");
                    }
                }

            }
        });

        builder.setNegativeButton("cancel", null);

        Dialog dialog = builder.create();

        // The soft keyboard is requested only once the dialog is shown, so that the input field
        // can take it.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        dialog.show();
    }

    /**
     * Compares full paths, ignoring case. Because all entries share one parent, this orders them
     * by folder name; for example, "beach" sorts before "Cats".
     */
    public class FolderNameComparator implements Comparator<FolderItem> {
        @Override
        public int compare(FolderItem lhs, FolderItem rhs) {
            return lhs.getPath().compareToIgnoreCase(rhs.getPath());
        }
    }

    /*3-loading folders*/

    private void loadFolders() {

        // This StoragePaths supplies the folder to list rather than the unhide destination.
        StoragePaths storagePaths = new StoragePaths(this);
        File folder;

        if (AppToaster.decoyMode) {
            currentFolderPath = storagePaths.getExternalPath();
            folder = new File(currentFolderPath);
        } else {
            currentFolderPath = storagePaths.getInternalPath();
            folder = new File(currentFolderPath);
        }

        // Appends to folderList without clearing it. Callers must supply an empty list:
        // LoadFoldersTask creates a new one, and ReloadFoldersTask clears it first.
        File[] list = folder.listFiles();

        if (list.length > 0) {

            for (File file : list) {

                // Only folders are listed; a plain file in the storage folder is skipped.
                if (!file.isDirectory()) {
                    continue;
                }

                ArrayList<String> folderInfo = getFolderInfo(file.getAbsolutePath());

                FolderItem albumModel = new FolderItem();
                albumModel.setPath(file.getAbsolutePath());
                albumModel.setName(folderInfo.get(0));

                // A cover path exists only when the folder has at least one entry.
                if (folderInfo.size() > 1) {
                    albumModel.setCover(folderInfo.get(1));
                } else {
                    albumModel.setCover(null);
                }

                folderList.add(albumModel);
            }

            Collections.sort(folderList, new FolderNameComparator());

        }

    }

    /**
     * Returns one or two strings. The first is the name and entry count joined by a bullet, so a
     * folder "Trip" with 3 files gives "Trip•3". The second, present only for a non-empty folder,
     * is the absolute path of the newest entry.
     */
    private ArrayList<String> getFolderInfo(String folderPath) {

        ArrayList<String> infoList = new ArrayList<>();

        File folder = new File(folderPath);
        String name = folder.getName();
        File[] list = folder.listFiles();

        infoList.add(name + "\u2022" + list.length);

        if (list.length > 0) {

            infoList.add(getNewestFile(folderPath).getAbsolutePath());
        }

        return infoList;

    }

    /**
     * Scans once for the largest lastModified. The comparison is strict, so on a tie the earlier
     * entry in listing order wins. Returns null when the listing is null or empty.
     */
    private File getNewestFile(String folderPath) {

        File folder = new File(folderPath);
        File[] list = folder.listFiles();

        if (list != null && list.length != 0) {

            File file = list[0];

            for (int i = 1; i < list.length; i++) {
                if (file.lastModified() < list[i].lastModified()) {
                    file = list[i];
                }
            }

            return file;

        }

        return null;

    }

    /**
     * Runs the first load. onPreExecute runs on the UI thread: it creates a fresh folderList and
     * shows a loading dialog that cannot be cancelled, before loadFolders runs in the background.
     */
    private class LoadFoldersTask extends AsyncTask<Void, Void, Void> {

        AlertDialog.Builder builder;
        AlertDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            folderList = new ArrayList<>();
            builder = new AlertDialog.Builder(ImageFoldersActivity.this, R.style.MyAlertDialogTheme_First);
            View view = getLayoutInflater().inflate(R.layout.loading_dialog, null);
            builder.setView(view);
            dialog = builder.create();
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

            // The dismiss guards and the empty catch keep a dialog that is gone or detached from
            // stopping the adapter setup below.
            try {

                if (dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }

            } catch (Exception e) {

            }

            // The adapter and grid layout are created only here, which is what makes later
            // onResume calls take the reload path.
            folderAdapter = new FolderAdapter(ImageFoldersActivity.this);
            folderAdapter.setFolders(folderList);
            recyclerView.setLayoutManager(new GridLayoutManager(ImageFoldersActivity.this, 2));
            recyclerView.setAdapter(folderAdapter);

            // The empty view is shown when no folders were found.
            if (folderList.size() > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }

        }

    }

    /**
     * Reuses the existing folderList object and adapter instead of creating new ones.
     */
    private class ReloadFoldersTask extends AsyncTask<Void, Void, Void> {

        AlertDialog.Builder builder;
        AlertDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            builder = new AlertDialog.Builder(ImageFoldersActivity.this, R.style.MyAlertDialogTheme_First);
            View view = getLayoutInflater().inflate(R.layout.loading_dialog, null);
            builder.setView(view);
            dialog = builder.create();
            dialog.setCancelable(false);
            dialog.show();

        }

        @Override
        protected Void doInBackground(Void... voids) {

            // Clearing must come before loadFolders, because loadFolders only appends.
            folderList.clear();
            loadFolders();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            try {

                if (dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }

            } catch (Exception e) {

            }


            if (folderAdapter != null) {
                recyclerView.removeAllViews();
                folderAdapter.setFolders(folderList);
            }

            if (folderList.size() > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }

        }

    }

    /*4-move files*/

    private boolean moveFileSafely(File from, File to) {
        try {
            moveFile(from.getAbsolutePath(), to.getAbsolutePath());
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Copies the paths into an array and clears the list, so the next run starts empty. It then
     * asks the media scanner to index the destinations; the completion callback does nothing.
     */
    private void scanMovedFiles() {

        String paths[] = new String[movedPaths.size()];
        paths = movedPaths.toArray(paths);
        movedPaths.clear();

        MediaScannerConnection.scanFile(getApplicationContext(), paths, null, new MediaScannerConnection.OnScanCompletedListener() {
            public void onScanCompleted(String path, Uri uri) {
            }
        });

    }

    /**
     * Copies in 1024-byte chunks and deletes the source only after the whole copy loop has
     * finished without an exception. The output stream is closed before the input stream because
     * of how the finally blocks are nested.
     */
    public void moveFile(String inputPath, String outputPath) throws IOException {

        InputStream in = new FileInputStream(inputPath);

        try {
            OutputStream out = new FileOutputStream(outputPath);

            try {
                byte[] buffer = new byte[1024];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }

                // delete the original file
                new File(inputPath).delete();

            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /*5-unhide folder*/

    public void unhideFolder(String path, int position) {

        selectedFolder = new File(path);
        selectedFiles = selectedFolder.listFiles();
        fileCount = selectedFiles.length;
        selectedPosition = position;

        if (fileCount == 0) {
            AppToaster.showLongToast(ImageFoldersActivity.this, "Folder is empty");

        } else {
            new UnhideTask().execute();
        }

    }

    /**
     * Moves every file of selectedFolder into unhideFolderPath while showing a progress dialog
     * that cannot be cancelled. It then scans the new files, removes the folder and updates the
     * grid.
     */
    private class UnhideTask extends AsyncTask<Void, String, Void> {

        AlertDialog.Builder progressBuilder;
        AlertDialog progressDialog;
        ProgressBar progressBar;
        TextView countText, percentText;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A fresh list per run holds the destination paths for scanMovedFiles.
            movedPaths = new ArrayList<>();

            progressBuilder = new AlertDialog.Builder(ImageFoldersActivity.this, R.style.MyAlertDialogTheme);
            progressBuilder.setTitle("Unhiding...");
            progressBuilder.setMessage("Please wait..");
            View dialogLayout = getLayoutInflater().inflate(R.layout.progressbar, null);
            progressBuilder.setView(dialogLayout);

            progressBar = (ProgressBar) dialogLayout.findViewById(R.id.progressBar);
            countText = (TextView) dialogLayout.findViewById(R.id.countText);
            percentText = (TextView) dialogLayout.findViewById(R.id.percentText);

            countText.setText("0/" + fileCount);
            percentText.setText("0%");
            progressBar.setMax(fileCount);

            progressDialog = progressBuilder.create();
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        @Override
        protected Void doInBackground(Void... voids) {

            for (int i = 0; i < selectedFiles.length; i++) {

                // create the destination directory
                File dir = new File(unhideFolderPath);

                // mkdir creates only the final directory level; the check repeats on every
                // iteration.
                if (!dir.exists()) {
                    dir.mkdir();
                }

                String unhiddenPath = selectedFiles[i].getAbsolutePath();
                String fileName = new File(unhiddenPath).getName();

                // Strips the lock extension when the name ends with it (ignoring case) and is
                // strictly longer than it. A name that is exactly the extension is kept unchanged.
                if (fileName.length() > lockSettings.getKeyLength() && fileName.substring(fileName.length() - lockSettings.getKeyLength()).equalsIgnoreCase(lockSettings.getLockExtension())) {
                    fileName = fileName.substring(0, fileName.length() - lockSettings.getKeyLength());
                }

                File destFile = new File(dir + "/" + fileName);

                // if destination file with same name already exists
                if (destFile.exists()) {

                    // On a name clash, a number is prefixed: "photo.jpg" becomes "1photo.jpg",
                    // then "2photo.jpg", up to 499. If all of those are taken, the last candidate
                    // is used as is.
                    for (int j = 1; j < 500; j++) {

                        destFile = new File(dir + "/" + j + fileName);
                        if (destFile.exists()) {
                            continue;
                        }
                        break;
                    }

                }

                File sourceFile = new File(selectedFiles[i].getAbsolutePath());

                // FileUtils.moveFile is tried first; if it throws (IllegalArgumentException for a
                // subfolder), the byte-copy move through moveFileSafely is used instead. An entry
                // that neither moves stays in the folder and is not recorded.
                try {

                    FileUtils.moveFile(sourceFile, destFile);

                } catch (IOException | IllegalArgumentException e) {
                    if (!moveFileSafely(sourceFile, destFile)) {
                        continue;
                    }
                }

                // The destination is recorded whichever path performed the move.
                movedPaths.add(destFile.getPath());
                // The number of files done is sent as a string and parsed again in onProgressUpdate.
                publishProgress((i + 1) + "");

            }

            return null;

        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);

            try {
                progressBar.setProgress(Integer.parseInt(values[0]));
                countText.setText(values[0] + "/" + fileCount);
                // Integer division: 1 of 3 files done gives 100/3 = 33%.
                int percent = ((Integer.parseInt(values[0])) * 100) / fileCount;
                percentText.setText(percent + "%");
            } catch (Exception ex) {
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            try {

                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

            } catch (Exception ex) {

            }

            // Runs after all moves. File.delete removes a directory only if it is empty, so the
            // folder goes away, and leaves the grid, only when every file left it.
            scanMovedFiles();
            if (selectedFolder.delete()) {
                folderList.remove(selectedPosition);
            }
            recyclerView.removeAllViews();
            folderAdapter.setFolders(folderList);

            if (folderList.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            }

        }

    }

    /*6-deleting folder*/

    public void deleteFolder(String path, int position) {

        selectedFolder = new File(path);
        selectedFiles = selectedFolder.listFiles();
        fileCount = selectedFiles.length;
        selectedPosition = position;

        new DeleteTask().execute();

    }

    /**
     * Deletes the entries of selectedFolder while showing a progress dialog, then deletes the
     * folder itself and updates the grid.
     */
    private class DeleteTask extends AsyncTask<Void, String, Void> {

        AlertDialog.Builder progressBuilder;
        AlertDialog progressDialog;
        ProgressBar progressBar;
        TextView countText, percentText;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressBuilder = new AlertDialog.Builder(ImageFoldersActivity.this, R.style.MyAlertDialogTheme);
            progressBuilder.setTitle("Deleting...");
            progressBuilder.setMessage("Please wait..");
            View dialogLayout = getLayoutInflater().inflate(R.layout.progressbar, null);
            progressBuilder.setView(dialogLayout);

            progressBar = (ProgressBar) dialogLayout.findViewById(R.id.progressBar);
            countText = (TextView) dialogLayout.findViewById(R.id.countText);
            percentText = (TextView) dialogLayout.findViewById(R.id.percentText);

            countText.setText("0/" + fileCount);
            percentText.setText("0%");
            progressBar.setMax(fileCount);

            progressDialog = progressBuilder.create();
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        @Override
        protected Void doInBackground(Void... voids) {

            // Each entry is deleted; a subdirectory goes with everything in it.
            for (int i = 0; i < selectedFiles.length; i++) {
                FileUtils.deleteQuietly(selectedFiles[i]);
                publishProgress((i + 1) + "");
            }

            return null;

        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);

            try {
                progressBar.setProgress(Integer.parseInt(values[0]));
                countText.setText(values[0] + "/" + fileCount);
                int percent = ((Integer.parseInt(values[0])) * 100) / fileCount;
                percentText.setText(percent + "%");
            } catch (Exception ex) {
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            try {

                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

            } catch (Exception ex) {

            }

            // The folder is deleted after its files, so it is empty by this point if every file
            // delete succeeded; only then does it leave the grid.
            if (selectedFolder.delete()) {
                folderList.remove(selectedPosition);
            }
            recyclerView.removeAllViews();
            folderAdapter.setFolders(folderList);

            if (folderList.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            }

        }

    }

}
