/*
 * Shows the user's "my" page: it loads the profile with the stored token, fills in the avatar,
 * name, unit and user type, and sends each row tap to its own action. The avatar can be replaced
 * from the album or the camera: onActivityResult uploads the chosen file and shows the URL the
 * server returns. The QR icon opens a popup holding a QR code, with a logo in its centre, built
 * from a link that carries the encrypted user id. The signature row asks the server whether a
 * signature exists and opens one of two activities to match. The profile request fills the shared
 * fields userid, unit_id, user and bitmapUtils, and later taps read them.
 */
package com.mellezo.ejianli.base.details;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellezo.R;
import com.mellezo.ejianli.MainActivity;
import com.mellezo.ejianli.base.details.mypager.PersonInfo;
import com.mellezo.ejianli.bean.GetMeInfoNew;
import com.mellezo.ejianli.fragment.BaseFragment;
import com.mellezo.ejianli.listener.DialogButtonOnClickListener;
import com.mellezo.ejianli.ui.AutographNetActivity;
import com.mellezo.ejianli.ui.DownDocumentActivity;
import com.mellezo.ejianli.ui.LookAutographNetActivity;
import com.mellezo.ejianli.ui.SetUpActivity;
import com.mellezo.ejianli.utils.AlbumUtils;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.JsonUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.StringUtil;
import com.mellezo.ejianli.utils.ToastUtils;
import com.mellezo.ejianli.utils.UtilLog;
import com.mellezo.ejianli.view.CircleImageView;
import com.mellezo.util.DesUtils;

import java.io.File;
import java.io.Serializable;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**我的页面
 * 
 */
public class MyPager extends BaseFragment implements View.OnClickListener{
	/**
	 * Root view from createViewTitleAndLoad; bindViews looks up every widget inside it.
	 */
	private View myPager;
	/**
	 * Holds the local file path while an upload runs, then the avatar URL returned by the server.
	 */
	String picturePath;
	private RelativeLayout rl_book;
	private RelativeLayout rl_person_info_my;
	/**
	 * Replaced by a configured instance once the profile loads; the upload callbacks display
	 * through whichever instance is current.
	 */
	private BitmapUtils bitmapUtils;
	/**
	 * Kept so a second tap while the popup is showing does not open another one.
	 */
	private PopupWindow pw;
	private CircleImageView cir;
	private TextView tv_name, my_pager_personal_msg, tv_leve;
	private ImageView iv_erweima;
	private RelativeLayout rl_autograph_mypager;
	private RelativeLayout rl_evaluation,pro_apply;
	/**
	 * Both are set only in the success branch of getDatas; userid is what the QR link encodes.
	 */
	private String unit_id,userid;
	/**
	 * 请求相册
	 */
	private static final int TO_XIANGCE = 11;
	GetMeInfoNew info;
	/**
	 * Request code for the camera capture; it must differ from TO_XIANGCE so the two results are
	 * routed apart.
	 */
	private static final int TO_ZHAOXIANGJI = 13;
	int QRCODE_SIZE;
	/**
	 * Half side of the logo square; the bounds test in createCode is strict, so the logo covers
	 * 2*30-1 = 59 pixels per side.
	 */
	private static final int IMAGE_HALFWIDTH = 30;//宽度值，影响中间图片大小  
	private String mAdmin;
	private TextView tv_unit_name;
	private GetMeInfoNew.UserBean user;
	private PopupWindow mPopupwinow = null;
	@Override
	public View initView() {
		// Widgets are bound before initClick attaches listeners to them, and getDatas runs last so
		// its callback finds the views already bound.
		myPager = createViewTitleAndLoad(R.layout.my_pager);
		bitmapUtils = new BitmapUtils(getActivity());
		bindViews();
		initDatas();
		initClick();
		getDatas();

		return myPager;
	}
	/*
	 * 获取我的数据
	 */
	private void getDatas() {
		// Shows the loading state; each branch of the callback ends it with loadSuccess or
		// loadNonet.
		loadStart();
		String token = SpUtils.getInstance(context).getString("token",
				null);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configDefaultHttpCacheExpiry(5);
		RequestParams params = new RequestParams();
		// The stored token goes in the Authorization header of every request in this class.
		params.addHeader("Authorization", token);
		httpUtils.send(HttpRequest.HttpMethod.GET, ConstantUtils.getMyInfo, params,
				new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String msg) {
				exception.printStackTrace();
				loadNonet();
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				try {
					JSONObject jsonObject=new JSONObject(response.result);
					// errcode comes back as a string, and msg holds a nested JSON object that Gson
					// parses below.
					String str=jsonObject.getString("errcode");
					String msg=jsonObject.getString("msg");
					UtilLog.e("tag","getMyInfo="+response.result.toString());
					// 200 fills the page, "4011" sends the user to login through MainActivity, and
					// any other code shows the no-network state.
					if (Integer.parseInt(str)==200) {
						loadSuccess();
						Gson gson=new Gson();
						GetMeInfoNew info = gson.fromJson(msg, GetMeInfoNew.class);
						unit_id = info.getUser().getUnit_id();
						userid=info.getUser().getUser_id()+"";
						user = info.getUser();
						String imageUrl = user.getUser_pic()+"";
						// Both the loading and the load-failed placeholders are the default head
						// portrait, so the circle is never left blank while the picture loads.
						bitmapUtils = new BitmapUtils(context);
						bitmapUtils.configDefaultLoadFailedImage(R.drawable.headportrait1);//设置加载失败的图片
						bitmapUtils.configDefaultLoadingImage(R.drawable.headportrait1);//设置显示图片的默认背景
						if(!StringUtil.isNullOrEmpty(imageUrl)){
							bitmapUtils.display(cir, imageUrl);
						}



						tv_name.setText(user.name+"");
						tv_unit_name.setText(user.unit_name+"");
						tv_leve.setText(user.user_type_name+"");
					}else if("4011".equals(str)){
						((MainActivity)getActivity()).toLogin();
					} else {
						loadNonet();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					loadNonet();
				}





			}
		});

	}

	/**
	 * Gson target for the signature response; only the signature field is read, to choose the next
	 * screen.
	 */
	public class SignatureInfo implements Serializable {

		public String signature;
	}

	@Override
	public void onReloadClick() {
		super.onReloadClick();
		getDatas();
	}
	// 绑定控件
	private void bindViews() {
		// The circular avatar; tapping it opens the image source dialog.
		cir=(CircleImageView) myPager.findViewById(R.id.cir);
		tv_name=(TextView) myPager.findViewById(R.id.tv_name);
		tv_leve=(TextView) myPager.findViewById(R.id.tv_leve);
		iv_erweima=(ImageView) myPager.findViewById(R.id.iv_erweima);
		tv_unit_name=(TextView) myPager.findViewById(R.id.tv_unit_name);
		//个人信息
		rl_person_info_my = (RelativeLayout) myPager.findViewById(R.id.rl_person_info_my);
		my_pager_personal_msg = (TextView) myPager.findViewById(R.id.my_pager_personal_msg);
		//电子签章
		rl_autograph_mypager = (RelativeLayout) myPager.findViewById(R.id.rl_autograph_mypager);
		//设置
		rl_evaluation = (RelativeLayout) myPager.findViewById(R.id.rl_evaluation);
		rl_book=(RelativeLayout)myPager.findViewById(R.id.rl_book);
	}

	private void initDatas() {
		setBaseTitle("我的");
	}

	// 初始化点击事件
	private void initClick() {
		rl_person_info_my.setOnClickListener(this);
		rl_evaluation.setOnClickListener(this);
		cir.setOnClickListener(this);
		iv_erweima.setOnClickListener(this);
		rl_autograph_mypager.setOnClickListener(this);
		rl_book.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.cir://设置头像
			ShowImagePicker();
			break;
		case R.id.iv_erweima://二维码
			showPopupWindow();
			break;
		case R.id.rl_person_info_my://请求个人中心
			// Resets both row backgrounds to white before leaving the page.
			clearRLBG();
			startActivity(new Intent(activity, PersonInfo.class));
			break;
		case R.id.rl_autograph_mypager://电子签章
			getUserSignature();
			break;
		case R.id.rl_evaluation://设置
			clearRLBG();
			startActivity(new Intent(activity, SetUpActivity.class));
			break;
		case R.id.rl_book://操作说明书
			// Passes the manual's URL, a docx type and a file name for DownDocumentActivity to
			// download.
			Intent intent=new Intent(activity, DownDocumentActivity.class);
			intent.putExtra("url", ConstantUtils.instructionManual);
			intent.putExtra("type","docx");
			intent.putExtra("name","instructionmanual");
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 拍照选择图片方式
	 */
	private void ShowImagePicker() {
		// The first listener picks from the album and the second takes a photo; each starts an
		// activity for result with its own request code.
		com.mellezo.ejianli.utils.Util.showDialog(context, "选择图片方式？", "相册", "拍照", new DialogButtonOnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				startActivityForResult(intent, TO_XIANGCE);
			}
		},new DialogButtonOnClickListener(){

			@Override
			public void onClick(View v) {
				// "mounted" is the value of Environment.MEDIA_MOUNTED; without external storage
				// the camera is not started and a toast asks for an SD card.
				if (Environment.getExternalStorageState().equals("mounted")) {
					Intent getImageByCamera = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// No output file is set on the intent, so the photo path is later read from
					// the returned data by AlbumUtils.getPhoto.
					startActivityForResult(getImageByCamera, TO_ZHAOXIANGJI);
				} else {
					Toast.makeText(getActivity(), "请确认已经插入SD卡",
							Toast.LENGTH_LONG).show();
				}

			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picks are ignored, so the avatar stays as it is.
		if(resultCode == activity.RESULT_OK){
			if (requestCode == TO_XIANGCE) {

				// The path is resolved from the picker's returned data; a null path skips the
				// upload.
				picturePath = AlbumUtils.getAlbumPath(data, context);
				BitmapFactory.Options options1 = new BitmapFactory.Options();  
				options1.inSampleSize = 2;  
				if(picturePath!=null){
					String token = SpUtils.getInstance(context).getString(
							"token", null);
					HttpUtils httpUtils = new HttpUtils();
					RequestParams params = new RequestParams();
					params.addHeader("Authorization", token);
					// The image is sent as a multipart part named "file" to the avatar update
					// endpoint.
					params.addBodyParameter("file", new File(picturePath));
					httpUtils.send(HttpRequest.HttpMethod.POST, ConstantUtils.updateUserPic,
							params, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException exception, String msg) {
							UtilLog.e("tag",""+msg.toString());
							ToastUtils.shortgmsg(context, getResources().getString(R.string.net_error));
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							loadSuccess();
							try {
								JSONObject json=new JSONObject(response.result);
								String str=json.getString("errcode");
								String msg=json.getString("msg");
								Log.e("tag",""+response.result);
								// On 200 the server's new user_pic URL replaces the local path and
								// is shown in the circle, so the avatar shows what the server
								// stored.
								if(str.equals("200")){
									Toast.makeText(getActivity(), "上传成功", Toast.LENGTH_SHORT).show();

									HeadInfo headInfo = JsonUtils.ToGson(msg, HeadInfo.class);

									picturePath =headInfo.user_pic;
									if (!StringUtil.isNullOrEmpty(picturePath)) {
										bitmapUtils.display(cir, picturePath);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}


						}
					});

				}

			} else if (requestCode == TO_ZHAOXIANGJI) {
				// Same upload flow as the album branch, using the path of the captured photo.
				picturePath=AlbumUtils.getPhoto(data, context);
				BitmapFactory.Options options2 = new BitmapFactory.Options();  
				options2.inSampleSize = 2;  
				if(picturePath!=null){
					String token = SpUtils.getInstance(getActivity()).getString("token",
							null);
					HttpUtils httpUtils = new HttpUtils();
					RequestParams params = new RequestParams();
					params.addHeader("Authorization", token);
					params.addBodyParameter("file", new File(picturePath));
					httpUtils.send(HttpRequest.HttpMethod.POST, ConstantUtils.updateUserPic,
							params, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException exception, String msg) {
							Toast.makeText(getActivity(), "网络连接异常，请检查网络连接", Toast.LENGTH_SHORT).show();
							Log.e("tag",""+msg.toString());
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							try {
								JSONObject json=new JSONObject(response.result);
								String str=json.getString("errcode");
								String msg=json.getString("msg");
								Log.e("tag",""+response.result);
								if(str.equals("200")){
									Toast.makeText(getActivity(), "上传成功", Toast.LENGTH_SHORT).show();
									HeadInfo headInfo = JsonUtils.ToGson(msg, HeadInfo.class);

									 picturePath =headInfo.user_pic;
									if (!StringUtil.isNullOrEmpty(picturePath)) {
										bitmapUtils.display(cir, picturePath);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					});
				}

			}
		}
	}

	/**
	 * Gson target for the upload response; user_pic is the stored avatar URL.
	 */
	class HeadInfo {

		public String user_pic;
	}
	/**
	 * 显示码popupWindow
	 */
	private void showPopupWindow() {
		// A new popup is built only when none is showing.
		if (!(pw != null && pw.isShowing())) {
			View contentView1 = LayoutInflater.from(activity).inflate(R.layout.qr_popupwindow, null);
			String str = createUserQRLink(userid);
			Bitmap bitmap = null;
			try {
				// If encoding throws, bitmap stays null and the popup opens with an empty image.
				bitmap = createCode(str, R.drawable.logo_red, BarcodeFormat.QR_CODE);
			} catch (WriterException e) {
				e.printStackTrace();
			}
			ImageView imageview = (ImageView) contentView1.findViewById(R.id.imageview);
			imageview.setImageBitmap(bitmap);
			pw = new PopupWindow(activity);
			pw.setWidth(400);
			pw.setHeight(400);
			pw.setContentView(contentView1);
			// Wrap-content layout mode takes the place of the fixed 400 by 400 size set just
			// above.
			pw.setWindowLayoutMode(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT);
			// A background drawable is set so the focusable popup can be dismissed by an outside
			// touch or the back key.
			pw.setBackgroundDrawable(new BitmapDrawable());
			pw.setFocusable(true);
			pw.setOutsideTouchable(true);
			pw.showAtLocation(getView(), Gravity.CENTER, 0, 0);
			// Dims the activity window to alpha 0.2; the dismiss listener puts it back to 1.0.
			backgroundAlpha(0.2F);
			pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
					lp.alpha = 1.0F;
					activity.getWindow().setAttributes(lp);
				}
			});
		}
	}

	/*
	 * 点击二维码后生成阴影效果
	 */
	public void backgroundAlpha(float bgAlpha) {
		// Changes the alpha of the whole activity window, so 0.2 shows the page dimmed behind the
		// popup and 1.0 shows it normally.
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		activity.getWindow().setAttributes(lp);
	}

	// 清除RelativeLayout背景颜色
	private void clearRLBG() {
		// Used before opening the personal info and settings screens so that neither row keeps a
		// pressed colour.
		rl_person_info_my.setBackgroundColor(getResources().getColor(
				R.color.white));
		rl_evaluation.setBackgroundColor(getResources().getColor(
				R.color.white));
	}

	// 二维码内容：地址加上DES加密后的用户id
	private String createUserQRLink(String userid ) {
		// Appends the DES-encrypted user id, under a fixed key, to a fixed base address.
		return"http://www.qrlink.example/show/"+ DesUtils.encryptDES(userid, "CHANGEME");

	}

	public Bitmap createCode(String content, int logo, BarcodeFormat format) throws WriterException {
		Matrix m = new Matrix();
		// Falls back to the application context when the fragment's context field is still null.
		if (context == null) {
			context = getActivity().getApplicationContext();
		}
		Drawable drawable = context.getResources().getDrawable(logo);
		BitmapDrawable bd = (BitmapDrawable) drawable;
		Bitmap mBitmap = bd.getBitmap();
		// Scale factors that bring the logo to 60 by 60 pixels; a 120 by 90 logo gets sx 0.5 and
		// sy 0.667.
		float sx = (float) 60 / mBitmap.getWidth();
		float sy = (float) 60 / mBitmap.getHeight();
		m.setScale(sx, sy);// 设置缩放系数，缩放到60像素
		mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), m, false);
		MultiFormatWriter writer = new MultiFormatWriter();
		Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
		hst.put(EncodeHintType.CHARACTER_SET, "UTF-8");// 设置字符编码
		// A 400 by 400 matrix is requested, with UTF-8 set so that non-ASCII content encodes
		// correctly.
		BitMatrix matrix = writer.encode(content, format, 400, 400, hst);// 生成二维码矩阵信息
		int width = matrix.getWidth(); // 此为二维码的宽
		int height = matrix.getHeight();// 此为二维码的高
		int halfW = width / 2;
		int halfH = height / 2;
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// With width 400, halfW is 200 and the test keeps x from 171 to 229, which maps to
				// logo column x-200+30 = 1 to 59, inside the 60-pixel scaled logo.
				if (x > halfW - IMAGE_HALFWIDTH && x < halfW + IMAGE_HALFWIDTH
						&& y > halfH - IMAGE_HALFWIDTH && y < halfH + IMAGE_HALFWIDTH) {// 中间logo区域
					pixels[y * width + x] = mBitmap.getPixel(x - halfW + IMAGE_HALFWIDTH, y - halfH + IMAGE_HALFWIDTH);
				} else {
					// Outside the logo square, set modules become opaque black and all other
					// pixels opaque white.
					if (matrix.get(x, y)) {
						pixels[y * width + x] = 0xff000000;
					} else {
						pixels[y * width + x] = 0xffffffff;// 这里是二维码图片内的颜色
					}
				}
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// Row stride equals width, so pixels[y*width+x] lands at (x, y) in the ARGB_8888 bitmap.
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	/*
	 * 获取电子签章状态
	 */
	private void getUserSignature() {
		// Asks the server whether the user already has a signature, and the answer decides which
		// screen opens.
		String token = SpUtils.getInstance(context).get("token", null);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		httpUtils.send(HttpRequest.HttpMethod.GET, ConstantUtils.getUserSignature,
				params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception,
					String msg) {
				// A network failure opens AutographNetActivity.
				Intent autographIntent = new Intent(getActivity(), AutographNetActivity.class);
				startActivity(autographIntent);

			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {

				UtilLog.e("tag", response.result.toString());
				loadSuccess();
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(response.result);
					String str=jsonObject.getString("errcode");
					String msg=jsonObject.getString("msg");
					
					if(str.equals("200")){
						
						SignatureInfo signature = JsonUtils.ToGson(msg, SignatureInfo.class);
						
						// A non-empty signature opens LookAutographNetActivity; an empty or
						// missing one opens AutographNetActivity.
						if(!TextUtils.isEmpty(signature.signature)){
							
							Intent autographIntent = new Intent(getActivity(), LookAutographNetActivity.class);
							startActivity(autographIntent);
						}else{
							Intent autographIntent = new Intent(getActivity(), AutographNetActivity.class);
							startActivity(autographIntent);
						}
						
					}else{
						// Any errcode other than 200 also falls back to AutographNetActivity.
						Intent autographIntent = new Intent(getActivity(), AutographNetActivity.class);
						startActivity(autographIntent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// An unparseable body opens no screen and only shows the network error toast.
					ToastUtils.shortgmsg(context, getResources().getString(R.string.net_error));
				}
			}
		});
	}
}
