/*
 * Base for plain custom views without a layout. The constructor calls initView, then reads the
 * attributes listed by getAttrs() through the initAttr hooks, then calls setListener and
 * processLogic. Since nothing is inflated, initView usually prepares drawing state that initAttr
 * can then adjust.
 */
package com.fennovel.jmsmartutils.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * 1.初始化视图initView()
 * 2.初始化属性initAttr()
 * 3.设置监听setListener()
 * 4.具体逻辑processLogic()
 * <p>
 * 1.在values文件中attrs文件写自己的属性（如果有必要）
 * 2.子类中复写自己的属性（和属性一样，按照与attrs中属性名拼接格式）：（两个方法挑一个写）
 * int[] getAttrs(){
 * return new int[]{R.styleable.MyView_myViewHeight,R.styleable.MyView_myViewWidth};
 * }
 * 或
 * int[] getAttrs(){
 * return R.styleable.MyView;
 * }
 * 3.复写initAttr()方法，对应做相应的绑定即可
 */

public abstract class JMBaseView extends View {

    public JMBaseView(Context context) {
        this(context, null);
    }

    public JMBaseView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All four hooks run from the constructor chain, before any subclass field initializer, so
     * values those initializers set are not yet available.
     */
    public JMBaseView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // initView comes before initAttrs, so objects created there already exist when attribute
        // values arrive.
        initView();
        initAttrs(context, attrs);
        setListener();
        processLogic();
    }

    protected void initAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, getAttrs());
        int n = typedArray.getIndexCount();
        // Only attributes actually set in XML are visited. Each attr is a position in the
        // getAttrs() array, matched against R.styleable.X_y constants.
        for (int i = 0; i < n; i++) {
            int attr = typedArray.getIndex(i);
            initAttr(attr, typedArray);
        }
        initAttr(typedArray);
        // Recycling returns the array to the framework, so subclasses must not keep a reference to
        // it.
        typedArray.recycle();
    }

    /**
     * 子view需要覆写这个方法，返回styleable
     */
    protected int[] getAttrs() {
        // Subclasses override this to return their styleable, otherwise no per-attribute callbacks
        // arrive.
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

    protected abstract void processLogic();

}
