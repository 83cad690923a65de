/*
 * Supplies full-screen pages for a ViewPager from a list of ImageItem2 entries. A path ending in
 * GIF or gif, after any ".locked" suffix is removed, gets a plain ImageView; any other path gets a
 * ZoomImageView with a RotateTransformation built from the item's getRotation value. A tap on
 * either kind of page stops the owning FullScreenImageActivity's slideshow if one is running, and
 * otherwise toggles its chrome. setImages replaces the adapter's own list contents and notifies
 * the pager.
 */
package com.nr.gallerylock.Image;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.nr.gallerylock.Utils.RotateTransformation;
import com.nr.gallerylock.widget.ZoomImageView;

import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {

    public ArrayList<ImageItem2> images;
    private FullScreenImageActivity activity;

    public ImagePagerAdapter(FullScreenImageActivity activity) {
        this.activity = activity;
        images = new ArrayList<>();
    }

    /**
     * The items are copied into this adapter's own list, so later changes to the caller's list do
     * not affect the pages until setImages is called again.
     */
    public void setImages(ArrayList<ImageItem2> images) {
        if (this.images == null) {
            this.images = new ArrayList<ImageItem2>();
        } else {
            this.images.clear();
        }

        this.images.addAll(images);
        notifyDataSetChanged();

    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {



        // "extension" holds the path with any trailing ".locked" removed (ignoring case) and is used
        // only for the type test; loading still uses the full path. For example, "a.gif.locked"
        // becomes "a.gif" and is treated as a GIF.
        String extension = images.get(position).getPath();
        if (extension.length() > 7 && extension.substring(extension.length() - 7).equalsIgnoreCase(".locked")) {
            extension = extension.substring(0, extension.length() - 7);
        }



        // Only the exact endings "GIF" and "gif" match, so a mixed-case "Gif" takes the zoom
        // branch.
        if (extension.endsWith("GIF") || extension.endsWith("gif")) {

            final ImageView animatedImageView = new ImageView(activity);


            GlideDrawableImageViewTarget simpleTarget = new GlideDrawableImageViewTarget(animatedImageView);

            Glide.with(activity)
                    .load(images.get(position).getPath())

                    .into(simpleTarget);

            container.addView(animatedImageView, 0);

            animatedImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activity.slideshowRunning) {
                        activity.stopSlideshow();
                    } else {
                        activity.toggleChrome();
                    }
                }
            });

            return animatedImageView;

        } else {

            final ZoomImageView zoomableImageView = new ZoomImageView(activity);

            BitmapTypeRequest<String> fullImageRequest = Glide.with(activity)
                    .load(images.get(position).getPath())
                    .asBitmap();
            // The item's getRotation value is passed into RotateTransformation for this page.
            fullImageRequest.transform(new RotateTransformation(activity, images.get(position).getRotation()));
            fullImageRequest.into(zoomableImageView);

            ((ViewPager) container).addView(zoomableImageView, 0);
            /*To activate stop slideshow click by users*/
            zoomableImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activity.slideshowRunning) {
                        activity.stopSlideshow();
                    } else {
                        activity.toggleChrome();
                    }

                }
            });

            return zoomableImageView;

        }

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((View) object);
    }

    @Override
    public int getCount() {
        return images.size();
    }

    /**
     * instantiateItem returns views rather than ImageItem2 entries, so indexOf finds no match and
     * POSITION_NONE is returned. This makes the pager rebuild every page after
     * notifyDataSetChanged.
     */
    @Override
    public int getItemPosition(Object object) {
        int index = images.indexOf(object);
        if (index == -1)
            return POSITION_NONE;
        else
            return index;

    }

}
