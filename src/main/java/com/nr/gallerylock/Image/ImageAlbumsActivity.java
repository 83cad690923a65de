/*
 * Lists the device's image folders from the media store, lets the user select images in one
 * folder, and moves them into a hidden folder under a lock extension. LoadAlbumsTask runs
 * queryAlbums off the UI thread. It builds one Album per distinct parent folder that holds at
 * least one qualifying image, taking the newest image and the count from getAlbumPreview, then
 * sorts and shows them. openAlbum fills the shared images list for one folder, and each
 * ImageItem's visibility value doubles as its selection flag, kept in step with selectedCount and
 * allSelected. HideImagesTask moves the selected files, records their old paths in scannedPaths,
 * then closes the activity and asks the media scanner to rescan those paths.
 */
package com.nr.gallerylock.Image;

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
import com.nr.gallerylock.R;
import com.nr.gallerylock.Utils.AppToaster;
import com.nr.gallerylock.Utils.LockSettings;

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

public class ImageAlbumsActivity extends BaseActivity implements View.OnClickListener
{

    Toolbar toolbar;
    RelativeLayout albumsLayout,imagesLayout;
    RecyclerView albumsRecycler,imagesRecycler;
    TextView emptyView;
    /**
     * Filled by queryAlbums on the background thread and read on the UI thread only in
     * onPostExecute, after that work has finished.
     */
    ArrayList<Album> albums;
    AlbumAdapter albumAdapter;
    /**
     * Name of the folder currently open, restored as the toolbar title whenever nothing is
     * selected.
     */
    String albumName;
    LockSettings lockSettings;
    /**
     * Old paths of the images that were moved. HideImagesTask creates the list, and rescanMedia
     * empties it.
     */
    List<String> scannedPaths;
    /**
     * Images of the open album. An item whose visibility is VISIBLE counts as selected, and one
     * whose visibility is GONE counts as unselected.
     */
    ArrayList<ImageItem> images;
    ImageGridAdapter imageAdapter;
    LinearLayout bottomBar;
    ImageView selectAllButton,hideButton;
    /**
     * Number of selected images. It drives the title, the hide check and the progress dialog's
     * maximum and percentage.
     */
    int selectedCount;
    /**
     * Tracks whether the last bulk action was select-all, so the select-all button toggles between
     * selectAll and deselectAll.
     */
    boolean allSelected;

    /**
     * Must run before LoadAlbumsTask finishes, because its onPostExecute uses albumsRecycler and
     * emptyView.
     */
    private void initViews()
    {
        toolbar=(Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        albumsLayout=(RelativeLayout)findViewById(R.id.albums_layout);
        imagesLayout=(RelativeLayout)findViewById(R.id.images_layout);
        albumsRecycler=(RecyclerView)findViewById(R.id.albums_recycler);
        imagesRecycler=(RecyclerView)findViewById(R.id.images_recycler);
        emptyView=(TextView)findViewById(R.id.album_text);
        bottomBar=(LinearLayout)findViewById(R.id.bottom_bar);
        selectAllButton=(ImageView)findViewById(R.id.select_all_btn);
        hideButton=(ImageView)findViewById(R.id.hide_btn);
    }

    /**
     * Any failure of the fallback move gives false, so the image is neither counted as hidden nor
     * queued for rescan.
     */
    private boolean copyFileSafely(File f,File targetFile)
    {
        try
        {
            moveFile(f.getAbsolutePath(),targetFile.getAbsolutePath());
        }
        catch (Exception e)
        {
            return false;
        }
        return true;
    }

    /**
     * Marks every item unselected and resets the title and counters, leaving the album view open.
     */
    private void deselectAll()
    {
        for(ImageItem item:images)
        {
            item.setVisibility(View.GONE);
        }
        imageAdapter.notifyDataSetChanged();
        selectedCount=0;
        toolbar.setTitle(albumName);
        allSelected=false;
    }

    /**
     * Returns a two-element list: the path of the most recently modified qualifying image in the
     * folder, and the number of such images as a string. An empty folder gives "" and "0".
     */
    private ArrayList<String> getAlbumPreview(File file)
    {
        ArrayList<String> strings=new ArrayList<>();
        ArrayList<File> fileArrayList=new ArrayList<>();
        File[] listFile=file.listFiles();
        if(listFile!=null)
        {
            for(int x=0;x<listFile.length;x++)
            {
                if(!listFile[x].isDirectory())
                {
                    String s=String.valueOf(listFile[x].getAbsoluteFile());
                    // Integer division drops files under one kilobyte. For example, 900 bytes
                    // gives 0 and the file is skipped, while 1500 bytes gives 1 and the file is
                    // kept.
                    int sizeFile=(int)(listFile[x].length()/1024);
                    if(sizeFile!=0)
                    {
                        // The extension match is case-sensitive. Mixed forms such as "Jpg" are not
                        // matched.
                        if (s.endsWith("jpg") || s.endsWith("JPG") || s.endsWith("jpeg") || s.endsWith("JPEG") || s.endsWith("bmp") || s.endsWith("BMP") || s.endsWith("png") || s.endsWith("PNG") || s.endsWith("WebP") || s.endsWith("webp") || s.endsWith("gif") || s.endsWith("GIF")) {
                            fileArrayList.add(listFile[x]);
                        }
                    }
                }
            }
            // Orders files newest first. If f1 was modified at 100 and f2 at 200, diff is 100 and
            // the method returns 1, so f1 sorts after f2.
            Collections.sort(fileArrayList, new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {
                    // The difference is mapped to -1, 0 or 1 rather than cast to int, so large
                    // time gaps cannot overflow the sign.
                    long diff = f2.lastModified() - f1.lastModified();
                    if(diff>0)
                    {
                        return 1;
                    }
                    else if(diff==0)
                    {
                        return 0;
                    }
                    else
                        return -1;
                }
            });
        }

        if(fileArrayList.size()>0)
        {
            strings.add(fileArrayList.get(0).getAbsolutePath());
            strings.add(String.valueOf(fileArrayList.size()));
        }
        else
        {
            strings.add("");
            strings.add("0");
        }
        return strings;
    }

    private void setClickListeners()
    {
        selectAllButton.setOnClickListener(this);
        hideButton.setOnClickListener(this);
    }

    /**
     * Runs on LoadAlbumsTask's background thread. Each row yields a folder path, folders already
     * listed are skipped, and folders with no qualifying image are skipped too.
     */
    private void queryAlbums()
    {
        albums=new ArrayList<>();
        Uri uri= MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection=new String[]{MediaStore.Images.ImageColumns.BUCKET_ID, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,MediaStore.Images.ImageColumns.DATE_TAKEN, MediaStore.Images.ImageColumns.DATA};
        // the selection closes the WHERE clause early to group rows by bucket
        Cursor cursor=getContentResolver().query(uri,projection,"1) GROUP BY 1,(2",null,MediaStore.Images.Media.DATE_MODIFIED+" DESC");
        if(cursor!=null && cursor.moveToFirst())
        {
            int nameIndex=cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
            int dataIndex=cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            do
            {
                String bucketName=cursor.getString(nameIndex);
                String dataPath=cursor.getString(dataIndex);

                // Rows without a bucket name are ignored, so their folders never appear as albums.
                if(bucketName!=null && bucketName.length()>0)
                {
                    File file=new File(dataPath);
                    File parentFile=new File(file.getParent());
                    ArrayList<String> list=getAlbumPreview(parentFile);
                    String albumName=parentFile.getName();
                    String albumPath=String.valueOf(parentFile);
                    String previewPath=list.get(0);
                    String count=list.get(1);
                    boolean found=false;
                    // Paths are compared without regard to case, so two rows from the same folder
                    // add only one album.
                    for(Album album:albums)
                    {
                        if(album.getPath().equalsIgnoreCase(albumPath))
                        {
                            found=true;
                        }
                    }
                    if(!found && !previewPath.equals("") && !count.equals("0"))
                    {
                        albums.add(new Album(albumName,albumPath,parentFile.getAbsolutePath(),previewPath,count));
                    }
                }
            }
            while (cursor.moveToNext());
            cursor.close();
        }
        else if(cursor!=null)
        {
            cursor.close();
        }
    }

    /**
     * The paths are copied into an array before the list is cleared, so the scan gets this batch
     * and the list is free for the next hide. The scan lets the media store update its entries for
     * the files that were moved away.
     */
    private void rescanMedia()
    {
        final String[] paths = scannedPaths.toArray(new String[scannedPaths.size()]);
        scannedPaths.clear();
        MediaScannerConnection.scanFile(getApplicationContext(), paths, null, new MediaScannerConnection.OnScanCompletedListener()
        {
            @Override
            public void onScanCompleted(String path, Uri uri) {

            }
        });
    }

    /**
     * Marks every image selected and sets the count to the list size, for example 12 images give
     * the title "12/12".
     */
    private void selectAll()
    {
        for(ImageItem item:images)
        {
            item.setVisibility(View.VISIBLE);
        }
        imageAdapter.notifyDataSetChanged();
        selectedCount=images.size();
        updateTitle();
        allSelected=true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // setContentView must come before initViews so that findViewById finds the layout's views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_albums);
        initViews();
        queryAlbumsTaskStart();
        setClickListeners();
    }

    private void queryAlbumsTaskStart()
    {
        lockSettings=new LockSettings();
        new LoadAlbumsTask().execute();
    }

    /**
     * Sorts albums by name in alphabetical order, ignoring case, before they are shown.
     */
    private void sortAlbums()
    {
        Collections.sort(albums, new Comparator<Album>() {
            @Override
            public int compare(Album album, Album t1) {
                return album.getName().compareToIgnoreCase(t1.getName());
            }
        });
    }

    /**
     * Copies the file in 1 KB chunks and then deletes the source. The delete is reached only if
     * the whole copy loop finishes without an exception, and the nested finally blocks close both
     * streams either way.
     */
    public void moveFile(String inputPath, String outputPath) throws IOException
    {
        InputStream in=null;
        OutputStream out = null;

        in=new FileInputStream(inputPath);
        try
        {
            out=new FileOutputStream(outputPath);
            try
            {
                byte[] buffer = new byte[1024];
                int read;
                while ((read = in.read(buffer)) > 0)
                {
                    out.write(buffer, 0, read);
                }
                File file=new File(inputPath);
                file.delete();
            }
            finally
            {
                out.close();
            }
        }
        finally
        {
            in.close();
        }
    }

    /**
     * Switches from the album list to the image grid for one folder. New items start unselected
     * (GONE) and are sorted newest first by the same rule getAlbumPreview uses.
     */
    public void openAlbum(String path)
    {
        File file=new File(path);
        albumName=file.getName();
        if(images==null)
        {
            images=new ArrayList<>();
        }
        else
        {
            // The list is cleared rather than replaced, because the adapter was built with this
            // same list object and only needs notifyDataSetChanged to redraw.
            images.clear();
        }
        albumsLayout.setVisibility(View.GONE);
        imagesLayout.setVisibility(View.VISIBLE);
        toolbar.setTitle(albumName);
        if(file.isDirectory())
        {
            File[] listFile=file.listFiles();
            for(int x=0;x<listFile.length;x++)
            {
                if(!listFile[x].isDirectory())
                {
                    String s=String.valueOf(listFile[x].getAbsoluteFile());
                    int sizeFile=(int)(listFile[x].length()/1024);
                    if(sizeFile!=0) {
                        if (s.endsWith("jpg") || s.endsWith("JPG") || s.endsWith("jpeg") || s.endsWith("JPEG") || s.endsWith("bmp") || s.endsWith("BMP") || s.endsWith("png") || s.endsWith("PNG") || s.endsWith("WebP") || s.endsWith("webp") || s.endsWith("gif") || s.endsWith("GIF")) {
                            images.add(new ImageItem(listFile[x].getAbsolutePath(), View.GONE));
                        }
                    }
                }
            }
            Collections.sort(images, new Comparator<ImageItem>() {
                @Override
                public int compare(ImageItem imageItem, ImageItem t1) {
                    File f1=new File(imageItem.getPath());
                    File f2=new File(t1.getPath());
                    long diff = f2.lastModified() - f1.lastModified();
                    if(diff>0)
                    {
                        return 1;
                    }
                    else if(diff==0)
                    {
                        return 0;
                    }
                    else
                        return -1;
                }
            });
        }
        if(imageAdapter==null)
        {
            // The grid and its adapter are created on the first open only, and later opens reuse
            // them.
            imagesRecycler.setLayoutManager(new GridLayoutManager(this,3));
            imageAdapter=new ImageGridAdapter(this,images);
            imagesRecycler.setAdapter(imageAdapter);
        }
        else
        {
            imageAdapter.notifyDataSetChanged();
        }
        imagesRecycler.scrollToPosition(0);
        bottomBar.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the album name when nothing is selected, otherwise the selection as count over total,
     * for example "3/12".
     */
    public void updateTitle()
    {
        if(selectedCount==0)
        {
            toolbar.setTitle(albumName);
        }
        else
        {
            toolbar.setTitle(selectedCount + "/" + images.size());
        }
    }

    @Override
    public void onBackPressed()
    {
        try
        {
            // In the image view, a first back press clears any selection, and a press with nothing
            // selected returns to the album list. Any exception falls back to the default back
            // behaviour.
            if(imagesLayout.getVisibility()==View.VISIBLE)
            {
                if(selectedCount==0)
                {
                    bottomBar.setVisibility(View.GONE);
                    imagesLayout.setVisibility(View.GONE);
                    albumsLayout.setVisibility(View.VISIBLE);
                    toolbar.setTitle("Photo albums");
                }
                else
                {
                    deselectAll();
                }
            }
            else
            {
                super.onBackPressed();
            }
        }
        catch (Exception e)
        {
            super.onBackPressed();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.select_all_btn:
                if (!allSelected) {
                    selectAll();
                } else {
                    deselectAll();
                }
                break;
            case R.id.hide_btn:
                // The check keeps HideImagesTask from starting with a count of zero, which its
                // progress percentage divides by.
                if (selectedCount == 0) {
                    AppToaster.showLongToast(this, "Select image first");
                } else {
                    new HideImagesTask().execute();
                }
                break;
        }
    }

    /**
     * Shows a dialog the user cannot dismiss while queryAlbums runs. The album list is shown
     * afterwards, or "No Images" if no folder qualified.
     */
    private class LoadAlbumsTask extends AsyncTask<Void,Void,Void>
    {
        AlertDialog.Builder dialogBuilder;
        AlertDialog dialog;

        @Override
        protected Void doInBackground(Void... voids)
        {
            queryAlbums();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
            try
            {
                if(dialog!=null)
                {
                    if(dialog.isShowing())
                    {
                        dialog.dismiss();
                    }
                }
            }
            catch (Exception e)
            {

            }
            if(albums.size()>0)
            {
                sortAlbums();
                albumsRecycler.setLayoutManager(new LinearLayoutManager(ImageAlbumsActivity.this));
                // The throwaway LinearLayoutManager only supplies the orientation for the divider.
                DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(ImageAlbumsActivity.this, new LinearLayoutManager(ImageAlbumsActivity.this).getOrientation());
                albumsRecycler.addItemDecoration(dividerItemDecoration);
                albumAdapter = new AlbumAdapter(ImageAlbumsActivity.this, albums);
                albumsRecycler.setAdapter(albumAdapter);
                emptyView.setVisibility(View.GONE);
            }
            else
            {
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText("No Images");
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialogBuilder=new AlertDialog.Builder(ImageAlbumsActivity.this,2131755389);
            View v=getLayoutInflater().inflate(R.layout.progress_dialog_no_text,null);
            dialogBuilder.setView(v);
            dialog=dialogBuilder.create();
            dialog.setCancelable(false);
            dialog.show();
            albums=new ArrayList<>();
        }
    }

    /**
     * Moves each selected image into AppToaster.currentFolderPath with the lock extension
     * appended, reporting progress after each successful move.
     */
    public class HideImagesTask extends AsyncTask<Void,String,Void>
    {
        AlertDialog.Builder dialogBuilder;
        AlertDialog dialog;
        ProgressBar progressBar;
        TextView progressText,percentText;

        @Override
        protected Void doInBackground(Void... voids)
        {
            int progressCount=0;
            // Only VISIBLE (selected) items are hidden, the state selectAll sets. Items left GONE
            // (the state openAlbum and deselectAll give) are skipped, so progressCount ends equal to
            // the number selected when every move succeeds.
            for(int x=0;x<images.size();x++)
            {
                if(images.get(x).getVisibility()==View.VISIBLE)
                {
                    String name= new File(images.get(x).getPath()).getName();
                    String newName=AppToaster.currentFolderPath+"/"+name+ lockSettings.getLockExtension();
                    int idx=1;
                    // If the target name already exists, the loop tries prefixed names such as "1"
                    // + name, then "2" + name, stopping at the first free one or once idx reaches
                    // 500.
                    while(idx<500)
                    {
                        File f=new File(newName);
                        if(!f.exists())
                        {
                            break;
                        }
                        newName = AppToaster.currentFolderPath+"/" + idx + name+ lockSettings.getLockExtension();
                        idx++;
                    }
                    File f=new File(images.get(x).getPath());
                    File f2=new File(newName);
                    try
                    {
                        // If the library move throws, copyFileSafely tries a stream copy and
                        // delete. If that also fails, continue skips the image, so it is neither
                        // recorded nor counted.
                        FileUtils.moveFile(f,f2);
                    }
                    catch (IOException e)
                    {
                        if(!copyFileSafely(f,f2))
                        {
                            continue;
                        }
                    }
                    // The old path is recorded so the media scanner can update that entry once the
                    // file is gone.
                    scannedPaths.add(images.get(x).getPath());
                    progressCount++;
                    publishProgress(String.valueOf(progressCount));
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try
            {
                if(dialog!=null)
                {
                    if(dialog.isShowing())
                    {
                        dialog.dismiss();
                    }
                }
            }
            catch (Exception e)
            {

            }
            // The count is reset, the activity is closed, and then the rescan of the moved paths
            // starts.
            selectedCount=0;
            finish();
            rescanMedia();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            try
            {
                progressBar.setProgress(Integer.parseInt(values[0]));
                progressText.setText(values[0] + "/" + selectedCount);
                // Integer percentage of progress against the selection size, for example 3 of 8
                // gives 300 / 8 = 37%. Any exception here is swallowed, so the move still goes on.
                int percentCount = (Integer.parseInt(values[0]) * 100) / selectedCount;
                percentText.setText(percentCount + "%");
            }
            catch (Exception e)
            {

            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // scannedPaths is created here on the UI thread before doInBackground adds to it.
            scannedPaths=new ArrayList<>();
            dialogBuilder=new AlertDialog.Builder(ImageAlbumsActivity.this);
            dialogBuilder.setTitle("Hiding...");
            dialogBuilder.setMessage("Please wait..");
            View v=getLayoutInflater().inflate(R.layout.progress_dialog_horizontal,null);
            dialogBuilder.setView(v);
            progressBar=(ProgressBar)v.findViewById(R.id.progress_bar);
            progressText=(TextView)v.findViewById(R.id.progress_text);
            percentText=(TextView)v.findViewById(R.id.percent_text);
            progressText.setText("0/" + selectedCount);
            percentText.setText("0%");
            // The bar's maximum is the selection count, so each published count fills one step.
            progressBar.setMax(selectedCount);
            dialog=dialogBuilder.create();
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toolbar's home button runs the same back logic as the system back key.
        if(item.getItemId()==android.R.id.home)
        {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
