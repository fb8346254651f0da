/*
 * Shows a paged strip of day buttons, seven per page, covering today back through the five
 * previous months, plus a "recently" checkbox, and reports the chosen day to an
 * OntimeRefreshCompletedListener. Construction inflates the layout and fills dateList newest
 * first. onFinishInflate posts the creation of the ScrollerCalendarAdapter until the pager is laid
 * out, and a layout listener records the screen X of the seven slots so lineView can be moved
 * under the chosen slot. onTimeSelected stores the chosen button id and page, which onPageSelected
 * compares against as the user pages, to keep or clear the check and to set the month title.
 */
package com.fennovel.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.fennovel.app.R;
import com.fennovel.app.common.CalendarHelper;
import com.fennovel.app.common.Functions;
import com.fennovel.app.modules.device.TripsFragment;
import com.fennovel.app.modules.device.adapter.ScrollerCalendarAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 描述：设备轨迹日历
 * <p>
 */
public class DeviceRouteView extends LinearLayout implements ViewPager.OnPageChangeListener, CompoundButton.OnCheckedChangeListener,ScrollerCalendarAdapter.OnTimeSelectedListener {
    /**
     * currentMonth is decremented past zero while dates are built; lastYear is set once it reaches
     * zero and then holds the year before the current one.
     */
    private int currentMonth, currentYear, lastYear;
    /**
     * Month number used once the walk crosses into the previous year; it starts at December and
     * counts down by one for each month added there.
     */
    private int lastMonth = 12;    //往前推算的月份

    public ScrollerCalendarAdapter scrollerCalendarAdapter;

    private LinearLayout week_layout;
    private FrameLayout calendarIcon;
    public ViewPager viewPager;
    private LineView lineView;
    private TextView calendarTitle;
    private ImageView image_recentlyIcon;
    private RadioButton calendarRecently;

    private int currentDay, daysOfMonth;

    private List<String> dateList = new ArrayList<>();
    private List<RelativeLayout> childViewList = new ArrayList<>();
    /**
     * Receives the chosen date and the recently choice; every call to it is guarded by a null
     * check, so with none set the view only updates itself.
     */
    private OntimeRefreshCompletedListener listener;

    private LinearLayout.LayoutParams layoutParams;
    /**
     * View id of the last checked day button; -1 means no day has been chosen yet, which makes
     * onPageSelected return early on the last page.
     */
    private int checkedId = -1;
    /**
     * Number of untagged slots hidden on the last page, used to place the indicator there and
     * reset to 0 afterwards.
     */
    private int redundantCount = 0;
    /**
     * Day slots per page; also the divisor in getCurrentPosition.
     */
    private int childCount = 7;
    /**
     * Scratch buffer for getLocationOnScreen, reused for every slot; only its X value is kept.
     */
    private int[] location = new int[2];
    /**
     * Screen X of each of the seven slots, filled by the layout listener and indexed by slot
     * position to place lineView.
     */
    private List<Integer> locationList = new ArrayList<>();
    private boolean isRecentlyDateRequired = false;
    /**
     * Screen position of the recently checkbox, taken after layout and reused whenever the
     * checkbox is checked again.
     */
    private int[] checkBoxLocation;
    /**
     * Index of the last page, the adapter's page count minus one; onPageSelected handles that page
     * separately.
     */
    private int pagerSize;
    private int currentPosition;//当前页 验证是否为最后一页
    private int selectedPosition;//已选择页
    private ViewTreeObserver viewTreeObserver;
    private Context mActivity;
    private String deviceImei;
    /**
     * Width of one day slot, measured from the first button and copied into the adapter's
     * distance; it stays 0 until then.
     */
    private int radioChildWidth = 0;
    private boolean isEngLanguage = false;//判断是否为英文环境

    public DeviceRouteView(Context context) {
        super(context);
        this.mActivity = context;
        //判断语言环境
        isEngLanguage = Functions.isEngLanguageLocation(mActivity);
        // Must run before initChildDate, which writes to the calendarTitle view found here.
        addChildView(context);
        initChildDate();
    }

    public DeviceRouteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mActivity = context;
        //判断语言环境
        isEngLanguage = Functions.isEngLanguageLocation(mActivity);
        addChildView(context);
        initChildDate();
    }

    public void setDeviceImei(String mDeviceImei) {
        this.deviceImei = mDeviceImei;
    }

    /**
     * Fills dateList with six months of "year-month-day" strings, newest first: the current month
     * from today down to day 1, then each earlier month from its last day down. On day 15 of month
     * 3 it adds 3-15 through 3-1, then all of months 2 and 1. When currentMonth reaches 0 it
     * switches to lastYear and lastMonth and adds months 12, 11 and 10 of the previous year.
     */
    private void initChildDate() {
        currentDay = CalendarHelper.getCurrentDay();
        currentMonth = CalendarHelper.getCurrentMonth();
        currentYear = CalendarHelper.getCurrentYear();
        if (isEngLanguage) {
            calendarTitle.setText(currentMonth + "");
        } else {
            calendarTitle.setText(currentMonth + "");
        }
        for (int i = 0; i < 6; i++) {
            if (i == 0) {
                addDate(currentYear, currentMonth, currentDay);
            } else {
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
            }
            currentMonth--;
        }
    }

    /**
     * Appends days from currentDay down to 1 without zero padding, so day 5 of month 3 becomes
     * Y-3-5; getCurrentPosition matches against this exact form.
     */
    private void addDate(int currentYear, int currentMonth, int currentDay) {
        for (int i = currentDay; i > 0; i--) {
            dateList.add(currentYear + "-" + currentMonth + "-" + i);
        }
    }

    /**
     * Wires the pager in two steps after layout: a posted runnable builds the adapter and places
     * the indicator, then a global layout listener reads the slot positions.
     */
    private void initChildView(final Context context) {
        // Posted so the checkbox and the pager have been measured and placed before their widths
        // and screen locations are read.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                viewPager.getMeasuredWidth();
                layoutParams = new LinearLayout.LayoutParams(dip2px(context, 35), dip2px(context, 35));
                layoutParams.gravity = Gravity.CENTER_VERTICAL;

                // Three page layouts are inflated and handed to the adapter together with
                // dateList.
                for (int i = 0; i < 3; i++) {
                    RelativeLayout childView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.date_select_item, null);
                    childViewList.add(childView);
                }
                //处理复选框
                checkBoxLocation = new int[2];
                calendarRecently.getLocationOnScreen(checkBoxLocation);
                // Puts the indicator at the checkbox, passing its X plus a third of its width, and
                // a third of its width; a width of 90 at X 10 gives 40 and 30. onCheckedChanged
                // uses the same values.
                lineView.upLines(checkBoxLocation[0] + calendarRecently.getMeasuredWidth() / 3, calendarRecently.getMeasuredWidth() / 3);
                calendarRecently.setOnCheckedChangeListener(DeviceRouteView.this);

                scrollerCalendarAdapter = new ScrollerCalendarAdapter(context, dateList, childViewList);
                scrollerCalendarAdapter.setLineView(lineView);
                pagerSize = scrollerCalendarAdapter.getPagerSize() - 1;
                scrollerCalendarAdapter.setRecentlyCheckBox(calendarRecently);
                scrollerCalendarAdapter.setOnTimeSelectedListener(DeviceRouteView.this);
                viewPager.setAdapter(scrollerCalendarAdapter);
                viewPager.addOnPageChangeListener(DeviceRouteView.this);
            }
        });
        viewTreeObserver = viewPager.getViewTreeObserver();
        // Runs on each layout pass until locationList is filled; the first pass after that removes
        // the listener.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {//布局完成后获取RadioButton的位置
            @Override
            public void onGlobalLayout() {
                if (locationList.size() != 0) {
                    viewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);//移除监听
                    return;
                }
                // If the pager has no page yet, nothing is recorded and the next layout pass tries
                // again.
                RelativeLayout viewChildAt = (RelativeLayout) viewPager.getChildAt(0);
                if (viewChildAt != null) {
                    RadioGroup radioGroup = (RadioGroup) viewChildAt.getChildAt(1);//参照viewPageradapter中布局
                    //获取RadioButton对应的list列表，并设置默认选择项
                    for (int i = 0; i < childCount; i++) {
                        // Records each slot's screen X in slot order; the width of slot 0 stands
                        // for every slot.
                        RadioButton childAt = (RadioButton) radioGroup.getChildAt(i);
                        if (radioChildWidth == 0) {
                            radioChildWidth = childAt.getMeasuredWidth();
                        }
                        childAt.getLocationOnScreen(location);
                        locationList.add(location[0]);//装载RadioButton的X坐标
                    }
                    // A pager child exists only after the posted runnable has set the adapter, so
                    // scrollerCalendarAdapter is set by this point.
                    scrollerCalendarAdapter.distance = radioChildWidth;
                    scrollerCalendarAdapter.setLocationList(locationList);

                    // The first slot is checked by default once the positions are known.
                    RadioButton radiogroup_one = findViewById(R.id.select_one);
                    radiogroup_one.setChecked(true);
                }
            }
        });
    }

    //初始化View的时候调用
    private void addChildView(Context context) {
        // attachToRoot is true, so the layout's children are added to this view and the returned
        // root is this view itself.
        LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.device_route_view_layout, this, true);
        calendarIcon = view.findViewById(R.id.calendar_icon);
        calendarTitle = view.findViewById(R.id.calendar_title);
        calendarRecently = view.findViewById(R.id.calendar_recently);
        viewPager = view.findViewById(R.id.view_pager);
        lineView = view.findViewById(R.id.line_view);
        TextView calendarYear = view.findViewById(R.id.calendar_year);
        // The year label is set once, from today's year, and does not change while paging.
        calendarYear.setText(CalendarHelper.getCurrentYear() + "");
        image_recentlyIcon = view.findViewById(R.id.recently_icon);
        week_layout = view.findViewById(R.id.week_layout);

        // Registers a callback for calendar picks on a new TripsFragment instance.
        new TripsFragment().setonCalendarTimeSelectedListener(new TripsFragment.OnCalendarTimeSelectedListener() {
            /**
             * 日历选择时间
             *
             * @param time
             */
            @Override
            public void onCalendarTimeSelected(String time, int position) {
                // Marks the page switch as calendar-driven, so onPageSelected neither restores nor
                // clears checks for it; any scroll-state change clears the flag again.
                scrollerCalendarAdapter.isCalendarSelected = true;
                // Jumps without animation; each page's RadioGroup is found by an id equal to its
                // page index, as in onPageSelected.
                viewPager.setCurrentItem(position, false);
                RadioGroup viewChildAt = (RadioGroup) viewPager.findViewById(position);
                // If the target page is not built yet, nothing gets checked.
                if (viewChildAt == null) return;
                List<RadioGroup> viewList = scrollerCalendarAdapter.getViewList();
                // Clears every page before checking the button whose tag equals time, so only one
                // day stays checked across pages.
                for (RadioGroup radioGroup : viewList) {
                    radioGroup.clearCheck();
                }
                RadioButton radioButton = viewChildAt.findViewWithTag(time);
                radioButton.setChecked(true);
            }
        });
    }

    //XML加载完成后初始化子视图
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initChildView(getContext());
    }

    //适配器的回调监听接口
    public interface OntimeRefreshCompletedListener {
        /**
         * Called from onTimeSelected with the checked button's tag and its view id.
         */
        void ontimeRefreshCompleted(String checkedText, int checkedId); //选中返回值并跳转
        void onRecentlyDateRequired(boolean isRecentlyDateRequired);//取消选择,回到默认选项
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int index) {
        // Each page's RadioGroup carries its page index as its id; pages not yet built are
        // ignored.
        RadioGroup viewChildAt = (RadioGroup) viewPager.findViewById(index);
        if (viewChildAt == null)
            return;
        currentPosition = index;

        //根据首尾日期设置月份标题
        RadioButton viewFirst = (RadioButton) viewChildAt.getChildAt(0);
        RadioButton viewLast = (RadioButton) viewChildAt.getChildAt(childCount - 1);
        String tagFirst = (String) viewFirst.getTag();
        String tagLast = (String) viewLast.getTag();
        // The title takes the second dash-separated part of a slot tag, the month, so "Y-4-30"
        // gives 4.
        if (tagFirst.equals(tagLast)) {
            setCalendarTitle(isEngLanguage, tagLast.split("-")[1]);
        } else {
            setCalendarTitle(isEngLanguage, tagFirst.split("-")[1]);
        }

        //已被选中的Button
        final RadioButton viewWithTagCkecked = (RadioButton) viewChildAt.findViewById(checkedId);

        // The last page hides its untagged slots, which hold no date, and counts them. The
        // previously checked button is looked up in this page by checkedId and is null if the page
        // has no such button.
        if (index == pagerSize) {
            for (int i = 0; i < childCount; i++) {
                RadioButton childAt = (RadioButton) viewChildAt.getChildAt(i);
                if (childAt.getTag() == null) {
                    childAt.setVisibility(INVISIBLE);//隐藏无意义的日期
                    redundantCount += 1;
                }
            }
            // With no day chosen yet, there is no check or indicator to adjust.
            if (checkedId == -1) {
                return; //尚未选择日期
            }
            if (redundantCount != 0) {  //如果不是都有数
                // If the chosen slot is hidden here, the indicator moves under the last visible
                // slot: with 3 hidden it uses index 7 - 3 - 1 = 3. It starts a quarter slot in and
                // spans half a slot, so a distance of 80 gives X + 20 and a length of 40.
                if (viewWithTagCkecked.getVisibility() != View.VISIBLE) {
                    lineView.upLines(locationList.get(childCount - redundantCount - 1) + scrollerCalendarAdapter.distance / 4, scrollerCalendarAdapter.distance / 2);
                } else {
                    if (listener != null) {
                        // The check is kept only if the button's text equals the adapter's
                        // selected text and this is the page where the choice was made. Otherwise
                        // every page is cleared, because the same button id appears on other
                        // pages. This is skipped in recently mode and after a calendar pick.
                        if (!isRecentlyDateRequired && viewWithTagCkecked != null &&!scrollerCalendarAdapter.isCalendarSelected) {
                            //日期未变时保持选中
                            if (viewWithTagCkecked.getText().toString().equals(scrollerCalendarAdapter.selected) && selectedPosition == index) {
                                viewWithTagCkecked.setChecked(true);
                            } else {
                                List<RadioGroup> viewList = scrollerCalendarAdapter.getViewList();
                                for (RadioGroup radioGroup : viewList) {
                                    radioGroup.clearCheck();
                                }
                            }
                        }
                    }
                }
            } else { //如果是全是有数,执行到此
                // Same keep-or-clear rule when the last page has no hidden slots.
                if (listener != null) {
                    if (!isRecentlyDateRequired && viewWithTagCkecked != null &&!scrollerCalendarAdapter.isCalendarSelected) {
                        //日期未变时保持选中
                        if (viewWithTagCkecked.getText().toString().equals(scrollerCalendarAdapter.selected) && selectedPosition == index) {
                            viewWithTagCkecked.setChecked(true);
                        } else {
                            List<RadioGroup> viewList = scrollerCalendarAdapter.getViewList();
                            for (RadioGroup radioGroup : viewList) {
                                radioGroup.clearCheck();
                            }
                        }
                    }
                }
            }
            // Reset so the next visit to the last page counts its hidden slots again.
            redundantCount = 0;
        } else {
            // Slots hidden on the last page are made visible again when any other page is shown.
            redundantCount = 0;
            for (int i = 0; i < childCount; i++) {
                View childAt = viewChildAt.getChildAt(i);
                if (childAt.getVisibility() == View.INVISIBLE) {
                    childAt.setVisibility(View.VISIBLE);
                }
            }
            // Moves the indicator under the slot holding checkedId, using the X recorded for that
            // slot index.
            for (int i = 0; i < viewChildAt.getChildCount(); i++) {
                if (viewChildAt.getChildAt(i).getId() == checkedId) {
                    lineView.upLines(locationList.get(i) + scrollerCalendarAdapter.distance / 4, scrollerCalendarAdapter.distance / 2);
                    break;
                }
            }

            // Same keep-or-clear rule as on the last page.
            if (listener != null) {
                if (!isRecentlyDateRequired && viewWithTagCkecked != null&&!scrollerCalendarAdapter.isCalendarSelected) {
                    //日期未变时保持选中
                    if (viewWithTagCkecked.getText().toString().equals(scrollerCalendarAdapter.selected) && selectedPosition == index) {
                        viewWithTagCkecked.setChecked(true);
                    } else {
                        List<RadioGroup> viewList = scrollerCalendarAdapter.getViewList();
                        for (RadioGroup radioGroup : viewList) {
                            radioGroup.clearCheck();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Any scroll-state change ends the calendar-driven mode set by a calendar pick.
        scrollerCalendarAdapter.isCalendarSelected = false;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Checking recently drops any chosen day: the indicator returns to the checkbox, all pages
        // are cleared and the listener is told.
        if (isChecked) {
            image_recentlyIcon.setImageResource(R.drawable.ic_launcher_foreground);
            isRecentlyDateRequired = true;
            lineView.upLines(checkBoxLocation[0] + calendarRecently.getMeasuredWidth() / 3, calendarRecently.getMeasuredWidth() / 3);
            List<RadioGroup> viewList = scrollerCalendarAdapter.getViewList();
            for (RadioGroup radioGroup : viewList) {
                radioGroup.clearCheck();
            }
            if (listener != null) {
                listener.onRecentlyDateRequired(true);
            }
        } else {
            image_recentlyIcon.setImageResource(R.drawable.ic_launcher_foreground);
            // Unchecking only leaves recently mode; no day choice is restored here.
            isRecentlyDateRequired = false;
        }
    }

    @Override
    public void onTimeSelected(String time, RadioGroup radioGroup, int checkedId) {
        // Stored so onPageSelected can find the same button on other pages; selectedPosition below
        // records the page the choice was made on.
        this.checkedId = checkedId;
        String[] dateParts = time.split("-");
        // The title shows the month part of time.
        setCalendarTitle(isEngLanguage, dateParts[1]);
        if (listener != null) {
            RadioButton radioButton = (RadioButton) radioGroup.findViewById(checkedId);
            // The listener receives the checked button's tag and id.
            String tag = (String) radioButton.getTag();
            listener.ontimeRefreshCompleted(tag, checkedId);
        }
        selectedPosition = currentPosition;//选中后当前页同步已选择页
    }

    //注入监听
    public void setOntimeRefreshCompleted(OntimeRefreshCompletedListener listener) {
        this.listener = listener;
    }

    /**
     * Rounds to the nearest pixel: 35 dp at density 2.75 is 96.25, and adding 0.5 then truncating
     * gives 96.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    //根据日期获取所在页
    public int getCurrentPosition(String time_stamp) {
        // The page is the date's index in dateList divided by 7, so index 15 is page 2; a date not
        // in the list gives page 0. This assumes seven dates per page in dateList order.
        int result = 0;
        for (int i = 0; i < dateList.size(); i++) {
            if (time_stamp.equals(dateList.get(i))) {
                result = i / 7;
                break;
            }
        }
        return result;
    }

    /**
     * Shows dateStr, the month number, as the title in either language.
     */
    private void setCalendarTitle(boolean result, String dateStr) {
        if (result) {
            calendarTitle.setText(dateStr);
        } else {
            calendarTitle.setText(dateStr);
        }
    }


    /**
     * Forwards only once the posted runnable has created the adapter; a call made before that is
     * dropped.
     */
    public void setRouteDate(Map<Integer, List<String>> routeTimeMap) {
        if (scrollerCalendarAdapter!=null){
            scrollerCalendarAdapter.setRouteDate(routeTimeMap);
        }
    }
}
