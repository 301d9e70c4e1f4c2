/*
 * Shows a company's staff as rows of avatar, name and job title. It reuses the project row layout,
 * so the title goes into the view that layout names for an area. Row views are recycled through a
 * holder kept in the tag, and the avatar loader is rebuilt on every getView call and stored in a
 * field.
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
import com.mellezo.ejianli.bean.CompanyPeople.MsgEntity.UsersEntity;

import java.util.List;

/**
 * 类描述  : 公司同事列表
 */
public class CompanyPeopleAdapter extends BaseAdapter {
   private Activity activity;
   private List<UsersEntity> users;
   /**
    * This field is replaced on every getView call and holds the loader built for the last row
    * drawn.
    */
   private BitmapUtils bitmapUtils ;
	public CompanyPeopleAdapter(Activity activity,List<UsersEntity> users){
		this.activity=activity;
		this.users=users;
	}
	@Override
	public int getCount() {
		return users.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		// Child views are looked up only for a new row; recycled rows get them back from the tag.
		if(convertView==null){
			holder=new ViewHolder();
			convertView=View.inflate(activity, R.layout.item_company_project, null);
			holder.iv_icon=(ImageView)convertView.findViewById(R.id.iv_project_icon);
			holder.tv_name=(TextView)convertView.findViewById(R.id.tv_project_name);
			holder.tv_title=(TextView)convertView.findViewById(R.id.tv_project_area);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		bitmapUtils=new BitmapUtils(activity);
		// The avatar drawable appears when the user's picture cannot be loaded.
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.employee_avatar1);
		bitmapUtils.display(holder.iv_icon, users.get(position).getUser_pic());
		holder.tv_name.setText(users.get(position).getName());
		// A missing title shows as an empty value after the prefix.
		String title=users.get(position).getTitle();
		holder.tv_title.setText("职务:"+(title==null?"":title));
		return convertView;
	}
	static class ViewHolder{
		public ImageView iv_icon;
		public TextView tv_name;
		public TextView tv_title;
	}
	

}
