/*
 * Loads images into views with Glide, caching both source data and transformed results on disk.
 * One overload takes caller-supplied placeholder and error resources, and another uses fixed app
 * icons. displayround clips the decoded bitmap to a circle.
 */
package com.fennovel.app.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.fennovel.app.R;

public class ImageLoaderUtils {
    public static void display(Context context, ImageView imageView, String url, int resourceId, int errorResourceId) {
        // A null view is rejected with an exception before any Glide request is built.
        if (imageView == null)
            throw new IllegalArgumentException("argument error");
        Glide.with(context).load(url)
                .placeholder(resourceId)
                .error(errorResourceId)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    public static void display(Context context, ImageView imageView, String url) {
        if (imageView == null)
            throw new IllegalArgumentException("argument error");
        Glide.with(context).load(url)
                .placeholder(R.mipmap.ic_image_loading)
                .error(R.mipmap.ic_image_loadfail)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    public static void displayround(final Context context, final ImageView imageView, String url) {
        if (imageView == null)
            throw new IllegalArgumentException("argument error");
        // asBitmap forces a Bitmap result so the target below can wrap it; centerCrop sizes it to
        // the view first, so the circle is cut from the middle.
        Glide.with(context)
                .load(url)
                .asBitmap()
                .centerCrop()
                .placeholder(R.mipmap.home_device_default)
                .error(R.mipmap.home_device_default)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new BitmapImageViewTarget(imageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        imageView.setImageDrawable(circularBitmapDrawable);
                    }
                });
    }
}
