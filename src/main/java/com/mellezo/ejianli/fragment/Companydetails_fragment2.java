/*
 * Lists the project groups of a unit in pages of 20, adding each page to one list that backs a
 * CompanyProjectAdapter. initData fetches the first page. After that, the scroll listener asks for
 * the next page when the list comes to rest with the footer row in view, no request running and
 * the footer spinner still shown. getData works out the page number from how many groups are held
 * and keeps loading true while its request is open. A page shorter than 20 hides the spinner,
 * which stops any further loads.
 */
package com.mellezo.ejianli.fragment;

import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellezo.R;
import com.mellezo.ejianli.adapter.CompanyProjectAdapter;
import com.mellezo.ejianli.bean.OtherUnitProject;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.JsonUtils;
import com.mellezo.ejianli.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Companydetails_fragment2 extends BaseFragment {

	private ListView lv_company_project;
	private OtherUnitProject otherproject;
	/**
	 * The adapter is built on this same list instance, so appending to it and calling
	 * notifyDataSetChanged updates the screen.
	 */
	private List<OtherUnitProject.MsgEntity.GroupsEntity>groups = new ArrayList<>();
	private ProgressBar pb_foot_loading;
	private TextView tv_foot_loading;
	private CompanyProjectAdapter companyProjectAdapter;
	private boolean loading; //判断是否正在加载更多
	/**
	 * Recomputed from groups.size() on every getData call.
	 */
	private int pageIndex;
	
	@Override
	public View initView() {
		View view = View.inflate(activity, R.layout.comdetails_fragment2, null);
		lv_company_project = (ListView)view.findViewById(R.id.comdetails_frag_listView1);
		//添加listview底部的视图添加到listView中
		View footview=View.inflate(activity, R.layout.foot_view, null);
		pb_foot_loading = (ProgressBar)footview.findViewById(R.id.pb_foot_loading);
		tv_foot_loading = (TextView)footview.findViewById(R.id.tv_foot_loading);
		// The footer is added before setAdapter, which older Android versions require.
		lv_company_project.addFooterView(footview);
		//直接调用适配器，不用每次去调用
		companyProjectAdapter = new CompanyProjectAdapter(activity,groups);
		lv_company_project.setAdapter(companyProjectAdapter);
		//列表的滚动事件
		lv_company_project.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			// The footer follows the last item, so it sits at position groups.size(). Example:
			// with 20 groups it is position 20, and getLastVisiblePosition() == 20 means the
			// footer is on screen.
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				//记录状态静止时最后一条显示的位置。
				//1.静止
				//2加载更多动画显示正在显示
				//3.不能重复加载状态
				
				if(scrollState==SCROLL_STATE_IDLE &&
						!loading&&
						lv_company_project.getLastVisiblePosition()==groups.size()&&
						pb_foot_loading.isShown()){
					Log.i("meet", "加载更多");
					getData();
				}
				
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
				
			}
		});
		
		
		return view;
	}
	
	@Override
	public void initData() {
		super.initData();
		// Fetches page 1 when the fragment first sets up its data.
		getData();
	
	}

	private void getData() {
		// Set before the request so the scroll listener cannot start a second one while this one
		// is open.
		loading = true;
		String token = SpUtils.getInstance(activity).get("token", null);
		String unit_id = activity.getIntent().getStringExtra("unitId");
		String url = ConstantUtils.getProjectGroupsOfUnit;
		//每次传入数据,可以根据总的数据 除以 每页返回加1
		pageIndex = groups.size()/20+1;
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		params.addQueryStringParameter("unit_id",unit_id);
		params.addQueryStringParameter("pageIndex",""+pageIndex);
		params.addQueryStringParameter("pageSize","20");
		
		httpUtils.send(HttpRequest.HttpMethod.GET,url,params,new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String error) {
				Log.i("companyDetail", error.toString());
				// Clearing the flag lets a later scroll try the same page again.
				loading = false;
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Log.i("companyDetail", arg0.result);
				try {
					JSONObject json = new JSONObject(arg0.result);
					String code = json.getString("errcode");
					String msg  = json.getString("msg");
					if(code.equals("200")){
						otherproject = JsonUtils.ToGson(arg0.result, OtherUnitProject.class);
						groups.addAll(otherproject.getMsg().getGroups());
						//列表的数据小于每页的数据 隐藏进度条
						if (otherproject.getMsg().getGroups().size()<20) {
							pb_foot_loading.setVisibility(View.GONE);
							tv_foot_loading.setText("没有更多数据了");
						}
						//告诉适配器去更数据
						companyProjectAdapter.notifyDataSetChanged();
						loading = false;
					}
				} catch (JSONException e) {
					
					e.printStackTrace();
				}
				// Also runs after a non-200 code or a parse error, so every successful callback
				// clears loading.
				loading = false;
				
			}
		});
		
		
	}

}
