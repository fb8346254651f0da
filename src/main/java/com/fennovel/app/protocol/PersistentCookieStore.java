/*
 * Keeps OkHttp cookies per host in memory and mirrors the persistent ones to SharedPreferences.
 * The constructor rebuilds the map from every stored entry. add files a cookie under its
 * host|name|path key, so a newer cookie with the same name and path replaces the older one. get
 * returns a host's matching live cookies and deletes expired ones from both places.
 */
package com.fennovel.app.protocol;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Cookies per host, in memory and in the SharedPreferences file "CookiePrefsFile" (each cookie in
 * Set-Cookie form under "host|name|path"). Expired cookies are dropped when read.
 */
public class PersistentCookieStore {
    private final SharedPreferences mPrefs;
    private final Map<String, Map<String, Cookie>> mCookies = new HashMap<>();

    public PersistentCookieStore(Context context) {
        mPrefs = context.getSharedPreferences("CookiePrefsFile", Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : mPrefs.getAll().entrySet()) {
            // The host is the key's part before the first '|'; values are parsed against a plain
            // http URL of that host, and entries that fail to parse are skipped.
            String host = entry.getKey().substring(0, entry.getKey().indexOf('|'));
            HttpUrl url = HttpUrl.parse("http://" + host + "/");
            Cookie cookie = url == null ? null : Cookie.parse(url, String.valueOf(entry.getValue()));
            if (cookie != null) {
                hostCookies(host).put(entry.getKey(), cookie);
            }
        }
    }

    private Map<String, Cookie> hostCookies(String host) {
        Map<String, Cookie> cookies = mCookies.get(host);
        if (cookies == null) {
            cookies = new HashMap<>();
            mCookies.put(host, cookies);
        }
        return cookies;
    }

    public synchronized void add(HttpUrl url, Cookie cookie) {
        String key = url.host() + "|" + cookie.name() + "|" + cookie.path();
        hostCookies(url.host()).put(key, cookie);
        // Session cookies live only in memory and are gone when the process ends.
        if (cookie.persistent()) {
            mPrefs.edit().putString(key, cookie.toString()).apply();
        }
    }

    public synchronized List<Cookie> get(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        Map<String, Cookie> cookies = hostCookies(url.host());
        SharedPreferences.Editor editor = mPrefs.edit();
        // Iterates over a copy of the keys so expired entries can be removed from the map inside
        // the loop.
        for (String key : new ArrayList<>(cookies.keySet())) {
            Cookie cookie = cookies.get(key);
            if (cookie.expiresAt() < System.currentTimeMillis()) {
                cookies.remove(key);
                editor.remove(key);
            } else if (cookie.matches(url)) {
                result.add(cookie);
            }
        }
        editor.apply();
        return result;
    }
}
