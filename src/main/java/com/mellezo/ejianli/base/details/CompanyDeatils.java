/*
 * Shows one company's details in an activity: three tabs (introduction, projects, employees) sit
 * above a ViewPager holding three fragments. Tapping a tab and swiping the pager both end in
 * setTab, which keeps the highlight in step with the page. onCreate builds the views and pager,
 * selects tab 0, and then requests the company with a GET. The GET sends the saved token as
 * Authorization and the unitId extra both as a query parameter and as a URL suffix. On success the
 * header texts and logo are filled in, and the numeric company type is mapped to a label.
 */
package com.mellezo.ejianli.base.details;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellezo.R;
import com.mellezo.ejianli.adapter.CompanyDetailsAdapter;
import com.mellezo.ejianli.adapter.CompanyFragmentPagerAdapter;
import com.mellezo.ejianli.bean.ComInfo;
import com.mellezo.ejianli.bean.ComUnit;
import com.mellezo.ejianli.fragment.Companydetails_fragment1;
import com.mellezo.ejianli.fragment.Companydetails_fragment2;
import com.mellezo.ejianli.fragment.Companydetails_fragment3;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.JsonUtils;
import com.mellezo.ejianli.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;

public class CompanyDeatils extends FragmentActivity implements View.OnClickListener,
		ViewPager.OnPageChangeListener {

	private TextView introduction, project, employee;
	private List<ComUnit> data;
	private TextView text1, text2, text3, text4;
	private ImageView details_img_1;
	private String result;
	private CompanyDetailsAdapter comadaAdapter;
	private BitmapUtils bitmaputils;
	private Context context;
	private ComInfo comInfo;

	private ImageView ivBottomLine;

	private ViewPager mPager;// 页卡内容
	private ArrayList<Fragment> list = new ArrayList<Fragment>();// Fragment数组界面
	private CompanyFragmentPagerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.company_details);

		// This order matters: InitTextView finds mPager, InitViewPage sets its adapter, and
		// setSelect needs both the tabs and the adapter.
		InitTextView();
		InitViewPage();
		setSelect(0);

		String token = SpUtils.getInstance(this).get("token", null);
		String unitId = (getIntent().getStringExtra("unitId"));
		Log.i("QW", "" + unitId);
		// String concatenation turns a missing extra into the text "null", so the request still
		// goes out, with unit_id=null.
		String unit_id = "" + unitId;

		HttpUtils http = new HttpUtils();

		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		params.addQueryStringParameter("unit_id", unit_id);
		String url = ConstantUtils.companyDetals + unitId;
		http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// On failure a toast is shown, and the header views keep their layout defaults.
				Log.e("ComInfo", "" + arg1, arg0);
				Toast.makeText(getApplicationContext(), "加载公司信息失败，请稍后重试",
						Toast.LENGTH_SHORT).show();

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseinfor) {
				result = responseinfor.result;
				comInfo = JsonUtils.ToGson(responseinfor.result, ComInfo.class);
				Log.i("ComInfo", result);
				// When the response has no unit, only a toast is shown and no view is filled in.
				if (comInfo.getMsg().getUnit() == null) {
					Toast.makeText(getApplicationContext(), "暂时没有此公司任何数据", Toast.LENGTH_SHORT)
							.show();
				} else {
					text1.setText(comInfo.getMsg().getUnit().getName());
					text2.setText(comInfo.getMsg().getUnit().getP_type());
					// The fallback drawable is shown when the logo cannot be loaded.
					bitmaputils = new BitmapUtils(getApplicationContext());
					bitmaputils
							.configDefaultLoadFailedImage(R.drawable.unitdefaulticon);
					bitmaputils.display(details_img_1, comInfo.getMsg()
							.getUnit().getImg());
					// Type codes 1 to 8 each map to a label; any other code leaves text3 with its
					// previous text.
					if (comInfo.getMsg().getUnit().getType() == 1) {
						text3.setText("开发商-集团公司");
					} else if (comInfo.getMsg().getUnit().getType() == 2) {
						text3.setText("施工方-总包");
					} else if (comInfo.getMsg().getUnit().getType() == 3) {
						text3.setText("施工方分包");
					} else if (comInfo.getMsg().getUnit().getType() == 4) {
						text3.setText("监理公司");
					} else if (comInfo.getMsg().getUnit().getType() == 5) {
						text3.setText("质监站公司");
					} else if (comInfo.getMsg().getUnit().getType() == 6) {
						text3.setText("设计院公司");
					} else if (comInfo.getMsg().getUnit().getType() == 7) {
						text3.setText("开发商-城市公司");
					} else if (comInfo.getMsg().getUnit().getType() == 8) {
						text3.setText("开发商-项目公司");
					}
					text4.setText(comInfo.getMsg().getUnit().getScale());

				}
			}
		});
	}

	private void InitTextView() {
		introduction = (TextView) findViewById(R.id.details_introduction);
		project = (TextView) findViewById(R.id.details_project);
		employee = (TextView) findViewById(R.id.details_employee);
		text1 = (TextView) findViewById(R.id.details_text_1);
		text2 = (TextView) findViewById(R.id.details_text_2);
		text3 = (TextView) findViewById(R.id.details_text_5);
		text4 = (TextView) findViewById(R.id.details_text_8);
		details_img_1 = (ImageView) findViewById(R.id.details_img_1);

		introduction.setOnClickListener(this);
		project.setOnClickListener(this);
		employee.setOnClickListener(this);
		mPager = (ViewPager) findViewById(R.id.vPager);
		// Swipes report page changes here, so the tab highlight follows the pager.
		mPager.setOnPageChangeListener(this);
	}

	private void InitViewPage() {
		Fragment fg1 = new Companydetails_fragment1();
		Fragment fg2 = new Companydetails_fragment2();
		Fragment fg3 = new Companydetails_fragment3();
		list.add(fg1);
		list.add(fg2);
		list.add(fg3);

		adapter = new CompanyFragmentPagerAdapter(
				getSupportFragmentManager(), list);

		mPager.setAdapter(adapter);
		// With only three pages, a limit of 3 keeps every fragment alive while the user switches
		// tabs.
		mPager.setOffscreenPageLimit(3);
		mPager.setCurrentItem(0);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		// The highlight is taken from the pager's current item, so it matches the page actually
		// shown.
		int selectView = mPager.getCurrentItem();
		setTab(selectView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.details_introduction:
			setSelect(0);
			break;
		case R.id.details_project:
			setSelect(1);
			break;
		case R.id.details_employee:
			setSelect(2);
			break;
		default:
			break;
		}

	}

	/**
	 * Used for tab taps. If the page changes, onPageSelected calls setTab again with the same
	 * index, which only repaints the same state.
	 */
	private void setSelect(int i) {
		setTab(i);
		mPager.setCurrentItem(i);
	}

	private void reSetTextColor() {
		introduction.setTextColor(Color.GRAY);
		project.setTextColor(Color.GRAY);
		employee.setTextColor(Color.GRAY);
	}

	private void resetImg() {
		introduction.setBackgroundResource(R.drawable.com_tab_normal);
		project.setBackgroundResource(R.drawable.com_tab_normal);
		employee.setBackgroundResource(R.drawable.com_tab_normal);

	}

	/**
	 * All three tabs are first reset to gray text and the normal background, then one is
	 * highlighted. For example, i = 1 turns only the projects tab red, and an index outside 0 to 2
	 * leaves all three gray.
	 */
	private void setTab(int i) {
		reSetTextColor();
		resetImg();
		switch (i) {
		case 0:
			introduction.setTextColor(Color.RED);
			introduction.setBackgroundResource(R.drawable.com_tab_red);
			break;
		case 1:
			project.setTextColor(Color.RED);
			project.setBackgroundResource(R.drawable.com_tab_red);
			break;
		case 2:
			employee.setTextColor(Color.RED);
			employee.setBackgroundResource(R.drawable.com_tab_red);
			break;

		default:
			break;
		}
	}
}
