/*
 * Shows the trip segments of the current tracking device as a paged pull-to-refresh list, under a
 * device header (picture, name, battery) and a horizontal calendar that marks days with trips over
 * the last six months. Requests go out through mSProxy.Method, and each answer comes back as an
 * EventBusModel in onEventMainThread. For that reason the fragment registers with EventBus in
 * onActivityCreated before it sends any request. List loading runs through mPageHelper: excDay,
 * retry and pull-down reset it and ask for the next page, and onNextPage then sends a by-day or a
 * paged query depending on mIsSelectDate. The calendar marks come from six monthly queries sent by
 * getDeviceRoute; they are collected in routeDateMap and handed to the calendar once all six
 * answers have arrived.
 */
package com.fennovel.app.modules.device;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.fennovel.app.GlobalData;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.CalendarHelper;
import com.fennovel.app.common.ImageLoaderUtils;
import com.fennovel.app.common.PageHelper;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.DateBean;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.Segment;
import com.fennovel.app.entitys.Segments;
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.app.modules.device.adapter.DeviceRouteAdapter;
import com.fennovel.app.modules.device.adapter.HorizontalCalendarAdapter;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.views.BatteryView2;
import com.fennovel.app.views.DeviceListPopWindow;
import com.fennovel.app.views.DeviceRouteView;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.LorizontalCalendarView;
import com.fennovel.app.views.pulltorefresh.PullToRefreshBase;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 行程
 */
public class TripsFragment extends BaseFragment implements DeviceRouteView.OntimeRefreshCompletedListener,
        PullToRefreshBase.OnRefreshListener, LoadingView.onNetworkRetryListener, AdapterView.OnItemClickListener, PageHelper.onPageHelperListener {
    /**
     * Tracks the current page of the trip list; its index decides in onEventMainThread whether a
     * result replaces or extends the rows.
     */
    private PageHelper mPageHelper;
    @ViewInject(R.id.common_loadingview)
    private LoadingView mLoadingView;
    @ViewInject(R.id.common_listview)
    private PullToRefreshListView mRefreshView;
    private DeviceRouteAdapter mAdapter;
    /**
     * IMEI of the device whose trips are requested; it is read again from SharedPre wherever the
     * header is reloaded.
     */
    private String mDeviceImei;
    @ViewInject(R.id.lorizontal_calendar)
    LorizontalCalendarView lorizontal_calendar;        //日历控件
    /**
     * A new list is made for each month answer, so each map entry keeps its own list.
     */
    private List<String> routeList = null;//本月过去某天的所有时间列表

    /**
     * Keyed by the month's position in beanList, not by month number; it is filled as answers
     * arrive and cleared once handed to the calendar.
     */
    private Map<Integer, List<String>> routeDateMap = new HashMap<>();//最近6个月所有时间列表
    /**
     * Counts month answers, successful or failed; getDeviceRoute sends six, so reaching 6 means
     * the set is complete.
     */
    private int index = 0;
    /**
     * Selected day as year-MM-dd, with month and day padded by addZero; onNextPage sends it in
     * by-day queries.
     */
    private String mSelectDate;
    /**
     * Nothing here sets this back to false, so once a day is picked every later page request,
     * pull-down included, is a by-day query.
     */
    private boolean mIsSelectDate = false;

    private OnCalendarTimeSelectedListener onCalendarTimeSelectedListener;
    MainActivity mMainActivity;
    private SharedPre sharedPre;
    @ViewInject(R.id.calendar_select_date)
    TextView calendar_select_date;
    DeviceListPopWindow mListPopWindow;
    /**
     * Request code for CalendarActivity, whose result carries the picked day in clickTime.
     */
    private final static int REQUESTCODE = 0X99;
    /**
     * After initView these hold today's year and month, but getDeviceRoute walks them back six
     * months and leaves them there.
     */
    private int currentYear;
    private int currentMonth;
    private List<String> dateList;

    @Override
    public void initNavigationBar() {
    }

    @ViewInject(R.id.device_person_icon)
    ImageView device_person_icon;
    @ViewInject(R.id.device_battery_layout)
    private LinearLayout device_battery_layout;
    @ViewInject(R.id.device_name_tv)
    TextView device_name_tv;        //设备名称
    @ViewInject(R.id.select_device)
    private ImageView select_device; //选择设备
    @ViewInject(R.id.device_batteryView)
    BatteryView2 mBatteryView;
    @ViewInject(R.id.device_batteryView_tv)
    TextView mBatteryText;
    @ViewInject(R.id.add)
    ImageView add;
    /**
     * Month used once getDeviceRoute's month counter passes into the previous year; it counts down
     * from December and is reset to 12 on each run.
     */
    private int lastMonth = 12;
    /**
     * One DateBean per month built by addDate, newest first; month answers are matched against it
     * by year and month. getDeviceRoute appends to it without clearing it.
     */
    private List<DateBean> beanList = new ArrayList<>();
    private ArrayList<Segment> mSegmentList;

    public void setonCalendarTimeSelectedListener(OnCalendarTimeSelectedListener onCalendarTimeSelectedListener) {
        this.onCalendarTimeSelectedListener = onCalendarTimeSelectedListener;
    }

    /**
     * Both attach overloads keep the host and SharedPre; sharedPre must be set before
     * onActivityCreated because initView reads the default IMEI from it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof MainActivity) {
            mMainActivity = (MainActivity) activity;
        }
        sharedPre = SharedPre.getInstance(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainActivity) {
            mMainActivity = (MainActivity) context;
        }
        sharedPre = SharedPre.getInstance(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // Inflated with a null parent, so no container layout parameters are applied to the root
        // of device_trips_page.
        return inflater.inflate(R.layout.device_trips_page, null);
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Registration comes before initView and getDeviceRoute because the answers to their
        // requests arrive through onEventMainThread.
        EventBus.getDefault().register(this);
        initView();
        getDeviceRoute();
    }

    private void initView() {
        // The IMEI must be set before the by-day request at the end of this method.
        mDeviceImei = sharedPre.getDefDeviceIMEI();
        mPageHelper = new PageHelper();
        mPageHelper.setOnPageHelperListener(this);
        mRefreshView.getRefreshableView().setDividerHeight(1);
        mRefreshView.setOnRefreshListener(this);
        mRefreshView.setOnItemClickListener(this);
        mAdapter = new DeviceRouteAdapter(getContext(), null);
        mRefreshView.setAdapter(mAdapter);
        //ListView滚动时间影响
        mRefreshView.getRefreshableView().setFriction(ViewConfiguration.getScrollFriction() * 10);
        mRefreshView.setShowIndicator(false);
        mLoadingView.setNetworkRetryListener(this);
        // Without a current device the header cannot be filled, so the add-device screen opens
        // with show set to false.
        if (GlobalData.getDevice() != null) {
            ImageLoaderUtils.displayround(getContext(), device_person_icon, Constant.ICON_HOST + GlobalData.getDevice().installImage);
            device_name_tv.setText(GlobalData.getDevice().deviceName);
            updateBatterData();
        } else {
            Bundle bundle = new Bundle();
            bundle.putBoolean("show", false);
            startActivity(DeviceAddActivity.class, bundle);
        }
        device_person_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GlobalData.getDevice() != null) {
                    Intent intent = new Intent(MainActivity.instance, MineInfoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("devicebean", GlobalData.getDevice());
                    // Sends the device's position in HomeFragment.mAllDevice; a RESULT_OK answer
                    // to request code 101 reloads the header and list in onActivityResult.
                    bundle.putInt("position", GlobalData.getIndexforIMEI(HomeFragment.mAllDevice, GlobalData.getDevice().imei));
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 101);
                }
            }
        });
        //初始化日历
        currentMonth = CalendarHelper.getCurrentMonth();
        currentYear = CalendarHelper.getCurrentYear();
        int currentDay = CalendarHelper.getCurrentDay();
        /**
         *日历点击监听
         */
        lorizontal_calendar.setItemClickListener(new HorizontalCalendarAdapter.ItemClickListener() {
            @Override
            public void itemClick(String time) {
                if (time.isEmpty()) return; // a blank cell (before the first or after the last day) holds no day
                // Cells hold unpadded year-month-day text, for example year-3-5, which becomes
                // year-03-05 here and year.03 in the label.
                mSelectDate = String.format("%s-%s-%s", time.split("-")[0], addZero(time.split("-")[1]), addZero(time.split("-")[2]));
                calendar_select_date.setText(String.format("%s.%s", time.split("-")[0], addZero(time.split("-")[1])));
                mIsSelectDate = true;
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showLoadingView();
                // excDay ignores its argument: it resets paging and asks for the first page, and
                // because mIsSelectDate is now true that becomes a by-day query for mSelectDate.
                excDay(null);
            }
        });
        calendar_select_date.setText(String.format("%s.%s", currentYear, currentMonth));
        // Loads today's trips before mPageHelper has been advanced, so the answer is treated as
        // the first page; month and day go out without zero padding here.
        mSProxy.Method("SegmentByDay", mDeviceImei, currentYear + "-" + currentMonth + "-" + currentDay);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment is shown again, the IMEI, header and list are reloaded from the
        // current global device.
        if (!hidden) {
            if (GlobalData.getDevice() != null) {
                mDeviceImei = sharedPre.getDefDeviceIMEI();
                ImageLoaderUtils.displayround(getContext(), device_person_icon, Constant.ICON_HOST + GlobalData.getDevice().installImage);
                device_name_tv.setText(GlobalData.getDevice().deviceName);
                updateBatterData();
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showLoadingView();
                excDay(null);
            } else {
                Bundle bundle = new Bundle();
                bundle.putBoolean("show", false);
                startActivity(DeviceAddActivity.class, bundle);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onActivityCreated.
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(EventBusModel model) {
        // The paged query and the by-day query both end here and share one display path.
        if (model.flag.equals(C.message.getSuccessFlag("SegmentPage"))
                || model.flag.equals(C.message.getSuccessFlag("SegmentByDay"))) {
            PackageModel packageModel = model.getData();
            // A missing model or a non-zero code shows the no-data view, whatever the page.
            if (packageModel != null && packageModel.code == 0) {
                if (!packageModel.isNullRecord) {
                    mSegmentList = (ArrayList<Segment>) ((Segments) packageModel.getData()).segment;
                    // Page 1 replaces the adapter contents. Later pages append. An empty first
                    // page shows the no-data view instead. Page 0 is the first day query of initView.
                    if (mPageHelper.getCurPageIdx() <= 1) {
                        if (mSegmentList.size() == 0) {
                            mLoadingView.setVisibility(View.VISIBLE);
                            mLoadingView.showNoResultData();
                        } else {
                            mAdapter.setData(mSegmentList);
                            mLoadingView.setVisibility(View.GONE);
                        }
                    } else {
                        mAdapter.addData(mSegmentList);
                    }
                    // pageDone receives the count just received; onRefresh later asks hasNextPage
                    // before loading more.
                    mPageHelper.pageDone(mSegmentList.size());
                } else {
                    // An empty-record answer on the first page shows no data; on a later page it
                    // marks the end, so pageDone is given 0.
                    if (mPageHelper.getCurPageIdx() <= 1) {
                        mLoadingView.setVisibility(View.VISIBLE);
                        mLoadingView.showNoResultData();
                    } else {
                        showToast(mLanguageUtil.getString("data_nomore"));
                        mPageHelper.pageDone(0);
                    }
                }
            } else {
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showNoResultData();

            }
            // Every success-flag answer stops the pull-to-refresh spinner, whether or not it held
            // data.
            mRefreshView.onRefreshComplete();
        } else if (model.flag.equals(C.message.getFailureFlag("SegmentPage"))
                || model.flag.equals(C.message.getFailureFlag("SegmentByDay"))) {
            Log.e("yzy", "onEventMainThread: 失败了----------");
            mRefreshView.onRefreshComplete();
            // After pageFail the error view appears only when the current index is 1; a failed
            // later page just hides the loading view and keeps the rows already shown.
            mPageHelper.pageFail();
            mLoadingView.setVisibility(View.GONE);
            if (mPageHelper.getCurPageIdx() == 1) {
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showNetworkError();
            }
        } else if (model.flag.equals(C.message.getSuccessFlag("getMailageFlagByMonth"))
                || model.flag.equals(C.message.getFailureFlag("getMailageFlagByMonth"))) {
            // Each month answer, success or failure, gets a fresh list and counts toward the six
            // expected.
            routeList = new ArrayList<>();
            index++;
            if (model.flag.equals(C.message.getSuccessFlag("getMailageFlagByMonth")) && model.getCode() == 0) {
                PackageModel packageModel = model.getData();
                if (!packageModel.isNullRecord) {
                    List<DateBean> list = (List<DateBean>) packageModel.getData();
                    for (int i = 0; i < list.size(); i++) {
                        // atDay holds a date and a time separated by a space; only the date part
                        // is converted.
                        String[] timTemp = list.get(i).atDay.split(" ");
                        String tempTime = CalendarHelper.getDateString(timTemp[0]);
                        routeList.add(tempTime);
                    }

                    // The last dayList entry of a month is its final day, such as year-M-30,
                    // because addDate puts blanks only before day 1. Its year and month are
                    // compared with routeList's first entry, and the first matching month's index
                    // becomes the key. The match needs the same spelling, and dayList months carry
                    // no zero padding.
                    for (int i = 0; i < beanList.size(); i++) {
                        DateBean bean = beanList.get(i);
                        String[] dateTemp = bean.dayList.get(bean.dayList.size() - 1).split("-");
                        String s = routeList.get(0);
                        if (s.split("-")[0].equals(dateTemp[0]) &&
                                s.split("-")[1].equals(dateTemp[1])) {
                            routeDateMap.put(i, routeList);
                            break;
                        }
                    }
                }
            }
            // After the sixth answer the map goes to the calendar, the counter restarts and the
            // progress dialog is closed.
            if (index == 6) {
                index = 0;
                //设置行程数据
                lorizontal_calendar.setRouteDate(routeDateMap);
                routeDateMap.clear();
                closeProgressDialog();
            }
        }
    }

    @OnClick({R.id.calendar_select_date, R.id.device_battery_layout, R.id.device_name_tv, R.id.select_device, R.id.add})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.calendar_select_date:
                // The full calendar screen gets the IMEI; its pick comes back through
                // onActivityResult with REQUESTCODE.
                Intent intent = new Intent(getContext(), CalendarActivity.class);
                intent.putExtra("device_imei", mDeviceImei);
                startActivityForResult(intent, REQUESTCODE);
                break;
            case R.id.select_device:
            case R.id.device_battery_layout:
            case R.id.device_name_tv:
                // Any of the three header views toggles the device popup, and the arrow image is
                // switched to match.
                if (mListPopWindow != null && mListPopWindow.isShowing()) {
                    select_device.setBackgroundResource(R.mipmap.jiantou_white);
                    mListPopWindow.dismiss();
                } else {
                    //显示popwindown
                    select_device.setBackgroundResource(R.mipmap.jiantou_selected);
                    showDeviceList();
                }
                break;
        }
    }

    /**
     * REQUESTCODE comes back from CalendarActivity with the picked day. 101 means the device changed, so
     * the header and trip list are reloaded.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == REQUESTCODE) {
            String clickTime = data.getStringExtra("clickTime");
            // A result without clickTime leaves the calendar strip unchanged.
            if (clickTime == null) return;
            lorizontal_calendar.setCurrentItem(clickTime);
        } else if (resultCode == Activity.RESULT_OK && requestCode == 101) {
            if (GlobalData.getDevice() != null) {
                mDeviceImei = sharedPre.getDefDeviceIMEI();
                ImageLoaderUtils.displayround(getContext(), device_person_icon, Constant.ICON_HOST + GlobalData.getDevice().installImage);
                device_name_tv.setText(GlobalData.getDevice().deviceName);
                updateBatterData();
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showLoadingView();
                excDay(null);
            }
        }
    }

    //年月日拼接“0”
    public String addZero(String days) {
        // Pads one-digit values: 3 becomes 03, while 03 and 12 stay as they are. Non-numeric input
        // makes parseInt throw NumberFormatException.
        if (Integer.parseInt(days) < 10 && !days.startsWith("0")) {
            days = "0" + days;
        }
        return days;
    }

    public void excDay(String date) {
        // The date argument is not used; the day to load comes from mSelectDate and mIsSelectDate.
        mPageHelper.reset();
        mPageHelper.nextPage();
    }

    @Override
    public void ontimeRefreshCompleted(String currentTime, int clickPosition) {
        // Handled the same way as a calendar cell click: pad the date, relabel, switch to by-day
        // mode and reload from the first page. clickPosition is not used.
        mSelectDate = String.format("%s-%s-%s", currentTime.split("-")[0], addZero(currentTime.split("-")[1]), addZero(currentTime.split("-")[2]));
        calendar_select_date.setText(String.format("%s.%s", currentTime.split("-")[0], addZero(currentTime.split("-")[1])));
        mIsSelectDate = true;
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.showLoadingView();
        excDay(null);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Bundle bundle = new Bundle();
        // The clicked row's adapter item is passed whole as trackbean; the cast throws
        // ClassCastException if the item is not Serializable.
        bundle.putSerializable("trackbean", (Serializable) adapterView.getItemAtPosition(position));
        startActivity(TrackDetailsActivity.class, bundle, REQUESTCODE);
    }

    @Override
    public void onNetworkRetryEvent() {
        // Retry starts again from the first page, keeping the current by-day or paged mode.
        mPageHelper.reset();
        mPageHelper.nextPage();
    }

    @Override
    public void onNextPage(int curPageIndex, int pageSize) {
        // For paged queries curPageIndex and pageSize are sent as strings; the by-day query does
        // not use them.
        if (mIsSelectDate) {
            mSProxy.Method("SegmentByDay", mDeviceImei, mSelectDate);
        } else {
            mSProxy.Method("SegmentPage", mDeviceImei, "" + curPageIndex, "" + pageSize);
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // Pulling the header reloads from the first page. Pulling the footer loads the next page,
        // unless mPageHelper reports none; in that case a no-more toast is shown and the spinner
        // is stopped at once.
        if (refreshView.isHeaderShown()) {
            mPageHelper.reset();
            mPageHelper.nextPage();
        } else {
            if (!mPageHelper.hasNextPage()) {
                showToast(mLanguageUtil.getString("data_nomore"));
                mRefreshView.onRefreshComplete();
            } else {
                mPageHelper.nextPage();
            }
        }
    }

    //切换设备时候更新电池信息
    private void updateBatterData() {
        // Needs a current device, and callers check for one. electQuantity is percent text: 75
        // gives a power of 0.75 and the label 75%, while null or empty shows 0%. Text that is not
        // a number makes parseFloat throw NumberFormatException.
        if (GlobalData.getDevice().electQuantity == null || GlobalData.getDevice().electQuantity.equals("")) {
            mBatteryView.setPower(0);
            mBatteryText.setText("0%");
        } else {
            mBatteryView.setPower(Float.parseFloat(GlobalData.getDevice().electQuantity) / 100);
            mBatteryText.setText(GlobalData.getDevice().electQuantity + "%");
        }
    }

    private void showDeviceList() {
        // The popup is built once and reused; its data and action listener are set again on every
        // show, so the list follows HomeFragment.mAllDevice.
        if (mListPopWindow == null) {
            mListPopWindow = new DeviceListPopWindow(getActivity(), HomeFragment.mAllDevice);
        }
        mListPopWindow.setData(HomeFragment.mAllDevice);
        mListPopWindow.showAsDropDown(device_battery_layout);
        mListPopWindow.setOnActionListener(new DeviceListPopWindow.OnActionListener() {
            @Override
            public void onItemClick(int position) {
                // The picked IMEI is saved as the default first, because the refresh below reads
                // mDeviceImei back from SharedPre.
                SharedPre.getInstance(getActivity()).saveDefDeviceIMEI(HomeFragment.mAllDevice.get(position).imei);
                GlobalData.setDevice(HomeFragment.mAllDevice.get(position));
                //刷新数据
                if (GlobalData.getDevice() != null) {
                    mDeviceImei = sharedPre.getDefDeviceIMEI();
                    ImageLoaderUtils.displayround(getContext(), device_person_icon, Constant.ICON_HOST + GlobalData.getDevice().installImage);
                    device_name_tv.setText(GlobalData.getDevice().deviceName);
                    updateBatterData();
                    // Clears the old device's calendar marks before getDeviceRoute asks for the
                    // new device's six months.
                    lorizontal_calendar.setRouteDate(null);
                    //获取行程
                    getDeviceRoute();
                    excDay(null);
                }
                if (mListPopWindow != null && mListPopWindow.isShowing()) {
                    mListPopWindow.dismiss();
                }
            }

            @Override
            public void onDismiss() {
                select_device.setBackgroundResource(R.mipmap.jiantou_white);
            }
        });

    }

    private void getDeviceRoute() {
        // Walks back six months from the current one. With current month 3, for example, it adds
        // months 3, 2 and 1 of this year. When the counter reaches 0 it adds December of the
        // previous year, and for -1 and -2 it adds months 11 and 10 through lastMonth.
        currentYear = CalendarHelper.getCurrentYear();
        currentMonth = CalendarHelper.getCurrentMonth();
        lastMonth = 12;
        for (int i = 0; i < 6; i++) {
            if (currentMonth > 0) {
                addDate(currentYear, currentMonth,
                        CalendarHelper.getDaysofMonth(currentYear, currentMonth),
                        CalendarHelper.getDayofWeek(currentYear, currentMonth, 1));
            } else if (currentMonth == 0) {//q前一年的12月
                // The year is lowered only once, when the counter reaches 0; later negative
                // counters reuse it.
                currentYear = currentYear - 1;
                addDate(currentYear, lastMonth,
                        CalendarHelper.getDaysofMonth(currentYear, lastMonth),
                        CalendarHelper.getDayofWeek(currentYear, lastMonth, 1));
                lastMonth--;
            } else {//前一年的月份依次递减
                addDate(currentYear, lastMonth,
                        CalendarHelper.getDaysofMonth(currentYear, lastMonth),
                        CalendarHelper.getDayofWeek(currentYear, lastMonth, 1));
                lastMonth--;
            }
            currentMonth--;
        }
    }

    private void addDate(int year, int month, int monthdays, int firstOfWeek) {
        dateList = new ArrayList<>();
        // Fills the grid with firstOfWeek blank cells followed by the days. With firstOfWeek 3 and
        // 30 days the list has 33 entries: three empty strings, then year-M-1 through year-M-30,
        // unpadded and with no trailing blanks.
        for (int i = 0, j = 1; i < monthdays + firstOfWeek; i++) {
            if (i >= firstOfWeek && j <= monthdays) {
                dateList.add(year + "-" + month + "-" + (j++));
            } else {
                dateList.add("");
            }
        }
        DateBean dateBean = new DateBean();
        // The month title is month/year unless the saved language is zh.
        if (!SharedPre.getInstance(getActivity()).getLanguage().equals("zh")) {
            dateBean.dateYear = month + "/" + year;
        } else {
            dateBean.dateYear = year + "年" + month + "月";
        }
        dateBean.dayList = dateList;
        beanList.add(dateBean);
        // The month is zero-padded for the request, so 5 is sent as 05 and 11 as it is. Each call
        // brings one getMailageFlagByMonth answer, which onEventMainThread counts.
        if (month > 9) {
            mSProxy.Method("getMailageFlagByMonth", mDeviceImei, year + "-" + month);
        } else {
            mSProxy.Method("getMailageFlagByMonth", mDeviceImei, year + "-" + "0" + month);
        }
    }

    @Override
    public void onRecentlyDateRequired(boolean isLastDate) {
    }

    public interface OnCalendarTimeSelectedListener {
        void onCalendarTimeSelected(String selectdataTime, int type);
    }
}
