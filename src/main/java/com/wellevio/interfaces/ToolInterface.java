package com.wellevio.interfaces;

import android.graphics.Canvas;

/* 所有的操作工具都要实现ToolInterface */
public interface ToolInterface {
	// 按下
	void touchDown(float x, float y);

	// 移动
	void touchMove(float x, float y);

	// 抬起
	void touchUp(float x, float y);

	// 画图
	void draw(Canvas canvas);

	/* 是否有画图 */
	boolean hasDraw();
}
