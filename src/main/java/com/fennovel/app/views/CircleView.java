/*
 * Draws one filled, anti-aliased circle centred in the view. Its radius and colour are read from
 * the CircleView styleable attributes, or set later through setmRadius and setColor, each of which
 * redraws. Without attributes both default to 0, so nothing visible appears until they are set.
 * Measurement falls back to an 8 dp square converted with Functions.dip2px.
 */
package com.fennovel.app.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.fennovel.app.R;
import com.fennovel.app.common.Functions;

public class CircleView extends View {

    private float mRadius = 0f;
    private int mColor  = 0;
    private static final int DEFAULT_WIDTH = 8;
    private static final int DEFAULT_HEIGHT = 8;

    public CircleView(Context context,@Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CircleView(Context context) {
        this(context,null);
    }

    public CircleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    public  void setColor(int color){
        this.mColor = color;
        invalidate();
    }
    public void setmRadius(float mRadius) {
        this.mRadius = mRadius;
        invalidate();
    }

    private void initView(Context context, AttributeSet attrs) {
        // Missing attributes fall back to radius 0 and colour 0; the TypedArray is recycled
        // straight after reading.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleView);
        mRadius = typedArray.getDimension(R.styleable.CircleView_radius, 0f);
        mColor = typedArray.getColor(R.styleable.CircleView_color,0);
        typedArray.recycle();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureSpecHandler(widthMeasureSpec, Functions.dip2px(getContext(),DEFAULT_WIDTH)),
                measureSpecHandler(heightMeasureSpec, Functions.dip2px(getContext(),DEFAULT_HEIGHT)));
    }

    /**
     * EXACTLY keeps the parent's size, AT_MOST takes the smaller of the default and the limit, and
     * UNSPECIFIED uses the default. Example: a 24 px default under AT_MOST 100 gives 24, and under
     * AT_MOST 16 gives 16.
     */
    private int measureSpecHandler(int spec, int defaultValue) {
        int result;
        int mode = MeasureSpec.getMode(spec);
        int value = MeasureSpec.getSize(spec);
        switch (mode){
            case MeasureSpec.EXACTLY:
                result = value;
                break;
            case MeasureSpec.AT_MOST:
                result = Math.min(defaultValue, value);
                break;
            case MeasureSpec.UNSPECIFIED:
            default:
                result = defaultValue;
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(mColor);
        // The centre uses integer halves of the view size, and the radius is not limited to the
        // view's size.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, mRadius, paint);
    }
}
