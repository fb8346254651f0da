package com.fennovel.app.modules;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.common.LanguageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the list adapters: holds the rows, inflates a row once and keeps its view holder in the
 * row's tag. Subclasses create the row, its holder and fill it.
 */
public abstract class BaseViewHolderAdapter<T, VH> extends BaseAdapter {

	protected Context mCtx;

	protected ImageHelper mImageHelper;

	/**
	 * The instance is taken once, when the adapter is created.
	 */
	protected LanguageUtil mLanguageUtil = LanguageUtil.getInstance();

	private List<T> mList;

	public BaseViewHolderAdapter(Context ctx, ImageHelper imageHelper) {
		this.mCtx = ctx;
		this.mImageHelper = imageHelper;
	}

	/** Replaces the rows; the list itself is kept, not copied. */
	public void setData(List<T> list) {
		// null is allowed and shows no rows. Later addData() calls append to this same list, so
		// the caller's list changes.
		mList = list;
		notifyDataSetChanged();
	}

	/** Appends the rows of a further page. */
	public void addData(List<T> list) {
		// addData() before any setData() starts a new list.
		if (mList == null) {
			mList = new ArrayList<T>();
		}
		if (list != null) {
			mList.addAll(list);
		}
		notifyDataSetChanged();
	}

	public List<T> getList() {
		return mList;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public T getItem(int position) {
		// Throws while no list is set. The list calls it only for positions below getCount().
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it changes when rows are inserted or removed.
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VH holder;
		if (convertView == null) {
			// position is only the one the row is first made for; recycled rows show other
			// positions.
			convertView = createItemView(LayoutInflater.from(mCtx), position);
			holder = createAndBindViewHolder(convertView, position);
			convertView.setTag(holder);
		} else {
			// The tag must be the holder set above. Giving the row another tag breaks this cast.
			holder = (VH) convertView.getTag();
		}
		// Runs for new and recycled rows alike, so it must set every view, or a recycled row keeps
		// old values.
		bindDataToView(holder, getItem(position), position);
		return convertView;
	}

	public abstract View createItemView(LayoutInflater inflater, int position);

	public abstract VH createAndBindViewHolder(View view, int position);

	public abstract void bindDataToView(VH holder, T data, int position);
}
