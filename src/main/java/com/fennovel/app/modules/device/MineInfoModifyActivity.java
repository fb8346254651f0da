/*
 * Lets the user edit one field, chosen by the "title" extra, and save it to the server; in QR mode
 * it instead shows a QR code of the passed device's imei. initView reads the extras. These are
 * "devicebean" (the Device), "content_text" (the initial input text) and "title" (the mode).
 * Tapping the navigation bar's OK button writes the input into the device or the user fields,
 * shows a progress dialog and sends "UpdateDeviceInfo" or "editUser" through mSProxy. The answer
 * arrives in onEventMainThread, which stores the new values locally, returns RESULT_OK and
 * finishes, or shows an error toast. The EventBus registration made in onCreate is undone in
 * onDestroy.
 */
package com.fennovel.app.modules.device;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.EncodingHandler;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.UserInfo;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.jmuxkit.widget.compound.JMOperateShowLayout;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

/**
 * Screen that edits one field chosen by the "title" extra: device name, driver phone (the iccid
 * title), account name, account phone, or shows the passed device's QR code.
 */
@ContentView(R.layout.activity_mine_info_modify)
public class MineInfoModifyActivity extends BaseActivity{

	@ViewInject(R.id.edit_info_et)
	JMOperateShowLayout edit_info_et;
	
	@ViewInject(R.id.prompt)
	TextView mPrompt;
	
	@ViewInject(R.id.mImageCode)
	ImageView mImageCode;
	
	@ViewInject(R.id.mImageCode_layout)
	LinearLayout mImageCode_layout;

	/**
	 * Intent extras kept so the OK click handler can branch on the same "title" that initView
	 * used.
	 */
	Bundle vBundle;
	
	/**
	 * The passed device is changed in place before the request is sent. The same object is then
	 * handed back to the caller in the result intent.
	 */
	Device device;
	/**
	 * Stays null when no device was passed or QR encoding fails. setImageBitmap(null) then leaves
	 * the QR image empty.
	 */
	private Bitmap bitmapCode = null;
	
	/**
	 * Screen width in pixels, measured only in QR mode and passed as the size argument of
	 * createQRCode.
	 */
	public static int mScreenWidth;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so server answers reach onEventMainThread
		// only while this screen exists.
		EventBus.getDefault().register(this);
		initView();
	}

	private void initView() {
		vBundle = getIntent().getExtras();
		device = (Device) vBundle.getSerializable("devicebean");
		edit_info_et.getInput().setText(getIntent().getExtras().getString("content_text"));
		edit_info_et.getInput().setHint(mLanguageUtil.getString("please_input"));
		edit_info_et.getTitle().setText(vBundle.getString("title"));
		// "account_cellphone" is a raw key, not a localized string, so the localized phone label
		// replaces it as the visible title. initNavigationBar does the same for the navigation
		// title.
		if("account_cellphone".equals(getIntent().getExtras().getString("title"))){
			edit_info_et.getTitle().setText(mLanguageUtil.getString("common_tel"));
		}
		
		// The explanatory prompt is shown only for the driver-phone field, which uses the "iccid"
		// title.
		if(vBundle.getString("title").equals(mLanguageUtil.getString("iccid"))){
			mPrompt.setVisibility(View.VISIBLE);
			mPrompt.setText(mLanguageUtil.getString("common_description") + mLanguageUtil.getString("iccid_prompt"));
		}else{
			mPrompt.setVisibility(View.GONE);
		}
		
		// QR mode hides the input and shows the image. Because initNavigationBar also leaves the
		// OK button hidden in this mode, no request is sent from here.
		if(vBundle.getString("title").equals(mLanguageUtil.getString("me_device_detail_qrcode"))){
			edit_info_et.setVisibility(View.GONE);
			mImageCode_layout.setVisibility(View.VISIBLE);
			
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            mScreenWidth  = dm.widthPixels;
			
			try {
				// 二维码内容为当前设备的IMEI
				if(device != null){
					bitmapCode = EncodingHandler.createQRCode(device.imei, mScreenWidth);
				}
			} catch (WriterException e) {
                bitmapCode = null;
                e.printStackTrace();
			}
			mImageCode.setImageBitmap(bitmapCode);
		}

		// Applied in every mode. setFilters replaces the EditText's whole filter array, so any
		// filter set earlier on this input is dropped.
		setEditTextInhibitInputSpace(edit_info_et.getInput());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	// Event bus callback function
	public void onEventMainThread(EventBusModel busModel) {
		// Each flag pair closes the progress dialog that the OK click opened. A code other than 0
		// is mapped to a message by RetCode.
		if (busModel.flag.equals(C.message.getSuccessFlag("UpdateDeviceInfo"))) {
			closeProgressDialog();
			if (busModel.getCode() == 0) {
				// Finds the entry with the same imei in the shared device list and copies the
				// three editable fields into it, stopping at the first match. For example, after a
				// rename only deviceName actually differs. The other two fields are copied
				// unchanged.
				for(int i=0;i<HomeFragment.mAllDevice.size();i++){
					if (HomeFragment.mAllDevice.get(i).imei.equals(device.imei)) {
						HomeFragment.mAllDevice.get(i).deviceName = device.deviceName;
						HomeFragment.mAllDevice.get(i).driverPhone = device.driverPhone;
						HomeFragment.mAllDevice.get(i).installImage = device.installImage;
						break;
					}
				}
				Intent data = new Intent();
				// The caller receives the changed device under the same "devicebean" key it passed
				// in.
				data.putExtra("devicebean", device);
				setResult(RESULT_OK, data);
				finish();
			} else {
				showToast(RetCode.getCodeMsg(getApplication(), busModel.getCode()));
			}
		} else if (busModel.flag.equals(C.message.getFailureFlag("UpdateDeviceInfo"))) {

			closeProgressDialog();
			showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));

		}
		// userName and userPhone were set by the OK click just before "editUser" was sent, so the
		// cached user gets exactly the values that were submitted.
		if (busModel.flag.equals(C.message.getSuccessFlag("editUser"))) {
			closeProgressDialog();
			if (busModel.getCode() == 0) {
				showToast(mLanguageUtil.getString("revise_success_hint"));
				UserInfo loginUserInfo = GlobalData.getUser();
				loginUserInfo.name = userName;
				loginUserInfo.phone = userPhone;
				GlobalData.setUser(loginUserInfo);
				setResult(RESULT_OK);
				finish();
			} else {
				showToast(RetCode.getCodeMsg(getApplicationContext(), busModel.getCode()));
			}
		} else if (busModel.flag.equals(C.message.getFailureFlag("editUser"))) {

			closeProgressDialog();
			showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));

		}
	}
	
	
	@Override
	public void initNavigationBar() {
		getNavigation().setShowBackButton("");
		if("account_cellphone".equals(getIntent().getExtras().getString("title"))){
			getNavigation().setNavTitle(mLanguageUtil.getString("common_tel"));
		}else{
			getNavigation().setNavTitle(getIntent().getExtras().getString("title"));
		}
		
		// Only non-QR modes get the OK button. Its text, colour and listener are still set in
		// every mode.
		if(!getIntent().getExtras().getString("title").equals(mLanguageUtil.getString("me_device_detail_qrcode"))){
			getNavigation().setShowRightButton(true);
		}
		getNavigation().getRightButton().setText(mLanguageUtil.getString("common_text_OK"));
		getNavigation().getRightButton().setTextColor(getResources().getColor(R.color.text_bule_color));
		getNavigation().getRightButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog opens before the mode check. Each branch below sends one request,
				// whose answer closes the dialog in onEventMainThread.
				showProgressDialog(mLanguageUtil.getString("common_sending_request"));
				// 设置设备名称
				if (vBundle.getString("title").equals(mLanguageUtil.getString("me_device_detail_name_edit"))) {

					device.deviceName = edit_info_et.getInput().getText().toString();
					
					// The server call always carries all four device fields, so unchanged ones are
					// resent as they are.
					mSProxy.Method("UpdateDeviceInfo", device.imei, device.deviceName, device.driverPhone,device.installImage);
				}
				// 设置司机电话
				else if (vBundle.getString("title").equals(mLanguageUtil.getString("iccid"))) {
					device.driverPhone = edit_info_et.getInput().getText().toString();

					mSProxy.Method("UpdateDeviceInfo", device.imei, device.deviceName, device.driverPhone,device.installImage);

				}
				// 设置账号姓名
				else if (vBundle.getString("title").equals(mLanguageUtil.getString("me_account_name_edit"))) {
					userName = edit_info_et.getInput().getText().toString();
					// Keeps the stored phone, so only the name changes. The email and user ID are
					// resent unchanged.
					userPhone = GlobalData.getUser().phone;

					mSProxy.Method("editUser", SharedPre.getInstance(activity).getUserID(), userName,userPhone,GlobalData.getUser().email);

				}
				// 设置账号电话
				else if (vBundle.getString("title").equals("account_cellphone")) {
					userName = GlobalData.getUser().name;
					userPhone = edit_info_et.getInput().getText().toString();

					mSProxy.Method("editUser", SharedPre.getInstance(activity).getUserID(), userName,userPhone,GlobalData.getUser().email);

				}
			}
		});
	}
	
    /**
     * 则设置EditText不能输入空格
     *
     * @param editText
     */
    public static void setEditTextInhibitInputSpace(EditText editText) {
        // Returns "" to drop an inserted chunk that equals exactly " ", and null to accept any
        // other input as typed. For example, typing a space key alone is blocked, while a pasted
        // "a b" passes as one chunk.
        InputFilter filter = new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source.equals(" ")) return "";
                return null;
            }
        };
        editText.setFilters(new InputFilter[]{filter});
 
    }

	/**
	 * Values sent with "editUser" and kept until its success answer copies them into GlobalData's
	 * user.
	 */
	String userName;
	String userPhone;
}
