/*
 * Fills a list with one row per project-related person: name, title, score text, a remark and five
 * star images, with either the rating area or a countdown shown according to can_appraise. Person
 * data comes from mData, while the remark and the star value come from comments at the same index,
 * so comments must hold at least as many entries as mData. Tapping a star writes its number back
 * into that comments entry. Tapping a row's sixth image opens EvaluationActivity for that position
 * through the hosting activity, unless the stored userlevel is 10.
 */
package com.mellezo.ejianli.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mellezo.R;
import com.mellezo.ejianli.bean.Comments;
import com.mellezo.ejianli.bean.ProjectRelatedPersonInfo;
import com.mellezo.ejianli.ui.EvaluationActivity;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.ViewHolde;

import java.util.List;

/**
 * 项目相关人员列表
 *
 */
public class ProjectRelatedPerAdapter extends BaseAdapter implements View.OnClickListener {

	private ProjectRelatedPerAdapter.ViewHolder holder = null;

	// 数据
	private List<ProjectRelatedPersonInfo.ProjectRelatePersonMsg.ProjectRelatePersonUsers> mData;
	// 上下文
	private Context context;


	LayoutInflater mInflate;
	private List<Comments> comments; // 项目星级评分、备注集合
	private int evaluationValue; //星级评分的值
	private Activity activity;
	private int count=0;
	private int countId=0;
	private JsonArray jsonArray;
	private JsonObject jsonObject;
	private  JsonObject jsonObject2;
	/*************************************
	 * 管理类 定义控件
	 *************************************/
	public final class ViewHolder {
		/**
		 * 项目相关人员姓名
		 */
		public TextView text1;
		/**
		 * 项目相关人员职位
		 */
		public TextView text2;
		/**
		 * 项目相关人员专业
		 */
		public TextView text3;
		/**
		 * 专业名称
		 */
		public TextView text4;
		/**
		 * 备注
		 */
		public TextView text5;
		/**
		 * 头像
		 */
		public ImageView imgView;
		/**
		 * 1星
		 */
		public ImageButton imageBtn1;
		/**
		 * 2星
		 */
		public ImageButton imageBtn2;
		/**
		 * 3星
		 */
		public ImageButton imageBtn3;
		/**
		 * 4星
		 */
		public ImageButton imageBtn4;
		/**
		 * 5星
		 */
		public ImageButton imageBtn5;


	}

	/**
	 * 构造器
	 */
	public ProjectRelatedPerAdapter(List<ProjectRelatedPersonInfo.ProjectRelatePersonMsg.ProjectRelatePersonUsers> mData, Activity context,List<Comments> comments) {
		// The Activity is used both to inflate rows and, in onClick, to start EvaluationActivity
		// for a result.
		this.mInflate = LayoutInflater.from(context);
		this.mData = mData;
		this.activity = context;
		this.comments = comments;

	}


	@Override
	public int getCount() {
		// A null list yields zero rows, so no row is requested from getView or getItem.
		return null != mData ? mData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row index serves as the item id.
		return position;
	}

	/**
	 * Reassigned at the start of each getView before it is read, so it only carries the current
	 * row's can_appraise_time.
	 */
	int date_time;
	@Override
	public View getView( final  int position, View convertView, ViewGroup parent) {

		// Rows are recycled: a layout is inflated only when no old row is handed in. Every text,
		// visibility and star below must therefore be set again for each position, or the previous
		// person's data would remain.
		if (null == convertView) {
			convertView = mInflate.inflate(R.layout.project_related_per_item, null);

		}

		ImageView imageBtn6=ViewHolde.get(convertView,R.id.project_relate_img6);
		TextView text1 = ViewHolde.get(convertView,R.id.project_relate_text1);
		TextView text2 = ViewHolde.get(convertView,R.id.project_relate_text2);
		TextView text3 = ViewHolde.get(convertView,R.id.project_relate_text3);
		TextView text4 = ViewHolde.get(convertView,R.id.project_relate_text4);
		TextView text5 = ViewHolde.get(convertView,R.id.project_relate_text5);
		final ImageView imageBtn1 = ViewHolde.get(convertView,R.id.project_relate_img1);
		final ImageView imageBtn2 = ViewHolde.get(convertView,R.id.project_relate_img2);
		final ImageView imageBtn3 = ViewHolde.get(convertView,R.id.project_relate_img3);
		final ImageView imageBtn4 = ViewHolde.get(convertView,R.id.project_relate_img4);
		final ImageView imageBtn5 = ViewHolde.get(convertView,R.id.project_relate_img5);
		RelativeLayout start_layout= ViewHolde.get(convertView,R.id.relate_start_layout);
		RelativeLayout text_layout= ViewHolde.get(convertView,R.id.relate_text_layout);
		RelativeLayout show_time_layout= ViewHolde.get(convertView,R.id.relate_time_layout);
		TextView time_text= ViewHolde.get(convertView,R.id.time_show);

		// can_appraise picks the row layout. 0 hides the stars and remark and shows the countdown
		// text. 1 shows the stars and remark. -1 shows the time layout with its text cleared.
		date_time=mData.get(position).getCan_appraise_time();
		// These are separate checks. A can_appraise value other than 0, 1 or -1 changes no
		// visibility, so a recycled row keeps whatever layout it showed before.
		if(mData.get(position).getCan_appraise()==0)
		{
			start_layout.setVisibility(View.GONE);
			text_layout.setVisibility(View.GONE);
			show_time_layout.setVisibility(View.VISIBLE);
            // formatDuring yields only a whole day count; for example 172800 gives 距下次评论还有2天.
            time_text.setText("距下次评论还有"+formatDuring(date_time));
		}
		if(mData.get(position).getCan_appraise()==1)
		{
             start_layout.setVisibility(View.VISIBLE);
			 text_layout.setVisibility(View.VISIBLE);
			 show_time_layout.setVisibility(View.GONE);
		}

		if(mData.get(position).getCan_appraise()==-1)
		{
            start_layout.setVisibility(View.GONE);
            text_layout.setVisibility(View.GONE);
            show_time_layout.setVisibility(View.VISIBLE);
            time_text.setText("");
		}

		text1.setText(mData.get(position).getName());
		text2.setText(mData.get(position).getTitle());
		text3.setText("综合评价:");
		text4.setText(mData.get(position).getAppraise_score());//星级评分
		int user_idd=mData.get(position).getUser_id();

		// Every row's sixth image shares the adapter's own onClick, and the tag carries the
		// position so that handler knows which person was tapped.
		imageBtn6.setOnClickListener(this);
		imageBtn6.setTag(position);
		// comments is indexed by the same position as mData. A null remark becomes an empty string
		// so a recycled row does not keep the last person's remark.
		if(comments.get(position).getText()!=null)
		text5.setText(comments.get(position).getText()); // 备注
		else
			text5.setText("");

		// Stars are repainted from the stored value on every bind, so a rating picked earlier
		// survives scrolling and row recycling.
		showStars(comments.get(position).getEvaluation_value(), imageBtn1, imageBtn2, imageBtn3, imageBtn4, imageBtn5);
		// Listeners are replaced on each bind and capture the current position. Each one stores
		// its star number in both evaluationValue and the matching comments entry, then paints the
		// five images as showStars would for that number.
		imageBtn1.setOnClickListener(new View.OnClickListener() {
			int count=1;
			@Override
			public void onClick(View arg0) {

				evaluationValue = 1;
				comments.get(position).setEvaluation_value(evaluationValue);

				imageBtn1.setBackgroundResource(R.drawable.employee_start2);
				imageBtn2.setBackgroundResource(R.drawable.employee_start1);
				imageBtn3.setBackgroundResource(R.drawable.employee_start1);
				imageBtn4.setBackgroundResource(R.drawable.employee_start1);
				imageBtn5.setBackgroundResource(R.drawable.employee_start1);

			}
		});
		imageBtn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				evaluationValue = 2;
				comments.get(position).setEvaluation_value(evaluationValue);
				imageBtn1.setBackgroundResource(R.drawable.employee_start2);
				imageBtn2.setBackgroundResource(R.drawable.employee_start2);
				imageBtn3.setBackgroundResource(R.drawable.employee_start1);
				imageBtn4.setBackgroundResource(R.drawable.employee_start1);
				imageBtn5.setBackgroundResource(R.drawable.employee_start1);
			}
		});
		imageBtn3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				evaluationValue = 3;
				comments.get(position).setEvaluation_value(evaluationValue);
				imageBtn1.setBackgroundResource(R.drawable.employee_start2);
				imageBtn2.setBackgroundResource(R.drawable.employee_start2);
				imageBtn3.setBackgroundResource(R.drawable.employee_start2);
				imageBtn4.setBackgroundResource(R.drawable.employee_start1);
				imageBtn5.setBackgroundResource(R.drawable.employee_start1);
			}
		});
		imageBtn4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				evaluationValue = 4;
				comments.get(position).setEvaluation_value(evaluationValue);
				imageBtn1.setBackgroundResource(R.drawable.employee_start2);
				imageBtn2.setBackgroundResource(R.drawable.employee_start2);
				imageBtn3.setBackgroundResource(R.drawable.employee_start2);
				imageBtn4.setBackgroundResource(R.drawable.employee_start2);
				imageBtn5.setBackgroundResource(R.drawable.employee_start1);
			}
		});
		imageBtn5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				evaluationValue = 5;
				comments.get(position).setEvaluation_value(evaluationValue);
				imageBtn1.setBackgroundResource(R.drawable.employee_start2);
				imageBtn2.setBackgroundResource(R.drawable.employee_start2);
				imageBtn3.setBackgroundResource(R.drawable.employee_start2);
				imageBtn4.setBackgroundResource(R.drawable.employee_start2);
				imageBtn5.setBackgroundResource(R.drawable.employee_start2);
			}
		});
		imageBtn1.setTag(position);
		imageBtn2.setTag(position);
		imageBtn3.setTag(position);
		imageBtn4.setTag(position);
		imageBtn5.setTag(position);

		return convertView;
	}

	/**
	 * Lights the first value images and dims the rest. For example, value 3 gives start2 on stars
	 * 1 to 3 and start1 on stars 4 and 5; 0 or less dims all, and 5 or more lights all.
	 */
	private static void showStars(int value, ImageView... stars) {
		for (int i = 0; i < stars.length; i++) {
			stars[i].setBackgroundResource(i < value ? R.drawable.employee_start2 : R.drawable.employee_start1);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.project_relate_img6:
				// userlevel is stored as a string and parsed here; the level 10 is turned away
				// with a toast.
				String role = SpUtils.getInstance(activity).get("userlevel", null);
				int userlevel = Integer.parseInt(role);
				if (userlevel == 10) {
					Toast.makeText(activity, "公司用户不能评论", Toast.LENGTH_SHORT).show();
					return;
				} else {
					// The tag set in getView gives the row. EvaluationActivity receives it as the
					// position extra, and its result returns to the hosting activity under request
					// code 1.
					int position = (int) v.getTag();
					Intent intent = new Intent(activity, EvaluationActivity.class);	//点击进入评论专家界面
					intent.putExtra("position", position);
					Log.i("POSdddd", position + "");
					activity.startActivityForResult(intent, 1);
					break;

				}
			default:
				break;
		}
	}

	/**
	 * mss is divided by 86400 (60*60*24) for the day count, and only that count goes into the
	 * returned string: 172800 gives 2天 and 86399 gives 0天.
	 */
	public static String formatDuring(long mss) {//时间单位
		long days = mss / (60 * 60 * 24);
		long hours = (mss % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
		long minutes = (mss % (1000 * 60 * 60)) / (1000 * 60);
		long seconds = (mss % (1000 * 60)) / 1000;
		return  days+"天" ;
	}

}
