/*
 * Shows a header with a title and an arrow icon that opens a drop-down list in a popup, marks one
 * checked row with an icon, and copies that row's text into the header. setListener relies on the
 * popup built in initView. The popup's own processLogic creates the list and adapter that setData
 * fills. Tapping a row moves positionCheck, rebinds every row, and reports the row to the change
 * listener.
 */
package com.fennovel.jmuxkit.widget.single.menu;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.fennovel.jmsmartutils.adapter.JMBaseAdapter;
import com.fennovel.jmsmartutils.popup.JMBasePopupWindow;
import com.fennovel.jmsmartutils.widget.JMBaseLlCompositeView;
import com.fennovel.jmuxkit.R;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * T is the item type; how an item is shown comes from JMPullDownMenuInterFace, because the
 * adapter's convert only hands the row TextView to it.
 */
public class JMPullDownMenu<T> extends JMBaseLlCompositeView {
    private ImageView mImage;
    TextView mTitle;
    private MenuPopupWinow popupWinow;

    /**
     * Drawable resource ids from XML, 0 when the attribute is absent.
     */
    private int AttrTitleImgOpen, AttrTitleImgClose;
     int AttrItemCheckImg;
    private String titleStr;
    private List<T> list;
    private Context context;
    /**
     * Created inside the popup's processLogic, not in this class; setData dereferences it, so that
     * method must have run first.
     */
    private JMBaseAdapter<T, BaseViewHolder> adapter;

    JMPullDownMenuInterFace interFace;
    JMPullDownMenuChangeListener listener;
    /**
     * Index of the checked item; -1 (the default) matches no row, so nothing is checked and the
     * title keeps titleStr. Set in initAttr, during the super constructor, so it has no initializer.
     */
    int positionCheck;


    public JMPullDownMenu(Context context) {
        super(context);
    }

    public JMPullDownMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JMPullDownMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public void setStatusChangeListener(JMPullDownMenuChangeListener listener) {
        this.listener = listener;
    }

    public void setInterFace(JMPullDownMenuInterFace interFace) {
        this.interFace = interFace;
    }

    @Override
    protected int[] getAttrs() {
        return R.styleable.JMPullDownMenu;
    }

    @Override
    protected void initAttr(TypedArray array) {
        AttrTitleImgOpen = array.getResourceId(R.styleable.JMPullDownMenu_JMPullDownMenuOpenImage, 0);
        AttrTitleImgClose = array.getResourceId(R.styleable.JMPullDownMenu_JMPullDownMenuCloseImage, 0);
        AttrItemCheckImg = array.getResourceId(R.styleable.JMPullDownMenu_JMPullDownMenuCheckImage, 0);
        titleStr = array.getString(R.styleable.JMPullDownMenu_JMPullDownMenuTitle);
        // An XML index of 2 pre-checks the third row, and that row's text replaces the title once
        // the row is bound.
        positionCheck = array.getInt(R.styleable.JMPullDownMenu_JMPullDownMenuItemIndexChcek, -1);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_jm_pull_down_list;
    }

    /**
     * Changes only which row binding marks. Rows already bound keep their look until the adapter
     * rebinds them, and the title changes only when the checked row is bound.
     */
    public void initIndex(int position) {
        this.positionCheck = position;
    }

    @Override
    protected void initView() {
        mImage = findViewById(R.id.icon);
        mTitle = findViewById(R.id.title);
        // The cast needs the view to be inflated with an Activity context; any other context
        // throws ClassCastException here. The popup spans the full width and wraps its height.
        popupWinow = new MenuPopupWinow((Activity) getContext(), R.layout.view_jm_popup_pull_down, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (AttrTitleImgClose != 0)
            mImage.setImageResource(AttrTitleImgClose);
    }

    @Override
    protected void setListener() {
        setOnClick(R.id.lay, o -> changeTitleStatus());
        // Resets status whenever the popup closes, including closes from inside it, so the next
        // header tap opens it again instead of dismissing a closed popup.
        popupWinow.setOnDismissListener(() -> {
            status = CLOSE_STATUS;
            mImage.setImageResource(AttrTitleImgClose);
        });
    }

    @Override
    protected void processLogic() {
        // Shows the XML title; a checked row overwrites it when bound.
        mTitle.setText(titleStr);

    }

    /**
     * status starts at 0, which is CLOSE_STATUS, so the first header tap opens the popup.
     */
    public final int OPEN_STATUS = 1, CLOSE_STATUS = 0;
    private int status;

    private void changeTitleStatus() {
        if (status == CLOSE_STATUS) {
            status = OPEN_STATUS;
            mImage.setImageResource(AttrTitleImgOpen);
            // Anchors the popup below the title text view.
            popupWinow.showAsDropDown(mTitle);
        } else {
            status = CLOSE_STATUS;
            mImage.setImageResource(AttrTitleImgClose);
            popupWinow.dismiss();
        }

    }


    public void setData(List<T> datas) {
        // Keeps the list in the outer field and hands it to the adapter built by the popup.
        this.list = datas;
        adapter.setList(list);

    }


    class MenuPopupWinow extends JMBasePopupWindow {
        private RecyclerView mRecyclerView;

        public MenuPopupWinow(Activity activity, int layoutId, int width, int height) {
            super(activity, layoutId, width, height);
        }

        @Override
        protected void initView() {
            mRecyclerView = findViewById(R.id.recycler_view);

        }

        @Override
        protected void processLogic() {
            // Assigns the outer list field, so the adapter starts empty until setData replaces the
            // list.
            list = new ArrayList<>();
            // Tapping dissView dismisses the popup, which also fires the header's dismiss
            // listener.
            findViewById(R.id.dissView).setOnClickListener(v -> popupWinow.dismiss());
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
            // Gives the list the popup's own width.
            mRecyclerView.getLayoutParams().width = getWidth();
            adapter = new JMBaseAdapter<T, BaseViewHolder>(R.layout.item_jm_pull_down_menu, list) {
                @Override
                protected void convert(@NotNull BaseViewHolder holder, T item) {
                    TextView tv = holder.itemView.findViewById(R.id.tv);
                    if (interFace != null)
                        interFace.setItemTitle(tv, item);

                }

                @Override
                public void onBindViewHolder(@NotNull BaseViewHolder baseViewHolder, int position) {
                    super.onBindViewHolder(baseViewHolder, position);
                    // Hides the divider only on the last row: with three items, position 2 equals
                    // size - 1 and gets GONE.
                    baseViewHolder.getView(R.id.view).setVisibility(position == getData().size() - 1 ? View.GONE : View.VISIBLE);
                    ImageView img = baseViewHolder.itemView.findViewById(R.id.img);
                    TextView tv = baseViewHolder.itemView.findViewById(R.id.tv);
                    LinearLayout lin_lay = baseViewHolder.itemView.findViewById(R.id.linLay);
                    // The checked row shows the check icon and copies the row's just-bound text
                    // into the header title; with positionCheck at -1 no row matches.
                    if (position == positionCheck) {
                        img.setImageResource(AttrItemCheckImg);
                        img.setVisibility(View.VISIBLE);
                        mTitle.setText(tv.getText());
                    } else
                        img.setVisibility(View.GONE);
                    // Set on every bind, capturing that bind's position; notifyDataSetChanged
                    // rebinds all rows, so the new check icon and title appear and the captured
                    // positions stay current.
                    setOnClick(lin_lay, o -> {
                        positionCheck = position;
                        notifyDataSetChanged();

                        if (interFace != null) {
                            interFace.setItemTitle(tv, getData().get(position));
                        }
                        // Gets the new checked index and its item. Nothing here dismisses the
                        // popup, so it stays open after the tap.
                        if (listener != null)
                            listener.changeCallback(position, getData().get(position));
                    });
                }
            };
            mRecyclerView.setAdapter(adapter);
        }

        @Override
        protected void setListener() {

        }


    }

    /**
     * Supplies each row's text; without an implementation, convert leaves the row's TextView
     * untouched.
     */
    public interface JMPullDownMenuInterFace<T> {
        void setItemTitle(@NotNull TextView textView, T item);

    }

    /**
     * Called after a row tap with the new checked index and its item.
     */
    public interface JMPullDownMenuChangeListener<T> {
        void changeCallback(int position, T item);
    }
}
