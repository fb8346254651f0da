/*
 * Retrofit declarations: connect and newFunction POST to a full URL given at call time, fiel posts
 * form fields to the relative path "api", and download streams a GET response body instead of
 * buffering it.
 */
package com.fennovel.app.protocol;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import rx.Observable;

public interface IConnectServiceApi {

	@POST
	Observable<ResponseBody> connect(@Url String url);

	@FormUrlEncoded
	@POST("api")
	Observable<ResponseBody> fiel(@FieldMap Map<String, String> map);

	/**
	 * 分块式下载
	 */
	@Streaming
	@GET
	Observable<ResponseBody> download(@Url String url);

	@POST
	Observable<ResponseBody> newFunction(@Url String url);
}
