/*
 * Draws a filled, anti-aliased circle whose colour comes from the first CircleBack XML attribute
 * or from setColor. The circle is centred in the view and its radius is half the width.
 */
package com.mellezo.ejianli.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.mellezo.R;
import com.mellezo.ejianli.utils.StringUtil;
import com.mellezo.ejianli.utils.UtilLog;

/**
 * 填充彩色圆
 *
 */
public class CircleBackView extends View{
	private Paint paint = new Paint();
	private String backColor;
	public CircleBackView(Context context,  AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleBack);
		try {
			// Index 0 is the first attribute of the CircleBack styleable. When it is empty, the
			// paint keeps its default colour.
			this.backColor = typedArray.getString(0);
			if(!StringUtil.isNullOrEmpty(backColor)){
				paint.setColor(Color.parseColor(backColor));
			}
			paint.setStyle(Paint.Style.FILL);
			paint.setAntiAlias(true);
		} finally {
			// Recycled in finally so the TypedArray is released even if parseColor throws on a bad
			// colour string.
			typedArray.recycle();
		}
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);  
		paint.setStyle(Paint.Style.FILL);
		UtilLog.e("tag", getWidth()/2+"高"+getHeight()/2);
		// The radius depends only on width, so if the view is shorter than it is wide, the top and
		// bottom of the circle fall outside the view.
		canvas.drawCircle(getWidth()/2, getHeight()/2, getWidth()/2, paint);
	}
	
	/**
	 * parseColor throws IllegalArgumentException on an unrecognised string. postInvalidate allows
	 * the call from a non-UI thread.
	 */
	public void setColor(String backColor){
		this.backColor=backColor;
		paint.setColor(Color.parseColor(this.backColor));
		postInvalidate();
	}

}
