/*
 * Shows a company's people in a list that loads 20 at a time from the users-of-units endpoint and
 * appends each page. initView builds the list with a footer that holds a progress bar and a text,
 * and binds an adapter to the shared users list. initData clears that list and fetches the first
 * page. Later pages load when scrolling stops with the footer visible, no request out, and the
 * footer's progress bar still shown. A page shorter than 20 hides that bar, which ends further
 * loading.
 */
package com.mellezo.ejianli.fragment;

import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellezo.R;
import com.mellezo.ejianli.adapter.CompanyPeopleAdapter;
import com.mellezo.ejianli.bean.CompanyPeople;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.JsonUtils;
import com.mellezo.ejianli.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Companydetails_fragment3 extends BaseFragment {

	private ListView lv_company_people;
	@Override
	public View initView() {
		View view = View.inflate(activity, R.layout.comdetails_fragment3, null);
		lv_company_people = (ListView) view.findViewById(R.id.lv_company_people);


		View footview = View.inflate(activity, R.layout.foot_view, null);
		pb_foot_loading = (ProgressBar) footview.findViewById(R.id.pb_foot_loading);
		tv_foot_loading = (TextView) footview.findViewById(R.id.tv_foot_loading);
		// The footer sits at list position users.size(), after every user row, so the scroll check
		// below can tell when it has come into view.
		lv_company_people.addFooterView(footview);


		companypeopleAdpter = new CompanyPeopleAdapter(activity, users);
		lv_company_people.setAdapter(companypeopleAdpter);

		lv_company_people.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// The loading flag blocks a second request while one is out. It is cleared
					// once the request ends.
					if (!loading) {
						// True only when the footer is the last visible row; with 40 users that is
						// position 40.
						if (lv_company_people.getLastVisiblePosition() == users.size() ) {
							// The bar is hidden once a short page arrives, so this test stops
							// requests after the last page.
							if (pb_foot_loading.isShown()){
								Log.i("meet", "加载更多");
								getData();
							}
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		return view;
	}

	private int pageIndex;
	private TextView tv_foot_loading;
	private ProgressBar pb_foot_loading;
	private List<CompanyPeople.MsgEntity.UsersEntity> users = new ArrayList<>();
	private CompanyPeople companypeople;
	private CompanyPeopleAdapter companypeopleAdpter;
	private boolean loading;


	@Override
	public void initData() {
		super.initData();
		users.clear();
		getData();
	}

	private void getData() {
		loading = true;
		String token = SpUtils.getInstance(activity).get("token", null);
		String unit_id = activity.getIntent().getStringExtra("unitId");
		String url = ConstantUtils.getUsersOfUnits;
		// Derives the next page from how many users are held: 0 gives page 1 and 40 gives page 3.
		// This works only if every earlier page returned a full 20.
		pageIndex = users.size() / 20 + 1;

		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		params.addQueryStringParameter("unit_id", unit_id);
		params.addQueryStringParameter("pageIndex",pageIndex+"");
		params.addQueryStringParameter("pageSize","20");
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException e, String s) {
				Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
				loading = false;

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Cleared before parsing, so a response that fails to parse still lets the next
				// scroll ask again.
				loading = false;
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String errcode = json.getString("errcode");
					String msg = json.getString("msg");
					// Any other code leaves the list and footer as they were.
					if (errcode.equals("200")){
						companypeople = JsonUtils.ToGson(responseInfo.result, CompanyPeople.class);
						users.addAll(companypeople.getMsg().getUsers());
						// Fewer than 20 rows means there is no further page; for example, 7 rows
						// on page 3 end loading.
						if (companypeople.getMsg().getUsers().size()<20){
							pb_foot_loading.setVisibility(View.GONE);
							tv_foot_loading.setText("没有更多数据了");
						}
						companypeopleAdpter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

}
