/*
 * An Application subclass that stores itself in static fields and runs one-time setup only in the
 * process whose name equals the package name. It also keeps lists of open activities so they can
 * be finished together. onCreate looks up the current process name through getProcessName and
 * calls initMainAppProcess only for the default process; crash reporting starts in every process.
 * Activities register themselves with addActivity and removeActivity. exit finishes all of them,
 * and a change of system language stores the new code and ends the app through resartApp2.
 */
package com.fennovel.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.multidex.MultiDexApplication;

import cn.jpush.android.api.JPushInterface;

import com.fennovel.app.common.CrashHandler;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.map.AppUtil;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.MyLocation;
import com.fennovel.map.listener.OnLocationListener;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MainApplication extends MultiDexApplication{
	/**
	 * Set first thing in onCreate, so these are null for any code that runs before the Application
	 * is created.
	 */
	public static MainApplication mInstance = null;
    public static Context context;
	public static NotificationManager mNotificationManager = null;
	/**
	 * mActivitys backs getLastActivity and exit; mListActivitys is a separate group that only
	 * finishListActivitys empties.
	 */
	private ArrayList<Activity> mActivitys  = new ArrayList<>();
	private ArrayList<Activity> mListActivitys  = new ArrayList<>();
	/**
	 * Only the setter writes this; nothing in this class reads it.
	 */
	private Activity mResumeActivity;
	/**
	 * Written by the location callback, so it stays null until a location result arrives.
	 */
	public static MyLatLng mLatLng;

	public Activity getmResumeActivity() {
		return mResumeActivity;
	}

	public void setmResumeActivity(Activity mResumeActivity) {
		this.mResumeActivity = mResumeActivity;
	}

	@Override
	public void onCreate(){
		super.onCreate();
		mInstance = this;
		context = this;
        // getProcessName returns null when the running list is null or has no entry for this pid;
        // in that case no main-process setup runs at all.
        String processName = getProcessName(this, android.os.Process.myPid());
        if (processName != null) {
            boolean defaultProcess = processName.equals(this.getPackageName());
            if (defaultProcess) {
                //初始化操作
                initMainAppProcess();
            }
        }
        // Sits outside the process check, so crash reporting starts in every process of the app,
        // service processes included.
        CrashReport.initCrashReport(getApplicationContext());

	}

	/**
	 * 主进程初始化
	 */
	public void initMainAppProcess(){
		LogUtil.e("***********************************88888888888888******************************************");
		mNotificationManager=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		initJPush();
		// From API 23 location is requested only when fine-location permission is already granted;
		// below 23 it is requested unconditionally. Both branches install the same callback.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ActivityCompat.checkSelfPermission(MainApplication.context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED){
				MyLocation myLocationUtil = new MyLocation(this, new OnLocationListener() {
					@Override
					public void onLocationResult(MyLatLng myLatLng, String cityName) {
						// The callback writes the city name into the received object itself and
						// then publishes that same object to GlobalData.
						mLatLng = myLatLng;
						mLatLng.address=cityName;
						GlobalData.setLatLng(mLatLng);
					}
				});
				// Passes the stored language, or AppUtil.getLanguageCountry() when the stored
				// value is empty. This read happens before the system language is saved further
				// down, so on a first run the fallback is used.
				myLocationUtil.onLocation(SharedPre.getInstance(MainApplication.context).getLanguage().equals("")?AppUtil.getLanguageCountry():SharedPre.getInstance(MainApplication.context).getLanguage());
			}
		}else {
			MyLocation myLocationUtil = new MyLocation(this, new OnLocationListener() {
				@Override
				public void onLocationResult(MyLatLng myLatLng, String cityName) {
					mLatLng = myLatLng;
					mLatLng.address=cityName;
					GlobalData.setLatLng(mLatLng);
				}
			});
			myLocationUtil.onLocation(SharedPre.getInstance(MainApplication.context).getLanguage().equals("")?AppUtil.getLanguageCountry():SharedPre.getInstance(MainApplication.context).getLanguage());
		}
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());

		GlobalData.mScreenWidth =  Functions.getScreenWidth(this);
		// Overwrites the saved language with the current system language on every main-process
		// start.
		Locale locale = getResources().getConfiguration().locale;
		SharedPre.getInstance(MainApplication.this).setLanguage(locale.getLanguage());
	}

	/**
	 * Walks the running app processes and returns the name of the one whose pid matches, or null
	 * when none does.
	 */
	public static String getProcessName(Context cxt, int pid) {
		ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
		if (runningApps == null) {
			return null;
		}
		for (RunningAppProcessInfo procInfo : runningApps) {
			if (procInfo.pid == pid) {
				return procInfo.processName;
			}
		}
		return null;
	}

	public void initJPush(){
		JPushInterface.setDebugMode(false);
		JPushInterface.init(this);
	}
	
	public static MainApplication getInstance() {
		return mInstance;
	}

	public static NotificationManager getmNotificationManager() {
		return mNotificationManager;
	}

	public void addActivity(Activity activity){
		mActivitys.add(activity);
	}
	public void removeActivity(Activity activity){
		mActivitys.remove(activity);
	}
	/**
	 * Throws IndexOutOfBoundsException when no activity is registered, because the index becomes
	 * -1.
	 */
	public Activity getLastActivity(){
		return mActivitys.get(mActivitys.size()-1);
	}

	public void addListActivitys(Activity activity){
		mListActivitys.add(activity);
	}

	/**
	 * The list is cleared after finishing, so a second call finishes nothing.
	 */
	public void finishListActivitys(){
		for (Activity activity: mListActivitys){
			activity.finish();
		}
		mListActivitys.clear();
	}

	/**
	 * Finishes each non-null entry but leaves the list as it is; entries leave only when
	 * activities call removeActivity.
	 */
	public void exit(){
		for(Activity activity:mActivitys)
		{
			if(activity!=null){
				activity.finish();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only the language code is compared, so going from en-US to en-GB does not trigger a
		// restart.
		if(!newConfig.locale.getLanguage().equals(SharedPre.getInstance(MainApplication.this).getLanguage())) {
			SharedPre.getInstance(MainApplication.this).setLanguage(newConfig.locale.getLanguage());
			resartApp2();
		}

	}

	/**
	 * Finishes tracked activities, brings the home screen forward, starts SplashActivity in a new
	 * task, and then kills this process.
	 */
	public void resartApp(){
		exit();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);

		Intent intent2 = new Intent(MainApplication.this,SplashActivity.class);
		intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent2);

		android.os.Process.killProcess(android.os.Process.myPid());
	}
	/**
	 * Like resartApp, but starts no SplashActivity and ends the process with System.exit(0).
	 */
	public void resartApp2(){
		exit();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
		System.exit(0);
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
