/*
 * Builds a popup menu with one row per entry in textList; each row can show an icon, and a tap on
 * it closes the popup and then runs that row's listener. The constructors inflate base_popup, fill
 * ll_parent through addItemtView, then install the result as the content view and set size, focus,
 * outside-touch and animation. textList sets the row count. iconList and listenerList are read at
 * the same indexes, so each must have at least as many entries as textList. iconList may be null,
 * which hides every icon. After construction the setters restyle the shared views and the show
 * methods toggle visibility.
 */
package com.mellezo.ejianli.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mellezo.R;
import com.mellezo.ejianli.utils.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 基本的弹出窗口
 *
 */
public class BasePopWindow extends PopupWindow {
	private Context context;
	private List<String> textList;
	private List<View.OnClickListener> listenerList;
	private List<Integer> iconList;
	/**
	 * Holds every row's TextView in creation order so setTextColor can reach them after the rows
	 * are built.
	 */
	private List<TextView> tvList = new ArrayList<TextView>();
	private LayoutInflater inflater;
	private LinearLayout ll_parent;
	private View conentView;
	private LinearLayout ll_backgroud;

	public BasePopWindow(Context context, List<String> textList,
			List<Integer> iconList, List<View.OnClickListener> listenerList) {
		super(context);
		this.textList = textList;
		this.context = context;
		this.iconList = iconList;
		this.listenerList = listenerList;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent because the popup itself becomes its host through
		// setContentView.
		conentView = inflater.inflate(R.layout.base_popup, null);
		ll_parent = (LinearLayout) conentView
				.findViewById(R.id.ll_parent_base_popup);
		ll_backgroud = (LinearLayout) conentView
				.findViewById(R.id.ll_base_popup);
		// Must run after ll_parent is looked up, since each row is added to it.
		addItemtView();
		setContentView(conentView);
		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.update();
		// A colour value of 0 is fully transparent, so only the inflated layout's own backgrounds
		// show.
		ColorDrawable dw = new ColorDrawable(0);
		this.setBackgroundDrawable(dw);
		// 设置弹出动画
		this.setAnimationStyle(R.style.AnimationPreview);
	}
	
	//type=1 为普通全局变量，type=2为设置的长度和宽度，type=3父布局包裹内容
	public BasePopWindow(Context context, List<String> textList,
			List<Integer> iconList, List<View.OnClickListener> listenerList,int type,int width,int height) {
		super(context);
		this.textList = textList;
		this.context = context;
		this.iconList = iconList;
		this.listenerList = listenerList;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(R.layout.base_popup, null);
		ll_parent = (LinearLayout) conentView
				.findViewById(R.id.ll_parent_base_popup);
		ll_backgroud = (LinearLayout) conentView
				.findViewById(R.id.ll_base_popup);
		addItemtView();
		setContentView(conentView);
		// Any type value other than 1, 2 or 3 skips every sizing call here.
		switch (type){
		case 1:
			this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			break;
		case 2:
			// For type 2 the same width and height go both on the inner row container and on the
			// popup window, so the two stay the same size.
			ViewGroup.LayoutParams lp=ll_parent.getLayoutParams();
			lp.width=width;
			lp.height=height;
			ll_parent.setLayoutParams(lp);
			this.setWidth(width);
			this.setHeight(height);
			break;
		case 3://父布局包裹内容
			this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			// Type 3 keeps the wrap-content size but adds top padding above the first row.
			ll_parent.setPadding(0, Util.dip2px(context, 10), 0, 0);
			break;
		}
		
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.update();
		ColorDrawable dw = new ColorDrawable(0);
		this.setBackgroundDrawable(dw);
		// 设置弹出动画
		this.setAnimationStyle(R.style.AnimationPreview);
	}

	/**
	 * Each row is built from item_base_popup, and index i picks its text, icon and listener. The
	 * separator is hidden only on the last row. For example, with three texts the lines under rows
	 * 0 and 1 show and the one under row 2 is gone.
	 */
	private void addItemtView() {
		int size = textList.size();
		for (int i = 0; i < size; i++) {
			View view = inflater.inflate(R.layout.item_base_popup, null);
			TextView tv = (TextView) view
					.findViewById(R.id.tv_item_base_popup);
			ImageView iv = (ImageView) view.findViewById(R.id.iv_item_base_popup);
			tvList.add(tv);
			View v_line=view.findViewById(R.id.v_line_item_base_popup);
			if(size-1==i){
				v_line.setVisibility(View.GONE);
			}else{
				v_line.setVisibility(View.VISIBLE);
			}
			// A null iconList hides the ImageView rather than leaving it empty.
			if (iconList != null) {
				iv.setImageResource(iconList.get(i));
			}else{
				iv.setVisibility(View.GONE);
			}
			tv.setText(textList.get(i));
			// listenerList itself must be non-null, but a null entry is allowed: the row then only
			// dismisses.
			final View.OnClickListener listener = listenerList.get(i);
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Dismissing first means the popup is already closing when the caller's
					// listener runs.
					dismiss();
					if (listener != null) {
						listener.onClick(v);
					}
				}
			});
			ll_parent.addView(view);
		}
	}

	/** 显示popupWindow **/
	public void showPopupWindow(View parent) {
		// Acts as a toggle: a second call while showing closes the popup instead of showing it
		// again.
		if (!this.isShowing()) {
			this.showAsDropDown(parent,0,0);
		} else {
			this.dismiss();
		}
	}
	
	/** 显示popupWindow在父布局的中间位置 **/
	public void showPWinParentCenter(View parent) {
		if (!this.isShowing()) {
			this.showAtLocation(parent, Gravity.CENTER, 0, 0);
		} else {
			this.dismiss();
		}
	}
	
	/**
	 * 设置背景颜色色
	 * 
	 * @param color
	 */
	public void setPWBackground(int color) {
		// Colours the whole inflated root, unlike setBackgroudResouce, which targets only the
		// inner ll_base_popup layout.
		conentView.setBackgroundColor(color);
	}
	
	/** 设置文字颜色 **/
	public void setTextColor(int color) {
		for (TextView tv : tvList) {
			tv.setTextColor(color);
		}
	}
	
	/**
	 * Replaces the background of the inner ll_base_popup layout with a resource, leaving the root
	 * view's colour alone.
	 */
	public void setBackgroudResouce(int resouceId){
		ll_backgroud.setBackgroundResource(resouceId);
	}
}
