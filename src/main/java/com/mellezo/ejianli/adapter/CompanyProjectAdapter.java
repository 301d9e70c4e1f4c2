/*
 * Lists a company's projects, each row showing the first project image, the name and the area.
 * Rows are recycled through a holder kept in the tag, and a fresh image loader is built and stored
 * in a field on every getView call.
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
import com.mellezo.ejianli.bean.OtherUnitProject.MsgEntity.GroupsEntity;

import java.util.List;

/**
 * 类描述  : 公司项目列表
 */
public class CompanyProjectAdapter extends BaseAdapter {
  private Activity activity;
  private List<GroupsEntity> groups;
  /**
   * Reassigned in getView for each row; it keeps only the loader of the row drawn most recently.
   */
  private BitmapUtils bitmapUtils;
  public CompanyProjectAdapter(Activity activity,List<GroupsEntity> groups){
	  this.activity=activity;
	  this.groups=groups;
  }
	@Override
	public int getCount() {
		
		return groups.size();
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHoler holer=null;
		// Only a new row pays for inflation and findViewById; a recycled row reads the holder from
		// its tag.
		if(convertView==null){
			holer=new ViewHoler();
			convertView=View.inflate(activity, R.layout.item_company_project, null);
			holer.iv_project_icon=(ImageView)convertView.findViewById(R.id.iv_project_icon);
			holer.tv_project_name=(TextView)convertView.findViewById(R.id.tv_project_name);
			holer.tv_project_area=(TextView)convertView.findViewById(R.id.tv_project_area);
			convertView.setTag(holer);
		}else{
			holer=(ViewHoler)convertView.getTag();
		}
		bitmapUtils=new BitmapUtils(activity);
		// The project banner drawable replaces an image that fails to load.
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.project_details_top);
		bitmapUtils.display(holer.iv_project_icon, groups.get(position).getImg1());
		holer.tv_project_name.setText(groups.get(position).getName());
		// Name and area are reset on every call, so a recycled row shows no text from its previous
		// project.
		holer.tv_project_area.setText(groups.get(position).getArea());
		
		return convertView;
	}
  static class ViewHoler{
	  public ImageView iv_project_icon;
	  public TextView tv_project_name;
	  public TextView tv_project_area;
  }
}
