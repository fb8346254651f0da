/*
 * Shows one of three states in one area: an animated loading image, a no-result message or a
 * network-error message. Construction inflates views_loading_view into this layout, lets xUtils
 * inject the annotated fields, sets both messages from LanguageUtil and starts the animation. Each
 * show method makes one state visible and hides the other two. Tapping the error message switches
 * back to loading and notifies the retry listener.
 */
package com.fennovel.app.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.LanguageUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 描述：网络加载视图
 * <p>
 */
public class LoadingView extends RelativeLayout {

   @ViewInject(R.id.views_loading_view_layout)
   private LinearLayout mLoadingLayout;
   @ViewInject(R.id.views_loading_no_result)
   private TextView mNoResult;
   @ViewInject(R.id.views_loading_network_error)
   private TextView mNetworkError;
   @ViewInject(R.id.views_loading_layout_img)
   private ImageView mLoadingImg;


   public LoadingView(Context context) {
      super(context);
      // Setup is skipped in the layout editor preview, so only the running app inflates, injects
      // and animates.
      if (!isInEditMode()) {
         initViews(context);
      }
   }

   public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      if (!isInEditMode()) {
         initViews(context);
      }
   }

   public LoadingView(Context context, AttributeSet attrs) {
      super(context, attrs);
      if (!isInEditMode()) {
         initViews(context);
      }

   }

   @SuppressLint("WrongConstant")
   private void initViews(Context context) {

      LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      inflater.inflate(R.layout.views_loading_view, this);
      // Injection must follow inflation, since the annotated ids belong to the inflated children;
      // initWidgets and the image code need the injected fields.
      ViewUtils.inject(this);
      initWidgets();
      Animation loadAnim = AnimationUtils.loadAnimation(context, R.anim.view_wait_progress_dialog);
      // Linear interpolation keeps the animation at a constant speed.
      loadAnim.setInterpolator(new LinearInterpolator());
      mLoadingImg.startAnimation(loadAnim);
      Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.loading);
      // Recolors the loading image's non-zero pixels to the common_app color before showing it.
      mLoadingImg.setImageBitmap(replaceBitmapColor(bitmap, getResources().getColor(R.color.common_app), getResources().getColor(R.color.common_app)));
   }

   /**
    * 修改图片颜色
    */
   public Bitmap replaceBitmapColor(Bitmap oldBitmap, int oldColor, int newColor) {
      // Copies to a mutable ARGB_8888 bitmap because setPixel needs one; the input bitmap is not
      // modified and the copy is returned.
      Bitmap mBitmap = oldBitmap.copy(Bitmap.Config.ARGB_8888, true);
      int mBitmapWidth = mBitmap.getWidth();
      int mBitmapHeight = mBitmap.getHeight();
      int[] newPx = new int[mBitmapWidth * mBitmapHeight];//用于存放执行替换色彩操作后的图像像素值
      int pos = 0;//循环标记
      for (int i = 0; i < mBitmapHeight; i++) {//从上到下，从左到右开始操作像素点
         for (int j = 0; j < mBitmapWidth; j++) {
            int color = mBitmap.getPixel(j, i);//获得当前像素的int型色彩值
            // Only a pixel value of exactly 0, fully transparent black, is kept. oldColor is not
            // consulted, so a pixel with zero alpha but other bits set is also replaced.
            if (color != 0) {//非透明像素替换为新的色彩值
               mBitmap.setPixel(j, i, newColor);
               newPx[pos] = newColor;
            }
            pos++;
         }
      }
      return mBitmap;
   }

   private void initWidgets(){

       mNetworkError.setText(LanguageUtil.getInstance().getString("common_network_error1"));
       mNoResult.setText(LanguageUtil.getInstance().getString("common_not_result"));

   }

   /**
    * 显示网络异常提示
    */
   public void showNetworkError() {
      mNetworkError.setVisibility(View.VISIBLE);
      mLoadingLayout.setVisibility(View.GONE);
      mNoResult.setVisibility(View.GONE);

   }

   /**
    * string is a string resource id.
    */
   public void showNetworkError(int string) {
      mNetworkError.setText(  getResources().getString(string));
      showNetworkError();
   }

   public void showNetworkError(String string) {
      mNetworkError.setText(  string);
      showNetworkError();

   }

   /**
    * 显示加载中视图
    */
   public void showLoadingView() {
      mNetworkError.setVisibility(View.GONE);
      mLoadingLayout.setVisibility(View.VISIBLE);
      mNoResult.setVisibility(View.GONE);

   }

   /**
    * 显示暂无结果提示
    */
   public void showNoResultData() {
      mNetworkError.setVisibility(View.GONE);
      mLoadingLayout.setVisibility(View.GONE);
      mNoResult.setVisibility(View.VISIBLE);
   }

   /**
    * 显示暂无结果提示
    */
   public void showNoResultData(String result) {
      mNoResult.setText(result);
      mNetworkError.setVisibility(View.GONE);
      mLoadingLayout.setVisibility(View.GONE);
      mNoResult.setVisibility(View.VISIBLE);
   }

   /**
    * 网络重试监听
    */
   @OnClick(R.id.views_loading_network_error)
   public void onNetworkRetry(View view) {
      // Loading is shown before the listener is notified, so the retry starts from the loading
      // state.
      showLoadingView();
      if(mNetworkRetryListener != null){
         mNetworkRetryListener.onNetworkRetryEvent();
      }
   }

   /**
    * Optional; without it, a tap only shows the loading view.
    */
   private onNetworkRetryListener mNetworkRetryListener;

   public void setNetworkRetryListener(onNetworkRetryListener networkRetryListener){
      this.mNetworkRetryListener = networkRetryListener;
   }

   public interface onNetworkRetryListener {
      void onNetworkRetryEvent(); //网络重试事件
   }


}
