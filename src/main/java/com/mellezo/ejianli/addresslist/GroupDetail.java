/*
 * Shows one group's members and settings, and lets its owner rename the group, delete it, switch
 * its is_show flag, or open screens to add or remove members. onCreate reads the group id, the
 * local user id and the token. onResume calls getData each time, so the screen reloads after
 * returning from a member screen. getData fills the grid and turns owner-only controls on or off
 * by comparing the stored user id with the group's owner id as strings. The other actions each
 * send one xUtils request with the token in the Authorization header.
 */
package com.mellezo.ejianli.addresslist;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellezo.R;
import com.mellezo.ejianli.adapter.GroupDetailAdapter;
import com.mellezo.ejianli.bean.GetGroup;
import com.mellezo.ejianli.bean.GroupDetailInfo;
import com.mellezo.ejianli.ui.BaseActivity;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.JsonUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.ToastUtils;
import com.mellezo.ejianli.utils.Util;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupDetail extends BaseActivity {
	private GroupDetailAdapter groupdetailadapter;
	private GroupDetailInfo groupdetailinfo;
	private String group_id;
	private GridView gv_groupdetail;
	private TextView tv_change_name;
	private Button btn_savegroup;
	private Button btn_delete_group;
	private LinearLayout ll_group_detail;
	/**
	 * Mirrors the contact switch. getData sets it from is_show, a tap flips it, and isShowContact
	 * flips it back if the request fails.
	 */
	private boolean isSave;
	/**
	 * Read from preferences under "localuserid". It is compared as text with the owner's numeric
	 * id plus "".
	 */
	private String userid;
	private String token;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewTitleAndLoad(R.layout.activity_group_detail);
		setBaseTitle("群组详情");
		fetchIntent();
		bindViews();
		bindListener();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Loading in onResume rather than onCreate refreshes the grid after AddGroupFriend or
		// DeleteFriendActivity finishes.
		getData();
	}
	private void bindListener() {
		// All three views share the activity as listener and are told apart by view id in onClick.
		tv_change_name.setOnClickListener(this);
		btn_savegroup.setOnClickListener(this);
		btn_delete_group.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_delete_group:
			deleteGroup();
			break;
		case R.id.tv_change_name:
			changeName();
			break;
		case R.id.btn_savegroup:
			// The flag and icon change before the server answers. isShowContact reverts both
			// if the request fails.
			isSave = !isSave;
			if (isSave) {
				btn_savegroup.setBackgroundResource(R.drawable.open1);
				isShowContact(isSave);
			}else {
				btn_savegroup.setBackgroundResource(R.drawable.close1);
				isShowContact(isSave);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 删除群组
	 */
	private void deleteGroup() {
		// The group is deleted with DELETE on the rename endpoint, with the id appended, for
		// example ".../12".
		String url = ConstantUtils.updateGroupName + "/" + group_id;
		String token = SpUtils.getInstance(getApplicationContext()).get("token",null);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		final Dialog dialog = Util.createProgressDialog(context, "正在删除...");
		dialog.show();
		httpUtils.send(HttpRequest.HttpMethod.DELETE,url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				Log.i("FDELETE", msg.toString());
				dialog.dismiss();
				ToastUtils.imgmsg(context, "删除失败,请检查网络", false);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog.dismiss();
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String errcode = json.getString("errcode");
					String msg = json.getString("msg");
					if (errcode.equals("200")) {
						ToastUtils.imgmsg(context, "删除成功", true);
						GroupDetail.this.finish();
					}else {
						// A non-200 reply shows the server's own msg text instead of a fixed
						// message.
						ToastUtils.imgmsg(context, msg, false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}


	/**
	 * 改变群组名称
	 */
	private void changeName() {
		final PopupWindow pw_rename;
		pw_rename = new PopupWindow(context);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// The popup takes 80% of the screen width; a 1080-pixel screen gives 864.
		int screenWidth = wm.getDefaultDisplay().getWidth();
		pw_rename.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		pw_rename.setWidth((int) (screenWidth * 0.8));
		View view = View.inflate(context, R.layout.pw_custom_task, null);
		final EditText edt_add_custom_task = (EditText) view.findViewById(R.id.edt_add_custom_task);
		TextView tv_cancle_add_custom = (TextView) view.findViewById(R.id.tv_cancle_add_custom);
		TextView tv_submit_add_custom = (TextView) view.findViewById(R.id.tv_submit_add_custom);
		TextView tv_title_pw = (TextView) view.findViewById(R.id.tv_title_pw);
		tv_title_pw.setText("重新输入名称");
		// Dims the activity behind the popup. Both the dismiss listener and the cancel button set
		// alpha back to 1.
		Util.setScreenAlpha(GroupDetail.this, 0.7f);
		pw_rename.setContentView(view);
		// A background drawable lets an outside touch dismiss the popup together with
		// setOutsideTouchable.
		pw_rename.setBackgroundDrawable(new BitmapDrawable());
		pw_rename.setFocusable(true);
		pw_rename.setOutsideTouchable(true);
		pw_rename.showAtLocation(ll_group_detail, Gravity.CENTER, 0, 0);
		pw_rename.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				Util.setScreenAlpha(GroupDetail.this, 1f);
			}
		});
		tv_cancle_add_custom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pw_rename.dismiss();
				Util.setScreenAlpha(GroupDetail.this, 1f);
			}
		});
		tv_submit_add_custom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pw_rename.dismiss();
				// The text is trimmed before sending. An empty name is sent as it is.
				updateGroupName(edt_add_custom_task.getText().toString().trim());
			}
		});
	}
	
	/**
	 * 传入新的名字
	 */
	
	private void updateGroupName(final String name){
		// The rename is a PUT with form fields. The group id goes in the body here, not in the
		// path.
		String url = ConstantUtils.updateGroupName;
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		params.addBodyParameter("group_name", name);
		params.addBodyParameter("group_id", group_id);
		final Dialog dialog = Util.createProgressDialog(context, "正在修改...");
		dialog.show();
		httpUtils.send(HttpRequest.HttpMethod.PUT,url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.dismiss();
				ToastUtils.imgmsg(context, "更改失败", false);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i("group_name", responseInfo.result.toString());
				dialog.dismiss();
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String errcode = json.getString("errcode");
					String msg = json.getString("msg");
					if (errcode.equals("200")) {
						ToastUtils.imgmsg(context, "修改成功", true);
						// On success only the label is updated; the grid data is not reloaded.
						tv_change_name.setText(name);
					}else {
						ToastUtils.imgmsg(context, "修改失败", false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});	
	}
	
	/**
	 * 获取群组的数据。
	 */
	private void getData() {
		// A one-element array lets the grid listener created below read the GetGroup that is
		// assigned inside this callback.
		final GetGroup[] getgroup = new GetGroup[1];
		String url = ConstantUtils.getGroup+"/"+group_id+"/1";
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		loadStart();
		httpUtils.send(HttpRequest.HttpMethod.GET,url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				Log.i("groupdetailF", msg.toString());
				loadNonet();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i("groupdetail", responseInfo.result.toString());
				loadSuccess();
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String errcode = json.getString("errcode");
					String msg = json.getString("msg");
					if (errcode.equals("200")) {
						// The reply is parsed twice. The whole body becomes GroupDetailInfo for
						// the grid and the owner checks. The msg value, read as JSON text by
						// getString, becomes GetGroup, whose users list is passed to
						// DeleteFriendActivity.
						groupdetailinfo = JsonUtils.ToGson(responseInfo.result, GroupDetailInfo.class);
						 getgroup[0] =  JsonUtils.ToGson(msg, GetGroup.class);
						
						groupdetailadapter = new GroupDetailAdapter(GroupDetail.this, groupdetailinfo.getMsg().getGroup().getUsers());
						gv_groupdetail.setAdapter(groupdetailadapter);
						
						gv_groupdetail.setOnItemClickListener(new AdapterView.OnItemClickListener() {//点击这个进行添加
							@Override
							public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
								// Cells after the members act as buttons. With 5 members,
								// positions 0 to 4 are people, 5 opens the add screen and 6 opens
								// the remove screen.
								if ((position) == groupdetailinfo.getMsg().getGroup().getUsers().size()) {
									Intent intent = new Intent(GroupDetail.this, AddGroupFriend.class);
									intent.putExtra("groupid", groupdetailinfo.getMsg().getGroup().getGroup_id());
									intent.putExtra("addOrdelete", "add");
									startActivity(intent);
								}else if(position == groupdetailinfo.getMsg().getGroup().getUsers().size()+1){
									Log.i("是不是群主", userid +"-"+groupdetailinfo.getMsg().getGroup().getUser_id());
									// Only the owner may open the remove screen. Everyone else
									// gets a toast.
									if (userid.equals(groupdetailinfo.getMsg().getGroup().getUser_id()+"")) {
										Intent intent = new Intent(GroupDetail.this, DeleteFriendActivity.class);
										intent.putExtra("groupid", groupdetailinfo.getMsg().getGroup().getGroup_id());
										intent.putExtra("users", (Serializable)getgroup[0].group.users);
										startActivity(intent);
									}else {
										Toast.makeText(getApplicationContext(), "不是群主，没有操作权限", Toast.LENGTH_SHORT).show();
									}
								}
							}
						});
						
						
						// Non-owners see fixed text instead of the name, and the label is made
						// unclickable, so changeName cannot open.
						if (!userid.equals((groupdetailinfo.getMsg().getGroup().getUser_id()+""))) {
							tv_change_name.setText("不是群主不可修改");
							tv_change_name.setClickable(false);
						}else {
							tv_change_name.setText(groupdetailinfo.getMsg().getGroup().getGroup_name());
						} 
						
						// Only 1 turns the switch on. Any other value shows it as off.
						final int isShow = groupdetailinfo.getMsg().getGroup().getIs_show();
						if (isShow  == 1) {
							btn_savegroup.setBackgroundResource(R.drawable.open1);
							isSave = true;
						}else {
							btn_savegroup.setBackgroundResource(R.drawable.close1);
							isSave = false;
						}
						
						// This method only ever makes the delete button visible, so non-owners
						// keep whatever visibility the layout gives it.
						if (userid.equals(groupdetailinfo.getMsg().getGroup().getUser_id()+"")) {
							btn_delete_group.setVisibility(View.VISIBLE);
						}
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void bindViews() {
		gv_groupdetail = (GridView) findViewById(R.id.gv_groupdetail);
		tv_change_name = (TextView) findViewById(R.id.tv_change_name);//点击这个进行修改分组名
		btn_savegroup = (Button)findViewById(R.id.btn_savegroup);
		btn_delete_group = (Button)findViewById(R.id.btn_delete_group);
		ll_group_detail = (LinearLayout) findViewById(R.id.ll_group_detail);
		
	}

	private void fetchIntent() {
		Intent intent = getIntent();
		// The id is read as a string extra under "group_id" and is used as text in every URL and
		// body here.
		group_id = intent.getStringExtra("group_id");
		SpUtils spUtils = SpUtils.getInstance(getApplicationContext());
		userid = (String) spUtils.get("localuserid", null);
		token= (String) spUtils.get("token", null);
	}

private void initClick() {
		btn_delete_group.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	
	/**
	 * Sends is_show as "1" or "0". No progress dialog is shown. A failed request reverts the switch.
	 */
	protected void isShowContact(final boolean save) {
		// It reads the token from preferences again and does not use the field.
		String url = ConstantUtils.isShowContacturl;
		String token = SpUtils.getInstance(getApplicationContext()).get("token",null);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		params.addBodyParameter("group_id", group_id);
		if (save) {
			params.addBodyParameter("is_show", "1");
		}else {
			params.addBodyParameter("is_show", "0");
		}
		httpUtils.send(HttpRequest.HttpMethod.PUT,url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error,String msg) {
				Log.i("Fgroupisshow", msg.toString());
				// save is the state that was requested, so its negation restores the state from
				// before the tap. For example, a tap that turns the switch on and then fails sets
				// it back to off with the close icon.
				isSave = !save;
				btn_savegroup.setBackgroundResource(isSave ? R.drawable.open1 : R.drawable.close1);
				ToastUtils.imgmsg(context, "设置失败,请检查网络", false);
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// On success the body is only logged, and the switch keeps its new state.
				Log.i("Sgroupisshow", responseInfo.result.toString());
			}
		});
	}
	
}
