/*
 * Builds a pager of dates covering the current month and the five months before it, and shows it
 * with HorizontalCalendarAdapter. Construction fills the weekday header from LanguageUtil, Sunday
 * first, and builds the date list. It reverses the list to oldest first, hands it to the adapter
 * with three inflated page layouts and marks today through setClick. The public methods forward to
 * that adapter, which exists from construction on, so they can be called right after the view is
 * created.
 */
package com.fennovel.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.fennovel.app.R;
import com.fennovel.app.common.CalendarHelper;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.modules.device.adapter.HorizontalCalendarAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 描述：横向的日历
 * <p>
 */
public class LorizontalCalendarView extends LinearLayout {
    private int currentMonth, currentYear, lastYear;
    private int lastMonth = 12;    //往前推算的月份
    private LinearLayout mWeekLayout;
    private ViewPager mCalendarPager;

    private HorizontalCalendarAdapter mCalendarAdapter;
    private int currentDay, daysOfMonth;

    private List<RelativeLayout> childViewList = new ArrayList<>();
    private List<String> dateList = new ArrayList<>();

    public LorizontalCalendarView(Context context) {
        // Both shorter constructors chain to the three-argument one, so initView runs for every
        // constructor.
        this(context, null);
    }

    public LorizontalCalendarView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LorizontalCalendarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);

    }

    private void initView(Context context) {
        inflate(context, R.layout.view_horizontal_calendar, this);
        mCalendarPager = findViewById(R.id.calendar_viewpager);

        mWeekLayout = findViewById(R.id.week_layout);
        ((TextView) mWeekLayout.getChildAt(0)).setText(LanguageUtil.getInstance().getString("sunday"));
        ((TextView) mWeekLayout.getChildAt(1)).setText(LanguageUtil.getInstance().getString("monday"));
        ((TextView) mWeekLayout.getChildAt(2)).setText(LanguageUtil.getInstance().getString("tuesday"));
        ((TextView) mWeekLayout.getChildAt(3)).setText(LanguageUtil.getInstance().getString("wednesday"));
        ((TextView) mWeekLayout.getChildAt(4)).setText(LanguageUtil.getInstance().getString("thursday"));
        ((TextView) mWeekLayout.getChildAt(5)).setText(LanguageUtil.getInstance().getString("friday"));
        ((TextView) mWeekLayout.getChildAt(6)).setText(LanguageUtil.getInstance().getString("saturday"));

        initChildDate();

        for (int i = 0; i < 3; i++) {
            RelativeLayout childView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.adapter_horizontal_calendar, null);
            childViewList.add(childView);
        }
        // dateList is built newest first; reversing it puts the oldest day at index 0 and the last
        // day of the current month at the end.
        Collections.reverse(dateList);
        mCalendarAdapter = new HorizontalCalendarAdapter(context, mCalendarPager, dateList, childViewList);
        mCalendarPager.setAdapter(mCalendarAdapter);
        // Today's date is built in the same unpadded year-month-day form as the dateList entries.
        mCalendarAdapter.setClick(CalendarHelper.getCurrentYear() + "-" + CalendarHelper.getCurrentMonth() + "-" + CalendarHelper.getCurrentDay());
    }

    /**
     * Adds six months of dates, each month from its last day down to 1, including days of the
     * current month after today. Starting from month 3, it adds months 3, 2 and 1, then at
     * currentMonth 0 it adds December, November and October of lastYear.
     */
    private void initChildDate() {
        currentDay = CalendarHelper.getCurrentDay();
        currentMonth = CalendarHelper.getCurrentMonth();
        currentYear = CalendarHelper.getCurrentYear();
        for (int i = 0; i < 6; i++) {
            if (currentMonth > 0) {
                daysOfMonth = CalendarHelper.getDaysofMonth(currentYear, currentMonth);
                addDate(currentYear, currentMonth, daysOfMonth);
            } else if (currentMonth == 0) {
                lastYear = currentYear - 1;
                daysOfMonth = CalendarHelper.getDaysofMonth(lastYear, lastMonth);
                addDate(lastYear, lastMonth, daysOfMonth);
                lastMonth--;//12月变11月
            } else if (currentMonth < 0) {
                daysOfMonth = CalendarHelper.getDaysofMonth(lastYear, lastMonth);
                addDate(lastYear, lastMonth, daysOfMonth);
                lastMonth--;
            }
            currentMonth--;
        }
    }

    /**
     * Appends "year-month-day" strings from currentDay down to 1, without zero padding.
     */
    private void addDate(int currentYear, int currentMonth, int currentDay) {
        for (int i = currentDay; i > 0; i--) {
            dateList.add(currentYear + "-" + currentMonth + "-" + i);
        }
    }

    public void setRouteDate(Map<Integer, List<String>> routeTimeMap) {
        mCalendarAdapter.setRouteDate(routeTimeMap);
    }

    public void setItemClickListener(HorizontalCalendarAdapter.ItemClickListener itemClickListener) {
        mCalendarAdapter.setItemClickListener(itemClickListener);
    }

    /**
     * Passes dateStr to setClick, the call initView uses to mark today, so it takes the same
     * unpadded form, such as Y-3-5.
     */
    public void setCurrentItem(String dateStr) {
        mCalendarAdapter.setClick(dateStr);
    }
}
