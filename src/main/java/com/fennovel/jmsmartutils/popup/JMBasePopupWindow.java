/*
 * Base popup window that inflates a layout and fills it through three hooks called in the
 * constructor. The content view, size and focusable flag go to PopupWindow, a transparent
 * background and outside touch are set, and then initView, setListener and processLogic run in
 * that order. Field initialisers declared in a subclass have not run yet when these hooks are
 * called.
 */
package com.fennovel.jmsmartutils.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;

/**
 * 1.初始化视图initView()
 * 2.设置监听setListener()
 * 3.具体逻辑processLogic()
 * 三者都在构造方法中、设置内容和宽高之后调用；点击外部可关闭
 */
public abstract class JMBasePopupWindow extends PopupWindow {

    protected Activity mActivity;

    public JMBasePopupWindow(Activity activity, @LayoutRes int layoutId) {
        this(activity, layoutId, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public JMBasePopupWindow(Activity activity, @LayoutRes int layoutId, int width, int height) {
        // The layout is inflated with a null parent, so its root's layout params are not applied;
        // the final true makes the popup focusable.
        super(LayoutInflater.from(activity).inflate(layoutId, null), width, height, true);
        mActivity = activity;
        // The background drawable is set together with outside touch so that a tap outside closes
        // the popup.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        initView();
        setListener();
        processLogic();
    }

    @SuppressWarnings("unchecked")
    protected <V extends View> V findViewById(@IdRes int id) {
        // The cast is unchecked: a wrong target type fails with ClassCastException where the
        // caller assigns the result.
        return (V) getContentView().findViewById(id);
    }

    protected abstract void initView();

    protected abstract void setListener();

    protected abstract void processLogic();
}
