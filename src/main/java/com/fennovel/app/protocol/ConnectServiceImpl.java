/*
 * Static entry points that turn a parameter map into a request URL and run it through one Retrofit
 * IConnectServiceApi. Most methods read Constant.API_HOST at each call, so a host switch takes
 * effect at once, then add a fixed path and getApi's query string. setSubscribe runs each call off
 * the main thread and delivers the response body to the given Observer on the main thread.
 */
package com.fennovel.app.protocol;

import android.util.Log;

import com.fennovel.app.common.LogUtil;
import com.fennovel.app.utils.Constant;

import java.net.URLEncoder;
import java.util.Map;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ConnectServiceImpl extends RetrofitUtils {

	public static final String TAG = "Api";

	/**
	 * Created once when the class is initialised; the full URLs passed to connect override the
	 * Retrofit base, so host changes still reach those requests.
	 */
	protected final static IConnectServiceApi service = getRetrofit().create(IConnectServiceApi.class);

	public static void connect(Map<String, String> map, Observer subscriber) {
		String url;

		if(Constant.API_HOST != "http://hk-uat.apihost.example:99/"){
			url = Constant.API_HOST + "api".replace("/", "") + getApi(map);
		}else{
			url = Constant.API_HOST + "api" + getApi(map);
		}
		Log.d("jimilog", "jimilog url=" + url);
		setSubscribe(service.connect(url), subscriber);
	}

	/**
	 * 动态添加根地址并返回执行结果
	 * @param map
	 * @param subscriber
	 */
	public static void reg(Map<String, String> map, Observer subscriber) {
		// Built at call time, so a host chosen in the settings screen applies straight away. API_HOST
		// ends with "/", so the path is "api/reg" (not "//api/reg").
		String url = Constant.API_HOST + "api/reg" + getApi(map);
		Log.d("jimilog", "jimilog reg url=" + url);
		setSubscribe(service.connect(url), subscriber);
	}

	public static void insert(Map<String, String> map, Observer subscriber) {
		// Like the other fictitiousAccount calls, parameters travel only in the query string and
		// the POST carries no form fields, e.g. {id=5} gives API_HOST +
		// "fictitiousAccount/insert?id=5".
		String url = Constant.API_HOST+"fictitiousAccount/insert" + getApi(map);
		setSubscribe(service.connect(url), subscriber);
	}

	public static void search(Map<String, String> map, Observer subscriber) {
		String url = Constant.API_HOST+"fictitiousAccount/search" + getApi(map);
		setSubscribe(service.connect(url), subscriber);
	}

	public static void update(Map<String, String> map, Observer subscriber) {
		String url = Constant.API_HOST+"fictitiousAccount/update" + getApi(map);
		setSubscribe(service.connect(url), subscriber);
	}

	public static void  delete(Map<String, String> map, Observer subscriber) {
		String url = Constant.API_HOST+"fictitiousAccount/delete" + getApi(map);
		setSubscribe(service.connect(url), subscriber);
	}

	/**
	 * 获取多个流token
	 * @param map
	 * @param subscriber
	 */
	public static void getQiLiuMultipleToken(Map<String, String> map, Observer subscriber) {
		String url = Constant.API_HOST+"common/getQiLiuMultipleToken" + getApi(map);
		setSubscribe(service.connect(url), subscriber);
	}

    /**
     * 获取国家列表
     */
    public static void getCountryList(Map<String, String> map, Observer subscriber) {
        String url = Constant.API_HOST+"portal/getCountryList" + getApi(map);
        setSubscribe(service.connect(url), subscriber);
    }

	public static void DynamicUrl(Map<String, String> map, Observer subscriber) {
		// The map's "url" entry is used verbatim as the request URL; no host is prepended and no
		// other entry is sent.
		setSubscribe(service.connect(map.get("url")), subscriber);
	}

	public static void fiel(Map<String, String> map, Observer subscriber) {
		// This URL is only logged; the request itself posts the map as form fields to the
		// interface's relative "api" path, resolved against the Retrofit base URL.
		String url = Constant.API_HOST + "/api/reg" + getApi(map);
		LogUtil.e(TAG, url);
		setSubscribe(service.fiel(map), subscriber);
	}

	public static void downloadFile(String fileUrl, Observer subscriber) {
		setSubscribe(service.download(fileUrl), subscriber);
	}

	public static void getNewFunction(String url, Observer subscriber) {
			setSubscribe(service.newFunction(url), subscriber);
	}

	/**
	 * The result always starts with "?", so an empty map gives just "?". {a=1, b=2} gives
	 * "?a=1&b=2". Pairs follow the map's iteration order; keys are appended as they are, each value
	 * URL-encoded.
	 */
	public static String getApi(Map<String, String> map) {
		StringBuilder sb = new StringBuilder();
		sb.append("?");
		int i = 0;
		for (Map.Entry<String, String> entry : map.entrySet()) {
			sb.append(entry.getKey());
			sb.append("=");
			// The one-argument URLEncoder.encode uses the platform default charset and turns
			// spaces into "+", e.g. "a b" becomes "a+b"; a null value throws NullPointerException.
			sb.append(URLEncoder.encode(entry.getValue()));
			if (i < (map.size() -1))
				sb.append("&");
			i++;
		}
		return sb.toString();
	}

	public static <T> void setSubscribe(Observable<T> o, Observer<T> s) {
		// Work is subscribed on Schedulers.io(), the subscribeOn nearest the source, and every
		// notification reaches the observer on the Android main thread, so observers may update
		// views.
		o.subscribeOn(Schedulers.io()).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(s);
	}
}
