/*
 * Draws a horizontal battery: a rounded outline, a small cap on its right edge, and a fill whose
 * width is the charge fraction. initSize derives the cap and fill sizes from the body size, and
 * initView then builds the paints and outline rectangles from them, so initSize must run first;
 * both constructors and onMeasure call them in that order. onDraw rebuilds only the fill
 * rectangle, colouring it green above 0.21 and red below.
 */
package com.fennovel.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class BatteryView extends View {

    private Paint mBatteryPait;

    private Paint mPowerPaint;

    private RectF mPowerRectF;
    private RectF mBatteryRectF;
    private RectF mCapRectF;

    private float mBatteryStroke = 4;
    private float raidus = 2;

    private float mBatteryHeight = 30;

    private float mBatteryWidth = 60;

    private float mPower = 0;
    private float mPowerHeight;
    private float mPowerWidth;


    private float mCapHeight;
    private float mCapWidth;

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSize();
        initView();
    }

    /**
     * Clamps power to the range 0 to 1 and redraws; for example, 1.3 becomes 1 and -0.2 becomes 0.
     */
    public void setPower(float power){
        this.mPower = power;
        if(power<0){
            this.mPower = 0;
        }
        if(power>1){
            this.mPower = 1;
        }
        invalidate();
    }

    public void setWidthHeight(float width,float height){
        this.mBatteryWidth = width;
        this.mBatteryHeight = height;
    }

    private void initView(){
        mBatteryPait = new Paint();
        mBatteryPait.setColor(0xff303030);
        mBatteryPait.setStrokeWidth(mBatteryStroke);
        mBatteryPait.setStyle(Paint.Style.STROKE);
        mBatteryPait.setAntiAlias(true);


        mPowerPaint = new Paint();
        mPowerPaint.setStyle(Paint.Style.FILL);
        mPowerPaint.setStrokeWidth(mBatteryStroke);
        mPowerPaint.setAntiAlias(true);

        // The outline is inset by raidus and the cap is centred vertically against its right side.
        // Example with a 60×30 body: the cap is 3×15, the outline is (2,2,62,32) and the cap is
        // (62,9.5,65,24.5).
        mBatteryRectF = new RectF(raidus,raidus, mBatteryWidth+raidus,mBatteryHeight+raidus);
        mCapRectF = new RectF(mBatteryWidth+raidus,raidus+(mBatteryHeight-mCapHeight)/2,mBatteryWidth+mCapWidth+raidus,raidus+(mBatteryHeight+mCapHeight)/2);

    }



    public BatteryView(Context context, float width, float height) {
        super(context);
        this.mBatteryWidth = width;
        this.mBatteryHeight = height;
        initSize();
        initView();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The body size is the measured size minus the raidus inset on both sides; the width also
        // subtracts the cap width left by the previous initSize.
        mBatteryWidth = MeasureSpec.getSize(widthMeasureSpec)-2*raidus-mCapWidth;
        mBatteryHeight = MeasureSpec.getSize(heightMeasureSpec)-2*raidus;;
        initSize();
        initView();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void initSize(){
        mCapHeight = mBatteryHeight/2;
        mCapWidth = mBatteryWidth/20;
        mPowerHeight = mBatteryHeight - mBatteryStroke;
        mPowerWidth = mBatteryWidth - 2*mBatteryStroke;


    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
		if (mPower > 0.21f) {
			mPowerPaint.setColor(0xff1fd330);
		} else if (mPower < 0.21f) {
			mPowerPaint.setColor(0xfff90f0f);
		}


        // The fill starts inside the stroke and covers mPower of mPowerWidth. Example: width 60
        // and stroke 4 give mPowerWidth 52, so at power 0.5 the right edge is 0.5*52+4+2 = 32.
        mPowerRectF = new RectF(mBatteryStroke+raidus,mBatteryStroke+raidus,mPower*mPowerWidth+mBatteryStroke+raidus,mPowerHeight+raidus);
        canvas.drawRoundRect(mBatteryRectF,raidus,raidus,mBatteryPait);
        canvas.drawRoundRect(mCapRectF,raidus,raidus,mBatteryPait);
        canvas.drawRect(mPowerRectF,mPowerPaint);
    }
}
