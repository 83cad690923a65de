/*
 * Supplies the pages of a ViewPager that shows status files one at a time, taken from the list
 * handed in through setItems. instantiateItem builds one view per page and returns that view
 * itself as the page key, which isViewFromObject matches by identity and destroyItem removes from
 * the container. GIF files get a plain ImageView loaded by Glide, items whose play icon is VISIBLE
 * get an inflated layout whose image opens StatusVideoPlayActivity on tap, and other images get a
 * ZoomImageView, the last two loaded as bitmaps rotated by the item's rotation.
 */
package com.nr.gallerylock.StatusSaver;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import com.nr.gallerylock.R;
import com.nr.gallerylock.Utils.RotateTransformation;
import com.nr.gallerylock.widget.ZoomImageView;

import java.util.ArrayList;

public class StatusPagerAdapter extends PagerAdapter {


    public ArrayList<StatusItem> items;
    StatusSaverFullScreenActivity activity;

    public StatusPagerAdapter(StatusSaverFullScreenActivity activity) {
        this.activity = activity;
        this.items = new ArrayList<>();
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    public int getCount() {
        return items.size();
    }

    /**
     * Page views, not StatusItems, are passed in here, so indexOf finds no match and POSITION_NONE
     * is returned; after notifyDataSetChanged the pager therefore drops and rebuilds each page.
     */
    public int getItemPosition(Object object) {
        int i = items.indexOf(object);
        if (i == -1) {
            return POSITION_NONE;
        }

        return i;
    }

    public Object instantiateItem(ViewGroup container, final int position) {
        View statusItem = null;
        final String name = items.get(position).getPath();
        String nameWithoutKey=name;
        // The hard-coded ".locked" suffix, 7 characters, is removed only for the GIF check. Loading
        // still uses the full path.
        if(name.length()>7 && name.substring(name.length()-7).equalsIgnoreCase(".locked")) {
            nameWithoutKey = name.substring(0, name.length() - 7);
        }
        // Only an all-lower or all-upper ending counts: "a.gif.locked" becomes "a.gif" and is
        // shown as a GIF, while "a.Gif" falls through to the bitmap path.
        if (nameWithoutKey.endsWith("GIF") || nameWithoutKey.endsWith("gif")) {
            ImageView imageView = new ImageView(this.activity);
            com.bumptech.glide.request.target.GlideDrawableImageViewTarget imageViewTarget = new com.bumptech.glide.request.target.GlideDrawableImageViewTarget(imageView);
            Glide.with(this.activity).load(items.get(position).getPath()).into(imageViewTarget);
            container.addView(imageView, 0);
            return imageView;
        }
        ZoomImageView item = new ZoomImageView(activity);
        com.bumptech.glide.BitmapTypeRequest<String> fullRequest = Glide.with(this.activity).load(items.get(position).getPath()).asBitmap();
        fullRequest.transform(new RotateTransformation(activity, items.get(position).getRotation()));
        fullRequest.into(item);

        // A VISIBLE play icon selects the video page, which is added to the container and returned
        // instead of item, so the image's tap listener is that page's action.
        if (items.get(position).getPlayIconVisibility() == View.VISIBLE) {
            statusItem = activity.getLayoutInflater().inflate(2131492954, null);
            ImageView videoImage = statusItem.findViewById(R.id.activity_status_full_video_imageView);

            com.bumptech.glide.BitmapTypeRequest<String> videoRequest = Glide.with(this.activity).load(items.get(position).getPath()).asBitmap();
            videoRequest.transform(new RotateTransformation(activity, items.get(position).getRotation()));
            videoRequest.into(videoImage);
            container.addView(statusItem, 0);
            videoImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    activity.startActivity(new Intent(activity, StatusVideoPlayActivity.class)
                            .putExtra("videofilename", items.get(position).getPath()));
                }
            });
        } else {
            ((ViewPager) container).addView(item, 0);

        }
        if (items.get(position).getPlayIconVisibility() == View.VISIBLE) {
            return statusItem;
        }

        return item;
    }

    public boolean isViewFromObject(View view, Object object) {
        return view==((View)object);
    }

    /**
     * Copies items2 into the adapter's own list and notifies the pager. items2 must not be
     * this.items itself, since clearing first would empty it before the copy and leave the pager
     * with no pages.
     */
    public void setItems(ArrayList<StatusItem> items2) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        } else {
            this.items.clear();
        }
        this.items.addAll(items2);
        this.notifyDataSetChanged();
    }
}
