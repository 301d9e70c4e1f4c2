/*
 * Shows another user's profile fetched from the server: name, unit, title, an avatar and ten
 * certificate and identity images, each of which can be tapped to open a full-size view. onCreate
 * binds the views, reads the user id and card id from the intent, hides some sections when card_id
 * is "1", and sends an authorized GET request. When the response's errcode is 200, Gson parses it
 * into info, ImageLoader loads the images and the text fields are filled. onClick relies on info,
 * so until a response succeeds only the back area reacts.
 */
package com.mellezo.ejianli.base.details.mypager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mellezo.R;
import com.mellezo.ejianli.bean.OtherUserInfo;
import com.mellezo.ejianli.ui.InProjectBIGPicture;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.SpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherPersonalInfo extends Activity implements View.OnClickListener {


	private TextView other_name;
	private TextView other_card_ID;
	private TextView other_phone;
	private TextView other_company;
	private TextView other_job;
	private TextView other_describe;
	private RelativeLayout other_finish;
	private Context context;
	private ProgressDialog progressDialog;

	private RelativeLayout other_personal_card_layout;

	/**
	 * Holds the parsed server response. It stays null until a response with errcode 200 arrives,
	 * and onClick treats null as "not loaded yet".
	 */
	private OtherUserInfo info;
	private RelativeLayout my_personal_card_layouta;
	private LinearLayout my_personal_card_layoutb;
	private RelativeLayout my_personal_card_layoutc;
	private LinearLayout my_personal_card_layoutd;

	private ImageView other_personal_image;

	/**
	 * These are ten thumbnails in five pairs. Each one loads from the matching URL in the response
	 * and opens that same URL full size when tapped.
	 */
	private ImageView other_iv_user_license1;
	private ImageView other_iv_user_license2;
	private ImageView other_iv_diploma1;
	private ImageView other_iv_diploma2;
	private ImageView other_iv_identity_card1;
	private ImageView other_iv_identity_card2;
	private ImageView other_iv_title_certificate1;
	private ImageView other_iv_title_certificate2;
	private ImageView other_iv_identity_document1;
	private ImageView other_iv_identity_document2;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_personal_info);

		context = this;

		// The dialog is shown before the request is sent, and onSuccess or onFailure dismisses it.
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("正在加载数据...");
		progressDialog.show();


		other_personal_card_layout = (RelativeLayout) findViewById(R.id.other_personal_card_layout);
		my_personal_card_layouta = (RelativeLayout) findViewById(R.id.my_personal_card_layouta);
		my_personal_card_layoutb = (LinearLayout) findViewById(R.id.my_personal_card_layoutb);
		my_personal_card_layoutc = (RelativeLayout) findViewById(R.id.my_personal_card_layoutc);
		my_personal_card_layoutd = (LinearLayout) findViewById(R.id.my_personal_card_layoutd);
		other_personal_image = (ImageView) findViewById(R.id.other_personal_imageView1d);
		other_finish = (RelativeLayout) findViewById(R.id.other_personal_layout1);
		other_iv_user_license1 = (ImageView) findViewById(R.id.other_iv_user_license1);
		other_iv_user_license2 = (ImageView) findViewById(R.id.other_iv_user_license2);
		other_iv_diploma1 = (ImageView) findViewById(R.id.other_iv_diploma1);
		other_iv_diploma2 = (ImageView) findViewById(R.id.other_iv_diploma2);
		other_iv_identity_card1 = (ImageView) findViewById(R.id.other_iv_identity_card1);
		other_iv_identity_card2 = (ImageView) findViewById(R.id.other_iv_identity_card2);
		other_iv_title_certificate1 = (ImageView) findViewById(R.id.other_iv_title_certificate1);
		other_iv_title_certificate2 = (ImageView) findViewById(R.id.other_iv_title_certificate2);
		other_iv_identity_document1 = (ImageView) findViewById(R.id.other_iv_identity_document1);
		other_iv_identity_document2 = (ImageView) findViewById(R.id.other_iv_identity_document2);

		// The response handler fills only name, company and job; no code here sets the other bound
		// text views.
		other_name = (TextView) findViewById(R.id.other_personal_textView1);
		other_card_ID = (TextView) findViewById(R.id.other_personal_textView2);
		other_phone = (TextView) findViewById(R.id.other_personal_textView3);
		other_company = (TextView) findViewById(R.id.other_personal_textView4);
		other_job = (TextView) findViewById(R.id.other_personal_textView5);

		// 获取用户id并传值到网络接口
		Intent intent = this.getIntent();
		// Both extras are used directly: other_user_id is logged and sent, and card_id is compared
		// with equals. The caller must supply card_id, or onCreate throws a NullPointerException.
		String other_user_id = intent.getStringExtra("otherUserId");
		String card_id = intent.getStringExtra("card_id");


		Log.i("Other_userid", other_user_id);

		// When card_id is "1", layouts c and d and the card layout are hidden. Any other value
		// leaves every section visible.
		if (card_id.equals(Integer.toString(1))) {

			my_personal_card_layoutc.setVisibility(View.GONE);
			my_personal_card_layoutd.setVisibility(View.GONE);
			other_personal_card_layout.setVisibility(View.GONE);

		}

		// The token saved in preferences goes unchanged into the Authorization header, and it is
		// null if none was stored.
		String token = SpUtils.getInstance(getApplicationContext()).getString("token", null);

		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		// The user id is sent twice: as a query parameter and as the last path segment after
		// getOtherUser.
		params.addQueryStringParameter("other_user_id", other_user_id);
		String url = ConstantUtils.getOtherUser + "/" + other_user_id;
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String msg) {
						// On a network failure the dialog closes and a toast is shown. info stays
						// null, so image taps are still ignored.
						progressDialog.dismiss();
						Toast.makeText(getApplicationContext(),
								"数据请求不成功", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						progressDialog.dismiss();
						JSONObject jsonObject = null;
						try {
							// errcode is read as a string and parsed to an int. Only 200 counts as
							// success; any other value shows the same toast as a network failure.
							jsonObject = new JSONObject(response.result);
							String str = jsonObject.getString("errcode");
							if (Integer.parseInt(str) == 200) {
								String result = response.result;
								Log.i("Person_Ssdetails_msg", "连接成功");
								Log.i("Person_Ccdetails_msg", result);
								Gson gson = new Gson();
								// Gson maps the whole body, so the msg.user object in the JSON
								// supplies every field read below.
								info = gson.fromJson(result, OtherUserInfo.class);
								String user_pic = info.getMsg().getUser().getUser_pic();
								String user_license1url = info.getMsg().getUser().getUser_license1();
								String user_license2url = info.getMsg().getUser().getUser_license2();
								String diploma1url = info.getMsg().getUser().getDiploma1();
								String diploma2url = info.getMsg().getUser().getDiploma2();
								String identity_card1url = info.getMsg().getUser().getIdentity_card1();
								String identity_card2url = info.getMsg().getUser().getIdentity_card2();
								String identity_document1url = info.getMsg().getUser().getIdentity_document1();
								String identity_document2url = info.getMsg().getUser().getIdentity_document2();
								String title_certificate1url = info.getMsg().getUser().getTitle_certificate1();
								String title_certificate2url = info.getMsg().getUser().getTitle_certificate2();

								// One options object serves all eleven images. The isloading
								// drawable shows while loading and on failure, results are cached
								// in memory and on disk, and images decode as RGB_565, which uses
								// 2 bytes per pixel instead of 4 for ARGB_8888.
								DisplayImageOptions options = new DisplayImageOptions.Builder()
										.showImageOnLoading(R.drawable.isloading)
										.showImageOnFail(R.drawable.isloading)
										.cacheInMemory(true).cacheOnDisk(true)
										.bitmapConfig(Bitmap.Config.RGB_565)
										.build();
								// Each displayImage call loads into its own view, so a URL that
								// fails to load shows the placeholder only in that view.
								ImageLoader.getInstance().displayImage(
										user_pic,
										other_personal_image, options);


								ImageLoader.getInstance().displayImage(
										user_license1url,
										other_iv_user_license1, options);

								ImageLoader.getInstance().displayImage(
										user_license2url,
										other_iv_user_license2, options);

								ImageLoader.getInstance().displayImage(
										diploma1url,
										other_iv_diploma1, options);

								ImageLoader.getInstance().displayImage(
										diploma2url,
										other_iv_diploma2, options);

								ImageLoader.getInstance().displayImage(
										identity_card1url,
										other_iv_identity_card1, options);

								ImageLoader.getInstance().displayImage(
										identity_card2url,
										other_iv_identity_card2, options);

								ImageLoader.getInstance().displayImage(
										identity_document1url,
										other_iv_identity_document1, options);

								ImageLoader.getInstance().displayImage(
										identity_document2url,
										other_iv_identity_document2, options);

								ImageLoader.getInstance().displayImage(
										title_certificate1url,
										other_iv_title_certificate1, options);

								ImageLoader.getInstance().displayImage(
										title_certificate2url,
										other_iv_title_certificate2, options);

								other_name.setText(info.getMsg().getUser().getName());
								other_company.setText(info.getMsg().getUser()
										.getUnit_name());
								other_job.setText(info.getMsg().getUser().getTitle());

							} else {
								Toast.makeText(getApplicationContext(),
										"数据请求不成功", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							// A malformed body or a missing errcode ends up here. The dialog is
							// already dismissed, only the stack trace is printed, and no toast
							// appears.
							e.printStackTrace();
						}
					}
				});

		// Listeners are attached right after the request is sent and before any response arrives,
		// which is why onClick checks info first.
		initOnClick();
	}

	/**
	 * Registers this activity as the click listener for the back area and all ten certificate
	 * images. The avatar gets no listener.
	 */
	private void initOnClick() {
		other_finish.setOnClickListener(this);
		other_iv_user_license1.setOnClickListener(this);
		other_iv_user_license2.setOnClickListener(this);
		other_iv_diploma1.setOnClickListener(this);
		other_iv_diploma2.setOnClickListener(this);
		other_iv_identity_card1.setOnClickListener(this);
		other_iv_identity_card2.setOnClickListener(this);
		other_iv_title_certificate1.setOnClickListener(this);
		other_iv_title_certificate2.setOnClickListener(this);
		other_iv_identity_document1.setOnClickListener(this);
		other_iv_identity_document2.setOnClickListener(this);
	}


	@Override
	public void onClick(View view) {
		// Every case except back reads info.getMsg().getUser(). Taps that arrive before a
		// successful load are dropped here instead of reading from a null info.
		if (info == null && view.getId() != R.id.other_personal_layout1) {
			return;
		}
		switch (view.getId()) {
			case R.id.other_personal_layout1:
				// 返回到上一级Activity
				OtherPersonalInfo.this.finish();
				break;

			case R.id.other_iv_user_license1:
				// Each image case opens InProjectBIGPicture with a single "imageUrl" extra holding
				// the same URL shown in the thumbnail. Inside the switch, the local Intent names
				// hide the ImageView fields of the same name.
				Intent other_iv_user_license1 = new Intent(OtherPersonalInfo.this, InProjectBIGPicture.class);
				other_iv_user_license1.putExtra("imageUrl", info.getMsg().getUser().getUser_license1());
				startActivity(other_iv_user_license1);
				break;

			case R.id.other_iv_user_license2:
				Intent other_iv_user_license2 = new Intent(OtherPersonalInfo.this, InProjectBIGPicture.class);
				other_iv_user_license2.putExtra("imageUrl", info.getMsg().getUser().getUser_license2());
				startActivity(other_iv_user_license2);
				break;

			case R.id.other_iv_diploma1:
				Intent other_iv_diploma1 = new Intent(OtherPersonalInfo.this, InProjectBIGPicture.class);
				other_iv_diploma1.putExtra("imageUrl", info.getMsg().getUser().getDiploma1());
				startActivity(other_iv_diploma1);
				break;

			case R.id.other_iv_diploma2:
				Intent other_iv_diploma2 = new Intent(OtherPersonalInfo.this, InProjectBIGPicture.class);
				other_iv_diploma2.putExtra("imageUrl", info.getMsg().getUser().getDiploma2());
				startActivity(other_iv_diploma2);
				break;

			case R.id.other_iv_identity_card1:
				Intent other_iv_identity_card1 = new Intent(OtherPersonalInfo.this, InProjectBIGPicture.class);
				other_iv_identity_card1.putExtra("imageUrl", info.getMsg().getUser().getIdentity_card1());
				startActivity(other_iv_identity_card1);
				break;

			case R.id.other_iv_identity_card2:
				Intent other_iv_identity_card2 = new Intent(OtherPersonalInfo.this, InProjectBIGPicture.class);
				other_iv_identity_card2.putExtra("imageUrl", info.getMsg().getUser().getIdentity_card2());
				startActivity(other_iv_identity_card2);
				break;

			case R.id.other_iv_title_certificate1:
				Intent other_iv_title_certificate1 = new Intent(OtherPersonalInfo.this, InProjectBIGPicture.class);
				other_iv_title_certificate1.putExtra("imageUrl", info.getMsg().getUser().getTitle_certificate1());
				startActivity(other_iv_title_certificate1);
				break;

			case R.id.other_iv_title_certificate2:
				Intent other_iv_title_certificate2 = new Intent(OtherPersonalInfo.this, InProjectBIGPicture.class);
				other_iv_title_certificate2.putExtra("imageUrl", info.getMsg().getUser().getTitle_certificate2());
				startActivity(other_iv_title_certificate2);
				break;

			case R.id.other_iv_identity_document1:
				Intent other_iv_identity_document1 = new Intent(OtherPersonalInfo.this, InProjectBIGPicture.class);
				other_iv_identity_document1.putExtra("imageUrl", info.getMsg().getUser().getIdentity_document1());
				startActivity(other_iv_identity_document1);
				break;

			case R.id.other_iv_identity_document2:
				Intent other_iv_identity_document2 = new Intent(OtherPersonalInfo.this, InProjectBIGPicture.class);
				other_iv_identity_document2.putExtra("imageUrl", info.getMsg().getUser().getIdentity_document2());
				startActivity(other_iv_identity_document2);
				break;
		}

	}
}
