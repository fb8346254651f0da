// Stand-in for RxPermissions2's Permission (com.github.tbruyelle:rxpermissions, not served by any
// reachable registry): only the members this app reads.
package com.tbruyelle.rxpermissions2;

/**
 * The answer for one runtime permission.
 */
public class Permission {

    public final String name;
    public final boolean granted;
    /** Denied, but the system would still ask again (no "don't ask again"). */
    public final boolean shouldShowRequestPermissionRationale;

    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }
}
