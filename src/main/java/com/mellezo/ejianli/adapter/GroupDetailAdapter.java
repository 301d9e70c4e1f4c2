/*
 * Fills the group-detail grid with one tile per member, followed by two action tiles: an add icon,
 * then a delete icon. getCount adds two to the member count, and getView picks the tile kind by
 * comparing the position with the member count.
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
import com.mellezo.ejianli.bean.GroupDetailInfo.MsgEntity.GroupEntity.UsersEntity;

import java.util.List;

/**
 * 类描述  : 群详情适配器
 */
public class GroupDetailAdapter extends BaseAdapter {
    private Activity activity;
    private List<UsersEntity> users;
    BitmapUtils bitmaputils;
	public GroupDetailAdapter(Activity activity,List<UsersEntity> users){
		this.activity=activity;
		this.users=users;
	}
	@Override
	public int getCount() {
		// The two extra cells are the trailing action tiles. With 3 users the count is 5, and
		// positions 3 and 4 are the add and delete tiles.
		return users.size()+2;
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;		
		if(convertView==null){
			holder=new ViewHolder();
			convertView=View.inflate(activity, R.layout.item_group_detail, null);
			holder.tv_name=(TextView)convertView.findViewById(R.id.tv_name_group_detail);
			holder.iv_headpic=(ImageView)convertView.findViewById(R.id.iv_headpic_group_detail);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		// Action tiles clear the name and image and draw their icon as the background. The member
		// branch clears the background with 0, so a recycled tile never shows an icon behind an
		// avatar.
		if(position==users.size()){
			holder.tv_name.setText("");
			holder.iv_headpic.setImageDrawable(null);
			holder.iv_headpic.setBackgroundResource(R.drawable.addgroupfriend);
		}else if(position==users.size()+1){
			holder.tv_name.setText("");
			holder.iv_headpic.setImageDrawable(null);
			holder.iv_headpic.setBackgroundResource(R.drawable.delete);
		}else{
			holder.tv_name.setText(users.get(position).getName());			
			holder.iv_headpic.setBackgroundResource(0);
			// A new loader is built for each member tile and kept in the field; the employee
			// avatar replaces a picture that fails to load.
			bitmaputils=new BitmapUtils(activity);
			bitmaputils.configDefaultLoadFailedImage(R.drawable.employee_avatar);
			bitmaputils.display(holder.iv_headpic, users.get(position).getUser_pic());
		}
		
		return convertView;
	}
	static class ViewHolder{
		private TextView tv_name;
		private ImageView iv_headpic;
		
	}
}
