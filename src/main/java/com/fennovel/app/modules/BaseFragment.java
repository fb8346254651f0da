/*
 * Common base for fragments meant to live inside MainActivity. onCreate re-applies the saved
 * hidden or shown state through a fragment transaction. onActivityCreated restores the user and
 * device from saved state, injects views into the fragment's view, captures the host and requires
 * a nav bar. It also obtains the service proxy, installs a default back action that pops the
 * fragment and colors the status bar. Toasts, progress dialogs and activity launches use
 * mRootActivity as their context, so they depend on the host being MainActivity. Toasts appear
 * only while the fragment is resumed.
 */
package com.fennovel.app.modules;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fennovel.app.GlobalData;
import com.fennovel.app.MainActivity;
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
import com.lidroid.xutils.ViewUtils;

public abstract class BaseFragment extends Fragment {
	/**
	 * Saved by onSaveInstanceState from isHidden() and read back in onCreate.
	 */
	private static final String STATE_SAVE_IS_HIDDEN = "STATE_SAVE_IS_HIDDEN";
	protected NavigationView mNavigation;

	protected ServiceProcessProxy mSProxy;

	protected WaitProgressDialog mProgressDialog = null;

	public abstract void initNavigationBar();

	/**
	 * Assigned only when the host is a MainActivity; otherwise it stays null, yet toasts, dialogs,
	 * launches, getImageLoad and the default back action all go through it.
	 */
	protected MainActivity mRootActivity;

	protected LanguageUtil mLanguageUtil =  LanguageUtil.getInstance();

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		classLog("onActivityCreated");
		if (savedInstanceState != null) {
			GlobalData.setUser((UserInfo) savedInstanceState.getSerializable("userinfos"));
			GlobalData.setDevice((Device) savedInstanceState.getSerializable("device"));
		}
		// Injection targets getView(), so the fragment must already have created its view.
		ViewUtils.inject(this, getView());

		if (getActivity() instanceof MainActivity) {
			mRootActivity = (MainActivity) getActivity();
		}
		mNavigation = (NavigationView) Functions.findViewById(getView(), R.id.nav_bar);
		// initNavigationBar runs before the null check, so it is called even when the layout lacks
		// nav_bar; the exception is thrown after it returns.
		initNavigationBar();
		if (mNavigation == null)
			throw new RuntimeException("is not initial navigation bar! mNavigation == NULL");

		try {
			mSProxy =  ServiceProcessProxy.getInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The default back action is installed only if initNavigationBar did not set one; it asks
		// MainActivity to pop the current fragment.
		if(getNavigation().checkBackClickListenerIsNull()){
			getNavigation().setOnBackClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getMainActivity().popFragment();
					}
			});
		}


		/* 对API Level21以上的处理,api低于21或者版本是4.4，该功能不起作用 **/
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getActivity().getWindow();
			// From API 21, the host window's status bar takes the app color, overriding the white
			// that BaseActivity sets.
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.common_app));
		}


	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 解决Fragment重叠问题：恢复时按保存的状态隐藏或显示
		if (savedInstanceState != null) {
			// A missing key reads as false, so the fragment is shown.
			boolean isSupportHidden = savedInstanceState.getBoolean(STATE_SAVE_IS_HIDDEN);
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			if (isSupportHidden) {
				ft.hide(this);
			} else {
				ft.show(this);
			}
			// Restored fragments would otherwise all be visible at once; the transaction hides or
			// shows each one according to its saved state.
			ft.commit();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		classLog("onHiddenChanged");
	}

	@Override
	public void onResume() {
		super.onResume();
		classLog("onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		classLog("onPause");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		classLog("onDestroy");
	}

	@Override
	public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		System.out.println("BaseFragment.onViewStateRestored()");
		classLog("BaseFragment.onViewStateRestored()");
		if (savedInstanceState != null) {
			// Same keys as BaseActivity, so either an activity or a fragment can put back the same
			// GlobalData values.
			GlobalData.setUser((UserInfo) savedInstanceState.getSerializable("userinfos"));
			GlobalData.setDevice((Device) savedInstanceState.getSerializable("device"));
		}
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		System.out.println("BaseFragment.onSaveInstanceState()");
		classLog("BaseFragment.onSaveInstanceState()");
		// Read back in onCreate when the fragment is recreated.
		outState.putBoolean(STATE_SAVE_IS_HIDDEN, isHidden());
		outState.putSerializable("userinfos", GlobalData.getUser());
		outState.putSerializable("device", GlobalData.getDevice());
	}

	/**
	 * 显示Toast
	 * 
	 * @param msg
	 * @param delay
	 */
	public void showToast(String msg, int delay) {
		// Toasts are skipped unless the fragment is resumed, for example when a reply arrives
		// while it is hidden or paused.
		if (isResumed())
			ToastUtil.showToast(mRootActivity, msg, delay);
	}

	/**
	 * 显示Toast
	 * 
	 * @param msgId
	 * @param delay
	 */
	public void showToast(int msgId, int delay) {
		if (isResumed())
			ToastUtil.showToast(mRootActivity, msgId, delay);
	}

	/**
	 * 显示Toast
	 * 
	 * @param msg
	 */
	public void showToast(String msg) {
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
		LogUtil.e(getClass().getSimpleName(), msg);
	}

	public NavigationView getNavigation() {
		return mNavigation;
	}

	/**
	 * 获得父Activity
	 * 
	 * @return MainActivity
	 */
	public MainActivity getMainActivity() {
		return mRootActivity;
	}

	public ImageHelper getImageLoad() {
		// Image loading is delegated to the host MainActivity rather than kept per fragment.
		return getMainActivity().getImageLoader();
	}

	/**
	 * 显示网络请求进度对话框
	 * 
	 * @param text
	 * @param touchhide 是否可以通过点击空白状态隐藏
	 */
	public void showProgressDialog(String text, boolean touchhide) {
		// As in BaseActivity, any earlier dialog is closed first, and the new one is shown on the
		// host activity.
		closeProgressDialog();
		mProgressDialog = new WaitProgressDialog();
		mProgressDialog.show(mRootActivity, text, touchhide);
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
	 * 隐藏网络请求进度对话框
	 */
	public void closeProgressDialog() {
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

	public LayoutInflater getLayout() {
		return (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public View getLayout(int resId) {
		return getLayout().inflate(resId, null);
	}

	/**
	 * 跳转到下一个Activity
	 * 
	 * @param cls
	 */
	public void startActivity(Class<?> cls, Bundle bundle, int requestCode) {
		// The intent is built from the host, but startActivityForResult is called on the fragment,
		// so the result comes back to this fragment's onActivityResult.
		Intent intent = new Intent(mRootActivity, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		if (requestCode >= 0) {
			startActivityForResult(intent, requestCode);
		} else {
			startActivity(intent);
		}
	}

	public View findViewById(int id) {
		return getView().findViewById(id);
	}

	/**
	 * 功能：按下back键管理
	 * 
	 * @param keyCode
	 * @param event
	 * @return
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false, so the key is treated as not handled unless a subclass overrides this.
		return false;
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
		// time is a delay in milliseconds from now.
		handler.sendMessageDelayed(msg, time);
	}

	public String getText(TextView tv) {
		return tv.getText().toString();
	}



}
