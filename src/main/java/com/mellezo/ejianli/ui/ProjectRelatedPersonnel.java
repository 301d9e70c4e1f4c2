/*
 * Shows the users tied to the stored project group and unit so the current user can rate them,
 * then posts all ratings in one batch. onCreate starts the list load over HTTP and wires two tap
 * targets: one closes the screen, the other uploads. mData and comment are kept index-aligned,
 * with one Comments per user, so the upload pairs comment.get(i) with mData.get(i).
 * onActivityResult writes returned text into comment. The upload only builds a request once a
 * successful load has created comment.
 */
package com.mellezo.ejianli.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellezo.R;
import com.mellezo.ejianli.adapter.ProjectRelatedPerAdapter;
import com.mellezo.ejianli.bean.Comments;
import com.mellezo.ejianli.bean.ProjectRelatedPersonInfo;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.SpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectRelatedPersonnel extends BaseActivity {
	private Activity activity = this;
	private Context context=this;
	private RelativeLayout relayout, layout1;
	private ListView listView;
	private List<HashMap<String, Object>> data;
	private ProjectRelatedPerAdapter adapter;
	private ProgressDialog progressDialog;
	/**
	 * One Comments per entry of mData at the same index. It stays null until a load returns at
	 * least one user, and the upload click checks for that before sending.
	 */
	private List<Comments> comment;
	private String text;
	private int pos;
	/**
	 * Users from the last successful load. The upload reads them by index to supply the user_id
	 * for each rating.
	 */
	private List<ProjectRelatedPersonInfo.ProjectRelatePersonMsg.ProjectRelatePersonUsers> mData;
	private JsonArray appraiseList;

	private int start_num, continued_num;
	private String Total_System_time, System_time, current_time;
	/**
	 * This gate is checked first in the upload click; while it is false the click only shows a
	 * toast and sends nothing.
	 */
	private boolean num_value = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewLoad(R.layout.project_related_personnel, 0, R.id.project_related_listView1);
		bindViews();
		// The request is asynchronous, so comment is still null when the listeners are bound. A
		// tap on the upload row before the response arrives goes no further than the user-level
		// check.
		getData();
		int userlevel = Integer.parseInt(SpUtils.getInstance(activity).get("userlevel", null));
		UploadComments();

		bindListeners();
	}

	private void bindListeners() {
		// layout1 acts as the back control; tapping it only closes this activity.
		layout1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	private void bindViews() {
		relayout = (RelativeLayout) findViewById(R.id.project_related_layout1);
		layout1 = (RelativeLayout) findViewById(R.id.project_related_layout2);
		listView = (ListView) findViewById(R.id.project_related_listView1);
		listView.setDividerHeight(0);
	}

	
	/**
	 * Fetches the users of the stored project group and unit, putting both IDs into the path and
	 * into the query string. With project_group_id 5 and unit_id 12, the request is GET
	 * <base>/5/12?project_group_id=5&unit_id=12, with the stored token as the Authorization
	 * header.
	 */
	private void getData() {
		loadStart();
		
		String token = SpUtils.getInstance(getApplicationContext()).get("token", null);
		String unit_id = SpUtils.getInstance(getApplicationContext()).get("unit_id", null);
		String project_group_id = SpUtils.getInstance(getApplicationContext()).get("project_group_id", null);
		StringBuffer strBuf = new StringBuffer(ConstantUtils.getusersOfProjectGroupUnit);
		strBuf.append("/");
		strBuf.append(project_group_id);
		strBuf.append("/");
		strBuf.append(unit_id);
		String url = strBuf.toString();
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		params.addQueryStringParameter("project_group_id", project_group_id);
		params.addQueryStringParameter("unit_id", unit_id);

		httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

			// On a transport failure the user is told to check the network and the error state is
			// shown. comment stays null, so the upload click sends nothing.
			public void onFailure(HttpException arg0, String arg1) {

				Toast.makeText(context, "网络访问异常，请连接网络", Toast.LENGTH_LONG).show();
				loadNonet();
			}

			public void onSuccess(ResponseInfo<String> arg0) {

				
				loadSuccess();
				final String result = arg0.result;
				Log.i("Personal_msg", result);
				try {
					JSONObject object = new JSONObject(arg0.result);
					String errcode = object.getString("errcode");
					// The body's errcode is read as a number, and only 200 counts as success. Any
					// other value gets the same network toast and error state as a transport
					// failure.
					int num_project = Integer.parseInt(errcode);
					if (num_project == 200) {
						Gson gson = new Gson();
						Log.i("PRO_personal", result);
						ProjectRelatedPersonInfo infos = gson.fromJson(result, ProjectRelatedPersonInfo.class);
						
						// Gson maps the whole body onto ProjectRelatedPersonInfo, and the users
						// are taken from its msg part.
						mData = infos.getMsg().getUsers();
						if (mData!= null && mData.size() > 0) {
							comment = new ArrayList<Comments>();
							Log.i("RRRaaaa", mData.size() + "");
							// One empty Comments is created per user, so comment.size() equals
							// mData.size(). The adapter receives this same list instance, so any
							// change it makes to these entries is what the upload later reads.
							for (int i = 0; i < mData.size(); i++) {
								String time = mData.get(i).getCan_appraise_time() + "";
								Comments comments = new Comments();

								comment.add(comments);
							}
							Log.i("RRRss", comment.size() + "");
							adapter = new ProjectRelatedPerAdapter(mData, activity, comment);
							listView.setAdapter(adapter);
						}else{
							// A missing or empty user list shows the no-data state and leaves
							// comment unset.
							loadNoData();
						}
					} else {
						Toast.makeText(context, "网络访问异常，请连接网络", Toast.LENGTH_LONG).show();
						loadNonet();
					}
				} catch (JSONException e) {

					e.printStackTrace();
				}

			}
		});

	}

	/**
	 * Binds the upload tap on relayout. The checks run in order: num_value, then userlevel (10 is
	 * refused), then whether a load has filled comment. Only after all three pass is the batch
	 * built and posted.
	 */
	private void UploadComments() {

		relayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				if (num_value == false) {
					Toast.makeText(getApplicationContext(), "一周之内不能多次评论", Toast.LENGTH_SHORT).show();

				} else {
					// userlevel is read from preferences and parsed as an int on every tap.
					int userlevel = Integer.parseInt(SpUtils.getInstance(activity).get("userlevel", null));
					if (userlevel == 10) {
						Toast.makeText(activity, "公司用户不能评论", Toast.LENGTH_SHORT).show();
					} else if (comment != null) {
						String project_group_id = SpUtils.getInstance(getApplicationContext())
								.get("project_group_id", null);
						String token = SpUtils.getInstance(getApplicationContext()).get("token", null);
						Log.i("Project_idtt", project_group_id + "");
						appraiseList = new JsonArray();
						JSONObject jsonResult = new JSONObject();
						JSONArray jsonarray = new JSONArray();
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("project_group_id", project_group_id);
						List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

						// Builds one entry per user, taking the star and text from comment.get(i)
						// and the user_id from mData.get(i). The same three fields go into both an
						// org.json array and a list of maps.
						for (int i = 0; i < comment.size(); i++) {

							JSONObject jsonObject = new JSONObject();
							try {
								jsonObject.put("appraise_star", comment.get(i).getEvaluation_value());
								jsonObject.put("appraise_content", comment.get(i).getText());
								jsonObject.put("user_id", mData.get(i).getUser_id());
								jsonarray.put(jsonObject);

								Map<String, Object> map1 = new HashMap<String, Object>();
								map1.put("appraise_star", comment.get(i).getEvaluation_value());
								map1.put("appraise_content", comment.get(i).getText());
								map1.put("user_id", mData.get(i).getUser_id());
								list.add(map1);

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						// jsonResult only feeds the log lines; the body that is sent is built from
						// map further down.
						try {
							jsonResult.put("project_group_id", project_group_id);
							jsonResult.put("appraiseList", jsonarray);
							Log.i("jsonresult1", jsonResult.toString());

						} catch (JSONException e) {
							e.printStackTrace();

						}
						Log.i("jsonresult2", jsonResult.toString());

						// drop entries that were not rated
						for (int i = 0; i < list.size(); i++) {
							if (list.get(i).get("appraise_star").equals(0)) {
								list.remove(i);
								i--;
							}
						}

						HttpUtils httpUtils = new HttpUtils();
						RequestParams params = new RequestParams();
						String url = ConstantUtils.getappraiseBatch;

						params.addHeader("Authorization", token);

						try {
							// Jackson writes map as {"project_group_id":…,
							// "appraiseList":[{"appraise_star":…, "appraise_content":…,
							// "user_id":…}, …]}, which is sent as a UTF-8 JSON body. If
							// serialization throws, the error is only printed and the POST below
							// still goes out without this body.
							map.put("appraiseList", list);
							ObjectMapper mapper = new ObjectMapper();
							String jsonText = mapper.writeValueAsString(map);
							StringEntity entity = new StringEntity(jsonText, "UTF-8");
							params.setBodyEntity(entity);
							params.setHeader("Accept", "application/json");
							params.setHeader("Content-Type", "application/json");
							Log.i("jsonresult3", jsonResult.toString());
						} catch (Exception e) {
							e.printStackTrace();
						}

						httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException arg0, String arg1) {
								Log.i("Pro_post_yy", "上传未成功" + arg1.toString());
								Toast.makeText(getApplicationContext(), "网络连接不畅", Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								Log.i("Pro_post", "连接成功" + arg0.result.toString());
								try {
									JSONObject json = new JSONObject(arg0.result);
									String errcode = json.getString("errcode");
									String msg = json.getString("msg");
									// Success is compared as the text "200" here. On success the
									// server's msg is shown and the screen closes; otherwise only
									// msg is shown and the screen stays open.
									if (errcode.equals("200")) {
										Toast.makeText(getApplicationContext(), "评价完成。。" + msg, Toast.LENGTH_LONG).show();
										finish();

									} else {
										Toast.makeText(getApplicationContext(), msg.toString(), Toast.LENGTH_SHORT).show();

									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					}
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles request code 1 with RESULT_OK. The returned text is stored on the comment at the
		// returned position, which lines up with mData, and the list is redrawn.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			text = data.getStringExtra("text");
			int pos = data.getIntExtra("position", -1);
			comment.get(pos).setText(text);
			Log.i("Psoooo", pos + "");
			adapter.notifyDataSetChanged();
			Log.i("Text_pro", text);

		}
	};
}
