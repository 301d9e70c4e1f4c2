/*
 * Shows two history fragments in a ViewPager, with two radio buttons acting as tabs that stay in
 * step with the pager. A button click goes through setSelect, which styles the tab and moves the
 * pager. A swipe fires onPageSelected, which only restyles the tab. setTab resets both buttons to
 * gray and the normal background, then marks the current index red.
 */
package com.mellezo.ejianli.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.mellezo.R;
import com.mellezo.ejianli.adapter.HistoryFragmentPageAdapter;
import com.mellezo.ejianli.fragment.HistoryEvaluationFragment1;
import com.mellezo.ejianli.fragment.HistoryEvaluationFragment2;

import java.util.ArrayList;

public class HistoricalEvaluation extends FragmentActivity implements
		View.OnClickListener,ViewPager.OnPageChangeListener {
	private RelativeLayout layout1;
	private RadioButton rb1;
	private RadioButton rb2;
	private ViewPager vp;
	private ArrayList<Fragment> list;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_evaluation);
		layout1 = (RelativeLayout) findViewById(R.id.history_evaluation_layout1);
		rb1 = (RadioButton) findViewById(R.id.history_evaluation_rb2);
		rb2 = (RadioButton) findViewById(R.id.history_evaluation_rb4);
		
		
		layout1.setOnClickListener(new android.view.View.OnClickListener() {

			public void onClick(View v) {
				finish();

			}
		});
		// InitViewPage must run before setSelect(0), because setSelect reads vp.
		InitViewPage();
		InitTextView();
		setSelect(0);

	}

	private void InitTextView() {
		rb1 = (RadioButton) findViewById(R.id.history_evaluation_rb2);
		rb2 = (RadioButton) findViewById(R.id.history_evaluation_rb4);
		rb1.setOnClickListener(this);
		rb2.setOnClickListener(this);
		
	}

	private void InitViewPage() {
		vp = (ViewPager) findViewById(R.id.history_evaluation_vp);
		
		list = new ArrayList<Fragment>();
		Fragment tab1 = new HistoryEvaluationFragment1();
		Fragment tab2 = new HistoryEvaluationFragment2();
		// The order is reversed: index 0, on rb1, shows HistoryEvaluationFragment2, and index 1,
		// on rb2, shows HistoryEvaluationFragment1.
		list.add(tab2);
		list.add(tab1);
		vp.setAdapter(new HistoryFragmentPageAdapter(getSupportFragmentManager(),
				list));
		
		vp.setCurrentItem(0);
		vp.setOnPageChangeListener(this);
	}

	

	public void onPageScrollStateChanged(int arg0) {
		
	}

	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	/**
	 * Swipes only restyle the buttons; vp.getCurrentItem() already equals the selected position
	 * here.
	 */
	public void onPageSelected(int position) {
		int currentItem = vp.getCurrentItem();
		setTab(currentItem);
		
	}

	

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.history_evaluation_rb2:
			setSelect(0);
			break;
		case R.id.history_evaluation_rb4:
			setSelect(1);
			break;
	}
	}
		/**
		 * When the page changes, onPageSelected calls setTab again, so the styling for one click
		 * may run twice.
		 */
		private void setSelect(int i) {

			setTab(i);
			vp.setCurrentItem(i);
		}

		private void reSetTextColor() {
			rb1.setTextColor(Color.GRAY);
			rb2.setTextColor(Color.GRAY);
			
			

		}

		private void resetImg() {
			rb1.setBackgroundResource(R.drawable.com_tab_normal);
			rb2.setBackgroundResource(R.drawable.com_tab_normal);
			

		}

		/**
		 * An index other than 0 or 1 leaves both buttons gray.
		 */
		private void setTab(int currentItem) {
			reSetTextColor();
			resetImg();
			switch (currentItem) {
			case 0:
				rb1.setTextColor(Color.RED);
				rb1.setBackgroundResource(R.drawable.com_tab_red);
				break;
			case 1:
				rb2.setTextColor(Color.RED);
				rb2.setBackgroundResource(R.drawable.com_tab_red);
				break;
			
			}

		}

	
	
	}
