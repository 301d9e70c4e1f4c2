/*
 * Feeds the contact list: each row shows a friend's avatar, name and title, with a letter header
 * above the first row of each run of names sharing an initial. getView recycles row views through
 * a holder kept in the tag and reads only the list given to the constructor, so changes to that
 * list appear once the adapter is told its data changed.
 */
package com.mellezo.ejianli.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.mellezo.R;
import com.mellezo.ejianli.bean.AddressListInfo.MsgEntity.FriendsEntity;
import com.mellezo.ejianli.utils.PinYinUtils;
import com.mellezo.ejianli.view.CircleImageView;

import java.util.List;

/**
 * 类描述  : 通讯录适配器
 */
public class AddressListAdapter extends BaseAdapter {
  
	private Activity activity;
	private List<FriendsEntity> friends;
	public AddressListAdapter(Activity activity,List<FriendsEntity> friends){
		this.activity=activity;
		this.friends=friends;
		
	}
	@Override
	public int getCount() {
		return friends.size();
	}

	@Override
	public Object getItem(int position) {
		return friends.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHldor holder=null;
		// Lookups happen only when a row is first inflated; recycled rows reuse the holder from
		// their tag.
		if(convertView==null){
			holder=new ViewHldor();
			convertView=View.inflate(activity, R.layout.item_friends_addresslist, null);
			holder.iv_icon=(CircleImageView)convertView.findViewById(R.id.civ_icon_friends_addresslist);
			holder.tv_name=(TextView)convertView.findViewById(R.id.tv_name_friends_addresslist);
			holder.tv_type=(TextView)convertView.findViewById(R.id.tv_type_friends_addresslist);
			holder.tv_item_first_word=(TextView)convertView.findViewById(R.id.tv_item_first_word);
			convertView.setTag(holder);
		}else{
			holder=(ViewHldor)convertView.getTag();
		}
		// An empty pinyin string gives an empty initial.
		String fristword=PinYinUtils.getFirstLetter(friends.get(position).getName());
		
		// The headicon drawable covers both loading and failure, and ARGB_4444 decodes avatars at
		// two bytes per pixel, half the memory of ARGB_8888.
		BitmapUtils bitmapUtils=new BitmapUtils(activity);
		bitmapUtils.configDefaultLoadingImage(R.drawable.headicon);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.headicon);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.ARGB_4444);
		bitmapUtils.display(holder.iv_icon, friends.get(position).getUser_pic());
		holder.tv_name.setText(friends.get(position).getName());
		// A missing title shows a fixed label, which also replaces any stale text on a recycled
		// row.
		if(friends.get(position).getTitle()!=null){
			holder.tv_type.setText(friends.get(position).getTitle());
		}else{
			holder.tv_type.setText("公司ID");
		}
		holder.tv_item_first_word.setText(fristword);
		// A header shows on row 0 or when the initial differs from the previous row's. For
		// initials A, B, B, headers appear on rows 0 and 1, and row 2 hides its header.
		if(position==0){
			holder.tv_item_first_word.setVisibility(View.VISIBLE);
		}else{
			FriendsEntity friend= friends.get(position-1);
			String curword=PinYinUtils.getFirstLetter(friend.getName());
			if(curword.equals(fristword)){
				holder.tv_item_first_word.setVisibility(View.GONE);
			}else{
				holder.tv_item_first_word.setVisibility(View.VISIBLE);
			}
		}
		
		return convertView;
	}
	static class ViewHldor{
		public CircleImageView iv_icon;
		public TextView tv_name;
		public TextView tv_type;
		public TextView tv_item_first_word;
	}

}
