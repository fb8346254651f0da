package com.fennovel.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

/**
 * A marker icon: a drawable resource, or a view (such as MarkerView) drawn into a bitmap.
 */
public class MyBitmapDescriptor {
    public BitmapDescriptor mBitmapDescriptor;

    public MyBitmapDescriptor(int resourceId) {
        mBitmapDescriptor = BitmapDescriptorFactory.fromResource(resourceId);
    }

    /**
     * The view is measured at its own size and drawn as it looks now; later changes to it (an
     * image loaded afterwards) do not reach the marker.
     */
    public MyBitmapDescriptor(View view) {
        // UNSPECIFIED lets the view take the size its own layout asks for, with no parent limit.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Layout must come before draw, or the children keep zero size and draw nothing.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // createBitmap throws on a zero width or height, so an empty view gives a blank 1x1 icon.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()), Math.max(1, view.getMeasuredHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        mBitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
    }
}
