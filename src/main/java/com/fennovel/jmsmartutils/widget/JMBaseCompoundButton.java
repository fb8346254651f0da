/*
 * Base checkbox whose single constructor runs initView, then attribute reading, then processLogic.
 * Attributes come from the styleable that getAttrs returns. Each attribute present in XML goes to
 * initAttr(index, array), then the whole array goes to initAttr(array), and then the array is
 * recycled. Subclasses must declare the constructors they are inflated through, since this class
 * has only the three-argument one.
 */
package com.fennovel.jmsmartutils.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

/**
 * 1.初始化视图initView()
 * 2.初始化属性initAttr()
 * 3.具体逻辑processLogic(attrs)
 * 都在构造方法中调用，用法同{@link JMBaseView}
 */
public abstract class JMBaseCompoundButton extends AppCompatCheckBox {

    public JMBaseCompoundButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
        initAttrs(context, attrs);
        processLogic(attrs);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        // With the default empty array no attribute is read, and only initAttr(TypedArray) is
        // called.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, getAttrs());
        int n = typedArray.getIndexCount();
        for (int i = 0; i < n; i++) {
            // getIndex(i) gives the position within getAttrs() of the i-th attribute actually
            // present, so attributes not set are skipped.
            initAttr(typedArray.getIndex(i), typedArray);
        }
        initAttr(typedArray);
        // The array is unusable after recycle, so neither initAttr overload may keep it.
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

    protected abstract void processLogic(AttributeSet attrs);
}
