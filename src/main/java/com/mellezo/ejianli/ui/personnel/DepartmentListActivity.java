/*
 * Shows one department, fetched by department_id, with its name, manager, head count and a grid of
 * members followed by a delete tile and an add tile. The stored user_id is compared with two ids.
 * Matching unit_manager_id keeps the rename, set-manager and dissolve controls. Matching the
 * department's manager_id shows the attendance link and enables the grid tiles. Each control
 * launches another screen for a result, and any returning result clears data and calls getData
 * again, which appends the fetched members and rebuilds the adapter. Dissolving sends a DELETE and
 * closes the screen when it succeeds.
 */
package com.mellezo.ejianli.ui.personnel;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellezo.R;
import com.mellezo.ejianli.bean.DepartmentListInfo;
import com.mellezo.ejianli.listener.DialogButtonOnClickListener;
import com.mellezo.ejianli.ui.BaseActivity;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.JsonUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.ToastUtils;
import com.mellezo.ejianli.utils.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DepartmentListActivity extends BaseActivity {

	/**
	 * 添加成员处理适配器
	 */
	private DepartmentListAdapter departmentListAdapter;
	/**
	 * 添加部门成员的data
	 */
	private List<DepartmentListInfo.MsgEntity.DepartmentEntity.PersonnelsEntity> data = new ArrayList<DepartmentListInfo.MsgEntity.DepartmentEntity.PersonnelsEntity>();
	// 修改部门名称
	private RelativeLayout rl_change_name;

	// 设置部门负责人
	private RelativeLayout rl_set_manager;
	// 返回
	private ImageView iv_back;
	// 部门人员管理title
	private TextView tv_title_personnel;
	// 部门经理
	private TextView tv_department_manager;
	// 部门名称
	private TextView tv_department_name;
	// 部门员工列表
	private MyGridView gview;
	// 解散部门
	private Button btn_delete_group;
	// 查看考勤
	private TextView tv_look_work;

	/**
	 * Assigned only by a successful getData. The grid adapter reads its manager id, and the
	 * adapter is created only after this field is set.
	 */
	DepartmentListInfo.MsgEntity.DepartmentEntity department;

	String user_id;
	private String project_group_id;
	private String department_id;
	private String unit_manager_id;
	String personal_management_id;

	String manager;

	/**
	 * 图片加载
	 */
	private BitmapUtils bitmapUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewLoad(R.layout.activity_department_list, R.id.ll_personnel_title,R.id.tv_title_personnel);
		fetchIntent();
		bindViews();
		// getData only starts the request, so initData runs before any response arrives. initData
		// relies only on the intent and stored ids, never on department.
		getData();
		initData();
		bindListeners();
	}

	private void initData() {
		// Only a user whose stored id equals unit_manager_id keeps these three controls. The click
		// handlers below repeat the same check.
		if (!user_id.equals(unit_manager_id)) {
			rl_set_manager.setVisibility(View.GONE);// 设置部门负责人
			rl_change_name.setVisibility(View.GONE);// 修改部门名称
			btn_delete_group.setVisibility(View.GONE);// 解散部门
		}
	}

	private void fetchIntent() {
		Intent intent = this.getIntent();

		project_group_id = intent.getStringExtra("project_group_id");
		department_id = intent.getStringExtra("department_id");

		manager = intent.getStringExtra("manager");
		personal_management_id = intent.getStringExtra("personal_management_id");
		user_id = SpUtils.getInstance(context).getString("user_id", "");
		unit_manager_id = intent.getStringExtra("unit_manager_id");
	}

	private void bindViews() {
		// 修改部门名称
		rl_change_name = (RelativeLayout) this
				.findViewById(R.id.rl_change_name);

		// 设置部门负责人
		rl_set_manager = (RelativeLayout) this
				.findViewById(R.id.rl_set_manager);

		iv_back = (ImageView) findViewById(R.id.iv_back);
		// title
		tv_title_personnel = (TextView) this
				.findViewById(R.id.tv_title_personnel);
		// 部门负责人
		tv_department_manager = (TextView) this
				.findViewById(R.id.tv_department_manager);
		// 部门名称
		tv_department_name = (TextView) this
				.findViewById(R.id.tv_department_name);

		// 部门人员
		gview = (MyGridView) this.findViewById(R.id.gview);

		// 解散部门
		btn_delete_group = (Button) this.findViewById(R.id.btn_delete_group);
		// 查看考勤
		tv_look_work = (TextView) this.findViewById(R.id.tv_look_work);

	}

	private void bindListeners() {
		rl_change_name.setOnClickListener(this);
		rl_set_manager.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		btn_delete_group.setOnClickListener(this);
		tv_look_work.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_back:// 返回
			Intent intent = new Intent();
			this.setResult(10002, intent);
			finish();

			break;
		case R.id.tv_look_work:// 查看考勤
			Intent intent_look_work = new Intent(this.context,
					CheckOnWorkQueryActivity.class);
			intent_look_work.putExtra("department_id", department_id);
			startActivity(intent_look_work);
			break;
		case R.id.rl_set_manager:// 设置部门负责人

			if (user_id.equals(unit_manager_id)) {
				Intent set_manager = new Intent(DepartmentListActivity.this,
						AddDepartmentActivity.class);
				set_manager.putExtra("department_id", department_id);
				set_manager.putExtra("project_group_id", project_group_id);
				set_manager.putExtra("from", "manager");
				// Every screen launched here uses request code 10001. onActivityResult does not
				// look at the code and always reloads.
				startActivityForResult(set_manager, 10001);
			} else {
				ToastUtils.shortgmsg(context, "没有权限");
			}
			break;
		case R.id.rl_change_name:// 修改部门名称

			if (user_id.equals(unit_manager_id)) {
				Intent change_department = new Intent(
						DepartmentListActivity.this,
						ChangeDepartmentActivity.class);
				change_department.putExtra("department_id", department_id);
				startActivityForResult(change_department, 10001);
			} else {
				ToastUtils.shortgmsg(context, "没有权限");
			}

			break;

		case R.id.btn_delete_group:// 解散部门

			if (user_id.equals(unit_manager_id)) {
				// The confirm button calls deleteDepartment; the cancel button is given null as
				// its listener.
				Util.showDialog(context, "确定要解散部门么？", "确定", "取消",
						new DialogButtonOnClickListener() {

							@Override
							public void onClick(View v) {
								deleteDepartment();
							}
						}, null);
			} else {
				ToastUtils.shortgmsg(context, "没有权限");
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// getData appends with addAll, so the list must be cleared first. Otherwise every member
		// would appear twice after returning from any launched screen, whatever the request or
		// result code.
		this.data.clear();
		getData();
	}

	/**
	 * 解散部门
	 */
	private void deleteDepartment() {
		loadStart();
		String token = SpUtils.getInstance(context).get("token", null);
		// The department id is appended as a path segment, for example deleteDepartment + "/42".
		String url = ConstantUtils.deleteDepartment + "/" + department_id;
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		httpUtils.send(HttpRequest.HttpMethod.DELETE, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						loadNonet();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						loadSuccess();
						try {
							JSONObject json = new JSONObject(
									responseInfo.result);// json 错误码和信息
							String code = json.getString("errcode");
							json.getString("msg");
							if (code.equals("200")) {
								ToastUtils.shortgmsg(context, "解散部门成功");
								// On success the screen closes without setResult, unlike the back
								// icon, which returns 10002.
								finish();
							} else {
								// A non-200 errcode shows the no-network state. Its reload calls
								// getData, not deleteDepartment.
								loadNonet();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 获取部门列表
	 */
	private void getData() {
		loadStart();
		String token = SpUtils.getInstance(context).get("token", null);
		String url = ConstantUtils.getDepartment + "/" + department_id;
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						loadNonet();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						loadSuccess();
						Log.i("msg", responseInfo.result.toString());
						try {
							JSONObject json = new JSONObject(
									responseInfo.result);// json 错误码和信息
							String code = json.getString("errcode");
							json.getString("msg");
							if (code.equals("200")) {
								DepartmentListInfo info = JsonUtils.ToGson(
										responseInfo.result,
										DepartmentListInfo.class);
								department = info.getMsg().getDepartment();
								tv_department_name.setText(department
										.getDepartment_name());
								tv_department_manager.setText(department
										.getManager_name());
								// With department name "工程部" and 5 personnel, the title reads
								// "工程部(5人)".
								tv_title_personnel.setText(department
										.getDepartment_name()
										+ "("
										+ department.getPersonnel_number()
										+ "人)");

								List<DepartmentListInfo.MsgEntity.DepartmentEntity.PersonnelsEntity> temp = department
										.getPersonnels();
								if (temp != null && temp.size() > 0) {
									loadSuccess();
									// manager_id is converted with String.valueOf so it can be
									// compared with user_id as text, and only the department
									// manager sees the attendance link. With no members this
									// branch is skipped, and the link keeps whatever visibility it
									// already had.
									if (String.valueOf(
											department.getManager_id()).equals(
											user_id)) {
										tv_look_work.setVisibility(View.VISIBLE);
									} else {
										tv_look_work
												.setVisibility(View.INVISIBLE);
									}
									// Members are appended to the shared data list. The adapter
									// reads this list, and the add and delete tiles pass it on as
									// "listobj".
									data.addAll(temp);
								}
								// With no members the grid still shows the delete and add tiles.
								departmentListAdapter = new DepartmentListAdapter();
								gview.setAdapter(departmentListAdapter);
							} else {
								loadNonet();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	public void onReloadClick() {
		super.onReloadClick();
		getData();
	}

	class DepartmentListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Members fill positions 0 to size-1, the delete tile sits at size, and the add tile
			// at size+1. Three members therefore give five cells.
			return data == null ? 1 : data.size() + 2;
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getApplicationContext(),
						R.layout.item_department_list, null);
				holder.user_pic = (ImageView) convertView
						.findViewById(R.id.user_pic);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The add tile is checked first, then the delete tile. For anyone but the department
			// manager, both are hidden with GONE but still take up grid cells.
			if (position == data.size() + 1) {// 添加成员按钮

				if (String.valueOf(department.getManager_id()).equals(user_id)) {
					holder.user_pic.setVisibility(View.VISIBLE);

				} else {
					holder.user_pic.setVisibility(View.GONE);

				}

				holder.name.setText("");
				// Tile icons are set as the ImageView background. Member cells clear it again with
				// setBackground(null) when a view is recycled.
				holder.user_pic.setBackground(getResources().getDrawable(
						R.drawable.addgroupfriend));
				holder.user_pic.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (String.valueOf(department.getManager_id()).equals(
								user_id)) {
							Intent set_manager = new Intent(
									DepartmentListActivity.this,
									CheckDepartmentActivity.class);
							set_manager.putExtra("department_id", department_id);
							set_manager.putExtra("project_group_id",
									project_group_id);
							set_manager.putExtra("from", "add");
							// The next screen receives the current members as a Serializable
							// extra, along with "from" set to "add".
							set_manager.putExtra("listobj", (Serializable) data);
							startActivityForResult(set_manager, 10001);
						} else {
							ToastUtils.shortgmsg(context, "没有权限");
						}

					}
				});

			} else if (position == data.size()) {// 删除成员按钮
				if (String.valueOf(department.getManager_id()).equals(user_id)) {
					holder.user_pic.setVisibility(View.VISIBLE);
				} else {
					holder.user_pic.setVisibility(View.GONE);
				}
				holder.name.setText("");
				holder.user_pic.setBackground(getResources().getDrawable(
						R.drawable.delete));
				holder.user_pic.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						if (String.valueOf(department.getManager_id()).equals(
								user_id)) {
							Intent set_manager = new Intent(
									DepartmentListActivity.this,
									CheckDepartmentActivity.class);
							set_manager.putExtra("department_id", department_id);
							set_manager.putExtra("project_group_id",
									project_group_id);
							// Same launch as the add tile, but with "from" set to "delete".
							set_manager.putExtra("from", "delete");
							set_manager.putExtra("listobj", (Serializable) data);
							startActivityForResult(set_manager, 10001);
						} else {
							ToastUtils.shortgmsg(context, "没有权限");
						}

					}
				});
			} else {

				/**
				 * 图片多级缓存
				 */
				bitmapUtils = new BitmapUtils(getApplicationContext());
				// Each member-cell bind creates its own BitmapUtils, just above. Images that fail
				// to load fall back to notpivture.
				bitmapUtils.configDefaultLoadFailedImage(R.drawable.notpivture);
				bitmapUtils.display(holder.user_pic, data.get(position)
						.getUser_pic());
				holder.name.setText(data.get(position).getName());
				// A recycled view may come from a tile that was hidden or had an icon background,
				// so visibility and background are both reset here.
				holder.user_pic.setVisibility(View.VISIBLE);
				holder.user_pic.setBackground(null);

				// The empty listener replaces a tile's listener left on a recycled view, so
				// tapping a member does nothing.
				holder.user_pic.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});

			}

			return convertView;
		}

	}

	/**
	 * Holds the two child views of an item_department_list cell, stored in the view's tag for
	 * reuse.
	 */
	static class ViewHolder {
		public TextView name;
		public ImageView user_pic;
	}

}
