/*
 * Hosts four AddressFragment pages in a MainViewPager, built with the unit types "1" to "4" in
 * that order. Four buttons act as tabs: each click highlights that button through selectedButton
 * and moves the pager to the matching page. onCreate binds the views before it sets listeners and
 * builds the pager, since both use those fields.
 */
package com.mellezo.ejianli.ui.dynamicmanagement;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.mellezo.R;
import com.mellezo.ejianli.ui.BaseActivity;
import com.mellezo.ejianli.view.MainViewPager;

import java.util.ArrayList;

public class AddressMainActivity extends BaseActivity{

	private ImageView iv_back;
	private Button btn_shejidanwei;
	private Button btn_jianli;
	private Button btn_shigong;
	private Button btn_jiafang;
	private MainViewPager vp_month;
	private String token;
	private String project_group_id;
	private String unit_id;
	private String unit_type;
	private String user_level;
	/**
	 * The list index is the pager position; the adapter reads pages straight from this list.
	 */
	private ArrayList<AddressFragment> fragments = new ArrayList<AddressFragment>(); 
	private String type = "0";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setViewLoad(R.layout.activity_address_main, R.id.rl_head,R.id.vp_month);
		bindViews();
		bindListener();
		initData();
		initViewPager();
	}

	private void initViewPager() {
		// Each type string becomes the fragment's unit_type query parameter, so position 0 lists
		// type "1", position 1 type "2", and so on.
		AddressFragment jianliFragment = new AddressFragment("1");
		AddressFragment shigongFragment = new AddressFragment("2");
		AddressFragment jiafangFragment = new AddressFragment("3");
		AddressFragment shejiwenjianFragment = new AddressFragment("4");
		fragments.add(jianliFragment);
		fragments.add(shigongFragment);
		fragments.add(jiafangFragment);
		fragments.add(shejiwenjianFragment);
		AddressAdapter addressAdapter = new AddressAdapter(getSupportFragmentManager());
		vp_month.setAdapter(addressAdapter);
		// The first highlighted button has to match page 0, which is shown first.
		selectedButton(btn_jianli);
		vp_month.setCurrentItem(0);
	}

	private void initData() {

	}

	private void bindListener() {
		btn_jianli.setOnClickListener(this);
		btn_shigong.setOnClickListener(this);
		btn_jiafang.setOnClickListener(this);
		btn_shejidanwei.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		
	}

	private void bindViews() {
		btn_jianli = (Button) findViewById(R.id.btn_jianli);
		btn_shigong=(Button) findViewById(R.id.btn_shigong);
		btn_jiafang=(Button) findViewById(R.id.btn_jiafang);
		btn_shejidanwei=(Button) findViewById(R.id.btn_shejidanwei); 
		iv_back=(ImageView) findViewById(R.id.iv_back);
		vp_month = (MainViewPager) findViewById(R.id.vp_month);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Button-to-page mapping: btn_jianli goes to 0, btn_shigong to 1, btn_jiafang to 2 and
		// btn_shejidanwei to 3, matching the order of initViewPager.
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
		break;
		case R.id.btn_jianli:
			selectedButton(btn_jianli);
			type = "1";
			vp_month.setCurrentItem(0);
			break;
		case R.id.btn_shigong:
			selectedButton(btn_shigong);
			type = "2";
			vp_month.setCurrentItem(1);
			break;
		case R.id.btn_jiafang:
			selectedButton(btn_jiafang);
			type="3";
			vp_month.setCurrentItem(2);
			break;
		case R.id.btn_shejidanwei:
			selectedButton(btn_shejidanwei);
			type="4";
			vp_month.setCurrentItem(3);
			break;

		default:
			break;
		}
	}
	
	/**
	 * All four buttons are cleared to unselected white text, then only the given button is marked
	 * selected with red text, so exactly one tab looks active.
	 */
	private void selectedButton(Button button){
		btn_jianli.setSelected(false);
		btn_shigong.setSelected(false);
		btn_jiafang.setSelected(false);
		btn_shejidanwei.setSelected(false);
		btn_jianli.setTextColor(getResources().getColor(R.color.white));
		btn_shigong.setTextColor(getResources().getColor(R.color.white));
		btn_jiafang.setTextColor(getResources().getColor(R.color.white));
		btn_shejidanwei.setTextColor(getResources().getColor(R.color.white));
		button.setSelected(true);
		button.setTextColor(getResources().getColor(R.color.bg_red));
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		
	}

	/**
	 * FragmentPagerAdapter calls getItem only when the fragment manager holds no fragment for that
	 * position, and otherwise reuses the one it has.
	 */
	class AddressAdapter extends FragmentPagerAdapter{

		public AddressAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
		
	}
	
	

}
