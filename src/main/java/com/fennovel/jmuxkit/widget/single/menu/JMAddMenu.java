/*
 * Shows a popup list where each row has a title and an icon, and remembers the last tapped row.
 * Titles, normal icons and selected icons are three lists matched by index. setTitleList feeds the
 * adapter, and build refreshes it once all three lists are filled. A tap swaps that row to its
 * selected icon, redraws every row and reports the index to the listener.
 */
package com.fennovel.jmuxkit.widget.single.menu;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.fennovel.jmsmartutils.adapter.JMBaseAdapter;
import com.fennovel.jmsmartutils.popup.JMBasePopupWindow;
import com.fennovel.jmuxkit.R;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * des:自定义 菜单弹框
 */
public class JMAddMenu<T> extends JMBasePopupWindow {
    private List<String> titleList = new ArrayList<>();
    private List<Integer> imgList = new ArrayList<>();
    private List<Integer> imgSelectList = new ArrayList<>();
    private RecyclerView mRecyclerView;
    //列表 adapter
    private JMBaseAdapter<String, BaseViewHolder> adapter;
    private String TAG = "JMAddMenu";
    /**
     * -1 means no row is selected yet, so every row starts with its normal icon.
     */
    private int positionCheck = -1;
    private JMPAddMenuChangeListener changeCallback;

    // 回调点击item时回的接口
    public interface JMPAddMenuChangeListener {
        void changeCallback(int position);
    }

    public void setChangeCallback(JMPAddMenuChangeListener changeCallback) {
        this.changeCallback = changeCallback;
    }

    /**
     * Uses the adapter, so it must run after initView has created it. The same list object becomes
     * both the field read while binding and the adapter's data.
     */
    public void setTitleList(List<String> titleList) {
        this.titleList = titleList;
        this.adapter.setList(titleList);
    }

    public void setImgList(List<Integer> imgList) {
        this.imgList = imgList;
    }

    public void setImgSelectList(List<Integer> imgSelectList) {
        this.imgSelectList = imgSelectList;
    }

    /**
     * If any list is null or empty, this only logs an error and skips the refresh. In both cases
     * the same popup is returned for chaining.
     */
    public JMAddMenu build() {
        //刷新数据源
        if (titleList == null || titleList.size() == 0 || imgList == null || imgList.size() == 0 || imgSelectList == null || imgSelectList.size() == 0) {
            Log.e(TAG, "请先设置 setTitleList 和 imgList,imgSelectList");
        } else {
            adapter.notifyDataSetChanged();
        }
        return this;
    }

    //构造方法
    public JMAddMenu(Activity mActivity) {
        //显示宽度=wrap_content，显示高度=wrap_content
        super(mActivity, R.layout.view_jm_add_menu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void initView() {
        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        // The adapter starts with the initial empty title list. All binding happens in
        // onBindViewHolder, which is why convert is left empty.
        adapter = new JMBaseAdapter<String, BaseViewHolder>(R.layout.item_jm_add_menu, titleList) {
            @Override
            public void onBindViewHolder(@NotNull BaseViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                // The divider view is hidden only on the last row.
                holder.getView(R.id.view).setVisibility(position != getData().size() - 1 ? View.VISIBLE : View.GONE);
                //设置标题
                TextView value = holder.itemView.findViewById(R.id.value);
                ImageView img = holder.itemView.findViewById(R.id.img);
                value.setText(titleList.get(position));
                //设置图标
                if (positionCheck == position) {
                    img.setImageResource(imgSelectList.get(position));
                } else {
                    img.setImageResource(imgList.get(position));
                }
                //设置点击事件
                holder.itemView.findViewById(R.id.lay).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Storing the tapped position and refreshing all rows moves the selected
                        // icon from the previous row to this one before the listener is told.
                        positionCheck = position;
                        notifyDataSetChanged();
                        if (changeCallback != null) {
                            changeCallback.changeCallback(position);
                        }
                    }
                });
            }

            @Override
            protected void convert(@NotNull BaseViewHolder holder, String item) {

            }
        };
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    protected void processLogic() {
    }

    @Override
    protected void setListener() {

    }

}
