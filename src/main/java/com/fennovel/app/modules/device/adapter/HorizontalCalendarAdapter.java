/*
 * Lays out a list of year-month-day strings as ViewPager pages of seven day cells, shifting page 0
 * by an offset computed from the first date so that later dates fall into their columns. Pages
 * reuse layouts from a small pool supplied by the caller, and each time a page is created bindDate
 * fills its labels, the highlight for the selected date and the dots for route dates. The
 * selection lives in mSelectTime and is set either by a tap or by setClick. Both paths call
 * notifyDataSetChanged, and because getItemPosition returns POSITION_NONE, every page is rebuilt
 * with the new state.
 */
package com.fennovel.app.modules.device.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fennovel.app.R;
import com.fennovel.app.common.CalendarHelper;
import com.fennovel.app.views.CircleView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HorizontalCalendarAdapter extends PagerAdapter
{
    /**
     * Count of blank cells before the first date, because page 0 starts its date index at minus
     * this value.
     */
    private int mFirstWeek = 0;
    private Context mContext;
    private List<String> mDateList;
    /**
     * Each layout needs the highlight row, the label row and the dot row as children 0, 1 and 2,
     * with seven cells in each row.
     */
    private List<RelativeLayout> mLayoutList;
    private ViewPager mViewPager;
    /**
     * Full date string of the highlighted cell, which is compared with each cell's hint when
     * binding.
     */
    private String mSelectTime = "";
    private List<String> mRouteDates = new ArrayList<>();
    ItemClickListener mListener;


    public HorizontalCalendarAdapter(Context context,  ViewPager viewPager ,  List<String> dateList, List<RelativeLayout> viewList) {
        mContext = context;
        mDateList = dateList;
        mLayoutList = viewList;
        mViewPager = viewPager;
        mFirstWeek = getFirstWeek();
    }

    /**
     * Parses the first entry, so the list must be non-empty and split on "-" into at least three
     * numeric parts, or get or parseInt throws.
     */
    private int getFirstWeek() {
        String date = mDateList.get(0);
        String year = date.split("-")[0];
        String month = date.split("-")[1];
        String day = date.split("-")[2];
        return CalendarHelper.getDayofWeek(Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day));
    }

    @Override
    public int getCount() {
        // Leading blanks count as cells: 30 dates with an offset of 3 give 33 cells, which rounds
        // up to 5 pages.
        return getViewPagerSize(mDateList.size() + mFirstWeek);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    /**
     * @param container 容器
     * @param position   当前需要显示的条目对应的位置
     * @return 返回和ViewPager条目需要显示的数据绑定的对象
     */
    @NonNull
    @Override
    public View instantiateItem(@NonNull ViewGroup container, int position) {
        //1. 创建View对象
        //2. 将数据和View对象绑定
        //3. 将View对象添加到ViewGroup中
        //4. 返回数据和View对象绑定的对象

        //创建View对象
        final RelativeLayout viewLayout = mLayoutList.get(position % 3);


        // 解决历史缓存问题
        if (container.findViewById(viewLayout.getId()) != null) {//如果容器中存在当前View对象,则移除view
            // Positions share layouts by position modulo 3, so the pool needs at least three
            // layouts, and a layout may still be attached for another position when it is reused
            // here.
            container.removeView(viewLayout);
        }


        //2. 将数据和View对象绑定
        bindDate(viewLayout, position);


        // 先移除再添加，保证视图重新挂载
        container.removeView(viewLayout);

        //3. 将View对象添加到ViewGroup中
        container.addView(viewLayout);


        //4. 返回数据和View对象绑定的对象
        return viewLayout;
    }

    //将position位置的数据显示在view上.
    //修改各个控件需要的数据.
    private void bindDate(final RelativeLayout viewLayout, int position) {

        final LinearLayout waySubView = (LinearLayout) viewLayout.getChildAt(1);
        LinearLayout yellowSubView = (LinearLayout) viewLayout.getChildAt(0);
        LinearLayout dotSubView = (LinearLayout) viewLayout.getChildAt(2);

        Log.d("jimilog", "jimilog HorizontalCalendarAdapter bindDate position=" + position);
        // Index for the first cell. With an offset of 3, page 0 starts at -3 (three blanks, then
        // dates 0 to 3) and page 1 starts at 4.
        int dateIndex = 7 * position  - mFirstWeek;

        for (int t = 0; t < 7; t++) {

            TextView waySubPanel = (TextView) waySubView.getChildAt(t);
            final CircleView yellowSubPanel = (CircleView) yellowSubView.getChildAt(t);
            final CircleView dotPanel = (CircleView) dotSubView.getChildAt(t);
            // The highlight is cleared on every bind because the layout is reused, and only the
            // selected date turns it back on.
            yellowSubPanel.setVisibility(View.INVISIBLE);
            waySubPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSelectTime  = waySubPanel.getHint().toString();
                    // Rebinds every page so the old highlight disappears before the listener hears
                    // of the new date.
                    HorizontalCalendarAdapter.this.notifyDataSetChanged();
                    if (mListener != null) {
                        mListener.itemClick(waySubPanel.getHint().toString());
                    }
                }
            });

            // Negative indices are the leading blanks of page 0, and indices past the end are the
            // trailing blanks of the last page.
            if (dateIndex > -1 && dateIndex < (mDateList.size())) {
                String date = mDateList.get(dateIndex);
                waySubPanel.setText(date.split("-")[2]);
                // The colour is reset before the selection check, since a reused cell may still be
                // white from an earlier highlight.
                waySubPanel.setTextColor(mContext.getResources().getColor(R.color.common_text_black_1));
                waySubPanel.setHint(date);
                if(date.equals(mSelectTime)) {
                    yellowSubPanel.setVisibility(View.VISIBLE);
                    waySubPanel.setTextColor(mContext.getResources().getColor(R.color.common_white));
                }

                if (mRouteDates == null || mRouteDates.size() <= 0 ||!mRouteDates.contains(date)) {
                    dotPanel.setVisibility(View.INVISIBLE);
                }else {
                    dotPanel.setVisibility(View.VISIBLE);
                }
            }else{
                waySubPanel.setText("");
                // With an empty hint, a tap on this blank cell sets the selection to the empty
                // string and reports that string.
                waySubPanel.setHint("");
                dotPanel.setVisibility(View.INVISIBLE);
            }
            dateIndex++;
        }
    }



    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        //当Page被销毁的时候的回调, ViewPager有一个缓存机制
        //container ViewPager
        //object  viewLayout
        RelativeLayout viewLayout = (RelativeLayout)object;
        if(container.findViewById(viewLayout.getId()) != null ){//如果容器中存在当前View对象,则移除view
            container.removeView(viewLayout);
        }

    }

    //通知ViewPager 界面需要刷新
    @Override
    public int getItemPosition(@NonNull Object object) {

        // Reporting every page as changed makes notifyDataSetChanged recreate pages through
        // instantiateItem, which is how highlight and dots are redrawn.
        return  POSITION_NONE;//刷新处理
    }


    public int getViewPagerSize(int realSize) {
        int size;
        // Ceiling division by seven: 33 cells give 5 pages, and 28 give exactly 4.
        if (realSize % 7 == 0) {
            size = realSize / 7 ;
        } else {
            size = realSize / 7 + 1 ;
        }
        return size;
    }

    public void setClick(String time) {
        int index = getCurrentPosition(time);
        mViewPager.setCurrentItem(index);
        mSelectTime = time;
        notifyDataSetChanged();
        if (mListener != null) {
            mListener.itemClick(time);
        }
    }

    /**
     * 获取指定时间所在页
     * @param time
     * @return
     */
    public int getCurrentPosition(String time){
        int index = 0;
        for (int i = 0; i < mDateList.size(); i++){
            if (time.equals(mDateList.get(i))){
                // Adds the leading blanks before dividing, so with an offset of 3, index 4 falls
                // on page (4 + 3) / 7 = 1. A date not in the list yields page 0.
                index = (i + getFirstWeek()) / 7;
                break;
            }
        }
        return index;
    }

    /**
     * 设置轨迹对应的日期
     * @param routeDateMap 轨迹时间
     */
    public void setRouteDate(Map<Integer, List<String>> routeDateMap) {
        // Replaces the earlier route dates rather than merging with them. The keys are ignored and
        // the dates from every entry go into one list.
        mRouteDates.clear();
        if (routeDateMap != null && routeDateMap.size() > 0) {
            for (Integer key : routeDateMap.keySet()) {
                mRouteDates.addAll(routeDateMap.get(key));
            }
        }
        HorizontalCalendarAdapter.this.notifyDataSetChanged();
    }

    public interface ItemClickListener{
        void itemClick(String time);
    }

    public void setItemClickListener(ItemClickListener listener) {
        mListener = listener;
    }

}
