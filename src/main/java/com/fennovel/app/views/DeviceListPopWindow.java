/*
 * Inflates a list layout into a full-width, focusable popup and fills it through a
 * DeviceListAdapter that starts with no data. setData refills the adapter at any time, and the
 * constructor calls it once with the first list. Both the row click handler and the dismiss
 * handler read mListener at the moment the event fires, so the listener can be set or replaced
 * after construction and events are dropped while it is null.
 */
package com.fennovel.app.views;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.fennovel.app.R;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.modules.device.adapter.DeviceListAdapter;

import java.util.List;

/**
 * The drop-down device list under a screen's header; rows are DeviceListAdapter's. A tap reports
 * the row's index, and every dismissal (outside tap included) is reported too.
 */
public class DeviceListPopWindow extends PopupWindow {

    private final DeviceListAdapter mAdapter;
    private OnActionListener mListener;

    public DeviceListPopWindow(Activity activity, List<Device> devices) {
        // The final true makes the popup focusable, so it takes input while shown and a touch
        // outside closes it.
        super(LayoutInflater.from(activity).inflate(R.layout.views_device_list_pop, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setOutsideTouchable(true);
        // Colour 0 is fully transparent, so only the inflated layout's own drawing shows behind
        // the rows.
        setBackgroundDrawable(new ColorDrawable(0));
        ListView list = getContentView().findViewById(R.id.views_device_pop_list);
        // The adapter is created empty and filled by the setData call below, so rows exist before
        // the popup is first shown.
        mAdapter = new DeviceListAdapter(activity, null);
        list.setAdapter(mAdapter);
        setData(devices);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {
                    // position is the row's index in the adapter's current list, so it matches the
                    // list most recently passed to setData.
                    mListener.onItemClick(position);
                }
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mListener != null) {
                    mListener.onDismiss();
                }
            }
        });
    }

    public void setData(List<Device> devices) {
        mAdapter.setData(devices);
    }

    public void setOnActionListener(OnActionListener listener) {
        mListener = listener;
    }

    public interface OnActionListener {
        void onItemClick(int position);

        void onDismiss();
    }
}
