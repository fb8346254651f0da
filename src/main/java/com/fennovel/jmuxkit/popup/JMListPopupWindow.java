/*
 * Shows a vertical list of items of type T in a popup that drops down below an anchor view. The
 * base class is given a fixed list layout; initView finds its RecyclerView, and processLogic
 * builds the list and an adapter that hands item binding to the subclass's convert and uses the
 * subclass's row layout, or a default one when getRootLayoutResID returns 0. setData and
 * setOnItemClickListener both use the adapter created in processLogic, so they must be called
 * after it has run.
 */
package com.fennovel.jmuxkit.popup;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.fennovel.jmsmartutils.adapter.JMBaseAdapter;
import com.fennovel.jmsmartutils.popup.JMBasePopupWindow;
import com.fennovel.jmsmartutils.system.JMScreen;
import com.fennovel.jmuxkit.R;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class JMListPopupWindow<T> extends JMBasePopupWindow{

    private RecyclerView mRecyclerView;
    private JMBaseAdapter<T, BaseViewHolder> adapter;
    private List<T> list;

    public JMListPopupWindow(Activity activity) {
        super(activity, R.layout.view_jm_popup_list);
    }

    public JMListPopupWindow(Activity activity, int width, int height) {
        super(activity, R.layout.view_jm_popup_list, width, height);
    }

    public JMListPopupWindow(Activity activity,  int width) {
        // The height defaults to half of the screen height reported by JMScreen.getHeight().
        super(activity, R.layout.view_jm_popup_list, width, JMScreen.getHeight()/2);
    }

    @Override
    protected void initView() {
        mRecyclerView = findViewById(R.id.recycler_view);
    }

    @Override
    protected void setListener() {

    }

    public void show(View view,int offsetY){
        // An x offset of 0 lines the popup's left edge up with the anchor, and offsetY is in
        // pixels below the anchor's bottom edge.
        showAsDropDown(view,0,offsetY);
    }

    public void show(View view){
        // The default gap of 4dp is converted to pixels before it is passed on.
        show(view, JMScreen.dp2px(4));
    }


    /**
     * The radius is taken in dp and converted to pixels, and the drawable replaces the list's
     * background, so this needs mRecyclerView from initView.
     */
    public void setGradientDrawable(int color,int radius){
        GradientDrawable def = new GradientDrawable();
        def.setColor(color);
        def.setCornerRadius(JMScreen.dp2px(radius));
        mRecyclerView.setBackground(def);
    }

    public abstract void convert(@NotNull BaseViewHolder holder, T item);

    @LayoutRes
    public abstract int getRootLayoutResID();
    /**
     * A null list is ignored and leaves the current rows in place; any other list replaces the
     * adapter data.
     */
    public void setData(List<T> list){
        if (list!=null) adapter.setList(list);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        adapter.setOnItemClickListener((adapter, view, position) ->
        {
            // The popup is dismissed before the caller's listener runs, so every item click closes
            // it.
            dismiss();
            onItemClickListener.onItemClick(adapter, view, position);
        });
    }

    @Override
    protected void processLogic() {
        list = new ArrayList();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        // Forces the list to the popup's own width, so rows fill the window whatever the layout
        // file says.
        mRecyclerView.getLayoutParams().width = getWidth();
        // A row layout id of 0 falls back to the library's default item layout.
        adapter = new JMBaseAdapter<T, BaseViewHolder>(getRootLayoutResID()==0?R.layout.item_jm_popup_list:getRootLayoutResID(),list) {
            @Override
            protected void convert(@NotNull BaseViewHolder holder, T item) {
                JMListPopupWindow.this.convert(holder, item);
            }

            @Override
            public void onBindViewHolder(@NotNull BaseViewHolder holder, int position) {
                // Every row layout, including one returned by getRootLayoutResID, must contain a
                // view with id view, because the next step looks it up on each bind.
                super.onBindViewHolder(holder, position);
                // hide the divider on the last item
                holder.getView(R.id.view).setVisibility(position == getData().size() - 1 ? View.GONE : View.VISIBLE);
            }
        };
        mRecyclerView.setAdapter(adapter);
    }

}
