/*
 * Shows one row per device with its name from the list given to setData, and passes a tap on a
 * row's layout to an optional listener with the position and the device.
 */
package com.fennovel.app.modules.device.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fennovel.app.R;
import com.fennovel.app.entitys.Device;

import java.util.List;

public class MineDeviceListAdapter extends RecyclerView.Adapter<MineDeviceListAdapter.ViewHolder>
{

    private List<Device> mAllDevices;
    private OnItemClickListener mListener;

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated against the parent for its layout params but is not attached,
        // because RecyclerView adds it itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_mine_device_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.deviceName.setText(mAllDevices.get(position).deviceName);
        // The listener field is read at tap time, so a listener set after binding still gets
        // clicks. The position is the one captured when the row was bound.
        holder.deviceLayout.setOnClickListener(view -> {
            if(mListener!= null){
                mListener.onItemClick(position,mAllDevices.get(position));
            }
        });
    }

    public void setData(List<Device> data){
        // Keeps the caller's list object itself and redraws every row. A null list shows no rows.
        mAllDevices = data;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mAllDevices != null ? mAllDevices.size() : 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView deviceName;
        private RelativeLayout deviceLayout;

        public ViewHolder(View view) {
            super(view);
            deviceName = (TextView) view.findViewById(R.id.device_name);
            deviceLayout = (RelativeLayout) view.findViewById(R.id.device_layout);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, Device device);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mListener = onItemClickListener;
    }

}
