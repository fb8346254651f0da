// Stand-in for lzy ImagePicker's CropImageView (com.lzy.widget:imagepicker, not served by any
// reachable registry): only its Style, which this app sets.
package com.lzy.imagepicker.view;

/**
 * Holds the crop frame shapes.
 */
public class CropImageView {

    public enum Style {
        /**
         * The library's Style also has CIRCLE.
         */
        RECTANGLE
    }
}
