// Stand-in for the JPush client API (cn.jpush.android.api), not served by any registry: the callback of
// JPushInterface.setAlias / setTags.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    /** code 0 = success. */
    void gotResult(int code, String alias, Set<String> tags);
}
