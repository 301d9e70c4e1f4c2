/*
 * Loads the current project's members grouped by unit and shows them in an expandable list so the
 * caller can pick one person. The project group id and token come from SpUtils, and getData sends
 * them as a GET query parameter and an Authorization header. A successful reply replaces the
 * shared units list that every adapter method reads. Units are groups and their users are
 * children; tapping a child row puts that user's name and id on the launching intent, sets
 * RESULT_OK and finishes.
 */
package com.mellezo.ejianli.ui.datamanagement;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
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
import com.mellezo.ejianli.bean.GetUsersOfProjectGroupByUnit;
import com.mellezo.ejianli.ui.BaseActivity;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.JsonUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.ToastUtils;
import com.mellezo.ejianli.utils.UtilLog;
import com.mellezo.ejianli.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ProjectPeopleActivity extends BaseActivity {


	private ExpandableListView elv_getusersofprojectgroupbyunit;
	private String token;//令牌
	private String project_group_id;//工程id
	private GetUsersOfProjectGroupByUnitAdapter getUsersOfProjectGroupByUnitAdapter;
	/**
	 * Replaced only by a successful, non-empty reply, and the adapter is created at that moment,
	 * so it never shows the empty default.
	 */
	private List<GetUsersOfProjectGroupByUnit.Unit> units = new ArrayList<GetUsersOfProjectGroupByUnit.Unit>();

	/**
	 * Not assigned anywhere in this class, so it stays false here; when true, the child checkbox
	 * is first made invisible.
	 */
	private boolean is_single = false; //是否单选
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewTitleAndLoad(R.layout.activity_get_users_of_project_group_by_unit);
		setBaseTitle("项目人员");
		fetchIntent();
		bindViews();
		// bindViews must run before getData because the success callback sets the adapter on the
		// list view.
		getData();
	}

	private void fetchIntent() {

		project_group_id = SpUtils.getInstance(context).getString("project_group_id", "");
		token = SpUtils.getInstance(context).get("token", null);


	}

	private void getData() {
		// The callback always ends the loading state: onSuccess calls loadSuccess first, and
		// failures call loadNonet.
		loadStart();
		final RequestParams params = new RequestParams();
		String token = SpUtils.getInstance(getApplicationContext()).get("token", null);
		params.addHeader("Authorization", token);
		params.addQueryStringParameter("project_group_id",project_group_id);

		HttpUtils httpUtils = new HttpUtils();

		httpUtils.send(HttpRequest.HttpMethod.GET, ConstantUtils.getPgUnitUsers, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				UtilLog.e("tag", "网络请求失败" + arg0 + "--;r" + arg1);
				loadNonet();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				// Called before parsing; a parse exception then switches the page to the
				// no-network state.
				loadSuccess();

				UtilLog.e("tag", arg0.result);
				try {
					JSONObject json = new JSONObject(arg0.result);
					// The reply is an envelope: errcode is compared as the text "200", and msg
					// holds the payload text that JsonUtils.ToGson maps onto
					// GetUsersOfProjectGroupByUnit.
					String errcode = json.getString("errcode");
					String msg = json.getString("msg");

					if (errcode.equals("200")) {
						GetUsersOfProjectGroupByUnit getUsersOfProjectGroupByUnit = JsonUtils.ToGson(msg, GetUsersOfProjectGroupByUnit.class);

						// A null or empty units list leaves the list without an adapter and only
						// shows a toast, because the page was already marked loaded.
						if (getUsersOfProjectGroupByUnit.units != null && getUsersOfProjectGroupByUnit.units.size() > 0) {

							units  = getUsersOfProjectGroupByUnit.units ;
							getUsersOfProjectGroupByUnitAdapter = new GetUsersOfProjectGroupByUnitAdapter();
							elv_getusersofprojectgroupbyunit.setAdapter(getUsersOfProjectGroupByUnitAdapter);

						} else {
							ToastUtils.shortgmsg(context, "没有查询到公司人员");
						}
					} else {
						// Any errcode other than "200" is shown like a network failure, with no
						// message.
						loadNonet();
					}

				} catch (Exception e) {
					// Parse errors are printed and show the no-network state.
					e.printStackTrace();
					loadNonet();
				}

			}


		});
	}




	private void bindViews() {
		elv_getusersofprojectgroupbyunit = (ExpandableListView) findViewById(R.id.elv_getusersofprojectgroupbyunit);


	}
	class GetUsersOfProjectGroupByUnitAdapter extends BaseExpandableListAdapter {
		BitmapUtils bitmapUtils = null;
		@Override
		public int getGroupCount() {
			return units.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Each unit must carry a non-null users list for counting and binding children.
			return units.get(groupPosition).users.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return units.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return units.get(groupPosition).users.get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				// Group rows reuse the monthly-report item layout, and the unit name goes into its
				// tv_time view through the holder's tv_name field.
				convertView = View.inflate(context, R.layout.item_monthly_report, null);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_name.setText(units.get(groupPosition).unit_name);
			return convertView;
		}

		@Override
		public View getChildView(final int groupPosition,final int childPosition,boolean isLastChild,View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.add_meet_people, null);

				holder.iv_icon = (CircleImageView) convertView.findViewById(R.id.iv_icon_friends_addresslist);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name_friends_addresslist);
				holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type_friends_addresslist);
				holder.cb_isadd = (CheckBox) convertView.findViewById(R.id.cb_isadd);
				holder.rl_child = (RelativeLayout) convertView.findViewById(R.id.rl_child);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tv_name.setText(units.get(groupPosition).users.get(childPosition).name);
			// A new BitmapUtils is built on every bind and set to show the default avatar both
			// while loading and on failure before user_pic is displayed.
			bitmapUtils = new BitmapUtils(context);
			bitmapUtils.configDefaultLoadingImage(R.drawable.employee_avatar1);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.employee_avatar1);
			bitmapUtils.display(holder.iv_icon, units.get(groupPosition).users.get(childPosition).user_pic);
			holder.tv_type.setText(units.get(groupPosition).users.get(childPosition).title);
			if (is_single) {
				holder.cb_isadd.setVisibility(View.INVISIBLE);
			}

			holder.cb_isadd.setChecked(units.get(groupPosition).users.get(childPosition).ischecked);
			holder.cb_isadd.setFocusable(false);

			// Runs after the single-choice branch, so the checkbox ends up GONE on every row and a
			// person is picked by tapping the row.
			holder.cb_isadd.setVisibility(View.GONE);
			// A fresh listener with the current final positions is attached on every bind, so a
			// recycled row returns the user it now shows.
			holder.rl_child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
			        // Reuses the launching intent as the result and adds user_name and user_id for
			        // the caller.
			        Intent intent = getIntent();
					intent.putExtra("user_name",units.get(groupPosition).users.get(childPosition).name);
			        intent.putExtra("user_id",units.get(groupPosition).users.get(childPosition).user_id);
			        setResult(RESULT_OK, intent);
					finish();
                }
            });
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
	static class ViewHolder {
		public TextView tv_type;//类型
		public TextView tv_name;//名字
		public CircleImageView iv_icon;//头像
		public CheckBox cb_isadd;//是否选择
		public RelativeLayout rl_child;//子条目
	}



}
