/*
 * Fills device list rows with a round avatar, the device name, the driver phone and a battery
 * gauge with percent text. The battery level is read from electQuantity when it has a value,
 * otherwise from elecQuantity, which may carry a "%" sign. When neither has a value the level is
 * zero. The gauge and its text show only for devices that are activated or have expirationStatus
 * "0".
 */
package com.fennovel.app.modules.device.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.common.ImageLoaderUtils;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.modules.BaseViewHolderAdapter;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.views.BatteryView;

public class DeviceListAdapter extends BaseViewHolderAdapter<Device,DeviceListAdapter.ViewHolder> {

    public DeviceListAdapter(Context context, ImageHelper imageHelper) {
        super(context, imageHelper);
        this.mCtx = context;
    }

    @Override
    public View createItemView(LayoutInflater inflater, int position) {
        return inflater.inflate(R.layout.device_list_item, null);
    }


    class ViewHolder {
        private ImageView device_person_icon;
        private TextView device_name_tv,device_phone_number,device_batteryView_tv;
        private BatteryView device_batteryView;
    }

    @Override
    public ViewHolder createAndBindViewHolder(View view, int position) {
        ViewHolder holder = new ViewHolder();
        holder.device_person_icon=(ImageView)view.findViewById(R.id.device_person_icon);
        holder.device_name_tv=(TextView)view.findViewById(R.id.device_name_tv);
        holder.device_phone_number= (TextView)view.findViewById(R.id.device_phone_number);
        holder.device_batteryView= (BatteryView)view.findViewById(R.id.device_batteryView);
        holder.device_batteryView_tv= (TextView)view.findViewById(R.id.device_batteryView_tv);
        return holder;
    }

    @Override
    public void bindDataToView(final ViewHolder holder, final Device item, int position) {
        // The avatar URL is plain concatenation of Constant.ICON_HOST and installImage.
        ImageLoaderUtils.displayround(mCtx,holder.device_person_icon, Constant.ICON_HOST+item.installImage);
        holder.device_name_tv.setText(item.deviceName);
        holder.device_phone_number.setText(item.driverPhone);
        // electQuantity is a bare number string: "85" gives setPower(0.85) and the text "85%". A
        // non-numeric value throws NumberFormatException.
        if (item.electQuantity!=null&&!item.electQuantity.equals("")){
            holder.device_batteryView.setPower(Float.parseFloat(item.electQuantity)/100);
            holder.device_batteryView_tv.setText(item.electQuantity+"%");
        }
       else if (item.elecQuantity!=null&&!item.elecQuantity.equals("")){
            String elecQuantity=item.elecQuantity;
            if (elecQuantity.contains("%")){
                elecQuantity=elecQuantity.replace("%","");
            }
            holder.device_batteryView.setPower(Float.parseFloat(elecQuantity)/100);
            holder.device_batteryView_tv.setText(item.elecQuantity);
        }else {
            holder.device_batteryView.setPower(0f);
            holder.device_batteryView_tv.setText(0+"%");
        }

        // Comparing from the literal side tolerates null flags. Both branches set visibility
        // because a reused row keeps its previous state.
        if ("1".equals(item.activationFlag)||"0".equals(item.expirationStatus)){
            holder.device_batteryView.setVisibility(View.VISIBLE);
            holder.device_batteryView_tv.setVisibility(View.VISIBLE);
        }
        else {
            holder.device_batteryView.setVisibility(View.GONE);
            holder.device_batteryView_tv.setVisibility(View.GONE);
        }

    }

}
