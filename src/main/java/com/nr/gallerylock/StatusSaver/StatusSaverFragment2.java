/*
 * Lists saved status images and videos from a status folder in a three-column grid and lets the
 * user select them to delete, share, or move ("unhide") into a chosen folder. The first load runs
 * in LoadStatusTask, which fills statusItems off the UI thread and only then builds the adapter,
 * so adapter stays null until that load completes. Selection lives on each StatusItem as its
 * selected visibility, with selectedCount and selectionMode kept in step by the grid's click
 * handlers. Delete and save run as AsyncTasks behind a progress dialog and end in refreshList,
 * which rereads the folder and drops the selection; pendingRefresh defers the same reload to
 * onResume after the user leaves for the full-screen view or a share.
 */
package com.nr.gallerylock.StatusSaver;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import java.util.List;

public class StatusSaverFragment2 extends Fragment implements View.OnClickListener {
    ImageView deleteButton, unhideButton, shareButton, selectAllButton;
    LinearLayout bottomBar;
    RecyclerView statusList;
    /**
     * True while taps toggle selection instead of opening the full-screen view; set by a long
     * press or select-all, and cleared when the count falls back to zero.
     */
    boolean selectionMode;
    /**
     * Number of items whose selected visibility is VISIBLE; the progress dialogs use it as their
     * maximum and as the divisor for the percentage, and read it again at each update.
     */
    int selectedCount = 0;
    StatusAdapter adapter;
    TextView emptyText;
    StorageHelper folderManager;
    StoragePaths folderHelper;
    /**
     * statusFolder is what loadStatuses reads; unhideFolder starts as the app's status-saver
     * directory and keeps whatever folder the unhide dialog last set, for later saves too.
     */
    String statusFolder, unhideFolder;
    ArrayList<StatusItem> statusItems;
    /**
     * Destination paths of files moved by SaveStatusTask, passed to the media scanner when the
     * task ends and then emptied; created lazily in onPreExecute.
     */
    List<String> scannedPaths;
    LockSettings extensionHelper = new LockSettings();
    /**
     * Set when the user leaves for the full-screen view or a share, so that onResume rereads the
     * folder and picks up renamed or changed files.
     */
    boolean pendingRefresh;
    private EditText folderEdit;

    /**
     * Copies the file to the destination and deletes the source; returns false when that fails.
     */
    private boolean moveFileSafely(File source, File dest) {
        // If the copy fails partway, the source stays in place and a partial destination file may
        // be left behind.
        try {
            copyAndDelete(source.getAbsolutePath(), dest.getAbsolutePath());
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * DeleteStatusTask starts only after the user confirms; cancel closes the dialog and keeps the
     * current selection.
     */
    private void showDeleteConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), 2131755014);
        builder.setMessage("sure want to delete ?");
        builder.setPositiveButton("delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new DeleteStatusTask().execute();
            }
        });
        builder.setNegativeButton("cancel", null);
        builder.create().show();
    }

    /**
     * Hides every badge and zeroes the count but leaves selectionMode alone; each caller sets it
     * itself.
     */
    private void clearSelection() {
        for (int i = 0; i < statusItems.size(); i++) {
            statusItems.get(i).setSelectedVisibility(View.GONE);
        }
        selectedCount = 0;
        adapter.notifyDataSetChanged();
    }

    private void hideBottomBar() {
        bottomBar.setVisibility(View.GONE);
    }

    /**
     * Picks the folder to scan (the alternate one in decoy mode), makes sure the save directory
     * exists and makes it the default unhide target, then starts the background load. statusItems
     * is created here, before the task, because loadStatuses only appends to it.
     */
    private void initFolders() {
        statusItems = new ArrayList<>();
        folderHelper = new StoragePaths(getActivity());
        if (AppToaster.decoyMode)
            statusFolder = folderHelper.getAlternateStatusPath();
        else
            statusFolder = folderHelper.getStatusPath();
        folderManager = new StorageHelper();
        folderManager.ensureStatusSaverDir();
        unhideFolder = folderManager.getStatusSaverPath();
        new LoadStatusTask().execute();
    }

    private void setClickListeners() {
        deleteButton.setOnClickListener(this);
        unhideButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
    }

    /**
     * Appends to statusItems rather than replacing it, so a reload must clear the list first, as
     * refreshList does. A missing folder, or the null that File.listFiles returns for an
     * unreadable directory, leaves the list unchanged.
     */
    private void loadStatuses() {
        File file = new File(statusFolder);
        if (!file.exists()) return;
        File[] files = file.listFiles();
        if (files == null) return;
        for (int i = 0; i < files.length; i++) {
            String name = files[i].getAbsolutePath();
            String path = files[i].getAbsolutePath();
            // The lock suffix is stripped only to test the real type. path keeps the on-disk
            // path, so items still point at the suffixed file.
            if (name.length() > extensionHelper.getKeyLength() &&
                    name.substring(name.length() - extensionHelper.getKeyLength()).equalsIgnoreCase(extensionHelper.getLockExtension())) {
                name = name.substring(0, name.length() - extensionHelper.getKeyLength());
            }
            // Integer division skips files under 1 KB: an 800-byte file gives 800 / 1024 = 0 and
            // is not listed, while a 1024-byte file gives 1 and is.
            if ((int) (files[i].length() / 1024) != 0) {
                // The endings are matched case-sensitively, so only lower-case mp4 and jpg names
                // are listed; the two kinds differ only in the last constructor argument, VISIBLE
                // for mp4 and GONE for jpg.
                if (name.endsWith("mp4")) {
                    statusItems.add(new StatusItem(path, View.GONE, View.VISIBLE));
                } else if (name.endsWith("jpg")) {
                    statusItems.add(new StatusItem(path, View.GONE, View.GONE));
                }
            }
        }
        // Newest files first
        Collections.sort(statusItems, new Comparator<StatusItem>() {
            @Override
            public int compare(StatusItem first, StatusItem second) {
                File firstFile = new File(first.getPath());
                File secondFile = new File(second.getPath());
                // Newest first: if second was modified later, diff is positive and returning 1
                // places first after it. Taking only the sign avoids the overflow that casting the
                // long difference to int could give.
                long diff = secondFile.lastModified() - firstFile.lastModified();
                if (diff > 0) {
                    return 1;
                } else if (diff == 0) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });
    }

    /**
     * Runs loadStatuses on the calling thread, unlike the first load. The reloaded StatusItems
     * come back unselected, so selectionMode, the count and the bottom bar are reset to match.
     */
    private void refreshList() {
        statusItems.clear();
        loadStatuses();
        adapter.notifyDataSetChanged();
        if (statusItems.size() < 1) {
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText("No Saved status");
        } else {
            emptyText.setVisibility(View.GONE);
        }
        selectionMode = false;
        selectedCount = 0;
        hideBottomBar();
    }

    /**
     * The paths are copied into an array before the list is cleared, so the scanner still gets
     * this batch; the completion callback does nothing.
     */
    private void scanSharedFiles() {
        String[] list = new String[scannedPaths.size()];
        list = scannedPaths.toArray(list);
        scannedPaths.clear();
        MediaScannerConnection.scanFile(getActivity(), list, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
            }
        });
    }

    /**
     * Sets the count to the list size, which is exactly what the select-all toggle in onClick
     * compares against to decide between selecting and clearing.
     */
    private void selectAll() {
        for (int i = 0; i < statusItems.size(); i++) {
            statusItems.get(i).setSelectedVisibility(View.VISIBLE);
        }
        selectedCount = statusItems.size();
        adapter.notifyDataSetChanged();
        selectionMode = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All views are looked up before initFolders, because the load task it starts ends in
        // setupRecycler, which uses statusList and emptyText.
        View view = inflater.inflate(2131492961, container, false);

        bottomBar = view.findViewById(R.id.bottombar_layout);
        deleteButton = view.findViewById(R.id.status_delete);
        unhideButton = view.findViewById(R.id.status_unhide);
        shareButton = view.findViewById(R.id.status_share);
        selectAllButton = view.findViewById(R.id.status_selectall);
        statusList = view.findViewById(R.id.status_list);
        emptyText = view.findViewById(R.id.status_empty);

        initFolders();
        setClickListeners();
        return view;
    }

    /**
     * Runs once the first load is done; creating adapter here is what lets the null checks in
     * onResume and setUserVisibleHint pass from then on.
     */
    private void setupRecycler() {
        statusList.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        statusList.setLayoutManager(layoutManager);
        adapter = new StatusAdapter();
        statusList.setAdapter(adapter);

        if (statusItems.size() < 1) {
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText("No Saved status");
        } else {
            emptyText.setVisibility(View.GONE);
        }

    }

    /**
     * Each shared file is first renamed on disk to its name without the lock extension, and that
     * new path is what is shared and recorded in the static AppToaster.selectedItems list.
     * pendingRefresh is set because statusItems still holds the old suffixed paths, so onResume
     * must reread the folder.
     */
    private void shareSelected() {
        if (AppToaster.selectedItems == null) {
            AppToaster.selectedItems = new ArrayList<>();
        }
        if (selectedCount == 1) {
            ArrayList<Uri> files = new ArrayList<>();
            int i = 0;
            pendingRefresh = true;
            while (true) {
                if (i >= statusItems.size()) {
                    break;
                } else if (statusItems.get(i).getSelectedVisibility() == View.VISIBLE) {
                    File file = new File(statusItems.get(i).getPath());
                    String parent = file.getParent();
                    String fileName = file.getName();
                    if (fileName.length() > extensionHelper.getKeyLength() &&
                            fileName.substring(fileName.length() - extensionHelper.getKeyLength()).equalsIgnoreCase(extensionHelper.getLockExtension())) {
                        fileName = fileName.substring(0, fileName.length() - extensionHelper.getKeyLength());
                    }
                    // Same folder with the stripped name: "x.jpg" followed by the lock extension
                    // becomes "x.jpg", and a name without the extension is kept as it is.
                    final File unlockedFile = new File(parent, fileName);
                    file.renameTo(unlockedFile);
                    // The list holds path Strings, so the path is added only once however often
                    // the file is shared.
                    if (!AppToaster.selectedItems.contains(unlockedFile.getAbsolutePath()))
                        AppToaster.selectedItems.add(unlockedFile.getAbsolutePath());
                    files.add(Uri.fromFile(unlockedFile));
                    StatusItem statusItem = statusItems.get(i);
                    Intent intent = new Intent();
                    if (statusItem.getPlayIconVisibility() == View.VISIBLE) {
                        intent.setType("video/*");
                    } else {
                        intent.setType("image/*");
                    }
                    if (files.size() == 1) {
                        intent.setAction(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_STREAM, files.get(0));
                    } else {
                        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
                    }
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(intent, "Share with"));
                    return;
                } else {
                    i++;
                }
            }
        } else if (selectedCount > 0) {
            ArrayList<Uri> files = new ArrayList<>();
            // Images only are shared as images; once a video is among them, as any type.
            String shareType = "image/*";
            pendingRefresh = true;
            // At most 10 files go out at once; with 11 or more selected, nothing is renamed and
            // the user only gets a warning.
            if (selectedCount < 11) {
                for (int i = 0; i < statusItems.size(); i++) {
                    if (statusItems.get(i).getSelectedVisibility() == View.VISIBLE) {
                        File file = new File(statusItems.get(i).getPath());
                        String parent = file.getParent();
                        String fileName = file.getName();
                        if (fileName.length() > extensionHelper.getKeyLength() &&
                                fileName.substring(fileName.length() - extensionHelper.getKeyLength()).equalsIgnoreCase(extensionHelper.getLockExtension())) {
                            fileName = fileName.substring(0, fileName.length() - extensionHelper.getKeyLength());
                        }
                        final File unlockedFile = new File(parent, fileName);
                        file.renameTo(unlockedFile);

                        if (!AppToaster.selectedItems.contains(unlockedFile.getAbsolutePath()))
                            AppToaster.selectedItems.add(unlockedFile.getAbsolutePath());
                        files.add(Uri.fromFile(unlockedFile));
                        if (statusItems.get(i).getPlayIconVisibility() == View.VISIBLE) shareType = "*/*";
                    }
                }
                Intent intent = new Intent();
                if (files.size() == 1) {
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_STREAM, files.get(0));
                } else {
                    intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
                }
                intent.setType(shareType);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                startActivity(Intent.createChooser(intent, "Share with"));
            } else {
                AppToaster.showLongToast(getActivity(), "Maximum 10 files limit for share");
                // pendingRefresh was already set above, so this call reloads the list and so
                // clears the selection and hides the bar.
                onResume();
            }
        } else {
            AppToaster.showLongToast(getActivity(), "Select image first");
        }
    }

    private void showBottomBar() {
        bottomBar.setVisibility(View.VISIBLE);
    }

    /**
     * The folder field is prefilled with unhideFolder, with the cursor at the end; its icon opens
     * FolderPicker, and SaveStatusTask starts only from the Unhide button.
     */
    private void showUnhideDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), 2131755014);
        View view = getLayoutInflater().inflate(2131492929, null);
        folderEdit = view.findViewById(R.id.alertdialog_folderselect_edit);
        ImageView imageView = view.findViewById(R.id.alertdialog_folderselect_imageView);
        folderEdit.setText(unhideFolder);
        folderEdit.setSelection(folderEdit.getText().toString().length());
        builder.setView(view);
        builder.setMessage("Select the folder where you want to unhide?");
        builder.setPositiveButton("Unhide", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The folder is the one in the text field, typed or picked.
                unhideFolder = folderEdit.getText().toString();
                new SaveStatusTask().execute();
            }
        });
        builder.setNegativeButton("cancel", null);
        builder.create().show();
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FolderPicker folderPicker = new FolderPicker();
                folderPicker.setListener(new FolderPicker.OnFolderSelectedListener() {
                    @Override
                    public String onFolderSelected(String folder) {
                        // An empty choice from the picker leaves both the field and unhideFolder
                        // unchanged.
                        if (!folder.equalsIgnoreCase("")) {
                            folderEdit.setText(folder);
                            folderEdit.setSelection(folderEdit.getText().toString().length());
                            unhideFolder = folder;
                        }
                        return null;
                    }
                });
                folderPicker.show(getActivity());
            }
        });
    }

    /**
     * Copies in 1 KB chunks until read returns -1 at end of stream, then deletes the source while
     * both streams are still open; an IOException before that point leaves the source in place.
     * The destination is opened with FileOutputStream, so an existing file of that name is
     * overwritten.
     */
    public void copyAndDelete(String oldFile, String newFile) throws IOException {
        InputStream in = new FileInputStream(oldFile);
        try {
            OutputStream out = new FileOutputStream(newFile);
            try {
                byte[] buffer = new byte[1024];
                while (true) {
                    int length = in.read(buffer);
                    if (length <= 0) {
                        break;
                    }
                    out.write(buffer, 0, length);
                }
                new File(oldFile).delete();
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Returns false when this press was used up, either by clearing a selection or by hiding a
     * visible bottom bar, and true when there was nothing to close. An exception, such as
     * bottomBar being null before the view exists, also yields true.
     */
    public boolean handleBack() {
        try {
            if (selectedCount > 0) {
                selectionMode = false;
                clearSelection();
                bottomBar.setVisibility(View.GONE);
            } else if (bottomBar.getVisibility() == View.VISIBLE) {
                bottomBar.setVisibility(View.GONE);
            } else {
                return true;
            }
            return false;
        } catch (Exception unused) {
            return true;
        }
    }

    @Override
    public void onClick(View v) {
        // Delete, share and unhide each need at least one selected item; with none selected they
        // only show a toast.
        switch (v.getId()) {
            case R.id.status_delete /*2131296398*/:
                if (selectedCount > 0) {
                    showDeleteConfirm();
                    return;
                } else {
                    AppToaster.showLongToast(getActivity(), "Select status first");
                    return;
                }
            case R.id.status_selectall /*2131296399*/:
                // Select-all acts as a toggle. When every item is already selected, the selection
                // is cleared instead, and selection mode ends with it.
                if (selectedCount != statusItems.size()) {
                    selectAll();
                    return;
                } else {
                    clearSelection();
                    selectionMode = false;

                    return;
                }
            case R.id.status_share /*2131296400*/:
                if (selectedCount > 0) {
                    shareSelected();
                    return;
                } else {
                    AppToaster.showLongToast(getActivity(), "Select status first");
                    return;
                }
            case R.id.status_unhide /*2131296401*/:
                if (selectedCount > 0) {
                    showUnhideDialog();
                    return;
                } else {
                    AppToaster.showLongToast(getActivity(), "Select status first");
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Moves each selected file into unhideFolder under its name without the lock extension, behind
     * a modal progress dialog; only files that were actually moved are counted and scanned.
     */
    public class SaveStatusTask extends AsyncTask<Void, String, Void> {
        ProgressBar progressBar;
        AlertDialog.Builder dialogBuilder;
        AlertDialog alertDialog;
        TextView progresText, percentText;

        /**
         * Order matters: the scan uses the paths doInBackground collected, and refreshList then
         * rereads the status folder, where the moved files no longer appear.
         */
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            try {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            } catch (Exception ignored) {
            }
            scanSharedFiles();
            selectedCount = 0;
            refreshList();
            hideBottomBar();
        }


        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);

            try {
                progressBar.setProgress(Integer.parseInt(values[0]));
                progresText.setText(values[0] + "/" + selectedCount);
                // With values[0] = "3" and selectedCount = 4, the text shows "3/4" and 300 / 4 =
                // 75 gives "75%"; a parse or view error is swallowed and that update is skipped.
                int progressPercent = (Integer.parseInt(values[0]) * 100) / selectedCount;
                percentText.setText(progressPercent + "%");
            } catch (Exception unused) {
            }

        }


        protected Void doInBackground(Void... params) {
            int unhideCount = 0;
            for (int i = 0; i < statusItems.size(); i++) {
                if (statusItems.get(i).getSelectedVisibility() == View.VISIBLE) {
                    // Only the file name is kept, so every file lands directly in unhideFolder: a
                    // status file "x.mp4" followed by the lock extension becomes unhideFolder +
                    // "/x.mp4".
                    String nameWithoutKey = new File(statusItems.get(i).getPath()).getName();
                    if (nameWithoutKey.length() > extensionHelper.getKeyLength() &&
                            nameWithoutKey.substring(nameWithoutKey.length() - extensionHelper.getKeyLength()).equalsIgnoreCase(extensionHelper.getLockExtension())) {
                        nameWithoutKey = nameWithoutKey.substring(0, nameWithoutKey.length() - extensionHelper.getKeyLength());
                    }
                    String originalName = unhideFolder + "/" + nameWithoutKey;
                    File sourceFile = new File(statusItems.get(i).getPath());
                    File destFile = new File(originalName);
                    try {
                        // FileUtils.moveFile throws an IOException subclass when the destination
                        // already exists; the fallback below then writes over that file.
                        org.apache.commons.io.FileUtils.moveFile(sourceFile, destFile);
                    } catch (IOException e) {
                        // Fall back to copying manually and deleting the source; a file that
                        // cannot be moved either is neither scanned nor counted.
                        if (!moveFileSafely(sourceFile, destFile)) continue;
                    }
                    // This records the destination for the media scan that runs afterwards.
                    scannedPaths.add(destFile.getAbsolutePath());
                    unhideCount = unhideCount + 1;
                    publishProgress("" + unhideCount);
                }
            }
            return null;
        }


        /**
         * Runs on the UI thread before any move: it resets scannedPaths so that only this batch is
         * scanned, and it sizes the progress bar to selectedCount. The dialog cannot be cancelled
         * and stays up until onPostExecute dismisses it.
         */
        protected void onPreExecute() {
            super.onPreExecute();

            if (scannedPaths == null) {
                scannedPaths = new ArrayList<>();
            } else {
                scannedPaths.clear();
            }


            dialogBuilder = new AlertDialog.Builder(getActivity(), 2131755014);
            dialogBuilder.setTitle("Saving...");
            dialogBuilder.setMessage("Please wait..");
            View view = getLayoutInflater().inflate(2131492948, null);
            dialogBuilder.setView(view);
            progressBar = view.findViewById(R.id.progress_dialog_progress);
            progresText = view.findViewById(R.id.progress_dialog_text);
            percentText = view.findViewById(R.id.progress_dialog_percent);
            progresText.setText("0/" + selectedCount);
            percentText.setText("0%");
            progressBar.setMax(selectedCount);
            alertDialog = dialogBuilder.create();
            alertDialog.setCancelable(false);
            alertDialog.show();

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingRefresh) {
            pendingRefresh = false;
            if (adapter != null) refreshList();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Refresh when user swipes back to this tab
        if (isVisibleToUser && adapter != null) {
            refreshList();
        }
    }

    /**
     * Binds statusItems to the grid cells. Each click handler looks the item up by the position it
     * was bound with and updates selectedCount and selectionMode alongside the item's badge.
     */
    private class StatusAdapter extends RecyclerView.Adapter<StatusAdapter.StatusViewHolder> {
        public void onBindViewHolder(final StatusViewHolder statusViewHolder, final int position) {
            com.bumptech.glide.Glide.with(getActivity()).load(statusItems.get(position).getPath()).placeholder(2131230851).centerCrop().into(statusViewHolder.thumbnail);
            statusViewHolder.selectedBadge.setVisibility(statusItems.get(position).getSelectedVisibility());
            statusViewHolder.playIcon.setVisibility(statusItems.get(position).getPlayIconVisibility());
            statusViewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In selection mode a tap toggles this item's badge. Outside selection mode it
                    // opens the full-screen viewer at this position and marks the list for reload
                    // on return.
                    if (selectionMode) {
                        if (statusItems.get(position).getSelectedVisibility() == View.GONE) {
                            selectionMode = true;
                            selectedCount++;
                            statusItems.get(position).setSelectedVisibility(View.VISIBLE);
                            notifyItemChanged(position);
                        } else {
                            statusItems.get(position).setSelectedVisibility(View.GONE);
                            notifyItemChanged(position);
                            selectedCount--;
                            // Unselecting the last selected item ends selection mode and hides the
                            // bar.
                            if (selectedCount == 0) {
                                selectionMode = false;
                                hideBottomBar();
                            }
                        }
                    } else {
                        pendingRefresh = true;
                        getActivity().startActivity(new Intent(getActivity(), StatusSaverFullScreenActivity.class).putExtra("isfromsave", true).putExtra("position", position));
                    }
                }
            });
            // A long press toggles selection whether or not selection mode is on and shows the bar
            // when it selects. Returning true consumes the event, so no tap follows the long
            // press.
            statusViewHolder.thumbnail.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    if (statusItems.get(position).getSelectedVisibility() == View.GONE) {
                        selectionMode = true;
                        selectedCount++;
                        statusItems.get(position).setSelectedVisibility(View.VISIBLE);
                        notifyItemChanged(position);
                        showBottomBar();
                    } else {
                        statusItems.get(position).setSelectedVisibility(View.GONE);
                        notifyItemChanged(position);
                        selectedCount--;
                        if (selectedCount == 0) {
                            selectionMode = false;
                            hideBottomBar();
                        }
                    }
                    return true;
                }
            });
        }

        public StatusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new StatusViewHolder(getActivity().getLayoutInflater().inflate(2131492958, parent, false));
        }

        public int getItemCount() {
            return statusItems.size();
        }

        /**
         * Giving every position its own view type keeps RecyclerView from handing a holder bound
         * at one position to another.
         */
        public int getItemViewType(int position) {
            return position;
        }

        public class StatusViewHolder extends RecyclerView.ViewHolder {
            ImageView playIcon;
            ImageView selectedBadge;
            ImageView thumbnail;

            public StatusViewHolder(View itemView) {
                super(itemView);
                thumbnail = itemView.findViewById(R.id.timeline_status_thumbnail);
                selectedBadge = itemView.findViewById(R.id.timeline_status_selected);
                playIcon = itemView.findViewById(R.id.timeline_status_playicon);
            }
        }
    }

    /**
     * First load only: a non-cancellable dialog stays up while loadStatuses reads the folder off
     * the UI thread, then setupRecycler builds the grid on the UI thread.
     */
    private class LoadStatusTask extends AsyncTask<Void, Void, Void> {
        AlertDialog.Builder loadDialogBuilder;
        AlertDialog loadDialog;

        private LoadStatusTask() {
        }

        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            try {
                if (loadDialog != null && loadDialog.isShowing()) {
                    loadDialog.dismiss();
                }
            } catch (Exception ignored) {
            }
            setupRecycler();

        }

        protected Void doInBackground(Void... params) {
            loadStatuses();
            return null;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            loadDialogBuilder = new AlertDialog.Builder(getActivity(), 2131755389);
            View view = getLayoutInflater().inflate(2131492908, null);
            loadDialogBuilder.setView(view);
            loadDialog = loadDialogBuilder.create();
            loadDialog.setCancelable(false);
            loadDialog.show();

        }
    }

    /**
     * Deletes every selected file behind the same progress dialog as the save task, then reloads
     * the list.
     */
    private class DeleteStatusTask extends AsyncTask<Void, String, Void> {
        ProgressBar progressBar;
        AlertDialog.Builder dialogBuilder;
        AlertDialog alertDialog;
        TextView progresText, percentText;

        private DeleteStatusTask() {
        }

        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            try {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            } catch (Exception ignored) {
            }
            refreshList();
        }


        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            try {
                progressBar.setProgress(Integer.parseInt(values[0]));
                progresText.setText(values[0] + "/" + selectedCount);
                int progressPercent = (Integer.parseInt(values[0]) * 100) / selectedCount;
                percentText.setText(progressPercent + "%");
            } catch (Exception unused) {
            }
        }


        protected Void doInBackground(Void... params) {
            int deleteCount = 0;
            for (int i = 0; i < statusItems.size(); i++) {
                if (statusItems.get(i).getSelectedVisibility() == View.VISIBLE) {
                    // The count goes up for each selected item whatever File.delete returns; the
                    // refreshList that follows shows what is actually left on disk.
                    new File(statusItems.get(i).getPath()).delete();
                    deleteCount++;
                    publishProgress("" + deleteCount);

                }
            }
            return null;
        }


        /**
         * Same dialog setup as SaveStatusTask, sized to selectedCount and not cancellable until
         * onPostExecute dismisses it.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            dialogBuilder = new AlertDialog.Builder(getActivity(), 2131755014);
            dialogBuilder.setTitle("Deleting...");
            dialogBuilder.setMessage("Please wait..");
            View view = getLayoutInflater().inflate(2131492948, null);
            dialogBuilder.setView(view);
            progressBar = view.findViewById(R.id.progress_dialog_progress);
            progresText = view.findViewById(R.id.progress_dialog_text);
            percentText = view.findViewById(R.id.progress_dialog_percent);
            progresText.setText("0/" + selectedCount);
            percentText.setText("0%");
            progressBar.setMax(selectedCount);
            alertDialog = dialogBuilder.create();
            alertDialog.setCancelable(false);
            alertDialog.show();
        }
    }
}
