/*
 * Base TextView whose constructor runs four hooks once: initView, attribute reading, setListener
 * and processLogic. The one- and two-argument constructors chain to the three-argument one with
 * textViewStyle as the default style attribute. Attributes come from the styleable that getAttrs
 * returns, as in JMBaseCompoundButton. Field initialisers declared in a subclass have not run yet
 * when the hooks are called.
 */
package com.fennovel.jmsmartutils.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

/**
 * 1.初始化视图initView()（设置默认值）
 * 2.初始化属性initAttr()
 * 3.设置监听setListener()
 * 4.具体逻辑processLogic()
 * 都在构造方法中调用，用法同{@link JMBaseView}
 */
public abstract class JMBaseTextView extends TextView {

    public JMBaseTextView(Context context) {
        this(context, null);
    }

    public JMBaseTextView(Context context, @Nullable AttributeSet attrs) {
        // textViewStyle keeps the theme's default TextView style, which a 0 here would drop.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public JMBaseTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // initView runs before attributes are read, so values set there are overridden by any XML
        // attributes.
        initView();
        initAttrs(context, attrs);
        setListener();
        processLogic();
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, getAttrs());
        int n = typedArray.getIndexCount();
        for (int i = 0; i < n; i++) {
            // For getAttrs() = {x, y} with only y set in XML, n is 1 and getIndex(0) is 1.
            initAttr(typedArray.getIndex(i), typedArray);
        }
        initAttr(typedArray);
        // The array must be recycled after both initAttr overloads, and must not be kept by either
        // of them.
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

    protected abstract void setListener();

    protected abstract void processLogic();
}
