/*
 * Base RelativeLayout for compound views. The constructor inflates getLayoutId() into this view,
 * then calls initView before reading attributes, then setListener and processLogic. Because
 * initView comes first, initAttr can write values straight into views already found there. Unlike
 * the private versions in the other layout bases, initAttrs is protected and so can be overridden.
 */
package com.fennovel.jmsmartutils.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;

import com.jakewharton.rxbinding3.view.RxView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import kotlin.Unit;

public abstract class JMBaseRlCompositeView extends RelativeLayout {

    public JMBaseRlCompositeView(Context context) {
        this(context, null);
    }

    public JMBaseRlCompositeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The hooks run inside the constructor chain, before subclass field initializers, so they must
     * not rely on subclass fields set by initializers.
     */
    public JMBaseRlCompositeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflate(context, getLayoutId(), this);

        // initView runs before attributes are read, the reverse of the ConstraintLayout and
        // LinearLayout bases.
        initView();
        initAttrs(context, attrs);
        setListener();
        processLogic();
    }

    protected abstract @LayoutRes
    int getLayoutId();

    protected void initAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, getAttrs());
        int n = typedArray.getIndexCount();
        // getIndexCount covers only attributes set in XML. getIndex gives a position within the
        // getAttrs() array, not a resource id.
        for (int i = 0; i < n; i++) {
            int attr = typedArray.getIndex(i);
            initAttr(attr, typedArray);
        }
        initAttr(typedArray);
        // The array is recycled once both hooks return, so values must be copied out inside them.
        typedArray.recycle();
    }

    /**
     * 子view需要覆写这个方法，返回styleable
     */
    protected int[] getAttrs() {
        // Subclasses replace this with their styleable array to receive attribute callbacks.
        return new int[]{0};
    }

    /**
     * 初始化每一个属性（值）
     */
    protected void initAttr(int attr, TypedArray typedArray) {
    }

    /**
     * 初始化所有属性（值）
     */
    protected void initAttr(TypedArray typedArray) {
    }

    protected abstract void initView();

    protected abstract void setListener();

    protected void setOnClick(@IdRes int id, Consumer<? super Unit> consumer) {
        setOnClick(findViewById(id), consumer);
    }

    @SuppressLint("CheckResult")
    protected void setOnClick(View view, Consumer<? super Unit> consumer) {
        // throttleFirst keeps the first click in each 500 ms window; for example, taps at 0, 300
        // and 700 ms deliver the ones at 0 and 700.
        RxView.clicks(view)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer);
    }

    protected abstract void processLogic();

}
