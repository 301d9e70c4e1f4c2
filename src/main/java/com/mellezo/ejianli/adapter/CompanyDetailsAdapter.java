/*
 * Lists companies, one row per ComUnit, showing name, scale and a type label derived from a
 * numeric code. Row views are inflated once and then reused, and the child views are fetched by id
 * from the current row view through ViewHolde.get.
 */
package com.mellezo.ejianli.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mellezo.R;
import com.mellezo.ejianli.bean.ComUnit;
import com.mellezo.ejianli.utils.ViewHolde;

import java.util.List;

public class CompanyDetailsAdapter extends BaseAdapter {
	private Context context;
	private List<ComUnit> data;
	private LayoutInflater mInflate;

	public CompanyDetailsAdapter(Context context, List<ComUnit> data) {
		this.mInflate = LayoutInflater.from(context);
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position itself, so an item's id changes if the list order changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// Inflating with no parent means the XML root's layout parameters are not applied; a
		// recycled view is used as it is.
		if (convertView == null) {
			view = mInflate.inflate(R.layout.company_details, null);
		} else {
			view = convertView;
		}
		

		// Lookups go through the row view itself, so they work for both fresh and recycled rows.
		TextView Name = ViewHolde.get(view, R.id.details_text_1);

		TextView Scale = ViewHolde.get(view, R.id.details_text_8);

		TextView Type = ViewHolde.get(view, R.id.details_text_2);
		// Every field is set on each call, so a recycled row keeps none of its previous company's
		// text.
		Name.setText(data.get(position).getName());
		Scale.setText(data.get(position).getScale());
		// Maps the numeric company type to its label; types 1 to 8 have one, and any other value
		// clears the label.
		if (data.get(position).getType() == 1) {
			Type.setText("开发商-集团公司");
		} else if (data.get(position).getType() == 2) {
			Type.setText("施工方-总包");
		} else if (data.get(position).getType() == 3) {
			Type.setText("施工方-分包");
		} else if (data.get(position).getType() == 4) {
			Type.setText("监理公司");
		} else if (data.get(position).getType() == 5) {
			Type.setText("质监站公司");
		} else if (data.get(position).getType() == 6) {
			Type.setText("设计院公司");
		} else if (data.get(position).getType() == 7) {
			Type.setText("开发商-城市公司");
		} else if (data.get(position).getType() == 8) {
			Type.setText("开发商-项目公司");
		} else {
			Type.setText("");
		}

		return view;
	}

}
