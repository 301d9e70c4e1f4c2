/*
 * Shows the attendance members of one project group in a grid and lets the user open screens to
 * change the manager or to add and delete members. onCreate reads the project group id from the
 * launching intent and binds the views. It then calls getKaoQinMembers, whose callback fills the
 * shared data list and attaches DepartmentListAdapter to the grid. Every screen opened from here
 * is started with request code 10001, and any result that comes back makes onActivityResult empty
 * data and fetch again, so the grid is rebuilt from the server after returning.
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
import com.mellezo.ejianli.bean.KaoQinMembersBean;
import com.mellezo.ejianli.ui.BaseActivity;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.JsonUtils;
import com.mellezo.ejianli.utils.SpUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DoorListActivity extends BaseActivity {

	private RelativeLayout rl_set_manager;// 设置管理员
	private ImageView iv_back;// 返回
	private TextView tv_title_personnel;// 标题
	private TextView tv_department_manager;// 成员列表（管理员）
	private TextView tv_department_name;// 工程名称（项目部名前）
	private MyGridView gview;// 后勤组人员列表

	String user_id;
	String manager;
	private BitmapUtils bitmapUtils;
	String personal_management_id;
	// 员工数据源
	List<KaoQinMembersBean.MsgBean.MembersBean> membersBeanList;

	private DepartmentListAdapter departmentListAdapter;

	// 工程id，部门id
	private String project_group_id, department_id;

	// 大家 的信息
	private List<KaoQinMembersBean.MsgBean.MembersBean> data = new ArrayList<KaoQinMembersBean.MsgBean.MembersBean>();

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setViewLoad(R.layout.activity_door_list, R.id.ll_personnel_title,
				R.id.tv_title_personnel);
		fetchIntent();
		bindViews();
		// Runs after fetchIntent and bindViews because the URL is built from project_group_id and
		// the response callback writes to tv_department_manager and gview.
		getKaoQinMembers();
		bindListeners();
	}

	// 页面传值通知
	private void fetchIntent() {
		Intent intent = getIntent();
		project_group_id = intent.getStringExtra("project_group_id");
		department_id = intent.getStringExtra("department_id");
		manager = intent.getStringExtra("manager");
		personal_management_id = intent.getStringExtra("personal_management_id");
		// user_id comes from shared preferences with an empty-string default, not from the intent.
		user_id = SpUtils.getInstance(context).getString("user_id", "");
	}

	// 找控件
	private void bindViews() {
		rl_set_manager = (RelativeLayout) findViewById(R.id.rl_set_manager);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_title_personnel = (TextView) findViewById(R.id.tv_title_personnel);
		tv_department_manager = (TextView) findViewById(R.id.tv_department_manager);
		tv_department_name = (TextView) findViewById(R.id.tv_department_name);
		gview = (MyGridView) findViewById(R.id.gview);
	}

	// 监听
	private void bindListeners() {
		rl_set_manager.setOnClickListener(this);
		iv_back.setOnClickListener(this);
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rl_set_manager:
			 Intent set_manager=new Intent(this,DoorManagerActivity.class);
			 // membersBeanList stays null until the first successful fetch, so an empty list is
			 // sent in that case; DoorManagerActivity builds its adapter from this list and calls
			 // size() on it.
			 set_manager.putExtra("project_group_id", project_group_id);
			 // 成员列表
			 set_manager.putExtra("listobj", (Serializable) (membersBeanList != null ? membersBeanList
					 : new ArrayList<KaoQinMembersBean.MsgBean.MembersBean>()));
			startActivityForResult(set_manager, 10001);
			break;
		case R.id.iv_back:
			Intent intent = new Intent();
			// Reports result code 10002 with an intent that carries no extras, then closes.
			setResult(10002, intent);
			finish();
			break;
		}
	}

	/**
	 * 回调更新列表
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param intent
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// data is cleared first because the fetch callback appends to it with addAll; without
		// this, each return from a child screen would list every member twice. The refetch runs
		// for any request or result code, including when the child screen was left through its
		// back arrow.
		data.clear();
		getKaoQinMembers();
	}

	/**
	 * 考勤列表
	 */
	private void getKaoQinMembers() {
		// A failed request, a non-200 errcode and unparsable JSON all end in loadNonet;
		// onReloadClick answers that state by calling this method again.
		loadStart();
		String token = SpUtils.getInstance(context).get("token", null);
		// The project group id is a path segment, so id 12 gives ConstantUtils.getKaoQinMembers +
		// "/12"; the stored token is sent as the Authorization header.
		String url = ConstantUtils.getKaoQinMembers + "/" + project_group_id;
		com.lidroid.xutils.HttpUtils httpUtils = new com.lidroid.xutils.HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String msg) {
						loadNonet();
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						loadSuccess();
						Log.i("assigntask", info.result.toString());
						try {
							JSONObject json = new JSONObject(info.result);
							String errcode = json.getString("errcode");
							String msg = json.getString("msg");
							Log.d("123456789", msg);
							// errcode is read as a string, so it is compared with "200"; only in
							// that case is the whole body parsed again with Gson into
							// KaoQinMembersBean.
							if (errcode.equals("200")) {
								KaoQinMembersBean kaoQinMembersBean = JsonUtils
										.ToGson(info.result,
												KaoQinMembersBean.class);
								membersBeanList = kaoQinMembersBean.getMsg()
										.getMembers();
								tv_department_manager
										.setText(kaoQinMembersBean.getMsg()
												.getManager().getName());
								// An empty or missing member list shows the no-data state and sets
								// no adapter; otherwise the members are appended to data and a
								// fresh adapter is attached, which redraws the grid.
								if (membersBeanList != null
										&& membersBeanList.size() > 0) {
									loadSuccess();
									data.addAll(membersBeanList);
									departmentListAdapter = new DepartmentListAdapter();
									gview.setAdapter(departmentListAdapter);
								} else
									loadNoData();
							} else
								loadNonet();
						} catch (JSONException e) {
							e.printStackTrace();
							loadNonet();
						}
					}
				});
	}

	@Override
	public void onReloadClick() {
		super.onReloadClick();
		getKaoQinMembers();
	}

	/**
	 * 
	 * <grid适配器>
	 */
	class DepartmentListAdapter extends BaseAdapter {

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		// 成员数量加上删除、添加两个按钮
		@Override
		public int getCount() {
			// data is created at its declaration and never reassigned, so the count is members
			// plus two: with 3 members, positions 0 to 2 are members, 3 is the delete button and 4
			// is the add button.
			return data == null ? 1 : data.size() + 2;
		}

		/**
		 * 返回条目中的view
		 */
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getApplicationContext(),
						R.layout.item_department_list, null);
				// 设置图片
				holder.user_pic = (ImageView) convertView
						.findViewById(R.id.user_pic);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Cells are recycled, so each branch resets the image, text, background and click
			// listener; otherwise a member cell could keep a button's icon or action.
			if (position == data.size() + 1) {
				holder.user_pic.setImageDrawable(null);
				holder.name.setText("");
				holder.user_pic.setBackground(getResources().getDrawable(
						R.drawable.addgroupfriend));
				holder.user_pic.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent set_manager = new Intent(DoorListActivity.this,
								DoorAddMembersActivity.class);
						set_manager.putExtra("project_group_id",
								project_group_id);
						// Adding and deleting open the same screen; the "from" extra selects the
						// mode, and data, an ArrayList, is sent as the current members.
						set_manager.putExtra("from", "add");
						// 成员列表
						set_manager.putExtra("listobj", (Serializable) data);
						startActivityForResult(set_manager, 10001);
					}
				});

			} else if (position == data.size()) {
				holder.user_pic.setImageDrawable(null);
				holder.name.setText("");
				holder.user_pic.setBackground(getResources().getDrawable(
						R.drawable.delete));
				holder.user_pic.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent set_manager = new Intent(DoorListActivity.this,
								DoorAddMembersActivity.class);
						set_manager.putExtra("project_group_id",
								project_group_id);
						set_manager.putExtra("from", "delete");
						// 成员列表
						set_manager.putExtra("listobj", (Serializable) data);
						startActivityForResult(set_manager, 10001);
					}
				});
			} else {
				// Clearing the background removes a button icon left behind by a recycled cell.
				// The picture is then loaded from the member's user_pic, with notpivture shown if
				// loading fails.
				holder.user_pic.setBackgroundResource(0);
				bitmapUtils = new BitmapUtils(getApplicationContext());
				bitmapUtils.configDefaultLoadFailedImage(R.drawable.notpivture);
				bitmapUtils.display(holder.user_pic, data.get(position)
						.getUser_pic());
				holder.name.setText(data.get(position).getName());
				// An empty listener replaces any add or delete action a recycled cell still
				// carries, so tapping a member does nothing.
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
	 * 
	 * <条目控件>
	 */
	static class ViewHolder {
		public ImageView user_pic;
		public TextView name;
	}

}
