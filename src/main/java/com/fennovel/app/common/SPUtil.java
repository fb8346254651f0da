package com.fennovel.app.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.fennovel.app.MainApplication;

/**
 * Key/value settings: "node" (API host), "current_note_setting", "unit", "FLAG".
 */
public class SPUtil {
    private static final String PREFS_NAME = "sp_util";
    private SharedPreferences mSp;

    /** A null context (e.g. MainActivity.instance before it exists) falls back to the application. */
    public SPUtil(Context context) {
        // MainApplication.context must already be set when context is null, or this throws.
        Context ctx = context != null ? context : MainApplication.context;
        // A separate file from SharedPre and UpdateShare, so the same key names do not collide.
        mSp = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key, String def) {
        return mSp.getString(key, def);
    }

    public void putString(String key, String value) {
        // apply() writes in the background, but reads in this process see the value at once.
        mSp.edit().putString(key, value).apply();
    }

    public int getInt(String key, int def) {
        return mSp.getInt(key, def);
    }

    public void putInt(String key, int value) {
        mSp.edit().putInt(key, value).apply();
    }
}
