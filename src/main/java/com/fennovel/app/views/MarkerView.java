/*
 * Builds the view used as a device marker on a map: a name label and a round device icon inflated
 * from a layout. The fields are filled by xUtils ViewUtils.inject from their @ViewInject ids.
 * Every constructor runs initViews, so injection has finished before any setter can be called. The
 * setters change the label's text, colour and background, and set the icon from a resource, a URL
 * or a bitmap.
 */
package com.fennovel.app.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class MarkerView extends LinearLayout {

	@ViewInject(R.id.view_marker_text)
	private TextView mDeviceName;
	@ViewInject(R.id.view_marker_img)
	private RoundImageView mDeviceIcon;
	@ViewInject(R.id.marker_layout)
	private LinearLayout mMarkerLayout;
	
	/**
	 * Shared by all markers and overwritten with a fresh bitmap of the default device image each
	 * time a MarkerView is constructed.
	 */
	public static Bitmap mDevice;

	public MarkerView(Context context) {
		super(context);
		initViews(context);
	}

	@TargetApi(11)
	public MarkerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	

	public MarkerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	private void initViews(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_home_marker, this);
		ViewUtils.inject(this);
		
		mDevice = drawableToBitmap(getResources().getDrawable(R.mipmap.home_device_default));
	}
	
	/**
	 * Draws the drawable at its intrinsic size; a drawable with no intrinsic size reports -1, and
	 * createBitmap then throws. Non-opaque drawables get ARGB_8888 to keep alpha, opaque ones the
	 * smaller RGB_565 (2 bytes per pixel instead of 4).
	 */
	static Bitmap drawableToBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();   // 取 drawable 的长宽
        int height = drawable.getIntrinsicHeight();
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888: Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);     // 建立对应 bitmap
        Canvas canvas = new Canvas(bitmap);         // 建立对应 bitmap 的画布
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);      // 把 drawable 内容画到画布中
        return bitmap;
   }

	public void setDvName(int resId) {
		mDeviceName.setText(resId);
	}
	
	/**
	 * color is a colour resource id, not an ARGB value; it is resolved to a ColorStateList, so
	 * selector resources work too.
	 */
	public void setDvName(String name, int color) {
		ColorStateList colorStateList = getResources().getColorStateList(color);
		mDeviceName.setTextColor(colorStateList);
		mDeviceName.setText(name);
	}
	
	public void setDvNameBackgroud(int resId) {
		mDeviceName.setBackgroundResource(resId);
	}

	/**
	 * Sets the background, so an image set by the other setIcon overloads is still drawn on top of
	 * it.
	 */
	public void setIcon(int resId) {
		mDeviceIcon.setBackgroundResource(resId);
	}
	
	public void setIcon(String iconUrl) {
		// Relies on MainActivity.instance being set when this is called.
		MainActivity.instance.getImageLoader().loadImage(iconUrl, mDeviceIcon);
	}
	public void setIcon(Bitmap    icon) {
		mDeviceIcon.setImageBitmap(icon);
	}
	public void setDegree(int degree){
	}
	
	public void setMarkerContent(String name, int backgroud, int color){
		setDvName(name,color);
		setDvNameBackgroud(backgroud);
	}
	
	public void setMarkBackgroundNull(){
		mMarkerLayout.setBackground(null);
		// Inside this class LayoutParams resolves to LinearLayout.LayoutParams, and the icon is
		// reset to wrap its content.
		mDeviceIcon.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}
}
