/*
 * Binds a list of audio entries to RecyclerView rows and lets the user toggle each row's
 * selection. Each row shows the title, the artist and the file size scaled to KB, MB or GB.
 * Selection state lives in each item's visibility value, which also drives the row's overlay.
 * Tapping the selection box flips that value, moves the owning activity's selectedCount up or
 * down, refreshes the activity's title (or resets it when the count reaches zero) and rebinds just
 * that row.
 */
package com.nr.gallerylock.Audio;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nr.gallerylock.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class AudioAdapter2 extends RecyclerView.Adapter<AudioAdapter2.AudioViewHolder> {
    private AudioListActivity activity;
    /**
     * The list passed in by the activity is kept by reference; each item's visibility doubles as
     * its selection flag, with View.GONE meaning unselected.
     */
    private ArrayList<AudioItem2> items;

    public AudioAdapter2(AudioListActivity activity, ArrayList<AudioItem2> items) {
        this.activity = activity;
        this.items = items;
    }

    /**
     * The unit is chosen by thresholds of 1024² and 1024³ bytes. For example, 1,572,864 bytes is
     * not below 1,048,576, so it is divided by 1,048,576 and prints as 1.5 MB. Anything under 1
     * MiB is shown in KB, so 512 bytes reads 0.5 KB. A missing file has length 0 and prints 0 KB.
     */
    private String formatSize(File file) {
        float sizeInBytes = (float) file.length();
        DecimalFormat decimalFormat = new DecimalFormat();
        // A default DecimalFormat follows the device locale for grouping and decimal separator;
        // only the fraction length is capped here.
        decimalFormat.setMaximumFractionDigits(2);

        if (sizeInBytes < 1024 * 1024) {
            sizeInBytes /= 1024;
            return decimalFormat.format(sizeInBytes) + " KB";
        } else if (sizeInBytes < 1024 * 1024 * 1024) {
            sizeInBytes /= (1024 * 1024);
            return decimalFormat.format(sizeInBytes) + " MB";
        } else {
            sizeInBytes /= (1024 * 1024 * 1024);
            return decimalFormat.format(sizeInBytes) + " GB";
        }
    }

    @Override
    public void onBindViewHolder(AudioViewHolder holder, int position) {
        // The item is captured here and later changed by the click listener, while the check
        // inside the listener re-reads the list at the same bound position.
        final AudioItem2 item = this.items.get(position);

        holder.titleView.setText(item.getTitle());
        holder.sizeView.setText(formatSize(new File(item.getPath())));
        holder.artistView.setText(item.getArtist());
        // The overlay takes the stored visibility as is, so VISIBLE shows the row as selected.
        holder.selectedOverlay.setVisibility(this.items.get(position).getVisibility());

        holder.selectionBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // GONE means unselected, so it becomes VISIBLE and the count goes up; any other
                // stored value is treated as selected and turned off.
                if (AudioAdapter2.this.items.get(position).getVisibility() == View.GONE) {
                    item.setVisibility(View.VISIBLE);
                    AudioAdapter2.this.activity.selectedCount++;
                    AudioAdapter2.this.activity.updateTitle();
                } else {
                    item.setVisibility(View.GONE);
                    AudioAdapter2.this.activity.selectedCount--;
                    // At zero selections the activity's default title comes back instead of the
                    // count-based one.
                    if (AudioAdapter2.this.activity.selectedCount == 0) {
                        AudioAdapter2.this.activity.resetTitle();
                    } else {
                        AudioAdapter2.this.activity.updateTitle();
                    }
                }
                // Rebinding this one row is what makes the overlay follow the new state.
                AudioAdapter2.this.notifyItemChanged(position);
            }
        });
    }

    @Override
    public AudioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so layout params resolve.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.audio_item_cusotm, parent, false);
        return new AudioViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Looks up the row's views once, so each bind only sets their content.
     */
    class AudioViewHolder extends RecyclerView.ViewHolder {
        TextView artistView;
        TextView titleView;
        TextView sizeView;
        RelativeLayout selectedOverlay;
        RelativeLayout selectionBox;

        public AudioViewHolder(View itemView) {
            super(itemView);
            this.artistView = itemView.findViewById(R.id.audio_desc);
            this.titleView = itemView.findViewById(R.id.audio_name);
            this.sizeView = itemView.findViewById(R.id.audio_size);
            this.selectedOverlay = itemView.findViewById(R.id.selected_overlay);
            this.selectionBox = itemView.findViewById(R.id.selection_box);
        }
    }
}
