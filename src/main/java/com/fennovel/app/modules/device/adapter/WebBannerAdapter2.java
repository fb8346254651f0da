/*
 * Binds a list of Device records into item_device_head items showing each device's rounded image
 * and name. setData replaces the adapter's own copy of the list and rebinds. A tap on an item's
 * image reports its index to the listener from setOnBannerItemClickListener, if one is set.
 */
package com.fennovel.app.modules.device.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.library.banner.BannerLayout;
import com.fennovel.app.R;
import com.fennovel.app.common.ImageLoaderUtils;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.utils.Constant;

import java.util.ArrayList;
import java.util.List;

public class WebBannerAdapter2 extends RecyclerView.Adapter<WebBannerAdapter2.MzViewHolder>{

    private Context context;
    private BannerLayout.OnBannerItemClickListener onBannerItemClickListener;
    /**
     * Created on the first setData call; until then getItemCount reports 0 and binding returns
     * early.
     */
    private List<Device> mDatas;
    public  WebBannerAdapter2(Context context){
        this.context=context;
    }

    /**
     * Copies the caller's elements, so later edits to that list only show after another setData.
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
        return new MzViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_head, parent, false));
    }

    @Override
    public void onBindViewHolder(MzViewHolder holder, int position) {

        if (mDatas == null || mDatas.isEmpty()) {
            return;
        }
        // Wraps the position into the list; with 2 devices, position 3 gives index 1, and the
        // click handler reports that index.
        final int index = position % mDatas.size();
        String imgUrl = mDatas.get(index).installImage;
        ImageView imageView=holder.imageView;
        holder.device_name.setText(mDatas.get(index).deviceName);
        // The image path is appended to Constant.ICON_HOST to form the URL passed to the loader.
        ImageLoaderUtils.displayround(context, imageView,Constant.ICON_HOST + imgUrl);
        imageView.setOnClickListener(v -> {
            if (onBannerItemClickListener!=null){
                onBannerItemClickListener.onItemClick(index);
            }
        });
    }



    @Override
    public int getItemCount() {
        if (mDatas != null) {
            return mDatas.size();
        }
        return 0;
    }

    class MzViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView device_name;
        MzViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
            device_name = itemView.findViewById(R.id.device_name);
        }
    }


}
