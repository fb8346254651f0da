package com.fennovel.app.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennovel.app.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class NavigationView extends FrameLayout implements View.OnClickListener {

	@ViewInject(R.id.views_nav_layout)
	private RelativeLayout mLayout;
	@ViewInject(R.id.views_nav_background)
	private ImageView mBackground;
	@ViewInject(R.id.views_nav_center_bar)
	private LinearLayout mCenterBars;
	@ViewInject(R.id.views_nav_left_bar)
	private LinearLayout mLeftBars;
	@ViewInject(R.id.views_nav_right_bar)
	private LinearLayout mRightBars;
	@ViewInject(R.id.views_nav_menu_btn)
	private ImageButton mMenuBtn;// 侧滑菜单按钮
	@ViewInject(R.id.left_content)
    RelativeLayout mLeftContent;
	@ViewInject(R.id.views_nav_back_btn)
	private TextView mBackTxt;// 返回菜单按钮
	@ViewInject(R.id.views_nav_title)
	private Button mNavTitle;
	@ViewInject(R.id.views_nav_right_btn)
	private Button mRightBtn;
	@ViewInject(R.id.views_nav_right_iv)
	private ImageView mRightIv;// 右侧按钮

	private View.OnClickListener mMenuClick;
	private View.OnClickListener mBackClick;
	private View mRightBarView;

	public NavigationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Skipped in the layout preview, so all injected views stay null and any setter called
		// there throws.
		if (!isInEditMode()) {
			initViews(context);
		}
	}

	public NavigationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			initViews(context);
		}
	}

	public NavigationView(Context context) {
		super(context);
		if (!isInEditMode()) {
			initViews(context);
		}
	}

	private void initViews(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.views_navigation_bar, this);
		// Injection must follow inflation, since the annotated fields are looked up among the
		// inflated children.
		ViewUtils.inject(this);

		mMenuBtn.setOnClickListener(this);
		mBackTxt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.views_nav_back_btn:
			// Both buttons do nothing until a listener is set.
			if (mBackClick != null) {
				mBackClick.onClick(v);
			}
			break;
		case R.id.views_nav_menu_btn:
			if (mMenuClick != null)
				mMenuClick.onClick(v);
			break;
		}
	}

	/**
	 * Set OnMenuBtnClickListener
	 * 
	 * @param l
	 *            Listener
	 */
	public void setOnMenuClickListener(View.OnClickListener l) {
		mMenuClick = l;
	}

	public boolean checkMenuClickListenerIsNull() {
		if (mMenuClick == null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Set OnBackBtnClickListener, also used for the menu button
	 * 
	 * @param l
	 *            Listener
	 */
	public void setOnBackClickListener(View.OnClickListener l) {
		// Also replaces the menu listener, so calling setOnMenuClickListener afterwards is needed
		// to give the menu button a different action.
		mBackClick = l;
		mMenuClick = l;
	}

	public boolean checkBackClickListenerIsNull() {
		if (mBackClick == null) {
			return true;
		} else {
			return false;
		}
	}
	
	public Button getNavTitleView(){
	    return mNavTitle;
	}
	
	public ImageButton getMenuBtn(){
	    return mMenuBtn;
	}
	
	public TextView getLeftView(){
	    return mBackTxt;
	}
	

	public void setNavTitle(String title) {
		mNavTitle.setText(title);
	}

	public void setNavTitle(int title) {
		mNavTitle.setText(title);
	}

	/**
	 * Add View to LeftBar
	 * 
	 * @param view
	 *            View of Add
	 */
	public void addLeftBar(View view) {
		mLeftBars.addView(view);
	}

	/**
	 * Add View to CenterBar
	 * 
	 * @param view
	 *            the View to add
	 */
	public void addCenterBar(View view) {
		mCenterBars.addView(view);
	}

	public void addRightBar(View view) {
		// Only the last added view is remembered; clearRightBar does not reset it, so getRightBar
		// can return a view that was removed.
		mRightBarView = view;
		mRightBars.addView(view);
	}

	public View getRightBar() {
		return mRightBarView;
	}

	/**
	 * Clear LeftBar
	 */
	public void clearLeftBar() {
		mLeftBars.removeAllViews();
	}

	/**
	 * Clear CenterBar
	 */
	public void clearCenterBar() {
		mCenterBars.removeAllViews();
	}

	/**
	 * Clear RightBar
	 */
	public void clearRightBar() {
		mRightBars.removeAllViews();
	}

	/**
	 * Set NavBackground
	 * 
	 * @param resid
	 *            Resources id of NavBg
	 */
	public void setNavBackgroundColorRes(int resid) {
		mLayout.setBackgroundResource(resid);
	}

	/**
	 * Set NavBackground
	 * 
	 * @param color
	 *            Color of NavBg
	 */
	public void setNavBackgroundColor(int color) {
		mLayout.setBackgroundColor(color);
	}

	/**
	 * Set the background of navgator
	 * 
	 * @param resid
	 *            Resources id of NavBg
	 */
	public void setNavBackgroundImageRes(int resid) {
		mBackground.setBackgroundResource(resid);
	}

	/**
	 * Set the background of navgator
	 * 
	 * @param bgBitmap
	 *            the bitmap of NavBg
	 */
	public void setNavBackgroundImage(Bitmap bgBitmap) {
		mBackground.setImageBitmap(bgBitmap);
	}

	/**
	 * Show the menu button instead of the back text, or the reverse
	 * 
	 * @param flag
	 *            true to show the menu button
	 */
	public void setShowMenuButton(boolean flag) {
		if (flag) {
			mMenuBtn.setVisibility(View.VISIBLE);
			mBackTxt.setVisibility(View.GONE);
		} else {
			mMenuBtn.setVisibility(View.GONE);
			mBackTxt.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Set back text, show the menu button and hide the back text
	 * 
	 * @param textRes
	 *            input text
	 */
	public void setShowBackButton(String textRes) {
		// Despite the name, the back text is set but hidden and the menu button is shown.
		mMenuBtn.setVisibility(View.VISIBLE);
		mBackTxt.setText(textRes);
		mBackTxt.setVisibility(View.GONE);
	}

	/**
	 * Hide mMenuBtn
	 * 
	 * @param flag
	 *            Visibility
	 */
	public void setShowBackButton(boolean flag) {
		// Only hides the button; passing true never makes it visible again.
		if (!flag) {
			mMenuBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * Set LeftButton invisible
	 */
	public void setHiddenSysLeftButton() {
		mMenuBtn.setVisibility(View.GONE);
		mBackTxt.setVisibility(View.GONE);
	}

	/**
	 * Set right button visibility
	 * 
	 * @param flag
	 *            Visibility
	 */
	public void setShowRightButton(boolean flag) {
		if (flag) {
			mRightBtn.setVisibility(View.VISIBLE);
		} else {
			mRightBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * Set right image visibility
	 * 
	 * @param flag
	 *            Visibility
	 */
	public void setShowRightImage(boolean flag) {
		if (flag) {
			mRightIv.setVisibility(View.VISIBLE);
		} else {
			mRightIv.setVisibility(View.GONE);
		}
	}

	public Button getRightButton() {
		return mRightBtn;
	}

	public ImageView getRightIv() {
		return mRightIv;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Drawing is skipped in the layout preview, where no children were inflated.
		if (!isInEditMode()) {
			super.onDraw(canvas);
		}
	}
	
	public void hiddenLeftView(boolean left){
        // Passing false does not show the content again.
        if(left) {
            mLeftContent.setVisibility(View.GONE);
        }
    }
	
	public void setNavLeftButtonImageRes(int resId) {
		mMenuBtn.setImageResource(resId);
	}
}
