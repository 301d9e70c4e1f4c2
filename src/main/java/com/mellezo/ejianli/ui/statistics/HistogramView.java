/*
 * Draws a horizontal bar chart of HistogramData rows, stacked from the bottom of the view upward,
 * and reports which row was tapped. upData swaps in the list and schedules a redraw. Each onDraw
 * first runs initData, which finds the largest value and recomputes the height, axis origin and
 * axis lengths into shared fields. onDraw and getIndex then read those fields. Vertical sizes are
 * kept negative, so after the canvas is moved to the bottom edge each row sits above the previous
 * one.
 */
package com.mellezo.ejianli.ui.statistics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mellezo.R;
import com.mellezo.ejianli.utils.StringUtil;
import com.mellezo.ejianli.utils.Util;
import com.mellezo.ejianli.utils.UtilLog;

import java.util.ArrayList;
import java.util.List;

public class HistogramView extends View {
    private List<HistogramData> datas = new ArrayList<HistogramData>();
    int rColor;
    int mX;
    int mY;
    /**
     * Bar height, stored as a negative pixel count (-15dp) so that adding it moves a y coordinate
     * upward.
     */
    int rWidth;
    int graphics_space;
    int mP;
    /**
     * Base y of the row being drawn; initData resets it to p_x, and onDraw moves it up by one row
     * plus gap for each item.
     */
    float total_space;
    /**
     * Largest data value, which is the full-length reference for scaling bars; it keeps its
     * previous value when the list is empty.
     */
    float value;
    /**
     * p_y is used as the x of the vertical axis and p_x as the y of the horizontal axis, in
     * coordinates translated to the bottom edge.
     */
    float p_y;
    float p_x;
    private int type = 0;
    /**
     * Lengths of the horizontal and vertical axes; the vertical one is negative so it runs upward.
     */
    float mXValue;
    float mYValue;

    /**
     * 点击坐标
     */
    private float downX, downY;
    private OnItemClickListener listener; // 声明接口变量
    private Context context;

    public HistogramView(Context context, AttributeSet attrs,
                         int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // At density 1, rWidth is -15 and graphics_space is -5, so one row plus its gap adds -20
        // to a y coordinate.
        rWidth = -Util.dip2px(getContext(), 15);
        graphics_space =  -Util.dip2px(context, 5);
    }

    public HistogramView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        rWidth = -Util.dip2px(getContext(), 15);
        graphics_space =  -Util.dip2px(context, 5);
    }

    public HistogramView(Context context) {
        super(context);
        this.context=context;
        rWidth   = -Util.dip2px(getContext(), 15);
        graphics_space = -Util.dip2px(context,5);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Width is the parent's offer for EXACTLY and AT_MOST, and 0 for UNSPECIFIED. Height
        // depends on the row count: at density 1, three rows give 3*20 + 20 + 30 = 110 px, and an
        // empty list gives 0.
        mX = getMySize(widthMeasureSpec);

        if (null != datas && datas.size() > 0 )
            mY = datas.size() * (graphics_space + rWidth) * (-1) + 20 + Util.dip2px(context, 30);
        else mY = 0;
        setMeasuredDimension(mX, mY);
        requestLayout();
    }

    private void initData() {
        if (datas.size() > 0 && datas != null) {
            value = datas.get(0).value;//最长
        }
        for (HistogramData data : datas) {

            if (data.value > value)
                value = data.value;
        }
        if (null != datas && datas.size() > 0 )
            mY = datas.size() * (graphics_space + rWidth) * (-1) + 20  + Util.dip2px(context, 30);
        else mY = 0;
        setMeasuredDimension(mX, mY);
        requestLayout();
        // mX*4/5 is computed in int before widening, so mX 500 gives 400.
        mXValue = mX * 4 / 5;//总长度
        // With three rows at density 1, mYValue = -60 - 20 = -80 and p_x = (-110 + 80)/2 = -15, so
        // the horizontal axis sits 15 px above the bottom edge.
        mYValue = datas.size() * (graphics_space + rWidth) - 20;
        p_x = (-mY - mYValue) / 2;
        // Centers the horizontal axis and shifts it 10dp right: mX 500 gives p_y 60 at density 1.
        p_y = (mX - mXValue) / 2  + Util.dip2px(context, 10);
        total_space = p_x;

        UtilLog.e("TAG", "mY=" + mY + " mX=" + mX + " p_x=" + p_x + " p_y=" + p_y + " mYValue=" + mYValue + " mXValue");
    }

    /**
     * 获得一个view的(宽/高)
     */
    private int getMySize(int measureSpec) {
        int mySize = 0;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);

        switch (mode) {
            case MeasureSpec.EXACTLY:
                mySize = size;
                break;
            case MeasureSpec.AT_MOST:
                mySize = size;
                break;
            case MeasureSpec.UNSPECIFIED:
                UtilLog.e("TAG", "UNSPECIFIED");
                break;

        }
        return mySize;
    }

    // 定义一个接口
    public interface OnItemClickListener {
        public void onItem(int positon);
    }


    // 定义setLister方法, 这个是主要的
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }


    @Override
    public boolean onTouchEvent(MotionEvent e) {

        float x = e.getX(); // 获取触摸点的x坐标
        float y = e.getY(); // 获取触摸点的y坐标

        switch (e.getAction()) {
            // DOWN falls through to the code below the switch, which records the press point.
            case MotionEvent.ACTION_DOWN: //按下
                break;
            case MotionEvent.ACTION_UP: //离开
                // The hit test uses the point stored at DOWN, not the release point, so a tap
                // counts for where the finger went down.
                int index = getIndex((int) downX, (int) downY);
                if (index >= 0) {
                    // getIndex counts from the opposite end of the list, so the index is mirrored
                    // back: with three rows, hit 0 is reported as item 2.
                    index = datas.size() - index - 1;
                    if (index >= 0 && null != this.listener) {
                        this.listener.onItem(index);
                    }
                }

                break;
            // Other actions go to View's default handling and leave the stored point unchanged.
            default:
                return super.onTouchEvent(e);
        }

        downX = e.getX();
        downY = e.getY();

        return true; // 返回true表示已处理
    }


    /**
     * Builds a hit rectangle per row in untranslated view coordinates by negating the accumulated
     * row offsets, using item size-1-i for the bar length. Returns the first i whose rectangle
     * contains the point, or -1.
     */
    private int getIndex(int x, int y) {
        float total = p_x;//增加的数据Y
        for (int i = 0; i < datas.size(); i++) {
            Rect rect = new Rect((int) p_y, -(int) (graphics_space + total), (int) (p_y + mXValue * (datas.get(datas.size() - 1 - i).value) / value), -(int) (graphics_space + total + rWidth));
            total += graphics_space + rWidth;

            if (rect.contains(x, y)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Recomputing on every frame keeps the geometry in step with any list handed to upData
        // since the last draw.
        initData();//初始化数据
        Paint p = new Paint();
        p.setColor(Color.BLACK);
        p.setStrokeWidth(3);
        p.setAntiAlias(true);
        int txtSize = Util.dip2px(context, 10);
        p.setTextSize(txtSize);

        Paint rPaint = new Paint();
        // rColor is 0, which is transparent, until setRectColor is called.
        rPaint.setColor(rColor);
        rPaint.setAntiAlias(true);

        Paint paintTianChong = new Paint();

        paintTianChong.setColor(getResources().getColor(R.color.bg_blue));
        paintTianChong.setAntiAlias(true);

        // Moves the origin to the bottom edge, so the negative offsets place rows upward from
        // there.
        canvas.translate(0, mY);

        float maVlu = 0;
        for (HistogramData data : datas) {
            float x1;
            // A zero maximum would divide by zero, so the bar end falls back to the axis.
            if (value == 0) {
                x1 = p_y;
            } else {
                // Example: mXValue 400, value 50, data.value 25 and p_y 60 give x1 = 260.
                x1 = p_y + mXValue * (data.value) / value;
            }


            // A bar shorter than 20dp cannot absorb the 20dp trim, so a fixed 7dp stub is drawn
            // with the label just right of it. Otherwise the bar stops 20dp before x1 and the
            // label starts there.
            if (x1 - Util.dip2px(context, 20) < p_y) {
                canvas.drawText(data.text_value, p_y + Util.dip2px(context, 7), total_space + graphics_space - Util.dip2px(context, 7), p);
                canvas.drawRect(p_y, total_space + graphics_space + rWidth, p_y + Util.dip2px(context, 7), total_space + graphics_space, rPaint);
            } else {
                canvas.drawRect(p_y, total_space + graphics_space + rWidth, x1 - Util.dip2px(context, 20), total_space + graphics_space , rPaint);
                canvas.drawText(data.text_value, x1 - Util.dip2px(context, 20), total_space + graphics_space - Util.dip2px(context, 7), p);
            }

            if (data.isShow && !StringUtil.isNullOrEmpty(data.yValue)) {
                // Right-aligns the row label 10 px left of the vertical axis by measuring the text
                // width.
                canvas.drawText(data.yValue, p_y - p.measureText(data.yValue) - 10, total_space + graphics_space - Util.dip2px(context, 7), p);
            }

            total_space += graphics_space + rWidth;

            if (data.value > maVlu) {
                maVlu = data.value;
            }
            UtilLog.e("tag", "datas.get(0).value--" + data.value);
        }
        if (null != datas && datas.size() > 0) {
            if (!datas.get(0).isShow)
                canvas.drawText(datas.get(0).percentage + "%", mX / 2 - Util.dip2px(context, 10), p_x + Util.dip2px(context, 10), p);
            canvas.drawText("0", p_y, p_x + Util.dip2px(context, 10), p);
            // type picks the label at the right end of the axis: 0 and 2 show the first row's
            // value truncated to int, and 1 shows the largest value seen in the loop. Any other
            // type shows no label.
            if (type == 0) {
                canvas.drawText(String.valueOf( (int)(datas.get(0).value)), mX - p_y - Util.dip2px(context, 10), p_x + Util.dip2px(context, 10), p);
            } else if (type == 1) {
                canvas.drawText("" + (int) maVlu, mX - p_y - Util.dip2px(context, 10), p_x + Util.dip2px(context, 10), p);
            } else if (type == 2){
                canvas.drawText(String.valueOf((int)(datas.get(0).value)), mX - p_y - Util.dip2px(context, 10), p_x + Util.dip2px(context, 10), p);
            }

            canvas.drawLine(p_y, p_x, p_y + mXValue, p_x, p);
            canvas.drawLine(p_y, p_x, p_y, p_x + mYValue, p);
        }
    }

    /**
     * Keeps the caller's list reference, so later edits to that list appear on the next redraw.
     * postInvalidate can be called from threads other than the UI thread.
     */
    public void upData(List<HistogramData> datas) {
        this.datas = datas;
        this.postInvalidate();
    }

    public void setRectColor(int color) {
        this.rColor = color;
    }


    public void setType(int type) {
        this.type = type;
    }


}
