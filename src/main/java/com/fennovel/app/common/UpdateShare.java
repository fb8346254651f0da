package com.fennovel.app.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers the app version code the user chose to ignore.
 */
public class UpdateShare {
    private static UpdateShare mInstance;
    /**
     * Kept only to tell whether the Application has changed.
     */
    private Context mAppContext;
    private SharedPreferences mSp;

    private UpdateShare(Context context) {
        mAppContext = context.getApplicationContext();
        mSp = mAppContext.getSharedPreferences("update_share", Context.MODE_PRIVATE);
    }

    public static synchronized UpdateShare getInstance(Context context) {
        // A new Application (e.g. a fresh test run) gets a fresh instance.
        if (mInstance == null || mInstance.mAppContext != context.getApplicationContext()) {
            mInstance = new UpdateShare(context);
        }
        return mInstance;
    }

    public int getVersionCode() {
        // 0 when the user has not ignored any version yet.
        return mSp.getInt("version_code", 0);
    }

    public void saveVersionCode(int versionCode) {
        // apply() writes in the background. A read in this process sees the value at once.
        mSp.edit().putInt("version_code", versionCode).apply();
    }
}
