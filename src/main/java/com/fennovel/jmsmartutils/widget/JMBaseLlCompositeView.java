/*
 * Base LinearLayout for compound views. The constructor inflates getLayoutId() into this view,
 * reads styled attributes through the initAttr hooks, then calls initView, setListener and
 * processLogic in that order. setOnClick delivers throttled clicks on the main thread.
 */
package com.fennovel.jmsmartutils.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.IdRes;

import com.jakewharton.rxbinding3.view.RxView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import kotlin.Unit;

public abstract class JMBaseLlCompositeView extends LinearLayout {

    public JMBaseLlCompositeView(Context context) {
        this(context, null);
    }

    public JMBaseLlCompositeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The hooks are called from inside the constructor chain, before any subclass field
     * initializers run.
     */
    public JMBaseLlCompositeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Inflating first lets the attribute hooks and initView reach child views.
        inflate(context, getLayoutId(), this);

        initAttrs(context, attrs);
        initView();
        setListener();
        processLogic();
    }

    protected abstract int getLayoutId();

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, getAttrs());
        // Only attributes present in XML are counted. Each index is a position in the getAttrs()
        // array, so subclasses compare it with R.styleable.X_y constants.
        int n = typedArray.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = typedArray.getIndex(i);
            initAttr(attr, typedArray);
        }
        initAttr(typedArray);
        // The TypedArray is recycled here and must not be used after the hooks return.
        typedArray.recycle();
    }

    /**
     * 子view需要覆写这个方法，返回styleable
     */
    protected int[] getAttrs() {
        // The default empty array means no per-attribute callbacks; subclasses return their
        // styleable to get any.
        return new int[]{};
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

    protected void setOnClick(@IdRes int id, Consumer<? super Unit> consumer) {
        setOnClick(findViewById(id), consumer);
    }

    @SuppressLint("CheckResult")
    protected void setOnClick(View view, Consumer<? super Unit> consumer) {
        // Clicks within 500 ms of the last delivered one are dropped, and the consumer runs on the
        // main thread.
        RxView.clicks(view)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer);
    }

    protected abstract void setListener();

    protected abstract void processLogic();

}
