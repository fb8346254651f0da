/*
 * Fills a swipeable list of geofences. Each row shows the fence name and its address; when the
 * address is missing, it is looked up from the first point and stored back into the bean. A switch
 * marks whether the current device is configured on the fence. A swipe-out delete button sends
 * "DeleteGeozone" through the service proxy. User changes to the switch and row clicks go to
 * listeners set through the two setters. Open rows are kept in the static PlacesActivity.sets, so
 * opening one row closes the others.
 */
package com.fennovel.app.modules.device.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.GEOBean;
import com.fennovel.app.entitys.GeomPoint;
import com.fennovel.app.entitys.SignDevice;
import com.fennovel.app.modules.BaseViewHolderAdapter;
import com.fennovel.app.modules.device.PlacesActivity;
import com.fennovel.app.service.ServiceProcessProxy;
import com.fennovel.app.views.SwipeListLayout;
import com.fennovel.map.Map;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.listener.OnGetAddressCallback;

public class FenceMangerAdapter extends BaseViewHolderAdapter<GEOBean,FenceMangerAdapter.ViewHolder> {
    /**
     * Receives delete requests as Method("DeleteGeozone", fenceId).
     */
    private ServiceProcessProxy mSProxy ;
    /**
     * Time of the last accepted delete click. It is shared by all rows, so a delete on any row
     * within 500 ms of the previous one is dropped.
     */
    private long deleteTime;


    public FenceMangerAdapter(Context context, ImageHelper imageHelper, ServiceProcessProxy pSProxy) {
        super(context, imageHelper);
        this.mCtx = context;
        this.mSProxy = pSProxy ;
    }

    @Override
    public View createItemView(LayoutInflater inflater, int position) {
        return inflater.inflate(R.layout.device_fence_add_item, null);
    }

    class ViewHolder {
        private LinearLayout ll;
        private Switch switch1;
        private ImageView fence_image;
        private TextView fenceName,fence_address;
        private TextView fenceEdit,fenceDel,fenceAdd,fenceImei;
        SwipeListLayout sll_main;
        Button tv_delete;
    }

    @Override
    public ViewHolder createAndBindViewHolder(View view, int position) {
        ViewHolder holder = new ViewHolder();
        holder.sll_main = (SwipeListLayout) view.findViewById(R.id.sll_main);
        holder.tv_delete = (Button) view.findViewById(R.id.tv_delete);
        holder.fenceName = (TextView) view.findViewById(R.id.fence_name);
        holder.fence_address = (TextView) view.findViewById(R.id.fence_address);
        holder.fence_image = (ImageView) view.findViewById(R.id.fence_image);
        holder.switch1 = (Switch) view.findViewById(R.id.switch1);
        holder.ll = (LinearLayout) view.findViewById(R.id.ll);
        return holder;
    }

    @Override
    public void bindDataToView(final ViewHolder holder, final GEOBean pGEOBean, int position) {
        holder.fenceName.setText(pGEOBean.fenName);
        // This text is always overwritten by one of the branches below. The tag names the fence
        // the row shows now, so a lookup that ends after the row was reused writes nothing.
        holder.fence_address.setText(LanguageUtil.getInstance().getString("common_delete"));
        holder.fence_address.setTag(pGEOBean);
        // A stored address is shown without any lookup.
        if (pGEOBean.addr != null && !pGEOBean.addr.isEmpty()) {
            holder.fence_address.setText(pGEOBean.addr);
        } else {
            holder.fence_address.setText(LanguageUtil.getInstance().getString("main_device_addr_get_ing"));
            // With null points the row keeps the "getting address" text. An empty points list
            // throws on get(0).
            if (pGEOBean.points != null) {
                GeomPoint pGP = pGEOBean.points.get(0);
                // Only the first point is looked up, with its coordinates used as stored and no
                // conversion.
                MyLatLng myLatLng = new MyLatLng(pGP.lat, pGP.lng);
                if (Functions.getNetworkState(mCtx) != 0) {
                    Map.getAddress(mCtx, myLatLng, SharedPre.getInstance(mCtx).getLanguage(), new OnGetAddressCallback() {

                        @Override
                        public void onGetAddress(String address) {
                            boolean shown = holder.fence_address.getTag() == pGEOBean;
                            if (address == null || address.isEmpty()) {
                                if (shown) holder.fence_address.setText(LanguageUtil.getInstance().getString("main_device_null_addr"));
                            } else {
                                if (shown) holder.fence_address.setText(address);
                                // The address is cached in the bean even when the row has been
                                // reused, so a later bind shows it at once. An empty result is not
                                // cached, so the next bind asks again.
                                pGEOBean.addr = address;
                            }
                        }
                    });
                }
            }
        }
        // The listener from the previous bind is still attached here. Its isPressed guard keeps
        // these programmatic changes from reaching onCheckedChanged.
        holder.switch1.setChecked(false);
        // configureList must not be null. The switch turns on if any entry's imei equals the
        // static PlacesActivity.device.imei, and duplicates change nothing.
        for ( SignDevice s : pGEOBean.configureList) {
            if (s.imei.equals(PlacesActivity.device.imei)) {
                holder.switch1.setChecked(true);
            }
        }

        holder.switch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton pCompoundButton, boolean isChecked) {
                if (!pCompoundButton.isPressed()) {//由于setchecked也会触发该事件,这里是为了区分是滑动的还是set的
                    return;
                }
                // setOnCheckedChangeListener must have been called before the user can toggle, or
                // this line throws NullPointerException.
                onCheckedChanged.onCheckedChanged(isChecked, holder.switch1, pGEOBean);
            }
        });
        // A new listener per bind ties swipe events to this row's own layout.
        holder.sll_main.setOnSwipeStatusListener(new MyOnSlipStatusListener(holder.sll_main));
        holder.tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View pView) {
                long currentTimeMillis = System.currentTimeMillis();
                // With clicks at 0 ms, 300 ms and 600 ms, the second is dropped because 300 is not
                // above 500; the third passes because 600 is.
                if (currentTimeMillis - deleteTime > 500) {//防止重复点击
                    deleteTime = currentTimeMillis;

                    mSProxy.Method("DeleteGeozone", pGEOBean.fenceId);
                }
            }
        });
        holder.ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View pView) {
                // setOnClickListtener must have been called before a row is tapped.
                onClickListtener.onClick(pGEOBean);
            }
        });
    }

    /**
     * 开关滑动监听器
     */
    OnCheckedChangeListener onCheckedChanged;


    public void setOnClickListtener(OnClickListtener pOnClickListtener) {
        onClickListtener = pOnClickListtener;
    }

    /**
     * 单击事件监听器
     */
    OnClickListtener onClickListtener;


    /**
     * Called only for switch changes made by the user pressing it, never for setChecked during
     * binding.
     */
    public interface OnCheckedChangeListener {
        public void onCheckedChanged(boolean isChecked, Switch switchView, GEOBean geobean);
    }

    public interface OnClickListtener {
        public void onClick(GEOBean geobean);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener pOnCheckedChangeListener) {
        this.onCheckedChanged = pOnCheckedChangeListener;
    }

    /**
     * SwipeListLayout的展开/关闭监听器,展开一项时关闭其他已展开的项
     */
    class MyOnSlipStatusListener implements SwipeListLayout.OnSwipeStatusListener {

        /**
         * The row layout whose open or close state this listener reports.
         */
        private SwipeListLayout slipListLayout;

        public MyOnSlipStatusListener(SwipeListLayout slipListLayout) {
            super();
            this.slipListLayout = slipListLayout;
        }

        @Override
        public void onStatusChanged(SwipeListLayout.Status status) {

            // Opening a row closes and forgets the rows already open, so at most one row stays
            // open. The loop runs over a copy, so removing from sets inside it is safe.
            if (status == SwipeListLayout.Status.Open) {
                //有项被展开时,先关闭其他已展开的项,再记录当前项
                if (PlacesActivity.sets.size() > 0) {
                    for (SwipeListLayout s : new java.util.HashSet<SwipeListLayout>(PlacesActivity.sets)) {
                        s.setStatus(SwipeListLayout.Status.Close, true);
                        PlacesActivity.sets.remove(s);
                    }
                }
                // The row is recorded only after the others are closed, so the set holds just this
                // row.
                PlacesActivity.sets.add(slipListLayout);
            } else {
                // Any status other than Open drops the row from the set, and a row not in the set
                // is left alone.
                if (PlacesActivity.sets.contains(slipListLayout))
                    PlacesActivity.sets.remove(slipListLayout);
            }
        }

        @Override
        public void onStartCloseAnimation() {

        }

        @Override
        public void onStartOpenAnimation() {

        }

    }
}
