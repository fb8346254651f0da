/*
 * Singleton over one SharedPreferences file holding login data, user profile fields, flags and
 * settings. String values pass through get and put, which map a missing key and a null input to
 * "", so callers never see null. Boolean values default to false.
 */
package com.fennovel.app.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用户设置与登录信息（SharedPreferences）
 * Every String getter returns "" instead of null.
 */
public class SharedPre {
    private static final String PREFS_NAME = "shared_pre";
    private static SharedPre mInstance;
    private Context mAppContext;
    private SharedPreferences mSp;

    private SharedPre(Context context) {
        mAppContext = context.getApplicationContext();
        mSp = mAppContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized SharedPre getInstance(Context context) {
        // A new Application (e.g. a fresh test run) gets a fresh instance.
        if (mInstance == null || mInstance.mAppContext != context.getApplicationContext()) {
            mInstance = new SharedPre(context);
        }
        return mInstance;
    }

    private String get(String key) {
        return mSp.getString(key, "");
    }

    private void put(String key, String value) {
        // apply queues the disk write; reads through this instance see the new value at once.
        mSp.edit().putString(key, value == null ? "" : value).apply();
    }

    public String getAccount() { return get("account"); }
    public void saveAccount(String account) { put("account", account); }

    public String getUserPswd() { return get("user_pswd"); }
    public void saveUserPswd(String pswd) { put("user_pswd", pswd); }

    public String getUserID() { return get("user_id"); }
    public void saveUserID(String id) { put("user_id", id); }

    public void saveUserName(String name) { put("user_name", name); }
    public void saveUserCompany(String company) { put("user_company", company); }
    public void saveUserType(String type) { put("user_type", type); }
    public void saveUserParentFlag(String flag) { put("user_parent_flag", flag); }

    public boolean getAutoLogin() { return mSp.getBoolean("auto_login", false); }
    public void saveAutoLogin(boolean auto) { mSp.edit().putBoolean("auto_login", auto).apply(); }

    /** The remembered password; "" means "remember password" is off. */
    public String getRememberPwd() { return get("remember_pwd"); }
    /**
     * A null pwd is stored as "", which reads back as remember-password off.
     */
    public void saveRememberPwd(String pwd) { put("remember_pwd", pwd); }

    /** true while the main UI runs; read by the watchdog of AssistProcessService. */
    public boolean getAppstatus() { return mSp.getBoolean("app_status", false); }
    /**
     * Unlike every other setter here, commit writes synchronously, so the value is on disk when
     * the method returns.
     */
    public void saveAppstatus(boolean status) { mSp.edit().putBoolean("app_status", status).commit(); }

    public String getDefDeviceIMEI() { return get("def_device_imei"); }
    public void saveDefDeviceIMEI(String imei) { put("def_device_imei", imei); }

    public String getLanguage() { return get("language"); }
    public void setLanguage(String language) { put("language", language); }

    public void setShowpanorama(boolean show) { mSp.edit().putBoolean("show_panorama", show).apply(); }
}
