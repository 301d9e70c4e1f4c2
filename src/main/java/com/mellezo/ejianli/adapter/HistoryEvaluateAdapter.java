/*
 * Shows one row per appraisal of a history-evaluation reply: appraiser, unit, project, star
 * rating, text and date. The constructor takes the appraisal list out of the reply, so the reply's
 * msg must be present. getView reuses recycled rows through a ViewHolder stored as the view's tag
 * and fills every field on each call.
 */
package com.mellezo.ejianli.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mellezo.R;
import com.mellezo.ejianli.bean.HistoryEvaluateInfo;
import com.mellezo.ejianli.bean.HistoryEvaluateInfo.MsgEntity.AppraisalsEntity;
import com.mellezo.ejianli.utils.TimeTools;

import java.util.List;

/**
 * 历史评价适配器. It holds the appraisal list of the reply itself, so pages the caller appends to
 * that list show after notifyDataSetChanged.
 */
public class HistoryEvaluateAdapter extends BaseAdapter {

	private Context context;
	private List<AppraisalsEntity> appraisals;

	public HistoryEvaluateAdapter(Context context, HistoryEvaluateInfo info) {
		this.context = context;
		// Requires info.getMsg() to be non-null; a null appraisal list inside it only gives an
		// empty list.
		this.appraisals = info.getMsg().getAppraisals();
	}

	@Override
	public int getCount() {
		// A reply without appraisals shows no rows instead of failing.
		return appraisals == null ? 0 : appraisals.size();
	}

	@Override
	public Object getItem(int position) {
		return appraisals.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflate and look up the six views only for a new row; a recycled row brings its holder
		// in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_history_evaluate, null);
			holder.tv_appraiser = (TextView) convertView.findViewById(R.id.tv_appraiser_history_evaluate);
			holder.tv_unit = (TextView) convertView.findViewById(R.id.tv_unit_history_evaluate);
			holder.tv_project = (TextView) convertView.findViewById(R.id.tv_project_history_evaluate);
			holder.rb_star = (RatingBar) convertView.findViewById(R.id.rb_star_history_evaluate);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content_history_evaluate);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time_history_evaluate);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AppraisalsEntity appraisal = appraisals.get(position);
		// Name and title are joined by two spaces, so a missing title shows as the text null after
		// the name.
		holder.tv_appraiser.setText(appraisal.getAppraiser_name() + "  " + appraisal.getAppraiser_title());
		holder.tv_unit.setText(appraisal.getAppraiser_unit_name());
		holder.tv_project.setText(appraisal.getProject_group_name());
		holder.rb_star.setRating(appraisal.getAppraise_star());
		holder.tv_content.setText(appraisal.getAppraise_content());
		// The numeric appraisal time is turned into a String first because TimeTools.parseTimeYmd
		// takes text.
		holder.tv_time.setText(TimeTools.parseTimeYmd(String.valueOf(appraisal.getAppraise_time())));
		return convertView;
	}

	/**
	 * Caches the row's views so a recycled row skips findViewById.
	 */
	static class ViewHolder {
		public TextView tv_appraiser;
		public TextView tv_unit;
		public TextView tv_project;
		public RatingBar rb_star;
		public TextView tv_content;
		public TextView tv_time;
	}
}
