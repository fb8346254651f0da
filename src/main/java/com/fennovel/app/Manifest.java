/*
 * Holds permission-name string constants inside a nested permission class, in the same layout as
 * Android's generated Manifest.
 */
package com.fennovel.app;

/**
 * 权限广播
 */

public final class Manifest {
    public static final class permission {

        public static final java.lang.String JPUSH_MESSAGE = "com.fennovel.trackare.permission.JPUSH_MESSAGE";

        public static final String In = "In";
        
    }
}
