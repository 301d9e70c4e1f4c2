/*
 * Shows the user's signature image from the server and opens AutographNetActivity so the user can
 * change it. The token is read from preferences in onCreate. getData runs on every onResume, so
 * returning from the edit screen reloads the image. The response's msg field is parsed again as
 * JSON into SignatureInfo, and its URL is loaded into iv_auth, sized to the screen width at a 3:2
 * ratio.
 */
package com.mellezo.ejianli.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellezo.R;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.JsonUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.ToastUtils;
import com.mellezo.ejianli.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看我的电子签名界面
 * 
 */
public class LookAutographNetActivity extends BaseActivity {
	private ImageView iv_auth;
	private TextView tv_change;
	/**
	 * Read once in fetchIntent from saved login data; it is null when no login saved a token.
	 */
	private String token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewTitleAndLoad(R.layout.activity_look_autograph_net);
		setBaseTitle("我的签名");
		setRight1Text("修改");
		fetchIntent();
		bindViews();
		bindListener();
	}

	@Override
	public void onRight1Click() {
		// The title's right button and tv_change both open the same edit screen.
		super.onRight1Click();
		Intent intent = new Intent(context, AutographNetActivity.class);
		startActivity(intent);
	}

	private void bindListener() {
		tv_change.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AutographNetActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading here rather than in onCreate shows the new signature after the user returns from
		// editing.
		getData();
	}

	private void getData() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		// loadStart, loadSuccess and loadNonet switch the base page state; a network failure shows
		// the no-network state.
		loadStart();
		httpUtils.send(HttpRequest.HttpMethod.GET, ConstantUtils.getUserSignature, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i("getUserSignature", responseInfo.result.toString());
						loadSuccess();

						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(responseInfo.result);
							String str = jsonObject.getString("errcode");
							String msg = jsonObject.getString("msg");
							if (str.equals("200")) {
								// msg holds a JSON object with a signature key, so it is parsed on
								// its own into SignatureInfo.
								SignatureInfo signature = JsonUtils.ToGson(msg,
										SignatureInfo.class);
								BitmapUtils bitmapUtils = new BitmapUtils(context);
								bitmapUtils
										.configDefaultLoadingImage(R.drawable.isloading);
								bitmapUtils
										.configDefaultLoadFailedImage(R.drawable.isloading);
								bitmapUtils.display(
										iv_auth, signature.getSignature());
								int width = Util.getScreenWidth(context);
								// The integer division happens first: a width of 1080 gives 360 *
								// 2 = 720, and 1000 gives 333 * 2 = 666.
								int height = width / 3 * 2;
								RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv_auth
										.getLayoutParams();
								params.width = width;
								params.height = height;
								iv_auth.setLayoutParams(params);

							} else {
								ToastUtils.shortgmsg(context, "请求失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtils.shortgmsg(context, "请求失败");
						}

					}

					@Override
					public void onFailure(HttpException error, String message) {
						loadNonet();
					}
				});
	}

	private void bindViews() {
		iv_auth = (ImageView) findViewById(R.id.iv_auth);
		tv_change = (TextView) findViewById(R.id.tv_change);
	}

	private void fetchIntent() {
		token = SpUtils.getInstance(context).get("token", null);
	}

	/**
	 * Gson target for the msg object; only the signature URL is read from it.
	 */
	private class SignatureInfo {
		private String signature;

		public String getSignature() {
			return signature;
		}

		public void setSignature(String signature) {
			this.signature = signature;
		}
	}
}
