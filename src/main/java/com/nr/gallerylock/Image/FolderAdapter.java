/*
 * Shows the folders of ImageFoldersActivity in its grid, each as its cover picture and its
 * "name•count" label. A tap makes the folder the current one (AppToaster.currentFolderPath) and opens
 * its photos in FullScreenImageActivity, or ImageAlbumsActivity to add photos when it is empty. A
 * long press offers "Hide images", "Unhide" and "Delete"; the last two call back into the activity
 * with the row's position in the list last passed to setFolders.
 */
package com.nr.gallerylock.Image;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.nr.gallerylock.R;
import com.nr.gallerylock.Utils.AppToaster;

import java.io.File;
import java.util.ArrayList;

public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> {

    ImageFoldersActivity activity;
    ArrayList<FolderItem> folders = new ArrayList<>();

    public FolderAdapter(ImageFoldersActivity activity) {
        this.activity = activity;
    }

    /**
     * The rows are copied, so the activity may refill its own list while this one is shown.
     */
    public void setFolders(ArrayList<FolderItem> folders) {
        this.folders = new ArrayList<>(folders);
        notifyDataSetChanged();
    }

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = activity.getLayoutInflater().inflate(R.layout.image_folder_item, parent, false);
        return new FolderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FolderViewHolder holder, final int position) {
        final FolderItem folder = folders.get(position);
        holder.nameText.setText(folder.getName());
        // An empty folder has no cover, and Glide then shows the placeholder.
        Glide.with(activity)
                .load(folder.getCover())
                .centerCrop()
                .placeholder(R.drawable.default_gallery_ic)
                .into(holder.cover);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFolder(folder.getPath());
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showOptionsDialog(folder.getPath(), position);
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    private void openFolder(String path) {
        AppToaster.currentFolderPath = path;
        File[] files = new File(path).listFiles();
        if (files != null && files.length > 0) {
            activity.startActivity(new Intent(activity, FullScreenImageActivity.class).putExtra("path", path));
        } else {
            activity.startActivity(new Intent(activity, ImageAlbumsActivity.class));
        }
    }

    /**
     * Options by index: 0 Hide images (into this folder), 1 Unhide, 2 Delete (after a
     * confirmation).
     */
    private void showOptionsDialog(final String path, final int position) {
        String[] options = new String[]{"Hide images", "Unhide", "Delete"};
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogTheme);
        builder.setTitle(new File(path).getName());
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    AppToaster.currentFolderPath = path;
                    activity.startActivity(new Intent(activity, ImageAlbumsActivity.class));
                } else if (which == 1) {
                    activity.unhideFolder(path, position);
                } else if (which == 2) {
                    confirmDelete(path, position);
                }
            }
        });
        builder.show();
    }

    private void confirmDelete(final String path, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogTheme);
        builder.setMessage("sure want to delete?");
        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.deleteFolder(path, position);
            }
        });
        builder.setNegativeButton("cancel", null);
        builder.show();
    }

    public class FolderViewHolder extends RecyclerView.ViewHolder {

        ImageView cover;
        TextView nameText;

        public FolderViewHolder(View view) {
            super(view);
            cover = view.findViewById(R.id.folder_cover);
            nameText = view.findViewById(R.id.folder_name);
        }
    }
}
