// Stand-in for xUtils 2 (com.lidroid.xutils.http.ResponseInfo), not served by any registry:
// what HttpUtils.download hands to RequestCallBack.onSuccess (the downloaded file).
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
