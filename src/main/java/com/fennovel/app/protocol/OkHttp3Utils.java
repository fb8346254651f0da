/*
 * Builds and hands out one shared OkHttpClient with a persistent cookie jar, a 10 MiB disk cache
 * and 30-second timeouts, plus helpers for clearing cookies and checking connectivity. Every
 * request passes through MyIntercepter, which switches to cache-only when isNetworkReachable
 * reports no network and logs each response's URL and elapsed time. The static cache and cookie
 * jar are built when the class is first used, so MainApplication.getInstance() must already return
 * the application by then.
 */
package com.fennovel.app.protocol;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.franmontiel.persistentcookiejar.ClearableCookieJar;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.fennovel.app.MainApplication;
import com.fennovel.app.common.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttp3Utils {
    public static final String TAG = "Api";

    private static OkHttpClient mOkHttpClient;

    /**
     * The "MyCache" folder sits under the app cache directory; the Cache below caps it at 10 *
     * 1024 * 1024 = 10,485,760 bytes.
     */
    private static File cacheDirectory = new File(MainApplication.getInstance().getApplicationContext().getCacheDir().getAbsolutePath(), "MyCache");
    private static Cache cache = new Cache(cacheDirectory, 10 * 1024 * 1024);

    /**
     * Cookies are kept in memory by SetCookieCache and saved to SharedPreferences, so a session
     * survives restarts until clearSession runs.
     */
    private static ClearableCookieJar cookieJar = new PersistentCookieJar( new SetCookieCache(),
            new SharedPrefsCookiePersistor( MainApplication.getInstance() ) );

    public static OkHttpClient getOkHttpClient() {
        // Created on the first call; later calls return the same client, so every request shares
        // its cookies and cache.
        if (mOkHttpClient == null) {
            mOkHttpClient = new OkHttpClient.Builder()
                    .cookieJar(cookieJar)
                    .addInterceptor(new MyIntercepter())
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .cache(cache)
                    .build();
        }
        return mOkHttpClient;
    }

    /**
     * 清除session
     */
    public static void clearSession() {
        CookieJar cookies = getOkHttpClient().cookieJar();
        // Only a PersistentCookieJar is cleared, which removes both the in-memory cookies and the
        // stored copies; a jar of another type is left alone.
        if (cookies instanceof PersistentCookieJar) {
            ((PersistentCookieJar) cookies).clear();
        }
    }


    private static class MyIntercepter implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();

            // With no active network, FORCE_CACHE makes OkHttp answer from the disk cache however
            // stale the entry is; if nothing is cached it returns a 504 response instead of
            // calling the network.
            if (!isNetworkReachable(MainApplication.getInstance().getApplicationContext())) {
                request = request.newBuilder()
                        .cacheControl(CacheControl.FORCE_CACHE)
                        .build();
            }

            long t1 = System.nanoTime();
            Response response = chain.proceed(request);
            long t2 = System.nanoTime();
            // Nanoseconds are divided by 1e6 to give milliseconds, e.g. 12,345,678 ns is logged as
            // 12.3ms.
            LogUtil.e(OkHttp3Utils.TAG, String.format("响应请求 %s %.1fms", response.request().url(), (t2 - t1) / 1e6d));

            // the rebuilt responses are not returned; the original response is passed on
            if (isNetworkReachable(MainApplication.getInstance().getApplicationContext())) {
                int maxAge = 60 * 60; // read from cache for 1 hour
                response.newBuilder()
                        .removeHeader("Pragma")
                        .header("Cache-Control", "public, max-age=" + maxAge)
                        .build();
            } else {
                int maxStale = 60 * 60 * 24 * 28; // tolerate 4-weeks stale
                response.newBuilder()
                        .removeHeader("Pragma")
                        .header("Cache-Control", "public, only-if-cached, max-stale=" + maxStale)
                        .build();
            }
            return response;
        }
    }
    
    public static Boolean isNetworkReachable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives null here, and that counts as unreachable.
        if (info != null) {
            return info.isAvailable();
        }
        return false;
    }

    /**
     * Cookie jar backed by PersistentCookieStore: each cookie in a non-empty response list is
     * added under its URL, and requests get whatever the store returns for that URL.
     */
    private static class CookiesManager implements CookieJar {

        private final PersistentCookieStore cookieStore = new PersistentCookieStore(MainApplication.getInstance().getApplicationContext());

        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            if (cookies != null && cookies.size() > 0) {
                for (Cookie item : cookies) {
                    cookieStore.add(url, item);
                }
            }
        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            return cookieStore.get(url);
        }
    }

}
