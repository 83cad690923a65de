/*
 * Lists the video and image files in the WhatsApp .Statuses folder in a three-column grid and lets
 * the user select them to copy, share or delete. Loading starts in onCreateView, which calls
 * initData, which starts LoadTask; LoadTask scans the folder off the main thread and only
 * afterwards builds the adapter. The list statuses is shared by the adapter, the scan and the
 * three AsyncTasks. Each item's selected visibility doubles as its selection flag and its
 * play-icon visibility marks a video, while selectedCount and selectionMode track the selection
 * alongside. The save and delete tasks walk the list for selected items, report progress in a
 * non-cancelable dialog and finish by rescanning through reloadStatuses.
 */
package com.nr.gallerylock.StatusSaver;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nr.gallerylock.R;
import com.nr.gallerylock.Utils.AppToaster;
import com.nr.gallerylock.Utils.LockSettings;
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

/*
 * Fragment that lists the WhatsApp statuses and lets the user save, share or delete them
 */

public class StatusSaverFragment extends Fragment
        implements View.OnClickListener {


    LinearLayout selectionBar;
    /**
     * Folder that is scanned for statuses, assigned in initData before the first scan starts.
     */
    String statusDirPath;
    TextView emptyView;
    RecyclerView recyclerView;
    ImageView deleteButton,saveButton,shareButton,selectAllButton;
    /**
     * Shared by the adapter, the scan and the save and delete tasks; reloadStatuses clears and
     * refills this same list, so the adapter keeps reading the same reference.
     */
    ArrayList<StatusItem> statuses;
    /**
     * refreshOnResume is set before leaving for the share chooser or the full-screen view, so
     * onResume rescans on return; selectionMode makes a plain tap toggle an item instead of
     * opening it.
     */
    boolean refreshOnResume,selectionMode;
    /**
     * Number of items whose selected visibility is VISIBLE, kept in step by the click handlers,
     * selectAll and clearSelection; the tasks use it as their progress maximum.
     */
    int selectedCount=0;
    StatusAdapter adapter;
    StoragePaths storageHelper;
    /**
     * Folder SaveTask copies into, chosen once in initData.
     */
    String saveDirPath;
    /**
     * Supplies the extension appended to every saved file name.
     */
    LockSettings lockSettings = new LockSettings();

    // Returns false when the copy fails, so the caller can report it.
    private boolean copyFileSafely(File source, File destination) {
        // Catches every Exception, not only IOException, so a failure while opening either path
        // also yields false.
        try {
            copyFile(source.getAbsolutePath(),destination.getAbsolutePath());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Only the positive button starts DeleteTask; cancel closes the dialog and leaves the
     * selection as it was.
     */
    private void showDeleteConfirmation(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),2131755014);
        builder.setMessage("sure want to delete ?");
        builder.setPositiveButton("delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new DeleteTask().execute();
            }
        });
        builder.setNegativeButton("cancel",null);
        builder.create().show();
    }

    /**
     * Unmarks every item and zeroes the count, then redraws the whole grid; selectionMode is left
     * to the caller, which is why onClick and handleBackPress set it themselves.
     */
    private void clearSelection(){
        for (StatusItem item :statuses) {
            item.setSelectedVisibility(View.GONE);
        }
        selectedCount=0;
        adapter.notifyDataSetChanged();
    }

    private void hideSelectionBar(){
        selectionBar.setVisibility(View.GONE);
    }

    /**
     * The paths must be set before LoadTask starts, because its background scan reads
     * statusDirPath.
     */
    private void initData(){
        statuses = new ArrayList<>();
        storageHelper = new StoragePaths(getActivity());
        // The save folder depends on the shared AppToaster.decoyMode flag, not on this
        // fragment's own selectionMode field.
        if (AppToaster.decoyMode){
            saveDirPath = storageHelper.getAlternateSavePath();
        }else {
            saveDirPath = storageHelper.getSavePath();
        }
        // The status folder is a fixed relative path under the external storage root.
        statusDirPath = Environment.getExternalStorageDirectory()+"/WhatsApp/Media/.Statuses";
        new LoadTask().execute();
    }

    private void setClickListeners(){
        deleteButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
    }

    /**
     * Appends to statuses without clearing it first; reloadStatuses clears the list itself, and
     * the first load starts from the empty list created in initData.
     */
    private void scanStatusFiles(){
        // Scans the directory in which all the statuses of whatsapp are kept
        // and loads them into the list
        File directory = new File(statusDirPath);
        if (directory.exists()) {
            File[] files = directory.listFiles();
            // listFiles gives null when the folder can't be listed; the list is then left as it is
            // and no sort runs.
            if (files == null) return;
            for (int i = 0; i < files.length; i++) {
                String path = files[i].getAbsolutePath();
                // Ignoring status less then 1 kb
                int size = (int) (files[i].length() / 1024L);
                if (size != 0) {
                    // Only names ending in mp4 or jpg are listed, and other files are skipped. An
                    // mp4 item gets a visible play icon, which the rest of the class reads as the
                    // video marker.
                    if (path.endsWith("mp4")) {
                        statuses.add(new StatusItem(path, View.GONE, View.VISIBLE));
                    } else if (path.endsWith("jpg")) {
                        statuses.add(new StatusItem(path, View.GONE, View.GONE));
                    }
                }
            }

            // Sorting the status according to latest first
            Collections.sort(statuses, new Comparator<StatusItem>() {
                @Override
                public int compare(StatusItem o1, StatusItem o2) {
                    if (o1 != null && o2 != null) {
                        File f = new File(o1.getPath());
                        File f2 = new File(o2.getPath());

                        // Puts newer files first: if o1 was modified at 1000 ms and o2 at 2000 ms,
                        // diff is 1000 and 1 places o1 after o2. Equal times return 0, so
                        // Collections.sort, which is stable, keeps their scan order.
                        long diff = f2.lastModified() - f.lastModified();
                        if (diff > 0) {
                            return 1;
                        } else if (diff == 0) {
                            return 0;
                        }
                    }
                    return -1;
                }

            });
        }
    }

    /**
     * Runs the folder scan on the calling thread, unlike the first load in LoadTask. It also drops
     * any selection and hides the bar, so every reload leaves selection mode.
     */
    private void reloadStatuses(){
        statuses.clear();
        scanStatusFiles();
        adapter.notifyDataSetChanged();
        if (statuses.size()<1){
            emptyView.setVisibility(View.VISIBLE);
        }else {
            emptyView.setVisibility(View.GONE);
        }
        selectionMode=false;
        selectedCount=0;
        hideSelectionBar();
    }

    /**
     * Sets the count to the list size, so the next press of the select-all button sees
     * selectedCount equal to statuses.size() and clears the selection instead.
     */
    private void selectAll() {
        for (StatusItem item :statuses) {
            item.setSelectedVisibility(View.VISIBLE);
        }
        selectedCount = statuses.size();
        adapter.notifyDataSetChanged();
        selectionMode=true;
    }

    /**
     * Called from LoadTask.onPostExecute after the scan. The adapter exists only from then on, and
     * clearSelection, selectAll and reloadStatuses all call it, so they need the load to have
     * finished.
     */
    private void setupRecyclerView(){
        recyclerView.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(),3);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new StatusAdapter();
        recyclerView.setAdapter(adapter);
        if (statuses.size()<1){
            emptyView.setVisibility(View.VISIBLE);
        }else {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void shareSelected(){
        // With one item marked, the loop stops at the first selected item and shares it with a
        // video or image type, depending on its play icon. The files list holds one Uri at that
        // point, so the ACTION_SEND branch is the one taken.
        if (selectedCount==1){
            // Set so that returning from the chooser rescans the folder.
            refreshOnResume=true;
            ArrayList<Uri> files = new ArrayList<>();
            for (int i = 0; i < statuses.size(); i++) {
                if (statuses.get(i).getSelectedVisibility()==View.VISIBLE){
                    StatusItem item = statuses.get(i);
                    File file = new File(item.getPath());
                    files.add(Uri.fromFile(file));

                    Intent intent = new Intent();
                    if (item.getPlayIconVisibility()== View.VISIBLE) {
                        intent.setType("video/*");
                    }else {
                        intent.setType("image/*");
                    }
                    if (files.size()==1){
                        intent.setAction(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_STREAM, files.get(0));
                    }else{
                        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
                    }
                    // Gives the app chosen in the chooser read access to the shared file Uris.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(intent, "Share with"));
                    break;
                }
            }
        }else if (selectedCount>0){
            refreshOnResume=true;
            ArrayList<Uri> files = new ArrayList<Uri>();
            // Images only are shared as images; once a video is among them, as any type.
            String type = "image/*";
            for (int i = 0; i < statuses.size(); i++) {
                if (statuses.get(i).getSelectedVisibility()==View.VISIBLE){
                    File file = new File(statuses.get(i).getPath());
                    files.add(Uri.fromFile(file));
                    if (statuses.get(i).getPlayIconVisibility()==View.VISIBLE) type = "*/*";
                }
            }
            Intent intent = new Intent();
            if (files.size()==1){
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, files.get(0));
            }else{
                // Several Uris travel as an ArrayList extra under ACTION_SEND_MULTIPLE.
                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
            }
            intent.setType(type);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, "Share with"));
        }else {
            // onClick checks selectedCount before calling this method, so the toast is only
            // reached through other callers.
            AppToaster.showLongToast(getActivity(),"Select video first");
        }
    }

    private void showSelectionBar(){
        selectionBar.setVisibility(View.VISIBLE);
    }

    /**
     * Binds the views, then initData starts the asynchronous load. The click listeners are
     * attached before the grid exists, but statuses is already an empty list by then.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View mainView = inflater.inflate(R.layout.fragment_status_saver, container, false);
        selectionBar = mainView.findViewById(R.id.status_selection_bar);
        deleteButton = mainView.findViewById(R.id.status_selection_delete);
        saveButton = mainView.findViewById(R.id.status_selection_save);
        shareButton = mainView.findViewById(R.id.status_selection_share);
        recyclerView = mainView.findViewById(R.id.status_saver_rv);
        emptyView = mainView.findViewById(R.id.status_saver_empty_text);
        selectAllButton = mainView.findViewById(R.id.status_selection_all);
        initData();
        setClickListeners();
        return mainView;
    }

    /**
     * Streams the file in 1024-byte chunks until read returns -1 or 0. FileOutputStream truncates
     * an existing destination. The nested finally blocks close the output and then the input even
     * when a read or write throws, and the exception still reaches the caller.
     */
    public void copyFile(String inputPath, String outputPath) throws IOException {

        InputStream in = new FileInputStream(inputPath);

        try {
            OutputStream out = new FileOutputStream(outputPath);

            try {
                byte[] buffer = new byte[1024];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }

    }

    /**
     * Returns true when back should leave the screen. With items selected, back clears them, hides
     * the bar and returns false. With the bar shown but nothing selected, it only hides the bar
     * and returns false. If anything in the body throws, the result stays true.
     */
    public boolean handleBackPress(){
        boolean willExit = true;
        try {
            if (selectedCount > 0) {
                selectionMode = false;
                clearSelection();
                selectionBar.setVisibility(View.GONE);
            } else {
                if (selectionBar.getVisibility() != View.VISIBLE) {
                    return willExit;
                }
                selectionBar.setVisibility(View.GONE);
            }
            willExit = false;
        }catch (Exception e){}
        return willExit;
    }

    @Override
    public void onClick(View view) {
        // The view id decides the action. Save, delete and share each need at least one selected
        // item; otherwise the user sees a toast.
        switch (view.getId()){
            case R.id.status_selection_all:
                // Acts as a toggle: when every item is already selected, the button clears the
                // selection instead and selection mode ends.
                if (selectedCount==statuses.size()){
                    clearSelection();
                    selectionMode=false;
                }else {
                    selectAll();
                }
                break;
            case R.id.status_selection_delete:
                if (selectedCount>0){
                    showDeleteConfirmation();
                }else {
                    AppToaster.showLongToast(getActivity(),"Select status first");
                }
                break;
            case R.id.status_selection_save:
                if (selectedCount>0){
                    new SaveTask().execute();
                }else {
                    AppToaster.showLongToast(getActivity(),"Select status first");
                }
                break;
            case R.id.status_selection_share:
                if (selectedCount>0){
                    shareSelected();
                }else {
                    AppToaster.showLongToast(getActivity(),"Select status first");
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before the rescan, so one return triggers exactly one reload.
        if (refreshOnResume){
            refreshOnResume=false;
            reloadStatuses();
        }
        // The bar is hidden on every resume, whether or not a rescan ran. Without a rescan, the
        // item marks and selectedCount are left as they were.
        if (selectionBar!=null && selectionBar.getVisibility()==View.VISIBLE){
            selectionBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The adapter check keeps this from running before LoadTask has built the grid; after
        // that, each time the fragment becomes visible it rescans the folder.
        if (isVisibleToUser && adapter!=null){
            reloadStatuses();
        }
    }

    /**
     * Draws the outer statuses list, and its listeners change the outer selection fields directly.
     */
    private class StatusAdapter extends RecyclerView.Adapter<StatusAdapter.StatusViewHolder> {


        public class StatusViewHolder extends RecyclerView.ViewHolder{
            ImageView thumbnail,checkIcon,playIcon;

            public StatusViewHolder(View itemView) {
                super(itemView);
                thumbnail = itemView.findViewById(R.id.status_thumbnail);
                checkIcon = itemView.findViewById(R.id.status_check);
                playIcon = itemView.findViewById(R.id.status_play);
            }
        }

        @Override
        public StatusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.song_item_status,parent,false);
            return new StatusViewHolder(view);
        }



        @Override
        public void onBindViewHolder(final StatusViewHolder holder, final int position) {

            // Glide loads the thumbnail straight from the file path, shows the placeholder until
            // it is ready and center-crops it into the cell.
            com.bumptech.glide.DrawableTypeRequest<String> request = com.bumptech.glide.Glide.with(getActivity()).load(statuses.get(position).getPath());
            request.placeholder(R.drawable.placeholder_media);
            request.centerCrop();
            request.into(holder.thumbnail);


            // Both visibility values are copied straight from the item, so the check mark shows
            // exactly on the selected items and the play icon on videos.
            holder.checkIcon.setVisibility(statuses.get(position).getSelectedVisibility());
            holder.playIcon.setVisibility(statuses.get(position).getPlayIconVisibility());
            // The listeners use the position captured at bind time to find the item in statuses.
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectionMode){
                        if (statuses.get(position).getSelectedVisibility()==View.GONE){
                            selectionMode=true;
                            selectedCount++;
                            statuses.get(position).setSelectedVisibility(View.VISIBLE);
                            notifyItemChanged(position);
                        }else {
                            statuses.get(position).setSelectedVisibility(View.GONE);
                            notifyItemChanged(position);
                            // Deselecting the last selected item ends selection mode and hides the
                            // bar.
                            selectedCount--;
                            if (selectedCount==0){
                                selectionMode=false;
                                hideSelectionBar();
                            }
                        }
                    }else {
                        // Set so that returning from the full-screen viewer rescans; the viewer is
                        // given this position and isfromsave set to false.
                        refreshOnResume = true;
                        getActivity().startActivity(new Intent(getActivity(),StatusSaverFullScreenActivity.class).putExtra("isfromsave",false).putExtra("position",position));
                    }

                }
            });
            // A long press toggles the item just as a tap does in selection mode, but selecting
            // also shows the bar, which is how selection mode starts. Returning true consumes the
            // event, so no tap follows.
            holder.thumbnail.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (statuses.get(position).getSelectedVisibility()==View.GONE){
                        selectionMode=true;
                        selectedCount++;
                        statuses.get(position).setSelectedVisibility(View.VISIBLE);
                        notifyItemChanged(position);
                        showSelectionBar();
                    }else {
                        statuses.get(position).setSelectedVisibility(View.GONE);
                        notifyItemChanged(position);
                        selectedCount--;
                        if (selectedCount==0){
                            selectionMode=false;
                            hideSelectionBar();
                        }
                    }
                    return true;
                }
            });

        }

        @Override
        public int getItemCount() {
            return statuses.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Each position is its own view type, and RecyclerView pools view holders by type, so
            // a holder is only ever reused at its own position.
            return position;
        }
    }

    private class DeleteTask extends AsyncTask<Void, String, Void> {

        ProgressBar progressBar;
        AlertDialog progressDialog;
        TextView progressText, percentText;
        AlertDialog.Builder dialogBuilder;

        @Override
        protected Void doInBackground(Void... voids) {
            // The result of delete is not checked, so the count covers each selected file that was
            // attempted.
            int deletedCount=0;
            for (int i = 0; i < statuses.size(); i++) {
                if(statuses.get(i).getSelectedVisibility() == View.VISIBLE){
                    File file = new File(statuses.get(i).getPath());
                    file.delete();
                    deletedCount++;
                    publishProgress(deletedCount + "");
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }catch (Exception e){}
            // The rescan drops the deleted files from the grid and resets the selection fields.
            reloadStatuses();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            try {
                // values[0] is the running count as a string. The percentage uses integer
                // division, so 2 of 3 gives 200 / 3 = 66%. Any exception here is discarded, so the
                // background loop keeps running.
                progressBar.setProgress(Integer.parseInt(values[0]));
                progressText.setText(values[0] + "/" + selectedCount);
                int progressPercent = (Integer.parseInt(values[0]) * 100) / selectedCount;
                percentText.setText(progressPercent + "%");
            }catch (Exception e){}
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialogBuilder = new AlertDialog.Builder(getActivity(),2131755014);
            dialogBuilder.setTitle("Deleting...");
            dialogBuilder.setMessage("Please wait..");
            View dialogView = getLayoutInflater().inflate(R.layout.song_moving_dialog,null);
            dialogBuilder.setView(dialogView);
            progressBar = dialogView.findViewById(R.id.songs_moving_progress);
            progressText = dialogView.findViewById(R.id.songs_moving_text);
            percentText = dialogView.findViewById(R.id.songs_moving_percent);

            progressText.setText("0/" + selectedCount);
            percentText.setText("0%");
            progressBar.setMax(selectedCount);
            progressDialog = dialogBuilder.create();
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }


    /**
     * Copies each selected status into saveDirPath under its own name plus the lock extension,
     * updating a progress dialog as it goes.
     */
    public class SaveTask extends AsyncTask<Void, String, Void> {

        ProgressBar progressBar;
        AlertDialog progressDialog;
        TextView progressText, percentText;
        AlertDialog.Builder dialogBuilder;
        /**
         * Set when both copy methods fail for an item; it picks the toast shown at the end.
         */
        boolean saveFailed;

        @Override
        protected Void doInBackground(Void... voids) {
            int savedCount=0;
            for (int i = 0; i < statuses.size(); i++) {
                if(statuses.get(i).getSelectedVisibility() == View.VISIBLE) {
                    // Builds the target as saveDirPath, a slash, the status file's name, then the
                    // lock extension.
                    String name = new File(statuses.get(i).getPath()).getName();
                    String saveName = saveDirPath + "/" + name + lockSettings.getLockExtension();
                    // A file already saved under that name is not copied again but is still
                    // counted below.
                    if (!(new File(saveName).exists())){
                        File source = new File(statuses.get(i).getPath());
                        File destination = new File(saveName);

                        try {
                            // If this call throws IOException, the plain stream copy is tried
                            // instead. An item that copy fails on too is not counted, and the
                            // task reports the failure.
                            org.apache.commons.io.FileUtils.copyFile(source,destination);
                        } catch (IOException e) {
                            if (!copyFileSafely(source,destination)) {
                                saveFailed = true;
                                continue;
                            }
                        }

                        // The scan is given the saved copy.
                        MediaScannerConnection.scanFile(getActivity(),new String[] { saveName }, null,
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    // The completion callback is empty, so the task does not wait
                                    // for the scan.
                                    public void onScanCompleted(String path, Uri uri) {
                                    }
                                });
                    }
                    // Counted both after a fresh copy and when the file already existed, so
                    // progress reaches selectedCount unless a copy failed.
                    savedCount++;
                    publishProgress(savedCount + "");
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Zeroed before the rescan; reloadStatuses zeroes it again and clears the marks.
            selectedCount = 0;
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }catch (Exception e){}
            reloadStatuses();
            // One toast covers the whole batch: it says "Can't save" if any item failed, even when
            // others were copied.
            Toast.makeText(getActivity(), saveFailed ? "Can't save" : "Saved successfuly", Toast.LENGTH_SHORT)
                    .show();
            hideSelectionBar();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            try {
                progressBar.setProgress(Integer.parseInt(values[0]));
                progressText.setText(values[0] + "/" + selectedCount);
                int progressPercent = (Integer.parseInt(values[0]) * 100) / selectedCount;
                percentText.setText(progressPercent + "%");
            }catch (Exception e){}
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialogBuilder = new AlertDialog.Builder(getActivity(),2131755014);
            dialogBuilder.setTitle("Saving...");
            dialogBuilder.setMessage("Please wait..");
            View dialogView = getLayoutInflater().inflate(R.layout.song_moving_dialog,null);
            dialogBuilder.setView(dialogView);
            progressBar = dialogView.findViewById(R.id.songs_moving_progress);
            progressText = dialogView.findViewById(R.id.songs_moving_text);
            percentText = dialogView.findViewById(R.id.songs_moving_percent);

            progressText.setText("0/" + selectedCount);
            percentText.setText("0%");
            progressBar.setMax(selectedCount);
            progressDialog = dialogBuilder.create();
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Shows a non-cancelable dialog while the first scan runs in the background, then builds the
     * grid.
     */
    private class LoadTask extends AsyncTask<Void, Void, Void> {
        AlertDialog.Builder dialogBuilder;
        AlertDialog dialog;
        @Override
        protected Void doInBackground(Void... voids) {
            // Fills the shared list from the worker thread. The adapter isn't created until
            // onPostExecute, so no view reads the list during the scan.
            scanStatusFiles();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }catch (Exception e){}
            // Building the adapter here, after the scan, is what lets setUserVisibleHint start
            // reloading.
            setupRecyclerView();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialogBuilder = new AlertDialog.Builder(getActivity(),2131755389);
            dialogBuilder.setView(getLayoutInflater().inflate(R.layout.pro_progress_dialog,null));
            dialog = dialogBuilder.create();
            dialog.setCancelable(false);
            dialog.show();
        }
    }
}
