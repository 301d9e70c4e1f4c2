package com.wellevio.interfaces;

import android.graphics.Canvas;
import android.graphics.Paint;

/* 所有的图形都要实现ShapesInterface的draw方法 */
public interface ShapesInterface {
	// 画图形
	void draw(Canvas canvas, Paint paint);
}
