/*
 * Shows the ImageItem entries of ImageAlbumsActivity as selectable thumbnails. Each item's
 * selection state is stored as its visibility value (VISIBLE means selected, GONE means not) and
 * is mirrored on the checkmark view. A tap flips that value and directly updates the activity's
 * selectedCount, title and allSelected flag. The list is shared by reference with the activity.
 */
package com.nr.gallerylock.Image;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.nr.gallerylock.R;

import java.util.ArrayList;

public class ImageGridAdapter extends RecyclerView.Adapter<ImageGridAdapter.AlbumViewHolder> {

    ArrayList<ImageItem> albums;
    ImageAlbumsActivity activity;

    /**
     * The list is not copied, so changes the activity makes to it show up here after a notify
     * call.
     */
    public ImageGridAdapter(ImageAlbumsActivity activity, ArrayList<ImageItem> albums) {
        this.activity = activity;
        this.albums = albums;
    }

    @Override
    public ImageGridAdapter.AlbumViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View view = activity.getLayoutInflater().inflate(R.layout.activity_image_grid_item, viewGroup, false);
        AlbumViewHolder albumViewHolder = new AlbumViewHolder(view);
        return albumViewHolder;
    }

    @Override
    public void onBindViewHolder(final ImageGridAdapter.AlbumViewHolder viewHolder, final int position) {
        // The checkmark is set on every bind because recycled holders keep the previous item's
        // state.
        if (albums.get(position).getVisibility() == View.VISIBLE){
            viewHolder.checkmark.setVisibility(View.VISIBLE);
        } else {
            viewHolder.checkmark.setVisibility(View.GONE);
        }
        DrawableTypeRequest<String> thumbnailRequest = Glide.with(activity)
                .load(albums.get(position).getPath());
        thumbnailRequest.placeholder(R.drawable.default_gallery_ic);
        thumbnailRequest.centerCrop();
        thumbnailRequest.into(viewHolder.thumbnail);
        // The listener captures the position at bind time.
        viewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (albums.get(position).getVisibility() == View.GONE) {
                    albums.get(position).setVisibility(View.VISIBLE);
                    activity.selectedCount++;
                    activity.updateTitle();
                    notifyItemChanged(position);
                    // allSelected becomes true when the count reaches the list size; for example,
                    // the 10th selection in a 10-item list.
                    if (albums.size() == activity.selectedCount){
                        activity.allSelected = true;
                    }

                } else {
                    // Any deselection clears allSelected, whatever the count.
                    albums.get(position).setVisibility(View.GONE);
                    notifyItemChanged(position);
                    activity.selectedCount--;
                    activity.updateTitle();
                    activity.allSelected = false;
                }
            }
        });

    }

    @Override
    public int getItemCount() {

        return albums.size();

    }

    public class AlbumViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;
        ImageView checkmark;

        public AlbumViewHolder(View view) {
            super(view);

            thumbnail = view.findViewById(R.id.media_image);
            checkmark = view.findViewById(R.id.checkmark);


        }

    }
}
