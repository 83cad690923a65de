/*
 * Shows video thumbnails in a RecyclerView grid and turns taps into either selection changes or
 * playback. setVideos copies the given items into the adapter's own list, and each bind loads a
 * thumbnail with Glide, shows the check icon from the item's visibility value and attaches fresh
 * click and long-click listeners for that position. Selection state is shared with
 * VideosHiddenActivity: every toggle changes its selectedCount and refreshes its title, and a
 * long-press that selects an item switches selectionMode on. Outside selection mode a tap plays
 * the video in VideoViewActivity or in an external app, or asks the user, depending on a stored
 * preference.
 */
package com.nr.gallerylock.Video;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

import com.nr.gallerylock.R;
import com.nr.gallerylock.Utils.AppToaster;
import com.nr.gallerylock.Utils.PreferenceHelper;

import java.util.ArrayList;

public class VideoGridAdapter extends RecyclerView.Adapter<VideoGridAdapter.VideoViewHolder> {

    /**
     * Adapter-owned list; setVideos replaces its contents rather than the reference, so positions
     * index into this list.
     */
    ArrayList<VideoItem> videos;
    VideosHiddenActivity activity;
    /**
     * When true, a tap toggles the item's selection instead of starting playback.
     */
    boolean selectionMode;


    public VideoGridAdapter(VideosHiddenActivity activity) {
        this.activity = activity;
        videos = new ArrayList<>();
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = activity.getLayoutInflater().inflate(R.layout.gallery_grid_item, parent, false);
        return new VideoViewHolder(view);
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail, checkIcon;

        public VideoViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.img_view);
            checkIcon = (ImageView) itemView.findViewById(R.id.imgCheck);
        }
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, final int position) {
        // The item's visibility value doubles as its selected flag; both branches are set because
        // a recycled holder may still show the previous item's icon.
        if (videos.get(position).getVisibility() == View.VISIBLE) {
            holder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            holder.checkIcon.setVisibility(View.GONE);
        }
        DrawableTypeRequest<String> request = Glide.with(activity).load(videos.get(position).getPath());
        request.centerCrop();
        request.placeholder(R.drawable.video_placeholder);
        request.into(holder.thumbnail);
        // The listeners capture the position given at bind time; notifyItemChanged after each
        // toggle rebinds the row, so the listeners are replaced along with the icon.
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (selectionMode) {
                    if (videos.get(position).getVisibility() == View.GONE) {
                        videos.get(position).setVisibility(View.VISIBLE);
                        // The activity's count moves in step with each toggle, e.g. with three
                        // selected, a tap on a selected item leaves two.
                        activity.selectedCount++;
                        activity.updateSelectionTitle();
                    } else {
                        videos.get(position).setVisibility(View.GONE);
                        activity.selectedCount--;
                        activity.updateSelectionTitle();
                    }
                    notifyItemChanged(position);
                } else {

                    final PreferenceHelper prefs = PreferenceHelper.getInstance(activity);

                    // Stored choice: 0 plays in VideoViewActivity, 1 hands off to another app, and
                    // any other value, including the default 2 when nothing is saved, shows the
                    // chooser dialog.
                    if (prefs.getInt(PreferenceHelper.VIDEO_PLAYER_KEY, 2) == 0) {
                        activity.startActivity(new Intent(activity, VideoViewActivity.class).putExtra("position", position));
                    } else if (prefs.getInt(PreferenceHelper.VIDEO_PLAYER_KEY, 2) == 1) {
                        // open other player

                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(videos.get(position).getPath()));
                            intent.setDataAndType(Uri.parse(videos.get(position).getPath()), "video/*");
                            activity.startActivity(intent);
                        } catch (Exception e) {
                            AppToaster.showLongToast(activity, "No External player found");
                            activity.startActivity(new Intent(activity, VideoViewActivity.class).putExtra("position", position));
                        }

                    } else {

                        // The order matters: the dialog handler maps index 0 to the built-in
                        // player and every other index to an external app.
                        String[] item = { "Default Player", "Other Player" };

                        ArrayAdapter<String> adapter=new ArrayAdapter<String>(activity,
                                android.R.layout.simple_list_item_1,
                                android.R.id.text1, item) {
                            // Here position is the dialog row, which shadows the adapter position
                            // that the click handler uses.
                            public View getView(int position, View convertView, ViewGroup parent) {
                                View view = super.getView(position, convertView, parent);
                                TextView textView=(TextView) view.findViewById(android.R.id.text1);

                                textView.setTextColor(Color.WHITE);
                                if (position == 0) {
                                    textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_play_arrow_black_24dp, 0, 0, 0);
                                } else {
                                    textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_open_in_new_black_24dp, 0, 0, 0);
                                }

                                // Turns 10dp into pixels with rounding, e.g. density 2.0 gives
                                // 20.5 and so 20 px, density 1.5 gives 15.5 and so 15 px.
                                textView.setCompoundDrawablePadding((int) (activity.getResources().getDisplayMetrics().density * 10 + 0.5f));
                                return view;
                            }
                        };

                        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.RoundedCornersDialog);

                        builder.setTitle("Play using");
                        // Shown as the dialog's custom view; when ticked, the chosen option is
                        // saved so later taps skip the dialog.
                        final CheckBox box = new CheckBox(builder.getContext());
                        box.setText("Remember my choice");
                        builder.setView(box);

                        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    if (box.isChecked()) {
                                        prefs.putInt(PreferenceHelper.VIDEO_PLAYER_KEY, 0);
                                    }
                                    activity.startActivity(new Intent(activity, VideoViewActivity.class).putExtra("position", position));
                                } else {
                                    if (box.isChecked()) {
                                        prefs.putInt(PreferenceHelper.VIDEO_PLAYER_KEY, 1);
                                    }
                                    try {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(videos.get(position).getPath()));
                                        intent.setDataAndType(Uri.parse(videos.get(position).getPath()), "video/*");
                                        activity.startActivity(intent);
                                    } catch (Exception e) {
                                        AppToaster.showLongToast(activity, "No External player found");
                                        activity.startActivity(new Intent(activity, VideoViewActivity.class).putExtra("position", position));
                                    }
                                }
                            }
                        });

                        builder.show();
                    }
                }
            }
        });

        // A long-press selects or deselects just like a tap in selection mode, but also turns
        // selection mode on when it selects; returning true consumes the press so no click
        // follows.
        holder.thumbnail.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                if (videos.get(position).getVisibility() == View.GONE) {
                    videos.get(position).setVisibility(View.VISIBLE);
                    activity.selectedCount++;
                    selectionMode = true;
                    activity.updateSelectionTitle();
                    // Called on every long-press that selects an item, even when selection mode is
                    // already on.
                    activity.enterSelectionMode();
                } else {
                    videos.get(position).setVisibility(View.GONE);
                    activity.selectedCount--;
                    activity.updateSelectionTitle();
                }
                notifyItemChanged(position);
                return true;
            }
        });

    }

    /**
     * Only clears the flag; item visibility values and the activity's count are left as they are.
     */
    public void exitSelectionMode() {
        selectionMode = false;
    }

    public void enterSelectionMode() {
        selectionMode = true;
    }

    /**
     * Clears then copies, so adding or removing items in the caller's list later does not change
     * the grid; a null argument makes addAll throw.
     */
    public void setVideos(ArrayList<VideoItem> video) {
        if (videos == null) {
            videos = new ArrayList<>();
        } else {
            videos.clear();
        }

        videos.addAll(video);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }
}
