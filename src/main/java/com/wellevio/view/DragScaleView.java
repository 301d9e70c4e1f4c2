/*
 * A movable, resizable sticker: this RelativeLayout holds the drag_scale layout, with an image, a
 * delete handle and a scale handle. Dragging the body moves the view by rewriting its left and top
 * margins. Dragging the scale handle resizes the whole layout. Both actions are clamped to the
 * parent's size. That size starts as the screen size from initDatas and is replaced by the
 * parent's real size once the parent first lays out. The delete handle removes views from the
 * shared list and container in MuPDFActivity.
 */
package com.wellevio.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.artifex.mupdf.MuPDFActivity;
import com.mellezo.R;
import com.mellezo.ejianli.utils.Util;

public class DragScaleView extends RelativeLayout {
	private Context context;
	private ImageView iv_delete;
	public ImageView iv;
	private ImageView iv_scale;
	/**
	 * Raw screen coordinates of the last applied scale-handle event, so each move measures only
	 * the new offset.
	 */
	private int preScaleX;
	private int preScaleY;
	/**
	 * Raw coordinates of the last drag event, used the same way for moving.
	 */
	private int preX;
	private int preY;
	private View parentView;

	private int parentWidth;
	private int parentHeight;// 父布局容器的长宽

	private RelativeLayout instance;// 当前视图
	public int type;
	public int id;
	public String picPath;

	/**
	 * Size after the first layout pass; scaleDegree is measured against initWidth.
	 */
	private int initWidth;
	private int initHeight;

	/**
	 * Current width divided by initWidth, recomputed on each resize step; a step that would bring
	 * it to 0.5 or below is dropped.
	 */
	private double scaleDegree = 1;// 默认是1，大于1为放大

	/**
	 * Cleared after more than three move events in one gesture, so the release no longer reaches
	 * the base class and no click fires.
	 */
	private boolean isOnClickEvent = true;
	private int moveEnvenNumber = 0;

	public DragScaleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		instance = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.drag_scale, this);
		bindViews();
		bindListeners();
		initDatas();
	}

	/**
	 * Same setup as the two-argument constructor, then stores the type and group id used by the
	 * delete handle and shows the bitmap loaded from picPath.
	 */
	public DragScaleView(Context context, AttributeSet attrs, String picPath,
			int type, int id) {
		super(context, attrs);
		this.context = context;
		instance = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.drag_scale, this);
		bindViews();
		bindListeners();
		initDatas();
		this.picPath = picPath;
		this.type = type;
		this.id = id;
		Bitmap bitmap = Util.getLoacalBitmap(picPath);
		iv.setImageBitmap(bitmap);
	}

	/**
	 * Returns the image view's current width and height, which are zero until it has been laid
	 * out.
	 */
	public int[] getPicSize() {
		int[] size = { iv.getWidth(), iv.getHeight() };
		return size;
	}

	public void setImage(int id) {
		iv.setImageResource(id);
	}

	private void bindViews() {
		iv_delete = (ImageView) findViewById(R.id.iv_delete_drag_scale);
		iv = (ImageView) findViewById(R.id.iv_drag_scale);
		iv_scale = (ImageView) findViewById(R.id.iv_scale_drag_scale);
	}

	private void bindListeners() {
		// Captures the size after the first layout, then unregisters so later resizes do not
		// overwrite the reference size.
		this.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						initWidth = instance.getWidth();
						initHeight = instance.getHeight();
						DragScaleView.this.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
					}
				});

		iv_scale.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int eventaction = event.getAction();
				int right, bottom;
				int dx = 0, dy = 0;
				switch (eventaction) {
				case MotionEvent.ACTION_DOWN:
					// 记录触摸点坐标
					preScaleX = (int) event.getRawX();
					preScaleY = (int) event.getRawY();
					Log.e("tag", "activity里面的onTouche会执行");
					break;
				case MotionEvent.ACTION_MOVE:
					// 计算偏移量，刷新视图
					dx = (int) (event.getRawX() - preScaleX);
					dy = (int) (event.getRawY() - preScaleY);
					Log.e("tag", "dx:" + dx + " dy:" + dy);

					// 按横纵向中移动较大的一方计算缩放比例
					double scale;
					// The larger signed offset decides the factor, and both sides are scaled by
					// it, keeping the aspect ratio. Example: width 200, dx 20, dy 5 gives 220 /
					// 200 = 1.1.
					if (dx>dy) {
						scale=(double)(instance.getWidth()+dx)/instance.getWidth();
					}else{
						scale=(double)(instance.getHeight()+dy)/instance.getHeight();
					}

					// right and bottom are projected with the same offset on both axes, for the
					// bounds test below.
					if(dx>dy){
					 right = instance.getRight() + dx;
					 bottom = instance.getBottom()+dx;
					} else {
					 right = instance.getRight() + dy;
					 bottom = instance.getBottom()+dy;
					}
					int left = instance.getLeft();
					int top = instance.getTop();

					// 判断是否越界
					if (right >= parentWidth) {
						// x轴越界
						right = parentWidth;
						break;
					} else if (bottom >= parentHeight) {
						// y轴越界
						bottom = parentHeight;
						break;
					}

					Log.e("tag", "left :" + left + "top: " + top);
					Log.e("tag", "right :" + right + "bottom: " + bottom);

					LayoutParams params = (LayoutParams) instance
							.getLayoutParams();
					params.width = (int) (instance.getWidth() * scale);
					params.height =(int) (instance.getHeight() * scale);
					// With initWidth 200 and a new width of 220, scaleDegree becomes 1.1.
					scaleDegree = (double) params.width / (double) initWidth;
					Log.e("im", "缩放的比例" + scaleDegree);
					// Leaving before setLayoutParams and the anchor update means the shrink is not
					// applied, and the next move is measured from the same start point.
					if (scaleDegree <= 0.5) {// 设置最小缩放比例
						break;
					}
					Log.e("tag", "现在的宽度" + params.width + "现在的高度"
							+ params.height);
					// Pinning the margins to the current position keeps the top-left corner fixed
					// while the size changes.
					params.leftMargin = instance.getLeft();
					params.topMargin = instance.getTop();

					instance.setLayoutParams(params);
					instance.postInvalidate();

					// 记录坐标
					preScaleX = (int) event.getRawX();
					preScaleY = (int) event.getRawY();

					break;

				default:
					break;
				}
				// Always consumes, so the handle receives the rest of the gesture.
				return true;
			}
		});

		super.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e("tag", "onclick--------------------------------onclik");

			}
		});
		iv_delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Signatures (type 0) and seals (type 1) are grouped by id. After this view is
				// removed, every other entry in signList with the same id is removed too. i--
				// offsets the shift after remove(i), so no entry is skipped.
				if (type == 0) {
					// 签名图片
					MuPDFActivity.signList.remove(DragScaleView.this);
					MuPDFActivity.signView.removeView(DragScaleView.this);
					for (int i = 0; i < MuPDFActivity.signList.size(); i++) {
						DragScaleView view = MuPDFActivity.signList.get(i);
						if (type == 0 || type == 1) {
							if (id==view.id) {
								MuPDFActivity.signList.remove(i);
								MuPDFActivity.signView.removeView(view);
								i--;
							}
						}
					}
				} else if (type == 1) {
					// 印章图片
					MuPDFActivity.signList.remove(DragScaleView.this);
					MuPDFActivity.signView.removeView(DragScaleView.this);
					for (int i = 0; i < MuPDFActivity.signList.size(); i++) {
						DragScaleView view = MuPDFActivity.signList.get(i);
						if (type == 0 || type == 1) {
							if (id==view.id) {
								MuPDFActivity.signList.remove(i);
								MuPDFActivity.signView.removeView(view);
								i--;
							}
						}
					}
				} else {
					// 直接删除
					MuPDFActivity.signList.remove(DragScaleView.this);
					MuPDFActivity.signView.removeView(DragScaleView.this);
				}
			}
		});
	}

	/**
	 * 如果当前view的可见性发生变化，并且可见性变为可见，那么执行下列操作，获取父控件的宽高
	 */
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		// Only the first transition to visible with a parent attached registers the listener. The
		// listener swaps the screen-size defaults for the parent's laid-out size and removes
		// itself.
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
	 * Screen size serves as the bounding area until the parent's real size is known.
	 */
	private void initDatas() {
		// 获取屏幕宽高
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		parentWidth = dm.widthPixels;
		parentHeight = dm.heightPixels;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int right;
		int bottom;
		int eventaction = event.getAction();

		int dx = 0;
		int dy = 0;

		switch (eventaction) {
		case MotionEvent.ACTION_DOWN:
			// 记录触摸点坐标
			preX = (int) event.getRawX();
			preY = (int) event.getRawY();
			// Each new press restarts click detection.
			moveEnvenNumber = 0;
			isOnClickEvent = true;
			Log.e("tag", "activity里面的onTouche会执行");

			break;
		case MotionEvent.ACTION_MOVE:
			moveEnvenNumber++;
			if (moveEnvenNumber > 3) {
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

			// Position is applied through margins, so the parent must lay this view out with
			// RelativeLayout parameters.
			LayoutParams params = (LayoutParams) getLayoutParams();
			params.leftMargin = left;
			params.topMargin = top;

			setLayoutParams(params);
			postInvalidate();

			// 记录坐标
			preX = (int) event.getRawX();
			preY = (int) event.getRawY();

			break;

		default:
			break;
		}
		// While the gesture is still a click candidate, the base class handles the event, so a tap
		// still fires the click listener; once the view has moved, events are consumed.
		return isOnClickEvent ? super.onTouchEvent(event) : true;
	}
}
