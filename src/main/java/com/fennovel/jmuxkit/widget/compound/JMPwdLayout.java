/*
 * Builds a login block with a heading text and a phone field and a password field. Each field has
 * an icon and a clear button, and a checkbox toggles whether the password is shown. initAttr reads
 * icons, hints, colors and the heading style into fields. initView finds the children and fills in
 * default hints from string resources when none were given. processLogic then applies the fields
 * to the views. setListener keeps each clear button in step with its field's focus and contents
 * and empties a field when its button is tapped.
 */
package com.fennovel.jmuxkit.widget.compound;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fennovel.jmsmartutils.system.JMScreen;
import com.fennovel.jmsmartutils.widget.JMBaseLlCompositeView;
import com.fennovel.jmuxkit.R;

/**
 * 登录界面的手机号和密码的一个登录样式的布局
 */
public class JMPwdLayout extends JMBaseLlCompositeView {

    private TextView mTv;
    private EditText mPhoneEt;
    private EditText mPwdEt;
    private ImageView mDelText;
    private ImageView mDelPhoneText;
    private CheckBox mShowPwd;
    private ImageView mPhoneImg;
    private ImageView mPwdImg;

    /**
     * Holds -1 when the attribute is absent, meaning the layout's own icon is kept; pwdImg and
     * showPwdImg follow the same rule.
     */
    private int phoneImg;
    private String phoneHint;

    private int pwdImg;
    private String pwdHint;

    private int showPwdImg;
    private int phoneTextColor;
    private int pwdTextColor;

    private String text;
    private int textColor;
    private int textSize;

    /**
     * tvMarginLeft is used for both the left and right margins of the heading, and
     * tvMarginMarginTop is used for both the top and bottom margins.
     */
    private int tvMarginLeft;
    private int tvMarginMarginTop;

    public JMPwdLayout(Context context) {
        super(context);
    }

    public JMPwdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JMPwdLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EditText getPwdEt() {
        return mPwdEt;
    }

    public EditText getPhoneEt() {
        return mPhoneEt;
    }

    @Override
    protected int[] getAttrs() {
        return R.styleable.JMPwdLayout;
    }

    @Override
    protected void initAttr(TypedArray attr) {
        // -1 marks a missing resource id; processLogic checks for it before replacing any image.
        phoneImg = attr.getResourceId(R.styleable.JMPwdLayout_JMPwdLayoutPhoneImg, -1);
        phoneHint = attr.getString(R.styleable.JMPwdLayout_JMPwdLayoutPhoneHint);
        pwdImg = attr.getResourceId(R.styleable.JMPwdLayout_JMPwdLayoutPwdImg, -1);
        pwdHint = attr.getString(R.styleable.JMPwdLayout_JMPwdLayoutPwdHint);
        showPwdImg = attr.getResourceId(R.styleable.JMPwdLayout_JMPwdLayoutShowPwdImg, -1);

        phoneTextColor = attr.getColor(R.styleable.JMPwdLayout_JMPwdLayoutPhoneColor, ContextCompat.getColor(getContext(), R.color.title_1));
        pwdTextColor = attr.getColor(R.styleable.JMPwdLayout_JMPwdLayoutPwdColor, ContextCompat.getColor(getContext(), R.color.title_1));

        text = attr.getString(R.styleable.JMPwdLayout_JMPwdLayoutText);
        textColor = attr.getColor(R.styleable.JMPwdLayout_JMPwdLayoutTextColor, ContextCompat.getColor(getContext(), R.color.title_1));
        textSize = attr.getDimensionPixelSize(R.styleable.JMPwdLayout_JMPwdLayoutTextSize, JMScreen.sp2px(getContext(), 22));

        tvMarginLeft = attr.getDimensionPixelSize(R.styleable.JMPwdLayout_JMPwdLayoutMarginLeft, JMScreen.dp2px(getContext(), 16));
        tvMarginMarginTop = attr.getDimensionPixelSize(R.styleable.JMPwdLayout_JMPwdLayoutMarginTop, JMScreen.dp2px(getContext(), 32));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_jm_pwd_view;
    }

    @Override
    protected void initView() {
        mPhoneImg = findViewById(R.id.phoneImg);
        mPwdImg = findViewById(R.id.pwdImg);
        mPhoneEt = findViewById(R.id.phoneEt);
        mPwdEt = findViewById(R.id.pwdEt);
        mDelText = findViewById(R.id.delText);
        mDelPhoneText = findViewById(R.id.delPhoneText);
        mTv = findViewById(R.id.tv);
        mShowPwd = findViewById(R.id.showPwd);
        // Hints are filled in here, after initAttr has left them null when the attribute was
        // absent, so processLogic always has a hint to set.
        if (phoneHint == null) {
            phoneHint = getContext().getString(R.string.uxkit_phone_hint);
        }
        if (pwdHint == null) {
            pwdHint = getContext().getString(R.string.uxkit_pwd_hint);
        }
    }

    @Override
    protected void setListener() {
        // On a focus change, the clear button shows only if the field is focused and holds
        // non-blank text. Leaving the field hides the button with GONE.
        mPhoneEt.setOnFocusChangeListener((view, focus) -> {
            if (focus && !TextUtils.isEmpty(mPhoneEt.getText().toString().trim())) {
                mDelPhoneText.setVisibility(VISIBLE);
            } else {
                mDelPhoneText.setVisibility(GONE);
            }
        });
        mPwdEt.setOnFocusChangeListener((view, focus) -> {
            if (focus && !TextUtils.isEmpty(mPwdEt.getText().toString().trim())) {
                mDelText.setVisibility(VISIBLE);
            } else {
                mDelText.setVisibility(GONE);
            }
        });
        mPhoneEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // While typing, blank or spaces-only text hides the button as INVISIBLE, which
                // keeps its space. Any other text shows it, whether or not the field has focus.
                if (TextUtils.isEmpty(mPhoneEt.getText().toString().trim())) {
                    mDelPhoneText.setVisibility(INVISIBLE);
                } else {
                    mDelPhoneText.setVisibility(VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mPwdEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(mPwdEt.getText().toString().trim())) {
                    mDelText.setVisibility(INVISIBLE);
                } else {
                    mDelText.setVisibility(VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //删除按钮
        setOnClick(mDelText, unit -> {
            // Setting empty text fires the watcher, which then hides this button.
            mPwdEt.setText("");
        });
        setOnClick(mDelPhoneText, unit -> {
            mPhoneEt.setText("");
        });
        mShowPwd.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                // Checked shows the password as plain text; unchecked masks it again.
                mPwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                mPwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            // Changing the transformation method moves the cursor, so it is put back at the end of
            // the text.
            mPwdEt.setSelection(mPwdEt.getText().length());
        });
    }

    @Override
    protected void processLogic() {
        mTv.setText(text);
        mTv.setTextColor(textColor);
        mTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // The cast relies on the heading's parent in the inflated layout being a LinearLayout.
        LinearLayout.LayoutParams params = (LayoutParams) mTv.getLayoutParams();
        params.setMargins(tvMarginLeft, tvMarginMarginTop, tvMarginLeft, tvMarginMarginTop);
        mTv.setLayoutParams(params);
        // The checkbox background is replaced only when an image attribute was given.
        if (showPwdImg != -1) {
            mShowPwd.setBackgroundResource(showPwdImg);
        }

        if (phoneImg != -1) {
            mPhoneImg.setImageResource(phoneImg);
        }

        if (pwdImg != -1) {
            mPwdImg.setImageResource(pwdImg);
        }
        // The hints are never null here, because initView supplied defaults for them.
        mPhoneEt.setHint(phoneHint);
        mPwdEt.setHint(pwdHint);
        mPhoneEt.setTextColor(phoneTextColor);
        mPwdEt.setTextColor(pwdTextColor);
    }
}
