/*
 * Shows the current project group's scene tasks and, when no task is running, merges in locally
 * cached BaoCaChe entries. getData runs on every onResume and on pull-to-refresh. It GETs the
 * tasks for project_group_id, may append cached entries through initLocalData, rebuilds BaoAdapter
 * over the tasks list, and decides whether the title bar's add icon appears. The add icon opens
 * ManageProjectListActivity. Tapping a row opens SiteManagementMainActivity with that task's ids,
 * name, status and reject reason.
 */
package com.mellezo.ejianli.ui.siteManagement;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellezo.R;
import com.mellezo.ejianli.bean.GetSceneTasks;
import com.mellezo.ejianli.bean.SceneTaskLists;
import com.mellezo.ejianli.ui.BaseActivity;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.DataBaseUtil;
import com.mellezo.ejianli.utils.JsonUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.TimeTools;
import com.mellezo.ejianli.utils.ToastUtils;
import com.mellezo.ejianli.utils.UtilLog;
import com.mellezo.ejianli.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaoActivity extends BaseActivity {
	private XListView	xlv_base;
	private String	token;
	private String	project_group_id;
	private String	user_id;
	private GetSceneTasks getSceneTasks;
	private BaoAdapter	baoAdapter;
	private List<GetSceneTasks.Task>	tasks	= new ArrayList<GetSceneTasks.Task>();
	private List<SceneTaskLists.Task>	taskLists	= new ArrayList<SceneTaskLists.Task>();
	private SceneTaskLists sceneTaskLists;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewTitleAndLoad(R.layout.activity_bao);
		fetchIntent();
		bindViews();
		bindListener();
		initData();
	}

	/**
	 * Data is loaded here rather than in onCreate, so the list loads on first display and again
	 * each time the screen returns to the foreground.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getData();
	}
	private void initData() {
		setBaseTitle("当日提交");
		// Only pull-to-refresh is used; loading more is turned off, since the whole list arrives
		// in one request.
		xlv_base.setPullRefreshEnable(true);
		xlv_base.setPullLoadEnable(false);
		xlv_base.setPullLoadFinish();
	}
	
	private void getData() {
		String url = ConstantUtils.getSceneTasks;
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		params.addQueryStringParameter("project_group_id", project_group_id);
		loadStart();
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				loadSuccess();
				UtilLog.e("tag", responseInfo.result.toString());
				try {
					JSONObject json = new JSONObject(responseInfo.result.toString());
					String errcode = json.getString("errcode");
					String msg = json.getString("msg");
					if (errcode.equals("200")) {
						
							GetSceneTasks getSceneTasks = JsonUtils.ToGson(msg, GetSceneTasks.class);
							tasks = getSceneTasks.tasks;
							// Counts the tasks with status "2", which the adapter shows as 执行中.
							// The cached entries are added only when none is running.
							int zhixingzhongnum = 0;
							for (int i = 0; i < tasks.size(); i++) {
								if ("2".equals(tasks.get(i).status)) {
									zhixingzhongnum ++ ;
								}
							}
							if (zhixingzhongnum == 0) {
								initLocalData();
							}
							// A new adapter is set on each load, so the list reflects the current
							// tasks reference, including any cached entries just added.
							baoAdapter = new BaoAdapter();
							xlv_base.setAdapter(baoAdapter);
							
							// Counted after initLocalData, so cached entries, whose status is
							// null, count as not archived. Example: two server tasks with status
							// "4" and no cache give sum 0, which shows the add icon unless
							// PROJECT_IS_FINISH is set. One cached entry gives sum 1 and clears
							// the icon.
							int sum = 0;
							for (int i = 0; i < tasks.size(); i++) {
								if (!"4".equals(tasks.get(i).status)) {
									sum ++;
								}
							}
							
							if (tasks.size() == 0 || sum == 0) {
								boolean is_project_finish = SpUtils.getInstance(context).getBoolean("PROJECT_IS_FINISH", false);
								if (!is_project_finish) {
									setRight1ResouceId(R.drawable.add_change_task);
								}
							}else {
								setRight1ResouceId(0);
							}
					}else {
						loadNoData();
					}

				} catch (JSONException e) {

					// A malformed body only logs the trace. loadSuccess has already run, so no
					// empty or error state is shown.
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				loadNonet();
				ToastUtils.imgmsg(context, "请检查网络", false);
			}
		});
	}
	
	private void initLocalData() {
		try {
			// Reads the cached entries whose project_group_id matches, then keeps only those whose
			// user_id is this user's.
			List<BaoCaChe> list = DataBaseUtil.getCacheList(context, BaoCaChe.class, project_group_id, "project_group_id");
			UtilLog.e("tag", "dblist" + JsonUtils.toJSonStr(list));


			if (list != null && list.size() > 0) {
				
				for (int i = 0; i < list.size(); i++) {
					if (user_id.equals(list.get(i).user_id)) {
						// getSceneTasks is the instance created in fetchIntent. It only serves as
						// the outer instance needed to construct the inner Task class.
						GetSceneTasks.Task task = getSceneTasks.new Task();
						task.bao_id = list.get(i).bao_id;
						// Names continue the visible numbering. With three tasks already listed,
						// the first cached entry gets suffix -4 and the next gets -5, since each
						// add grows tasks. The date part is the first 11 characters of
						// TimeTools.getCurTime().
						task.task_name = "单位工程检查项"+ TimeTools.getCurTime().substring(0, 11) + "-" + (tasks.size() + 1);
						task.user_name = list.get(i).user_name;
						tasks.add(task);
					}
					
				}
				
			}else {
				UtilLog.e("tag", "查询本地完成,没有数据");
			}
		} catch (Exception e) {
			UtilLog.e("tag", "查询本地失败");
		}
	}
	
	public void onRight1Click() {
		super.onRight1Click();
		Intent intent = new Intent(context,ManageProjectListActivity.class);
		startActivity(intent);

	}
	
	private void bindListener() {
		xlv_base.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				// getData only starts the asynchronous request, so the refresh indicator stops
				// right away rather than when the data arrive.
				getData();
				xlv_base.stopRefresh();
				xlv_base.stopLoadMore();
			}
			
			@Override
			public void onLoadMore() {
			
			}
		});
		xlv_base.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, SiteManagementMainActivity.class);
				// The position is shifted by one, so position 1 selects tasks[0]. A server task
				// passes its scene_task_id, also under the bao_id key. A cached entry, which has
				// no scene_task_id, passes its bao_id.
				if (tasks.get(position - 1).scene_task_id != null) {
					intent.putExtra("scene_task_id", tasks.get(position - 1).scene_task_id);
					intent.putExtra("bao_id", tasks.get(position - 1).scene_task_id);
				}else if (tasks.get(position - 1).bao_id != null){
					intent.putExtra("bao_id", tasks.get(position - 1).bao_id);
				}
				
				// The "" + prefix turns a null field into the text "null" rather than a null
				// extra.
				intent.putExtra("task_name", "" +  tasks.get(position - 1).task_name);
				intent.putExtra("status", "" +  tasks.get(position - 1).status);
				intent.putExtra("reject_reason", "" +  tasks.get(position - 1).reject_reason);
				
				startActivity(intent);
			}
		});
	}
	private void bindViews() {
		xlv_base = (XListView) findViewById(R.id.xlv_base);
	}
	private void fetchIntent() {
		token = SpUtils.getInstance(context).get("token", null);
		project_group_id = SpUtils.getInstance(context).get("project_group_id", null);
		user_id = SpUtils.getInstance(context).get("user_id", null);
		getSceneTasks = new GetSceneTasks();
	}
	
	private class BaoAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return tasks.size();
		}
		@Override
		public Object getItem(int position) {
			return tasks.get(position);
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.item_bao, null);
				
				holder.tv_user_name = (TextView)convertView.findViewById(R.id.tv_user_name);
				holder.tv_time = (TextView)convertView.findViewById(R.id.tv_time);
				holder.tv_task_name = (TextView)convertView.findViewById(R.id.tv_task_name);
				holder.tv_status = (TextView)convertView.findViewById(R.id.tv_status);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			holder.tv_user_name.setText(tasks.get(position).user_name);
			holder.tv_task_name.setText(tasks.get(position).task_name);
			holder.tv_time.setVisibility(View.GONE);
			// Status codes 0 to 5 map to fixed labels. Any other value, including the null status
			// of a cached entry, is shown as 执行中.
			if ("0".equals(tasks.get(position).status)) {
				holder.tv_status.setText("未分配");
			}else if ("1".equals(tasks.get(position).status)) {
				holder.tv_status.setText("待执行");
			}else if ("2".equals(tasks.get(position).status)) {
				holder.tv_status.setText("执行中");
			}else if ("3".equals(tasks.get(position).status)) {
				holder.tv_status.setText("待审核");
			}else if ("4".equals(tasks.get(position).status)) {
				holder.tv_status.setText("已归档");
			}else if ("5".equals(tasks.get(position).status)) {
				holder.tv_status.setText("已驳回");
			}else {
				holder.tv_status.setText("执行中");
			}
			return convertView;
		}
		
	}
	
	static class ViewHolder {
		public TextView	tv_time;
		public TextView	tv_status;
		public TextView	tv_task_name;
		public TextView	tv_user_name;
	}
}
