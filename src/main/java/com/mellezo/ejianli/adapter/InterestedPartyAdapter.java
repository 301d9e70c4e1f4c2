/*
 * Lists the units of a project group, each row showing the unit's type and name. It keeps the
 * caller's list rather than a copy, and recycled rows reuse their views through a ViewHolder in
 * the tag.
 */
package com.mellezo.ejianli.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mellezo.R;
import com.mellezo.ejianli.bean.InterestedPartyInfo.MsgEntity.UnitsEntity;

import java.util.List;

/**
 * 相关方适配器: one row per unit of the project group, its type and its name.
 */
public class InterestedPartyAdapter extends BaseAdapter {

	private Activity activity;
	private List<UnitsEntity> units;

	public InterestedPartyAdapter(Activity activity, List<UnitsEntity> units) {
		this.activity = activity;
		this.units = units;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getItem and getView are not asked for any position.
		return units == null ? 0 : units.size();
	}

	@Override
	public Object getItem(int position) {
		return units.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a new row is inflated and searched; every row, new or recycled, gets both texts set
		// below.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(activity, R.layout.item_interested_party, null);
			holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type_interested_party);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name_interested_party);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both texts are set on every call so a recycled row never keeps the previous unit's
		// values.
		holder.tv_type.setText(units.get(position).getUnit_type_name());
		holder.tv_name.setText(units.get(position).getName());
		return convertView;
	}

	static class ViewHolder {
		public TextView tv_type;
		public TextView tv_name;
	}
}
