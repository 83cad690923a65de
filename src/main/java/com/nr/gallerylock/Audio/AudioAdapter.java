/*
 * Lists hidden audio items for AudioHiddenActivity with their name and file size, and handles
 * playback and multi-selection. An item is selected when its visibility field is View.VISIBLE,
 * which also shows its selected overlay. The count lives in the activity's selectedCount and is
 * shown through updateTitle. A long press on an unselected row stops playback and turns selection
 * mode on; while that mode is on, taps toggle selection, and dropping to zero selected turns it
 * off again. Outside selection mode a tap plays the item.
 */
package com.nr.gallerylock.Audio;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nr.gallerylock.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class AudioAdapter extends RecyclerView.Adapter<AudioAdapter.AudioViewHolder> {
    AudioHiddenActivity activity;
    public ArrayList<AudioItem> items;
    /**
     * Set by a long press or enableSelection, and cleared by disableSelection or when the last
     * selection is removed.
     */
    boolean selectionMode;

    public class AudioViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout clickArea;
        TextView hiddenLabel;
        TextView nameView;
        RelativeLayout selectedOverlay;
        TextView sizeView;

        public AudioViewHolder(View v) {
            super(v);
            this.hiddenLabel = (TextView) v.findViewById(R.id.text_date);
            this.nameView = (TextView) v.findViewById(R.id.file_name_text_view);
            this.sizeView = (TextView) v.findViewById(R.id.gallery_file_size_text);
            this.selectedOverlay = (RelativeLayout) v.findViewById(R.id.list_item_selected_overlay);
            this.clickArea = (RelativeLayout) v.findViewById(R.id.layout_click_area);
            // The date label is always hidden in this list.
            this.hiddenLabel.setVisibility(View.GONE);
        }
    }

    public AudioAdapter(AudioHiddenActivity activity) {
        this.activity = activity;
        this.items = new ArrayList();
    }

    /**
     * The variable holds the byte length and the same thresholds as the folder detail apply, so
     * 512000 bytes gives 500 KB and 2097152 bytes gives 2 MB.
     */
    private String formatSize(String path) {
        float sizeInBytes = (float) new File(path).length();
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        if (sizeInBytes < 1048576.0f) {
            StringBuilder sb = new StringBuilder();
            sb.append(df.format(sizeInBytes / 1024.0f));
            sb.append(" KB");
            return sb.toString();
        } else if (sizeInBytes < 1.07374182E9f) {
            StringBuilder sb = new StringBuilder();
            sb.append(df.format((sizeInBytes / 1024.0f) / 1024.0f));
            sb.append(" MB");
            return sb.toString();
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(df.format(((sizeInBytes / 1024.0f) / 1024.0f) / 1024.0f));
            sb.append(" GB");
            return sb.toString();
        }
    }

    public int count() {
        return this.items.size();
    }

    public int getItemCount() {
        return this.items.size();
    }

    public void onBindViewHolder(AudioViewHolder holder, final int position) {
        // The item's visibility value is applied to the overlay directly, so after a bind the
        // overlay always matches the selection state.
        holder.selectedOverlay.setVisibility(this.items.get(position).getVisibility());
        holder.nameView.setText(this.items.get(position).getTitle());
        holder.sizeView.setText(formatSize(this.items.get(position).getPath()));
        holder.clickArea.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // In selection mode a tap toggles this row and adjusts the shared count; removing
                // the last selection exits selection mode.
                if (AudioAdapter.this.selectionMode) {
                    if (AudioAdapter.this.items.get(position).getVisibility() == View.GONE) {
                        AudioAdapter.this.items.get(position).setVisibility(View.VISIBLE);
                        AudioAdapter.this.activity.selectedCount = AudioAdapter.this.activity.selectedCount + 1;
                        AudioAdapter.this.activity.updateTitle();
                    } else {
                        AudioAdapter.this.items.get(position).setVisibility(View.GONE);
                        AudioAdapter.this.activity.selectedCount = AudioAdapter.this.activity.selectedCount - 1;
                        AudioAdapter.this.activity.updateTitle();
                        if (AudioAdapter.this.activity.selectedCount == 0) {
                            AudioAdapter.this.activity.exitSelectionMode();
                            AudioAdapter.this.selectionMode = false;
                        }
                    }
                    AudioAdapter.this.notifyItemChanged(position);
                    return;
                }
                // Outside selection mode, the full list and this position go to playAudio.
                AudioAdapter.this.activity.playAudio(AudioAdapter.this.items, position, true);
            }
        });
        holder.clickArea.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                // A long press always toggles this row. Selecting also stops playback and switches
                // selection mode on, even if it was off.
                if (AudioAdapter.this.items.get(position).getVisibility() == View.GONE) {
                    AudioAdapter.this.activity.stopPlayback();
                    AudioAdapter.this.items.get(position).setVisibility(View.VISIBLE);
                    AudioAdapter.this.activity.selectedCount = AudioAdapter.this.activity.selectedCount + 1;
                    AudioAdapter.this.selectionMode = true;
                    AudioAdapter.this.activity.updateTitle();
                    AudioAdapter.this.activity.enterSelectionMode();
                } else {
                    AudioAdapter.this.items.get(position).setVisibility(View.GONE);
                    AudioAdapter.this.activity.selectedCount = AudioAdapter.this.activity.selectedCount - 1;
                    AudioAdapter.this.activity.updateTitle();
                    if (AudioAdapter.this.activity.selectedCount == 0) {
                        AudioAdapter.this.activity.exitSelectionMode();
                        AudioAdapter.this.selectionMode = false;
                    }
                }
                AudioAdapter.this.notifyItemChanged(position);
                return true;
            }
        });
    }

    public AudioViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new AudioViewHolder(this.activity.getLayoutInflater().inflate(R.layout.list_item_hidden_audio, viewGroup, false));
    }

    public void disableSelection() {
        this.selectionMode = false;
    }

    public void enableSelection() {
        this.selectionMode = true;
    }

    /**
     * Replaces the contents with a copy of the given list, creating the list first if it is null.
     */
    public void setItems(ArrayList<AudioItem> audioItems) {
        if (this.items == null) {
            this.items = new ArrayList();
        } else {
            this.items.clear();
        }
        this.items.addAll(audioItems);
        notifyDataSetChanged();
    }
}
