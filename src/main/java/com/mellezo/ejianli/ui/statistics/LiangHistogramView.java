/*
 * Draws one comparison row: the first HistogramData item is an outlined bar, and every later item
 * is a filled bar drawn inside the same row, all scaled to the largest value. upData swaps the
 * list and schedules a redraw. Each onDraw calls initData, which recomputes the maximum, height
 * and axis origin into fields shared with getIndex. Touches are tested against that row and
 * reported through OnItemClickListener. A non-empty list needs at least two items, because the
 * label drawn on the first pass is taken from the second item.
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

public class LiangHistogramView extends View {
    private List<HistogramData> datas = new ArrayList<HistogramData>();
    int rColor;
    int mX;
    int mY;
    int rWidth;
    int graphics_space;
    int mP;
    float total_space;
    float value;
    float p_y;
    float p_x;
    private int type = 0;
    float mXValue;
    float mYValue;

    /**
     * 点击坐标
     */
    private float downX, downY;
    private OnItemClickListener listener; // 声明接口变量
    private Context context;

    public LiangHistogramView(Context context, AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Negative sizes: at density 1, one row plus its gap adds -20 to a y coordinate, which
        // moves it upward after the canvas translation.
        rWidth = -Util.dip2px(getContext(), 15);
        graphics_space =  -Util.dip2px(context, 5);
    }

    public LiangHistogramView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        rWidth = -Util.dip2px(getContext(), 15);
        graphics_space =  -Util.dip2px(context, 5);
    }

    public LiangHistogramView(Context context) {
        super(context);
        this.context=context;
        rWidth   = -Util.dip2px(getContext(), 15);
        graphics_space = -Util.dip2px(context,5);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mX = getMySize(widthMeasureSpec);

        // Height is reserved per item: two items at density 1 give 2*20 + 20 + 30 = 90 px, and an
        // empty list gives 0.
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
        mXValue = mX * 4 / 5;//总长度
        // Covers one row plus 20 px whatever the count: -40 at density 1. With two items, p_x =
        // (-90 + 40)/2 = -25.
        mYValue = graphics_space + rWidth - 20;
        p_x = (-mY - mYValue) / 2;
        // mX 500 gives mXValue 400 (int division) and p_y 50.
        p_y = (mX - mXValue) / 2;
        // onDraw never advances total_space, so every item is drawn in this one row.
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
            case MotionEvent.ACTION_DOWN: //按下
                break;
            case MotionEvent.ACTION_UP: //离开
                // Uses the point stored at DOWN by the code after the switch, not the release
                // point.
                int index = getIndex((int) downX, (int) downY);
                if (index >= 0) {
                    // Mirrors getIndex's reversed count: with two items, hit 0 reports item 1 and
                    // hit 1 reports item 0.
                    index = datas.size() - index - 1;
                    if (index >= 0 && null != this.listener) {
                        this.listener.onItem(index);
                    }
                }

                break;
            default:
                return super.onTouchEvent(e);
        }

        downX = e.getX();
        downY = e.getY();

        return true; // 返回true表示已处理
    }


    /**
     * total stays at p_x, so every i tests the same row band in view coordinates. The band is
     * widened to item size-1-i's scaled length minus 10dp, and the first match wins. If item 1's
     * bar is shorter than item 0's, a tap on the filled part returns 0 and a tap on the outline
     * beyond it returns 1.
     */
    private int getIndex(int x, int y) {
        float total = p_x;//增加的数据Y
        for (int i = 0; i < datas.size(); i++) {
            Rect rect = new Rect((int) p_y, (int) (mY + total + graphics_space + rWidth), (int) (p_y + mXValue * (datas.get(datas.size() - 1 - i).value) / value - Util.dip2px(context, 10)), (int) (mY + total + graphics_space));

            if (rect.contains(x, y)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        initData();//初始化数据
        Paint p = new Paint();
        p.setColor(Color.BLACK);
        p.setStrokeWidth(3);
        p.setAntiAlias(true);
        int txtSize = Util.dip2px(context, 10);
        p.setTextSize(txtSize);

        Paint rPaint = new Paint();
        rPaint.setColor(rColor);
        rPaint.setAntiAlias(true);
        // Stroke-only paint for the first item's outline.
        rPaint.setStyle(Paint.Style.STROKE);
        rPaint.setStrokeWidth(3);

        Paint paintTianChong = new Paint();
        // Fill paint in the same color for the bars drawn inside the outline.
        paintTianChong.setColor(rColor);
        paintTianChong.setAntiAlias(true);
        paintTianChong.setStyle(Paint.Style.FILL);

        Paint paintTianChong1 = new Paint();
        paintTianChong1.setColor(getResources().getColor(R.color.bg_blue));
        paintTianChong1.setAntiAlias(true);

        canvas.translate(0, mY);

        float maVlu = 0;
        for (int i = 0; i < datas.size(); i++) {
            HistogramData data = datas.get(i);
            float x1;
            // A zero maximum would divide by zero, so the bar end falls back to the axis.
            if (value == 0) {
                x1 = p_y;
            } else {
                x1 = p_y + mXValue * (data.value) / value;
            }
            // The outline spans the first item's scaled length minus 10dp. The second item's
            // text_value is placed near the right end of the axis whatever the bar lengths are.
            if (i == 0) {
                // 第一项画成空心框，右侧显示第二项的文字
                canvas.drawRect(p_y, total_space + graphics_space + rWidth, x1 - Util.dip2px(context, 10), total_space + graphics_space, rPaint);
                canvas.drawText(datas.get(1).text_value, mX - p_y - Util.dip2px(context, 5), total_space + graphics_space - Util.dip2px(context, 7), p);
            } else {
                // 其余项画成实心柱，叠在空心框内
                canvas.drawRect(p_y, total_space + graphics_space + rWidth + Util.dip2px(context, 1), x1 - Util.dip2px(context, 10), total_space + graphics_space - Util.dip2px(context, 1), paintTianChong);
            }

            if (data.isShow && !StringUtil.isNullOrEmpty(data.yValue)) {
                // Right-aligns the label 10 px left of the vertical axis by measuring the text
                // width.
                canvas.drawText(data.yValue, p_y - p.measureText(data.yValue) - 10, total_space + graphics_space - Util.dip2px(context, 7), p);
            }


            if (data.value > maVlu) {
                maVlu = data.value;
            }
            UtilLog.e("tag", "datas.get(0).value--" + data.value);
        }
        if (null != datas && datas.size() > 0) {

            // Caption under the horizontal axis near the center, drawn only when the first item's
            // isShow is false.
            if (!datas.get(0).isShow)
                canvas.drawText(datas.get(0).percentage + "%", mX / 2 - Util.dip2px(context, 10), p_x + Util.dip2px(context, 10), p);
            canvas.drawText("0", p_y, p_x + Util.dip2px(context, 10), p);
            // Only type 0 adds a value label under the right end of the axis: the first item's
            // value truncated to int.
            if (type == 0) {
                canvas.drawText(String.valueOf( (int)(datas.get(0).value)), mX - p_y - Util.dip2px(context, 10), p_x + Util.dip2px(context, 10), p);
            }

            // Horizontal axis of length mXValue and a vertical axis of length mYValue, which runs
            // upward because it is negative.
            canvas.drawLine(p_y, p_x, p_y + mXValue, p_x, p);
            canvas.drawLine(p_y, p_x, p_y, p_x + mYValue, p);
        }
    }

    /**
     * Keeps the caller's list reference, and postInvalidate schedules the next onDraw, which
     * recomputes the geometry.
     */
    public void upData(List<HistogramData> datas) {
        this.datas = datas;
        this.postInvalidate();
    }

    /**
     * Used for both the outline and the fill; it stays 0, which is transparent, until this is
     * called.
     */
    public void setRectColor(int color) {
        this.rColor = color;
    }


    public void setType(int type) {
        this.type = type;
    }


}
