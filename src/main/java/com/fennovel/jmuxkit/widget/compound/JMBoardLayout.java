/*
 * Builds a compound layout made of a title, a text input and a "current/max" character counter
 * beneath it. initAttr reads sizes, margins, colors and texts from the styled attributes, falling
 * back to defaults. initView then applies those stored values to the child views, so it relies on
 * initAttr having run first. setListener keeps the counter in step with the input. A maximum
 * length of 0 turns off both the length filter and the counter.
 */
package com.fennovel.jmuxkit.widget.compound;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fennovel.jmsmartutils.system.JMScreen;
import com.fennovel.jmsmartutils.widget.JMBaseLlCompositeView;
import com.fennovel.jmuxkit.R;

public class JMBoardLayout extends JMBaseLlCompositeView {


    private TextView mBoardHint;
    private EditText mBoardEt;
    private TextView inputMaxTv;

    private int minHeight;
    private int boardHintTextSize;
    /**
     * The left margin value is used for both the left and right margins of the title, and the top
     * value for both its top and bottom margins.
     */
    private int boardHintMarginLeft,boardHintMarginTop;

    private int boardEtHintTextSize;
    private int boardEtHintMarginLeft,boardEtHintMarginTop,boardEtHintMarginRight,boardEtHintMarginBottom;
    private int inputMaxLength;

    private int boardHintTextColor;
    private int boardEtHintColor;
    private int boardEtTextColor;
    private String boardHintText;
    private String boardEtHint;
    private int inputLeftColor;
    private int inputRightColor;

    public JMBoardLayout(Context context) {
        super(context);
    }

    public JMBoardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JMBoardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initAttr(TypedArray typedArray) {
        // 0, which is also the default, means no minimum height is applied to the input.
        minHeight = typedArray.getDimensionPixelSize(R.styleable.JMBoardLayout_JMBoardLayoutMinHeight,0);
        boardHintTextSize = typedArray.getDimensionPixelSize(R.styleable.JMBoardLayout_JMBoardLayoutTextSize, JMScreen.sp2px(getContext(),16));
        boardHintMarginLeft = typedArray.getDimensionPixelSize(R.styleable.JMBoardLayout_JMBoardLayoutTextMarginLeft, JMScreen.dp2px(getContext(),16));
        boardHintMarginTop = typedArray.getDimensionPixelSize(R.styleable.JMBoardLayout_JMBoardLayoutTextMarginTop, JMScreen.dp2px(getContext(),18));

        boardEtHintTextSize = typedArray.getDimensionPixelSize(R.styleable.JMBoardLayout_JMBoardLayoutEtTextSize, JMScreen.sp2px(getContext(),14));
        boardEtHintMarginLeft = typedArray.getDimensionPixelSize(R.styleable.JMBoardLayout_JMBoardLayoutEtMarginLeft, JMScreen.dp2px(getContext(),8));
        // The default top margin lines the smaller input text up with the middle of the title. For
        // example, at density 3 the sizes are 48px and 42px and the title margin is 54px, giving
        // 54 + (48 - 42) / 2 = 57px. Integer division drops any odd pixel.
        boardEtHintMarginTop = typedArray.getDimensionPixelSize(R.styleable.JMBoardLayout_JMBoardLayoutEtMarginTop, boardHintMarginTop+(boardHintTextSize-boardEtHintTextSize)/2);
        boardEtHintMarginRight = typedArray.getDimensionPixelSize(R.styleable.JMBoardLayout_JMBoardLayoutEtMarginRight, JMScreen.dp2px(getContext(),16));
        boardEtHintMarginBottom = typedArray.getDimensionPixelSize(R.styleable.JMBoardLayout_JMBoardLayoutEtMarginBottom, JMScreen.dp2px(getContext(),16));
        // Defaults to 50; an explicit 0 disables the length filter and hides the counter.
        inputMaxLength = typedArray.getInt(R.styleable.JMBoardLayout_JMBoardLayoutEtMaxLength,50);

        boardHintTextColor = typedArray.getColor(R.styleable.JMBoardLayout_JMBoardLayoutTextColor, ContextCompat.getColor(getContext(),R.color.title_1));
        boardEtHintColor = typedArray.getColor(R.styleable.JMBoardLayout_JMBoardLayoutEtHintColor, ContextCompat.getColor(getContext(),R.color.dottedline_3_0_dot_5px));
        boardEtTextColor = typedArray.getColor(R.styleable.JMBoardLayout_JMBoardLayoutEtTextColor, ContextCompat.getColor(getContext(),R.color.title_1));
        inputLeftColor = typedArray.getColor(R.styleable.JMBoardLayout_JMBoardLayoutEtMaxLengthLeftColor, ContextCompat.getColor(getContext(),R.color.color_uxkit_F05050));
        inputRightColor = typedArray.getColor(R.styleable.JMBoardLayout_JMBoardLayoutEtMaxLengthRightColor, ContextCompat.getColor(getContext(),R.color.dottedline_3_0_dot_5px));
        // Both strings are null when the attribute is not set, which leaves the title and the hint
        // empty.
        boardHintText = typedArray.getString(R.styleable.JMBoardLayout_JMBoardLayoutText);
        boardEtHint = typedArray.getString(R.styleable.JMBoardLayout_JMBoardLayoutEtHint);
    }

    public EditText getBoardEt() {
        return mBoardEt;
    }

    public TextView getBoardHint() {
        return mBoardHint;
    }

    public TextView getInputMaxTv() {
        return inputMaxTv;
    }

    @Override
    protected int[] getAttrs() {
        return R.styleable.JMBoardLayout;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_jm_board;
    }

    @Override
    protected void initView() {
        mBoardHint = findViewById(R.id.board_hint);
        mBoardEt = findViewById(R.id.board_et);
        inputMaxTv = findViewById(R.id.input_max_tv);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mBoardHint.getLayoutParams();
        // The title's left margin is reused on the right and its top margin at the bottom, giving
        // symmetric spacing.
        layoutParams.setMargins(boardHintMarginLeft,boardHintMarginTop,boardHintMarginLeft,boardHintMarginTop);
        mBoardHint.setLayoutParams(layoutParams);
        mBoardHint.setText(boardHintText);
        mBoardHint.setTextColor(boardHintTextColor);
        // The stored sizes are already in pixels, so COMPLEX_UNIT_PX stops them from being scaled
        // a second time.
        mBoardHint.setTextSize(TypedValue.COMPLEX_UNIT_PX,boardHintTextSize);
        mBoardEt.setHint(boardEtHint);
        mBoardEt.setTextSize(TypedValue.COMPLEX_UNIT_PX,boardEtHintTextSize);
        mBoardEt.setHintTextColor(boardEtHintColor);
        mBoardEt.setTextColor(boardEtTextColor);
        if (inputMaxLength!=0) {
            // This replaces any filters set in the layout file with a single cap of inputMaxLength
            // characters. The cap counts untrimmed characters.
            mBoardEt.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(inputMaxLength){
                    }
            });
        }
        if (minHeight!=0){
            mBoardEt.setMinimumHeight(minHeight);
        }
        ((LinearLayout.LayoutParams)mBoardEt.getLayoutParams()).setMargins(boardEtHintMarginLeft,boardEtHintMarginTop,boardEtHintMarginRight,boardEtHintMarginBottom);
        // The counter starts at "0/" plus the maximum, for example "0/50", until the first edit.
        if (inputMaxLength == 0) inputMaxTv.setVisibility(GONE); else {
            inputMaxTv.setVisibility(VISIBLE);
            inputMaxTv.setTextColor(inputRightColor);
            inputMaxTv.setText("0/"+inputMaxLength);
        }
    }

    @Override
    protected void processLogic() {

    }

    @Override
    protected void setListener() {
        mBoardEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter is only updated while it is visible, which is the case whenever the
                // maximum length is nonzero.
                if (inputMaxTv.getVisibility() == VISIBLE){
                    if (TextUtils.isEmpty(mBoardEt.getText())){
                        inputMaxTv.setText("0/"+inputMaxLength);
                    }else {
                        // The shown count ignores leading and trailing whitespace, while the
                        // length filter does not. So "  ab " shows 2/50 even though it uses 5 of
                        // the 50 characters.
                        int length = mBoardEt.getText().toString().trim().length();
                        String countText = length +"/"+inputMaxLength;
                        // The colored span runs from 0 to the number of digits in the count. For
                        // "12/50" that covers "12", and the rest of the text keeps the color set
                        // in initView.
                        SpannableString spannableString = new SpannableString(countText);
                        // color only the current-length part of the counter
                        spannableString.setSpan(new ForegroundColorSpan(inputLeftColor), 0,String.valueOf(length).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        inputMaxTv.setText(spannableString);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }
}
