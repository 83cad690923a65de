/*
 * Shows the images of one folder full-screen in a swipeable pager, with toolbar and bottom-bar
 * actions to rotate, share, delete and unhide, plus a timed slideshow. onCreate wires the views,
 * reads the folder path, start position and slideshow delay, then starts a background task that
 * lists the folder newest first. That task hands the list to ImagePagerAdapter before the pager is
 * set up. Names ending in the lock extension are shown without it. Sharing temporarily renames a
 * file without the extension and records its path in AppToaster.selectedItems; the next rotate,
 * delete or unhide, or onDestroy, renames those files back.
 */
package com.nr.gallerylock.Image;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.nr.gallerylock.BaseActivity;
import com.nr.gallerylock.R;
import com.nr.gallerylock.Utils.AppToaster;
import com.nr.gallerylock.Utils.FolderPicker;
import com.nr.gallerylock.Utils.LockSettings;
import com.nr.gallerylock.Utils.PreferenceHelper;
import com.nr.gallerylock.Utils.StorageHelper;
import com.nr.gallerylock.Utils.ViewPagerCustomDuration;
import com.nr.gallerylock.transitions.CubeTransformer;
import com.nr.gallerylock.transitions.DepthTransformer;
import com.nr.gallerylock.transitions.StackTransformer;
import com.nr.gallerylock.transitions.ZoomOutTransformer;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Serves as the click listener for the four bottom-bar buttons; onClick dispatches on the view id.
 */
public class FullScreenImageActivity extends BaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private ViewPagerCustomDuration viewPager;
    private ImagePagerAdapter pagerAdapter;
    /**
     * Index of the page on screen: set from the intent, kept in step by pageChangeListener, and
     * used by share, delete and unhide.
     */
    private int position;
    String folderPath;
    /**
     * Filled off the main thread by loadImageFiles and handed to the adapter; every later action
     * reads pagerAdapter.images instead.
     */
    ArrayList<ImageItem2> images;
    /**
     * Supplies the lock extension and its length, used everywhere a display name is derived.
     */
    LockSettings suffixHelper;
    PreferenceHelper settings;
    String folderName;
    /**
     * Milliseconds between slideshow steps, derived from a stored setting index in
     * readIntentAndSettings.
     */
    int slideshowDelay;

    ImageView rotateButton;
    ImageView shareButton;
    ImageView deleteButton;
    ImageView unhideButton;
    LinearLayout bottomBar;

    /**
     * Once true, the posted slideshow runnable neither advances nor reposts itself, which ends the
     * loop.
     */
    boolean slideshowPaused = false;

    /**
     * Tells onBackPressed to stop the slideshow instead of toggling chrome or finishing.
     */
    boolean slideshowRunning = false;
    /**
     * Runs the slideshow steps; onDestroy drops any step still posted.
     */
    final Handler handler = new Handler();
    /**
     * Destination directory for unhide; prefilled in showUnhideDialog, replaced by a non-empty
     * folder-picker choice, and read from the text field when Unhide is pressed.
     */
    String unhideFolder;
    private EditText folderInput;
    RelativeLayout rootLayout;

    private void bindClickListeners() {
        this.rotateButton.setOnClickListener(this);
        this.shareButton.setOnClickListener(this);
        this.deleteButton.setOnClickListener(this);
        this.unhideButton.setOnClickListener(this);
    }

    /**
     * Undoes the renames made by shareCurrentImage by appending the lock extension to each
     * recorded path. It then clears the shared list and sets it to null, so the next share starts
     * a new one. Runs before rotate, delete and unhide so those act on the locked names.
     */
    private void restoreRenamedFiles() {

        ArrayList<String> sharedPaths = AppToaster.selectedItems;
        if (sharedPaths != null && sharedPaths.size() > 0) {
            for (String str : AppToaster.selectedItems) {
                File file = new File(str);
                String parent = file.getParent();
                String name = file.getName();
                File file2 = new File(parent, name + this.suffixHelper.getLockExtension());
                file.renameTo(file2);
            }
            AppToaster.selectedItems.clear();
            AppToaster.selectedItems = null;
        }
    }

    /**
     * Copies the source in 1 KB chunks until read returns 0 or -1, then deletes the source, so a
     * successful call is a move. The nested finally blocks close both streams even when a read or
     * write throws; in that case the delete is never reached and the source stays.
     */
    public void copyFile(String source, String target) throws IOException {
        FileInputStream fileInputStream = new FileInputStream(source);

        try {
            FileOutputStream fileOutputStream = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[1024];
                while (true) {
                    int read = fileInputStream.read(buffer);
                    if (read <= 0) {
                        break;
                    }
                    fileOutputStream.write(buffer, 0, read);
                }
                new File(source).delete();
            } finally {
                fileOutputStream.close();
            }
        } finally {
            fileInputStream.close();
        }
    }

    /**
     * Must run before readIntentAndSettings, which attaches a touch listener to bottomBar.
     */
    private void initViews() {

        this.toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        this.toolbar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));

        this.viewPager = (ViewPagerCustomDuration) findViewById(R.id.pager);
        this.rootLayout = findViewById(R.id.root_layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        this.bottomBar = findViewById(R.id.bottom_bar);

        this.rotateButton = findViewById(R.id.rotate_button);
        this.shareButton = findViewById(R.id.share_button);
        this.deleteButton = findViewById(R.id.delete_button);
        this.unhideButton = findViewById(R.id.unhide_button);
    }

    /**
     * Fallback move for unhideCurrentImage; any exception from copyFile ends here and gives false,
     * so the caller keeps the item in the list.
     */
    private boolean moveFileSafely(File file, File file2) {
        try {
            copyFile(file.getAbsolutePath(), file2.getAbsolutePath());
        } catch (Exception unused) {
            return false;
        }
        return true;
    }

    /**
     * The toolbar's visibility is the only flag read here; the bottom bar and background are set
     * to match it, switching between a chrome-less view with a fixed background colour and the
     * normal one.
     */
    public void toggleChrome() {
        if (this.toolbar.getVisibility() == View.VISIBLE) {
            this.toolbar.setVisibility(View.GONE);
            this.rootLayout.setBackgroundColor(Color.BLACK);
            this.bottomBar.setVisibility(View.GONE);
            return;
        }
        this.rootLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.black_main));
        this.toolbar.setVisibility(View.VISIBLE);
        this.bottomBar.setVisibility(View.VISIBLE);
    }

    /**
     * Setting slideshowPaused is what stops the posted runnable from rescheduling. The transformer
     * is replaced with one that does nothing and the scroll speed factor goes back to 1.0, undoing
     * applyPageTransition; the adapter is then refreshed and the chrome shown.
     */
    public void stopSlideshow() {
        this.slideshowRunning = false;
        this.slideshowPaused = true;
        this.viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            public void transformPage(View view, float position) {
            }
        });
        this.viewPager.setScrollDurationFactor(1.0d);
        this.pagerAdapter.notifyDataSetChanged();
        this.rootLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.black_main));
        this.toolbar.setVisibility(View.VISIBLE);
        this.bottomBar.setVisibility(View.VISIBLE);
    }

    /**
     * Acts on the position field, which pageChangeListener keeps equal to the visible page.
     */
    private void deleteCurrentImage() {

        File file = new File(this.pagerAdapter.images.get(this.position).getPath());
        file.delete();
        this.pagerAdapter.images.remove(this.position);
        // The media scanner is told about the removed path so the system media index can drop it;
        // the MIME type is given as image/jpeg whatever the file's real type.
        MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
        // With the last image gone, onBackPressed closes the screen, since chrome is visible while
        // the delete button is in use.
        if (this.pagerAdapter.images.size() == 0) {
            onBackPressed();
        } else {
            this.pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Deletion happens only from the positive button; Cancel just dismisses.
     */
    private void confirmDelete() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, 2131755014);
        builder.setMessage("sure want to delete?");
        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                FullScreenImageActivity.this.deleteCurrentImage();
            }
        });
        builder.setNegativeButton("Cancel", null);
        builder.create().show();
    }

    /**
     * Setting indexes 0 to 4 map to 2000 + 2000·i ms, so a stored 3 gives 8000 ms. Any other
     * stored value is kept as the delay in milliseconds.
     */
    private void readIntentAndSettings() {
        this.suffixHelper = new LockSettings();
        this.settings = PreferenceHelper.getInstance(this);
        int i = this.settings.getInt(PreferenceHelper.SLIDE_SHOW_DURATION_KEY, 0);
        this.slideshowDelay = i;
        if (i == 0) {
            this.slideshowDelay = 2000;
        } else if (i == 1) {
            this.slideshowDelay = 4000;
        } else if (i == 2) {
            this.slideshowDelay = 6000;
        } else if (i == 3) {
            this.slideshowDelay = 8000;
        } else if (i == 4) {
            this.slideshowDelay = 10000;
        }

        // Returning true consumes touches on the bar's own area so they are not passed on from
        // there; the buttons inside still receive their clicks first.
        this.bottomBar.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        // Extras are read without a null check, so the launching intent must carry a bundle;
        // without a path extra the folder comes from AppToaster.currentFolderPath.
        if (getIntent().getExtras().getString("path") != null) {
            this.folderPath = getIntent().getExtras().getString("path");
        } else {
            this.folderPath = AppToaster.currentFolderPath;
        }
        this.folderName = new File(this.folderPath).getName();
        Intent intent = getIntent();
        if (intent != null) {
            // A missing position extra starts at the first image.
            this.position = intent.getIntExtra("position", 0);
        } else {

            this.position = 0;
        }
    }

    /**
     * Runs on the background thread. Every entry of the folder becomes an item, with no filtering
     * by type.
     */
    private void loadImageFiles() {

        for (File file : new File(this.folderPath).listFiles()) {
            this.images.add(new ImageItem2(file.getAbsolutePath(), View.GONE));
        }
        // Newest first: with A modified at 100 and B at 200, compare(A, B) sees 200 − 100 > 0 and
        // returns 1, so A sorts after B. Mapping the long difference to its sign avoids
        // overflowing an int cast.
        Collections.sort(this.images, new Comparator<ImageItem2>() {
            public int compare(ImageItem2 o1, ImageItem2 o2) {
                File file = new File(o1.getPath());
                File file2 = new File(o2.getPath());
                long lastModified = file2.lastModified() - file.lastModified();
                if (lastModified > 0) {
                    return 1;
                }
                return lastModified == 0 ? 0 : -1;
            }
        });
    }

    private void rotateCurrentImage() {

        // Uses the pager's current item rather than the position field, and cycles 0 → 90 → 180 →
        // 270 → 0; any other stored value is left unchanged.
        int rotation = this.pagerAdapter.images.get(this.viewPager.getCurrentItem()).getRotation();
        if (rotation == 0) {
            this.pagerAdapter.images.get(this.viewPager.getCurrentItem()).setRotation(90);
        } else if (rotation == 90) {
            this.pagerAdapter.images.get(this.viewPager.getCurrentItem()).setRotation(180);
        } else if (rotation == 180) {
            this.pagerAdapter.images.get(this.viewPager.getCurrentItem()).setRotation(270);
        } else if (rotation == 270) {
            this.pagerAdapter.images.get(this.viewPager.getCurrentItem()).setRotation(0);
        }
        // The stored angle is only applied when the adapter redraws, hence the notify.
        this.pagerAdapter.notifyDataSetChanged();
    }

    /**
     * The default index 1 picks the cube effect. Indexes 1 to 4 pick a transformer with a 6.0
     * scroll-duration factor so page changes run slower. Index 0 clears the transformer with
     * factor 0.0. Other values leave the current settings alone.
     */
    private void applyPageTransition() {

        int i = this.settings.getInt(PreferenceHelper.SLIDE_ANIM_KEY, 1);
        if (i == 0) {
            this.viewPager.setPageTransformer(false, null);
            this.viewPager.setScrollDurationFactor(0.0d);
        } else if (i == 1) {
            this.viewPager.setPageTransformer(false, new CubeTransformer());

            this.viewPager.setScrollDurationFactor(6.0d);

        } else if (i == 2) {
            this.viewPager.setPageTransformer(false, new StackTransformer());

            this.viewPager.setScrollDurationFactor(6.0d);

        } else if (i == 3) {
            this.viewPager.setPageTransformer(false, new DepthTransformer());

            this.viewPager.setScrollDurationFactor(6.0d);

        } else if (i == 4) {
            this.viewPager.setPageTransformer(false, new ZoomOutTransformer());

            this.viewPager.setScrollDurationFactor(6.0d);

        }
    }

    /**
     * Keeps the position field in step with swipes and retitles the toolbar with the file name
     * minus the lock extension.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        public void onPageScrollStateChanged(int i) {
        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        public void onPageSelected(int i) {
            FullScreenImageActivity.this.position = i;
            String name = new File(FullScreenImageActivity.this.pagerAdapter.images.get(i).getPath()).getName();
            // The name must be strictly longer than the key length, so a name that is only the
            // extension is shown whole; the suffix is compared ignoring case. Length comes from
            // getKeyLength and text from getLockExtension, so the two must agree.
            if (name.length() > FullScreenImageActivity.this.suffixHelper.getKeyLength() && name.substring(name.length() - FullScreenImageActivity.this.suffixHelper.getKeyLength()).equalsIgnoreCase(FullScreenImageActivity.this.suffixHelper.getLockExtension())) {
                name = name.substring(0, name.length() - FullScreenImageActivity.this.suffixHelper.getKeyLength());
            }
            FullScreenImageActivity.this.toolbar.setTitle(name);
        }
    };

    /**
     * Needs pagerAdapter already filled, so it is called only from onPostExecute. The title is set
     * here directly so it is correct even if no page-change callback fires for the first page.
     */
    private void setupPager() {
        this.viewPager.setAdapter(this.pagerAdapter);

        this.viewPager.addOnPageChangeListener(this.pageChangeListener);
        // false jumps to the requested page without animation.
        this.viewPager.setCurrentItem(this.position, false);
        String name = new File(this.pagerAdapter.images.get(this.position).getPath()).getName();
        if (name.length() > this.suffixHelper.getKeyLength() && name.substring(name.length() - this.suffixHelper.getKeyLength()).equalsIgnoreCase(this.suffixHelper.getLockExtension())) {
            name = name.substring(0, name.length() - this.suffixHelper.getKeyLength());
        }
        this.toolbar.setTitle(name);
    }

    /**
     * Renames the locked file to its plain name, records the new path for restoreRenamedFiles and
     * onDestroy, and shares it through a chooser as a file Uri.
     */
    private void shareCurrentImage() {

        if (AppToaster.selectedItems == null) {
            AppToaster.selectedItems = new ArrayList<>();
        }
        String path = this.pagerAdapter.images.get(this.position).getPath();
        File file = new File(path);
        String parent = file.getParent();
        String name = file.getName();
        if (name.length() > this.suffixHelper.getKeyLength() && name.substring(name.length() - this.suffixHelper.getKeyLength()).equalsIgnoreCase(this.suffixHelper.getLockExtension())) {
            name = name.substring(0, name.length() - this.suffixHelper.getKeyLength());
        }
        File file2 = new File(parent, name);
        // The path is recorded before the rename, so even a failed rename is later renamed back
        // with the extension appended.
        AppToaster.selectedItems.add(file2.getAbsolutePath());
        file.renameTo(file2);
        Uri fromFile = Uri.fromFile(file2);
        Intent intent = new Intent();
        intent.setAction("android.intent.action.SEND");
        intent.setType("image/*");
        intent.putExtra("android.intent.extra.STREAM", fromFile);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, "Share with"));
    }

    /**
     * Does nothing unless the chrome is visible, and refuses on the last page. Otherwise it hides
     * the chrome and posts a runnable that advances one page every slideshowDelay ms until the
     * last page, then calls stopSlideshow. With 5 images starting at index 2 and 4000 ms, the
     * pager moves to 3 at 4 s and to 4 at 8 s, and stops at 12 s.
     */
    private void startSlideshow() {
        this.slideshowPaused = false;
        if (this.bottomBar.getVisibility() == View.VISIBLE) {
            if (this.viewPager.getCurrentItem() == this.pagerAdapter.images.size() - 1) {
                AppToaster.showLongToast(this, "last image");
                return;
            }
            this.slideshowRunning = true;
            AppToaster.showLongToast(this, "Slideshow");
            this.toolbar.setVisibility(View.GONE);
            this.bottomBar.setVisibility(View.GONE);
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (FullScreenImageActivity.this.viewPager.getCurrentItem() == FullScreenImageActivity.this.pagerAdapter.images.size() - 1) {
                        FullScreenImageActivity.this.slideshowRunning = false;
                        handler.removeCallbacks(this);
                        FullScreenImageActivity.this.stopSlideshow();
                    } else if (!FullScreenImageActivity.this.slideshowPaused) {
                        FullScreenImageActivity.this.viewPager.setCurrentItem(FullScreenImageActivity.this.viewPager.getCurrentItem() + 1);
                        handler.postDelayed(this, (long) FullScreenImageActivity.this.slideshowDelay);
                    }
                }
            }, (long) this.slideshowDelay);
        }
    }

    /**
     * Moves the current image into unhideFolder under its name without the lock extension, then
     * removes it from the pager.
     */
    private void unhideCurrentImage() {

        String path = this.pagerAdapter.images.get(this.position).getPath();
        String name = new File(path).getName();
        if (name.length() > this.suffixHelper.getKeyLength() && name.substring(name.length() - this.suffixHelper.getKeyLength()).equalsIgnoreCase(this.suffixHelper.getLockExtension())) {
            name = name.substring(0, name.length() - this.suffixHelper.getKeyLength());
        }
        File file = new File(this.unhideFolder);
        if (!file.exists()) {
            // mkdir creates only the last path segment, so the parent of unhideFolder must already
            // exist.
            file.mkdir();
        }
        String str = file + "/" + name;
        // Tries the name as is, then "1" + name, "2" + name and so on. After "499" + name the loop
        // exits and that last candidate is used even if it exists.
        int i = 1;
        while (true) {
            if (i >= 500) {
                break;
            } else if (!new File(str).exists()) {
                break;
            } else {
                str = file + "/" + i + name;
                i++;
            }
        }
        try {
            File file2 = new File(this.pagerAdapter.images.get(this.position).getPath());
            // If the stored path is absent, the same name without the lock extension is tried.
            if (!file2.exists()) {
                String name2 = file2.getName();
                if (name2.length() > this.suffixHelper.getKeyLength() && name2.substring(name2.length() - this.suffixHelper.getKeyLength()).equalsIgnoreCase(this.suffixHelper.getLockExtension())) {
                    name2 = name2.substring(0, name2.length() - this.suffixHelper.getKeyLength());
                }
                file2 = new File(file2.getParent(), name2);
            }
            File file3 = new File(str);
            try {
                // If this call throws, moveFileSafely copies and deletes instead; once either has
                // moved the file, the item leaves the list and the new path is scanned.
                FileUtils.moveFile(file2, file3);
                this.pagerAdapter.images.remove(this.position);
                MediaScannerConnection.scanFile(this, new String[]{str}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String str, Uri uri) {
                    }
                });
            } catch (Exception e2) {
                if (!moveFileSafely(file2, file3)) {
                    return;
                }
                this.pagerAdapter.images.remove(this.position);
                MediaScannerConnection.scanFile(this, new String[]{str}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String str, Uri uri) {
                    }
                });
            }
            // An empty list closes the screen, as in deleteCurrentImage.
            if (this.pagerAdapter.images.size() == 0) {
                onBackPressed();
            } else {
                this.pagerAdapter.notifyDataSetChanged();
            }
        } catch (Exception unused) {
        }
    }

    /**
     * The suggested destination is a storage root plus the current folder's name: the secondary
     * root when AppToaster.decoyMode is set, otherwise the primary. The user can edit
     * it or replace it with the picker button.
     */
    private void showUnhideDialog() {

        StorageHelper storageHelper = new StorageHelper();
        storageHelper.setup();
        if (AppToaster.decoyMode) {
            this.unhideFolder = storageHelper.getRootDirectory() + "/" + this.folderName;
        } else {
            this.unhideFolder = storageHelper.getRootPath() + "/" + this.folderName;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, 2131755014);
        builder.setMessage("Select the folder where you want to unhide?");
        View dialogView = getLayoutInflater().inflate(R.layout.folder_input_dialog, null);
        this.folderInput = (EditText) dialogView.findViewById(R.id.input);
        ImageView folderButton = (ImageView) dialogView.findViewById(R.id.folder_button);
        this.folderInput.setText(this.unhideFolder);
        this.folderInput.setSelection(this.folderInput.getText().toString().length());
        builder.setView(dialogView);
        builder.setPositiveButton("Unhide", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                FullScreenImageActivity.this.unhideFolder = FullScreenImageActivity.this.folderInput.getText().toString();
                FullScreenImageActivity.this.unhideCurrentImage();
            }
        });
        builder.setNegativeButton("Cancel", null);
        builder.create().show();
        folderButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                FolderPicker folderPicker = new FolderPicker();
                folderPicker.setListener(new FolderPicker.OnFolderSelectedListener() {
                    public String onFolderSelected(String str) {
                        // An empty picker result keeps the current destination.
                        if (!str.equalsIgnoreCase("")) {
                            FullScreenImageActivity.this.folderInput.setText(str);
                            FullScreenImageActivity.this.folderInput.setSelection(FullScreenImageActivity.this.folderInput.getText().toString().length());
                            FullScreenImageActivity.this.unhideFolder = str;
                        }
                        return null;
                    }
                });
                folderPicker.show(FullScreenImageActivity.this);
            }
        });
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // An empty VM policy turns off StrictMode's VM checks, which is what lets
        // shareCurrentImage hand out a file Uri without the platform throwing.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_full_screen_image);
        // Order matters: views first, then intent and settings (which use bottomBar), and the load
        // task last, since its onPostExecute needs toolbar, position and suffixHelper.
        initViews();

        readIntentAndSettings();

        bindClickListeners();
        new LoadImagesTask().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.full_screen_img, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Handled in three steps: a running slideshow is stopped first, then hidden chrome is
     * restored, and only then does the activity finish. Any exception along the way finishes it.
     */
    @Override
    public void onBackPressed() {
        try {
            if (this.slideshowRunning) {
                stopSlideshow();
            } else if (this.toolbar.getVisibility() == View.GONE) {
                toggleChrome();
            } else {
                finish();
            }
        } catch (Exception unused) {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        // Rotate, delete and unhide first rename shared files back so they act on locked names;
        // share leaves earlier renames in place and adds to the list.
        int id = view.getId();
        if (id == R.id.share_button) {
            shareCurrentImage();
        } else if (id == R.id.rotate_button) {
            restoreRenamedFiles();
            rotateCurrentImage();
        } else if (id == R.id.delete_button) {
            restoreRenamedFiles();
            confirmDelete();
        } else if (id == R.id.unhide_button) {
            restoreRenamedFiles();
            showUnhideDialog();
        }
    }

    @Override
    protected void onDestroy() {
        // Same restore as restoreRenamedFiles, so shared files get the lock extension back when
        // the screen goes away.
        ArrayList<String> sharedPaths = AppToaster.selectedItems;
        if (sharedPaths != null && sharedPaths.size() > 0) {
            for (String str : AppToaster.selectedItems) {
                File file = new File(str);
                String parent = file.getParent();
                String name = file.getName();
                File file2 = new File(parent, name + this.suffixHelper.getLockExtension());
                file.renameTo(file2);
            }
            AppToaster.selectedItems.clear();
            AppToaster.selectedItems = null;
        }
        this.handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The home button is routed to onBackPressed. The slideshow item applies the
        // chosen transition only when there is a next page. Every item is reported as handled.
        int itemId = menuItem.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
        } else if (itemId == R.id.menu_item_slideshow) {
            if (this.viewPager.getCurrentItem() == this.pagerAdapter.images.size() - 1) {
                AppToaster.showLongToast(this, "last image");
            } else {
                applyPageTransition();
                startSlideshow();
            }
        }
        return true;
    }

    /**
     * Loads the folder listing off the main thread behind a non-cancelable progress dialog, then
     * builds the adapter and sets up the pager on the main thread.
     */
    private class LoadImagesTask extends AsyncTask<Void, Void, Void> {
        AlertDialog.Builder progressBuilder;
        AlertDialog pd;

        private LoadImagesTask() {
        }

        @Override
        protected Void doInBackground(Void... voidArr) {
            FullScreenImageActivity.this.loadImageFiles();
            return null;
        }

        @Override
        protected void onPostExecute(Void voidD) {
            super.onPostExecute(voidD);
            try {
                if (this.pd != null && this.pd.isShowing()) {
                    this.pd.dismiss();
                }
            } catch (Exception unused) {
            }
            FullScreenImageActivity.this.pagerAdapter = new ImagePagerAdapter(FullScreenImageActivity.this);
            // From here on, the pager and every action read pagerAdapter.images.
            FullScreenImageActivity.this.pagerAdapter.setImages(FullScreenImageActivity.this.images);
            FullScreenImageActivity.this.images.clear();
            FullScreenImageActivity.this.setupPager();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The list is created or emptied before doInBackground fills it, so a rerun does not
            // duplicate entries.
            if (FullScreenImageActivity.this.images == null) {
                FullScreenImageActivity.this.images = new ArrayList<>();
            } else {
                FullScreenImageActivity.this.images.clear();
            }
            this.progressBuilder = new AlertDialog.Builder(FullScreenImageActivity.this, 2131755389);
            View dialogView = FullScreenImageActivity.this.getLayoutInflater().inflate(R.layout.progress_dialog_custom, null);

            this.progressBuilder.setView(dialogView);
            this.pd = this.progressBuilder.create();
            this.pd.setCancelable(false);
            this.pd.show();
        }
    }
}
