/*
 * Lets the image picker load its pictures through Glide, center-cropped to the requested size,
 * with a divider-colored placeholder and no disk caching.
 */
package com.fennovel.app.common;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fennovel.app.R;
import com.lzy.imagepicker.loader.ImageLoader;

/**
 * Draws the image picker's pictures with Glide.
 */
public class GlideImageLoader implements ImageLoader {

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        // Math.max keeps override from receiving 0 when the picker passes a zero width or height.
        Glide.with(activity).load(path).centerCrop().override(Math.max(1, width), Math.max(1, height))
                .placeholder(R.color.views_divider).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
    }
}
