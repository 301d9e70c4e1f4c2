/*
 * Backs the friend picker used when adding group members: each row shows a friend's avatar, name,
 * title and a check box, with a letter header above the first row of each run of names sharing an
 * initial. Ticking a box writes straight into the matching FriendsEntity through setChecked, so
 * the list passed in carries the selection, and callers read it back from those entities.
 */
package com.mellezo.ejianli.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.mellezo.R;
import com.mellezo.ejianli.bean.AddressListInfo.MsgEntity.FriendsEntity;
import com.mellezo.ejianli.utils.PinYinUtils;
import com.mellezo.ejianli.view.CircleImageView;

import java.util.HashMap;
import java.util.List;

/**
 * 类描述  : 添加群成员的 好友列表
 */
public class AddgroupfriendcheckAdapter extends BaseAdapter {
	private Activity activity;
	private List<FriendsEntity> friends;
	private List<String> friendid;
	private int[] friendids;
	
	private static HashMap<Integer, Boolean> isSelected;
	public AddgroupfriendcheckAdapter(Activity activity,List<FriendsEntity> friends){
		this.activity=activity;
		this.friends=friends;
	}
	public AddgroupfriendcheckAdapter(int[] friendids,Activity activity,List<FriendsEntity> friends){
		this.activity=activity;
		this.friends=friends;
		this.friendids=friendids;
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
		// A new row is inflated and its child views are cached in the holder; a recycled row takes
		// the holder from its tag, so the findViewById lookups run once per row view.
		if(convertView==null){
			holder=new ViewHldor();
			convertView=View.inflate(activity, R.layout.item_add_group_friend, null);
			holder.iv_icon=(CircleImageView)convertView.findViewById(R.id.iv_icon_friends_addresslist);
			holder.tv_name=(TextView)convertView.findViewById(R.id.tv_name_friends_addresslist);
			holder.tv_type=(TextView)convertView.findViewById(R.id.tv_type_friends_addresslist);
			holder.tv_item_first_word=(TextView)convertView.findViewById(R.id.tv_item_first_word);
			holder.cb_isadd=(CheckBox)convertView.findViewById(R.id.cb_isadd);
			convertView.setTag(holder);
		}else{
			holder=(ViewHldor)convertView.getTag();
		}
		// A new loader is built on every call, and the same avatar is shown both while loading and
		// after a failed load.
		BitmapUtils bitmapUtils=new BitmapUtils(activity);
		bitmapUtils.configDefaultLoadingImage(R.drawable.employee_avatar1);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.employee_avatar1);
		// Initial for the letter header; an empty pinyin string gives an empty initial.
		String fristword=PinYinUtils.getFirstLetter(friends.get(position).getName());
		bitmapUtils.display(holder.iv_icon, friends.get(position).getUser_pic());
		holder.tv_name.setText(friends.get(position).getName());
		// Rows without a title get a fixed label, which also overwrites the text that a recycled
		// row still holds.
		if(friends.get(position).getTitle()!=null){
			holder.tv_type.setText(friends.get(position).getTitle());
		}else{
			holder.tv_type.setText("公司ID");
		}
		holder.tv_item_first_word.setText(fristword);
		// The header shows on row 0 and wherever this row's initial differs from the one before.
		// For initials A, A, B, headers appear on rows 0 and 2 only, so rows with the same initial
		// must be adjacent to share one header.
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
		// The listener is replaced before setChecked below, so that call and later taps write to
		// this row's entity rather than to the row the recycled view showed before.
		holder.cb_isadd.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						friends.get(position).setChecked(true);
					}else{
						friends.get(position).setChecked(false);
					}
			}
		}); 
		// The box is restored from the entity, because a recycled view still carries the previous
		// row's check state.
		holder.cb_isadd.setChecked(friends.get(position).getisChecked());
		return convertView;
	}
	public List<String> getFriendids() {
		return friendid;
	}
	/**
	 * Holds the cached child views of one row, stored as that row view's tag.
	 */
	static class ViewHldor{
		public CircleImageView iv_icon;
		public TextView tv_name;
		public TextView tv_type;
		public TextView tv_item_first_word;
		public CheckBox cb_isadd;
	}
	
	
}
