package com.fennovel.app.modules.device.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.entitys.DateBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Month grids of CalendarActivity: one row per DateBean, its title and a 7-column grid of its day
 * cells ("" = blank, else "y-M-d"). Days with mileage carry a dot. Tapping a day returns it as
 * "clickTime" ("y-M-d") to the caller of the hosting activity and closes it.
 */
public class CalendarBaseAdapter extends BaseAdapter {

    private Activity mActivity;
    private List<DateBean> mList;
    /** Days with mileage, keyed by the position of their month in the list. */
    private Map<Integer, List<String>> mRouteDateMap = new HashMap<>();

    public CalendarBaseAdapter(Activity activity, List<DateBean> list) {
        this.mActivity = activity;
        this.mList = list;
    }

    /**
     * The map is stored as given and getView reads it without a null check, so it must not be
     * null. Its keys are list positions, so it has to be rebuilt whenever the list changes.
     */
    public void setRouteDate(Map<Integer, List<String>> routeDateMap) {
        mRouteDateMap = routeDateMap;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public DateBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.adapter_calendar_month, parent, false);
        }
        DateBean bean = mList.get(position);
        ((TextView) convertView.findViewById(R.id.calendar_month_title)).setText(bean.dateYear);
        LinearLayout weeks = (LinearLayout) convertView.findViewById(R.id.calendar_month_weeks);
        // A recycled row still holds the weeks of another month, so they are cleared before this
        // month's cells are added.
        weeks.removeAllViews();
        List<String> routeDays = mRouteDateMap.get(position);
        // This is 6 dp in pixels; at density 2 it gives 12 px above and below each cell.
        int padding = (int) (6 * mActivity.getResources().getDisplayMetrics().density);
        LinearLayout week = null;
        for (int i = 0; i < bean.dayList.size(); i++) {
            // A new week row starts at cells 0, 7, 14 and so on. `dayList` must begin with the
            // blanks before the first weekday.
            if (i % 7 == 0) {
                week = new LinearLayout(mActivity);
                weeks.addView(week);
            }
            final String day = bean.dayList.get(i);
            TextView cell = new TextView(mActivity);
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(0, padding, 0, padding);
            if (!"".equals(day)) {
                boolean hasRoute = routeDays != null && routeDays.contains(day);
                // This shows the third field of "y-M-d". A blank second line keeps days with and
                // without a dot at the same height.
                cell.setText(day.split("-")[2] + (hasRoute ? "\n\u2022" : "\n "));
                cell.setTextColor(mActivity.getResources().getColor(hasRoute ? R.color.common_app : R.color.common_text_black_1));
                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // `day` is this cell's own final copy, so each listener returns its own
                        // date.
                        mActivity.setResult(Activity.RESULT_OK, new Intent().putExtra("clickTime", day));
                        mActivity.finish();
                    }
                });
            }
            // With width 0 and weight 1, the seven cells share the row width equally.
            week.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        // The last week is filled up with empty cells so its days stay under their weekday.
        while (week != null && week.getChildCount() < 7) {
            // A 1 px high filler takes a weight share without adding text.
            week.addView(new View(mActivity), new LinearLayout.LayoutParams(0, 1, 1));
        }
        return convertView;
    }
}
