/*
 * Fills trip segment rows with start and end times, start and end addresses with coloured markers,
 * and the total distance. A missing address is looked up through Map.getAddress from the segment's
 * coordinates after gpsConversion. The callback writes only if the row still shows the same
 * segment. The distance is stored in metres and shown in km with two decimals.
 */
package com.fennovel.app.modules.device.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.Segment;
import com.fennovel.app.modules.BaseViewHolderAdapter;
import com.fennovel.app.views.CircleView;
import com.fennovel.map.Map;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.listener.OnGetAddressCallback;

public class DeviceRouteAdapter extends  BaseViewHolderAdapter<Segment, DeviceRouteAdapter.ViewHoder> {



	public DeviceRouteAdapter(Context context, ImageHelper imageHelper) {
		super(context, imageHelper);
	}

	@Override
	public View createItemView(LayoutInflater inflater, int position) {
		return inflater.inflate(R.layout.device_route_item, null);
	}

	class ViewHoder {
		private TextView totalDistance; // 总里程
		private CircleView startImage;
		private CircleView endImage;
		private TextView startAddress;
		private TextView startTime;
		private TextView endAddress;
		private TextView endTime;
	}

	@Override
	public ViewHoder createAndBindViewHolder(View view, int position) {
		ViewHoder holder = new ViewHoder();
		holder.totalDistance = (TextView)view.findViewById(R.id.total_distance);
		holder.startTime = (TextView)view.findViewById(R.id.start_time);
		holder.endTime = (TextView)view.findViewById(R.id.end_time);
		holder.startAddress = (TextView)view.findViewById(R.id.start_address);
		holder.endAddress = (TextView)view.findViewById(R.id.end_address);
		holder.startImage = (CircleView)view.findViewById(R.id.start_image);
		holder.endImage = (CircleView)view.findViewById(R.id.end_image);
		return holder;
	}

	@Override
	public void bindDataToView(final ViewHoder holder, final Segment segment, int position) {
		// startTime and endTime must be "date time" strings; only the part after the first space
		// is shown, and a value without a space throws.
		holder.startTime.setText(segment.startTime.split(" ")[1]);
		holder.endTime.setText(segment.endTime.split(" ")[1]);
		// An empty startAddr triggers a reverse geocode of the converted start coordinates; the
		// row says it is getting the address meanwhile, and keeps saying so without network, as
		// no request is made. The tag names the segment the row shows now: a start or end
		// callback that ends after the row was bound to another segment writes nothing.
		holder.startAddress.setTag(segment);
		// Only the empty string starts a lookup. A null startAddr takes this branch and is set as
		// the text.
		if (!"".equals(segment.startAddr)) {
			holder.startAddress.setText(segment.startAddr);
			// A green start marker means a known address; black means the address is pending or
			// was not found.
			holder.startImage.setColor(mCtx.getResources().getColor(R.color.trip_list_round_green));
		} else {
			holder.startAddress.setText(LanguageUtil.getInstance().getString("main_device_addr_get_ing"));
			holder.startImage.setColor(mCtx.getResources().getColor(R.color.detail_text_black));
			// The coordinates are strings; a non-numeric value throws NumberFormatException.
			MyLatLng myLatLng = new MyLatLng(Double.parseDouble(segment.startLat), Double.parseDouble(segment.startLng));

			// The lookup receives the converted point, not the raw one.
			MyLatLng gdMyLatLng = myLatLng.gpsConversion(myLatLng);
			if(Functions.getNetworkState(mCtx)!=0){
				Map.getAddress(mCtx, gdMyLatLng, SharedPre.getInstance(mCtx).getLanguage(), new OnGetAddressCallback() {

					@Override
					public void onGetAddress(String address) {
						if (holder.startAddress.getTag() != segment) {
							return;
						}
						// A null or empty result shows the "no address" text with a black marker.
						if(address == null || address.length() == 0){
							holder.startAddress.setText(LanguageUtil.getInstance().getString("main_device_null_addr"));
							holder.startImage.setColor(mCtx.getResources().getColor(R.color.detail_text_black));
						}else{
							holder.startAddress.setText(address);
							holder.startImage.setColor(mCtx.getResources().getColor(R.color.trip_list_round_green));
						}
					}
				});
			}
		}


		// The end address follows the same rules as the start address, but a known address gets a
		// red marker.
		if (!"".equals(segment.endAddr)) {
			holder.endAddress.setText(segment.endAddr);
			holder.endImage.setColor(mCtx.getResources().getColor(R.color.trip_list_round_red));
		} else {
			holder.endAddress.setText(LanguageUtil.getInstance().getString("main_device_addr_get_ing"));
			holder.endImage.setColor(mCtx.getResources().getColor(R.color.detail_text_black));
			// 终点经纬度
			MyLatLng myLatLng2 = new MyLatLng(Double.parseDouble(segment.endLat), Double.parseDouble(segment.endLng));
			// 终点坐标转换
			MyLatLng gdMyLatLng2 = myLatLng2.gpsConversion(myLatLng2);
			if(Functions.getNetworkState(mCtx)!=0){
				Map.getAddress(mCtx, gdMyLatLng2, SharedPre.getInstance(mCtx).getLanguage(), new OnGetAddressCallback() {

					@Override
					public void onGetAddress(String address) {
						// Only startAddress carries the tag, and it stands for the whole row, so
						// it also guards the end address.
						if (holder.startAddress.getTag() != segment) {
							return;
						}
						if(address == null || address.length() == 0){
							holder.endAddress.setText(LanguageUtil.getInstance().getString("main_device_null_addr"));
							holder.endImage.setColor(mCtx.getResources().getColor(R.color.detail_text_black));
						}else{
							holder.endAddress.setText(address);
							holder.endImage.setColor(mCtx.getResources().getColor(R.color.trip_list_round_red));
						}
					}

				});
			}
		}
		// segment.distance is in metres: 1500 becomes 1.5 and formats as "1.50km". String.format
		// uses the default locale, so the decimal separator can be a comma.
		String distance = String.format("%.2fkm",(float)(segment.distance/1000.0));
		// substring drops the two-character "km" and it is added again after the localized label,
		// giving "<label>: 1.50km".
		holder.totalDistance.setText(LanguageUtil.getInstance().getString("common_distance")+": " + distance.substring(0, distance.length() - 2) + "km");
	}


}
