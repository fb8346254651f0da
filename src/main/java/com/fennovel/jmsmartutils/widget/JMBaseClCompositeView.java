/*
 * Base ConstraintLayout for compound views. The constructor inflates the subclass's layout into
 * this view, then reads styled attributes, then calls initView, setListener and processLogic in
 * that order. The attributes listed by getAttrs() are handed to the subclass first one by one,
 * then as the whole array. setOnClick gives subclasses main-thread click handling with repeated
 * taps throttled.
 */
package com.fennovel.jmsmartutils.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.jakewharton.rxbinding3.view.RxView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import kotlin.Unit;

/**
 * 1.初始化布局getLayoutId()
 * 2.初始化属性initAttr()
 * 3.初始化视图initView()
 * 4.设置监听setListener()
 * 5.具体逻辑processLogic()
 * 6.点击事件
 * <p>
 * 1.在xml文件中写自己的属性（如果有必要）
 * 2.子类中复写自己的属性（和1中对应属性一样）：（两个方法挑一个写）
 * int[] getAttrs(){
 * return new int[]{R.styleable.MyView_myViewHeight,R.styleable.MyView_myViewWidth};
 * }
 * 或
 * int[] getAttrs(){
 * return R.styleable.MyView;
 * }
 * 3.复写initAttr()方法，对应做相应的绑定即可
 */

public abstract class JMBaseClCompositeView extends ConstraintLayout {

    public JMBaseClCompositeView(Context context) {
        this(context, null);
    }

    public JMBaseClCompositeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * These hooks run from the superclass constructor, so a subclass's own field initializers have
     * not run yet when they are called.
     */
    public JMBaseClCompositeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The layout is inflated first so that initAttr and initView can already find child views.
        inflate(context, getLayoutId(), this);

        initAttrs(context, attrs);
        initView();
        setListener();
        processLogic();
    }

    protected abstract int getLayoutId();

    private void initAttrs(Context context, AttributeSet attrs) {
        // With the default empty getAttrs(), no index is set, and only initAttr(TypedArray) runs.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, getAttrs());
        int n = typedArray.getIndexCount();
        // getIndexCount counts only the attributes actually set in XML. getIndex returns a
        // position in the getAttrs() array, such as R.styleable.MyView_myViewHeight, not an
        // attribute resource id.
        for (int i = 0; i < n; i++) {
            int attr = typedArray.getIndex(i);
            initAttr(attr, typedArray);
        }
        initAttr(typedArray);
        // The array is recycled right after both hooks, so subclasses must read values there and
        // must not keep the TypedArray.
        typedArray.recycle();
    }

    /**
     * 子view需要覆写这个方法，返回styleable
     */
    protected int[] getAttrs() {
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
        // throttleFirst passes the first click and drops the rest within 500 ms. For example, taps
        // at 0, 200 and 600 ms deliver the ones at 0 and 600.
        RxView.clicks(view)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer);
    }

    protected abstract void setListener();

    protected abstract void processLogic();

}
