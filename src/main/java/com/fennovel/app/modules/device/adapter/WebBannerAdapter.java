/*
 * Binds a list of Device records into item_device_list rows for a RecyclerView, showing each
 * device's image, a localized status, a battery reading and a street address. setData replaces the
 * adapter's own copy of the list and triggers a rebind. onBindViewHolder then reads that copy,
 * loads the image through ImageLoaderUtils and resolves coordinates to text asynchronously through
 * Map.getAddress. Taps on the row go to the listener set by setOnBannerItemClickListener, while
 * taps on the image open MineInfoActivity. A separate helper computes the great-circle distance
 * between two LatLng points.
 */
package com.fennovel.app.modules.device.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.library.banner.BannerLayout;
import com.google.android.gms.maps.model.LatLng;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.ImageLoaderUtils;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.modules.device.HomeFragment;
import com.fennovel.app.modules.device.MineInfoActivity;
import com.fennovel.app.utils.Constant;
import com.fennovel.map.Map;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.listener.OnGetAddressCallback;

import java.util.ArrayList;
import java.util.List;

public class WebBannerAdapter extends RecyclerView.Adapter<WebBannerAdapter.MzViewHolder>{

    /**
     * Used for image loading, colour lookups, the network check and starting MineInfoActivity.
     */
    private Context context;
    private BannerLayout.OnBannerItemClickListener onBannerItemClickListener;
    /**
     * Created on the first setData call, so until then getItemCount reports 0 and binding returns
     * early.
     */
    private List<Device> mDatas;
    public  WebBannerAdapter(Context context){
        this.context=context;
    }

    /**
     * Copies the caller's elements into the adapter's own list, so later changes to the caller's
     * list do not show until setData runs again; an empty list clears every row.
     */
    public void setData(List<Device> bannerEntities){
        if (mDatas == null) {
            mDatas = new ArrayList<>();
        }
        mDatas.clear();
        mDatas.addAll(bannerEntities);
        notifyDataSetChanged();
    }
    public void setOnBannerItemClickListener(BannerLayout.OnBannerItemClickListener onBannerItemClickListener){
        this.onBannerItemClickListener=onBannerItemClickListener;
    }
    @Override
    public MzViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the layout's params are resolved.
        return new MzViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_list, parent, false));
    }

    @Override
    public void onBindViewHolder(MzViewHolder holder, int position) {

        if (mDatas == null || mDatas.isEmpty()) {
            return;
        }
        // Keeps the lookup inside the list; with 3 devices, position 4 maps to index 1, and both
        // click handlers capture this same index.
        final int index = position % mDatas.size();
        String imgUrl = mDatas.get(index).installImage;
        ImageView imageView=holder.imageView;
        TextView device_address=holder.device_address;
        ImageLoaderUtils.displayround(context, imageView,Constant.ICON_HOST + imgUrl);
        holder.view.setOnClickListener(v -> {
                 if (onBannerItemClickListener!=null){
                     onBannerItemClickListener.onItemClick(index);
                 }
        });

        // Sends the position and the device at the same index of HomeFragment.mAllDevice, not of
        // mDatas, to MineInfoActivity.
        holder.imageView.setOnClickListener(v -> {
             Intent i = new Intent(MainActivity.instance,
                    MineInfoActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("position", index);
            bundle.putSerializable("devicebean", HomeFragment.mAllDevice.get(index));
            i.putExtras(bundle);
            context.startActivity(i);
        });

        // Device status
        holder.device_status.setTextColor(context.getResources().getColor(R.color.common_title_color));
        // The colour set just above is the default for this recycled view: only the offline and
        // unknown branches switch to the dark colour, so without the reset a reused row would keep
        // it.
        if("0".equals(mDatas.get(index).status)) {
            holder.device_status.setText(LanguageUtil.getInstance().getString("device_offline"));
            holder.device_status.setTextColor(context.getResources().getColor(R.color.detail_text_black));
        } else if("1".equals(mDatas.get(index).status)) {
            holder.device_status.setText(LanguageUtil.getInstance().getString("device_stoped"));
        } else if("2".equals(mDatas.get(index).status)){
            holder.device_status.setText(LanguageUtil.getInstance().getString("device_moving"));
        } else {
            holder.device_status.setTextColor(context.getResources().getColor(R.color.detail_text_black));
            holder.device_status.setText("--");
        }
        // Battery level
        holder.power_text.setTextColor(context.getResources().getColor(R.color.common_title_color));
        // Blank or missing values show the lost icon; otherwise 20 and above counts as normal, so
        // "19.5" shows the low icon and "20" the normal one. A value parseFloat cannot read throws
        // NumberFormatException.
        if(mDatas.get(index).electQuantity == null || mDatas.get(index).electQuantity.trim().length() == 0) {
            holder.power_image.setImageResource(R.mipmap.power_lost);
            holder.power_text.setText("-%");
            holder.power_text.setTextColor(context.getResources().getColor(R.color.detail_text_black));
        }else{
            if(Float.parseFloat(mDatas.get(index).electQuantity) >= 20){
                holder.power_image.setImageResource(R.mipmap.power_normal);
                holder.power_text.setText(mDatas.get(index).electQuantity + "%");
            }else {
                holder.power_image.setImageResource(R.mipmap.power_low);
                holder.power_text.setText(mDatas.get(index).electQuantity + "%");
            }
        }
        // Devices that are not activated show neither status nor battery
        if("0".equals(mDatas.get(index).activationFlag)) {
            // Runs after the status and battery blocks so it overwrites whatever they set for an
            // inactive device.
            holder.device_status.setTextColor(context.getResources().getColor(R.color.detail_text_black));
            holder.device_status.setText("--");
            holder.power_image.setImageResource(R.mipmap.power_lost);
            holder.power_text.setText("-%");
            holder.power_text.setTextColor(context.getResources().getColor(R.color.detail_text_black));
        }

        // Address of the device position. The tag names the device the item shows now, so a
        // lookup that ends after the holder was bound to another device writes nothing.
        final Device device = mDatas.get(index);
        device_address.setTag(device);
        // The no-position text is shown only when both coordinates are null or both are empty
        // strings.
        if (mDatas.get(index).lat==null&&mDatas.get(index).lng==null){
            device_address.setTextColor(context.getResources().getColor(R.color.detail_text_black));
            device_address.setText(LanguageUtil.getInstance().getString("none_car_position"));
        }else if (mDatas.get(index).lat.equals("")&&mDatas.get(index).lng.equals("")){
            device_address.setTextColor(context.getResources().getColor(R.color.detail_text_black));
            device_address.setText(LanguageUtil.getInstance().getString("none_car_position"));
        }else{
            MyLatLng myLatLng =new MyLatLng(Double.parseDouble(mDatas.get(index).lat),Double.parseDouble(mDatas.get(index).lng));
            // The in-progress text stays if getNetworkState returns 0, since no lookup starts
            // then.
            device_address.setText(LanguageUtil.getInstance().getString("main_device_addr_get_ing"));
            if (Functions.getNetworkState(context)!=0) {
           Map.getAddress(context, myLatLng, SharedPre.getInstance(context).getLanguage(), new OnGetAddressCallback() {
                    @Override
                    public void onGetAddress(String address) {
                    // Compares by reference, so the callback writes only while the tag still holds
                    // this exact Device object.
                    if (device_address.getTag() != device) {
                        return;
                    }
                    if (address==null || address.isEmpty()){
                        device_address.setText(LanguageUtil.getInstance().getString("main_device_null_addr"));
                        device_address.setTextColor(context.getResources().getColor(R.color.detail_text_black));
                    }else {
                        device_address.setText(address);
                        device_address.setTextColor(context.getResources().getColor(R.color.common_title_color));
                    }
                    }
                });
            }
        }


    }



    @Override
    public int getItemCount() {
        // Counts mDatas exactly, so binding positions stay below the list size and the modulo in
        // onBindViewHolder leaves them unchanged.
        if (mDatas != null) {
            return mDatas.size();
        }
        return 0;
    }

    /**
     * Holds the row's child views, found once at creation, so each bind reuses them instead of
     * searching the layout again.
     */
    class MzViewHolder extends RecyclerView.ViewHolder {
        View view;
        ImageView imageView,power_image;
        TextView device_address,distance,device_status,power_text;
        MzViewHolder(View itemView) {
            super(itemView);
            view=itemView;
            imageView = itemView.findViewById(R.id.image);
            power_image = itemView.findViewById(R.id.power_image);
            device_address = itemView.findViewById(R.id.device_address);
            distance = itemView.findViewById(R.id.distance);
            device_status = itemView.findViewById(R.id.device_status);
            power_text = itemView.findViewById(R.id.power_text);
        }
    }


    static double DEF_PI = 3.14159265359; // PI
    static double DEF_2PI = 6.28318530712; // 2*PI
    static double DEF_PI180 = 0.01745329252; // PI/180.0
    /**
     * Earth radius in metres; getDistance divides by 1000 to return kilometres.
     */
    static double DEF_R = 6370693.5; // radius of earth

    /**
     * Great-circle distance between two points, in kilometres.
     * @param ll1
     * @param ll2
     * @return
     */
    public double getDistance(LatLng ll1, LatLng ll2) {
        double ew1, ns1, ew2, ns2;
        // Degrees to radians
        ew1 = ll1.longitude * DEF_PI180;
        ns1 = ll1.latitude * DEF_PI180;
        ew2 = ll2.longitude * DEF_PI180;
        ns2 = ll2.latitude * DEF_PI180;

        // Spherical law of cosines giving the cosine of the central angle. For two equator points
        // 90 degrees of longitude apart it is 0, acos gives about 1.5708, and the result is about
        // 10007 km.
        double cos = Math.sin(ns1) * Math.sin(ns2) + Math.cos(ns1) * Math.cos(ns2) * Math.cos(ew1 - ew2);
        // Rounding can push the value slightly past plus or minus 1, where Math.acos returns NaN;
        // clamping keeps the result 0 for identical points.
        if (cos > 1) {
            cos = 1;
        } else if (cos < -1) {
            cos = -1;
        }
        return DEF_R * Math.acos(cos) / 1000;
    }

}
