/*
 * Builds a search bar made of a rounded input box with a leading hint icon, a round clear button
 * that appears while there is text, and a text view to its right. initAttr reads colors, sizes,
 * paddings and images into fields, and initView finds the child views. processLogic builds the
 * backgrounds in code and applies the fields, so it needs both of the others to have run first.
 * Callers reach the right text view and the box container through the getters to attach their own
 * handlers. Tapping the clear button empties the input.
 */
package com.fennovel.jmuxkit.widget.compound;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fennovel.jmsmartutils.system.JMScreen;
import com.fennovel.jmsmartutils.widget.JMBaseLlCompositeView;
import com.fennovel.jmuxkit.R;

/**
 * 搜索栏：搜索输入框、清除按钮和右侧文字
 */
public class JMSearchLayout extends JMBaseLlCompositeView {

    private LinearLayout mSearchLayout;
    private EditText mEtSearch;
    private RelativeLayout mCloseLayout;
    private ImageView mClose;

    private TextView mTv;

    /**
     * The default color of 0 is fully transparent, so without the attribute the box has no visible
     * fill.
     */
    private int layoutBgColor;
    private float layoutBgRadius;
    private int layoutPaddingLeft;
    private int layoutPaddingTop;

    /**
     * Holds 0 when the attribute is absent, which later means the input has no leading icon.
     */
    private int hintImg;
    private int hintPadding;
    private String hintText;
    private int hintColor;

    private int textColor;
    private float textSize;

    private int closePadding;
    private int closeBgColor;
    private int closeImg;

    private String rightText;
    private int rightTextColor;
    private float rightTextSize;

    public JMSearchLayout(Context context) {
        super(context);
    }

    public JMSearchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JMSearchLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initAttr(TypedArray attr) {
        // Radius, paddings and text sizes are read as pixel values, with defaults converted from
        // sp or dp here.
        layoutBgColor = attr.getColor(R.styleable.JMSearchLayout_JMSearchLayoutBgColor, 0);
        layoutBgRadius = attr.getDimensionPixelSize(R.styleable.JMSearchLayout_JMSearchLayoutBgRadius, JMScreen.sp2px(8));
        layoutPaddingLeft = attr.getDimensionPixelSize(R.styleable.JMSearchLayout_JMSearchLayoutPaddingLeft, JMScreen.dp2px(16));
        layoutPaddingTop = attr.getDimensionPixelSize(R.styleable.JMSearchLayout_JMSearchLayoutPaddingTop, JMScreen.dp2px(7));

        hintImg = attr.getResourceId(R.styleable.JMSearchLayout_JMSearchHintImg, 0);
        hintPadding = attr.getDimensionPixelSize(R.styleable.JMSearchLayout_JMSearchHintPadding, JMScreen.dp2px(8));

        closePadding = attr.getDimensionPixelSize(R.styleable.JMSearchLayout_JMSearchClosePadding, JMScreen.dp2px(3));
        closeBgColor = attr.getColor(R.styleable.JMSearchLayout_JMSearchCloseBgColor, ContextCompat.getColor(getContext(), android.R.color.transparent));
        // Without the attribute the clear button uses the library's own close icon.
        closeImg = attr.getResourceId(R.styleable.JMSearchLayout_JMSearchCloseImg, R.drawable.icon_uxkit_close);

        rightText = attr.getString(R.styleable.JMSearchLayout_JMSearchRightText);
        rightTextColor = attr.getColor(R.styleable.JMSearchLayout_JMSearchRightTextColor, ContextCompat.getColor(getContext(), R.color.title_1));
        rightTextSize = attr.getDimensionPixelSize(R.styleable.JMSearchLayout_JMSearchRightTextSize, JMScreen.sp2px(14));

        hintText = attr.getString(R.styleable.JMSearchLayout_JMSearchHintText);
        hintColor = attr.getColor(R.styleable.JMSearchLayout_JMSearchHintColor, ContextCompat.getColor(getContext(), R.color.icon_3));

        textColor = attr.getColor(R.styleable.JMSearchLayout_JMSearchTextColor, ContextCompat.getColor(getContext(), R.color.title_1));
        textSize = attr.getDimensionPixelSize(R.styleable.JMSearchLayout_JMSearchTextSize, JMScreen.sp2px(14));
    }

    @Override
    protected void processLogic() {
        // The box background is drawn in code as a rounded rectangle using the configured color
        // and radius, so no drawable resource is needed for it.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(layoutBgRadius);
        gradientDrawable.setColor(layoutBgColor);
        mSearchLayout.setBackground(gradientDrawable);
        // The left padding is applied to both sides and the top padding to both top and bottom.
        mSearchLayout.setPadding(layoutPaddingLeft, layoutPaddingTop, layoutPaddingLeft, layoutPaddingTop);


        GradientDrawable divideDrawable = new GradientDrawable();
        divideDrawable.setSize(JMScreen.dp2px(getContext(), 2), divideDrawable.getIntrinsicHeight());
        divideDrawable.setColor(ContextCompat.getColor(getContext(), R.color.blue_normal));

        // A resource id of 0 means no drawable, so without a hint image the input shows no leading
        // icon.
        mEtSearch.setCompoundDrawablesWithIntrinsicBounds(hintImg, 0, 0, 0);

        mEtSearch.setCompoundDrawablePadding(hintPadding);
        mEtSearch.setHint(hintText);
        mEtSearch.setHintTextColor(hintColor);
        // The size is already in pixels, so COMPLEX_UNIT_PX avoids scaling it a second time.
        mEtSearch.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mEtSearch.setTextColor(textColor);

        // The clear button sits on an oval background. closePadding sets the inset between the
        // oval's edge and the icon. The default color is transparent, so only the icon shows.
        GradientDrawable closeDrawable = new GradientDrawable();
        closeDrawable.setShape(GradientDrawable.OVAL);
        closeDrawable.setColor(closeBgColor);

        mCloseLayout.setBackground(closeDrawable);
        mCloseLayout.setPadding(closePadding, closePadding, closePadding, closePadding);
        mClose.setImageResource(closeImg);

        LinearLayout.LayoutParams params = (LayoutParams) mCloseLayout.getLayoutParams();
        // hintPadding sets both the gap between the hint icon and the text and the gap between the
        // input and the clear button.
        params.setMargins(hintPadding, 0, 0, 0);
        mCloseLayout.setLayoutParams(params);

        mTv.setText(rightText);
        mTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSize);
        mTv.setTextColor(rightTextColor);
        LinearLayout.LayoutParams tvParams = (LayoutParams) mTv.getLayoutParams();
        // The right text is set off from the box by the same distance as the box's side padding.
        tvParams.setMargins(layoutPaddingLeft, 0, 0, 0);
        mTv.setLayoutParams(tvParams);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_jm_search;
    }

    @Override
    protected int[] getAttrs() {
        return R.styleable.JMSearchLayout;
    }

    @Override
    protected void initView() {
        mSearchLayout = findViewById(R.id.search_layout);
        mEtSearch = findViewById(R.id.et_search);
        mCloseLayout = findViewById(R.id.close_layout);
        mClose = findViewById(R.id.close);
        mTv = findViewById(R.id.tv);
    }

    /**
     * Returns the right-hand text view so callers can change its text or attach a click handler.
     */
    public TextView getCancenlTv() {
        return mTv;
    }

    public LinearLayout getSearchLayout() {
        return mSearchLayout;
    }

    @Override
    protected void setListener() {
        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // There is no trimming here, so any character, spaces included, shows the clear
                // button. Empty text hides it with GONE.
                mCloseLayout.setVisibility(TextUtils.isEmpty(s) ? GONE : VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        setOnClick(mCloseLayout, unit -> {
            // Setting empty text fires the watcher above, which hides the clear button again.
            mEtSearch.setText("");
        });
    }

}
