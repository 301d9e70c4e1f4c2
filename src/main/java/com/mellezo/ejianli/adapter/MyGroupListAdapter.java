/*
 * Lists the user's groups from a group-list reply, one name per row in the reply's order. The list
 * is taken from the reply once in the constructor. Each row's icon opens GroupDetail for that
 * group; taps on the rest of the row are not handled here.
 */
package com.mellezo.ejianli.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellezo.R;
import com.mellezo.ejianli.addresslist.GroupDetail;
import com.mellezo.ejianli.bean.MyGroupList;
import com.mellezo.ejianli.bean.MyGroupList.MsgEntity.GroupsEntity;

import java.util.List;

/**
 * 我的群组: the server's groups in their order, so a row position indexes the same list. The icon
 * opens the group's details.
 */
public class MyGroupListAdapter extends BaseAdapter {

	private Activity activity;
	private List<GroupsEntity> groups;

	public MyGroupListAdapter(Activity activity, MyGroupList myGroupList) {
		this.activity = activity;
		// Requires myGroupList.getMsg() to be non-null; a null group list inside it shows as
		// empty.
		this.groups = myGroupList.getMsg().getGroups();
	}

	@Override
	public int getCount() {
		// No groups in the reply gives zero rows.
		return groups == null ? 0 : groups.size();
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * position is final because the icon's click listener reads the group at this position.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(activity, R.layout.item_group_list, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_group_name);
			holder.iv_detail = (ImageView) convertView.findViewById(R.id.iv_change_group_list);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_name.setText(groups.get(position).getGroup_name());
		// Set on every call so a recycled row opens the group now at its position, not the one it
		// showed before.
		holder.iv_detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, GroupDetail.class);
				// GroupDetail reads the server group id as a String.
				intent.putExtra("group_id", groups.get(position).getGroup_id() + "");
				activity.startActivity(intent);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		public TextView tv_name;
		public ImageView iv_detail;
	}
}
