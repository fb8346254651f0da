/*
 * Builds a phone-number and verification-code form: two inputs, each with its own clear button,
 * and a get-code button that starts a countdown. initAttr reads icons, hints and the button's two
 * colors. initView finds the child views and fills in default hints, and processLogic applies all
 * of this and leaves the button disabled. setListener wires focus and text watchers that toggle
 * the clear buttons and enable the button. The disposable field ties the countdown to the phone
 * watcher, which may re-enable the button only while no countdown is running; stopTimerDisposable
 * cancels a countdown.
 */
package com.fennovel.jmuxkit.widget.compound;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fennovel.jmsmartutils.widget.JMBaseLlCompositeView;
import com.fennovel.jmuxkit.R;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class JMCodeLayout extends JMBaseLlCompositeView {


    private ImageView mPhoneImg;
    private ImageView mCodeImg;
    private TextView mPhonePrefix;
    private EditText mPhoneEt;
    private EditText mCodeEt;
    private ImageView mDelText;
    private ImageView mDelPhoneText;
    private TextView mGetCode;
    /**
     * Holds the running countdown. Null or disposed means no countdown is active.
     */
    private Disposable disposable;

    /**
     * -1 means the icon attribute was not set, so the image from the layout file is kept.
     */
    private int     phoneImg;
    private int     codeImg;
    private boolean isShowPhonePrefix;
    private String  phoneHint;
    private String  codeHint;
    private int     getCodeColor;
    /**
     * This is the text color used while the get-code button is disabled; getCodeColor is used
     * while it is enabled.
     */
    private int     getCodeEnableColor;


    public JMCodeLayout(Context context) {
        super(context);
    }

    public JMCodeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JMCodeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EditText getCodeEt() {
        return mCodeEt;
    }

    public EditText getPhoneEt() {
        return mPhoneEt;
    }


    @Override
    protected int[] getAttrs() {
        return R.styleable.JMCodeLayout;
    }

    @Override
    protected void initAttr(TypedArray typedArray) {
        phoneImg = typedArray.getResourceId(R.styleable.JMCodeLayout_JMCodeViewPhoneImg, -1);
        codeImg = typedArray.getResourceId(R.styleable.JMCodeLayout_JMCodeViewCodeImg, -1);
        // The phone prefix is shown unless the attribute turns it off.
        isShowPhonePrefix = typedArray.getBoolean(R.styleable.JMCodeLayout_JMCodeViewIsShowPhonePrefix, true);
        phoneHint = typedArray.getString(R.styleable.JMCodeLayout_JMCodeViewPhoneHint);
        codeHint = typedArray.getString(R.styleable.JMCodeLayout_JMCodeViewCodeHint);

        getCodeColor = typedArray.getColor(R.styleable.JMCodeLayout_JMCodeViewGetCodeColor, ContextCompat.getColor(getContext(),R.color.blue_normal));
        getCodeEnableColor = typedArray.getColor(R.styleable.JMCodeLayout_JMCodeViewGetCodeEnableColor, ContextCompat.getColor(getContext(),R.color.explain_4));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_jm_code_view;
    }

    @Override
    protected void initView() {
        mPhoneImg = findViewById(R.id.phoneImg);
        mCodeImg = findViewById(R.id.pwdImg);
        mPhonePrefix = findViewById(R.id.phonePrefix);
        mPhoneEt = findViewById(R.id.phoneEt);
        mCodeEt = findViewById(R.id.pwdEt);
        mDelText = findViewById(R.id.delText);
        mDelPhoneText = findViewById(R.id.delPhoneText);
        mGetCode = findViewById(R.id.getCode);
        // When a hint attribute is missing, a string resource is used instead; processLogic later
        // applies the hints to the inputs.
        if(phoneHint==null) phoneHint = getContext().getString(R.string.uxkit_phone_hint);
        if(codeHint==null) codeHint = getContext().getString(R.string.uxkit_code_hint);
    }

    @Override
    protected void setListener() {

        // The clear button is shown only while the phone input has focus and holds non-blank text.
        // Losing focus hides it with GONE.
        mPhoneEt.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus && !TextUtils.isEmpty(mPhoneEt.getText().toString().trim())) {
                mDelPhoneText.setVisibility(View.VISIBLE);
            } else {
                mDelPhoneText.setVisibility(View.GONE);
            }
        });

        mCodeEt.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus && !TextUtils.isEmpty(mCodeEt.getText().toString().trim())) {
                mDelText.setVisibility(View.VISIBLE);
            } else {
                mDelText.setVisibility(View.GONE);
            }
        });

        mPhoneEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Blank text hides the clear button with INVISIBLE, which keeps its space, and it
                // also disables the get-code button.
                if (TextUtils.isEmpty(mPhoneEt.getText().toString().trim())){
                    mDelPhoneText.setVisibility(View.INVISIBLE);
                    initGetCode(false);
                }else {
                    mDelPhoneText.setVisibility(View.VISIBLE);
                    // The get-code button is enabled only at exactly 11 trimmed characters, and
                    // never while a countdown runs.
                    if (disposable==null || disposable.isDisposed())
                    initGetCode(mPhoneEt.getText().toString().trim().length()==11);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        mCodeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(mCodeEt.getText().toString().trim())){
                    mDelText.setVisibility(View.INVISIBLE);
                }else {
                    mDelText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Setting empty text fires the text watcher, which hides the clear button and, for the
        // phone input, disables the get-code button.
        setOnClick(mDelText,unit -> mCodeEt.setText(""));
        setOnClick(mGetCode,unit -> getCodeClick());
        setOnClick(mDelPhoneText,unit -> mPhoneEt.setText(""));

    }

    @SuppressLint("CheckResult")
    private void getCodeClick() {
        // The button is disabled before the countdown starts, so taps during it cannot start a
        // second one. intervalRange emits 1 through 60, the first at once and then one per second,
        // so the label counts 59 down to 0.
        initGetCode(false);
        // 60-second countdown before the code can be requested again
        disposable = Flowable.intervalRange(1, 60, 0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(aLong -> mGetCode.setText(getContext().getString(R.string.uxkit_get_on_code,60-aLong)))
                .doOnComplete(() -> {
                    // On completion the label is restored, and the button is enabled only if the
                    // phone input still holds exactly 11 trimmed characters.
                    mGetCode.setText(getContext().getString(R.string.uxkit_get_code));
                    initGetCode(mPhoneEt.getText().toString().trim().length()==11);})
                .subscribe();
    }

    public void stopTimerDisposable(){
        // Disposing does not run doOnComplete, so the label and the disabled state stay as they
        // were. Clearing the field then lets the next phone edit enable the button again.
        if (disposable!=null) disposable.dispose();
        disposable = null;
    }

    @Override
    protected void processLogic() {
        // Each icon is applied only when its attribute was set.
        if (phoneImg!=-1) mPhoneImg.setImageResource(phoneImg);
        if (codeImg!=-1) mCodeImg.setImageResource(codeImg);
        mPhonePrefix.setVisibility(isShowPhonePrefix?VISIBLE:GONE);
        mPhoneEt.setHint(phoneHint);
        mCodeEt.setHint(codeHint);
        // The button starts disabled even if the phone input already holds text, until the phone
        // watcher next runs.
        initGetCode(false);
    }

    private void initGetCode(boolean isEnable) {
        // Enabled buttons use getCodeColor and disabled ones use getCodeEnableColor.
        mGetCode.setTextColor(isEnable?getCodeColor:getCodeEnableColor);
        mGetCode.setEnabled(isEnable);
    }


}
