package com.fennovel.app.protocol;

import com.fennovel.app.utils.Constant;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

/**
 * The Retrofit instance of the API calls: OkHttp3Utils' client, RxJava 1 Observables, base URL
 * Constant.API_HOST as it is when first asked for (the calls pass full URLs).
 */
public class RetrofitUtils {
    private static Retrofit mRetrofit;

    /**
     * The instance is built once, so later changes to `Constant.API_HOST` do not reach it.
     * Synchronized so two threads never build two instances.
     */
    protected static synchronized Retrofit getRetrofit() {
        if (mRetrofit == null) {
            mRetrofit = new Retrofit.Builder()
                    .baseUrl(Constant.API_HOST)
                    .client(OkHttp3Utils.getOkHttpClient())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();
        }
        return mRetrofit;
    }
}
