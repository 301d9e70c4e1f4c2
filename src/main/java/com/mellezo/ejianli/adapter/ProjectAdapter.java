/*
 * Lists the projects a user took part in, each row showing a picture, name, unit and period. The
 * adapter holds the caller's list, and rows are reused through a ViewHolder in the view's tag.
 * Start and end times go through TimeTools.parseTimeYmd, with a zero end time shown as still
 * running.
 */
package com.mellezo.ejianli.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.mellezo.R;
import com.mellezo.ejianli.bean.OtherHistoryProjectInfo.MsgEntity.GroupsEntity;
import com.mellezo.ejianli.utils.TimeTools;

import java.util.List;

/**
 * 参与的项目: picture, name, unit and period of each project. It holds the caller's list, so
 * appended pages show after notifyDataSetChanged.
 */
public class ProjectAdapter extends BaseAdapter {

	private Activity activity;
	private List<GroupsEntity> groups;

	public ProjectAdapter(Activity activity, List<GroupsEntity> groups) {
		this.activity = activity;
		this.groups = groups;
	}

	@Override
	public int getCount() {
		// The caller's list must not be null; there is no empty fallback.
		return groups.size();
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflate and look up views only for a new row; a recycled one brings its holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(activity, R.layout.item_other_history_project, null);
			holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img_other_history_project);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name_other_history_project);
			holder.tv_unit = (TextView) convertView.findViewById(R.id.tv_unit_other_history_project);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time_other_history_project);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GroupsEntity group = groups.get(position);
		BitmapUtils bitmapUtils = new BitmapUtils(activity);
		// The same loading image is used while loading and when the picture fails, so a row never
		// stays blank.
		bitmapUtils.configDefaultLoadingImage(R.drawable.isloading);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.isloading);
		// Set on every call so a recycled row's old picture is replaced by this project's image.
		bitmapUtils.display(holder.iv_img, group.getImg1());
		holder.tv_name.setText(group.getName());
		holder.tv_unit.setText(group.getUnit_name());
		// Times are epoch seconds; an unset end time (0) means the project is still running.
		String start = TimeTools.parseTimeYmd(String.valueOf(group.getStart_time()));
		String end = group.getEnd_time() == 0 ? "至今" : TimeTools.parseTimeYmd(String.valueOf(group.getEnd_time()));
		// For example an end time of 0 gives the formatted start date, a dash and the
		// running-project text.
		holder.tv_time.setText(start + " - " + end);
		return convertView;
	}

	static class ViewHolder {
		public ImageView iv_img;
		public TextView tv_name;
		public TextView tv_unit;
		public TextView tv_time;
	}
}
