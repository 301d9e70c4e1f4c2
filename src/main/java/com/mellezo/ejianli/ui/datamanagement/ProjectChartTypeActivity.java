/*
 * Lets the user tick one or more form types from a fixed list of fourteen codes and names, then
 * hands the list back to the caller. A list passed in under the "chartTypeList" extra is reused,
 * so earlier ticks stay set. Without it, an unchecked list is built from the paired arrays. Row
 * clicks flip each bean's flag, the adapter draws rows from those flags, and the right title
 * button returns the list with RESULT_OK.
 */
package com.mellezo.ejianli.ui.datamanagement;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellezo.R;
import com.mellezo.ejianli.bean.ChartTypeBean;
import com.mellezo.ejianli.ui.BaseActivity;
import com.mellezo.ejianli.utils.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProjectChartTypeActivity extends BaseActivity {

	/**
	 * The click listener, the adapter and the confirm button all share this list, so it must be
	 * final before initData creates the adapter.
	 */
	private List<ChartTypeBean> chartTypeList = new ArrayList<ChartTypeBean>();
	private ListView listView;
	/**
	 * Paired with name by index: type[i] and name[i] describe one form, so both arrays must keep
	 * the same length and order.
	 */
	private String[] type = {"11", "12", "13", "14", "15", "16","17","18","19","21","22","31","32","33"};
	private String[] name = {"穿越旁站记录", "吹扫旁站记录", "试压旁站记录", 
			                 "监理日志", "巡视记录", "平行检查记录",
			                 "隐蔽工程检查记录","管道吹扫记录","管道试压记录",
			                 "监理通知单","不符合项通知","室内信息采集表",
			                 "室外信息采集表","日采集表"};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewTitle(R.layout.base_listview);
		setBaseTitle("表单类型");
		setRight1Text("确定");
		// Order matters: fetchIntent may supply the list before initData decides whether to build
		// a default one, and bindView must run before listView is used.
		fetchIntent();
		bindView();
		setListener();
		initData();
	}

	private void fetchIntent() {
		chartTypeList = (List<ChartTypeBean>) getIntent().getSerializableExtra("chartTypeList");
	}

	private void bindView() {
		listView = (ListView)findViewById(R.id.lv_base_listview);
	}

	private void setListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Updates only the clicked row's icon instead of redrawing; getView reapplies the
				// bean flag when rows are recycled, so the flag is the source of truth.
				ImageView imageView = (ImageView) view.findViewById(R.id.iv_select);
				if (chartTypeList.get(position).isCheck()) {
					imageView.setSelected(false);
					chartTypeList.get(position).setCheck(false);
				} else {
					imageView.setSelected(true);
					chartTypeList.get(position).setCheck(true);
				}
			}
		});
	}

	private void initData() {
		// A null or empty list falls back to unchecked beans, e.g. index 0 becomes type "11" with
		// the first name.
		if (chartTypeList==null||chartTypeList.size()<=0) {
			chartTypeList=new ArrayList<ChartTypeBean>();
			for (int i = 0; i < type.length; i++) {
				ChartTypeBean chartTypeBean = new ChartTypeBean();
				chartTypeBean.setType(type[i]);
				chartTypeBean.setName(name[i]);
				chartTypeBean.setCheck(false);
				chartTypeList.add(chartTypeBean);
			}
		}
		ChartAdapter chartAdapter = new ChartAdapter();
		listView.setAdapter(chartAdapter);
	}

	@Override
	public void onRight1Click() {
		super.onRight1Click();
		// Only proves that one flag is set; the result carries every entry with its flag, so the
		// caller must filter.
		for (int i = 0; i < chartTypeList.size(); i++) {
			if (chartTypeList.get(i).isCheck()) {
				Intent intent = getIntent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("chartTypeList", (Serializable) chartTypeList);
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
				return;
			}
			
		}
		// Reached only when nothing is checked; the activity stays open.
		ToastUtils.shortgmsg(ProjectChartTypeActivity.this, "请选择表单类型");
	}

	class ChartAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return chartTypeList.size();
		}

		@Override
		public Object getItem(int position) {
			return chartTypeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView==null) {
				holder=new ViewHolder();
				convertView=View.inflate(getApplicationContext(), R.layout.item_chart_type, null);
				holder.rl_type=(RelativeLayout) convertView.findViewById(R.id.rl_type);
				holder.tv_name=(TextView) convertView.findViewById(R.id.tv_name);
				holder.iv_select=(ImageView) convertView.findViewById(R.id.iv_select);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			holder.tv_name.setText(chartTypeList.get(position).getName());
			// Sets both states because convertView may come from a checked row.
			if (chartTypeList.get(position).isCheck()) {
				holder.iv_select.setSelected(true);
			} else {
				holder.iv_select.setSelected(false);
			}
			return convertView;
		}
		
	}
	
	class ViewHolder{
		RelativeLayout rl_type;
		TextView tv_name;
		ImageView iv_select;
	}
	
	
}
