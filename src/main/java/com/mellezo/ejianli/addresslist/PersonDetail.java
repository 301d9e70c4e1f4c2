/*
 * Shows another user's profile: the target user id, card id and a hide flag come from the
 * launching Intent, then a GET with the stored token fills the avatar, name, title, unit, a
 * five-star rating and the friend buttons from the parsed OtherUserInfo. Click handling reads
 * otherUserInfo, which is assigned only after a successful load, to open related screens, start a
 * chat, or add or delete a friend. A QR popup encodes a link built from the DES-encrypted user id,
 * puts a scaled logo in its centre and dims the window while it shows. The base-class hooks
 * loadStart, loadSuccess and loadNonet drive the loading state, and onReloadClick reruns the same
 * request.
 */
package com.mellezo.ejianli.addresslist;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMContactManager;
import com.easemob.easeui.EaseConstant;
import com.easemob.exceptions.EaseMobException;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellezo.R;
import com.mellezo.ejianli.base.details.mypager.OtherPersonalInfo;
import com.mellezo.ejianli.bean.OtherUserInfo;
import com.mellezo.ejianli.bean.UserInfo;
import com.mellezo.ejianli.ui.BaseActivity;
import com.mellezo.ejianli.ui.HistoricalEvaluation;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.JsonUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.ToastUtils;
import com.mellezo.ejianli.utils.UtilLog;
import com.mellezo.ejianli.view.CircleImageView;
import com.mellezo.util.DesUtils;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonDetail extends BaseActivity implements View.OnClickListener {
	private TextView other_personnal_details_qrcode;
	private ImageView iv_qrcode;
	private CircleImageView cv_head_icon_person_detail;
	private TextView tv_other_username_person_detail;
	private TextView tv_other_usertype_person_detail;
	private TextView tv_company_name_person_detail;
	private LinearLayout ll_starts;
	private ImageView other_user_start1;
	private ImageView other_user_start2;
	private ImageView other_user_start3;
	private ImageView other_user_start4;
	private ImageView other_user_start5;
	private TextView tv_appraise_score;
	private RelativeLayout rl_personal_msg_evaluate;
	private RelativeLayout rl_history_evaluate;
	private RelativeLayout rl_history_project;
	private Button btn_sendmessage_person_detail;
	private Button btn_addfriend_person_detail;
	private Button btn_deletefriends_person_detail;
	/**
	 * Id of the profile being shown, taken from the "otherUserId" extra; it is used in the request
	 * URL and in the QR link.
	 */
	private String otherUserId;
	/**
	 * Stays null until a load returns errcode "200", and most click cases dereference it.
	 */
	private OtherUserInfo otherUserInfo;
	private String token;
	/**
	 * Kept so showPopupWindow can tell whether a popup is already on screen.
	 */
	private PopupWindow pw;
	private Activity activity=this;
	/**
	 * Id of the last user passed to addFriend or deleteFriend, read from the loaded profile.
	 */
	private String userid;
	private String card_id;
	private UserInfo userinfo;
	private static final int IMAGE_HALFWIDTH = 30;// 宽度值，影响中间图片大小
	/**
	 * Defaults to true, so the personal-info row is hidden when the Intent carries no
	 * "isHidePersonInfo" extra.
	 */
	private boolean isHidePersonInfo=true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView looks up views, initData changes the visibility
		// of a view found by initView, and listeners go on before getData starts the request.
		setViewTitleAndLoad(R.layout.activity_person_detail);
		setBaseTitle("详细资料");
		ViewUtils.inject(this,this);
		initView();
		initData();
		initClick();
		getData();
	}

	private void initView() {
		other_personnal_details_qrcode= (TextView) findViewById(R.id.other_personnal_details_qrcode);
		iv_qrcode=(ImageView)findViewById(R.id.iv_qrcode);
		cv_head_icon_person_detail=(CircleImageView)findViewById(R.id.cv_head_icon_person_detail);
		tv_other_username_person_detail=(TextView)findViewById(R.id.tv_other_username_person_detail);
		tv_other_usertype_person_detail=(TextView)findViewById(R.id.tv_other_usertype_person_detail);
		tv_company_name_person_detail=(TextView)findViewById(R.id.tv_company_name_person_detail);
		ll_starts= (LinearLayout) findViewById(R.id.ll_starts);
		other_user_start1=(ImageView)findViewById(R.id.other_user_start1);
		other_user_start2=(ImageView)findViewById(R.id.other_user_start2);
		other_user_start3=(ImageView)findViewById(R.id.other_user_start3);
		other_user_start4=(ImageView)findViewById(R.id.other_user_start4);
		other_user_start5=(ImageView)findViewById(R.id.other_user_start5);
		tv_appraise_score=(TextView)findViewById(R.id.tv_appraise_score);
		rl_personal_msg_evaluate=(RelativeLayout)findViewById(R.id.rl_personal_msg_evaluate);
		rl_history_evaluate=(RelativeLayout)findViewById(R.id.rl_history_evaluate);
		rl_history_project=(RelativeLayout)findViewById(R.id.rl_history_project);
		btn_sendmessage_person_detail=(Button)findViewById(R.id.btn_sendmessage_person_detail);
		btn_addfriend_person_detail=(Button)findViewById(R.id.btn_addfriend_person_detail);
		btn_deletefriends_person_detail=(Button)findViewById(R.id.btn_deletefriends_person_detail);
		rl_personal_msg_evaluate=(RelativeLayout)findViewById(R.id.rl_personal_msg_evaluate);
	}

	private void initClick() {
		btn_deletefriends_person_detail.setOnClickListener(this);
		btn_sendmessage_person_detail.setOnClickListener(this);
		btn_addfriend_person_detail.setOnClickListener(this);
		rl_history_evaluate.setOnClickListener(this);
		rl_history_project.setOnClickListener(this);
		rl_personal_msg_evaluate.setOnClickListener(this);
		other_personnal_details_qrcode.setOnClickListener(this);
	}

	private void initData() {
		Intent intent = getIntent();
		otherUserId = intent.getStringExtra("otherUserId");
		card_id=intent.getStringExtra("card_id");
		// Passing the current field as the default keeps true when the extra is absent.
		isHidePersonInfo=intent.getBooleanExtra("isHidePersonInfo",isHidePersonInfo);
		if(isHidePersonInfo){
			rl_personal_msg_evaluate.setVisibility(View.GONE);
		}else {
			rl_personal_msg_evaluate.setVisibility(View.VISIBLE);
		}
	}

	private void getData() {
		loadStart();
		// The id is saved under "other_user_id" before the request is sent, so it is stored even
		// if the load fails.
		SpUtils.getInstance(this.getApplicationContext()).save("other_user_id",
				otherUserId);
		String url = ConstantUtils.getOtherInfo + "/" + otherUserId;
		token = SpUtils.getInstance(this.getApplicationContext()).get("token",
				null);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// The token saved in SpUtils under "token" is sent as the Authorization header.
		params.addHeader("Authorization", token);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params,new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException arg0, String arg1) {
								// Failure shows the no-network state, so onReloadClick can retry.
								Log.i("persondetail", arg1.toString());
								loadNonet();
								Toast.makeText(context,"网络连接异常，请检查网络是否可用?",Toast.LENGTH_LONG).show();
							}

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								Log.i("persondetail", arg0.result.toString());
								loadSuccess();
								try {
									JSONObject json = new JSONObject(arg0.result);
									String errorcode = json.getString("errcode");
									String msg = json.getString("msg");
									// errcode is compared as the string "200"; any other code gets
									// the same no-network state and toast as a failed connection.
									if (errorcode.equals("200")) {
										otherUserInfo = JsonUtils.ToGson(arg0.result, OtherUserInfo.class);
										BitmapUtils bitmapUtils = new BitmapUtils(getApplicationContext());
										bitmapUtils.configDefaultLoadingImage(R.drawable.employee_avatar1);
										bitmapUtils.configDefaultLoadFailedImage(R.drawable.employee_avatar1);
										// The default avatar is shown while the picture loads and
										// if it fails.
										bitmapUtils.display(cv_head_icon_person_detail,otherUserInfo.getMsg().getUser().getUser_pic());
										tv_other_username_person_detail.setText(otherUserInfo.getMsg().getUser().getName());
										tv_other_usertype_person_detail.setText(otherUserInfo.getMsg().getUser().getTitle());
										tv_company_name_person_detail.setText(otherUserInfo.getMsg().getUser().getUnit_name());
										// Each range lights one more star and rounds halves up.
										// For example, 2.7 falls in [2.5, 3.5) and lights three
										// stars, and 4.5 lights all five. A score of 0 leaves
										// every star at its layout image.
										float score=otherUserInfo.getMsg().getUser().getAppraise_score();
										if(score==0){}
										else if (score>0&& score<1.5) {
											other_user_start1.setImageResource(R.drawable.employee_start2);
										} else if (score>=1.5&& score<2.5) {
											other_user_start1.setImageResource(R.drawable.employee_start2);
											other_user_start2.setImageResource(R.drawable.employee_start2);
										} else if (score>=2.5&& score<3.5) {
											other_user_start1.setImageResource(R.drawable.employee_start2);
											other_user_start2.setImageResource(R.drawable.employee_start2);
											other_user_start3.setImageResource(R.drawable.employee_start2);
										} else if (score>=3.5&& score<4.5) {
											other_user_start1.setImageResource(R.drawable.employee_start2);
											other_user_start2.setImageResource(R.drawable.employee_start2);
											other_user_start3.setImageResource(R.drawable.employee_start2);
											other_user_start4.setImageResource(R.drawable.employee_start2);
										} else if (score >=4.5&& score <=5) {
											other_user_start1.setImageResource(R.drawable.employee_start2);
											other_user_start2.setImageResource(R.drawable.employee_start2);
											other_user_start3.setImageResource(R.drawable.employee_start2);
											other_user_start4.setImageResource(R.drawable.employee_start2);
											other_user_start5.setImageResource(R.drawable.employee_start2);
										}
										// String concatenation prints the float as it is, so a
										// score of 4 shows as "4.0".
										tv_appraise_score.setText(""+score);
										// is_friend is an int turned into text and compared with
										// "1". Any other value means not a friend, which hides
										// delete and send and leaves add. For a friend only the
										// add button is hidden.
										if(!Integer.toString(otherUserInfo.getMsg().getUser().getIs_friend()).equals("1")){
											btn_deletefriends_person_detail.setVisibility(View.GONE);
											btn_sendmessage_person_detail.setVisibility(View.GONE);
										}else {
											btn_addfriend_person_detail.setVisibility(View.GONE);
										}
									} else {
										loadNonet();
										Toast.makeText(context,"网络连接异常，请检查网络是否可用?",Toast.LENGTH_LONG).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
									loadNonet();
									Toast.makeText(context,"网络连接异常，请检查网络是否可用?",Toast.LENGTH_LONG).show();
								}
							}
						});
	}
	@Override
	public void onReloadClick() {
		super.onReloadClick();
		// getData calls loadStart again, so a retry shows the loading state before the new
		// request.
		getData();
	}
	@Override
	public void onClick(View v) {
		// The base class handles its own views first; ids that match no case below fall to
		// default.
		super.onClick(v);
		switch (v.getId()) {
			case R.id.other_personnal_details_qrcode:
				showPopupWindow();
				break;

			case R.id.rl_personal_msg_evaluate:
				// Level "10" opens the company detail for the user's unit_id, with display and
				// clickable both set to "0". Any other level opens the personal info screen with
				// the same user id and card id this screen received.
				if(otherUserInfo.getMsg().getUser().getLevel().equals("10")){
					Intent companydetail=new Intent(this,CompanyUserDetail.class);
					companydetail.putExtra("display","0");
					companydetail.putExtra("clickable","0");
					companydetail.putExtra("unit_id",""+otherUserInfo.getMsg().getUser().getUnit_id());
					startActivity(companydetail);
				}else {
					Intent intent=new Intent(this,OtherPersonalInfo.class);
					intent.putExtra("otherUserId",otherUserId);
					intent.putExtra("card_id",card_id);
					startActivity(intent);
				}
				break;
			case R.id.rl_history_evaluate:
				Intent intenthistoryevaluate=new Intent(this,HistoricalEvaluation.class);
				// The id comes from the loaded profile, not from the otherUserId extra.
				intenthistoryevaluate.putExtra("otheruserid",""+otherUserInfo.getMsg().getUser().getUser_id());
				startActivity(intenthistoryevaluate);
				break;
			case R.id.rl_history_project:
				Intent intenthistoryproject=new Intent(this,OtherHistoryProject.class);
				intenthistoryproject.putExtra("otherUserId",""+otherUserInfo.getMsg().getUser().getUser_id());
				startActivity(intenthistoryproject);
				break;
			case R.id.btn_sendmessage_person_detail:
				// The signed-in user's profile JSON saved under "userinfo" supplies the local name
				// and picture that the chat screen gets with the other user's.
				String userinfo2=SpUtils.getInstance(getApplicationContext()).get("userinfo",null);
				userinfo=JsonUtils.ToGson(userinfo2, UserInfo.class);
				Intent intent=new Intent(this,ChatActivity2.class);
				intent.putExtra("userpic",otherUserInfo.getMsg().getUser().getUser_pic());
				intent.putExtra("username",otherUserInfo.getMsg().getUser().getName());
				intent.putExtra("userId",otherUserInfo.getMsg().getUser().getUser_id()+"");
				intent.putExtra("localname",userinfo.getMsg().getUser().getName());
				intent.putExtra("localurl",userinfo.getMsg().getUser().getUser_pic());
				// Marks the conversation as a one-to-one chat.
				intent.putExtra("chatType", EaseConstant.CHATTYPE_SINGLE);
				startActivity(intent);
				break;
			case R.id.btn_addfriend_person_detail:
				userid= Integer.toString(otherUserInfo.getMsg().getUser().getUser_id());
				addFriend(userid);
				break;
			case R.id.btn_deletefriends_person_detail:
				userid= Integer.toString(otherUserInfo.getMsg().getUser().getUser_id());
				deleteFriend(this, userid);
				break;
			default:
				break;
		}
	}

	/** 删除好友 (also PersonDetailByPhone's): the friend list reloads and the screen closes. */
	static void deleteFriend(final Activity activity, String userid) {
		// Static, so it takes the calling Activity for context, the token lookup, the broadcast
		// and finish.
		String token=SpUtils.getInstance(activity.getApplicationContext()).get("token",null);
		String url=ConstantUtils.deletefriend+"/"+userid;
		HttpUtils httpUtils=new HttpUtils();
		RequestParams params=new RequestParams();
		params.addHeader("Authorization", token);
		// Sends HTTP DELETE to the deletefriend endpoint with the user id as the last path
		// segment.
		httpUtils.send(HttpRequest.HttpMethod.DELETE,url ,params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// A failed request is only logged: no toast, and the screen stays open.
				Log.i("deletefriend",arg1.toString());
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				UtilLog.e("tag",arg0.result.toString());
				JSONObject json = null;
				try {
					json = new JSONObject(arg0.result);
					String errorcode=json.getString("errcode");
					String msg=json.getString("msg");
					// Only errcode "200" counts as removed; any other code shows the failure toast
					// and leaves the screen open.
					if(errorcode.equals("200")){
						Toast.makeText(activity.getApplicationContext(),"删除成功",Toast.LENGTH_SHORT).show();
						LocalBroadcastManager broadcastManager=LocalBroadcastManager.getInstance(activity);
						// A local broadcast with action "action_contact_changed" goes out before
						// the activity finishes.
						broadcastManager.sendBroadcast(new Intent("action_contact_changed"));
						activity.finish();
					} else {
						Toast.makeText(activity.getApplicationContext(),"删除失败",Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// A malformed response is only printed, with no toast.
					e.printStackTrace();
				}
			}
		});

	}
	private void showPopupWindow() {
		// A new popup is built only if none exists or the last one is no longer showing, so
		// repeated taps do not stack popups.
		if(null == pw || !pw.isShowing()){
			View contentView1 =LayoutInflater.from(activity).inflate(R.layout.qr_popupwindow, null);
			String str=createUserQRLink(otherUserId);
			// The QR code is rebuilt each time the popup opens.
			Bitmap bitmap=createCode(str, R.drawable.logo_red, BarcodeFormat.QR_CODE);
			ImageView imageview=(ImageView)contentView1.findViewById(R.id.imageview);
			imageview.setImageBitmap(bitmap);
			pw=new PopupWindow(activity);
			pw.setWidth(400);
			pw.setHeight(400);
			pw.setContentView(contentView1);
			pw.setWindowLayoutMode(WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
			// A background drawable together with focusable and outside-touchable lets Back or a
			// tap outside close the popup.
			pw.setBackgroundDrawable(new BitmapDrawable());
			pw.setFocusable(true);
			pw.setOutsideTouchable(true);
			View rootview= LayoutInflater.from(this).inflate(R.layout.activity_person_detail,null);
			pw.showAtLocation(rootview,Gravity.CENTER, 0,0);
			// Dims the whole window to 20% alpha, and the dismiss listener below puts it back to
			// 1.
			backgroundAlpha(0.2f);
			pw.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					WindowManager.LayoutParams lp=activity.getWindow().getAttributes();
					lp.alpha=1f;
					activity.getWindow().setAttributes(lp);
				}
			});
		}
	}

	/**
	 * Sets the alpha of the whole activity window, so every view on it fades together.
	 */
	public void backgroundAlpha(float bgAlpha)
	{
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		activity.getWindow().setAttributes(lp);
	}

	/**
	 * The link is a fixed prefix followed by the user id encrypted through DesUtils.encryptDES.
	 */
	private String createUserQRLink(String userid) {
		String QRaddress="http://www.qrlink.example/show/";
		String cipherID=DesUtils.encryptDES(userid, "CHANGEME");
		return QRaddress+cipherID;
	}
	/**
	 * Scales the logo to a 2*IMAGE_HALFWIDTH square, encodes content into a 400x400 matrix, then
	 * writes black and white pixels with the logo over the centre.
	 */
	public Bitmap createCode(String content, int logo, BarcodeFormat format) {
		Matrix m = new Matrix();
		// Falls back to the application context if the base-class context is null.
		if (this.context == null) {
			context = this.getApplicationContext();
		}
		// 得到一个Bitmap对象
		Drawable d = this.context.getResources().getDrawable(logo);
		// The cast needs the logo resource to be a bitmap drawable.
		BitmapDrawable bd = (BitmapDrawable) d;
		Bitmap mBitmap = bd.getBitmap();
		// The scale factors make the logo 60x60 whatever its size. For example, a 120x90 logo gets
		// sx 0.5 and sy about 0.667.
		float sx = (float) 2 * IMAGE_HALFWIDTH / mBitmap.getWidth();
		float sy = (float) 2 * IMAGE_HALFWIDTH / mBitmap.getHeight();
		m.setScale(sx, sy);
		mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(),
				mBitmap.getHeight(), m, false);
		MultiFormatWriter writer = new MultiFormatWriter();
		Hashtable hst = new Hashtable();
		// The UTF-8 hint sets the character set used to encode the link text.
		hst.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		BitMatrix matrix = null;
		try {
			// A 400x400 size is asked for; width and height below are read from the result rather
			// than assumed.
			matrix = writer.encode(content, format, 400, 400, hst);
		} catch (WriterException e) {
			e.printStackTrace();
		}
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		// With width 400, halfW is 200 and the strict bounds take x from 171 to 229, which maps to
		// logo columns 1 to 59 through x - halfW + IMAGE_HALFWIDTH.
		int halfW = width / 2;
		int halfH = height / 2;
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if (x > halfW - IMAGE_HALFWIDTH && x < halfW + IMAGE_HALFWIDTH
						&& y > halfH - IMAGE_HALFWIDTH
						&& y < halfH + IMAGE_HALFWIDTH) {
					pixels[y * width + x] = mBitmap.getPixel(x - halfW
							+ IMAGE_HALFWIDTH, y - halfH + IMAGE_HALFWIDTH);
				} else {
					// Outside the logo window a set module becomes opaque black and an unset one
					// opaque white.
					if (matrix.get(x, y)) {
						pixels[y * width + x] = 0xff000000;
					} else
						pixels[y * width + x] = 0xffffffff;
				}
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		// The stride equals width because pixels holds whole rows back to back.
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}


	/**
	 * 添加好友
	 */
	private void addFriend(String userid) {
		// addContact throws EaseMobException on failure, which the catch below turns into a toast.
		try {

			// 参数为要添加的好友的username和添加理由
			EMContactManager.getInstance().addContact(""+userid, getResources().getString(R.string.Add_a_friend));

			// The success toast and finish follow straight after addContact returns, so the screen
			// closes once the request is sent.
			ToastUtils.imgmsg(context, getResources().getString(R.string.send_successful), true);
			finish();
		} catch (EaseMobException e) {
			e.printStackTrace();
			// On failure the toast shows and the screen stays open.
			Toast.makeText(context,"添加好友失败",Toast.LENGTH_SHORT).show();
		}
	}
}
