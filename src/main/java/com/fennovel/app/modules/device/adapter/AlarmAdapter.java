/*
 * Fills alarm list rows. Each row's icon and two text views are looked up once into a holder.
 * Binding writes the alarm's status name, its push time with the weekday, and an icon picked first
 * by alarm type and then by status. showSelect stores a selection-mode flag, refreshes the list,
 * and clears every item's isSelect when the mode is turned off.
 */
package com.fennovel.app.modules.device.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.entitys.AlarmInfo;
import com.fennovel.app.modules.BaseViewHolderAdapter;

import java.util.Iterator;

public class AlarmAdapter extends BaseViewHolderAdapter<AlarmInfo,AlarmAdapter.ViewHolder> {

	private boolean isShowSelect = false;

	public AlarmAdapter(Context context, ImageHelper imageHelper) {
		super(context, imageHelper);
	}

	@Override
	public View createItemView(LayoutInflater inflater, int position) {
		return inflater.inflate(R.layout.device_alarm_item, null);
	}
	/**
	 * Turning the mode off resets isSelect on every item in the list, and a null list is skipped.
	 * Turning it on changes no item.
	 */
	public void showSelect(boolean isShowSelect){
		this.isShowSelect=isShowSelect;
		notifyDataSetChanged();
		if(!isShowSelect){
			if(getList()!=null) {
				Iterator<AlarmInfo> iterator = getList().iterator();
				while (iterator.hasNext()) {
					iterator.next().isSelect=false;
				}
			}
		}
	}


	class ViewHolder{
		ImageView alert_icon;
		TextView alert_type_name,alert_time;
	}

	@Override
	public ViewHolder createAndBindViewHolder(View view, int position) {
		ViewHolder holder = new ViewHolder();
		holder.alert_icon = (ImageView) view.findViewById(R.id.alert_icon);
		holder.alert_type_name = (TextView) view.findViewById(R.id.alert_type_name);
		holder.alert_time = (TextView) view.findViewById(R.id.alert_time);
		return holder;
	}

	@SuppressLint("NewApi")
	@Override
	public void bindDataToView(final ViewHolder holder, final AlarmInfo data, int position) {

		holder.alert_type_name.setText(data.statusName);

		// pushTime must hold a date and a time separated by a space. The first part is shown, then
		// passed to Functions.dateToWeek, and the second part is shown between " | " separators. A
		// value without a space throws ArrayIndexOutOfBoundsException.
		holder.alert_time.setText(data.pushTime.split(" ")[0]+" | "+data.pushTime.split(" ")[1]+" | "+Functions.dateToWeek(data.pushTime.split(" ")[0]));
		// alarmType and status must not be null here. A status other than "1", "35" or "90" has
		// no icon, and a recycled row's previous image is cleared.
		if(data.alarmType.equals("geozone")){
			holder.alert_icon.setImageResource(R.mipmap.weilan);
		}else{
			if(data.status.equals("1")){
				holder.alert_icon.setImageResource(R.mipmap.sos);

			}else if (data.status.equals("35")){
				holder.alert_icon.setImageResource(R.mipmap.shuaidao);

			}else if (data.status.equals("90")){
				holder.alert_icon.setImageResource(R.mipmap.dianliang);

			}else{
				holder.alert_icon.setImageDrawable(null);
			}
		}
		holder.alert_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {


			}
		});



	}

}
