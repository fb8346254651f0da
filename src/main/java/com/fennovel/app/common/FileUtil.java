package com.fennovel.app.common;

import java.io.File;

public class FileUtil {

    /** Makes the directory (and its parents) if it is not there yet. */
    public static void initDir(String pPath) {
        File vDir = new File(pPath);
        // A path that already exists, even as a plain file, is left as it is.
        if (!vDir.exists()) vDir.mkdirs();
    }
}
