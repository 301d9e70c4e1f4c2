/*
 * Draws a pie chart as a custom View. upData stores the entry list and schedules a redraw.
 * onMeasure sets width, height and the radius, and onDraw moves the canvas origin to the center
 * and paints the slices. When either of the first two entries is 0 percent, one full circle is
 * drawn. Otherwise setPie walks the list, draws each slice from the running angle field, and
 * passes the slice's mid-angle to drawTextAndLine for a leader line and a name-plus-percent label.
 * The fields are shared across these methods, so onDraw relies on onMeasure having run first,
 * which the framework does before drawing.
 */
package com.mellezo.ejianli.ui.statistics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.mellezo.ejianli.utils.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：自定义饼状图
 **/
public class PieCharView extends View {
    /**
     * Set in onMeasure and read by onDraw, which translates to width / 2, height / 2 so all
     * drawing is relative to the pie's center.
     */
    int width;
    int height;
    /**
     * mPaint is given each slice's color before that slice is drawn; mTextPaint draws both the
     * labels and the leader lines.
     */
    private Paint mPaint, mTextPaint;
    /**
     * Each constructor sets this to Util.dip2px(context, 80), and onMeasure overwrites it from the
     * measured size before the first draw.
     */
    private int mRadius;//半径
    /**
     * upData replaces this list. onDraw reads entries 0 and 1 directly, so the list must hold at
     * least two entries before the view is drawn.
     */
    private List<PieCharData> datas = new ArrayList<>();
    private float startangle;//当前扇形起始角度
    /**
     * setPie moves this past each slice plus a one-degree gap. onDraw resets it to 0 before each
     * pass so that a redraw does not continue from where the last one ended.
     */
    private float angle;//下一个扇形起始角度
    Context context;

    /**
     * All three constructors set the same radius and paints separately, so a change to the paint
     * setup has to be made in each of them.
     */
    public PieCharView(Context context) {
        super(context);
        this.context = context;
        mRadius = Util.dip2px(context, 80);
        mPaint = new Paint();
        mTextPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);


        mTextPaint.setTextSize(Util.dip2px(context, 12));
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setStyle(Paint.Style.STROKE);
        // Center alignment makes the x passed to drawText the middle of the label, which is why
        // the full-circle label uses x = 0.
        mTextPaint.setTextAlign(Paint.Align.CENTER);

    }

    public PieCharView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        mRadius = Util.dip2px(context, 80);
        mPaint = new Paint();
        mTextPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);

        mTextPaint.setTextSize(Util.dip2px(context, 12));
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setStyle(Paint.Style.STROKE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public PieCharView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        mRadius = Util.dip2px(context, 80);
        mPaint = new Paint();
        mTextPaint = new Paint();
        mTextPaint.setTextSize(Util.dip2px(context, 12));
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setStyle(Paint.Style.STROKE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // After this, the oval and every label coordinate are measured from the pie's center, not
        // from the view's corner.
        canvas.translate((width / 2), height / 2);
        RectF oval = new RectF(-mRadius, -mRadius, mRadius, mRadius);
        // If entry 0 or entry 1 has 0 percent, the other entry fills the whole circle and is
        // labelled name + "100%", centered below the circle at y = 1.2 × radius. Only those two
        // entries are looked at in these branches.
        if ((datas.get(0).percentage) == 0) {// A=0%
            mPaint.setColor(datas.get(1).color);
            canvas.drawArc(oval, 0, 360, true, mPaint);
            canvas.drawText(datas.get(1).name + "100%", 0, (float) (mRadius * 1.2), mTextPaint);
        } else if ((datas.get(1).percentage) == 0) {//B=0%
            mPaint.setColor(datas.get(0).color);
            canvas.drawArc(oval, 0, 360, true, mPaint);
            canvas.drawText(datas.get(0).name + "100%", 0, (float) (mRadius * 1.2), mTextPaint);
        } else {//A!=0%&&B!=0%
            // Canvas arcs start at 3 o'clock and run clockwise, so resetting here makes every
            // redraw lay out the slices from the same place.
            angle = 0;
            for (PieCharData chardata : datas) {
                setPie(canvas, oval, chardata);
            }
        }
    }

    /**
     * Draws one slice from the current angle, moves angle past it, then labels it at its
     * mid-angle. Each call depends on the angle left by the previous call, so slices appear in
     * list order.
     */
    private void setPie(Canvas canvas, RectF oval, PieCharData chardata) {
        //画扇形
        mPaint.setColor(chardata.color);
        startangle = angle;
        // Converts percent to degrees of sweep, for example 25 * 360 / 100 = 90.
        float end_angle = chardata.percentage * 360 / 100;
        // A slice that would reach or pass the full turn is cut so that it ends one degree short
        // of 360, which keeps the closing gap.
        if (angle + end_angle < 360) {
            canvas.drawArc(oval, angle, end_angle, true, mPaint);
        } else {
            end_angle = 360 - angle - 1;
            canvas.drawArc(oval, angle, end_angle, true, mPaint);
        }
        // Worked case with 25 and 75: the first slice sweeps 90 from 0, so angle becomes 91. The
        // second slice would sweep 270, but 91 + 270 ≥ 360, so it is cut to 268 and angle ends at
        // 360.
        angle = startangle + end_angle + 1;//扣除的1读的为线

        //画折线和文字
        float new_angle = startangle + end_angle / 2;
        drawTextAndLine(canvas, new_angle, chardata.name, chardata.percentage + "%");

    }

    /**
     * Draws a radial segment from the arc edge out to 1.2 × radius along textAngle, then a
     * horizontal tail 20 (via Util.dip2px) long, then the label near the bend. The four branches
     * compute the same bend point (1.2·r·cos θ, 1.2·r·sin θ) with y pointing down, because
     * -cos(180−θ), -cos(θ−180) and cos(360−θ) all equal cos θ. They differ only in which way the
     * tail runs and how the label is offset.
     */
    private void drawTextAndLine(Canvas mCanvas, float textAngle, String kinds, String percentage) {
        float new_angle = textAngle;
        Log.e("TAG", "Math.toRadians(textAngle)=" + Math.toRadians(textAngle));
        // Lower right quarter: the tail runs right, and the label sits 15 right of and 10 below
        // the bend.
        if (new_angle >= 0 && new_angle <= 90) {
            mCanvas.drawText(kinds + percentage,
                    (float) (mRadius * 1.2 * Math.cos(Math.toRadians(new_angle))) + Util.dip2px(context, 15),
                    (float) (mRadius * 1.2 * Math.sin(Math.toRadians(new_angle))) + Util.dip2px(context, 10),
                    mTextPaint);

            mCanvas.drawLine(
                    (float) (mRadius * Math.cos(Math.toRadians(new_angle))),
                    (float) (mRadius * Math.sin(Math.toRadians(new_angle))),
                    (float) (mRadius * 1.2 * Math.cos(Math.toRadians(new_angle))),
                    (float) (mRadius * 1.2 * Math.sin(Math.toRadians(new_angle))),
                    mTextPaint);
            mCanvas.drawLine(
                    (float) (mRadius * 1.2 * Math.cos(Math.toRadians(new_angle))),
                    (float) (mRadius * 1.2 * Math.sin(Math.toRadians(new_angle))),
                    (float) (mRadius * 1.2 * Math.cos(Math.toRadians(new_angle)))
                            + Util.dip2px(context, 20),
                    (float) (mRadius * 1.2 * Math.sin(Math.toRadians(new_angle))),
                    mTextPaint);
        } else if (new_angle > 90 && new_angle <= 180) {
            // Lower left quarter: the tail runs left, and the label is shifted 10 left and 10
            // down.
            mCanvas.drawText(kinds + percentage,
                    (float) (-mRadius * 1.2 * Math.cos(Math.toRadians(180 - new_angle)))
                            - Util.dip2px(context, 10),
                    (float) (mRadius * 1.2 * Math.sin(Math.toRadians(180 - new_angle))) + Util.dip2px(context, 10),
                    mTextPaint);

            mCanvas.drawLine(
                    (float) (-mRadius * Math.cos(Math.toRadians(180 - new_angle))),
                    (float) (mRadius * Math.sin(Math.toRadians(180 - new_angle))),
                    (float) (-mRadius * 1.2 * Math.cos(Math.toRadians(180 - new_angle))),
                    (float) (mRadius * 1.2 * Math.sin(Math.toRadians(180 - new_angle))),
                    mTextPaint);
            mCanvas.drawLine(
                    (float) (-mRadius * 1.2 * Math.cos(Math.toRadians(180 - new_angle))),
                    (float) (mRadius * 1.2 * Math.sin(Math.toRadians(180 - new_angle))),
                    (float) (-mRadius * 1.2 * Math.cos(Math.toRadians(180 - new_angle)))
                            - Util.dip2px(context, 20),
                    (float) (mRadius * 1.2 * Math.sin(Math.toRadians(180 - new_angle))),
                    mTextPaint);
        } else if (new_angle > 180 && new_angle <= 270) {
            // Upper left quarter: the tail runs left, and the label is shifted 15 left and 10 up.
            mCanvas.drawText(kinds + percentage,
                    (float) (-mRadius * 1.2 * Math.cos(Math.toRadians(new_angle - 180)))
                            - Util.dip2px(context, 15),
                    (float) (-mRadius * 1.2 * Math.sin(Math.toRadians(new_angle - 180)))
                            - Util.dip2px(context, 10),
                    mTextPaint);
            mCanvas.drawLine(
                    (float) (-mRadius * Math.cos(Math.toRadians(new_angle - 180))),
                    (float) (-mRadius * Math.sin(Math.toRadians(new_angle - 180))),
                    (float) (-mRadius * 1.2 * Math.cos(Math.toRadians(new_angle - 180))),
                    (float) (-mRadius * 1.2 * Math.sin(Math.toRadians(new_angle - 180))),
                    mTextPaint);
            mCanvas.drawLine(
                    (float) (-mRadius * 1.2 * Math.cos(Math.toRadians(new_angle - 180))),
                    (float) (-mRadius * 1.2 * Math.sin(Math.toRadians(new_angle - 180))),
                    (float) (-mRadius * 1.2 * Math.cos(Math.toRadians(new_angle - 180)))
                            - Util.dip2px(context, 20),
                    (float) (-mRadius * 1.2 * Math.sin(Math.toRadians(new_angle - 180))),
                    mTextPaint);
        } else {
            // Any angle above 270 (the upper right quarter): the tail runs right, and the label is
            // shifted 15 right and 10 up.
            mCanvas.drawText(kinds + percentage,
                    (float) (mRadius * 1.2 * Math.cos(Math.toRadians(360 - new_angle)))
                            + Util.dip2px(context, 15),
                    (float) (-mRadius * 1.2 * Math.sin(Math.toRadians(360 - new_angle)))
                            - Util.dip2px(context, 10),
                    mTextPaint);

            mCanvas.drawLine(
                    (float) (mRadius * Math.cos(Math.toRadians(360 - new_angle))),
                    (float) (-mRadius * Math.sin(Math.toRadians(360 - new_angle))),
                    (float) (mRadius * 1.2 * Math.cos(Math.toRadians(360 - new_angle))),
                    (float) (-mRadius * 1.2 * Math.sin(Math.toRadians(360 - new_angle))),
                    mTextPaint);
            mCanvas.drawLine(
                    (float) (mRadius * 1.2 * Math.cos(Math.toRadians(360 - new_angle))),
                    (float) (-mRadius * 1.2 * Math.sin(Math.toRadians(360 - new_angle))),
                    (float) (mRadius * 1.2 * Math.cos(Math.toRadians(360 - new_angle)))
                            + Util.dip2px(context, 20),
                    (float) (-mRadius * 1.2 * Math.sin(Math.toRadians(360 - new_angle))),
                    mTextPaint);
        }

    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list show on the
     * next draw. postInvalidate can be called off the UI thread.
     */
    public void upData(List<PieCharData> datas) {
        this.datas = datas;
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // EXACTLY takes the given size. Otherwise the wanted size is twice Util.dip2px(context,
        // 80) plus padding; AT_MOST caps it at the spec size, and UNSPECIFIED uses it as is.
        int wideSize = MeasureSpec.getSize(widthMeasureSpec);
        int wideMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        if (wideMode == MeasureSpec.EXACTLY) {
            width = wideSize;
        } else {
            width = 2 * Util.dip2px(context, 80) + getPaddingLeft() + getPaddingRight();
            if (wideMode == MeasureSpec.AT_MOST) {
                width = Math.min(width, wideSize);
            }
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            height = 2 * Util.dip2px(context, 80) + getPaddingTop() + getPaddingBottom();
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
        }
        setMeasuredDimension(width, height);

        // The radius is 3/5 of half the smaller content side. For example, 400 × 300 with no
        // padding gives 300 / 2 = 150, then 150 * 3 / 5 = 90. The int cast is applied before * 3 /
        // 5, so that step uses integer math.
        mRadius = (int) (Math.min(width - getPaddingLeft() - getPaddingRight(),height - getPaddingTop() - getPaddingBottom()) * 1.0f / 2.0f) * 3 / 5;
    }
}
