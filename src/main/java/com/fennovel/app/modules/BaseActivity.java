/*
 * Common base for the app's activities. onCreate enables left-edge swipe-back, puts the user and
 * device back into GlobalData from saved state, and injects annotated views. It then registers the
 * activity with MainApplication, finds the nav bar and lets the subclass fill it through
 * initNavigationBar, then fetches the service proxy and styles the status bar. The same two
 * GlobalData values are written into every saved-state bundle and read back in onCreate and
 * onRestoreInstanceState, so they are in place after recreation. The remaining methods wrap
 * toasts, logging, Handler messages, a single progress dialog and activity launches with optional
 * request codes.
 */
package com.fennovel.app.modules;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.customview.widget.ViewDragHelper;

import com.fennovel.app.GlobalData;
import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.UserInfo;
import com.fennovel.app.service.ServiceProcessProxy;
import com.fennovel.app.views.NavigationView;
import com.fennovel.app.views.WaitProgressDialog;
import com.fennovel.app.views.swipbacklayout.SwipeBackActivity;
import com.lidroid.xutils.ViewUtils;

public abstract class BaseActivity extends SwipeBackActivity {

	/**
	 * Stays null when the layout has no nav_bar view; the default back listener is attached only
	 * when it was found.
	 */
	protected NavigationView mNavigation;

	/**
	 * Remains null if getInstance throws, because the exception is only printed.
	 */
	protected ServiceProcessProxy mSProxy;

	/**
	 * Holds only the most recent dialog; showProgressDialog closes it before replacing it.
	 */
	protected WaitProgressDialog mProgressDialog = null;

	protected ImageHelper mImageHelper;

	/** Activity所在的组件 */
	protected Activity activity;

	protected LanguageUtil mLanguageUtil =  LanguageUtil.getInstance();



	@Override
	protected void onResume() {
		super.onResume();
		classLog("onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		classLog("onPause");
	}

	protected void onDestroy() {
		super.onDestroy();
		classLog("onDestroy");
		// Pairs with addActivity in onCreate, so the application's activity list loses this entry
		// when it is destroyed.
		MainApplication.getInstance().removeActivity(this);/* 移除该Activity */
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		System.out.println("BaseActivity.onSaveInstanceState()");
		classLog("BaseActivity.onSaveInstanceState()");
		super.onSaveInstanceState(outState);
		// The keys "userinfos" and "device" must match the reads in onCreate,
		// onRestoreInstanceState and BaseFragment.
		outState.putSerializable("userinfos", GlobalData.getUser());
		outState.putSerializable("device", GlobalData.getDevice());
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		System.out.println("BaseActivity.onRestoreInstanceState()");
		classLog("BaseActivity.onRestoreInstanceState()");
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			GlobalData.setUser((UserInfo) savedInstanceState.getSerializable("userinfos"));
			GlobalData.setDevice((Device) savedInstanceState.getSerializable("device"));
		}
	}



	/**
	 * 抽象方法:初始化导航条
	 */
	public abstract void initNavigationBar();

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters here. Views are injected before initNavigationBar and before a subclass's
		// own onCreate body runs, so injected fields are ready there. initNavigationBar runs
		// before mSProxy is assigned, so it must not use the proxy.
		super.onCreate(savedInstanceState);

		setSwipeBackEnable(true);
		getSwipeBackLayout().setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);

		// Globals are restored first so that code later in creation reads the saved user and
		// device.
		if (savedInstanceState != null) {
			GlobalData.setUser((UserInfo) savedInstanceState.getSerializable("userinfos"));
			GlobalData.setDevice((Device) savedInstanceState.getSerializable("device"));
		}
		ViewUtils.inject(this);
		activity = this;
		/* 保存当前的activity */
		MainApplication.getInstance().addActivity(this);
		classLog("onCreate");
		mImageHelper = new ImageHelper(this);

		mNavigation = (NavigationView) Functions.findViewById(this, R.id.nav_bar);
		initNavigationBar();

		if(mNavigation !=null){
			// Default back action closes this activity.
			getNavigation().setOnBackClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
			});
		}



		try {
			mSProxy = ServiceProcessProxy.getInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
		/* 对API Level23以上的处理：低于23时浅色状态栏标志无效，白色图标在白色状态栏上看不见，故保留默认状态栏 **/
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.common_white));
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}
	}

	public ImageHelper getImageLoaderHelper() {
		return mImageHelper;
	}

	/**
	 * 显示Toast
	 *
	 * @param msg
	 * @param delay
	 */
	public void showToast(String msg, int delay) {
		ToastUtil.showToast(this, msg, delay);
	}

	/**
	 * 显示Toast
	 *
	 * @param msgId
	 * @param delay
	 */
	public void showToast(int msgId, int delay) {
		ToastUtil.showToast(this, msgId, delay);
	}

	/**
	 * 显示Toast
	 *
	 * @param msg
	 */
	public void showToast(String msg) {
		// Default duration of 1000 is passed on to ToastUtil.
		showToast(msg, 1000);
	}

	/**
	 * 显示Toast
	 *
	 * @param msgId
	 */
	public void showToast(int msgId) {
		showToast(msgId, 1000);
	}

	/**
	 * 显示LOG
	 */
	public void log(String msg) {
		LogUtil.e(msg);
	}

	/**
	 * 显示LOG
	 */
	public void log(String prefix, String msg) {
		LogUtil.e(prefix, msg);
	}

	/**
	 * 显示LOG
	 */
	public void classLog(String msg) {
		// The tag is the runtime subclass's simple name, for example "AddGuardianActivity", so one
		// base method logs under each screen's own name.
		LogUtil.e(getClass().getSimpleName(), msg);
	}

	public NavigationView getNavigation() {
		return mNavigation;
	}

	/**
	 * 发送空消息
	 *
	 * @param handler
	 * @param msgWhat
	 */
	public void sendMessage(Handler handler, int msgWhat) {
		sendMessage(handler, msgWhat, null);
	}

	/**
	 * 发送消息
	 *
	 * @param handler
	 * @param msgWhat
	 */
	public void sendMessage(Handler handler, int msgWhat, Object msgObject) {
		Message msg = new Message();
		msg.what = msgWhat;
		msg.obj = msgObject;
		// msgObject may be null; the handler receives it as msg.obj.
		handler.sendMessage(msg);
	}

	/**
	 * 发送空消息
	 *
	 * @param handler
	 * @param msgWhat
	 */
	public void sendMessageDelayed(Handler handler, int msgWhat, long time) {
		sendMessageDelayed(handler, msgWhat, null, time);
	}

	/**
	 * 发送消息
	 *
	 * @param handler
	 * @param msgWhat
	 */
	public void sendMessageDelayed(Handler handler, int msgWhat, Object msgObject, long time) {
		Message msg = new Message();
		msg.what = msgWhat;
		msg.obj = msgObject;
		// time is a delay in milliseconds from now, as Handler.sendMessageDelayed defines it.
		handler.sendMessageDelayed(msg, time);
	}

	/**
	 * 显示网络请求进度对话框
	 *
	 * @param text
	 * @param touchhide 是否可以通过点击空白状态隐藏
	 */
	public void showProgressDialog(String text, boolean touchhide) {
		// Closing first means repeated calls never leave an earlier dialog on screen.
		closeProgressDialog();
		mProgressDialog = new WaitProgressDialog();
		mProgressDialog.show(this, text, touchhide);
	}

	/**
	 * 显示网络请求进度对话框
	 *
	 * @param text
	 */
	public void showProgressDialog(String text) {
		showProgressDialog(text, true);
	}

	/**
	 * 显示网络请求进度对话框
	 *
	 */
	public void showProgressDialog(int resId) {
		showProgressDialog(getString(resId), true);
	}

	/**
	 * 显示网络请求进度对话框
	 *
	 */
	public void showProgressDialog(int resId, boolean touchhide) {
		showProgressDialog(getString(resId), touchhide);
	}

	/**
	 * 关闭
	 */
	public void doFinish() {
		// activity is assigned in onCreate, so this works only after creation.
		activity.finish();
	}

	/**
	 * 隐藏网络请求进度对话框
	 */
	public void closeProgressDialog() {
		// Only dismisses; the reference is kept, so a later call dismisses the same dialog again.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * 跳转到下一个Activity
	 *
	 * @param cls
	 */
	public void startActivity(Class<?> cls) {
		startActivity(cls, null, -1);
	}

	/**
	 * 跳转到下一个Activity
	 *
	 * @param cls
	 */
	public void startActivity(Class<?> cls, Bundle bundle) {
		startActivity(cls, bundle, -1);
	}

	/**
	 * 跳转到下一个Activity
	 *
	 * @param cls
	 */
	public void startActivity(Class<?> cls, int requestCode) {
		startActivity(cls, null, requestCode);
	}

	/**
	 * 跳转到下一个Activity
	 *
	 * @param cls
	 */
	public void startActivity(Class<?> cls, Bundle bundle, int requestCode) {
		Intent intent = new Intent(this, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		// A negative code means a plain launch; 0 or above uses startActivityForResult so
		// onActivityResult receives that code. The shorter overloads pass -1.
		if (requestCode >= 0) {
			startActivityForResult(intent, requestCode);
		} else {
			startActivity(intent);
		}
	}

	public LayoutInflater getLayout() {
		return (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
	}

	public View getLayout(int resId) {
		// Inflating with a null parent means the root's layout parameters are not resolved against
		// any container.
		return getLayout().inflate(resId, null);
	}

	public boolean isNetworkDisable() {
		// A network state of 0 is treated as no connection.
		if (Functions.getNetworkState(this) == 0) {
			return true;
		}
		return false;
	}

	public String getText(TextView tv) {
		return tv.getText().toString();
	}

	public int dip2px(float dipValue) {
		float scale = getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to the nearest pixel; for example, 15 dp at density
		// 1.5 gives 22.5 + 0.5 = 23.
		return (int) (dipValue * scale + 0.5f);
	}

}
