/*
 * Shows the audio files of one hidden folder as a list, plays them, and lets the user select
 * several to delete, share, move or unhide. Loading, moving, unhiding and deleting each run as an
 * AsyncTask: it shows a blocking progress dialog, does the file work in doInBackground and hands
 * the remaining items back to the adapter in onPostExecute. The folder path lives in the static
 * AppToaster.currentFolderPath. Files renamed for sharing are tracked in the static
 * AppToaster.selectedItems until onDestroy restores them. One audioList field serves as the load
 * buffer, the playback queue and each task's working copy, so entering selection stops playback
 * first. An item counts as selected when its visibility value is View.VISIBLE and unselected when
 * it is View.GONE.
 */
package com.nr.gallerylock.Audio;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nr.gallerylock.BaseActivity;
import com.nr.gallerylock.DurationUtils;
import com.nr.gallerylock.R;
import com.nr.gallerylock.Utils.AppToaster;
import com.nr.gallerylock.Utils.FolderPicker;
import com.nr.gallerylock.Utils.LockSettings;
import com.nr.gallerylock.Utils.StorageHelper;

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

public class AudioHiddenActivity extends BaseActivity implements View.OnClickListener {

    Toolbar toolbar;

    /**
     * playerLayout holds the now-playing bar. controlsLayout is the footer shown both during
     * selection and during playback, and leaving either mode hides it.
     */
    LinearLayout selectionLayout,playerLayout,controlsLayout;

    ImageView selectAllIcon, deleteIcon, shareIcon, unhideIcon, stopIcon, playPauseIcon, previousIcon, nextIcon;

    StorageHelper storage;
    private String destinationPath;
    private EditText pathEditText;

    /**
     * Number of items whose flag is View.VISIBLE. It feeds the toolbar title, the share limit, and
     * the maximum and percentage of every task's progress dialog.
     */
    public int selectedCount = 0;
    /**
     * currentIndex is the position of the playing track in audioList, and stays -1 until the first
     * playAudio call. selectedFolderIndex is the row chosen in the move dialog.
     */
    int currentIndex = -1, selectedFolderIndex;


    RecyclerView recyclerView;
    AudioAdapter audioAdapter;
    boolean selectionMode;

    /**
     * Shared buffer whose contents depend on the phase: folder entries while LoadTask runs, the
     * playback queue while a track plays, and the working copy of all items during a move, unhide
     * or delete.
     */
    ArrayList<AudioItem> audioList;
    TextView emptyText, titleText, currentTimeText, durationText;
    /**
     * Created with the activity on the main thread, so progressUpdater and each of its reposts run
     * on the UI thread and may touch views.
     */
    private Handler handler = new Handler();
    /**
     * Supplies the lock extension and its length. It is set in readFolderFromIntent, which must
     * run before any file name is stripped.
     */
    LockSettings lockSettings;

    MediaPlayer mediaPlayer;
    String folderName;
    SeekBar seekBar;
    /**
     * Target paths collected by UnhideTask for a single media scan after its loop.
     */
    List<String> pendingScanPaths;

    /**
     * Refreshes the time labels and seek bar from the player, then reposts itself every 100 ms
     * until removeCallbacks stops it. Any exception, such as one from a null player, skips the
     * repost and so ends the loop.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                long totalDuration = mediaPlayer.getDuration();
                long currentDuration = mediaPlayer.getCurrentPosition();

                durationText.setText("" + DurationUtils.formatTime(totalDuration));
                currentTimeText.setText("" + DurationUtils.formatTime(currentDuration));

                // The seek bar's max is set to 100 in playAudio, and onStopTrackingTouch maps that
                // same scale back with DurationUtils.toPosition.
                int progress = DurationUtils.toProgress(currentDuration, totalDuration);

                seekBar.setProgress(progress);

                handler.postDelayed(this, 100);
            } catch (Exception e) {}
        }
    };

    /**
     * Binds every view the activity uses and installs the toolbar as the action bar.
     * readFolderFromIntent relies on that action bar when it calls getSupportActionBar.
     */
    private void initViews()
    {
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        selectionLayout = (LinearLayout) findViewById(R.id.ll_selection);

        selectAllIcon = (ImageView) findViewById(R.id.iv_selectAll);
        deleteIcon = (ImageView) findViewById(R.id.iv_delete);
        shareIcon = (ImageView) findViewById(R.id.iv_share);
        unhideIcon = (ImageView) findViewById(R.id.iv_unhide);

        playerLayout = (LinearLayout) findViewById(R.id.ll_player);

        stopIcon = (ImageView) findViewById(R.id.iv_stop);
        currentTimeText = (TextView) findViewById(R.id.tv_current_time);
        durationText = (TextView) findViewById(R.id.tv_duration);

        playPauseIcon = (ImageView) findViewById(R.id.iv_play_pause);
        previousIcon = (ImageView) findViewById(R.id.iv_previous);
        nextIcon = (ImageView) findViewById(R.id.iv_next);

        seekBar = (SeekBar) findViewById(R.id.seekBar);

        controlsLayout = (LinearLayout) findViewById(R.id.ll_footer);
        titleText = (TextView) findViewById(R.id.tv_title);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        emptyText = (TextView) findViewById(R.id.emptyText);

        setSupportActionBar(toolbar);

    }


    /**
     * Ends selection mode: it resets the count, tells the adapter to stop selecting, restores the
     * fixed title, hides both bars and rebuilds the menu so item 1 shows instead of item 2. It
     * does not clear the items' flags, so callers run deselectAll first when flags may still be
     * set.
     */
    public void exitSelectionMode() {
        selectedCount = 0;
        audioAdapter.disableSelection();
        toolbar.setTitle("Audios");
        selectionMode = false;
        selectionLayout.setVisibility(View.GONE);
        controlsLayout.setVisibility(View.GONE);
        invalidateOptionsMenu();
    }


    /**
     * Starts selection mode and shows the selection and footer bars. The title switches to the
     * count form from updateTitle, such as 0/12, and invalidateOptionsMenu makes
     * onCreateOptionsMenu swap the visible menu entries.
     */
    public void enterSelectionMode() {
        audioAdapter.enableSelection();
        updateTitle();
        selectionMode = true;
        selectionLayout.setVisibility(View.VISIBLE);
        controlsLayout.setVisibility(View.VISIBLE);
        invalidateOptionsMenu();
    }

    /**
     * Back unwinds one level at a time. A selection is cleared first, then a visible player is
     * stopped, and only after that does the activity close. If any of these steps throws, the
     * activity is simply finished.
     */
    @Override
    public void onBackPressed() {
        try {
            if (selectionMode) {
                deselectAll();
                exitSelectionMode();
            } else {
                if (playerLayout.getVisibility() == View.VISIBLE) {
                    stopPlayback();
                } else {
                    finish();
                }
            }
        } catch (Exception e) {
            finish();
        }
    }

    /**
     * Shows the selected count over the adapter's count(), for example 3 selected of 12 gives
     * 3/12.
     */
    public void updateTitle() {
        toolbar.setTitle(selectedCount + "/" + audioAdapter.count());
    }

    /**
     * All selection and player buttons share this handler and are told apart by view id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_selectAll:
                // Select-all toggles: when every item is already selected, it clears them all
                // instead.
                if(selectedCount==audioAdapter.items.size())
                    deselectAll();
                else
                    selectAll();
                break;

            case R.id.iv_delete:
                showDeleteDialog();
                break;

            case R.id.iv_share:
                shareSelected();
                break;

            case R.id.iv_unhide:
                showUnhideDialog();
                break;

            case R.id.iv_stop:
                stopPlayback();
                break;

            case R.id.iv_previous:
                // At the first track, previous does nothing. Otherwise the track before plays from
                // the current audioList without reloading it.
                if (currentIndex == 0) {
                } else {
                    int previousIndex = currentIndex - 1;
                    playAudio(null, previousIndex, false);

                }
                break;

            case R.id.iv_next:
                // At the last track, next does nothing, matching the completion listener, which
                // also stops there.
                if (currentIndex == audioList.size() - 1) {
                } else {
                    int nextIndex = currentIndex + 1;
                    playAudio(null, nextIndex, false);
                }
                break;

            case R.id.iv_play_pause:
                // Before the first playAudio there is no player, so the button does nothing. The
                // icon shows the action the next tap will take: play while paused, pause while
                // playing.
                if(mediaPlayer!=null)
                {
                    if (mediaPlayer.isPlaying()) {
                        playPauseIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_play));
                        mediaPlayer.pause();
                    } else {
                        playPauseIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_pause));
                        mediaPlayer.start();
                    }
                }

                break;


        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_hidden);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // Order matters. initViews sets the action bar that readFolderFromIntent titles,
        // readFolderFromIntent sets the folder path and lockSettings that LoadTask reads, and the
        // listeners need the bound views.
        initViews();
        readFolderFromIntent();
        setClickListeners();

        new LoadTask().execute();


    }

    /**
     * Keeps the folder path in the static AppToaster.currentFolderPath. If the intent carries no extras,
     * the value from an earlier screen is reused. The folder name is the last path segment, for
     * example ".../Hidden/Music" gives "Music".
     */
    private void readFolderFromIntent() {
        lockSettings = new LockSettings();

        if (getIntent().getExtras() != null) {
            AppToaster.currentFolderPath = getIntent().getExtras().getString("folderPath");
        }
        String[] pathParts = AppToaster.currentFolderPath.split("/");

        folderName = pathParts[pathParts.length - 1];
        getSupportActionBar().setTitle(folderName);
    }


    private void setClickListeners() {
        selectAllIcon.setOnClickListener(this);
        deleteIcon.setOnClickListener(this);
        shareIcon.setOnClickListener(this);
        unhideIcon.setOnClickListener(this);

        playPauseIcon.setOnClickListener(this);
        nextIcon.setOnClickListener(this);
        previousIcon.setOnClickListener(this);
        stopIcon.setOnClickListener(this);
    }

    /**
     * Runs on LoadTask's background thread and appends one unselected item per entry of the
     * current folder to audioList, which LoadTask.onPreExecute has emptied. Every entry is added
     * whatever its type; only the displayed name is changed.
     */
    private void loadAudioFiles() {

        File targetFiles[] = new File(AppToaster.currentFolderPath).listFiles();

        for (int d = 0; d < targetFiles.length; d++) {


            File fileEntry = targetFiles[d];
            String name = fileEntry.getName();
            // Hide the lock extension from the displayed name
            if (name.length() > lockSettings.getKeyLength()) {
                // Only the last getKeyLength() characters are compared, ignoring case. With a key
                // length of 4, a 12-character name ending in the extension is shown by its first 8
                // characters, and names no longer than the key stay as they are.
                if (name.substring(name.length() - lockSettings.getKeyLength()).equalsIgnoreCase(lockSettings.getLockExtension())) {
                    name = name.substring(0, name.length() - lockSettings.getKeyLength());
                }
            }


            // The item keeps the real on-disk path, locked name included, while the list shows the
            // stripped name.
            AudioItem audioItem = new AudioItem(fileEntry.getAbsolutePath(), name, View.GONE);
            audioList.add(audioItem);


        }
        // Sorting uses FileNameComparator, so order follows the on-disk names rather than the
        // stripped display names.
        Collections.sort(audioList, new FileNameComparator());

    }

    /**
     * Offers every entry of the current folder's parent, the current folder included, as a move
     * target. Picking the current folder just leaves selection mode; any other choice starts a
     * MoveTask into that folder's path.
     */
    private void showFolderPicker() {
        // Reset to 0 to match the row checked by default, so pressing OK without a tap picks the
        // first name.
        selectedFolderIndex = 0;

        final ArrayList<String> folderNames = new ArrayList<String>();

        final ArrayList<String> folderPaths = new ArrayList<String>();
        File parentFile = new File(new File(AppToaster.currentFolderPath).getParent());
        for (File folder : parentFile.listFiles()) {
            folderNames.add(folder.getName());
            folderPaths.add(folder.getAbsolutePath());
        }

        // Names and full paths share one parent, so sorting both lists with the same comparator
        // keeps index i in folderNames matching index i in folderPaths.
        Collections.sort(folderNames, new Comparator<String>() {
            public int compare(String a, String b) {
                return a.compareToIgnoreCase(b);
            }
        });

        Collections.sort(folderPaths, new Comparator<String>() {
            public int compare(String a, String b) {
                return a.compareToIgnoreCase(b);
            }
        });

        AlertDialog.Builder builderSingle = new AlertDialog.Builder(AudioHiddenActivity.this, R.style.AppCompatAlertDialogStyle);
        builderSingle.setTitle("Choose folder");
        builderSingle.setSingleChoiceItems(folderNames.toArray(new CharSequence[folderNames.size()]), 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedFolderIndex = which;
            }
        });

        builderSingle.setPositiveButton("ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Compared by name with folderName, the last segment of the current path.
                if (folderName.equals(folderNames.get(selectedFolderIndex))) {
                    deselectAll();
                    exitSelectionMode();
                } else {
                    new MoveTask(folderPaths.get(selectedFolderIndex)).execute();

                }

            }
        });


        builderSingle.setNegativeButton("cancel", null);
        builderSingle.create().show();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Visibility is set by position in menu_audio_hidden: item 1 only outside selection, item
        // 2 only inside it, and item 0 only while the adapter holds items. Reordering the menu
        // resource changes which entries these lines affect.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_audio_hidden, menu);

        if (selectionMode) {
            menu.getItem(1).setVisible(false);
            menu.getItem(2).setVisible(true);
        } else {
            menu.getItem(1).setVisible(true);
            menu.getItem(2).setVisible(false);
        }

        // Before LoadTask's first onPostExecute there is no adapter, so item 0 stays hidden.
        if (audioAdapter != null) {
            if(audioAdapter.items!=null)
            {
                if (audioAdapter.items.size() > 0)
                    menu.getItem(0).setVisible(true);
                else
                    menu.getItem(0).setVisible(false);
            }
            else
                menu.getItem(0).setVisible(false);
        }
        else
            menu.getItem(0).setVisible(false);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {

        // Releases the player first, then restores any files that shareSelected left renamed.
        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
        } catch (Exception e) {}

        // Put the lock extension back on files that were renamed for sharing
        if (AppToaster.selectedItems != null && AppToaster.selectedItems.size() > 0) {
            // Each recorded path is the name without the lock extension, so appending the
            // extension returns the file to its locked name.
            for (String path : AppToaster.selectedItems) {
                File temp = new File(path);
                String parent = temp.getParent();
                String fileName = temp.getName();
                temp.renameTo(new File(parent, fileName + lockSettings.getLockExtension()));
            }
            // The static list is cleared and dropped, so a later screen starts with no renames
            // pending.
            AppToaster.selectedItems.clear();
            AppToaster.selectedItems = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // One menu entry toggles selection. In selection mode it clears the selection and
            // leaves; otherwise it enters, but only if there is at least one item.
            case R.id.action_deselect:
                if (selectionMode) {
                    deselectAll();
                    exitSelectionMode();
                } else {
                    if (audioAdapter.items.size() > 0) {
                        // As with a long press, selecting stops playback: the tasks that act on
                        // the selection reuse audioList, the list the player steps through.
                        stopPlayback();
                        enterSelectionMode();
                    }
                }
                break;

            case R.id.action_move:
                showFolderPicker();
                break;

            case R.id.action_unhide:

                // Playback stops before AudioListActivity opens. Request code 555 makes
                // onActivityResult reload this folder when that screen returns.
                stopPlayback();

                Intent intent = new Intent(this, AudioListActivity.class);
                startActivityForResult(intent, 555);
                break;

            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks for confirmation only when something is selected. On confirm, audioList is reloaded
     * with every adapter item, so DeleteTask can remove the deleted ones and leave the survivors.
     */
    private void showDeleteDialog() {
        if (selectedCount > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(AudioHiddenActivity.this, R.style.AppCompatAlertDialogStyle);
            builder.setMessage("Are you sure want to delete?");

            builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (audioList == null) {
                        audioList = new ArrayList<>();
                    } else {
                        audioList.clear();
                    }
                    audioList.addAll(audioAdapter.items);
                    new DeleteTask().execute();
                }
            });
            builder.setNegativeButton("cancel", null);
            final AlertDialog dialog = builder.create();
            dialog.show();

        } else {
            AppToaster.showLongToast(AudioHiddenActivity.this, "Select Audio first");
        }
    }

    /**
     * Clears every item's selection flag, resets the count, refreshes the title and redraws the
     * list. It leaves selection mode on; exitSelectionMode turns it off.
     */
    private void deselectAll() {
        for (AudioItem p : audioAdapter.items) {
            p.setVisibility(View.GONE);
            selectedCount = 0;
        }
        updateTitle();
        audioAdapter.notifyDataSetChanged();
    }

    /**
     * Moves a file and returns whether it worked; callers keep the item of a failed move.
     */
    private boolean moveFileSafely(File sourceFile, File targetFile) {
        try {
            // An IOException from moveFile and any other exception both become false.
            moveFile(sourceFile.getAbsolutePath(), targetFile.getAbsolutePath());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // Copies the input file to the output path, then deletes the input
    public void moveFile(String inputPath, String outputPath) throws IOException {


        // The input opens first, so if it cannot be opened no output file is created. The outer
        // finally closes the input even when the output cannot be opened.
        InputStream in = new FileInputStream(inputPath);

        try {
            OutputStream out = new FileOutputStream(outputPath);

            try {

                // Copies in 1024-byte chunks. read returns -1 at end of file, which ends the loop.
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }

                // The source is deleted only after the whole copy ran without an exception, and
                // before the output is closed.
                File fdelete = new File(inputPath);
                if (fdelete.exists()) {
                    fdelete.delete();

                }
            } finally {
                out.close();

            }
        } finally {
            in.close();

        }
    }


    /**
     * The default target is the folder name under one of two storage roots, chosen by the static
     * AppToaster.decoyMode flag. The user can edit it or browse to another folder before
     * confirming.
     */
    private void showUnhideDialog() {
        if (selectedCount > 0) {

            // StorageHelper is built and set up again on each call before its roots are read.
            storage = new StorageHelper();
            storage.setup();
            if (AppToaster.decoyMode)
                destinationPath = storage.getRootDirectory() + "/" + folderName;
            else
                destinationPath = storage.getRootPath() + "/" + folderName;


            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
            builder.setMessage("Select the folder where you want to unhide?");

            View v = getLayoutInflater().inflate(R.layout.folder_dialog, null);

            pathEditText = (EditText) v.findViewById(R.id.edt_path);
            ImageView browseIcon = (ImageView) v.findViewById(R.id.iv_browse);

            pathEditText.setText(destinationPath);
            // Puts the cursor at the end of the path so the folder name can be edited directly.
            pathEditText.setSelection(pathEditText.getText().toString().length());

            builder.setView(v);
            builder.setPositiveButton("Unhide", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The field's text, typed or picked, is the target.
                    destinationPath = pathEditText.getText().toString();
                    // As with delete, audioList starts as all adapter items, and UnhideTask
                    // removes each one it moves.
                    if (audioList == null) {
                        audioList = new ArrayList<>();
                    } else {
                        audioList.clear();
                    }
                    audioList.addAll(audioAdapter.items);
                    new UnhideTask().execute();
                }
            });
            builder.setNegativeButton("cancel", null);
            final AlertDialog dialog = builder.create();
            dialog.show();

            // The browse listener is attached after show, once the dialog and its field exist. A
            // non-empty folder from FolderPicker replaces the text, and an empty result leaves the
            // field unchanged.
            browseIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final FolderPicker dialog = new FolderPicker();
                    dialog.setListener(new FolderPicker.OnFolderSelectedListener() {
                        public String onFolderSelected(String folder) {


                            if (!folder.equalsIgnoreCase("")) {
                                pathEditText.setText(folder);
                                pathEditText.setSelection(pathEditText.getText().toString().length());
                                destinationPath = folder;
                            }

                            return null;
                        }
                    });
                    dialog.show(AudioHiddenActivity.this);
                }
            });
        } else {
            AppToaster.showLongToast(AudioHiddenActivity.this, "Select Audio first");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);

        // Request 555 comes from the AudioListActivity launch, and the folder reloads whatever the
        // result code.
        if(requestCode==555)
        {
            new LoadTask().execute();
        }


    }

    /**
     * Hides the player and controls, stops playback if it is running and ends the time refresh.
     * audioList is emptied, so next and previous have nothing to index until playAudio loads a
     * list again.
     */
    public void stopPlayback() {

        playerLayout.setVisibility(View.GONE);
        controlsLayout.setVisibility(View.GONE);

        // stop is called only while playing, so a paused player stays paused. playAudio's reset
        // clears either state on the next track.
        if(mediaPlayer!=null)
        {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
        }

        audioList.clear();

        // Removes the queued refresh so the hidden time labels stop updating.
        handler.removeCallbacks(progressUpdater);

    }


    /**
     * Orders items by the file name of their path, ignoring case, so B.mp3 sorts after a.mp3. The
     * folder part of the path plays no role.
     */
    public class FileNameComparator implements Comparator<AudioItem> {
        public int compare(AudioItem left, AudioItem right) {
            File file1 = new File(left.getPath());
            File file2 = new File(right.getPath());
            return file1.getName().compareToIgnoreCase(file2.getName());
        }
    }

    /**
     * Plays audioList[position] from the start. With isFirst true, audioList is first replaced by
     * items, so position indexes that list. With false, items is ignored and may be null, as in
     * the next, previous and completion calls. The player is created once and reused for every
     * track.
     */
    public void playAudio(final ArrayList<AudioItem> items, int position, boolean isFirst) {


        playerLayout.setVisibility(View.VISIBLE);
        controlsLayout.setVisibility(View.VISIBLE);


        currentIndex = position;

        if (isFirst) {
            audioList.clear();
            audioList.addAll(items);
        }

        // The seek listener is set again on each call. It reads the shared mediaPlayer field, so
        // it acts on whichever track is current.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Pausing the refresh while the thumb is dragged keeps the updater from moving the
                // bar back under the finger.
                handler.removeCallbacks(progressUpdater);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int totalDuration = mediaPlayer.getDuration();
                // Maps the bar's 0 to 100 scale back to milliseconds of the current track before
                // seeking, then restarts the refresh.
                int currentPosition = DurationUtils.toPosition(seekBar.getProgress(), totalDuration);
                mediaPlayer.seekTo(currentPosition);
                handler.removeCallbacks(progressUpdater);
                scheduleProgressUpdate();
            }

        });


        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }

            // reset returns a reused player to the idle state that setDataSource needs. prepare
            // then loads synchronously, before start.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(audioList.get(currentIndex).getPath());
            mediaPlayer.prepare();
            mediaPlayer.start();
            seekBar.setProgress(0);
            seekBar.setMax(100);
            scheduleProgressUpdate();


            // When a track ends, the next one in audioList plays through a recursive playAudio
            // call. After the last track, playback just stops.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (currentIndex == audioList.size() - 1) {
                    } else {
                        playAudio(null, currentIndex + 1, false);
                    }
                }
            });

            String path = audioList.get(currentIndex).getPath();
            File tempFile = new File(path);


            String songName = tempFile.getName();
            // The title drops the lock extension first and then a trailing .mp3 in any letter
            // case, so Track.mp3 becomes Track. Other extensions stay in the title.
            if (songName.length() > lockSettings.getKeyLength()) {
                if (songName.substring(songName.length() - lockSettings.getKeyLength()).equalsIgnoreCase(lockSettings.getLockExtension())) {
                    songName = songName.substring(0, songName.length() - lockSettings.getKeyLength());

                }

            }


            if (songName.endsWith(".mp3") || songName.endsWith(".MP3") || songName.endsWith(".Mp3") || songName.endsWith(".mP3")) {
                songName = songName.substring(0, songName.length() - 4);
            }


            titleText.setText(songName);
            playPauseIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_pause));

        } catch (IOException e) {
            // A failure to read or prepare only prints the trace. The player bar stays visible,
            // and currentIndex already points at the failed track.
            e.printStackTrace();
        }
    }

    /**
     * Queues the first refresh 100 ms ahead; after that, progressUpdater reposts itself.
     */
    public void scheduleProgressUpdate() {
        handler.postDelayed(progressUpdater, 100);
    }

    /**
     * Reloads the folder. onPreExecute empties audioList and shows a loading dialog that cannot be
     * cancelled, doInBackground fills audioList off the UI thread, and onPostExecute hands it to
     * the adapter.
     */
    private class LoadTask extends AsyncTask<Void, Void, Void> {
        AlertDialog.Builder dialogBuilder;
        AlertDialog dialog;
        @Override
        protected Void doInBackground(Void... voids) {
            loadAudioFiles();
            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {}


            // The adapter, layout manager and divider are set up only on the first load. Later
            // loads, such as after request 555, just replace the items, so no second divider is
            // added.
            if (audioAdapter == null) {
                audioAdapter = new AudioAdapter(AudioHiddenActivity.this);
                recyclerView.setLayoutManager(new LinearLayoutManager(AudioHiddenActivity.this));
                DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(AudioHiddenActivity.this, new LinearLayoutManager(AudioHiddenActivity.this).getOrientation());
                recyclerView.addItemDecoration(dividerItemDecoration);
                recyclerView.setAdapter(audioAdapter);
                audioAdapter.setItems(audioList);
            } else {
                audioAdapter.setItems(audioList);
            }

            audioList.clear();


            // The empty text and, through invalidateOptionsMenu, menu item 0 both follow whether
            // the folder has any items.
            if (audioAdapter.items.size() > 0)
                emptyText.setVisibility(View.GONE);
            else
                emptyText.setVisibility(View.VISIBLE);

            invalidateOptionsMenu();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (audioList == null) {
                audioList = new ArrayList<>();
            } else {
                audioList.clear();
            }

            dialogBuilder = new AlertDialog.Builder(AudioHiddenActivity.this, R.style.DialogTheme);
            View layout = getLayoutInflater().inflate(R.layout.loading_dialog, null);
            dialogBuilder.setView(layout);
            dialog = dialogBuilder.create();

            dialog.setCancelable(false);
            dialog.show();
        }

    }
    /**
     * Moves each selected item into targetFolder with its locked name unchanged. audioList starts
     * as every adapter item and loses each one that moved; the rest go back to the adapter.
     */
    public class MoveTask extends AsyncTask<Void, String, Void> {
        String targetFolder;
        TextView progressText, percentText;
        ProgressBar progressBar;
        AlertDialog.Builder dialogBuilder;
        AlertDialog dialog;
        public MoveTask( String path) {
            this.targetFolder = path;
        }

        @Override
        protected Void doInBackground(Void... params) {

            // count numbers the processed items for the progress dialog. It advances even when a
            // move fails.
            int count = 0;
            for (int i = 0; i < audioAdapter.items.size(); i++) {
                if (audioAdapter.items.get(i).getVisibility() == View.VISIBLE) {
                    String sourcePath = audioAdapter.items.get(i).getPath();
                    String name = new File(sourcePath).getName();

                    // mkdir creates only the last level of the path.
                    File file = new File(targetFolder);
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    File targetFile = new File(file + "/" + name);

                    // Prefix a number until the target name is free
                    int index = 1;
                    // The plain name is tried first, then a number is prefixed: with a.mp3 and
                    // 1a.mp3 taken, the target becomes 2a.mp3. The loop stops once index reaches
                    // 500.
                    while (index < 500) {
                        if (!new File(targetFile.getAbsolutePath()).exists()) {
                            break;
                        } else {
                            targetFile = new File(file + "/" + index + name);
                            index++;
                        }
                    }

                    File sourceFile = new File(audioAdapter.items.get(i).getPath());

                    // shareSelected renames shared files to their name without the lock extension
                    // until onDestroy runs. So when the recorded path is missing, the stripped
                    // name in the same folder is used instead.
                    if (!sourceFile.exists()) {
                        String audioName = sourceFile.getName();
                        if (audioName.length() > lockSettings.getKeyLength()) {
                            if (audioName.substring(audioName.length() - lockSettings.getKeyLength()).equalsIgnoreCase(lockSettings.getLockExtension())) {
                                audioName = name.substring(0, audioName.length() - lockSettings.getKeyLength());
                            }
                        }

                        sourceFile = new File(sourceFile.getParent(), audioName);
                    }


                    try {
                        // FileUtils.moveFile renames when it can and otherwise copies and deletes.
                        // It throws an IOException, for example when the target already exists.
                        org.apache.commons.io.FileUtils.moveFile(sourceFile, targetFile);
                        audioList.remove(audioAdapter.items.get(i));
                    } catch (IOException ioException) {
                        // The first move call reports failure by throwing IOException. The
                        // fallback copies the bytes and deletes the source. The item is dropped
                        // from the list only if that worked.
                        if (moveFileSafely(sourceFile,targetFile))
                            audioList.remove(audioAdapter.items.get(i));
                    }

                    count++;
                    publishProgress(count + "");

                    // Scanning the new path lets the media store pick up the file at its new
                    // location. The scan result is not used.
                    MediaScannerConnection.scanFile(AudioHiddenActivity.this, new String[]{targetFile.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {

                        }
                    });



                }

            }
            return null;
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

            // Only the items that were not moved remain, none of them selected. The empty text
            // then tells the user how to add more.
            audioAdapter.setItems(audioList);
            audioList.clear();
            if (audioAdapter.items.size() == 0) {
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText("Tap on (+) icon to hide audios");
            }

            // Items whose move failed are still marked selected, so their flags are cleared before
            // selection mode ends.
            deselectAll();
            exitSelectionMode();

        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            try {
                progressBar.setProgress(Integer.parseInt(values[0]));
                progressText.setText(values[0] + "/" + selectedCount);

                // percent is count times 100 over selectedCount, so 3 of 4 gives 75. A zero
                // selectedCount throws here, and the catch leaves the percent text as it was.
                int percent = (Integer.parseInt(values[0]) * 100) / selectedCount;
                percentText.setText(percent + "%");

            } catch (Exception e) {
            }

        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Unlike delete and unhide, which seed audioList in their dialogs, the move seeds it
            // here.
            if (audioList == null) {
                audioList = new ArrayList<>();
            } else {
                audioList.clear();
            }
            audioList.addAll(audioAdapter.items);

            dialogBuilder = new AlertDialog.Builder(AudioHiddenActivity.this, R.style.AppCompatAlertDialogStyle);
            dialogBuilder.setTitle("Moving...");
            dialogBuilder.setMessage("Please wait..");
            View layout = getLayoutInflater().inflate(R.layout.progress_dialog, null);
            dialogBuilder.setView(layout);
            progressBar = (ProgressBar) layout.findViewById(R.id.progressBar);
            progressText = (TextView) layout.findViewById(R.id.countText);
            percentText = (TextView) layout.findViewById(R.id.percentText);
            progressText.setText("0/" + selectedCount);
            percentText.setText("0%");

            progressBar.setMax(selectedCount);
            dialog = dialogBuilder.create();

            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Moves each selected item to destinationPath under its name without the lock extension, then
     * asks the media scanner to index all new paths in one batch. audioList, seeded by the unhide
     * dialog, loses each moved item, and the rest go back to the adapter.
     */
    public class UnhideTask extends AsyncTask<Void, String, Void> {
        TextView progressText, percentText;
        ProgressBar progressBar;
        AlertDialog.Builder dialogBuilder;
        AlertDialog dialog;


        @Override
        protected Void doInBackground(Void... params) {
            int count = 0;
            for (int i = 0; i < audioAdapter.items.size(); i++) {
                if (audioAdapter.items.get(i).getVisibility() == View.VISIBLE) {

                    String sourcePath = audioAdapter.items.get(i).getPath();
                    String name = new File(sourcePath).getName();

                    // Stripping the lock extension here gives the file its plain name at the
                    // target, whereas MoveTask keeps the locked name.
                    if (name.length() > lockSettings.getKeyLength()) {
                        if (name.substring(name.length() - lockSettings.getKeyLength()).equalsIgnoreCase(lockSettings.getLockExtension())) {
                            name = name.substring(0, name.length() - lockSettings.getKeyLength());
                        }
                    }

                    // destinationPath is read on the background thread; the dialog set it before
                    // the task started.
                    File file = new File(destinationPath);
                    if (!file.exists()) {
                        file.mkdir();
                    }

                    File targetFile = new File(file + "/" + name);

                    // Prefix a number until the target name is free
                    int index = 1;
                    while (index < 500) {
                        if (!new File(targetFile.getAbsolutePath()).exists()) {
                            break;
                        } else {
                            targetFile = new File(file + "/" + index + name);
                            index++;
                        }
                    }

                    File sourceFile = new File(audioAdapter.items.get(i).getPath());

                    if (!sourceFile.exists()) {
                        String audioName = sourceFile.getName();
                        if (audioName.length() > lockSettings.getKeyLength()) {
                            if (audioName.substring(audioName.length() - lockSettings.getKeyLength()).equalsIgnoreCase(lockSettings.getLockExtension())) {
                                audioName = audioName.substring(0, audioName.length() - lockSettings.getKeyLength());
                            }
                        }

                        sourceFile = new File(sourceFile.getParent(), audioName);
                    }

                    try {
                        org.apache.commons.io.FileUtils.moveFile(sourceFile, targetFile);
                        audioList.remove(audioAdapter.items.get(i));
                    } catch (IOException ioException) {
                        if (moveFileSafely(sourceFile,targetFile))
                            audioList.remove(audioAdapter.items.get(i));
                    }

                    // The target path is queued for scanning whether or not the move worked.
                    pendingScanPaths.add(targetFile.getAbsolutePath());
                    count++;
                    publishProgress(count + "");

                }

            }
            return null;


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

            // The scan runs once, after every file has been processed.
            rescanPendingFiles();


            // The adapter receives the items that were not unhidden, none of them selected. The
            // empty text is shown once the folder has nothing left.
            audioAdapter.setItems(audioList);
            audioList.clear();

            if (audioAdapter.items.size() == 0) {
                emptyText.setVisibility(View.VISIBLE);
            }


            // Items whose unhide failed stay selected, so their flags are cleared before selection
            // mode ends.
            deselectAll();
            exitSelectionMode();
            invalidateOptionsMenu();

        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);

            try {
                progressBar.setProgress(Integer.parseInt(values[0]));
                progressText.setText(values[0] + "/" + selectedCount);

                int percent = (Integer.parseInt(values[0]) * 100) / selectedCount;
                percentText.setText(percent + "%");

            } catch (Exception e) {
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pendingScanPaths = new ArrayList<>();


            dialogBuilder = new AlertDialog.Builder(AudioHiddenActivity.this, R.style.AppCompatAlertDialogStyle);
            dialogBuilder.setTitle("Unhiding...");
            dialogBuilder.setMessage("Please wait..");
            View layout = getLayoutInflater().inflate(R.layout.progress_dialog, null);
            dialogBuilder.setView(layout);
            progressBar = (ProgressBar) layout.findViewById(R.id.progressBar);
            progressText = (TextView) layout.findViewById(R.id.countText);
            percentText = (TextView) layout.findViewById(R.id.percentText);
            progressText.setText("0/" + selectedCount);
            percentText.setText("0%");

            progressBar.setMax(selectedCount);
            dialog = dialogBuilder.create();

            dialog.setCancelable(false);
            dialog.show();
        }

    }

    /**
     * Copies the queued paths to an array, empties the list and passes the array to
     * MediaScannerConnection.scanFile with the application context. The completion callback does
     * nothing.
     */
    private void rescanPendingFiles() {

        String[] files = pendingScanPaths.toArray(new String[pendingScanPaths.size()]);
        pendingScanPaths.clear();
        MediaScannerConnection.scanFile(this.getApplicationContext(), files, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) { }
        });

    }

    /**
     * Marks every item selected, sets the count to the list size, then refreshes the title and
     * redraws the list.
     */
    private void selectAll() {
        for (AudioItem p : audioAdapter.items) {
            p.setVisibility(View.VISIBLE);
            selectedCount = audioAdapter.items.size();
        }
        updateTitle();
        audioAdapter.notifyDataSetChanged();
    }

    /**
     * Shares up to 10 selected files through the system chooser. Each file is first renamed to its
     * name without the lock extension, and the new path goes into AppToaster.selectedItems, which
     * onDestroy walks to restore the extension. Adapter items keep their old paths, which is why
     * the tasks fall back to the stripped name.
     */
    private void shareSelected() {

        if (AppToaster.selectedItems == null)
            AppToaster.selectedItems = new ArrayList<>();


        ArrayList<Uri> list = new ArrayList();
        if(selectedCount>0)
        {
            // A selectedCount below 11 allows at most 10 files. More than that shows a toast and
            // shares nothing.
            if(selectedCount<11)
            {
                for (int i = 0; i < audioAdapter.items.size(); i++) {
                    if (audioAdapter.items.get(i).getVisibility() == View.VISIBLE) {
                        File temp = new File(audioAdapter.items.get(i).getPath());
                        String parent = temp.getParent();

                        // Strip the lock extension so other apps can read the file; restored in onDestroy
                        String fileName = temp.getName();
                        if(fileName.length()>lockSettings.getKeyLength())
                        {
                            if(fileName.substring(fileName.length()-lockSettings.getKeyLength()).equalsIgnoreCase(lockSettings.getLockExtension()))
                            {
                                fileName = fileName.substring(0,fileName.length()-lockSettings.getKeyLength());
                            }
                        }

                        File dest = new File(parent, fileName);
                        temp.renameTo(dest);
                        // A path already recorded, for example from sharing the same file twice,
                        // is not added again, so onDestroy renames it once.
                        if(!AppToaster.selectedItems.contains(dest.getAbsolutePath())) {
                            AppToaster.selectedItems.add(dest.getAbsolutePath());
                        }
                        list.add(Uri.fromFile(dest));
                    }
                }

                Intent intent = new Intent();
                // One file goes as ACTION_SEND with a single stream; two or more go as
                // ACTION_SEND_MULTIPLE with the whole list.
                if (list.size() == 1) {
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_STREAM, list.get(0));
                } else {
                    intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, list);
                }
                intent.setType("audio/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
            else
            {
                AppToaster.showLongToast(this, "Maximum 10 files limit for share");
                onResume();
            }

        }
        else
        {
            AppToaster.showLongToast(AudioHiddenActivity.this, "Select audio first");
        }
    }

    /**
     * Deletes each selected file and removes its item from audioList, which showDeleteDialog
     * filled with every adapter item. onPostExecute gives the rest back to the adapter.
     */
    private class DeleteTask extends AsyncTask<Void, String, Void> {
        TextView progressText, percentText;
        ProgressBar progressBar;
        AlertDialog.Builder dialogBuilder;
        AlertDialog dialog;

        @Override
        protected Void doInBackground(Void... params) {
            int count = 0;
            for (int i = 0; i < audioAdapter.items.size(); i++) {
                if (audioAdapter.items.get(i).getVisibility() == View.VISIBLE) {

                    File file = new File(audioAdapter.items.get(i).getPath());

                    String name = file.getName();

                    // A missing path is treated as a file renamed by shareSelected, so the name
                    // without the lock extension is deleted instead.
                    if(file.exists())
                    {
                        file.delete();
                    }
                    else
                    {
                        if (name.length() > lockSettings.getKeyLength()) {
                            if (name.substring(name.length() - lockSettings.getKeyLength()).equalsIgnoreCase(lockSettings.getLockExtension())) {
                                name = name.substring(0, name.length() - lockSettings.getKeyLength());
                            }
                        }

                        File tempFile = new File(file.getParent(), name);
                        tempFile.delete();
                    }

                    // The item is removed whatever delete returned, so the list no longer shows
                    // it.
                    audioList.remove(audioAdapter.items.get(i));
                    count++;

                    publishProgress(count + "");
                }
            }
            return null;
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
            audioAdapter.setItems(audioList);
            audioList.clear();
            if (audioAdapter.items.size() == 0) {
                emptyText.setVisibility(View.VISIBLE);
            }
            // Only unselected items remain, so exitSelectionMode is enough without deselectAll.
            exitSelectionMode();
            invalidateOptionsMenu();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            try {
                progressBar.setProgress(Integer.parseInt(values[0]));
                progressText.setText(values[0] + "/" + selectedCount);

                int percent = (Integer.parseInt(values[0]) * 100) / selectedCount;
                percentText.setText(percent + "%");

            } catch (Exception e) {
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialogBuilder = new AlertDialog.Builder(AudioHiddenActivity.this, R.style.AppCompatAlertDialogStyle);
            dialogBuilder.setTitle("Deleting...");
            dialogBuilder.setMessage("Please wait..");
            View layout = getLayoutInflater().inflate(R.layout.progress_dialog, null);
            dialogBuilder.setView(layout);
            progressBar = (ProgressBar) layout.findViewById(R.id.progressBar);
            progressText = (TextView) layout.findViewById(R.id.countText);
            percentText = (TextView) layout.findViewById(R.id.percentText);
            progressText.setText("0/" + selectedCount);
            percentText.setText("0%");

            // The dialog's maximum is selectedCount, read before any item is processed.
            progressBar.setMax(selectedCount);
            dialog = dialogBuilder.create();

            dialog.setCancelable(false);
            dialog.show();
        }
    }

}
