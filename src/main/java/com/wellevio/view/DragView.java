/*
 * An image view the user can drag around its parent. Each move event shifts its left and top
 * margins by the finger's offset, clamped so the view stays inside the parent's bounds. The bounds
 * start as the screen size and are replaced by the parent's size after the parent's first layout.
 * On release, a gesture that travelled less than 5 dp from the press point is passed to the base
 * class so it can act as a click; a longer one is consumed.
 */
package com.wellevio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mellezo.ejianli.utils.Util;

public class DragView extends ImageView {
	/**
	 * Raw coordinates of the previous event, updated after each applied move so offsets are
	 * incremental.
	 */
	int preX, preY;
	private View parentView;

	private int parentWidth;
	private int parentHeight;// 父布局容器的长宽

	private int initWidth;
	private int initHeight;

	private boolean isCanmove = true;

	private boolean isOnClickEvent = true;
	private int moveEnvenNumber = 0;

	public DragView(Context context, AttributeSet attrs) {
		super(context, attrs);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		parentWidth = dm.widthPixels;
		parentHeight = dm.heightPixels;

		super.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e("tag", "onclick--------------------------------onclik");

			}
		});

		// Records the size after the first layout pass, then unregisters.
		this.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						initWidth = getWidth();
						initHeight = getHeight();
						DragView.this.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
					}
				});
	}

	/**
	 * 如果当前view的可见性发生变化，并且可见性变为可见，那么执行下列操作，获取父控件的宽高
	 */
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		// Only the first visible transition with a parent attached registers the listener;
		// parentView stays set afterwards.
		if ((visibility == View.VISIBLE) && parentView == null) {
			// 获取父容器宽高
			parentView = (View) getParent();
			if (parentView != null) {
				parentView.getViewTreeObserver().addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {

								parentWidth = parentView.getWidth();
								parentHeight = parentView.getHeight();

								parentView
										.getViewTreeObserver()
										.removeGlobalOnLayoutListener(this);

							}
						});
			}
		}
		super.onWindowVisibilityChanged(visibility);
	}

	/**
	 * Raw press position, unchanged through the gesture, used to measure total travel on release.
	 */
	private int clickDownX;
	private int clickDownY;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int right, bottom;
		int eventaction = event.getAction();
		int dx = 0;
		int dy = 0;

		switch (eventaction) {
		case MotionEvent.ACTION_DOWN:
			// 记录触摸点坐标
			preX = (int) event.getRawX();
			preY = (int) event.getRawY();
			clickDownX = (int) event.getRawX();
			clickDownY = (int) event.getRawY();
			moveEnvenNumber = 0;
			isOnClickEvent = true;
			break;
		case MotionEvent.ACTION_MOVE:
			moveEnvenNumber++;
			if (moveEnvenNumber > 10) {
				// 只要移动，就不算是按键点击了
				isOnClickEvent = false;
			}
			// 计算偏移量，刷新视图
			dx = (int) (event.getRawX() - preX);
			dy = (int) (event.getRawY() - preY);

			// 判断是否越界
			int left = getLeft() + dx;
			int top = getTop() + dy;
			right = getRight() + dx;
			bottom = getBottom() + dy;

			if (left < 0) {
				// x轴越界
				left = 0;
				right = left + getWidth();
			}

			if (right > parentWidth) {
				// x轴越界
				right = parentWidth;
				left = right - getWidth();
			}

			if (top < 0) {
				// y轴越界
				top = 0;
				bottom = top + getHeight();
			}

			if (bottom > parentHeight) {
				// y轴越界
				bottom = parentHeight;
				top = bottom - getHeight();
			}

			Log.e("tag", "view move");
			// The cast and margins require the parent to be a RelativeLayout.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
			params.leftMargin = left;
			params.topMargin = top;

			setLayoutParams(params);
			postInvalidate();

			// 记录坐标
			preX = (int) event.getRawX();
			preY = (int) event.getRawY();

			break;
		case MotionEvent.ACTION_UP:
			// Straight-line distance from the press point; for example, 3 px across and 4 px down
			// gives 5 px.
			double moveInstance = Math
					.sqrt((event.getRawX() - clickDownX)
							* (event.getRawX() - clickDownX)
							+ (event.getRawY() - clickDownY)
							* (event.getRawY() - clickDownY));
			// The threshold is 5 dp, converted to pixels by Util.dip2px.
			if (moveInstance < Util.dip2px(getContext(), 5)) {// 点击的移动偏移量
				return super.onTouchEvent(event);
			}
			// 移动过则不当作点击处理
			return true;
		default:
			break;
		}
		// Every event except a far release reaches the base class, which tracks the press state it
		// needs for the click.
		return super.onTouchEvent(event);
	}
}
