/*
 * Shows a scrollable calendar of the six most recent months for one device and marks the days that
 * have mileage records. onCreate builds the six month grids newest first, and each grid build also
 * sends one asynchronous "getMailageFlagByMonth" request for its month. The list is then reversed
 * so the oldest month is on top, and it is scrolled to the current month at the bottom. Replies
 * arrive in onEventMainThread, which maps each month's record days to that month's list index. It
 * hands the map to the adapter once six replies have been counted, while a progress dialog covers
 * the wait.
 */
package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.CalendarHelper;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.DateBean;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.adapter.CalendarBaseAdapter;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalendarActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Starts at today's year and month, but initDate walks it backwards, so after onCreate it no
     * longer holds the current date.
     */
    private int currentYear;
    private int currentMonth;
    private ListView calendarList;

    @ViewInject(R.id.text_sunday)
    private TextView mTextSunday;
    @ViewInject(R.id.text_monday)
    private TextView mTextMonday;
    @ViewInject(R.id.text_tuesday)
    private TextView mTextTuesday;
    @ViewInject(R.id.text_wednesday)
    private TextView mTextWednesday;
    @ViewInject(R.id.text_thursday)
    private TextView mTextThursday;
    @ViewInject(R.id.text_friday)
    private TextView mTextFriday;
    @ViewInject(R.id.text_saturday)
    private TextView mTextSaturday;

    private List<DateBean> beanList = new ArrayList<>();

    /**
     * Month used once currentMonth has gone below 1; initDate counts it down from 12.
     */
    private int lastMonth=12;

    private String mDeviceImei;

    /**
     * Keys are indexes into beanList after it has been reversed; each value lists the days of that
     * month that have records.
     */
    private Map<Integer,List<String>> routeDateMap =  new HashMap<>();

    private CalendarBaseAdapter calendarBaseAdapter;
    /**
     * Counts success and failure replies alike; six means one reply for each requested month.
     */
    private int replyCount =0;
    private List<String> dateList;

    private List<String> routeList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_calandar);
        super.onCreate(savedInstanceState);
        initViews();
        mDeviceImei=getIntent().getStringExtra("device_imei");
        EventBus.getDefault().register(this);
        currentYear= CalendarHelper.getCurrentYear();
        currentMonth= CalendarHelper.getCurrentMonth();
        calendarList = (ListView) findViewById(R.id.calendar_list);
        initDate();
        // initDate adds months newest first; reversing puts the current month in the last row,
        // which setSelection then scrolls to.
        Collections.reverse(beanList);
        calendarBaseAdapter = new CalendarBaseAdapter(this,beanList);
        calendarList.setAdapter(calendarBaseAdapter);
        calendarList.setSelection(beanList.size()-1);
        showProgressDialog(mLanguageUtil.getString("calendar_prograss"),true);
    }

    private void initViews() {
        mTextSunday.setText(mLanguageUtil.getString("sunday"));
        mTextMonday.setText(mLanguageUtil.getString("monday"));
        mTextTuesday.setText(mLanguageUtil.getString("tuesday"));
        mTextWednesday.setText(mLanguageUtil.getString("wednesday"));
        mTextThursday.setText(mLanguageUtil.getString("thursday"));
        mTextFriday.setText(mLanguageUtil.getString("friday"));
        mTextSaturday.setText(mLanguageUtil.getString("saturday"));
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setShowBackButton("");
        getNavigation().setNavTitle(mLanguageUtil.getString("menology_text"));
        getNavigation().setShowRightImage(true);
        getNavigation().setShowRightButton(false);
        getNavigation().setShowRightButton(true);
        getNavigation().getRightButton().setOnClickListener(this);
    }

    /**
     * Each reply for one month, success or failure, adds one to replyCount. Replies can come back in
     * any order, so they are matched to a month by year and month, not by arrival order.
     */
    public void onEventMainThread(EventBusModel pEventBusModel) {
        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("getMailageFlagByMonth"))
                || pEventBusModel.flag.equals(C.message.getFailureFlag("getMailageFlagByMonth"))) {
            // A new list for each reply, so each map entry keeps its own days.
            routeList = new ArrayList<>();
            replyCount++;
            if (pEventBusModel.flag.equals(C.message.getSuccessFlag("getMailageFlagByMonth")) && pEventBusModel.getCode() == 0) {
                PackageModel packageModel = pEventBusModel.getData();
                if (!packageModel.isNullRecord) {
                    List<DateBean>  mileageList = (List<DateBean>) packageModel.getData();
                    for (int i = 0; i < mileageList.size(); i++) {
                        String[] mileDay =  mileageList.get(i).atDay.split(" ");
                        String day =CalendarHelper.getDateString(mileDay[0]);
                        routeList.add(day);
                    }
                    for (int i = 0; i < this.beanList.size(); i++) {
                        DateBean dateBean = this.beanList.get(i);
                        // The last cell of a month is always a real day, while the leading cells
                        // may be blank padding, so its year and month identify the grid. A grid
                        // matches when these equal the first two dash-separated fields of the
                        // first record day.
                        String[] date = dateBean.dayList.get(dateBean.dayList.size() - 1).split("-");
                        String startDay = routeList.get(0);
                        if (startDay.split("-")[0].equals(date[0]) && startDay.split("-")[1].equals(date[1])) {
                            routeDateMap.put(i,routeList);
                            break;
                        }
                    }
                }
            }
            // The adapter receives the map only after the sixth reply, and only if at least one
            // month had records.
            if (replyCount == 6) {
                if (routeDateMap.size()>0) {
                    calendarBaseAdapter.setRouteDate(routeDateMap);
                }
                closeProgressDialog();
            }
        }
        // Any failure reply closes the dialog at once, even while other months are still pending.
        if (pEventBusModel.flag.equals(C.message.getFailureFlag("getMailageFlagByMonth"))) {
            closeProgressDialog();
        }

    }

    private void initDate() {
        // Example: with currentMonth 3, the loop adds months 3, 2 and 1 of the current year. At 0
        // it decrements the year and adds month 12, then months 11 and 10 of that year.
        for (int i = 0;i<6;i++){
            if (currentMonth>0){
                addDate(currentYear,currentMonth, CalendarHelper.getDaysofMonth(currentYear,currentMonth),CalendarHelper.getDayofWeek(currentYear,currentMonth,1));
            }else if (currentMonth==0){
                currentYear--;
                addDate(currentYear,lastMonth,CalendarHelper.getDaysofMonth(currentYear,lastMonth),CalendarHelper.getDayofWeek(currentYear,lastMonth,1));
                lastMonth--;
            }else {
                addDate(currentYear,lastMonth,CalendarHelper.getDaysofMonth(currentYear,lastMonth),CalendarHelper.getDayofWeek(currentYear,lastMonth,1));
                lastMonth--;
            }
            currentMonth--;
        }
    }

    private void addDate(int year, int month, int daysofMonth, int dayofWeek) {
        dateList = new ArrayList<>();
        // The first dayofWeek cells are blank strings that pad the first row, followed by one
        // unpadded "year-month-day" entry per day. A 30-day month with dayofWeek 3 gives 33
        // entries.
        for (int i =0;i<daysofMonth+dayofWeek;i++){
            if (i<dayofWeek){
                dateList.add("");
            }else {
                dateList.add(year+"-"+month+"-"+(i-dayofWeek+1));
            }
        }
        DateBean dateBean = new DateBean();
        // The label is "month/year" for any language other than "zh", and the Chinese year-month
        // form otherwise.
        if (!SharedPre.getInstance(this).getLanguage().equals("zh")){
            dateBean.dateYear = month + "/" + year;
        }else {
            dateBean.dateYear = year + "年" + month + "月";
        }
        dateBean.dayList = dateList;
        beanList.add(dateBean);
        // The request pads the month to two digits: month 6 is sent as "year-06" and month 11 as
        // "year-11".
        if (month>9) {
            mSProxy.Method("getMailageFlagByMonth", mDeviceImei, year+"-"+month);
        } else {
            mSProxy.Method("getMailageFlagByMonth", mDeviceImei, year+"-0"+month);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The right navigation button scrolls back to the last row, which is the current month.
        calendarList.setSelection(beanList.size()-1);
    }
}
