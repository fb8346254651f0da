/*
 * Builds a list row with a bold title, an optional second title and, on the right, either a text
 * input with a clear icon or a switch, chosen by one attribute. initAttr reads the styling
 * attributes into fields, initView looks up the child views, and processLogic applies the fields
 * to those views, so processLogic needs both of the others to have run first. setListener wires
 * the input so that the clear icon follows the input's contents. It also forwards every edit to
 * the watcher given through setTextWatcher. Tapping the track area focuses the input and opens the
 * soft keyboard.
 */
package com.fennovel.jmuxkit.widget.compound;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fennovel.jmsmartutils.system.JMKeyboard;
import com.fennovel.jmsmartutils.system.JMScreen;
import com.fennovel.jmsmartutils.widget.JMBaseLlCompositeView;
import com.fennovel.jmuxkit.R;
import com.fennovel.jmuxkit.widget.single.JMSwitchButton;

/**
 * 输入框，开关，删除，右上角说明，这样的列表显示项
 */
public class JMOperateShowLayout extends JMBaseLlCompositeView {

    /**
     * paddingLeft is applied to both the left and right sides and is also used twice in the input
     * width calculation in processLogic; paddingTop is applied to both top and bottom.
     */
    private int paddingLeft;
    private int paddingTop;

    private String title;
    private int titleSize;
    private int titleColor;

    private String secondTitle;
    private int secondTitleSize;
    private int secondTitleColor;
    private int secondTitleMarginTop;

    private String inputHintText;
    private int inputTextSize;
    private int inputHintColor;
    private int inputTextColor;

    /**
     * When true the row shows the switch in place of the input; it defaults to false.
     */
    private boolean isShowButton;
    /**
     * Defaults to true, so the title is drawn bold unless the attribute turns it off.
     */
    private boolean isFakeBoldText;

    private TextView mTitle;
    private TextView mSecondTitle;
    private EditText mInput;
    private ImageView mDelInputText;
    private View mTrackView;
    private JMSwitchButton switchButton;
    /**
     * The caller's watcher may be null. It is read on every edit rather than captured once, so it
     * can be set or replaced at any time, even after setListener has run.
     */
    private TextWatcher textWatcher;


    public JMOperateShowLayout(Context context) {
        super(context);
    }

    public JMOperateShowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JMOperateShowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_jm_operate_show;
    }

    @Override
    protected int[] getAttrs() {
        return R.styleable.JMOperateShowLayout;
    }

    public JMSwitchButton getSwitchButton() {
        return switchButton;
    }

    public void setTextWatcher(TextWatcher textWatcher) {
        this.textWatcher = textWatcher;
    }

    public ImageView getDelInputText() {
        return mDelInputText;
    }

    @Override
    protected void initAttr(TypedArray attr) {
        // Each attribute falls back to a default when it is absent; dp and sp defaults are turned
        // into pixels here, so every size field holds pixels.
        paddingLeft = attr.getDimensionPixelSize(R.styleable.JMOperateShowLayout_JMOperateShowLayoutPaddingLeft, JMScreen.dp2px(getContext(), 16));
        paddingTop = attr.getDimensionPixelSize(R.styleable.JMOperateShowLayout_JMOperateShowLayoutPaddingTop, JMScreen.dp2px(getContext(), 16));

        title = attr.getString(R.styleable.JMOperateShowLayout_JMOperateShowLayoutTitle);
        titleSize = attr.getDimensionPixelSize(R.styleable.JMOperateShowLayout_JMOperateShowLayoutTitleSize, JMScreen.sp2px(getContext(), 16));
        titleColor = attr.getColor(R.styleable.JMOperateShowLayout_JMOperateShowLayoutTitleColor, ContextCompat.getColor(getContext(), R.color.title_1));

        secondTitle = attr.getString(R.styleable.JMOperateShowLayout_JMOperateShowLayoutSecondTitle);
        secondTitleSize = attr.getDimensionPixelSize(R.styleable.JMOperateShowLayout_JMOperateShowLayoutSecondTitleSize, JMScreen.sp2px(getContext(), 14));
        secondTitleColor = attr.getColor(R.styleable.JMOperateShowLayout_JMOperateShowLayoutSecondTitleColor, ContextCompat.getColor(getContext(), R.color.dottedline_3_0_dot_5px));
        secondTitleMarginTop = attr.getDimensionPixelSize(R.styleable.JMOperateShowLayout_JMOperateShowLayoutSecondTitleMarginTop, JMScreen.dp2px(getContext(), 2));

        inputHintText = attr.getString(R.styleable.JMOperateShowLayout_JMOperateShowLayoutInputHint);
        inputTextSize = attr.getDimensionPixelSize(R.styleable.JMOperateShowLayout_JMOperateShowLayoutInputTextSize, JMScreen.sp2px(getContext(), 14));
        inputHintColor = attr.getColor(R.styleable.JMOperateShowLayout_JMOperateShowLayoutInputHintColor, ContextCompat.getColor(getContext(), R.color.dottedline_3_0_dot_5px));
        inputTextColor = attr.getColor(R.styleable.JMOperateShowLayout_JMOperateShowLayoutInputTextColor, ContextCompat.getColor(getContext(), R.color.title_1));
        isShowButton = attr.getBoolean(R.styleable.JMOperateShowLayout_JMOperateShowLayoutIsShowButton, false);
        isFakeBoldText = attr.getBoolean(R.styleable.JMOperateShowLayout_JMOperateShowLayoutIsFakeBoldText, true);
    }

    @Override
    protected void initView() {
        mTitle = findViewById(R.id.title);
        mSecondTitle = findViewById(R.id.secondTitle);

        mInput = findViewById(R.id.input);
        mTrackView = findViewById(R.id.track_view);
        mDelInputText = findViewById(R.id.delInputText);
        switchButton = findViewById(R.id.switchButton);
    }

    public EditText getInput() {
        return mInput;
    }

    public TextView getTitle() {
        return mTitle;
    }

    @Override
    protected void setListener() {
        // The inner watcher always runs and keeps the clear icon in step. It then passes each
        // callback on to textWatcher when one is set.
        mInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (textWatcher != null) {
                    textWatcher.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The text is trimmed first, so input made only of spaces, such as three blanks,
                // still hides the clear icon.
                mDelInputText.setVisibility(TextUtils.isEmpty(mInput.getText().toString().trim()) ? GONE : VISIBLE);
                if (textWatcher != null) {
                    textWatcher.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (textWatcher != null) {
                    textWatcher.afterTextChanged(s);
                }
            }
        });
        setOnClick(mDelInputText, unit -> {
            // Setting empty text fires onTextChanged, which hides the clear icon again.
            mInput.setText("");
        });
        setOnClick(mTrackView, unit -> {
            // Focusability is switched on before requestFocus, because requestFocus has no effect
            // on a view that cannot take focus.
            mInput.setFocusable(true);
            mInput.setFocusableInTouchMode(true);
            mInput.requestFocus();
            JMKeyboard.showSoftInput();
        });
    }

    @Override
    protected void processLogic() {
        setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop);

        mTitle.setText(title);
        // The size is already in pixels from initAttr, so COMPLEX_UNIT_PX is used to avoid scaling
        // it a second time.
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        mTitle.setTextColor(titleColor);

        mTitle.getPaint().setFakeBoldText(isFakeBoldText);

        // This is posted so it runs after the title has been measured; called directly,
        // getMeasuredWidth would give 0. The input's max width is the screen width less the title
        // width, the padding on both sides, 28dp for the track and the clear icon's width. For
        // example, 1080 − (200 + 48 + 48 + 84 + 48) = 652 pixels.
        mTitle.post(new Runnable() {
            @Override
            public void run() {
                Drawable drawableRight = ContextCompat.getDrawable(getContext(), R.drawable.icon_function_del_text);
                int titleWidth = mTitle.getMeasuredWidth();
                int allPadding = paddingLeft + paddingLeft;
                int allTrackView = JMScreen.dp2px(getContext(), 28);
                int allDrawableRight = drawableRight.getIntrinsicWidth();
                int allWidth = titleWidth + allPadding + allTrackView + allDrawableRight;
                int widthByInput = JMScreen.getWidth() - allWidth;
                mInput.setMaxWidth(widthByInput);
            }
        });

        // A null or empty second title removes that view from the layout entirely.
        if (TextUtils.isEmpty(secondTitle)) {
            mSecondTitle.setVisibility(GONE);
        } else {
            mSecondTitle.setVisibility(VISIBLE);
            mSecondTitle.setText(secondTitle);
            mSecondTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, secondTitleSize);
            mSecondTitle.setTextColor(secondTitleColor);
            // The cast relies on the second title sitting directly in a LinearLayout in the
            // inflated layout.
            LinearLayout.LayoutParams secondTitleParams = (LinearLayout.LayoutParams) mSecondTitle.getLayoutParams();
            secondTitleParams.topMargin = secondTitleMarginTop;
            mSecondTitle.setLayoutParams(secondTitleParams);
        }

        // Input mode: the track stays visible, so tapping anywhere on it focuses the input.
        if (!isShowButton) {
            mInput.setVisibility(VISIBLE);
            mTrackView.setVisibility(VISIBLE);

            mInput.setHint(inputHintText);
            mInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, inputTextSize);
            mInput.setHintTextColor(inputHintColor);
            mInput.setTextColor(inputTextColor);
        } else {
            mInput.setVisibility(GONE);
            // In switch mode the track is INVISIBLE rather than GONE, so it still takes up its
            // space in the row.
            mTrackView.setVisibility(INVISIBLE);
            switchButton.setVisibility(VISIBLE);
        }
    }
}
