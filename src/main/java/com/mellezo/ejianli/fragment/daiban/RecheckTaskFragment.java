package com.mellezo.ejianli.fragment.daiban;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.mellezo.ejianli.bean.daiban.RecheckTaskBean;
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
 * @Description : 待办-->复核任务
 **/
@SuppressLint("ValidFragment")
public class RecheckTaskFragment extends BaseFragment implements OnFragmentRefreshListener, XListView.IXListViewListener {
	private View view;                                          //view
	private XListView xlv;                                      //列表控件
	private TextView tv_no_data;                                //没有数据
	private MyAdapter adapter;                                  //适配器
	/**
	 * The 1-based page that was last requested; callbacks read it to decide between replacing the
	 * list and appending to it.
	 */
	private int pageIndex = 1;                                  //请求接口参数
	private int pageSize = 20;                                  //请求接口参数
	private int type;
	private int totalPage = 0;                                  //总页数
	/**
	 * The server's total item count, compared with list.size() in onLoadMore to decide whether
	 * another page exists.
	 */
	private int totalRecorder = 0;                              //总条数
	private String status;                                      //状态
	private String time;                                        //时间
	private List<RecheckTaskBean.TaskListsBean> list = new ArrayList<>();    //list
	private String user_type_id;                                //当前项目用户的类型id
	private String projectGroupId;                              //当前项目id
	/**
	 * Defaults to true, so the first constructor and the no-arg constructor give the full row
	 * layout.
	 */
	private boolean needuser = true;                             //是不是 个人

	/**
	 * Copies the values into the arguments bundle as well, because initView reads them from there,
	 * not from the fields.
	 */
	public RecheckTaskFragment(String status, String time) {
		this.status = status;
		this.time = time;
		Bundle arguments = new Bundle();
		arguments.putString("status", status);
		arguments.putString("time", time);
		setArguments(arguments);
	}

	public RecheckTaskFragment(String status, String time, boolean needuser) {
		this.status = status;
		this.time = time;
		this.needuser = needuser;
		Bundle arguments = new Bundle();
		arguments.putString("status", status);
		arguments.putString("time", time);
		arguments.putBoolean("needuser", needuser);
		setArguments(arguments);
	}

	/**
	 * Leaves the fields at their defaults; initView restores them from arguments if any were set.
	 */
	public RecheckTaskFragment() {
	}

	@Override
	public View initView() {
		// Requires arguments to exist, which both parameterized constructors ensure.
		status = getArguments().getString("status");
		time = getArguments().getString("time");
		// The key is absent when the first constructor was used, so the value falls back to true.
		needuser = getArguments().getBoolean("needuser", true);
		view = createViewLoad(R.layout.base_xlistview, 0, R.id.xlv_base);
		// Must run before any request, since getDatas sends projectGroupId; bindViews must precede
		// the listener and init steps that use xlv.
		fetchIntent();   //获取本地保存的参数
		bindViews();     //绑定控件
		bindListeners(); //绑定监听
		initDatas();     //初始化
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume reloads from page 1, for example after returning from the detail screen, and
		// re-enables pull-up loading that onLoadMore may have finished.
		pageIndex = 1;
		xlv.setPullLoadEnable(true);
		getDatas();
	}

	// 绑定view
	private void bindViews() {
		tv_no_data = (TextView) view.findViewById(R.id.tv_no_data_base_xlistview);
		xlv = (XListView) view.findViewById(R.id.xlv_base);
	}

	// 绑定监听
	private void bindListeners() {
		//ListView条目的点击事件
		xlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Adapter positions are shifted by one against list indices: position 1 opens
				// list.get(0).
				RecheckTaskBean.TaskListsBean task = list.get(position - 1);
				Intent intent = new Intent(activity, RecheckTaskDetailActivity.class);
				intent.putExtra("scene_recheck_task_id",task.scene_recheck_task_id);
				intent.putExtra("status",task.status);
				startActivity(intent);
			}
		});
		xlv.setXListViewListener(this);
	}

	//初始化
	private void initDatas() {
		xlv.setPullRefreshEnable(false);
		xlv.setPullLoadEnable(true);
	}

	//获取本地保存的参数
	private void fetchIntent() {
		projectGroupId = SpUtils.getInstance(context).get("project_group_id", "");
		// Stored as an int and turned into text; it becomes "0" when the key is missing.
		user_type_id = "" + SpUtils.getInstance(context).getInt("project_user_type_id", 0);
	}

	// 外部刷新的显示
	@Override
	public void onRefreshFragment(List<Object> arguments) {
		pageIndex = 1;
		getDatas();
	}

	// 请求接口
	private void getDatas() {
		// The full-screen loading state is shown only for a first page; later pages rely on the
		// list footer.
		if (pageIndex == 1) loadStart();
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		// The token comes from application-level preferences and is null when it was never saved.
		String token = SpUtils.getInstance(context.getApplicationContext()).get("token", null);
		params.addHeader("Authorization", token);
		params.addQueryStringParameter("pageIndex", "" + pageIndex);
		params.addQueryStringParameter("pageSize", "" + pageSize);
		params.addQueryStringParameter("status", status);
		// String concatenation turns a null time into the text "null".
		params.addQueryStringParameter("time", "" + time);
		params.addQueryStringParameter("project_group_id", projectGroupId);

		UtilLog.e("tag", "pageIndex--" + pageIndex);
		http.send(HttpRequest.HttpMethod.GET, ConstantUtils.getBLRecheckTaskLists, params,

			new RequestCallBack<String>() {
				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onFailure(HttpException error, String errorMsg) {
					Log.e("TAG", "Notice==onFailure");
					// A failed first page shows the no-network state, while a failed later page
					// undoes the increment. For example, page 3 failing sets pageIndex back to 2,
					// so the next load-more asks for page 3 again.
					if (pageIndex == 1) {
						loadNonet();
						Toast.makeText(context, "请检查网络是否连接，然后重试", Toast.LENGTH_SHORT).show();
					} else {
						pageIndex--;
						Toast.makeText(context, "加载更多失败", Toast.LENGTH_SHORT).show();
						xlv.stopLoadMore();
					}
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// The response may arrive after the fragment has left its activity; it is then
					// ignored.
					if (getActivity() == null) {
						return;
					}
					try {
						loadSuccess();
						JSONObject jsonObject = new JSONObject(responseInfo.result);
						// On success msg holds the bean's JSON; otherwise it is error text to show
						// to the user.
						String errcode = jsonObject.getString("errcode");
						String msg = jsonObject.getString("msg");
						UtilLog.e("TAG", "Notice==onSuccess" + responseInfo.result);
						if (Integer.parseInt(errcode) == 200) {
							Gson gson = new Gson();
							RecheckTaskBean recheckTaskBean = gson.fromJson(msg, RecheckTaskBean.class);
							if (recheckTaskBean.taskLists != null) {
								totalPage = recheckTaskBean.totalPage;
								totalRecorder = recheckTaskBean.totalRecorder;
								// Page 1 discards earlier pages and builds a new adapter; later
								// pages are appended to the existing list, and the adapter is
								// notified.
								if (pageIndex == 1) {
									list = recheckTaskBean.taskLists;
									adapter = new MyAdapter(context, list);
									xlv.setAdapter(adapter);
									if (!needuser){
										((ToDoListActivity) getActivity()).refresh("" + recheckTaskBean.totalRecorder, 3);
									}
								} else {
									list.addAll(recheckTaskBean.taskLists);
									adapter.notifyDataSetChanged();
									if (!needuser){
										((ToDoListActivity) getActivity()).refresh("" + recheckTaskBean.totalRecorder, 3);
									}
								}
							}
							xlv.stopLoadMore();
						} else {
							// A non-200 code is handled like a network failure, but the toast
							// shows the server's message.
							if (pageIndex == 1) {
								loadNonet();
								Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
							} else {
								pageIndex--;
								Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
								xlv.stopLoadMore();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
	}

	//重试的刷新
	@Override
	public void onReloadClick() {
		// Retries with the current pageIndex rather than resetting it.
		super.onReloadClick();
		getDatas();
	}

	// 下拉刷新
	@Override
	public void onRefresh() {
		pageIndex = 1;
		getDatas();
	}

	// 上拉加载更多
	@Override
	public void onLoadMore() {
		// For example, with totalRecorder 45 and two pages of 20 loaded, 40 < 45 requests page 3;
		// at 45 the footer is closed instead.
		if (list.size() < totalRecorder) {
			pageIndex++;
			getDatas();
		} else {
			xlv.stopLoadMore();
			xlv.setPullLoadFinish();
		}
	}

	/**
	 * @ClassName: MyAdapter
	 * @Description: 当前类的所用到的适配器
	 */
	class MyAdapter extends BaseListAdapter<RecheckTaskBean.TaskListsBean> {

		public MyAdapter(Context context, List<RecheckTaskBean.TaskListsBean> list) {
			super(context, list);
		}

		@Override
		public View getItemView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_daiban_recheck, null);
				viewHolder = new ViewHolder();
				viewHolder.tv_task_name = (TextView) convertView.findViewById(R.id.tv_task_name);
				viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				viewHolder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
				viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final RecheckTaskBean.TaskListsBean taskListsBean = list.get(position);
			// The empty-string prefix makes a null alias display as "null" instead of failing.
			viewHolder.tv_task_name.setText("" + taskListsBean.alias);
			// Project name and address are joined with "+"; a null part shows as "null".
			viewHolder.tv_title.setText(taskListsBean.project_name + "+" + taskListsBean.address);
			// Both branches set visibility, so a recycled row never keeps another state.
			if (needuser){
				viewHolder.tv_user_name.setVisibility(View.VISIBLE);
				viewHolder.tv_time.setVisibility(View.VISIBLE);
			}else {
				viewHolder.tv_user_name.setVisibility(View.GONE);
				viewHolder.tv_time.setVisibility(View.GONE);
			}
			viewHolder.tv_user_name.setText(taskListsBean.task_user_name);
			viewHolder.tv_time.setText(taskListsBean.date);
			return convertView;
		}

		class ViewHolder {
			TextView tv_task_name;
			TextView tv_title;
			TextView tv_user_name;
			TextView tv_time;
		}
	}


}
