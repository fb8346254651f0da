/*
 * Base dialog fragment that subclasses complete through abstract hooks. onCreate sets a no-title
 * style with the theme from bindTheme, and onCreateView inflates bindLayout and hands the root to
 * initView. onStart then gives the dialog's window to setWindowStyle and then to setLayout. Cancel
 * and dismiss events are passed on to the abstract overloads that take this fragment. The root
 * view kept from onCreateView is what setOnClick(id) searches, so click binding by id works only
 * once the view exists.
 */
package com.fennovel.jmsmartutils.dialog;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.jakewharton.rxbinding3.view.RxView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import kotlin.Unit;

/**
 * 1.主题bindTheme()
 * 2.布局bindLayout()
 * 3.初始化视图initView()
 * 4.显示时设置窗口setWindowStyle()、setLayout()
 * 5.取消/关闭回调onCancel()、onDismiss()
 */
public abstract class JMBaseDialogFragment extends DialogFragment {

    protected FragmentActivity mActivity;
    private View mRootView;

    public JMBaseDialogFragment(FragmentActivity activity) {
        mActivity = activity;
    }

    /**
     * 在构造时传入的Activity中显示
     */
    public void show() {
        // The simple class name is the fragment tag, so every instance of one subclass shows under
        // the same tag.
        show(mActivity.getSupportFragmentManager(), getClass().getSimpleName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run before the dialog is created for STYLE_NO_TITLE and the theme to take
        // effect, which is why it is called here.
        setStyle(STYLE_NO_TITLE, bindTheme());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the DialogFragment attaches the returned view itself; the
        // root is kept for setOnClick(id).
        mRootView = inflater.inflate(bindLayout(), container, false);
        initView(this, mRootView);
        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Either the dialog or its window may be null, and then neither window hook runs.
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            // The window hooks run on every start, after the dialog exists, and setLayout runs
            // after setWindowStyle, so the size set there applies last.
            setWindowStyle(window);
            setLayout(window);
        }
    }

    /**
     * 默认宽度占满屏幕，高度自适应
     */
    protected void setLayout(Window window) {
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // Passing this rather than the DialogInterface selects the abstract overload, so the call
        // does not recurse.
        onCancel(this);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        onDismiss(this);
    }

    /**
     * Before onCreateView has run, mRootView is null.
     */
    protected void setOnClick(@IdRes int id, Consumer<? super Unit> consumer) {
        setOnClick(mRootView.findViewById(id), consumer);
    }

    @SuppressLint("CheckResult")
    protected void setOnClick(View view, Consumer<? super Unit> consumer) {
        // throttleFirst keeps only the first click in each 500 ms window, so a double tap reaches
        // the consumer once; the returned Disposable is not kept, hence the CheckResult
        // suppression.
        RxView.clicks(view)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer);
    }

    public abstract @StyleRes int bindTheme();

    public abstract @LayoutRes int bindLayout();

    public abstract void initView(JMBaseDialogFragment dialogFragment, View view);

    public abstract void onCancel(JMBaseDialogFragment dialogFragment);

    public abstract void onDismiss(JMBaseDialogFragment dialogFragment);

    public abstract void setWindowStyle(Window window);
}
