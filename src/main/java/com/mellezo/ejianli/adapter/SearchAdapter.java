/*
 * Drop-down list for friend search, one matching friend's name per row. It holds the caller's
 * list; the caller changes that list and notifies to update the results.
 */
package com.mellezo.ejianli.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mellezo.R;
import com.mellezo.ejianli.bean.AddressListInfo.MsgEntity.FriendsEntity;

import java.util.List;

/**
 * 好友搜索的下拉列表: one name per matching friend.
 */
public class SearchAdapter extends BaseAdapter {

	private Activity activity;
	private List<FriendsEntity> friends;

	public SearchAdapter(Activity activity, List<FriendsEntity> friends) {
		this.activity = activity;
		this.friends = friends;
	}

	@Override
	public int getCount() {
		// The caller's list must not be null; an empty list shows no rows.
		return friends.size();
	}

	@Override
	public Object getItem(int position) {
		return friends.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is; only when none is given is the layout inflated.
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.item_search, null);
		}
		// The text view is looked up on each call since no holder is stored in the tag.
		TextView tv_msg = (TextView) convertView.findViewById(R.id.tv_msg);
		tv_msg.setText(friends.get(position).getName());
		return convertView;
	}
}
