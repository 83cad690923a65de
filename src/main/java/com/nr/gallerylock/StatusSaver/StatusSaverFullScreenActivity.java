package com.nr.gallerylock.StatusSaver;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.nr.gallerylock.BaseActivity;
import com.nr.gallerylock.R;
import com.nr.gallerylock.Utils.AppToaster;
import com.nr.gallerylock.Utils.FolderPicker;
import com.nr.gallerylock.Utils.LockSettings;
import com.nr.gallerylock.Utils.StorageHelper;
import com.nr.gallerylock.Utils.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Shows status media full screen, either from the WhatsApp status folder or, when isFromSave is
 * set, from the app's locked folder, where the files carry the lock extension.
 */
public class StatusSaverFullScreenActivity extends BaseActivity implements View.OnClickListener {
    StatusPagerAdapter adapter;
    ImageView deleteButton,  shareButton, saveButton;
    String folderPath;
    boolean isFromSave;
    EditText folderInput;
    ImageView rotateButton;
    ArrayList<StatusItem> mediaItems;
    int position;
    private ViewPager viewPager;
    StoragePaths storageLocator;
    String workingFolder;
    LockSettings lockSettings;
    StorageHelper folderPrefs;

    // Lock again the files that were unlocked for sharing
    private void restoreLockedFiles() {
        if(AppToaster.selectedItems!=null && AppToaster.selectedItems.size()>0) {

            for (String path : AppToaster.selectedItems) {
                File file = new File(path);
                String name = file.getName();
                String parent = file.getParent();
                File rename = new File(parent, name + lockSettings.getLockExtension());
                file.renameTo(rename);

            }
            AppToaster.selectedItems.clear();
            AppToaster.selectedItems = null;
        }
    }

    private void findViews() {
        viewPager = (ViewPager) findViewById(R.id.fullscreenViewPager);
        rotateButton = (ImageView) findViewById(R.id.rotateButton);
        deleteButton = (ImageView) findViewById(R.id.deleteButton);
        shareButton = (ImageView) findViewById(R.id.shareButton);
        saveButton = (ImageView) findViewById(R.id.saveButton);
    }

    /**
     * Returns false when the copy fails, so the caller can report it.
     */
    private boolean copyFileSafely(File sourcePath, File targetPath) {
        try {
            copyFileContents(sourcePath.getAbsolutePath(), targetPath.getAbsolutePath());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private boolean moveFileSafely(File sourcePath, File targetPath) {
        try {
            moveFileContents(sourcePath.getAbsolutePath(), targetPath.getAbsolutePath());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void showDeleteConfirmation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(StatusSaverFullScreenActivity.this, R.style.MyAlertDialogTheme);
        builder.setMessage("sure want to delete?");
        builder.setPositiveButton(
                "Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // position is updated by onPageSelected, so this acts on the page
                        // currently shown.
                        File file = new File(adapter.items.get(position).getPath());
                        file.delete();
                        adapter.items.remove(position);
                        MediaScannerConnection.scanFile(StatusSaverFullScreenActivity.this, new String[]{file.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
                        // Leaves the screen once the last item is removed, because setupPager and
                        // onPageSelected would index into an empty list.
                        if (adapter.items.size() == 0) {
                            onBackPressed();
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
        builder.setNegativeButton("Cancel", null);
        builder.create().show();
    }

    public void copyFileContents(String sourcePath, String targetPath) throws IOException {
        InputStream inputStream = new FileInputStream(sourcePath);
        try {
            OutputStream outStream = new FileOutputStream(targetPath);
            try {
                byte[] buf = new byte[1024];
                int len;
                // Copies in 1 KB chunks until read returns -1 at end of file.
                while ((len = inputStream.read(buf)) > 0) {
                    outStream.write(buf, 0, len);
                }
            } finally {
                outStream.close();
            }
        } finally {
            inputStream.close();
        }
    }

    /**
     * A copy followed by deleting the source; the delete runs only after every chunk has been
     * written without an exception.
     */
    public void moveFileContents(String sourcePath, String targetPath) throws IOException {
        InputStream inStream = new FileInputStream(sourcePath);
        try {
            OutputStream outStream = new FileOutputStream(targetPath);
            try {
                byte[] buf = new byte[1024];
                int len;
                while ((len = inStream.read(buf)) > 0) {
                    outStream.write(buf, 0, len);
                }
                new File(sourcePath).delete();
            } finally {
                outStream.close();
            }
        } finally {
            inStream.close();
        }
    }

    /**
     * Must run after findViews, because the save branch changes saveButton's icon.
     */
    private void readIntentExtras() {
        lockSettings = new LockSettings();
        folderPrefs = new StorageHelper();
        storageLocator = new StoragePaths(this);
        Intent intent = getIntent();
        if (intent != null) {
            isFromSave = intent.getBooleanExtra("isfromsave", false);
            position= intent.getIntExtra("position", 0);
        } else {
            position = 0;
            isFromSave = false;
        }

        // When viewing saved items, the pictures come from the app's storage path and the save
        // button becomes "unhide". Otherwise they come from the WhatsApp status folder and are
        // saved to the app's path.
        if(isFromSave)
        {
            folderPrefs.ensureStatusSaverDir();
            folderPath = folderPrefs.getStatusSaverPath();
            if (AppToaster.decoyMode)
                workingFolder = storageLocator.getSecondaryPath();
            else
                workingFolder = storageLocator.getPrimaryPath();
            saveButton.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(StatusSaverFullScreenActivity.this, R.drawable.unhide));
            ((TextView) findViewById(R.id.saveLabel)).setText("Unhide");

        }else{

            if (AppToaster.decoyMode)
                folderPath = storageLocator.getSecondaryPath();
            else
                folderPath = storageLocator.getPrimaryPath();
            workingFolder=Environment.getExternalStorageDirectory() + "/WhatsApp/Media/.Statuses";
        }
    }

    private void setClickListeners() {
        rotateButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    /**
     * Runs on the AsyncTask worker thread and fills mediaItems only. The adapter is built later on
     * the UI thread.
     */
    private void loadStatusFiles() {
        File folder = new File(workingFolder);
        if (folder.exists()) {
            File[] files = folder.listFiles();
            if (files == null) return;
            for (int i = 0; i < files.length; i++) {
                String path = files[i].getAbsolutePath();
                // Size in whole KB, so files under 1024 bytes come out as 0 and are skipped.
                int size = (int) (files[i].length() / (1024));
                if (size != 0) {
                    if(isFromSave)
                    {
                        // Removes the lock extension before testing the type, so "x.jpg" plus the
                        // suffix is still seen as a jpg. The item keeps the full locked path.
                        if (path.length() > lockSettings.getKeyLength()) {
                            String ext = path.substring(path.length()-lockSettings.getKeyLength());
                            if(ext.equalsIgnoreCase(lockSettings.getLockExtension())) {
                                path = path.substring(0, path.length() - lockSettings.getKeyLength());
                            }
                        }

                        // Videos get a visible play icon (View.VISIBLE, 0). Elsewhere, play icon
                        // visibility 0 is what marks an item as a video.
                        if (path.endsWith("mp4")) {
                            mediaItems.add(new StatusItem(files[i].getAbsolutePath(), View.GONE, View.VISIBLE));
                        } else if (path.endsWith("jpg")) {
                            mediaItems.add(new StatusItem(files[i].getAbsolutePath(), View.GONE, View.GONE));
                        }
                    }else {
                        if (path.endsWith("mp4")) {
                            mediaItems.add(new StatusItem(files[i].getAbsolutePath(), View.GONE, View.VISIBLE));
                        } else if (path.endsWith("jpg")) {
                            mediaItems.add(new StatusItem(files[i].getAbsolutePath(), View.GONE, View.GONE));
                        }
                    }

                }
            }
            // Newest files first
            Collections.sort(mediaItems, new Comparator<StatusItem>() {
                public int compare(StatusItem f1, StatusItem f2) {
                    if(f1!=null&&f2!=null)
                    {
                        File file1=new File(f1.getPath());
                        File file2=new File(f2.getPath());
                        // A positive diff means f2 is newer, so f1 sorts after it. Null items
                        // always compare as -1.
                        long diff = (file2.lastModified()-(file1.lastModified()));
                        if(diff>0)return 1;
                        else if(diff==0)return 0;
                        else return -1;
                    }
                    else return -1;
                }
            });
        }

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rotateButton:
                restoreLockedFiles();
                rotateCurrent();
                break;
            case R.id.deleteButton:
                restoreLockedFiles();
                showDeleteConfirmation();
                break;
            case R.id.saveButton:
                restoreLockedFiles();
                // For saved items the save button unhides to a chosen folder; for WhatsApp items
                // it copies the file into the locked folder.
                if(isFromSave)
                    showFolderDialog();
                else
                    saveStatus();
                break;
            case R.id.shareButton:
                if(isFromSave)
                    shareAndUnlock();
                else
                    shareStatus();
                break;
        }
    }

    private void rotateCurrent() {
        // Cycles 0 → 90 → 180 → 270 → 0. Any other value is left unchanged.
        int rotation = adapter.items.get(viewPager.getCurrentItem()).getRotation();
        if (rotation == 0)
            adapter.items.get(viewPager.getCurrentItem()).setRotation(90);
        else if (rotation == 90)
            adapter.items.get(viewPager.getCurrentItem()).setRotation(180);
        else if (rotation == 180)
            adapter.items.get(viewPager.getCurrentItem()).setRotation(270);
        else if (rotation == 270)
            adapter.items.get(viewPager.getCurrentItem()).setRotation(0);

        adapter.notifyDataSetChanged();
    }

    private void saveStatus() {

        String path = adapter.items.get(position).getPath();
        File source = new File(path);
        String name = source.getName();
        File dest = new File(folderPath);
        // The saved copy is named with the lock suffix, e.g. "a.jpg" plus the extension, and an
        // existing file of that name counts as already saved.
        String destStr = dest + "/" + name + lockSettings.getLockExtension();
        if (!new File(destStr).exists()) {
            dest = new File(destStr);
            try {
                org.apache.commons.io.FileUtils.copyFile(source, dest);
                MediaScannerConnection.scanFile(StatusSaverFullScreenActivity.this, new String[]{destStr}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });
                Toast.makeText(this, "Saved successfully", Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                // If the first copy call throws IOException, the file is copied with plain streams
                // instead, and success is reported only when that copy works.
                if (!copyFileSafely(source, dest)) {
                    Toast.makeText(this, "Can't save", Toast.LENGTH_SHORT).show();
                    return;
                }

                MediaScannerConnection.scanFile(StatusSaverFullScreenActivity.this, new String[]{destStr}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });
                Toast.makeText(this, "Saved successfully", Toast.LENGTH_SHORT).show();
            }


        }else{
            Toast.makeText(this, "Already saved", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Replace the VM policy with an empty default one, so file URIs can be shared
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_status_saver_fullscreen);
        findViews();
        // Must come before LoadStatusTask, which reads isFromSave, workingFolder and lockSettings.
        readIntentExtras();
        setClickListeners();
        new LoadStatusTask().execute();
    }

    private void setupPager() {
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) { }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int pos) {
                position = pos;
                // A play icon visibility of 0 (VISIBLE) means video, and video pages hide the
                // rotate button with its word.
                if (adapter.items.get(pos).getPlayIconVisibility() == View.VISIBLE)
                    ((View) rotateButton.getParent()).setVisibility(View.GONE);
                else
                    ((View) rotateButton.getParent()).setVisibility(View.VISIBLE);
            }
        });
        // Jumps without animation to the index passed in the intent. It must be within range of
        // the loaded items.
        viewPager.setCurrentItem(position, false);
        if (adapter.items.get(position).getPlayIconVisibility() == View.VISIBLE)
            ((View) rotateButton.getParent()).setVisibility(View.GONE);
        else
            ((View) rotateButton.getParent()).setVisibility(View.VISIBLE);
    }

    private void shareStatus()
    {
        Uri fileUri = Uri.fromFile(new File(adapter.items.get(position).getPath()));
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        if (adapter.items.get(position).getPlayIconVisibility() == View.VISIBLE)
            sharingIntent.setType("video/*");
        else
            sharingIntent.setType("image/*");
        sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(sharingIntent, "Share with"));
    }

    // Unlocks the file so it can be shared; it is locked again later
    private void shareAndUnlock(){
        if(AppToaster.selectedItems==null)
            AppToaster.selectedItems = new ArrayList<String>();

        String path = adapter.items.get(position).getPath();
        File file1 = new File(path);
        String parent = file1.getParent();

        String name = file1.getName();
        if (name.length() > lockSettings.getKeyLength()) {
            String ext = name.substring(name.length() - lockSettings.getKeyLength());
            if (ext.equalsIgnoreCase(lockSettings.getLockExtension())) {
               name = name.substring(0, name.length() - lockSettings.getKeyLength());
            }
        }

        File file2 = new File(parent, name);
        AppToaster.selectedItems.add(file2.getAbsolutePath());
        file1.renameTo(file2);

        Uri fileUri = Uri.fromFile(file2);
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        if (adapter.items.get(position).getPlayIconVisibility() == View.VISIBLE)
            sharingIntent.setType("video/*");
        else
            sharingIntent.setType("image/*");
        sharingIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(sharingIntent, "Share with"));
    }

    private class LoadStatusTask extends AsyncTask<Void, Void, Void> {

        AlertDialog.Builder dialogBuilder;

        AlertDialog progressDialog;

        @Override
        protected Void doInBackground(Void... voids) {
            loadStatusFiles();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);


            try{
                if(progressDialog!=null&&progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }
            }catch (Exception e){

            }

            adapter = new StatusPagerAdapter(StatusSaverFullScreenActivity.this);
            // mediaItems is cleared right after this, so the adapter must keep its own list and
            // not the same reference.
            adapter.setItems(mediaItems);
            mediaItems.clear();
            // Nothing to show: leave, as the delete does after the last item, because setupPager
            // indexes into the list.
            if (adapter.items.size() == 0) {
                onBackPressed();
                return;
            }
            setupPager();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialogBuilder = new AlertDialog.Builder(StatusSaverFullScreenActivity.this, R.style.FatumTheme_NoInternet);

            LayoutInflater inflater = getLayoutInflater();

            View dialogView = inflater.inflate(R.layout.progress_external_storage_2, null);

            dialogBuilder.setView(dialogView);

            progressDialog = dialogBuilder.create();

            progressDialog.setCancelable(false);
            progressDialog.show();

            // Clears any items left from an earlier load, so a reload does not add duplicates.
            if(mediaItems==null)
                mediaItems=new ArrayList<StatusItem>();
            else mediaItems.clear();
        }
    }

    private void showFolderDialog()
    {
        AlertDialog.Builder builder= new AlertDialog.Builder(StatusSaverFullScreenActivity.this, R.style.MyAlertDialogTheme);
        View row = getLayoutInflater().inflate(R.layout.directory_row_2, null);
        folderInput = (EditText) row.findViewById(R.id.dir_edittext);
        ImageView dialogButton = (ImageView) row.findViewById(R.id.header);
        folderInput.setText(folderPath);
        folderInput.setSelection(folderInput.getText().toString().length());
        builder.setView(row);
        builder.setMessage("Select the folder where you want to unhide?");
        builder.setPositiveButton(
                "Unhide", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The folder is the one in the text field, typed or picked.
                        folderPath = folderInput.getText().toString();
                        unhideStatus();
                    }
                });
        builder.setNegativeButton("cancel", null);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.nr.gallerylock.Utils.FolderPicker picker = new FolderPicker();
                picker.setListener(new FolderPicker.OnFolderSelectedListener() {
                    @Override
                    public String onFolderSelected(String selectedPath) {
                        // An empty selection keeps the current folderPath.
                        if (!selectedPath.equalsIgnoreCase("")) {
                            folderInput.setText(selectedPath);
                            folderInput.setSelection(folderInput.getText().toString().length());
                            folderPath = selectedPath;
                        }
                        return null;
                    }
                });
                picker.show(StatusSaverFullScreenActivity.this);
            }
        });
        builder.create().show();
    }

    /**
     * Moves the current locked item to folderPath under its unlocked name and, once moved, drops
     * it from the pager.
     */
    private void unhideStatus() {

        String path= adapter.items.get(position).getPath();
        File file=new File(path);
        String name=file.getName();

        if (name.length() > lockSettings.getKeyLength()) {
            String ext = name.substring(name.length()- lockSettings.getKeyLength());
            if (ext.equalsIgnoreCase(lockSettings.getLockExtension())) {
                name = name.substring(0, name.length() - lockSettings.getKeyLength());
            }
        }

        // Prefix a counter until the target name is free
        File dest = new File(folderPath);
        String destString = dest + "/" + name;
        int k = 1;
        boolean alreadyexists = new File(destString).exists();
        while (alreadyexists&&k<500) {
            destString=dest + "/" +k+ name;
            alreadyexists = new File(destString).exists();
            k++;
        }


        try {

            File source = new File(adapter.items.get(position).getPath());

            // The file may still be in its unlocked state from an earlier share, so it falls back
            // to the name without the suffix.
            if(!source.exists())
            {
                name=source.getName();
                if (name.length() > lockSettings.getKeyLength()) {
                    String ext = name.substring(name.length() - lockSettings.getKeyLength());
                    if (ext.equalsIgnoreCase(lockSettings.getLockExtension())) {
                        name = name.substring(0, name.length() - lockSettings.getKeyLength());
                    }
                }

                source=new File(source.getParent(), name);
            }

            dest = new File(destString);
            try {
                org.apache.commons.io.FileUtils.moveFile(source, dest);
                adapter.items.remove(position);
                MediaScannerConnection.scanFile(StatusSaverFullScreenActivity.this, new String[]{destString}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });
            } catch (Exception e) {
                // Fall back to moving the file with plain streams; when that fails too, the item
                // stays.
                if (!moveFileSafely(source, dest)) return;
                adapter.items.remove(position);
                MediaScannerConnection.scanFile(StatusSaverFullScreenActivity.this, new String[]{destString}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });
            }
            if (adapter.items.size() == 0) {
                onBackPressed();
            } else {
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {

        }
    }

}
