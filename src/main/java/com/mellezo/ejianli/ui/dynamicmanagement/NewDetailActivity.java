/*
 * Shows projects in a two-level expandable list, with either supervising staff or construction
 * units as the children, chosen by the "position" extra. onCreate reads that extra and the stored
 * token and group id, binds views, wires listeners, then fetches. Each fetch (on start, on search,
 * on clear) sends a GET with the optional trimmed keyword, parses the "msg" field into one of two
 * bean types and installs a fresh adapter. The adapter reads the activity's position and bean
 * fields directly, so the bean that matches position must be assigned before the adapter is
 * created.
 */
package com.mellezo.ejianli.ui.dynamicmanagement;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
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
import com.mellezo.ejianli.ui.BaseActivity;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.JsonUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.StringUtil;
import com.mellezo.ejianli.utils.ToastUtils;
import com.mellezo.ejianli.utils.UtilLog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单位可对应页面二级树形结构
 */

public class NewDetailActivity extends BaseActivity {
	private RelativeLayout rl_back;
	private TextView tv_title;
	private EditText et_address;
	private ImageView iv_clear;
	private TextView tv_search;
	private ExpandableListView expandable_listview;

	/**
	 * Everything below compares against "1" and "2", but the adapter's count and lookup methods
	 * treat any value other than "1" as the construction-unit case.
	 */
	private String position;// 页面类型：监理人员--“1”，施工单位--“2”

	/**
	 * Sent as the authorization header on every fetch, and an empty string if nothing is stored.
	 */
	private String token;
	/**
	 * Null if nothing is stored, since null is the default passed to getString.
	 */
	private String project_group_id;// 项目组id
	private MyExpandableAdapter myExpandableAdapter;

	/**
	 * Only one of the two beans is filled for a screen, picked by position, and each successful
	 * fetch replaces it before a new adapter is built.
	 */
	private ProjectAdminBean projectAdminBean;
	private ProjectConstructBean projectConstructBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 加载页面
		setViewLoad(R.layout.activity_new_detail, R.id.ll_top, R.id.elv_base_expandable_listview);

		// Order matters: fetchIntent sets position before getData picks the URL, and bindView must
		// run before setListener and getData touch the views.
		fetchIntent();
		bindView();
		setListener();
		getData();

		// Any other position leaves the title text as it is in the layout.
		if ("1".equals(position)) {
			tv_title.setText("监理人员与单位工程对应详情");
		} else if ("2".equals(position)) {
			tv_title.setText("施工单位与单位工程对应详情");
		}

	}

	@SuppressWarnings("deprecation")
	private void fetchIntent() {
		position = getIntent().getStringExtra("position");
		token = SpUtils.getInstance(this).getString("token", "");
		project_group_id = SpUtils.getInstance(context).getString("project_group_id", null);
	}

	private void bindView() {
		rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		et_address = (EditText) findViewById(R.id.et_address);
		iv_clear = (ImageView) findViewById(R.id.iv_clear);
		tv_search = (TextView) findViewById(R.id.tv_search);
		expandable_listview = (ExpandableListView) findViewById(R.id.elv_base_expandable_listview);

	}

	private void setListener() {
		rl_back.setOnClickListener(this);
		iv_clear.setOnClickListener(this);
		tv_search.setOnClickListener(this);
		// Typing only toggles the clear icon and never starts a search; searching happens through
		// tv_search or iv_clear.
		et_address.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (TextUtils.isEmpty(s)) {
					// INVISIBLE rather than GONE keeps the icon's space, so the search row does
					// not shift while typing.
					iv_clear.setVisibility(View.INVISIBLE);
				}else {
					iv_clear.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rl_back:
			this.finish();
			break;
		case R.id.iv_clear:
			// Clearing and then refetching reloads the unfiltered list, because getData adds "key"
			// only when the trimmed text is non-empty.
			et_address.setText("");
			getData();
			break;
		case R.id.tv_search:
			getData();
			break;
		}
	}

	/**
	 * 获取网络数据的方法
	 */
	private void getData() {
		loadStart();
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("authorization", token);
		String url = "";
		//参数不同需要不同的url
		if ("1".equals(position)) {
			url = ConstantUtils.getProjectsAndAdmins;
			params.addQueryStringParameter("project_group_id", project_group_id);
		} else if ("2".equals(position)) {
			url = ConstantUtils.getProjectsAndConstructors;
			params.addQueryStringParameter("project_group_id", project_group_id);
		}
		//判断关键字是否为空
		if (!TextUtils.isEmpty(et_address.getText().toString().trim())) {
			params.addQueryStringParameter("key", et_address.getText().toString().trim());
		}
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				loadSuccess();
				UtilLog.e("TAG", "responseInfo=" + responseInfo.result);
				try {
					// The body must be an object with string "errcode" and "msg". On "200", msg
					// carries the JSON text for the bean; otherwise msg is shown as a toast.
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					String errcode = jsonObject.getString("errcode");
					String msg = jsonObject.getString("msg");
					if (errcode.equals("200")) {
						if (!StringUtil.isNullOrEmpty(msg)) {
							if ("1".equals(position)) {
								// The bean is assigned before the adapter is created because
								// setAdapter makes the list query getGroupCount, which reads this
								// field at once.
								projectAdminBean = JsonUtils.ToGson(msg, ProjectAdminBean.class);
								//判断接口返回数据为非空，并适配二级数据
								myExpandableAdapter = new MyExpandableAdapter(context);
								expandable_listview.setAdapter(myExpandableAdapter);
							} else if ("2".equals(position)) {
								projectConstructBean = JsonUtils.ToGson(msg, ProjectConstructBean.class);
								//判断接口返回数据为非空，并适配二级数据
								myExpandableAdapter = new MyExpandableAdapter(context);
								expandable_listview.setAdapter(myExpandableAdapter);
							} else {
								// Reached only when position is neither "1" nor "2".
								loadNoData();
							}
						}else {
							loadNoData();
						}
					} else {
						ToastUtils.shortgmsg(context, msg.toString());
						loadNoData();
					}
				} catch (JSONException e) {
					// A malformed body or a missing key only prints the trace; loadSuccess has
					// already run and no no-data state is shown.
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException e, String strMsg) {
				// On a network failure the previous bean and adapter stay in place.
				loadNoData();
			}
		});
	}


	/**
	 * 监理人员与单位工程数据
	 */
	class ProjectAdminBean {
		/**
		 * May be null or empty, and the adapter reports zero groups in both cases.
		 */
		List<ProjectBean> projects;

		class ProjectBean {
			String project_id;
			String name;
			/**
			 * A null or empty list gives that project zero children.
			 */
			List<AdminBean> admins;

			class AdminBean {
				String user_id;
				String title;
				String name;
			}
		}
	}

	/**
	 * 施工单位与单位工程数据
	 */
	class ProjectConstructBean {
		List<ProjectBean> projects;

		class ProjectBean {
			String project_id;
			String name;
			/**
			 * Children here are plain names, so their rows show no job line.
			 */
			List<String> constructors;
		}
	}

	/**
	 * 模糊搜索的二级数据
	 */
	class MyExpandableAdapter extends BaseExpandableListAdapter {
		/**
		 * Used to inflate each new group row and child row.
		 */
		private LayoutInflater inflater;
		private Context context;
		private BitmapUtils bitmapUtils = null;

		public MyExpandableAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			bitmapUtils = new BitmapUtils(context);
			bitmapUtils.configDefaultLoadingImage(R.drawable.pepple);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.pepple);
		}

		@Override
		public int getGroupCount() {
			int count = 0;
			if ("1".equals(position)) {
				if (projectAdminBean.projects != null && projectAdminBean.projects.size() > 0) {
					count = projectAdminBean.projects.size();
				}
			} else {
				if (projectConstructBean.projects != null && projectConstructBean.projects.size() > 0) {
					count = projectConstructBean.projects.size();
				}
			}
			return count;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			int count = 0;
			// projects is not null-checked here: the list asks for children only of existing
			// groups, and getGroupCount returns zero when projects is null.
			List<ProjectAdminBean.ProjectBean.AdminBean> admins;
			List<String> constructors;
			if ("1".equals(position)) {
				admins = projectAdminBean.projects.get(groupPosition).admins;
				if (admins != null && admins.size() > 0) {
					count = admins.size();
				}
			} else {
				constructors = projectConstructBean.projects.get(groupPosition).constructors;
				if (constructors != null && constructors.size() > 0) {
					count = constructors.size();
				}
			}
			return count;
		}

		@Override
		public Object getGroup(int groupPosition) {
			Object object = null;
			List<ProjectAdminBean.ProjectBean> adminBeen;
			List<ProjectConstructBean.ProjectBean> constructBeen;
			if ("1".equals(position)) {
				adminBeen = projectAdminBean.projects;
				if (adminBeen != null && adminBeen.size() > 0) {
					// Returns null when the list is null or empty.
					object = adminBeen.get(groupPosition);
				}
			} else {
				constructBeen = projectConstructBean.projects;
				if (constructBeen != null && constructBeen.size() > 0) {
					object = constructBeen.get(groupPosition);
				}
			}
			return object;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			Object object = null;
			List<ProjectAdminBean.ProjectBean.AdminBean> admins;
			List<String> constructors;
			if ("1".equals(position)) {
				admins = projectAdminBean.projects.get(groupPosition).admins;
				if (admins != null && admins.size() > 0) {
					object = admins.get(childPosition);
				}
			} else {
				constructors = projectConstructBean.projects.get(groupPosition).constructors;
				if (constructors != null && constructors.size() > 0) {
					object = constructors.get(childPosition);
				}
			}
			return object;
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are just positions; hasStableIds returns false, so the list does not rely on
			// them across data changes.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Child ids repeat across groups, so they are unique only within one group.
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			ViewHolderParent viewHolderParent;
			// The holder is kept in the row's tag, so findViewById runs only once for each
			// inflated row and recycled rows reuse it.
			if (convertView == null) {
				viewHolderParent = new ViewHolderParent();
				convertView = inflater.inflate(R.layout.item_project_parent, null);

				viewHolderParent.tv_name_parent = (TextView) convertView.findViewById(R.id.tv_name_parent);
				viewHolderParent.iv_arrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
				convertView.setTag(viewHolderParent);
			} else {
				viewHolderParent = (ViewHolderParent) convertView.getTag();
			}
			ProjectAdminBean.ProjectBean projectBean;
			ProjectConstructBean.ProjectBean projectBean1;
			if ("1".equals(position)) {
				projectBean = projectAdminBean.projects.get(groupPosition);
				viewHolderParent.tv_name_parent.setText(projectBean.name);
			} else if ("2".equals(position)) {
				projectBean1 = projectConstructBean.projects.get(groupPosition);
				viewHolderParent.tv_name_parent.setText(projectBean1.name);
			}
			// The arrow is set on every bind because a recycled row still carries the state of the
			// group it last showed.
			if (isExpanded) {
				viewHolderParent.iv_arrow.setBackgroundResource(R.drawable.arrow_gray_meet_up);
			} else {
				viewHolderParent.iv_arrow.setBackgroundResource(R.drawable.arrow_gray_meet_down);
			}

			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			ViewHolderChild viewHolderChild;
			if (convertView == null) {
				viewHolderChild = new ViewHolderChild();
				convertView = inflater.inflate(R.layout.item_project_child, null);
				viewHolderChild.tv_name_child = (TextView) convertView.findViewById(R.id.tv_name_child);
				viewHolderChild.tv_job = (TextView) convertView.findViewById(R.id.tv_job);
				convertView.setTag(viewHolderChild);
			} else {
				viewHolderChild = (ViewHolderChild) convertView.getTag();
			}
			String name;
			ProjectAdminBean.ProjectBean.AdminBean adminBean;
			if ("1".equals(position)) {
				// Not null-checked: this runs only for child positions below getChildrenCount,
				// which is zero when admins is null.
				adminBean = projectAdminBean.projects.get(groupPosition).admins.get(childPosition);
				viewHolderChild.tv_name_child.setText(adminBean.name);
				viewHolderChild.tv_job.setText(adminBean.title);
				// Visibility is set in both branches so the job line matches the current mode
				// whatever state the row had before.
				viewHolderChild.tv_job.setVisibility(View.VISIBLE);
			} else if ("2".equals(position)) {
				name = projectConstructBean.projects.get(groupPosition).constructors.get(childPosition);
				viewHolderChild.tv_name_child.setText(name);
				viewHolderChild.tv_job.setVisibility(View.GONE);
			}
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Children report as selectable, although no click handling is attached to them here.
			return true;
		}

		class ViewHolderChild {
			private TextView tv_name_child;
			private TextView tv_job;
		}

		class ViewHolderParent {
			private TextView tv_name_parent;
			private ImageView iv_arrow;
		}
	}

}
