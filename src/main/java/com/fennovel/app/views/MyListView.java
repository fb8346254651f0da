/*
 * Measures a ListView that grows with its content but never beyond a height taken from the
 * listMaxHeight attribute.
 */
package com.fennovel.app.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.fennovel.app.R;

public class MyListView extends ListView {
	private float mMaxHeight;

	public MyListView(Context context) {
		this(context, null);
	}

	public MyListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyListView);
		// A maximum of 0 turns the limit off.
		mMaxHeight = a.getDimension(R.styleable.MyListView_listMaxHeight, 0);
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxHeight = View.MeasureSpec.getSize(heightMeasureSpec);
		int measureSpec = heightMeasureSpec;
		// The cap applies only when it is set and not larger than the size the parent offers. A
		// 300px limit under an 800px spec measures at most 300px, while a 200px offer, or an
		// UNSPECIFIED spec of size 0, passes through unchanged. intValue truncates, so 300.7
		// becomes 300.
		if (mMaxHeight <= (float) maxHeight && mMaxHeight > 0) {
			measureSpec = View.MeasureSpec.makeMeasureSpec(Float.valueOf(mMaxHeight).intValue(), View.MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, measureSpec);
	}
}
