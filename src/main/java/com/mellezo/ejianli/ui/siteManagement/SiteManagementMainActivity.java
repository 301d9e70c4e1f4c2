/*
 * Shows one project group's scene tasks for a day and lets the user submit them as a whole, delete
 * rows, read a reject reason and open a row's detail. The list mixes server tasks, fetched by
 * getData, with draft templates read from the local cache by addLocalData. taskLists is the shared
 * list behind ManagementAdapter, and a row with a non-null id is treated as a draft. fetchIntent
 * must run before initData and getData because they read the ids, token and status it loads.
 * onResume reloads the list each time the screen returns, and a successful addSceneTask deletes
 * the drafts and fetches again.
 */
package com.mellezo.ejianli.ui.siteManagement;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellezo.R;
import com.mellezo.ejianli.bean.SceneTaskLists;
import com.mellezo.ejianli.listener.DialogButtonOnClickListener;
import com.mellezo.ejianli.ui.BaseActivity;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.DataBaseUtil;
import com.mellezo.ejianli.utils.JsonUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.TimeTools;
import com.mellezo.ejianli.utils.ToastUtils;
import com.mellezo.ejianli.utils.Util;
import com.mellezo.ejianli.utils.UtilLog;
import com.mellezo.ejianli.view.SwipeItemLayout;
import com.mellezo.ejianli.view.SwipeListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SiteManagementMainActivity extends BaseActivity {

	private SwipeListView slv_today_tasks;
	private TextView tv_submit, tv_reason, tv_look;
	private SceneTaskLists sceneTaskLists;
	/**
	 * status is the intent's string status, where "5" shows the reject-reason row. bao_id is
	 * forwarded to ManageProjectListActivity when it is present.
	 */
	private String project_group_id, scene_task_id, user_id, token, task_name,
			reject_reason, status, bao_id;
	/**
	 * Holds the drafts first, then the server tasks, in the order getData appends them. Every
	 * adapter position indexes straight into this list.
	 */
	private List<SceneTaskLists.Task> taskLists = new ArrayList<>();
	private ManagementAdapter managementAdapter;
	private LinearLayout ll_all, ll_reject_reason;
	/**
	 * ADDTEM and TO_LOCATION are request codes that onActivityResult uses to tell the two returns
	 * apart.
	 */
	private static final int ADDTEM = 1;
	private static final int TO_LOCATION = 2;
	/**
	 * Kept as a field so that, after the user returns from location settings, onActivityResult can
	 * launch the detail screen the tapped row asked for.
	 */
	private Intent detailIntent;
	/**
	 * Read from SpUtils with a default of 0. Only 102 and 103 let the submit button show.
	 */
	private int project_user_type_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// fetchIntent comes before initData because initData reads task_name and status, and
		// bindViews comes before bindListener because the listeners attach to those views.
		super.onCreate(savedInstanceState);
		setViewTitleAndLoad(R.layout.activity_site_management_main);
		fetchIntent();
		bindViews();
		bindListener();
		initData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A returned scene_task_id replaces the current one, and the list is fetched again only
		// when it is non-null. The submit button is shown at once, but getData's reply may hide it
		// again.
		if (resultCode == RESULT_OK && requestCode == ADDTEM) {
			scene_task_id = data.getStringExtra("scene_task_id");
			UtilLog.e("tag", "scene_task_id:---" + scene_task_id);
			if (scene_task_id != null) {
				getData();
			}
			tv_submit.setVisibility(View.VISIBLE);
		} else if (requestCode == TO_LOCATION) {
			if (Util.isOPenLocation(context)) {
				startActivity(detailIntent);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// With neither id known there is nothing to ask the server for, so only local drafts are
		// listed. The list is cleared first because addLocalData appends.
		if (scene_task_id == null && project_group_id == null) {
			taskLists.clear();
			addLocalData();
		} else {
			getData();
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// This local int shadows the String field status. Only -1 triggers a refetch.
		int status = getIntent().getIntExtra("status", 0);
		scene_task_id = getIntent().getStringExtra("scene_task_id");
		if (status == -1) {
			UtilLog.e("tag", "scene_task_id--" + scene_task_id);
			getData();

		}
		tv_submit.setVisibility(View.VISIBLE);
	}

	/**
	 * Sends a GET with the token as Authorization, with project_group_id, and with scene_task_id
	 * only when one is known. The reply's errcode and msg decide the list content and the submit
	 * button state.
	 */
	private void getData() {
		String url = ConstantUtils.getSceneTaskListsById;
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		if (scene_task_id != null) {
			params.addQueryStringParameter("scene_task_id", scene_task_id);

		}
		params.addQueryStringParameter("project_group_id", project_group_id);

		loadStart();
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo) {
						loadSuccess();
						UtilLog.e("tag", responseInfo.result.toString());
						JSONObject json;

						try {
							json = new JSONObject(responseInfo.result.toString());
							String errcode = json.getString("errcode");
							String msg = json.getString("msg");
							if (errcode.equals("200")) {
								// Drafts are appended before the server tasks. For example, 2
								// drafts and 3 server tasks put the drafts at positions 0–1 and
								// the server tasks at 2–4. The earlier contents are cleared first
								// so a refetch does not duplicate rows.
								taskLists.clear();
								sceneTaskLists = JsonUtils.ToGson(msg,
										SceneTaskLists.class);
								addLocalData();

								taskLists.addAll(sceneTaskLists.taskLists);
								// The server's scene_task_id replaces the local one, so later
								// submits and refetches use it.
								scene_task_id = sceneTaskLists.scene_task_id;

								if (taskLists != null && taskLists.size() > 0) {
									// finish "3" (pending review) and "4" (passed) both lock the
									// submit button grey and remove the add icon. Any other value
									// leaves submitting enabled in red.
									if ("3".equals(sceneTaskLists.finish)) {
										tv_submit.setText("待审核");
										tv_submit.setEnabled(false);
										tv_submit.setBackgroundColor(getResources().getColor(
												R.color.bg_gray_change));
										setRight1ResouceId(0);
									} else if ("4".equals(sceneTaskLists.finish)) {
										tv_submit.setText("已通过");
										tv_submit.setEnabled(false);
										tv_submit.setBackgroundColor(getResources().getColor(
												R.color.bg_gray_change));
										setRight1ResouceId(0);
									} else {
										tv_submit.setEnabled(true);
										tv_submit.setBackgroundColor(getResources().getColor(
												R.color.bg_red));
									}
									// A new adapter is set only when there are rows. An empty
									// result disables submit and keeps the old adapter, which
									// still reads the now-refilled taskLists.
									managementAdapter = new ManagementAdapter();
									slv_today_tasks.setAdapter(managementAdapter);
								} else {
									tv_submit.setEnabled(false);
									tv_submit.setBackgroundColor(getResources().getColor(
											R.color.bg_gray_change));
								}
								// This final check overrides the visibility set above. The button
								// stays visible only while the project is not finished and the
								// user type is 102 or 103.
								boolean is_project_finish = SpUtils.getInstance(context).getBoolean("PROJECT_IS_FINISH",false);
								UtilLog.e("tag", "项目是否结束" + is_project_finish+"--"+project_user_type_id);
								if(!is_project_finish){
									if(project_user_type_id==102||project_user_type_id==103){
										tv_submit.setVisibility(View.VISIBLE);
									}else {
										tv_submit.setVisibility(View.GONE);
									}
								}else {
									tv_submit.setVisibility(View.GONE);
								}

							} else {
								tv_submit.setVisibility(View.GONE);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException e, String message) {
						// loadSuccess also runs on failure, which ends the loading state begun by
						// loadStart.
						loadSuccess();
						ToastUtils.imgmsg(context, "请检查网络", false);
						tv_submit.setVisibility(View.GONE);

					}
				});
	}

	/**
	 * 添加本地的模板
	 */
	private void addLocalData() {
		// Task is an inner class created with sceneTaskLists.new Task(), so an enclosing instance
		// must exist even before any server data has arrived.
		if (sceneTaskLists == null) {
			sceneTaskLists = new SceneTaskLists();
		}

		try {
			List<AddTelmplateCaChe> list = new ArrayList<AddTelmplateCaChe>();
			// Reads the cached templates whose project_group_id column matches. The loop below
			// keeps only those saved by the current user_id.
			list = DataBaseUtil.getCacheList(context,
					AddTelmplateCaChe.class, project_group_id,
					"project_group_id");

			if (list != null && list.size() > 0) {
				UtilLog.e("tag", "mydata" + list.size());
			} else {
				UtilLog.e("tag", "mydata没有数据");
			}
			// 筛选出草稿箱里当前表单
			if (list != null && list.size() > 0) {

				for (int i = 0; i < list.size(); i++) {
					if (user_id.equals(list.get(i).user_id)) {
						SceneTaskLists.Task task = sceneTaskLists.new Task();
						task.project_name = list.get(i).project_name;
						task.template_name = list.get(i).template_name;
						task.create_user_name = list.get(i).user_name;
						task.addTelmplateCaChe = list.get(i);
						task.result = list.get(i).address;
						// findKey becomes the task id. A non-null id is what marks a row as a
						// draft for the submit count, the draft label, the delete branch and the
						// detail extras.
						task.id = list.get(i).findKey;
						task.bao_id = list.get(i).bao_id;
						UtilLog.e(
								"tag",
								"----" + list.get(i).project_name + "--"
										+ list.get(i).template_name + "--"
										+ list.get(i).user_name + "--"
										+ list.get(i).local_id);
						taskLists.add(task);

					}
				}
				// Any exception while reading the cache is caught and only logged, so the list
				// keeps whatever was added before it.
				if (managementAdapter != null) {
					managementAdapter.notifyDataSetChanged();
				}
			} else {
				UtilLog.e("tag", "查询本地完成,没有数据");
			}
		} catch (Exception e) {
			UtilLog.e("tag", "查询本地失败");
		}
	}

	private void initData() {
		// Without a task_name extra, the title falls back to the fixed "当日未提交" text.
		if (task_name != null) {
			setBaseTitle(task_name);
		} else {
			setBaseTitle("当日未提交");
		}
		// The add icon leads to ManageProjectListActivity; a task waiting for review or passed hides it.
		if (!SpUtils.getInstance(context).getBoolean("PROJECT_IS_FINISH", false)) {
			setRight1ResouceId(R.drawable.add_change_task);
		}

		managementAdapter = new ManagementAdapter();
		slv_today_tasks.setAdapter(managementAdapter);
		if ("5".equals(status)) {
			tv_reason.setText("驳回原因");
			ll_reject_reason.setVisibility(View.VISIBLE);
		} else {
			ll_reject_reason.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_submit:
			// Counts draft rows, meaning rows with a non-null id. With one or more drafts, a
			// confirm dialog warns that submitting clears them. Its cancel button does nothing,
			// and its submit button calls addSceneTask.
			int caogao = 0;
			for (int i = 0; i < taskLists.size(); i++) {
				if (taskLists.get(i).id != null) {
					caogao++;
				}
			}
			if (caogao != 0) {
				Util.showDialog(context, "当前有草稿未提交，继续提交将清除草稿", "取消", "提交",
						new DialogButtonOnClickListener() {

							@Override
							public void onClick(View v) {

							}
						}, new DialogButtonOnClickListener() {

							@Override
							public void onClick(View v) {
								addSceneTask();
							}
						});
			} else {
				addSceneTask();
			}

			break;
		// tv_look is inside ll_reject_reason, which initData shows only when status is "5".
		case R.id.tv_look:
			showRejectReason();
			break;

		default:
			break;
		}
	}

	/**
	 * 显示驳回原因
	 */
	private void showRejectReason() {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// The popup is 80% of the screen width, so a 1080-pixel-wide screen gives 864 pixels. Its
		// height wraps the content.
		int screenWidth = wm.getDefaultDisplay().getWidth();
		PopupWindow pw_reject = new PopupWindow(context);
		pw_reject.setHeight(LayoutParams.WRAP_CONTENT);
		pw_reject.setWidth((int) (screenWidth * 0.8));
		View view = View.inflate(context, R.layout.pw_my_reject_reason, null);
		EditText edt_reject_reason = (EditText) view
				.findViewById(R.id.edt_reject_reason);
		edt_reject_reason.setText(reject_reason);
		// Disabled so the reason can be read but not edited.
		edt_reject_reason.setEnabled(false);
		LayoutParams lp = getWindow().getAttributes();
		// Dims the activity window to 0.7 while the popup is open. The dismiss listener below
		// restores it to 1.0.
		lp.alpha = 0.7f;
		getWindow().setAttributes(lp);
		pw_reject.setContentView(view);
		// A background drawable together with focusable and outside-touchable lets a tap outside
		// the popup dismiss it.
		pw_reject.setBackgroundDrawable(new BitmapDrawable());
		pw_reject.setFocusable(true);
		pw_reject.setOutsideTouchable(true);
		pw_reject.showAtLocation(ll_all, Gravity.CENTER, 0, 0);
		pw_reject.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				Util.setScreenAlpha(SiteManagementMainActivity.this, 1.0f);
			}
		});

	}

	/**
	 * Posts project_group_id and scene_task_id as a UTF-8 form. Nothing is sent unless
	 * sceneTaskLists.status is "1"; otherwise a toast reports that a unit project still lacks a
	 * template, and the method returns before the progress dialog.
	 */
	private void addSceneTask() {
		String url = ConstantUtils.addSceneTask;
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("Authorization", token);
		params.addBodyParameter("project_group_id", project_group_id);
		if ("1".equals(sceneTaskLists.status)) {
			params.addBodyParameter("scene_task_id", scene_task_id);
		} else {
			ToastUtils.shortgmsg(context, "还有单位工程没有添加模板");
			return;
		}
		final Dialog dialog = Util.createProgressDialog(context, "正在提交...");
		// 设置提添加提交进度
		dialog.show();

		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.dismiss();
						JSONObject json;
						try {
							json = new JSONObject(responseInfo.result);
							String errcode = json.getString("errcode");
							String msg = json.getString("msg");
							// On errcode "200", the button is locked as pending review and the add
							// icon is removed. Each draft is deleted from the cache by its bao_id
							// column, and then getData reloads the list. Any other errcode shows
							// the server's msg.
							if (errcode.equals("200")) {
								ToastUtils.imgmsg(SiteManagementMainActivity.this.context, "成功", true);
								tv_submit.setVisibility(View.VISIBLE);
								tv_submit.setText("待审核");
								tv_submit.setEnabled(false);
								tv_submit.setBackgroundColor(getResources().getColor(
												R.color.bg_gray_change));
								setRight1ResouceId(0);
								// 提交成功后删除草稿箱
								for (int i = 0; i < taskLists.size(); i++) {
									if (taskLists.get(i).id != null) {
										AddTelmplateCaChe dataCaChe = new AddTelmplateCaChe();
										dataCaChe.bao_id = taskLists.get(i).bao_id;
										DataBaseUtil.deleteCache(context,
												AddTelmplateCaChe.class,
												taskLists.get(i).bao_id,"bao_id");
									}
								}

								getData();
							} else {
								ToastUtils.imgmsg(SiteManagementMainActivity.this.context, msg, false);
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
					@Override
					public void onFailure(HttpException e, String message) {
						// On failure the dialog is closed and a toast is shown. The drafts and the
						// button state stay as they were.
						dialog.dismiss();
						ToastUtils.imgmsg(SiteManagementMainActivity.this.context, "提交失败", false);
					}
				});

	}

	@Override
	public void onRight1Click() {
		super.onRight1Click();
		// scene_task_id and bao_id are attached only when known, so the picker can add to an
		// existing scene task.
		Intent intent = new Intent(context, ManageProjectListActivity.class);
		if (scene_task_id != null) {
			intent.putExtra("scene_task_id", scene_task_id);
		}
		if (bao_id != null) {
			intent.putExtra("bao_id", bao_id);
		}
		// onActivityResult treats the scene_task_id returned for ADDTEM as the result of adding
		// templates.
		startActivityForResult(intent, ADDTEM);
	}

	/**
	 * 适配器
	 */
	private class ManagementAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return taskLists.size();
		}

		@Override
		public Object getItem(int position) {

			return taskLists.get(position);
		}

		@Override
		public long getItemId(int position) {

			// Every position reports id 0.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder;

			// Each row is a SwipeItemLayout wrapping the item view and the swipe-out right menu.
			// The holder's views, the delete button included, are looked up inside that combined
			// layout.
			if (convertView == null) {
				holder = new ViewHolder();
				View leftView = View.inflate(context,
						R.layout.item_site_management, null);
				View rightView = View.inflate(context, R.layout.item_right_menu, null);
				convertView = new SwipeItemLayout(leftView, rightView, null,
						null);
				holder.tv_address = (TextView) convertView
						.findViewById(R.id.tv_address);
				holder.tv_template_name = (TextView) convertView
						.findViewById(R.id.tv_template_name);
				holder.tv_user_name = (TextView) convertView
						.findViewById(R.id.tv_user_name);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder.tv_delete = (TextView) convertView
						.findViewById(R.id.tv_delete);
				holder.tv_draft = (TextView) convertView
						.findViewById(R.id.tv_draft);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The delete button is hidden once the project is marked finished in SpUtils.
			boolean is_project_finish = SpUtils.getInstance(context).getBoolean("PROJECT_IS_FINISH",false);
			if(!is_project_finish){
				holder.tv_delete.setVisibility(View.VISIBLE);
			}else {
				holder.tv_delete.setVisibility(View.GONE);
			}
			holder.tv_address.setText(taskLists.get(position).project_name
					+ "+" + taskLists.get(position).result);
			holder.tv_template_name
					.setText(taskLists.get(position).template_name);
			holder.tv_user_name
					.setText(taskLists.get(position).create_user_name);
			if (taskLists.get(position).insert_time != null) {

				// Shows the first 17 characters of the string TimeTools.parseTime returns for
				// insert_time. A missing time leaves the field blank.
				holder.tv_time
						.setText(TimeTools
								.parseTime(
										taskLists.get(position).insert_time)
								.substring(0, 17));
			} else {
				holder.tv_time.setText("");
			}
			// 判断子item是草稿箱：
			if (taskLists.get(position).id != null) {
				holder.tv_draft.setVisibility(View.VISIBLE);
			} else {
				holder.tv_draft.setVisibility(View.GONE);
			}

			// A new listener is bound on every getView so it captures the current position.
			holder.tv_delete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// A server task with a scene_task_list_id is removed only from the in-memory
					// list. A draft is first deleted from the cache by findKey, and it is removed
					// from the list even if that delete throws.
					if (taskLists.get(position).scene_task_list_id != null) {
						taskLists.remove(position);
						managementAdapter.notifyDataSetChanged();
					} else {
						try {
							AddTelmplateCaChe dataCaChe = new AddTelmplateCaChe();
							dataCaChe.findKey = taskLists.get(position).id;
							
							DataBaseUtil.deleteCache(context, AddTelmplateCaChe.class,
										dataCaChe.findKey);
							} catch (Exception e) {

							e.printStackTrace();
						}
						taskLists.remove(position);

						managementAdapter.notifyDataSetChanged();
					}
				}
			});
			return convertView;
		}

	}

	private void bindListener() {
		tv_submit.setOnClickListener(this);
		tv_look.setOnClickListener(this);
		slv_today_tasks.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rebuilt on every tap. Server rows pass scene_task_list_id, and draft rows pass
				// bao_id and their cached template. Every row passes the current finish value as
				// status, and the scene_task_id to submit against.
				detailIntent = new Intent(context,
						TemplateDetailActivity.class);

				// 将g待查看scene_task_list_id传过去将scene_task_id传过去用来提交
				if (taskLists.get(position).scene_task_list_id != null) {
					detailIntent.putExtra("scene_task_list_id",
							taskLists.get(position).scene_task_list_id);
				}
				if (taskLists.get(position).id != null) {
					detailIntent.putExtra("bao_id", taskLists.get(position).bao_id);
				}

				detailIntent.putExtra("status", sceneTaskLists.finish);
				detailIntent.putExtra("scene_task_id",
						sceneTaskLists.scene_task_id);
				if (taskLists.get(position).addTelmplateCaChe != null) {
					detailIntent.putExtra("addTelmplateCaChe",
							taskLists.get(position).addTelmplateCaChe);
				}

				// With location off, the dialog's confirm button opens system location settings
				// with TO_LOCATION. The detail screen then opens from onActivityResult only if
				// location has been turned on.
				if (!Util.isOPenLocation(context)) {
					Util.showDialog(context, "未开启手机定位", "取消", "去开启", null, new DialogButtonOnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							startActivityForResult(intent, TO_LOCATION);
						}
					});
				} else {

					startActivity(detailIntent);
				}

			}
		});
	}

	private void bindViews() {
		slv_today_tasks = (SwipeListView) findViewById(R.id.slv_today_tasks);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
		tv_reason = (TextView) findViewById(R.id.tv_reason);
		tv_look = (TextView) findViewById(R.id.tv_look);
		ll_all = (LinearLayout) findViewById(R.id.ll_all);
		ll_reject_reason = (LinearLayout) findViewById(R.id.ll_reject_reason);

	}

	private void fetchIntent() {
		// project_group_id, user_id and token come from SpUtils preferences. The task-specific
		// values come from the launching intent.
		project_group_id = SpUtils.getInstance(context).get("project_group_id",
				null);
		user_id = SpUtils.getInstance(context)
				.get("user_id", null);
		token = SpUtils.getInstance(context).get("token", null);

		scene_task_id = getIntent().getStringExtra("scene_task_id");
		task_name = getIntent().getStringExtra("task_name");
		reject_reason = getIntent().getStringExtra("reject_reason");
		status = getIntent().getStringExtra("status");
		bao_id = getIntent().getStringExtra("bao_id");
		project_user_type_id =SpUtils.getInstance(context).get("project_user_type_id",0);

	}

	/**
	 * Caches the row's views inside the SwipeItemLayout's tag so that recycled rows skip
	 * findViewById.
	 */
	static class ViewHolder {
		public TextView tv_address;
		public TextView tv_template_name;
		public TextView tv_user_name;
		public TextView tv_time;
		public TextView tv_delete, tv_draft;
	}

}
