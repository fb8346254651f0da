// Stand-in for xUtils 2 (com.lidroid.xutils.HttpUtils), not served by any registry. download() fetches a URL
// into a file over HttpURLConnection on a pool thread and calls the RequestCallBack on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HttpUtils {
    private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(3, 3, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    static {
        EXECUTOR.allowCoreThreadTimeOut(true);
    }

    public HttpUtils configRequestThreadPoolSize(int size) {
        if (size > EXECUTOR.getMaximumPoolSize()) {
            EXECUTOR.setMaximumPoolSize(size);
            EXECUTOR.setCorePoolSize(size);
        } else if (size > 0) {
            EXECUTOR.setCorePoolSize(size);
            EXECUTOR.setMaximumPoolSize(size);
        }
        return this;
    }

    /**
     * autoResume: a partly downloaded target is continued with a Range request. autoRename (naming the file
     * after the server's Content-Disposition) is not done: the app passes false.
     */
    public void download(final String url, final String target, final boolean autoResume, boolean autoRename,
                         final RequestCallBack<File> callBack) {
        // Returns nothing, so a download started here cannot be cancelled, while the xUtils method
        // returns an HttpHandler for that.
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final File vFile = new File(target);
                try {
                    if (vFile.getParentFile() != null) vFile.getParentFile().mkdirs();
                    long vHave = autoResume && vFile.isFile() ? vFile.length() : 0;
                    HttpURLConnection vConn = (HttpURLConnection) new URL(url).openConnection();
                    vConn.setConnectTimeout(15000);
                    vConn.setReadTimeout(15000);
                    if (vHave > 0) vConn.setRequestProperty("Range", "bytes=" + vHave + "-");
                    int vCode = vConn.getResponseCode();
                    if (vCode != HttpURLConnection.HTTP_OK && vCode != HttpURLConnection.HTTP_PARTIAL) {
                        vConn.disconnect();
                        fail(callBack, new HttpException(vCode + " " + vConn.getResponseMessage()));
                        return;
                    }
                    if (vCode == HttpURLConnection.HTTP_OK) vHave = 0;
                    final long vTotal = vConn.getContentLength() < 0 ? -1 : vHave + vConn.getContentLength();
                    InputStream vIn = vConn.getInputStream();
                    OutputStream vOut = new FileOutputStream(vFile, vHave > 0);
                    try {
                        byte[] vBuf = new byte[8192];
                        long vDone = vHave;
                        for (int n; (n = vIn.read(vBuf)) != -1; ) {
                            vOut.write(vBuf, 0, n);
                            vDone += n;
                            final long vCurrent = vDone;
                            MAIN.post(new Runnable() {
                                @Override
                                public void run() {
                                    callBack.onLoading(vTotal, vCurrent, false);
                                }
                            });
                        }
                    } finally {
                        vOut.close();
                        vIn.close();
                        vConn.disconnect();
                    }
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(new ResponseInfo<File>(vFile));
                        }
                    });
                } catch (Exception e) {
                    fail(callBack, new HttpException(e));
                }
            }
        });
    }

    private static void fail(final RequestCallBack<File> callBack, final HttpException error) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, error.getMessage());
            }
        });
    }
}
