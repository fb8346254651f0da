// Stand-in for lzy ImagePicker's ImageItem (com.lzy.widget:imagepicker, not served by any
// reachable registry): only the members this app reads.
package com.lzy.imagepicker.bean;

import java.io.Serializable;

/**
 * A picked image: path is a readable file.
 */
public class ImageItem implements Serializable {

    public String path;
}
