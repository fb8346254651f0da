/*
 * Demo screen that wires one of each library widget and dialog to a view in activity_jm_example
 * and writes every selection into the result text through show(). onCreate builds each dialog,
 * popup and menu once and keeps it in a field, and clicks only show them. The city picker links
 * two wheels: REGIONS fill the first, and the CITIES entry at the same index fills the second,
 * both when supplying wheel data and when reading the choice on confirm.
 */
package com.fennovel.jmuxkit;

import android.os.Bundle;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.fennovel.jmsmartutils.controller.JMBaseRxActivity;
import com.fennovel.jmuxkit.dialog.JMBaseChooseDialog;
import com.fennovel.jmuxkit.dialog.JMListDialog;
import com.fennovel.jmuxkit.dialog.JMListDialogBean;
import com.fennovel.jmuxkit.dialog.JMPromptDialog;
import com.fennovel.jmuxkit.popup.JMListPopupWindow;
import com.fennovel.jmuxkit.widget.single.JMVerticalStepIndicatorView;
import com.fennovel.jmuxkit.widget.single.menu.JMAddMenu;
import com.fennovel.jmuxkit.widget.single.menu.JMPullDownMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 组件库示例：每个控件和对话框各展示一次，选中结果显示在 example_result 中
 */
public class JMExampleActivity extends JMBaseRxActivity {

    static final List<String> DEVICES = Arrays.asList("All devices", "GT06 car", "Kid watch");
    static final List<String> REGIONS = Arrays.asList("Europe", "Asia");
    /**
     * Entry i holds the cities of REGIONS entry i, so the two lists must keep the same length and
     * order.
     */
    static final List<List<String>> CITIES = Arrays.asList(Arrays.asList("Berlin", "Paris", "Rome"), Arrays.asList("Tokyo", "Seoul"));

    TextView result;
    JMPromptDialog promptDialog;
    JMListDialog<String> listDialog;
    CityDialog chooseDialog;
    JMListPopupWindow<String> popup;
    JMAddMenu<String> addMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jm_example);
        result = findViewById(R.id.example_result);

        JMPullDownMenu<String> pullDown = findViewById(R.id.example_pull_down);
        // The casts fix the type argument to String so the method reference and lambda match the
        // menu's generic interfaces.
        pullDown.setInterFace((JMPullDownMenu.JMPullDownMenuInterFace<String>) TextView::setText);
        pullDown.setStatusChangeListener((JMPullDownMenu.JMPullDownMenuChangeListener<String>) (position, item) -> show("Menu " + position + ": " + item));
        pullDown.setData(DEVICES);

        JMVerticalStepIndicatorView steps = findViewById(R.id.example_steps);
        steps.setStepNum(4);
        steps.setComplectingPosition(1);

        // The setters chain back to the dialog, so the whole configured dialog is stored and
        // reused on each click.
        promptDialog = new JMPromptDialog(this).setShowType(3).setTitleStr("Unbind device")
                .setHintStr("The device will be removed from this account.").setCancelStr("Keep").setConfirmStr("Unbind");
        findViewById(R.id.example_prompt).setOnClickListener(v -> promptDialog.show());

        listDialog = new JMListDialog<>(this);
        // Each bean keeps the default textColor of -1 and a null hint, so only data is set, and as
        // a String it is shown directly.
        List<JMListDialogBean<String>> photos = new ArrayList<>();
        for (String s : new String[]{"Take photo", "Choose from album"}) {
            JMListDialogBean<String> bean = new JMListDialogBean<>();
            bean.data = s;
            photos.add(bean);
        }
        listDialog.setList(photos);
        // The listener receives the chosen bean's data, here the String.
        listDialog.setOnJMListDialogListener((JMListDialog.OnJMListDialogListener<String>) data -> show("Photo: " + data));
        findViewById(R.id.example_list).setOnClickListener(v -> listDialog.show());

        chooseDialog = new CityDialog(this);
        chooseDialog.setTitleStr("City");
        chooseDialog.setWheelData01(REGIONS);
        // The second wheel starts with the cities of region 0, so it matches the first wheel's
        // first item.
        chooseDialog.setWheelData02(CITIES.get(0));
        findViewById(R.id.example_choose).setOnClickListener(v -> chooseDialog.show());

        // The popup width is half the screen width in pixels, and convert binds each item's text
        // to R.id.tv.
        popup = new JMListPopupWindow<String>(this, getResources().getDisplayMetrics().widthPixels / 2) {
            @Override
            public void convert(BaseViewHolder holder, String item) {
                holder.setText(R.id.tv, item);
            }

            @Override
            public int getRootLayoutResID() {
                return 0;
            }
        };
        popup.setData(Arrays.asList("Today", "Yesterday", "Last 7 days"));
        // The clicked item is read back from the adapter's own list by position.
        popup.setOnItemClickListener((adapter, view, position) -> show("Range: " + adapter.getData().get(position)));
        findViewById(R.id.example_popup).setOnClickListener(v -> popup.show(v));

        addMenu = new JMAddMenu<>(this);
        addMenu.setTitleList(Arrays.asList("Add device", "Scan QR code"));
        // The icon lists are index-aligned with the titles, and both entries use the same
        // drawables.
        addMenu.setImgList(Arrays.asList(R.drawable.icon_uxkit_menu_close, R.drawable.icon_uxkit_menu_close));
        addMenu.setImgSelectList(Arrays.asList(R.drawable.icon_uxkit_check, R.drawable.icon_uxkit_check));
        addMenu.setChangeCallback(position -> show("Add menu " + position));
        addMenu.build();
        // The menu drops down anchored under the view that was clicked.
        findViewById(R.id.example_add_menu).setOnClickListener(v -> addMenu.showAsDropDown(v));
    }

    /**
     * Single sink for every demo result, and each new selection replaces the previous text.
     */
    void show(String text) {
        result.setText(text);
    }

    /**
     * Two linked wheels: the region decides the cities.
     */
    public static class CityDialog extends JMBaseChooseDialog<String, String, String> {

        public CityDialog(JMExampleActivity activity) {
            super(activity, true);
        }

        @Override
        protected String getAdapter01ItemStr(List<String> wheelData01, int i) {
            return wheelData01.get(i);
        }

        @Override
        protected String getAdapter02ItemStr(List<String> wheelData02, int i) {
            return wheelData02.get(i);
        }

        @Override
        protected String getAdapter03ItemStr(List<String> wheelData03, int i) {
            return wheelData03.get(i);
        }

        /**
         * Looks up the city in CITIES by both wheel positions, so currentItem01 = 1 and
         * currentItem02 = 0 give Tokyo. currentItem03 is ignored because the third wheel is empty,
         * and the cast relies on the constructor taking a JMExampleActivity.
         */
        @Override
        protected void confirmClick(int currentItem01, int currentItem02, int currentItem03) {
            ((JMExampleActivity) mActivity).show("City: " + CITIES.get(currentItem01).get(currentItem02));
            dismiss();
        }

        /**
         * Maps a first-wheel position to its city list: 0 gives Berlin, Paris and Rome.
         */
        @Override
        protected List<String> getWheelData02(int currentItem01, List<String> wheelData01) {
            return CITIES.get(currentItem01);
        }

        /**
         * A new empty list every time, so the third wheel never has items.
         */
        @Override
        protected List<String> getWheelData03(int currentItem02, List<String> wheelData02) {
            return new ArrayList<>();
        }
    }
}
