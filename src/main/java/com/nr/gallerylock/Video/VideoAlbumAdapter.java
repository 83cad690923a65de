/*
 * Shows the VideoItem entries of an album in VideoAlbumsActivity as selectable thumbnails. Each
 * item's selection state is stored as its visibility value (VISIBLE means selected, GONE means
 * not) and is mirrored on the checkmark view. A tap flips that value and updates the activity's
 * selectCount, title and select-all flag. The list is shared by reference with the activity.
 */
package com.nr.gallerylock.Video;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.nr.gallerylock.R;

import java.util.ArrayList;

public class VideoAlbumAdapter extends RecyclerView.Adapter<VideoAlbumAdapter.VideoViewHolder> {

    ArrayList<VideoItem> videos;
    VideoAlbumsActivity activity;

    public VideoAlbumAdapter(VideoAlbumsActivity activity, ArrayList<VideoItem> videos) {
        this.activity = activity;
        this.videos = videos;
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = activity.getLayoutInflater().inflate(R.layout.gallery_grid_item, viewGroup, false);
        return new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VideoViewHolder viewHolder, final int position) {
        if (videos.get(position).getVisibility() == View.VISIBLE) {
            viewHolder.checkmark.setVisibility(View.VISIBLE);
        } else {
            viewHolder.checkmark.setVisibility(View.GONE);
        }
        DrawableTypeRequest<String> thumbnailRequest = Glide.with(activity)
                .load(videos.get(position).getPath());
        thumbnailRequest.centerCrop();
        thumbnailRequest.placeholder(R.drawable.video_placeholder);
        thumbnailRequest.into(viewHolder.thumbnail);
        viewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videos.get(position).getVisibility() == View.GONE) {
                    videos.get(position).setVisibility(View.VISIBLE);
                    activity.selectCount++;
                    activity.updateTitle();
                    notifyItemChanged(position);
                    // With every video chosen one by one, the select-all button clears next.
                    if (videos.size() == activity.selectCount) {
                        activity.allSelected = true;
                    }
                } else {
                    videos.get(position).setVisibility(View.GONE);
                    notifyItemChanged(position);
                    activity.selectCount--;
                    activity.updateTitle();
                    activity.allSelected = false;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;
        ImageView checkmark;

        public VideoViewHolder(View view) {
            super(view);

            thumbnail = view.findViewById(R.id.img_view);
            checkmark = view.findViewById(R.id.imgCheck);
        }

    }
}
