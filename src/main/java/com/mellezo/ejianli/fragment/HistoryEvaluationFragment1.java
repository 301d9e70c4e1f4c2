/*
 * Pages through a user's appraisals, 20 per page, in a list that loads more on pull. The user is
 * the intent's "otheruserid" extra when present, else the stored "user_id", and the stored token
 * goes in the Authorization header. initView turns off pull refresh and fetches page 1, and
 * onLoadMore raises pageIndex and fetches again. Page 1 drives the base fragment's loading, empty,
 * no-network and success states. Later pages append to the list and report problems by toast. Once
 * pageIndex reaches the server's totalPage, load-more is turned off.
 */
package com.mellezo.ejianli.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellezo.R;
import com.mellezo.ejianli.adapter.HistoryEvaluateAdapter;
import com.mellezo.ejianli.bean.HistoryEvaluateInfo;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.view.XListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryEvaluationFragment1 extends BaseFragment implements XListView.IXListViewListener {
	private XListView xlistView;
	private Context context;
	private int pageIndex = 1;
	private int pageSize = 20;
	private int totalPage = 0;
	private List<HistoryEvaluateInfo.MsgEntity.AppraisalsEntity> appraisals;
	private HistoryEvaluateAdapter adapter;
	private ListView listView1;
	private ProgressDialog progressDialog;

	@Override
	public View initView() {
		View view = createViewLoad(R.layout.history_evaluation_fragment1, 0, R.id.history_evaluation_listView1);
		context = getActivity();
		xlistView = (XListView) view.findViewById(R.id.history_evaluation_listView1);
		xlistView.setPullRefreshEnable(false);
		xlistView.setPullLoadEnable(true);
		xlistView.setXListViewListener(this);
		getData();
		return view;
	}

	private void getData() {
		String token = SpUtils.getInstance(getActivity()).getString("token", null);
		String user_id = getActivity().getIntent().hasExtra("otheruserid") ? getActivity().getIntent().getStringExtra("otheruserid") : SpUtils.getInstance(getActivity()).getString("user_id", null);
			// Only the first page shows the full loading state; later pages rely on the list's own
			// load-more footer.
			if (pageIndex == 1) {
				loadStart();
			}

		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		params.addQueryStringParameter("user_id", user_id);
		params.addQueryStringParameter("pageIndex", pageIndex+"");
		params.addQueryStringParameter("pageSize", pageSize+"");
		httpUtils.send(HttpRequest.HttpMethod.GET, ConstantUtils.getAppraisalsOfUser, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				if (pageIndex == 1) {
					loadNonet();
					Toast.makeText(context, "请检查网络是否连接，然后重试", 2000).show();
				} else {
					// Steps pageIndex back so the next load-more asks for the same page again.
					pageIndex--;
					Toast.makeText(context, "加载更多失败", 2000).show();
					xlistView.stopLoadMore();
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String resul = arg0.result;
				try {
					JSONObject jsonObject = new JSONObject(arg0.result);
					String errcode = jsonObject.getString("errcode");
					String msg = jsonObject.getString("msg");
					if (Integer.parseInt(errcode) == 200) {
						Gson gson = new Gson();
						HistoryEvaluateInfo info = gson.fromJson(resul, HistoryEvaluateInfo.class);
						// Refreshed from each successful response and compared with pageIndex
						// below.
						totalPage = info.getMsg().getTotalPage();
						if (pageIndex == 1) {
							appraisals = info.getMsg().getAppraisals();
							if (appraisals == null || appraisals.size() <= 0) {//手动触发空页面
								loadNoData();
							} else {
								// The adapter is built from the first response; appraisals keeps
								// that response's list, and later pages add to it.
								adapter = new HistoryEvaluateAdapter(activity, info);
								xlistView.setAdapter(adapter);
								loadSuccess();
							}
						} else {
							// This branch needs page 1 to have set both appraisals and adapter.
							appraisals.addAll(info.getMsg().getAppraisals());
							adapter.notifyDataSetChanged();
						}
						xlistView.stopLoadMore();
						// With totalPage 3, the response for page 3 turns load-more off; so does a
						// first page that reports totalPage 0.
						if (pageIndex >= totalPage) {


							xlistView.setPullLoadFinish();
							xlistView.setPullLoadEnable(false);
						}

					}else{
						if (pageIndex == 1) {
							loadNonet();
						}else {
							// Undoes the increment from onLoadMore so the same page is asked for
							// again.
							pageIndex--;
							Toast.makeText(context, msg, 2000).show();
							xlistView.stopLoadMore();
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		});
	}

	/**
	 * 重新加载按钮点击事件
	 */
	@Override
	public void onReloadClick() {
		// Fetches with the current pageIndex, which a failed first page leaves at 1.
		super.onReloadClick();//先调用父方法
		getData();
	}



	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// Raised before the fetch so getData asks for the next page.
		pageIndex++;
		getData();
	}
}
