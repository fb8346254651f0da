/*
 * Draws a vertical column of step markers joined by short bars, for a set number of steps and one
 * current position. initView derives every size from a 50dp base width. onMeasure turns the step
 * count into a height, and onSizeChanged fills the list of marker center Y values that onDraw
 * walks. Bars and markers before the current position get the completed look, the current one gets
 * a larger icon with a faint halo, and the rest get the default look. The optional listener is
 * called after each center rebuild and at the start of each draw.
 */
package com.fennovel.jmuxkit.widget.single;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.fennovel.jmsmartutils.system.JMScreen;
import com.fennovel.jmsmartutils.widget.JMBaseView;
import com.fennovel.jmuxkit.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直进度指示器控件
 */
public class JMVerticalStepIndicatorView extends JMBaseView {
    private final String TAG_NAME = this.getClass().getSimpleName();
    // 设置步骤条个数
    private int mStepNum = 0;
    // 宽度
    private int defaultStepIndicatorNum;
    // 整个view的高度
    private int mHeight;
    // 已完成区域颜色
    private int mCompletedLineColor;
    // 未完成区域颜色
    private int mUnCompletedLineColor;
    // 已这完成区域
    private Paint mCompletedPaint;
    // 未完成区域
    private Paint mUnCompletedPaint;
    // 圆形半径和线的高度
    private float mCircleRadius, mCompletedLineHeight;
    //已完成线的宽度
    private int lineWidth;
    //  线条填充百分比
    private float mLinePadding;
    /**
     * 圆圈中心所在轨迹的位置
     */
    private List<Float> mCircleCenterPointPositionList;
    //在整个view中的X轴位置
    private float mCenterX;
    //在整个view视图中的左右Y轴位置
    private float mLeftY, mRightY;
    //是否倒序绘制 默认从上到下，true，则从下到上
    private boolean mIsReverseDraw;
    /**
     * 虚线效果
     */
    private PathEffect mEffects;
    /**
     * 绘制虚线的路径
     */
    private Path mPath;
    /**
     * 当前完成度的位置
     */
    private int mComplectingPosition;
    // 完成正常的图标
    private Drawable mCompleteIcon;
    //  注意正在处理的图标
    private Drawable mAttentionIcon;
    // 注意正在处理之外的最外层的图片
    private Drawable mAttentionOuterIcon;
    // 默认的图标
    private Drawable mDefaultIcon;
    // 绘制回调
    private OnDrawIndicatorListener mOnDrawListener;

    public JMVerticalStepIndicatorView(Context context) {
        super(context);
    }

    public JMVerticalStepIndicatorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public JMVerticalStepIndicatorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLineWidth(int width) {
        this.lineWidth = width;
    }

    /**
     * All geometry scales with the 50dp base. At density 2 that is 100px, which gives a 14px
     * marker radius, a 5px bar band and an 85px gap between marker edges. Reverse drawing is on by
     * default, so step 0 sits at the bottom. The completed paint is switched to FILL because
     * onDraw fills its bars as rectangles.
     */
    @Override
    protected void initView() {
        // 整个view的宽度
        defaultStepIndicatorNum = JMScreen.dp2px(getContext(), 50);
        // 未完成的颜色
        mUnCompletedLineColor = ContextCompat.getColor(getContext(), R.color.word_2);
        // 完成的颜色
        mCompletedLineColor = ContextCompat.getColor(getContext(), R.color.blue_normal);
        // 路径
        mPath = new Path();
        // 虚线效果
        mEffects = new DashPathEffect(new float[]{8f, 8f, 8f, 8f}, 1f);
        // 圆形中心的位置list
        mCircleCenterPointPositionList = new ArrayList<>();
        // 未完成的画笔
        mUnCompletedPaint = new Paint();
        // 已完成的画笔
        mCompletedPaint = new Paint();
        // 抗锯齿
        mUnCompletedPaint.setAntiAlias(true);
        // 未完成的颜色和样式
        mUnCompletedPaint.setColor(mUnCompletedLineColor);
        mUnCompletedPaint.setStyle(Paint.Style.STROKE);
        mUnCompletedPaint.setStrokeWidth(2);
        //  完成的画笔
        mCompletedPaint.setAntiAlias(true);
        mCompletedPaint.setColor(mCompletedLineColor);
        mCompletedPaint.setStyle(Paint.Style.STROKE);
        mCompletedPaint.setStrokeWidth(2);

        //用来绘制未完成的路径的
        mUnCompletedPaint.setPathEffect(mEffects);
        //用来绘制已完成的路径的
        mCompletedPaint.setStyle(Paint.Style.FILL);
        // 完成的线
        mCompletedLineHeight = defaultStepIndicatorNum * 0.05f;
        // 原型的半径
        mCircleRadius = defaultStepIndicatorNum * 0.14f;
        //  线条的填充率
        mLinePadding = defaultStepIndicatorNum * 0.85f;
        // 正常完成的图片背景
        mCompleteIcon = getGradientDrawable(ContextCompat.getColor(getContext(), R.color.blue_normal), JMScreen.dp2px(getContext(), 8));
        // 正在处理的图标
        mAttentionIcon = getGradientDrawable(ContextCompat.getColor(getContext(), R.color.blue_normal), JMScreen.dp2px(getContext(), 12));
        // 正在处理图标外层的半透明圆
        mAttentionOuterIcon = getGradientDrawable(getColorWithAlpha(0.1f, ContextCompat.getColor(getContext(), R.color.blue_normal)), JMScreen.dp2px(getContext(), 24));
        // 默认的图标
        mDefaultIcon = getGradientDrawable(ContextCompat.getColor(getContext(), R.color.explain_4), JMScreen.dp2px(getContext(), 8));
        // 是否倒置
        mIsReverseDraw = true;
        //设置已完成线的宽度
        lineWidth = JMScreen.dp2px(getContext(), 1);
    }

    /**
     * Replaces the top byte of baseColor with alpha scaled to 0–255 and clamped, and keeps the RGB
     * bits. For alpha 0.1 this gives (int)25.5 = 25 as the alpha byte. Because the two parts
     * occupy separate bits, the addition acts like a bitwise OR.
     */
    public int getColorWithAlpha(float alpha, int baseColor) {
        int a = Math.min(255, Math.max(0, (int) (alpha * 255))) << 24;
        int rgb = 0x00ffffff & baseColor;
        return a + rgb;
    }

    /**
     * Builds a solid oval of the given color whose intrinsic width and height both equal size.
     * drawDrawable compares that intrinsic size with the marker radius to decide how large to draw
     * it.
     */
    public GradientDrawable getGradientDrawable(int color, int size) {
        //创建drawable
        GradientDrawable drawable = new GradientDrawable();
        //圆形
        drawable.setShape(GradientDrawable.OVAL);
        //设置大小
        drawable.setSize(size, size);
        //设置颜色
        drawable.setColor(color);
        return drawable;
    }

    public void setOnDrawListener(OnDrawIndicatorListener onDrawListener) {
        mOnDrawListener = onDrawListener;
    }

    /**
     * 获取圆形半径
     */
    public float getCircleRadius() {
        return mCircleRadius;
    }

    /**
     * 获取drawble的半径
     */
    public float getDrawableRadius() {
        // Returns the attention icon's full intrinsic width, not half of it, so with the default
        // icon this is 12dp in pixels. A replacement icon set through setAttentionIcon changes the
        // result.
        return mAttentionIcon.getIntrinsicWidth();
    }

    /**
     * Height ignores the height spec and is padding plus n marker diameters plus n−1 gaps. With
     * n=3, radius 14 and gap 85 it is 0+84+170=254px, and with no steps it is 0. Width is the 50dp
     * base, shrunk to the spec size unless the mode is UNSPECIFIED.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Log.i(TAG_NAME, "onMeasure");
        // 整个view的宽度
        int width = defaultStepIndicatorNum;
        // 整个view的高度
        mHeight = 0;
        if (mStepNum > 0) {
            mHeight = (int) (getPaddingTop() + getPaddingBottom() + mCircleRadius * 2 * mStepNum + mLinePadding * (mStepNum - 1));
        }// 判断制式
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            width = Math.min(width, MeasureSpec.getSize(widthMeasureSpec));
        }
        setMeasuredDimension(width, mHeight);
    }

    /**
     * Centers are laid out from the top edge as r + 2r·i + i·gap, without padding. With the sample
     * numbers they are 14, 127 and 240. In reverse mode each is subtracted from mHeight, giving
     * 240, 127 and 14, so step 0 ends up at the bottom. mLeftY and mRightY hold X coordinates: a
     * band of mCompletedLineHeight around the horizontal center.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.i(TAG_NAME, "onSizeChanged");
        // getWidth()/2 is integer division, so an odd width of 101 gives a center of 50.
        mCenterX = getWidth() / 2;
        mLeftY = mCenterX - mCompletedLineHeight / 2;
        mRightY = mCenterX + mCompletedLineHeight / 2;
        // The centers are recomputed from scratch on each size change.
        mCircleCenterPointPositionList.clear();
        for (int cx = 0; cx < mStepNum; cx++) {
            if (mIsReverseDraw) {
                mCircleCenterPointPositionList.add(mHeight - (mCircleRadius + mCircleRadius * cx * 2 + cx * mLinePadding));
            } else {
                mCircleCenterPointPositionList.add(mCircleRadius + mCircleRadius * cx * 2 + cx * mLinePadding);
            }
        }
        // Fired after the centers are rebuilt, so a listener can read the fresh positions.
        if (mOnDrawListener != null) {
            mOnDrawListener.ondrawIndicator();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.i(TAG_NAME, "onDraw");
        // The listener runs before anything is painted, on every draw.
        if (mOnDrawListener != null) {
            mOnDrawListener.ondrawIndicator();
        }
        // Colors are re-applied here, so the color setters take effect on the next draw without
        // any other step.
        mUnCompletedPaint.setColor(mUnCompletedLineColor);
        mCompletedPaint.setColor(mCompletedLineColor);
        //绘制矩形不完全覆盖圆的区域
        float reactHeight = 10;
        //  绘制内部的进度条
        for (int i = 0; i < mCircleCenterPointPositionList.size() - 1; i++) {
            // Each bar joins center i to center i+1 and overlaps both markers by reactHeight,
            // which is 10 raw pixels. Bar i gets the completed color only when i is below the
            // current position, so position 2 colors the first two bars.
            float starX = mCircleCenterPointPositionList.get(i);
            float stopX = mCircleCenterPointPositionList.get(i + 1);
            if (i < mComplectingPosition) {
                //绘制颜色发生了改变
                mCompletedPaint.setColor(mCompletedLineColor);
            } else {
                mCompletedPaint.setColor(mUnCompletedLineColor);
            }
            // In reverse mode the start center lies below the stop center, so the top comes from
            // stop and the bottom from start to keep top above bottom. For example, centers 240
            // and 127 with radius 14 give top 131 and bottom 236. The bar is lineWidth pixels wide
            // and starts 1dp right of mLeftY.
            if (mIsReverseDraw) {
                canvas.drawRect(mLeftY + JMScreen.dp2px(getContext(), 1), stopX + mCircleRadius - reactHeight, mLeftY + lineWidth + JMScreen.dp2px(getContext(), 1), starX - mCircleRadius + reactHeight, mCompletedPaint);
            } else {
                canvas.drawRect(mLeftY + JMScreen.dp2px(getContext(), 1), starX + mCircleRadius - reactHeight, mLeftY + lineWidth + JMScreen.dp2px(getContext(), 1), stopX - mCircleRadius + reactHeight, mCompletedPaint);
            }
        }
        // 绘制最外层的图片,外加遮罩层的位置
        for (int i = 0; i < mCircleCenterPointPositionList.size(); i++) {
            // Markers are drawn after all bars so they cover the bar ends.
            float cenY = mCircleCenterPointPositionList.get(i);
            Rect rect = getDrawableRect(cenY, mCircleRadius, mCircleRadius);
            if (i < mComplectingPosition) {
                drawDrawable(mCompleteIcon, rect, cenY, canvas);
            } else if (i == mComplectingPosition && mCircleCenterPointPositionList.size() != 1) {
                drawDrawable(mAttentionIcon, rect, cenY, canvas);
                if (mAttentionOuterIcon != null) {
                    Rect rectTemp = getDrawableRect(cenY, mAttentionOuterIcon.getIntrinsicWidth() / 2f, mAttentionOuterIcon.getIntrinsicHeight() / 2f);
                    mAttentionOuterIcon.setBounds(rectTemp);
                    mAttentionOuterIcon.draw(canvas);
                }
            } else {
                drawDrawable(mDefaultIcon, rect, cenY, canvas);
            }
        }
    }

    /**
     * 绘制Drawable
     */
    private void drawDrawable(Drawable drawable, Rect rect, float cenY, Canvas canvas) {
        // The rect passed in is a square of half-side mCircleRadius. If either intrinsic half-size
        // is smaller than the radius, the drawable is drawn at its intrinsic size; otherwise it is
        // fitted to that square. At density 2 the 16px complete icon (half 8 < 14) stays 16px,
        // while a 40px icon would shrink to 28px.
        if (drawable.getIntrinsicWidth() / 2f < mCircleRadius || drawable.getIntrinsicHeight() / 2f < mCircleRadius) {
            rect = getDrawableRect(cenY, drawable.getIntrinsicWidth() / 2f, drawable.getIntrinsicHeight() / 2f);
        }
        drawable.setBounds(rect);
        drawable.draw(canvas);
    }

    /**
     * 获取设置drawble的bounds
     */
    private Rect getDrawableRect(float cenY, float halfWidth, float halfHeight) {
        // Coordinates are truncated to int, so a center at 127.5 with half-height 8 gives a top of
        // 119.
        int left = (int) (mCenterX - halfWidth);
        int top = (int) (cenY - halfHeight);
        int right = (int) (mCenterX + halfWidth);
        int bottom = (int) (cenY + halfHeight);
        return new Rect(left, top, right, bottom);
    }

    /**
     * 获取点坐标
     */
    public List<Float> getCircleCenterPointPositionList() {
        // Returns the live list used for drawing, so the caller sees later changes to it.
        return mCircleCenterPointPositionList;
    }

    /**
     * 设置个数
     */
    public void setStepNum(int num) {
        // requestLayout re-measures the height. The center list is rebuilt only when onSizeChanged
        // runs, which the framework does when the measured size changes.
        mStepNum = num;
        // 重写测量和布局
        requestLayout();
    }

    /**
     * 设置线条的比例
     */
    public void setIndicatorLinePaddingProportion(float proportion) {
        // Sets the gap as a multiple of the 50dp base, so 0.85 restores the default 85px at
        // density 2. No layout is requested, so the new gap appears only after the next measure
        // and size change.
        mLinePadding = proportion * defaultStepIndicatorNum;
    }

    /**
     * 设置正在完成的位置（圆圈）
     */
    public void setComplectingPosition(int position) {
        // Steps with an index below position are drawn as completed. A position equal to the step
        // count therefore marks every step complete and shows no attention icon.
        this.mComplectingPosition = position;
        // 重写测量和布局
        requestLayout();
        invalidate();
    }

    /**
     * 设置未完成区域颜色
     */
    public void setUnCompletedLineColor(int color) {
        // Only stored; onDraw applies it on the next draw, and nothing here invalidates.
        mUnCompletedLineColor = color;
    }

    /**
     * 设置已完成区域颜色
     */
    public void setCompletedLineColor(int color) {
        mCompletedLineColor = color;
    }

    public void reverseDraw(boolean reverse) {
        // The stored centers are recomputed in the new order, then redrawn.
        mIsReverseDraw = reverse;
        // onSizeChanged is called directly with the unchanged size because a layout pass would not
        // trigger it when only the order changes. It also fires the listener.
        onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        invalidate();
    }

    /**
     * The icon setters do not invalidate. The new drawable appears on the next draw, sized by
     * drawDrawable's rule.
     */
    public void setDefaultIcon(Drawable drawable) {
        this.mDefaultIcon = drawable;
    }

    public void setCompleteIcon(Drawable drawable) {
        this.mCompleteIcon = drawable;
    }

    public void setAttentionIcon(Drawable drawable) {
        this.mAttentionIcon = drawable;
    }

    @Override
    protected void processLogic() {

    }

    @Override
    protected void setListener() {

    }

    /**
     * A no-argument callback fired after centers are rebuilt and at the start of each draw, so
     * implementations can read getCircleCenterPointPositionList.
     */
    public interface OnDrawIndicatorListener {
        void ondrawIndicator();
    }
}
