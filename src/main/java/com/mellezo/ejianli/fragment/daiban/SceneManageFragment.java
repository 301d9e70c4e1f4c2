/*
 * Shows the on-site management to-do tasks for the current project group, fetched page by page
 * from the server and listed in an XListView with a status tag on each row. Tapping a row opens
 * SceneManageApproveActivity for that task. onResume, onRefresh and onRefreshFragment reset
 * pageIndex to 1 and call getDatas. onLoadMore advances pageIndex only while fewer rows are loaded
 * than the server's total. getDatas replaces the list on page 1 and appends on later pages. On a
 * failed later page it moves pageIndex back, so the next load-more asks for the same page again.
 */
package com.mellezo.ejianli.fragment.daiban;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellezo.R;
import com.mellezo.ejianli.adapter.BaseListAdapter;
import com.mellezo.ejianli.base.details.ToDoListActivity;
import com.mellezo.ejianli.bean.daiban.TaskBean;
import com.mellezo.ejianli.fragment.BaseFragment;
import com.mellezo.ejianli.listener.OnFragmentRefreshListener;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.UtilLog;
import com.mellezo.ejianli.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 待办---现场管理
 */
public class SceneManageFragment extends BaseFragment implements OnFragmentRefreshListener, XListView.IXListViewListener{

	
	private String projectGroupId;
	/**
	 * The stored integer user type as text: "102" or "103" choose the row label rules, and a
	 * missing value becomes "0".
	 */
	private String user_type_id;
	private XListView xlv;
	private int type;
	private int status;
	/**
	 * This is the one-based page being requested. onLoadMore raises it before the request, and a
	 * failed page above 1 lowers it back.
	 */
	private int pageIndex = 1;
	private int pageSize = 20;
	private TextView tv_no_data;
	private View view;
	private int totalPage = 0;//总页数
	/**
	 * Replaced by the server's list on page 1 and appended to on later pages; row clicks index
	 * into it.
	 */
	private List<TaskBean.TaskListsBean> list = new ArrayList<TaskBean.TaskListsBean>(); 
	private MyAdapter adapter;// 适配器
	/**
	 * This is the total row count reported by the last good response. While it is 0, before any
	 * success, onLoadMore never requests a next page.
	 */
	private int totalRecorder =0;
	
	
	@Override
	public View initView() {
		// The layout must be inflated before bindViews looks up its children, and the views must
		// be bound before listeners and flags are set on them.
		view = createViewLoad(R.layout.base_xlistview, 0, R.id.xlv_base);
		fetchIntent();
		bindViews();
		bindListeners();
		initDatas();
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Returning to this fragment, for example from the approval screen, reloads from the first
		// page. It also turns pull-to-load back on.
		pageIndex = 1;
		xlv.setPullLoadEnable(true);
		getDatas();
	}

	private void bindViews() {
		tv_no_data = (TextView) view.findViewById(R.id.tv_no_data_base_xlistview);
		xlv = (XListView) view.findViewById(R.id.xlv_base);

	}

	private void bindListeners() {
		xlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Click positions are one past the data index: position 1 maps to list index 0.
				TaskBean.TaskListsBean task = list.get(position - 1);
				Intent intent = new Intent(activity,
						SceneManageApproveActivity.class);
				intent.putExtra("scene_task_id",task.scene_task_id);
				intent.putExtra("name",task.task_name);
				intent.putExtra("user_type_id",user_type_id);
				intent.putExtra("status",""+task.status);
				startActivity(intent);
			}
		});
		xlv.setXListViewListener(this);
	}

	private void initDatas() {
		// Only pull-up loading is used; pull-down refresh stays off.
		xlv.setPullRefreshEnable(false);
		xlv.setPullLoadEnable(true);
		
	}

	private void fetchIntent() {
		projectGroupId = SpUtils.getInstance(context).get(
				"project_group_id", "");
		user_type_id =  "" + SpUtils.getInstance(context).getInt("project_user_type_id", 0);
	}

	@Override
	public void onRefreshFragment(List<Object> list) {
		pageIndex = 1;
		getDatas();
	}

	private void getDatas() {

		// The loading screen appears only for a first page, so a load-more keeps the visible rows
		// on screen.
		if (pageIndex == 1) {
			loadStart();
		}
		HttpUtils http = new HttpUtils();
			// Callbacks compare this captured page with the current pageIndex and drop responses
			// that no longer match. For example, a load-more moves to page 2, then a refresh
			// resets to 1, and the late page-2 reply is ignored.
			final int requestedPage = pageIndex;
			RequestParams params = new RequestParams();
			String token = SpUtils.getInstance(context.getApplicationContext()).get("token", null);
			params.addHeader("Authorization", token);// 设置头
			params.addQueryStringParameter("pageIndex", "" + pageIndex);
			params.addQueryStringParameter("pageSize", "" + pageSize);
			params.addQueryStringParameter("project_group_id", projectGroupId);
			http.send(HttpRequest.HttpMethod.GET,
					ConstantUtils.getBLOfSceneTaskLists, params,
					new RequestCallBack<String>() {
						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onFailure(HttpException exception,
								String msg) {
							Log.e("TAG", "Notice==onFailure");
							if (requestedPage != pageIndex) {
								return;
							}
							// A first-page failure shows the no-network screen. A later page is
							// rolled back, so page 3 failing leaves pageIndex at 2 and the next
							// load-more asks for 3 again.
							if (pageIndex == 1) {
								loadNonet();
								Toast.makeText(context, "请检查网络是否连接，然后重试",
										Toast.LENGTH_SHORT).show();
							} else {
								pageIndex--;
								Toast.makeText(context, "加载更多失败",
										Toast.LENGTH_SHORT).show();
								xlv.stopLoadMore();
							}
						}

						@Override
						public void onSuccess(ResponseInfo<String> json) {
							if (requestedPage != pageIndex || getActivity() == null) {
								return;
							}
							try {
								loadSuccess();
								JSONObject jsonObject = new JSONObject(
										json.result);
								// The body carries errcode and msg; on success msg holds the
								// TaskBean JSON, otherwise it is the text shown to the user.
								String errcode = jsonObject.getString("errcode");
								String msg = jsonObject.getString("msg");
								UtilLog.e("TAG", "Notice==onSuccess" + json.result);
								if (Integer.parseInt(errcode) == 200) {
									Gson gson = new Gson();
									TaskBean taskBean = gson.fromJson(msg,
											TaskBean.class);
									// A missing taskLists leaves the list, the counters and the
									// adapter unchanged; an empty first page shows no-data.
									if (taskBean.taskLists != null) {
										totalPage = taskBean.totalPage;
										totalRecorder = taskBean.totalRecorder;
										if (pageIndex == 1) {
											list = taskBean.taskLists;
											adapter = new MyAdapter(
													context, list);
											xlv.setAdapter(adapter);
											((ToDoListActivity) getActivity())
													.refresh(""
															+ taskBean.totalRecorder,
															1);
											if (list.size() == 0) {// 集合没有数据
												loadNoData();
											}
										} else {
											list.addAll(taskBean.taskLists);
											adapter.notifyDataSetChanged();
											((ToDoListActivity) getActivity()).refresh(""+ taskBean.totalRecorder, 1);
										}
										xlv.stopLoadMore();
										xlv.stopRefresh();
									} else {
										if (pageIndex > 1) {
											pageIndex--;
										}
										xlv.stopLoadMore();
									}
								} else {
									// On a server error, msg is shown in the toast, and the page
									// is handled the same way as in onFailure.
									if (pageIndex == 1) {
										loadNonet();
										Toast.makeText(context, msg,
												Toast.LENGTH_SHORT).show();
									} else {
										pageIndex--;
										Toast.makeText(context, msg,Toast.LENGTH_SHORT).show();
										xlv.stopLoadMore();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								// An unparsable body rolls back a later page, the same way a
								// failure does.
								if (pageIndex > 1) {
									pageIndex--;
								}
								xlv.stopLoadMore();
							}
						}
					});
	}

	@Override
	public void onReloadClick() {
		super.onReloadClick();
		// Retries at the current pageIndex, which after a first-page failure is still 1.
		getDatas();
	}

	@Override
	public void onRefresh() {
		pageIndex = 1;
		getDatas();
	}

	@Override
	public void onLoadMore() {
		// With 20 rows loaded and totalRecorder 45, page 2 is requested; once 45 rows are loaded,
		// loading is marked finished instead.
		if(list.size() < totalRecorder){
			pageIndex ++ ;
			getDatas();
		}else{
			xlv.stopLoadMore();
			xlv.setPullLoadFinish();
		}
	}

	/**
	 * Builds each row from a cached ViewHolder and shows a status tag based on user_type_id and
	 * task.status.
	 */
	class MyAdapter extends BaseListAdapter<TaskBean.TaskListsBean> {

		public MyAdapter(Context context, List<TaskBean.TaskListsBean> list) {
			super(context, list);
		}

		@Override
		public View getItemView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are inflated only once; recycled views get their child views back from the tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_daiban_xianchangguanli, null);

				viewHolder = new ViewHolder();
				viewHolder.tv_task_name = (TextView) convertView.findViewById(R.id.tv_task_name);
				viewHolder.tv_name_people = (TextView) convertView.findViewById(R.id.tv_name_people);
				viewHolder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
				convertView.setTag(viewHolder);
			} else {
				viewHolder=(ViewHolder) convertView.getTag();
			}
			TaskBean.TaskListsBean task = list.get(position);
			// Status 3 shows pending review, 4 shows passed and 5 shows rejected; any other status
			// hides the tag. For user types other than 102 and 103 the tag's visibility and text
			// are left as they were.
			if(user_type_id.equals("102")){
				if (task.status == 3) {
					viewHolder.tv_status.setVisibility(View.VISIBLE);
					if("102".equals(user_type_id)){
						viewHolder.tv_status.setText("【待审核】");
					}else if("103".equals(user_type_id)){
						viewHolder.tv_status.setText("【已完成】");
					}
				}else if(task.status == 4){
					viewHolder.tv_status.setVisibility(View.VISIBLE);
					viewHolder.tv_status.setText("【通过】");
				}else if(task.status == 5){
					viewHolder.tv_status.setVisibility(View.VISIBLE);
					viewHolder.tv_status.setText("【驳回】");
				}else {
					viewHolder.tv_status.setVisibility(View.GONE);
				}
			}else if(user_type_id.equals("103")){
				if (task.status == 3) {
					viewHolder.tv_status.setVisibility(View.VISIBLE);
					viewHolder.tv_status.setText("【待审核】");
				}else if(task.status == 4){
					viewHolder.tv_status.setVisibility(View.VISIBLE);
					viewHolder.tv_status.setText("【通过】");
				}else if(task.status == 5){
					viewHolder.tv_status.setVisibility(View.VISIBLE);
					viewHolder.tv_status.setText("【驳回】");
				}else {
					viewHolder.tv_status.setVisibility(View.GONE);
				}
			}
			viewHolder.tv_task_name.setText(""+task.task_name);
			viewHolder.tv_name_people.setText(""+ task.user_name);
			return convertView;
		}

		class ViewHolder {
			TextView tv_task_name;
			TextView tv_name_people;
			TextView tv_status;

		}

	}


}
