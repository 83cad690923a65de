/*
 * Lists the video albums (Album entries) of VideoAlbumsActivity, each showing a thumbnail, a name
 * and a video-count label. Tapping a row calls activity.openAlbum with that album's path. The list
 * is shared by reference with the activity.
 */
package com.nr.gallerylock.Video;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.nr.gallerylock.Image.Album;
import com.nr.gallerylock.R;

import java.util.ArrayList;

public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> {

    /**
     * Kept without copying, so getItemCount and every bind read the activity's list as it is at
     * that moment.
     */
    ArrayList<Album> folders;
    VideoAlbumsActivity activity;

    public FolderAdapter(VideoAlbumsActivity activity, ArrayList<Album> folders) {
        this.activity = activity;
        this.folders = folders;
    }

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = activity.getLayoutInflater().inflate(R.layout.video_album_item, parent, false);
        FolderViewHolder vh = new FolderViewHolder(v);

        return vh;
    }

    @Override
    public void onBindViewHolder(FolderViewHolder holder, final int position) {

        // Glide loads the album's thumbnail path, and the video placeholder is shown in the view
        // while the image loads.
        DrawableTypeRequest<String> thumbnailRequest = Glide.with(activity)
                .load(folders.get(position).getThumbnail());
        // Each option is set on the same request object, and into() below starts the load once
        // they are all in place.
        thumbnailRequest.centerCrop();
        thumbnailRequest.placeholder(R.drawable.video_placeholder);
        thumbnailRequest.into(holder.thumbnail);
        holder.nameText.setText(folders.get(position).getName());
        // An album holding 3 videos shows "3 video(s)".
        holder.countText.setText(folders.get(position).getCount() + " video(s)");
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is read again when the row is tapped, at the position this row was
                // bound with.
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

        public FolderViewHolder(View view) {
            super(view);

            container = view.findViewById(R.id.container);
            nameText = view.findViewById(R.id.folder_name);
            countText = view.findViewById(R.id.folder_count);
            thumbnail = view.findViewById(R.id.folder_thumbnail);
        }

    }

}
