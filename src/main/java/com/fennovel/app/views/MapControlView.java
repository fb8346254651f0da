/*
 * Renders a column of map controls over a map and forwards taps either to the attached Map or to
 * callbacks set by the host. The constructor reads boolean XML attributes to hide rows and makes
 * this view the listener for every button. It also registers a one-shot layout listener that
 * totals the heights of the visible rows. Map-type, traffic and zoom controls act on the Map given
 * to setMap, while panorama, location, refresh and alert taps go to their callback interfaces. The
 * zoom buttons are enabled or disabled by controlZoom after each zoom tap and, with the
 * one-argument setMap, after every map status change.
 */
package com.fennovel.app.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.app.common.Functions;
import com.fennovel.map.Map;
import com.fennovel.map.MapChange;
import com.fennovel.map.listener.OnMapStatusChangeCallBack;
import com.google.android.gms.maps.GoogleMap;

public class MapControlView extends RelativeLayout implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {

	/**
	 * Converted from dp when the class loads, through the application instance, so MainApplication
	 * must exist before this class is first used; it serves as the side padding and as the gap
	 * added per row in onGlobalLayout.
	 */
	public static final int DEFAULTPADDING = Functions.dip2px(MainApplication.getInstance(), 10);
	/**
	 * Passed to setPadding as raw pixels, while the side and bottom values are converted from dp.
	 */
	public static final int DEFAULTPADDINGTOP = 6;
	public static final int DEFAULTPADDINGBOTTOM = Functions.dip2px(MainApplication.getInstance(), 46);

	private boolean isAddClick = true;
	/**
	 * These visibility flags are fixed in the constructor, and onGlobalLayout reads the same
	 * flags, so a row hidden here is also left out of the height total.
	 */
	private boolean mAlert_SwitchVisiable;
	private boolean mChangeVisiable;
	private boolean mTrafficVisiable;
	private boolean mPanoramaVisiable;
	private boolean mZoomVisiable;
	private boolean mLocationVisiable;
	
	public ImageView alert_switch;
	public ImageView mIv_loading;
	private CircleView alert_prompt;
	public RelativeLayout  changeParent,trafficParent,panoramaParent,location_parent,alert_switch_parent;
	private CheckBox mCb_change, mCb_traffic, mCb_panorama;
	private ImageView mIv_zoom_in, mIv_zoom_out, mIv_location;
	private LoadingView mLoadingView;
	private View mZoom;
	private Context mContext;
	private Map mMap;
	private float variablePadding = 0;
	/**
	 * Stays 0 until the first global layout has run.
	 */
	private int mChildViewTotalHeight;

	private RefreshCallback mRefreshCallback;
	private AlertCallback mAlertCallback;
	private LocationCallback mLocationCallback;
	private PanoramaCallback mPanoramaCallback;

	public MapControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setPadding(DEFAULTPADDING, DEFAULTPADDINGTOP, DEFAULTPADDING, DEFAULTPADDINGBOTTOM);
		
		mContext = context;
		// In the layout editor nothing is inflated or wired, so the view is empty there and its
		// child fields stay null.
		if (!isInEditMode()) {

			TypedArray a = getResources().obtainAttributes(attrs, R.styleable.MapControlView);
			mAlert_SwitchVisiable = a.getBoolean(R.styleable.MapControlView_alertSwitchVisible, true);
			mChangeVisiable = a.getBoolean(R.styleable.MapControlView_changeVisible, true);
			mTrafficVisiable = a.getBoolean(R.styleable.MapControlView_trafficVisible, true);
			mPanoramaVisiable = a.getBoolean(R.styleable.MapControlView_panoramaVisible, true);
			// Zoom buttons stay hidden unless the attribute enables them; every other row is shown
			// by default.
			mZoomVisiable = a.getBoolean(R.styleable.MapControlView_zoomVisible, false);
			mLocationVisiable = a.getBoolean(R.styleable.MapControlView_locationVisible, true);
			variablePadding = a.getDimension(R.styleable.MapControlView_variablePadding, 0); // 可变间距
			a.recycle();

			// With attachToRoot true, inflate returns this view itself, so v.findViewById and the
			// plain findViewById used for mZoom search the same tree.
			View v = LayoutInflater.from(context).inflate(R.layout.mapcontralview, this, true);
			
			 alert_switch = (ImageView) v.findViewById(R.id.alert_switch);
			 alert_prompt = (CircleView) v.findViewById(R.id.alert_prompt); //红圆点提示
			
			mCb_change = (CheckBox) v.findViewById(R.id.id_change);
			mCb_traffic = (CheckBox) v.findViewById(R.id.id_traffic);
			mCb_panorama = (CheckBox) v.findViewById(R.id.id_panorama);
			mIv_zoom_in = (ImageView) v.findViewById(R.id.id_zoom_in);
			mIv_zoom_out = (ImageView) v.findViewById(R.id.id_zoom_out);
			mIv_location = (ImageView) v.findViewById(R.id.id_location);
			mIv_loading = (ImageView) v.findViewById(R.id.id_loading);
			mLoadingView = (LoadingView) v.findViewById(R.id.device_home_foot_loadingview);
			mZoom = findViewById(R.id.id_zoom);
			
			changeParent=(RelativeLayout) v.findViewById(R.id.change_parent);
			trafficParent=(RelativeLayout) v.findViewById(R.id.traffic_parent);
			panoramaParent=(RelativeLayout) v.findViewById(R.id.panorama_parent);
			location_parent=(RelativeLayout) v.findViewById(R.id.location_parent);
			alert_switch_parent=(RelativeLayout) v.findViewById(R.id.alert_switch_parent);

			if (!mAlert_SwitchVisiable) {
				alert_switch_parent.setVisibility(View.GONE);
				alert_switch.setVisibility(View.GONE);
			}
			if (!mChangeVisiable) {
				changeParent.setVisibility(View.GONE);
			}
			if (!mTrafficVisiable) {
				trafficParent.setVisibility(View.GONE);
			}
			if (!mPanoramaVisiable) {
				panoramaParent.setVisibility(View.GONE);
			}
			if (!mZoomVisiable) {
				mZoom.setVisibility(View.GONE);
			}
			if (!mLocationVisiable) {
				location_parent.setVisibility(View.GONE);
			}
			// The loading/refresh button follows the location flag rather than a flag of its own.
			if (!mLocationVisiable) {
				mIv_loading.setVisibility(View.GONE);
			}
			
			alert_switch.setOnClickListener(this);
			mCb_change.setOnCheckedChangeListener(this);
			mCb_traffic.setOnCheckedChangeListener(this);
			mCb_panorama.setOnCheckedChangeListener(this);
			mIv_zoom_in.setOnClickListener(this);
			mIv_zoom_out.setOnClickListener(this);
			mIv_location.setOnClickListener(this);
			mIv_loading.setOnClickListener(this);

			// Measured heights are only known after layout, so the total is computed in
			// onGlobalLayout.
			getViewTreeObserver().addOnGlobalLayoutListener(this);
		}
	}
	
	@Override
	public void onGlobalLayout() {
		// Removed on the first call so the additions below run once; because they use +=, a second
		// pass would double the total.
		getViewTreeObserver().removeGlobalOnLayoutListener(this);

		// Each visible checkbox row adds its height plus DEFAULTPADDING, so two 40px rows with a
		// 30px padding give 140. The zoom group adds no padding, and the alert and location rows
		// are not counted.
		if (mChangeVisiable) {
			mChildViewTotalHeight += changeParent.getMeasuredHeight()+ DEFAULTPADDING;
		}

		if (mTrafficVisiable) {
			mChildViewTotalHeight += trafficParent.getMeasuredHeight() + DEFAULTPADDING;
		}
		if (mPanoramaVisiable) {
			mChildViewTotalHeight += panoramaParent.getMeasuredHeight() + DEFAULTPADDING;
		}
		if (mZoomVisiable) {
			mChildViewTotalHeight += mZoom.getMeasuredHeight();
		}
	}
	
	/**
	 * Works on a mutable ARGB_8888 copy and leaves oldBitmap untouched. Every pixel that is not
	 * opaque white, transparent ones included, is painted newColor, so a white icon on a clear
	 * background becomes a solid newColor rectangle with only its white parts kept.
	 */
	public Bitmap replaceBitmapColor(Bitmap oldBitmap, int oldColor, int newColor) {
		Bitmap mBitmap = oldBitmap.copy(Bitmap.Config.ARGB_8888, true);
		int mBitmapWidth = mBitmap.getWidth();
		int mBitmapHeight = mBitmap.getHeight();
		int[] mArrayColor = new int[mBitmapWidth * mBitmapHeight];
		int count = 0;
		for (int i = 0; i < mBitmapHeight; i++) {
			for (int j = 0; j < mBitmapWidth; j++) {
				int color =  mBitmap.getPixel(j, i);
				if (color != 0xffffffff) { 
					mBitmap.setPixel(j, i, newColor);
					mArrayColor[count] = newColor;
				}
				count++;
			}
		}
		return mBitmap;
	}

	/**
	 * Stores the map without registering a status listener, so the zoom buttons are refreshed only
	 * by their own taps.
	 */
	public void setMap(Map map, boolean uiControl) {
		this.mMap = map;
	}
	
	public void setMap(Map map) {
		this.mMap = map;
		// Every map status change re-runs controlZoom, so the buttons also follow pinch and
		// programmatic zooms.
		mMap.setOnMapStatusChangeCallBack(new OnMapStatusChangeCallBack() {

			@Override
			public void onMapStatusChangeStart(MapChange change) {

			}

			@Override
			public void onMapStatusChangeFinish(MapChange change) {

			}

			@Override
			public void onMapStatusChange(MapChange change) {
				controlZoom();
			}
		});
	}

	/**
	 * Both buttons are re-enabled first, then at most one is disabled: zoom-in at or above the
	 * maximum level, otherwise zoom-out at or below the minimum. With a maximum of 21 and the map
	 * at 21, only zoom-in is greyed out. Does nothing without a usable map.
	 */
	public void controlZoom() {
		if (mMap == null || mMap.isNull()) {
			return;
		}

		mIv_zoom_out.setEnabled(true);
		mIv_zoom_in.setEnabled(true);

		if (mMap.getZoom() >= mMap.getMainMap().getMaxZoomLevel()) {
			mIv_zoom_in.setEnabled(false);
		} else if (mMap.getZoom() <= mMap.getMainMap().getMinZoomLevel()) {
			mIv_zoom_out.setEnabled(false);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Without a usable map the checkbox still flips visually, but no map or callback action
		// happens.
		if (mMap == null || mMap.isNull()) {
			return;
		}

		switch (buttonView.getId()) {
		case R.id.id_change:
			if (isChecked) {
				mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
			} else {
				mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			}
			break;
		case R.id.id_traffic:
			if (isChecked) {
				mMap.openTmc();
			} else {
				mMap.closeTmc();
			}
			break;
		case R.id.id_panorama:

			if (isChecked) {
				// Expects setPanoramaCallback to have been called before the panorama box can be
				// toggled.
				mPanoramaCallback.openPanorama();
			} else {
				mPanoramaCallback.closePanorama();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// This guard also blocks the location, refresh and alert callbacks, which do not touch the
		// map, until a usable map is set.
		if (mMap == null || mMap.isNull())
			return;
		switch (v.getId()) {
		case R.id.id_zoom_out:
			isAddClick = false;
			mMap.zoomOut();
			// Re-checks the limits right after the step, so the button disables as soon as the
			// bound is reached.
			controlZoom();
			break;
		case R.id.id_zoom_in:
			isAddClick = true;
			mMap.zoomIn();
			controlZoom();
			break;
		case R.id.id_location:
			mLocationCallback.location();
			break;
		case R.id.id_loading:
			mRefreshCallback.refresh();
			break;
		case R.id.alert_switch:
			mAlertCallback.alertswitch();
			break;
		}
	}

	public void setAlertCallback(AlertCallback alertcallback) {
		mAlertCallback = alertcallback;
	}


	public interface AlertCallback {
		void alertswitch();
	}


	public void setRefreshCallback(RefreshCallback refreshCallback) {
		mRefreshCallback = refreshCallback;
	}


	public interface RefreshCallback {
		void refresh();
	}


	public void setLocationCallback(LocationCallback locationCallback) {
		mLocationCallback = locationCallback;
	}


	public interface LocationCallback {
		void location();
	}

	public void setPanoramaCallback(PanoramaCallback panoramaCallback) {
		mPanoramaCallback = panoramaCallback;
	}
	
	public interface PanoramaCallback {
		void openPanorama();
		void closePanorama();
	}

	/**
	 * Lets the host set the panorama box's checked state; a change of that state also fires
	 * onCheckedChanged and so the panorama callback.
	 */
	public CheckBox getPanoramaControl() {
		return mCb_panorama;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * Returns 0 if called before the first layout pass.
	 */
	public int getChildViewTotalHeight() {
		return mChildViewTotalHeight;
	}

	public void setAlertPrompt(boolean isHave){
		if (isHave) {
			alert_prompt.setVisibility(View.VISIBLE);
		}else {
			alert_prompt.setVisibility(View.GONE);
		}
		
	}
}
