/*
 * Lists chat groups from the Easemob SDK, showing each group's name with an icon that opens
 * GroupDetail for that group. The group id is passed as the "group_id" extra, and the constructor
 * and getCount log list details under the "grouplist" tag.
 */
package com.mellezo.ejianli.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMGroup;
import com.mellezo.R;
import com.mellezo.ejianli.addresslist.GroupDetail;

import java.util.List;

public class GroupListAdapter extends BaseAdapter {
    private Activity activity;
    private List<EMGroup> value;
	public GroupListAdapter(Activity activity,List<EMGroup> value){
		this.activity=activity;
		this.value=value;	
		// The second group's name is logged only when there are at least two groups, so get(1)
		// stays in range.
		if(value.size()>1){
			Log.i("grouplist", value.get(1).getGroupName());
		}
	}
	@Override
	public int getCount() {
		Log.i("grouplist",value.size()+"");
		return value.size();
	}

	@Override
	public Object getItem(int position) {
		return value.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		// Views are looked up once when a row is created, then reused from the tag.
		if(convertView==null){
			holder=new ViewHolder();
			convertView=View.inflate(activity, R.layout.item_group_list, null);
			holder.tv_name=(TextView)convertView.findViewById(R.id.tv_group_name);
			holder.iv_change_grouplist=(ImageView)convertView.findViewById(R.id.iv_change_group_list);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		holder.tv_name.setText(value.get(position).getGroupName().toString());
		// Each bind attaches a new listener that captures this row's position, so a recycled icon
		// opens the group it now shows. The list is read again when the click happens.
		holder.iv_change_grouplist.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(activity,GroupDetail.class);
				intent.putExtra("group_id", value.get(position).getGroupId());
				activity.startActivity(intent);
			}
		});
		return convertView;
	}
   static class ViewHolder{
	   public TextView tv_name;
	   public ImageView iv_change_grouplist;
   }
}
