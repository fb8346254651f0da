// Stand-in for xUtils 2 (com.lidroid.xutils.exception.HttpException), not served by any registry:
// the error HttpUtils.download hands to RequestCallBack.onFailure.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
