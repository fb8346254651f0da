/*
 * Gives list adapters a shared base on BaseQuickAdapter, taking one item layout and an initial
 * data list. It adds no behaviour of its own, so subclasses supply the item binding.
 */
package com.fennovel.jmsmartutils.adapter;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

/**
 * 列表Adapter基类：一个item布局，data可为null（按空列表处理）
 */
public abstract class JMBaseAdapter<T, VH extends BaseViewHolder> extends BaseQuickAdapter<T, VH> {

    public JMBaseAdapter(@LayoutRes int layoutResId, @Nullable List<T> data) {
        super(layoutResId, data);
    }
}
