/*
 * Loads the scene templates for one project from the server, lists them by name, and opens
 * AddTemplateActivity for the tapped template. onCreate reads the token and ids from SpUtils and
 * the launching intent, prepares the list, then sends one GET whose response replaces
 * templateLists and sets a new adapter. A tap builds addTemplateIntent; if location is off, the
 * user is sent to location settings and the stored intent is launched from onActivityResult once
 * location is on. A scene_task_id returned by AddTemplateActivity is passed back to this screen's
 * caller as its result.
 */
package com.mellezo.ejianli.ui.siteManagement;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellezo.R;
import com.mellezo.ejianli.bean.SceneTemplateLists;
import com.mellezo.ejianli.listener.DialogButtonOnClickListener;
import com.mellezo.ejianli.ui.BaseActivity;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.JsonUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.ToastUtils;
import com.mellezo.ejianli.utils.Util;
import com.mellezo.ejianli.utils.UtilLog;
import com.mellezo.ejianli.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工地管理  场景拍摄选模板页
 */
public class TemplateListActivity extends BaseActivity {

	//选择模板请求码
	private static final int ADDTEM = 1;
	//去设置位置信息界面返回值
	private static final int TO_LOCATION = 2;

	private RelativeLayout rl_content;
	private XListView xlv_project;
	private VillageAdapter villageAdapter;

	/**
	 * Replaced as a whole by the parsed response; the adapter and the click handler both read this
	 * field, so they always see the latest list.
	 */
	private List<SceneTemplateLists.Template> templateLists = new ArrayList<SceneTemplateLists.Template>();
	private String token;
	private String project_id;
	private String project_name;
	private String scene_task_id;
	private String bao_id;
	/**
	 * Kept as a field so that, on return from location settings, onActivityResult can launch the
	 * same intent that was built at click time.
	 */
	private Intent addTemplateIntent;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewTitleAndLoad(R.layout.base_xlistview);

		// Order matters: getData needs token and project_id from fetchIntent, and bindListener and
		// initData need xlv_project from bindViews.
		fetchIntent();
		bindViews();
		bindListener();
		initData();
		getData();
	}

	/**
	 * 选择模板后返回场景任务页 更新页面  
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == ADDTEM) {
			//scene_task_id: 如果有场景任务返回scene_task_id,向上级页面返回, 没有则不管
			scene_task_id = data.getStringExtra("scene_task_id");
			// The result reuses this activity's launching intent, so the caller gets its own
			// extras back plus scene_task_id; the field is overwritten too, so later taps forward
			// the returned id.
			if (scene_task_id != null) {
				Intent intent = getIntent();
				intent.putExtra("scene_task_id", scene_task_id);
				setResult(RESULT_OK, intent);
			}
		}else if (requestCode == TO_LOCATION) {//没开启位置信息 设置完成后
			if (Util.isOPenLocation(context)) {
				startActivityForResult(addTemplateIntent, ADDTEM);
			}
		}
	}

	private void getData() {

		String url = ConstantUtils.getSceneTemplateLists;
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		params.addQueryStringParameter("project_id", project_id);

		loadStart();
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				loadSuccess();

				UtilLog.e("tag", responseInfo.result.toString());
				try { 
					JSONObject jsonObject = new JSONObject(responseInfo.result.toString());
					String errcode = jsonObject.getString("errcode");
					String msg = jsonObject.getString("msg");
					// errcode is compared as the string "200"; msg is itself a JSON string that
					// Gson turns into SceneTemplateLists.
					if (errcode.equals("200")) {
						//bean
						SceneTemplateLists sceneTemplateLists = JsonUtils.ToGson(msg, SceneTemplateLists.class);
						templateLists = sceneTemplateLists.templateLists;
						// An empty or null list shows the no-data state, but the adapter is still
						// set; getCount returns 0 for null.
						if (templateLists == null || templateLists.size() == 0) {
							loadNoData();
						}
						//adapter
						villageAdapter = new VillageAdapter();
						xlv_project.setAdapter(villageAdapter);
					}else{
						loadNoData();
					}
				} catch (JSONException e) {
					// loadSuccess was already called before parsing, so a parse error switches the
					// page to the no-data state.
					e.printStackTrace();
					loadNoData();
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				// Network failure shows the no-network state plus a toast; no retry is scheduled
				// here.
				loadNonet();
				ToastUtils.imgmsg(context, "请检查网络", false);
			}
		});
	}

	private void initData() {
		setBaseTitle("选模板");

		xlv_project.setDivider(null);
		xlv_project.setPullLoadEnable(false);
		xlv_project.setPullRefreshEnable(false);
	}

	private void bindListener() {
		// 注册 listView item点击事件
		xlv_project.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {//去掉表头的index
				addTemplateIntent = new Intent(context, AddTemplateActivity.class);
				//传参: 模板id 项目id 项目名, 场景任务id, 保修id
				addTemplateIntent.putExtra("scene_template_id", templateLists.get(position-1).scene_template_id);
				addTemplateIntent.putExtra("project_id", project_id);
				addTemplateIntent.putExtra("project_name", project_name);
				addTemplateIntent.putExtra("template_name", templateLists.get(position-1).template_name);
				if (scene_task_id != null) {
					addTemplateIntent.putExtra("scene_task_id", scene_task_id);
				}
				// bao_id and scene_task_id are optional and forwarded only when present, so
				// AddTemplateActivity can tell they are missing.
				if (bao_id != null) {
					addTemplateIntent.putExtra("bao_id", bao_id);
				}
				//判断手机是否开启定位信息
				if (!Util.isOPenLocation(context)) {
					Util.showDialog(context, "未开启手机定位","取消", "去开启", null, new DialogButtonOnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							startActivityForResult(intent,TO_LOCATION);
						}
					});
				}else{
					startActivityForResult(addTemplateIntent, ADDTEM);//有返回值  scene_task_id
				}
			}
		});
	}
	private void bindViews() {
		rl_content = (RelativeLayout) findViewById(R.id.rl_content);
		xlv_project = (XListView) findViewById(R.id.xlv_base);
	}

	private void fetchIntent() {
		// The token comes from shared preferences and is sent as the Authorization header; all
		// other values come from the launching intent.
		token = SpUtils.getInstance(context).get("token", null);
		project_id = getIntent().getStringExtra("project_id");
		project_name = getIntent().getStringExtra("project_name");
		scene_task_id = getIntent().getStringExtra("scene_task_id");
		//保修id  可能为空
		bao_id = getIntent().getStringExtra("bao_id");
	}
	private class VillageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Guards against a null list set by a response whose templateLists is missing.
			return templateLists == null ? 0 : templateLists.size();
		}
		@Override
		public Object getItem(int position) {
			return templateLists.get(position);
		}
		@Override
		public long getItemId(int position) {
			// Every id is 0; the click handler uses position, not id, to find the template.
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The holder is stored on the row view with setTag, so a recycled row skips
			// findViewById.
			ManageProjectListActivity.ViewHolder holder = null;
			if (convertView == null) {
				holder = new ManageProjectListActivity.ViewHolder();
				convertView = View.inflate(context, R.layout.item_villages, null);

				holder.tv_village_name = (TextView) convertView.findViewById(R.id.tv_village_name);
				convertView.setTag(holder);
			} else {
				holder = (ManageProjectListActivity.ViewHolder) convertView.getTag();
			}
			// Positions here are 0-based adapter positions with no header offset, unlike the click
			// handler.
			holder.tv_village_name.setText(templateLists.get(position).template_name);
			return convertView;
		}
	}

	static class ViewHolder {
		public TextView tv_village_name;
	}
}
