/*
 * Collects a search keyword plus a start and an end time, then opens DoorEmployeesActivity with
 * them for one project group. Both times are picked with the single tpv_start picker inside
 * rl_show_time. Tapping tv_start or tv_finish shows that panel and sets from, and the picker
 * listener and the save and cancel buttons act on whichever time from names. Times are kept as
 * strings of seconds in start_time and finish_time, while the text views show them formatted. The
 * search checks the text views for completeness and the stored strings for order.
 */
package com.mellezo.ejianli.ui.personnel;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellezo.R;
import com.mellezo.ejianli.fragment.BaseFragment;
import com.mellezo.ejianli.utils.TimeTools;
import com.mellezo.ejianli.utils.ToastUtils;
import com.mellezo.ejianli.view.TimePickerView;

/**
 * 按关键字和时间段查询人员
 */
@SuppressLint("ValidFragment")
public class DoorPersonFragment extends BaseFragment {

	private View view;
	private RelativeLayout rl_show_time;
	private TimePickerView tpv_start;
	private TimePickerView tpv_finish;
	private TextView tv_start, tv_finish;
	private Button btn_door_search, btn_cancle, btn_save;
	private EditText et_door_searchKey;
	private String project_group_id;
	String start_time;
	String finish_time;
	String from = "start";


	/**
	 * 实例化获取到项目部id
	 * @param project_group_id
	 */
	public DoorPersonFragment(String project_group_id) {
		// The id is also put in the arguments bundle, which initView reads; the framework keeps
		// arguments when it recreates the fragment through the no-argument constructor.
		this.project_group_id = project_group_id;
		Bundle arguments = new Bundle();
		arguments.putString("project_group_id", project_group_id);
		setArguments(arguments);
	}

	public DoorPersonFragment() {
	}

	@Override
	public View initView() {
		project_group_id = getArguments().getString("project_group_id");
		view = createViewLoad(R.layout.fragment_door_person, 0, R.id.work_in_main);
		bindViews();
		return view;
	}

	private void bindViews() {
		rl_show_time = (RelativeLayout) view.findViewById(R.id.rl_show_time);
		tv_start = (TextView) view.findViewById(R.id.tv_start);
		tv_finish = (TextView) view.findViewById(R.id.tv_finish);
		btn_door_search = (Button) view.findViewById(R.id.btn_door_search);
		btn_cancle = (Button) view.findViewById(R.id.btn_cancle);
		btn_save = (Button) view.findViewById(R.id.btn_save);
		et_door_searchKey = (EditText) view
				.findViewById(R.id.et_door_searchKey);
		tpv_start = (TimePickerView) view.findViewById(R.id.tpv_start);
		btn_door_search.setOnClickListener(this);
		tv_start.setOnClickListener(this);
		tv_finish.setOnClickListener(this);
		btn_cancle.setOnClickListener(this);
		btn_save.setOnClickListener(this);

		// 同一个选择器用于起始和结束时间，由 from 区分
		tpv_start
				.setOnTimeChangeListener(new TimePickerView.OnTimeChangeListener() {

					@Override
					public void getTime(String timeText) {
						// When createTime returns null, the current time from getCurTime is stored
						// for the time being picked.
						String time = TimeTools.createTime(timeText);
						String curTime = TimeTools.getCurTime();
						if (time != null) {
							if (from.equals("start")) {
								start_time = time;
							} else if (from.equals("finish")) {
								finish_time = time;
							}
						} else {
							if (from.equals("start")) {
								start_time = curTime;
							} else if (from.equals("finish")) {
								finish_time = curTime;
							}
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_start:
			rl_show_time.setVisibility(View.VISIBLE);
			from = "start";
			break;
		case R.id.tv_finish:
			rl_show_time.setVisibility(View.VISIBLE);
			from = "finish";
			break;
		case R.id.btn_door_search:
			// Only the text views are checked, so each time must have been saved to its label.
			// Cancelling a pick clears the label and blocks the search, even though the stored
			// string keeps its value.
			if (et_door_searchKey.getText().toString() != null
					&& !et_door_searchKey.getText().toString().equals("")
					&& tv_start.getText().toString() != null
					&& !tv_start.getText().toString().equals("")
					&& tv_finish.getText().toString() != null
					&& !tv_finish.getText().toString().equals("")) {
				// 结束时间不能小于开始时间
				if (Integer.valueOf(start_time) < Integer.valueOf(finish_time)) {
					// Reached only when start is strictly earlier. For example, start "100" with
					// finish "100" fails the test and shows the toast below. Both strings go
					// through Integer.valueOf, which throws NumberFormatException on anything but
					// a whole number.
					Intent intent = new Intent(getActivity(),
							DoorEmployeesActivity.class);
					intent.putExtra("project_group_id", project_group_id);
					intent.putExtra("search", et_door_searchKey.getText()
							.toString().trim());
					intent.putExtra("start", start_time);
					intent.putExtra("end", finish_time);
					// The trimmed keyword and the two times are passed as search, start and end.
					startActivityForResult(intent, 10001);
				} else {
					ToastUtils.shortgmsg(getContext(), "结束时间不能小于起始时间");
				}
			} else {
				ToastUtils.shortgmsg(getContext(), "请补全信息");
			}
			break;
		case R.id.btn_cancle:
			rl_show_time.setVisibility(View.INVISIBLE);
			// Cancel clears only the label of the time being picked; start_time or finish_time
			// keeps its last value.
			if (from.equals("start")) {
				tv_start.setText("");
			} else if (from.equals("finish")) {
				tv_finish.setText("");
			}
			break;
		case R.id.btn_save:
			rl_show_time.setVisibility(View.INVISIBLE);
			if (from.equals("start")) {
				// Saving without moving the picker stores the current time in whole seconds, so
				// 5000 ms becomes "5", before parseTimeYmd formats the label.
				if (start_time == null) {
					start_time = (System.currentTimeMillis() / 1000) + "";
				}
				tv_start.setText(TimeTools.parseTimeYmd(start_time));
			} else if (from.equals("finish")) {
				if (finish_time == null) {
					finish_time = (System.currentTimeMillis() / 1000) + "";
				}
				tv_finish.setText(TimeTools.parseTimeYmd(finish_time));
			}
			break;
		default:
			break;
		}
	}
}
