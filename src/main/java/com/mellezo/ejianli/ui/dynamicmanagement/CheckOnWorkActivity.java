/*
 * Shows two WorkFragment pages, with types "1" and "2", behind two tab buttons in a MainViewPager.
 * After a recreation, pages the fragment manager already holds are reused. The header shows either
 * a menu icon opening a two-entry popup (project admin == 1) or a direct link to the record
 * screen. Those screens are started with request code 10001; when a result with data comes back,
 * resultCode 10004 closes this activity and any other code is forwarded to both pages.
 */
package com.mellezo.ejianli.ui.dynamicmanagement;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mellezo.R;
import com.mellezo.ejianli.ui.BaseActivity;
import com.mellezo.ejianli.utils.CallBackValue;
import com.mellezo.ejianli.utils.Util;
import com.mellezo.ejianli.view.BasePopWindow;
import com.mellezo.ejianli.view.MainViewPager;

import java.util.ArrayList;
import java.util.List;

public class CheckOnWorkActivity extends BaseActivity implements CallBackValue{

	private Button btn_work;
	private Button btn_out;
	private RelativeLayout iv_back_design_change;
	private ImageView iv_more;
	private MainViewPager vp_change;
	private RelativeLayout rl_more;
	private ArrayList<WorkFragment> fragments = new ArrayList<WorkFragment>(); 
	/**
	 * Kept so onActivityResult can forward results to the exact instances attached to the pager.
	 */
	WorkFragment workFragment1;
	WorkFragment workFragment2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setViewLoad(R.layout.activity_checkon_work, R.id.rl_head_chage,R.id.vp_change);
		bindViews();
		bindListener();
		// The pager must exist before this call, because findOrCreatePage builds its lookup tag
		// from the pager's view id.
		initViewPager();
		initDatas();
	}

	private void initViewPager() {
		workFragment1 = findOrCreatePage(0, "1");
		workFragment2 = findOrCreatePage(1, "2");
		fragments.add(workFragment1);
		fragments.add(workFragment2);
		DesignChangeAdapter designChangeAdapter = new DesignChangeAdapter(getSupportFragmentManager());
		vp_change.setAdapter(designChangeAdapter);
		selectedButton(btn_work);
		vp_change.setCurrentItem(0);
	}

	private WorkFragment findOrCreatePage(int position, String type) {
		// Reuses the page the fragment manager restored after recreation, if there is one.
		Fragment f = getSupportFragmentManager().findFragmentByTag("android:switcher:" + vp_change.getId() + ":" + position);
		if (f instanceof WorkFragment) {
			return (WorkFragment) f;
		}
		return new WorkFragment(type);
	}

	private void initDatas() {
		// Admins (admin == 1) get the menu icon, and everyone else gets only the direct record
		// link.
		if(Util.getCurrentProject(context).admin == 1){
			iv_more.setVisibility(View.VISIBLE);
			rl_more.setVisibility(View.GONE);
		}else{
			iv_more.setVisibility(View.GONE);	
			rl_more.setVisibility(View.VISIBLE);	
		}
	}

	private void bindListener() {
		btn_work.setOnClickListener(this);
		btn_out.setOnClickListener(this);
		iv_back_design_change.setOnClickListener(this);
		iv_more.setOnClickListener(this);
		rl_more.setOnClickListener(this);
	}

	private void bindViews() {
		btn_work = (Button) findViewById(R.id.btn_work);
		btn_out=(Button) findViewById(R.id.btn_out);
		iv_back_design_change=(RelativeLayout) findViewById(R.id.iv_back_design_change);
		iv_more=(ImageView) findViewById(R.id.iv_more);
		vp_change=(MainViewPager) findViewById(R.id.vp_change);
		rl_more = (RelativeLayout) findViewById(R.id.rl_more);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_back_design_change:
			finish();
			break;
		case R.id.btn_work:
			selectedButton(btn_work);
			vp_change.setCurrentItem(0);
			break;
		case R.id.btn_out:
			selectedButton(btn_out);
			vp_change.setCurrentItem(1);
			break;
		case R.id.iv_more:
			//弹出Popuwindow
			showChoosePW() ;
			break;
		case R.id.rl_more:
			// Does the same as the popup's first entry, so non-admins reach the record screen in
			// one tap.
			Intent intent = new Intent(CheckOnWorkActivity.this, CheckOnWorkNoteActivity.class);
			intent.putExtra("project_group_id", Util.getCurrentProject(context).project_group_id);
			startActivityForResult(intent, 10001);
			break;
		default:
			break;
		}
	}

	private void showChoosePW() {
		// The three lists are parallel: label, icon and listener at the same index form one menu
		// entry, so their order must match.
		List<String> list = new ArrayList<String>();
		List<Integer> iconList = new ArrayList<Integer>();
		List<View.OnClickListener> listenerList = new ArrayList<View.OnClickListener>();
		
		list.add("我的记录");
		list.add("考勤查询");
		
		listenerList.add(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CheckOnWorkActivity.this, CheckOnWorkNoteActivity.class);
				intent.putExtra("project_group_id", Util.getCurrentProject(context).project_group_id);
				startActivityForResult(intent, 10001);
			}
		});
		listenerList.add(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CheckOnWorkActivity.this, CheckOnWorkQueryActivity.class);
				intent.putExtra("project_group_id", Util.getCurrentProject(context).project_group_id);
				startActivityForResult(intent, 10001);
			}
		});

		// The icons are added in the same order as the labels above.
		iconList.add(R.drawable.work_my_record);
		iconList.add(R.drawable.work_see);

		BasePopWindow pw = new BasePopWindow(context, list,iconList, listenerList ,3, 0, 0);
		pw.setTextColor(getResources().getColor(R.color.white));
		pw.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_change_pw)) ;
		pw.showPopupWindow(iv_more);
	}
	
	/**
	 * Both tabs are reset to unselected orange text, then the chosen one is marked selected with
	 * white text.
	 */
	private void selectedButton(Button button){
		btn_work.setSelected(false);
		btn_out.setSelected(false);
		btn_work.setTextColor(getResources().getColor(R.color.orange));
		btn_out.setTextColor(getResources().getColor(R.color.orange));
		button.setSelected(true);
		button.setTextColor(getResources().getColor(R.color.white));
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results without data are ignored; resultCode 10004 from a launched screen closes this
		// activity as well.
		if(data != null){
			if(resultCode == 10004){
				finish();
			}else{
				// Both pages receive every other result, whichever one is showing.
				workFragment1.onActivityResult(requestCode, resultCode, data);
				workFragment2.onActivityResult(requestCode, resultCode, data);
			}
		}
		
	}

	class DesignChangeAdapter extends FragmentPagerAdapter{

		public DesignChangeAdapter(FragmentManager fm) {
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

	/**
	 * The value must be an Integer: any other type throws ClassCastException, and null throws
	 * NullPointerException when it is unboxed.
	 */
	@Override
	public void SendMessageValue(Object strValue) {
		 ((Integer) strValue).intValue();
	}
}
