/*
 * Splits a list of year-month-day strings into ViewPager pages of seven, each a RadioGroup of day
 * buttons with a row of dots underneath. Page 0 starts at the first date, so only the last page
 * can have blank buttons. Each page reuses a caller's layout chosen by position modulo 3, and
 * instantiateItem rebinds it, sets its group id to the page position and installs a listener. That
 * listener records the day, unchecks the recent-days button and forwards the date. The isremove
 * and isCalendarSelected flags decide whether destroyItem really detaches a layout.
 */
package com.fennovel.app.modules.device.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.fennovel.app.views.CircleView;
import com.fennovel.app.views.LineView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ScrollerCalendarAdapter extends PagerAdapter {
    private final Context context;
    /**
     * In each layout, child 1 must be the RadioGroup and child 2 the row of dots, with one dot per
     * button.
     */
    private List<RelativeLayout> viewList = new ArrayList<>();
    private List<RadioGroup> radioGroupList = new ArrayList<>();
    private List<String> dateList;
    private RadioButton calendarRecently;

    /**
     * Set when instantiateItem finds its layout still attached. The next destroyItem then leaves
     * the view in place and clears the flag.
     */
    boolean isremove = false;
    /**
     * While this is true, destroyItem detaches nothing and only logs.
     */
    public boolean isCalendarSelected = false;

    public ScrollerCalendarAdapter(Context context, List<String> dateList, List<RelativeLayout> viewList) {
        this.context = context;
        this.dateList = dateList;
        this.viewList = viewList;
        if (viewList!=null){
            for (RelativeLayout relativeLayout : viewList) {
                radioGroupList.add((RadioGroup) relativeLayout.getChildAt(1));
            }
        }
    }

    /**
     * Returns each layout's radio group, collected in the constructor in layout order, not the
     * layouts themselves.
     */
    public List<RadioGroup> getViewList() {
        return radioGroupList;
    }

    /**
     * Label of the last checked button, which is the day part of its date.
     */
    public String selected;

    public void setRecentlyCheckBox(RadioButton calendarRecently) {
        this.calendarRecently = calendarRecently;
    }

    private LineView lineView;

    public void setLineView(LineView lineView) {
        this.lineView = lineView;
    }

    @Override
    public int getCount() {
        // Ceiling of the date count over seven, so 30 dates give 4 full weeks plus 2, which is 5
        // pages.
        return getViewPagerSize(dateList.size());
    }

    public int getPagerSize(){
        return getViewPagerSize(dateList.size());
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public View instantiateItem(ViewGroup container, int position) {
        //创建View对象
        final RelativeLayout view = viewList.get(position % 3);
        final RadioGroup radioGroup = (RadioGroup) view.getChildAt(1);
        if (container.findViewById(view.getId()) != null) {//如果容器中存在当前View对象,则移除view
            container.removeView(view);
            isremove = true;
        }
        //绑定数据
        bindDate(view, position);
        //设置点击事件
        radioGroup.setId(position);
        // The group id was just set to the page position, so the loop below matches only this
        // page's group. The listener is detached around check so that re-checking does not call
        // back into it.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radioButton = group.findViewById(checkedId);
                // Ignores an uncheck event and a clear that leaves no button checked.
                if (radioButton == null || checkedId == -1 || !radioButton.isChecked())
                    return;
                for (int i = 0; i < group.getChildCount(); i++) {
                    if (group.getChildAt(i).getId() == checkedId) {
                        break;
                    }
                }
                selected = radioButton.getText().toString();
                // Needs setRecentlyCheckBox to have been called before any day is checked.
                calendarRecently.setChecked(false);
                for (RelativeLayout rl : viewList) {
                    RadioGroup r = (RadioGroup) rl.getChildAt(1);
                    if (r.getId() == group.getId()) {
                        r.setOnCheckedChangeListener(null);
                        r.check(checkedId);
                        r.setOnCheckedChangeListener(this);
                    }
                }
                //选择日期
                String date = (String) radioButton.getTag();
                if (timeSelectedListener != null) {
                    timeSelectedListener.onTimeSelected(date, group, checkedId);
                }
            }
        });
        container.removeView(view);
        container.addView(view);
        return view;
    }

    private void bindDate(RelativeLayout parent, int position) {
        RadioGroup radioGroup = (RadioGroup) parent.getChildAt(1);
        LinearLayout linearLayout = (LinearLayout) parent.getChildAt(2);
        // No leading offset here: page 2 starts at index 14, and with 30 dates page 4 shows
        // indices 28 and 29 and then five blank buttons.
        int dateIndex = position * 7;
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            RadioButton radioButton = (RadioButton) radioGroup.getChildAt(i);
            CircleView dotView = (CircleView) linearLayout.getChildAt(i);
            if (dateIndex < dateList.size()) {
                String date = dateList.get(dateIndex);
                radioButton.setTag(date);
                radioButton.setText(date.split("-")[2]);
                //初始化轨迹显示
                if (mRouteDates == null || mRouteDates.size() <= 0 ||!mRouteDates.contains(date)) {
                    dotView.setVisibility(View.INVISIBLE);
                }else {
                    dotView.setVisibility(View.VISIBLE);
                }
            } else {
                // A blank cell hides the dot the recycled layout may still show.
                radioButton.setText("");
                // Clearing the tag stops a reused button from carrying the date of its previous
                // page.
                radioButton.setTag(null);
                dotView.setVisibility(View.INVISIBLE);
            }
            dateIndex++;
        }
    }

    private List<String> mRouteDates = new ArrayList<>();

    /**
     * 设置轨迹日期
     * @param routeDateMap 日期
     */
    public void setRouteDate(Map<Integer, List<String>> routeDateMap) {
        Log.d("jimilog", "jimilog setRouteDate");
        // Replaces the earlier route dates, ignoring the keys and merging every entry's dates,
        // then rebuilds all pages so the dots follow.
        mRouteDates.clear();
        if (routeDateMap != null && routeDateMap.size() > 0) {
            for (Integer key : routeDateMap.keySet()) {
                mRouteDates.addAll(routeDateMap.get(key));
            }
        }
        ScrollerCalendarAdapter.this.notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
        RelativeLayout viewLayout = (RelativeLayout) object;
        if (isCalendarSelected) {
            Log.e("lzx", "isCalendarSelected = " + isCalendarSelected);
        } else if (container.findViewById(viewLayout.getId()) != null && !isremove) {
            RadioGroup r = (RadioGroup) viewLayout.getChildAt(1);
            r.setOnCheckedChangeListener(null);
            container.removeView(viewLayout);//如果容器中存在当前View对象,则移除view
        } else {
            // Clears the reclaim flag so that it skips only one destroyItem.
            isremove = false;
        }
    }

    private List<Integer> locationList;

    public void setLocationList(List<Integer> locationList) {
        this.locationList = locationList;
    }

    public int distance = 0;

    public int getViewPagerSize(int realSize) {
        int size;
        if (realSize % 7 == 0) {
            size = realSize / 7;
        } else {
            size = realSize / 7 + 1;
        }
        return size;
    }

    private OnTimeSelectedListener timeSelectedListener;

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Forces every page to be recreated on notifyDataSetChanged, which is what lets
        // setRouteDate redraw the dots.
        return POSITION_NONE;
    }

    public void setOnTimeSelectedListener(OnTimeSelectedListener timeSelectedListener) {
        this.timeSelectedListener = timeSelectedListener;
    }

    public interface OnTimeSelectedListener {
        void onTimeSelected(String time, RadioGroup radioGroup, int checkedId);
    }

}
