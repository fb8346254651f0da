/*
 * Shows a bottom-anchored picker with one to three WheelView columns. The items come from lists
 * held here, and subclass callbacks supply each item's label. Callers set the lists and title
 * before the view is built. initView then binds an ArrayWheelAdapter to each wheel in use,
 * restores the saved positions and wires cancel and confirm. With isReact set, scrolling an
 * earlier wheel asks the subclass for the next wheel's list, so the columns cascade, and confirm
 * passes the three positions to confirmClick.
 */
package com.fennovel.jmuxkit.dialog;

import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.view.WheelView;
import com.fennovel.jmsmartutils.dialog.JMBaseDialogFragment;
import com.fennovel.jmuxkit.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择器
 *
 * @param <T1> 该组件的Adapter填充数据Data类型
 * @param <T2> 同上
 * @param <T3> 同上
 */
public abstract class JMBaseChooseDialog<T1, T2, T3> extends JMBaseDialogFragment {

    /**
     * Protected so subclasses can reach the wheels, but they are only assigned in initView and are
     * null before it runs.
     */
    protected WheelView wheel_view_01;
    protected WheelView wheel_view_02;
    protected WheelView wheel_view_03;


    private TextView mTitle;

    private List<T1> wheelData01;
    private List<T2> wheelData02;
    private List<T3> wheelData03;

    /**
     * When true, moving wheel 1 rebuilds wheel 2's data, and with chooseNum 3 moving wheel 1 or 2
     * rebuilds wheel 3's data.
     */
    private boolean isReact;
    /**
     * 1 hides wheels 2 and 3, and 2 hides wheel 3. Any other value leaves all three visible, but
     * only 3 also gets adapters on wheels 2 and 3. With 4, wheels 2 and 3 show without adapters.
     */
    private int chooseNum;
    /**
     * Positions applied to the wheels when the view is built and overwritten on confirm, so a
     * reused instance reopens at the last confirmed choice. Subclasses may preset them.
     */
    protected int currentItem01;
    protected int currentItem02;
    protected int currentItem03;

    private String titleStr;

    /**
     * One wheel, no cascading.
     */
    public JMBaseChooseDialog(FragmentActivity context) {
        this(context, 1, false);
    }

    /**
     * Two wheels; isReact makes wheel 2 follow wheel 1.
     */
    public JMBaseChooseDialog(FragmentActivity context, boolean isReact) {
        this(context, 2, isReact);
    }

    public JMBaseChooseDialog(FragmentActivity context, int chooseNum, boolean isReact) {
        super(context);
        this.chooseNum = chooseNum;
        this.isReact = isReact;
        // Lists start empty, so the adapters built in initView always get a list even if no setter
        // was called.
        wheelData01 = new ArrayList<>();
        wheelData02 = new ArrayList<>();
        wheelData03 = new ArrayList<>();
    }

    /**
     * A null argument is ignored and keeps the previous list. The copy means later edits to the
     * caller's list do not reach the wheel. Call this before the view is built.
     */
    public void setWheelData01(List<T1> wheelData01) {
        if (wheelData01 != null)
            this.wheelData01 = new ArrayList<>(wheelData01);
    }

    public void setTitleStr(String titleStr) {
        this.titleStr = titleStr;
    }

    public void setWheelData02(List<T2> wheelData02) {
        if (wheelData02 != null)
            this.wheelData02 = new ArrayList<>(wheelData02);
    }

    public void setWheelData03(List<T3> wheelData03) {
        if (wheelData03 != null)
            this.wheelData03 = new ArrayList<>(wheelData03);
    }

    @Override
    public int bindTheme() {
        return R.style.ChooseDialogStyle;
    }

    @Override
    public int bindLayout() {
        return R.layout.view_dialog_choose;
    }

    @Override
    public void initView(JMBaseDialogFragment dialogFragment, View view) {

        // All three wheels are looked up even when chooseNum hides some, because the code below
        // positions and reads every one of them.
        wheel_view_01 = view.findViewById(R.id.wheel_view_01);
        wheel_view_02 = view.findViewById(R.id.wheel_view_02);
        wheel_view_03 = view.findViewById(R.id.wheel_view_03);

        mTitle = view.findViewById(R.id.title);
        mTitle.setText(titleStr);

        initWheelView(wheel_view_01);
        initWheelView(wheel_view_02);
        initWheelView(wheel_view_03);

        // The item count comes from the list passed here. The label reads the wheelData01 field at
        // call time and passes it to the subclass hook.
        ArrayWheelAdapter<T1> adapter01 = new ArrayWheelAdapter<T1>(wheelData01) {
            @Override
            protected String getItemStr(int index) {
                return getAdapter01ItemStr(wheelData01, index);
            }
        };

        wheel_view_01.setAdapter(adapter01);
        switch (chooseNum) {
            case 1:
                wheel_view_02.setVisibility(View.GONE);
                wheel_view_03.setVisibility(View.GONE);
                break;
            case 2:
                wheel_view_03.setVisibility(View.GONE);
                break;
        }

        if (chooseNum == 2 || chooseNum == 3) {
            ArrayWheelAdapter<T2> adapter02 = new ArrayWheelAdapter<T2>(wheelData02) {
                @Override
                protected String getItemStr(int index) {
                    return getAdapter02ItemStr(wheelData02, index);
                }
            };
            wheel_view_02.setAdapter(adapter02);
            if (chooseNum == 3) {
                ArrayWheelAdapter<T3> adapter03 = new ArrayWheelAdapter<T3>(wheelData03) {
                    @Override
                    protected String getItemStr(int index) {
                        return getAdapter03ItemStr(wheelData03, index);
                    }
                };
                wheel_view_03.setAdapter(adapter03);
            }
        }

        // Only the cascade needs listeners. Without isReact, wheels 2 and 3 keep the lists set
        // before display.
        if (isReact) {
            wheel_view_01.setOnItemSelectedListener(index -> {
                // Wheel 2 is rebuilt before wheel 3 because getAdapter03 reads wheel 2's position
                // and the freshly replaced wheelData02.
                wheel_view_02.setAdapter(getAdapter02());
                if (chooseNum == 3)
                    wheel_view_03.setAdapter(getAdapter03());
            });

            if (chooseNum == 3) {
                wheel_view_02.setOnItemSelectedListener(index -> {
                    wheel_view_03.setAdapter(getAdapter03());
                });
            }
        }

        // Restores saved positions on every wheel, hidden ones included.
        wheel_view_01.setCurrentItem(currentItem01);
        wheel_view_02.setCurrentItem(currentItem02);
        wheel_view_03.setCurrentItem(currentItem03);

        // Cancel only dismisses; the saved positions stay unchanged.
        setOnClick(R.id.cancel, v -> dismiss());
        setOnClick(R.id.confirm, v -> {
            // Reads the live positions of all three wheels, even hidden ones, so unused columns
            // report whatever setCurrentItem left. This handler itself does not dismiss the
            // dialog.
            currentItem01 = wheel_view_01.getCurrentItem();
            currentItem02 = wheel_view_02.getCurrentItem();
            currentItem03 = wheel_view_03.getCurrentItem();
            confirmClick(currentItem01, currentItem02, currentItem03);
        });
    }

    /**
     * Asks the subclass for wheel 2's list from wheel 1's current position. For example, wheel 1
     * at index 2 calls getWheelData02(2, wheelData01). The result is stored as-is in wheelData02
     * so that labels and getAdapter03 see it.
     */
    private ArrayWheelAdapter<T2> getAdapter02() {
        wheelData02 = getWheelData02(wheel_view_01.getCurrentItem(), wheelData01);
        return new ArrayWheelAdapter<T2>(wheelData02) {
            @Override
            protected String getItemStr(int index) {
                return getAdapter02ItemStr(wheelData02, index);
            }
        };
    }

    /**
     * Same cascade one level down, keyed on wheel 2's current position and the current
     * wheelData02.
     */
    private ArrayWheelAdapter<T3> getAdapter03() {
        wheelData03 = getWheelData03(wheel_view_02.getCurrentItem(), wheelData02);
        return new ArrayWheelAdapter<T3>(wheelData03) {
            @Override
            protected String getItemStr(int index) {
                return getAdapter03ItemStr(wheelData03, index);
            }
        };
    }


    /**
     * Every wheel shows 5 rows, does not wrap past its ends, and fades rows away from the centre.
     */
    private void initWheelView(WheelView wheelView) {
        wheelView.setLineSpacingMultiplier(4.0f);
        wheelView.setItemsVisibleCount(5);
        wheelView.setCyclic(false);
        wheelView.setTextSize(16.0f);
        wheelView.setAlphaGradient(true);
    }

    @Override
    public void onCancel(JMBaseDialogFragment dialogFragment) {

    }

    @Override
    public void onDismiss(JMBaseDialogFragment dialogFragment) {

    }

    @Override
    public void setWindowStyle(Window window) {
        window.setGravity(Gravity.BOTTOM);
    }

    /**
     * The index passed to these label hooks is always within the list, because
     * ArrayWheelAdapter.getItem filters out-of-range indexes first.
     */
    protected abstract String getAdapter01ItemStr(List<T1> wheelData01, int i);

    protected abstract String getAdapter02ItemStr(List<T2> wheelData02, int i);

    protected abstract String getAdapter03ItemStr(List<T3> wheelData03, int i);

    protected abstract void confirmClick(int currentItem01, int currentItem02, int currentItem03);

    /**
     * Called on each cascade. The returned list becomes the wheel's data directly, without a copy.
     */
    protected abstract List<T2> getWheelData02(int currentItem01, List<T1> wheelData01);

    protected abstract List<T3> getWheelData03(int currentItem02, List<T2> wheelData02);


    /**
     * Presents a list of any type to WheelView as strings. The count comes from the list given at
     * construction, and subclasses turn an index into a label.
     */
    public abstract static class ArrayWheelAdapter<T> implements WheelAdapter<String> {

        private List<T> items;

        public ArrayWheelAdapter(List<T> items) {
            this.items = items;
        }

        public List<T> getItems() {
            return items;
        }

        @Override
        public String getItem(int index) {
            // Out-of-range indexes yield null, so getItemStr only ever sees valid positions.
            if (index >= 0 && index < items.size()) {
                return getItemStr(index);
            }
            return null;
        }

        protected abstract String getItemStr(int index);

        @Override
        public int getItemsCount() {
            return items.size();
        }

        @Override
        public int indexOf(String o) {
            // Searches the raw items with the label string, so it finds a match only where an item
            // equals that string.
            return items.indexOf(o);
        }
    }
}
