/*
 * Shows the passed-in device's avatar, name and battery above a list of every device in the shared
 * HomeFragment.mAllDevice. Tapping a row either saves that device as the default when the "select"
 * extra is true, or returns it to the caller in the "devicebean" extra, then finishes with a slide
 * animation. Upward swipes on the close icon, the close and select controls, and touches no view
 * consumes also finish the screen with the same animation.
 */
package com.fennovel.app.modules.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.ImageLoaderUtils;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.device.adapter.DeviceListAdapter;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.views.BatteryView2;
import com.fennovel.app.views.LoadingView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

@ContentView(R.layout.activity_device_list)
public class DeviceListActivity extends Activity {

    @ViewInject(R.id.device_listview)
    private ListView device_listview;

    @ViewInject(R.id.device_person_icon)
    ImageView device_person_icon;

    @ViewInject(R.id.device_name_tv)
    TextView device_name_tv;

    @ViewInject(R.id.device_batteryView)
    BatteryView2 mBatteryView;
    @ViewInject(R.id.device_batteryView_tv)
    TextView mBatteryText;

    @ViewInject(R.id.common_loadingview)
    private LoadingView mLoadingView;

    @ViewInject(R.id.close)
    ImageView close;

    boolean select;

    DeviceListAdapter mAdapter;

    Device device;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // Needed because this extends plain Activity: it sets the layout from @ContentView and
        // fills the @ViewInject fields, so it must run before initView.
        ViewUtils.inject(this);
        initView();
        // setStatusBarColor exists only from Lollipop, so older versions keep the default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            //由窗口绘制系统栏背景
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //设置状态栏颜色
            window.setStatusBarColor(getResources().getColor(R.color.common_app));
        }

    }


    private void initView() {
        select=getIntent().getExtras().getBoolean("select");
        device = (Device)getIntent().getExtras().get("devicebean");
        // The icon URL is ICON_HOST joined to the device's installImage path.
        ImageLoaderUtils.displayround(this, device_person_icon, Constant.ICON_HOST+device.installImage);
        device_name_tv.setText(device.deviceName);
        // A missing or empty level leaves the battery view unset; otherwise the percent string is
        // scaled to 0 to 1, so "75" gives 0.75 and the label "75%".
        if(device.electQuantity==null||device.electQuantity.equals("")){

        }else{
            mBatteryView.setPower(Float.parseFloat(device.electQuantity)/100);
            mBatteryText.setText(device.electQuantity+"%");
        }
        // The adapter shows the same list that onItemClick indexes, so a row position is also an
        // mAllDevice index.
        mAdapter = new DeviceListAdapter(this, null);
        device_listview.setAdapter(mAdapter);
        mAdapter.setData(HomeFragment.mAllDevice);
        device_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Select mode stores the IMEI as the default and sets the global device with no
                // result data; the other mode hands the chosen device back instead.
                if(select){
                    //保存本地默认设备
                    SharedPre.getInstance(DeviceListActivity.this).saveDefDeviceIMEI(HomeFragment.mAllDevice.get(position).imei);
                    GlobalData.setDevice(HomeFragment.mAllDevice.get(position));
                    setResult(RESULT_OK);
                }else {
                    Intent intent = new Intent();
                    intent.putExtra("devicebean", HomeFragment.mAllDevice.get(position));
                    setResult(RESULT_OK, intent);
                }


                // The header switches to the picked device before finish, so it shows during the
                // exit animation.
                ImageLoaderUtils.displayround(DeviceListActivity.this, device_person_icon, Constant.ICON_HOST+HomeFragment.mAllDevice.get(position).installImage);
                device_name_tv.setText(HomeFragment.mAllDevice.get(position).deviceName);
                if(HomeFragment.mAllDevice.get(position).electQuantity!=null&&!HomeFragment.mAllDevice.get(position).electQuantity.equals("")){
                    mBatteryView.setPower(Float.parseFloat(HomeFragment.mAllDevice.get(position).electQuantity)/100);
                    mBatteryText.setText(HomeFragment.mAllDevice.get(position).electQuantity+"%");
                }
                finish();
                overridePendingTransition(R.anim.push_bottom_in_share, R.anim.push_bottom_out_share);
            }
        });

        close.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {


                // Coordinates are relative to the close icon. On release, rising more than 50 px
                // finishes (down at y 120, up at y 60 gives 60); the other three directions do
                // nothing.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    x1 = event.getX();
                    y1 = event.getY();
                }
                if(event.getAction()==MotionEvent.ACTION_UP){
                    x2 = event.getX();
                    y2 = event.getY();
                    if(y1 - y2 > 50) {
                        finish();
                        overridePendingTransition(R.anim.push_bottom_in_share, R.anim.push_bottom_out_share);
                    } else if(y2 - y1 > 50) {
                    } else if(x1 - x2 > 50) {
                    } else if(x2 - x1 > 50) {
                    }
                }
                // Returning false lets the icon's own click handling still run.
                return false;
            }
        });
    }



    /**
     * Shared between touch events: ACTION_DOWN stores the start point and ACTION_UP reads it.
     */
    float x1 = 0;
    float x2 = 0;
    float y1 = 0;
    float y2 = 0;






    //接受服务器消息
    public void onEventMainThread(EventBusModel eventBusModel) {

    }




    /**
     * Both controls leave without setting any result.
     */
    @OnClick({R.id.select_device,R.id.close})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.select_device:
                finish();
                overridePendingTransition(R.anim.push_bottom_in_share, R.anim.push_bottom_out_share);
                break;
            case R.id.close:
                finish();
                overridePendingTransition(R.anim.push_bottom_in_share, R.anim.push_bottom_out_share);
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch no child view consumes closes the screen; super still receives the event.
        finish();
        overridePendingTransition(R.anim.push_bottom_in_share, R.anim.push_bottom_out_share);
        return super.onTouchEvent(event);
    }
}
