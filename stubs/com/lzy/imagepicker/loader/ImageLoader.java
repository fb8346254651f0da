// Stand-in for lzy ImagePicker's ImageLoader (com.lzy.widget:imagepicker, not served by any
// reachable registry): the member the picker calls.
package com.lzy.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

/**
 * How the picker draws a picture (path: a file path or a content URI) into a cell.
 */
public interface ImageLoader {

    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);
}
