/*
 * Lists Album entries for ImageAlbumsActivity, each showing a thumbnail, a name and an image-count
 * label. Tapping a row calls activity.openAlbum with that album's path. The list is shared by
 * reference with the activity.
 */
package com.nr.gallerylock.Image;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.nr.gallerylock.R;

import java.util.ArrayList;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.FolderViewHolder> {

    ArrayList<Album> folders;
    ImageAlbumsActivity activity;

    public AlbumAdapter(ImageAlbumsActivity activity, ArrayList<Album> folders) {
        this.activity = activity;
        this.folders = folders;
    }

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = activity.getLayoutInflater().inflate(R.layout.activity_images_item, parent, false);
        FolderViewHolder vh = new FolderViewHolder(v);

        return vh;
    }

    @Override
    public void onBindViewHolder(FolderViewHolder holder, final int position) {

        DrawableTypeRequest<String> thumbnailRequest = Glide.with(activity)
                .load(folders.get(position).getThumbnail());
        thumbnailRequest.centerCrop();
        thumbnailRequest.placeholder(R.drawable.default_gallery_ic);
        thumbnailRequest.into(holder.thumbnail);
        holder.nameText.setText(folders.get(position).getName());
        // The count is already a String, so "12" becomes "12 image(s)".
        holder.countText.setText(folders.get(position).getCount()+" image(s)");
        // The whole row container is the tap target, and the listener captures the position at
        // bind time.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.openAlbum(folders.get(position).getPath());
            }
        });
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    public class FolderViewHolder extends RecyclerView.ViewHolder {

        TextView nameText, countText;
        RelativeLayout container;
        ImageView thumbnail;

        /**
         * Looks up the row container, name, count and thumbnail views once per holder, so binds do
         * not search the layout again.
         */
        public FolderViewHolder(View view) {
            super(view);

            container = view.findViewById(R.id.container);
            nameText = view.findViewById(R.id.folder_name);
            countText = view.findViewById(R.id.folder_count);
            thumbnail = view.findViewById(R.id.folder_thumbnail);


        }

    }

}
