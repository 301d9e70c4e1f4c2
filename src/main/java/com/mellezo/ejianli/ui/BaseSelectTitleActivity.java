/*
 * Shows a single-choice list of user types that the server returns for the unit type passed in the
 * intent, and hands the chosen entry back to the caller. onCreate reads the id, binds the list and
 * its click listener, then requests the data; a successful response replaces titleList, installs a
 * new MyAdapter and shows the "确定" right-hand button. Tapping a row marks only that entry as
 * checked and redraws the list. The right-hand button returns the checked entry as the
 * "selectTitle" extra with RESULT_OK, and onReloadClick repeats the request.
 */
package com.mellezo.ejianli.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellezo.R;
import com.mellezo.ejianli.adapter.BaseListAdapter;
import com.mellezo.ejianli.bean.GetUserTypes;
import com.mellezo.ejianli.bean.GetUserTypes.UserType;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.JsonUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.ToastUtils;
import com.mellezo.ejianli.utils.UtilLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseSelectTitleActivity extends  BaseActivity{
	  
		
	  /**
	   * Falls back to 0 when the caller passes no "unit_type_id" extra; it forms the last path
	   * segment of the request URL.
	   */
	  private int unit_type_id;
	  private ListView lv;
		/**
		 * Shared by the click listener, the confirm button and the adapter. It starts empty, so
		 * confirming before data arrives only shows the toast, and each successful load replaces
		 * the whole list, dropping earlier checked marks.
		 */
		private List<UserType> titleList=new ArrayList<UserType>();
		private MyAdapter adapter;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setViewTitleAndLoad(R.layout.base_listview);
			fetchIntent();
			bindViews();
			bindListeners();
			initDatas();
			// Runs last because the request needs unit_type_id from fetchIntent and the ListView
			// found by bindViews.
			getDatas();
		}

		private void fetchIntent() {
			unit_type_id = getIntent().getIntExtra("unit_type_id",0);
		}

		private void bindViews() {
			lv=(ListView) findViewById(R.id.lv_base_listview);
		}

		private void initDatas() {
			setBaseTitle("选择岗位");
		}
		@Override
		public void onRight1Click() {
			super.onRight1Click();

			// The item click listener keeps at most one entry checked, so the first checked entry
			// found is the user's choice.
			UserType  selectTitle=null;
			for (int i = 0; i < titleList.size(); i++) {
				 UserType  title=titleList.get(i);
				if(title.is_checked){
					selectTitle=title;
					break;
				}
			}
			// With nothing checked the screen stays open and nothing is returned to the caller.
			if(selectTitle==null){
				ToastUtils.shortgmsg(context, "当前没有选中的职称");
				return;
			}
			Intent  intent=new Intent();
			intent.putExtra("selectTitle", selectTitle);
			setResult(RESULT_OK, intent);
			finish();
		}
		
		private void bindListeners() {
			// Rows exist only after onSuccess has set the adapter, so adapter is non-null whenever
			// a click arrives here.
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Rewrites every flag so exactly one entry is checked; tapping position 2 of
					// four rows sets entries 0, 1 and 3 to false and entry 2 to true.
					for (int i = 0; i < titleList.size(); i++) {
						UserType  title=titleList.get(i);
						if(i==position){
							title.is_checked=true;
						}else{
							title.is_checked=false;
						}
					}
					adapter.notifyDataSetChanged();
				}
			});
		}
		private void getDatas() {
			// Puts the screen into its loading state; every callback path below ends it with
			// loadSuccess, loadNoData or loadNonet.
			loadStart();
			HttpUtils http=new HttpUtils();
			RequestParams params=new RequestParams();
			// The token saved in SpUtils goes into the Authorization header, and the id is
			// appended to the URL, so id 3 requests getUserTypes + "/3".
			String token=SpUtils.getInstance(context.getApplicationContext()).get("token", null);
			params.addHeader("Authorization", token);
			http.send(HttpRequest.HttpMethod.GET,  ConstantUtils.getUserTypes+"/"+unit_type_id, params, new RequestCallBack<String>() {
				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					UtilLog.e("tag", "返回错误"+arg1);
					// Switches to the no-network state; onReloadClick runs getDatas again.
					loadNonet();
				}
				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					// Called before parsing, so a later JSON error or error code still moves the
					// screen on to loadNonet.
					loadSuccess();
					try {
						JSONObject jsonObject=new JSONObject(arg0.result);
						String str=jsonObject.getString("errcode");
						// On errcode 200 msg holds the JSON payload that is parsed into
						// GetUserTypes; otherwise it is the text shown in the toast.
						String msg=jsonObject.getString("msg");
						UtilLog.e("tag", arg0.result);
						if(Integer.parseInt(str)==200){
							GetUserTypes  userResult = JsonUtils.ToGson(msg, GetUserTypes.class);
						   titleList=userResult.userTypes;
						   // A null or empty list shows the no-data state, and the confirm button
						   // is not shown.
						   if(titleList==null||titleList.size()<=0){
							 
							   loadNoData();
						   }else{
							 // A new adapter is built on each successful load because titleList
							 // now refers to a different list.
							 adapter =new MyAdapter(context, titleList);
							 lv.setAdapter(adapter);
							 setRight1Text("确定");
						   }
						}else{
							ToastUtils.shortgmsg(context, msg);
							loadNonet();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						loadNonet();
					}
				}
			});
		}
		@Override
		public void onReloadClick() {
			super.onReloadClick();
			getDatas();
		}
		class MyAdapter extends BaseListAdapter<UserType>{

			public MyAdapter(Context context, List<UserType> list) {
				super(context, list);
			}

			@Override
			public View getItemView(int position, View convertView,
					ViewGroup parent) {
				ViewHolder  viewHolder;
				if(convertView==null){
					convertView=inflater.inflate(R.layout.base_item_select, null);
					viewHolder=new ViewHolder();
					viewHolder.tv_name=(TextView) convertView.findViewById(R.id.tv_name_base_item_select);
					viewHolder.iv_select=(ImageView) convertView.findViewById(R.id.iv_select_base_item_select);
					convertView.setTag(viewHolder);
				}else{
					viewHolder=(ViewHolder) convertView.getTag();
				}
				UserType title=list.get(position);
				// Both branches set the icon and text colour because recycled rows keep whatever
				// the previous entry left; INVISIBLE hides the tick while keeping its space so row
				// widths stay fixed.
				if(title.is_checked){
					viewHolder.iv_select.setVisibility(View.VISIBLE);
					viewHolder.iv_select.setBackgroundResource(R.drawable.blue_duigou);
					viewHolder.tv_name.setTextColor(context.getResources().getColor(R.color.bg_blue));
				}else{
					viewHolder.iv_select.setVisibility(View.INVISIBLE);
					viewHolder.tv_name.setTextColor(context.getResources().getColor(R.color.font_black));
				}
				viewHolder.tv_name.setText(title.name);
				return convertView;
			}
			class ViewHolder{
				TextView  tv_name;
				ImageView  iv_select;
			}
		}
	}
