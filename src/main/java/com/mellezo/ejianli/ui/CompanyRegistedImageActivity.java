/*
 * This Android screen is the second step of company registration: it collects up to eight document
 * photos and then posts them with the company details to the server. Form values come from the
 * launching intent, and token and status come from SpUtils. When status is "2", the screen loads
 * the stored user's existing images and sends an update to applyUnitAgain. In any other case it
 * sends a full registration to registerUnit. Each image view opens an album-or-camera picker, and
 * onActivityResult stores the returned file path in the slot chosen last. Both submit paths report
 * back through a progress dialog and a toast, and on success they call ActivityCollector.finishAll
 * and open Login.
 */
package com.mellezo.ejianli.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellezo.R;
import com.mellezo.ejianli.bean.UserInfo;
import com.mellezo.ejianli.listener.DialogButtonOnClickListener;
import com.mellezo.ejianli.utils.ActivityCollector;
import com.mellezo.ejianli.utils.AlbumUtils;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.MD5Utils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.ToastUtils;
import com.mellezo.ejianli.utils.UserTools;
import com.mellezo.ejianli.utils.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Image picks and submissions all run through onClick and onActivityResult, which share the
 * chooseImage and path fields below.
 */
public class CompanyRegistedImageActivity extends BaseActivity {
	/**
	 * Slot number from 1 to 8, set in onClick before the picker opens. The picker result carries
	 * only the request code (1 for album, 2 for camera), so this field alone decides which path
	 * field and view a result fills.
	 */
	private int chooseImage;
	private ImageView iv_license1;
	private ImageView iv_license2;
	private ImageView iv_identity_document1;
	private ImageView iv_identity_document2;
	private ImageView iv_production_safety1;
	private ImageView iv_production_safety2;
	private ImageView iv_qualification_certificate1;
	private ImageView iv_qualification_certificate2;
	private ImageView iv_down_agree_content;
	private Button btn_next;
	private Uri selectedImage;
	/**
	 * Path of the image most recently returned by the album or camera, copied into one of the slot
	 * fields below.
	 */
	private String picturePath;

	/**
	 * Local file paths for the eight document slots. Null means nothing was picked. Both request
	 * builders attach a slot as a File only when its path is non-null.
	 */
	private String license1;
	private String license2;
	private String identity_document1;
	private String identity_document2;
	private String safety_production_license1;
	private String safety_production_license2;
	private String qualification_certificate1;
	private String qualification_certificate2;

	private LinearLayout ll_agreement;

	/**
	 * Starts as true, so registration can proceed without the user ever tapping the agreement box.
	 */
	private boolean isAgree = true;
	private ImageView iv_agree;
	/**
	 * Both are read from SpUtils in fetchIntent. Status "2" switches the whole screen into update
	 * mode.
	 */
	private String token;
	private String status;

	/**
	 * Company and account fields passed in by the previous step. In update mode only name,
	 * responsible_person, unit_telphone, type, parent_unit_id and organization_code are read.
	 */
	private String name;
	private String responsible_person;
	private String unit_telphone;
	private String user_telphone;
	private String type;
	private String parent_unit_id;
	private String organization_code;
	private String zone;
	private String phone_code;
	private String password;
	private String loginid;

	@Override
	protected void onCreate(Bundle arg0) {
		// fetchIntent must run before initData, because initData depends on status. bindViews must
		// run before bindListener, or the listeners would be set on null views.
		super.onCreate(arg0);
		setViewTitleAndLoad(R.layout.activity_company_registed_image);
		ActivityCollector.addActivity(this);
		setBaseTitle("公司信息填写");

		fetchIntent();
		bindViews();
		bindListener();

		initData();
	}

	/**
	 * Runs only in update mode. It fills each of the eight image views with the stored user's URL
	 * for that slot, or shows the default drawable when the URL is null.
	 */
	private void initData() {
		if (status != null && status.equals("2")) {
			UserInfo.MsgEntity.UserEntity user = UserTools.getUser(context);
			// xUtils BitmapUtils loads each URL into its view and shows image_default if loading
			// fails.
			BitmapUtils b = new BitmapUtils(getApplicationContext());
			b.configDefaultLoadFailedImage(R.drawable.image_default);
			if (user.getLicense1() != null) {
				b.display(iv_license1, user.getLicense1());
			} else {
				iv_license1.setImageResource(R.drawable.image_default);
			}

			if (user.getLicense2() != null) {
				b.display(iv_license2, user.getLicense2());
			} else {
				iv_license2.setImageResource(R.drawable.image_default);
			}

			if (user.getIdentity_document1() != null) {
				b.display(iv_identity_document1, user.getIdentity_document1());
			} else {
				iv_identity_document1
						.setImageResource(R.drawable.image_default);
			}

			if (user.getIdentity_document2() != null) {
				b.display(iv_identity_document2, user.getIdentity_document2());
			} else {
				iv_identity_document2
						.setImageResource(R.drawable.image_default);
			}

			if (user.getSafety_production_license1() != null) {
				b.display(iv_production_safety1, user.getSafety_production_license1());
			} else {
				iv_production_safety1.setImageResource(R.drawable.image_default);
			}

			if (user.getSafety_production_license2() != null) {
				b.display(iv_production_safety2, user.getSafety_production_license2());
			} else {
				iv_production_safety2.setImageResource(R.drawable.image_default);
			}

			if (user.getQualification_certificate1() != null) {
				b.display(iv_qualification_certificate1, user.getQualification_certificate1());
			} else {
				iv_qualification_certificate1.setImageResource(R.drawable.image_default);
			}

			if (user.getQualification_certificate2() != null) {
				b.display(iv_qualification_certificate2, user.getQualification_certificate2());
			} else {
				iv_qualification_certificate2.setImageResource(R.drawable.image_default);
			}
			// Relabels the submit button, since in update mode btn_next calls changeUnitInfo
			// instead of companyRegisted.
			btn_next.setText("确认修改");
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_license1:
			chooseImage = 1;
			ShowImagePicker(chooseImage);
			break;
		case R.id.iv_license2:
			chooseImage = 2;
			ShowImagePicker(chooseImage);
			break;
		case R.id.iv_identity_document1:
			chooseImage = 3;
			ShowImagePicker(chooseImage);
			break;
		case R.id.iv_identity_document2:
			chooseImage = 4;
			ShowImagePicker(chooseImage);
			break;
		case R.id.iv_production_safety1:
			chooseImage = 5;
			ShowImagePicker(chooseImage);
			break;
		case R.id.iv_production_safety2:
			chooseImage = 6;
			ShowImagePicker(chooseImage);
			break;
		case R.id.iv_qualification_certificate1:
			chooseImage = 7;
			ShowImagePicker(chooseImage);
			break;
		case R.id.iv_qualification_certificate2:
			chooseImage = 8;
			ShowImagePicker(chooseImage);
			break;

		case R.id.iv_agree:
			// Flips the flag and swaps the checkbox background so the icon matches the new value.
			isAgree = isAgree ? false : true;
			if (isAgree) {
				iv_agree.setBackgroundResource(R.drawable.chedked_agree);
			} else {
				iv_agree.setBackgroundResource(R.drawable.notchecked);
			}
			break;

		case R.id.iv_down_agree_content:
			Intent intent = new Intent(CompanyRegistedImageActivity.this,
					BaseShowWebViewActivity.class);
			// BaseShowWebViewActivity receives the page URL and title as the extras "url" and
			// "title".
			intent.putExtra("url", ConstantUtils.legalInstrument);
			intent.putExtra("title", "法律条款");
			startActivity(intent);
			break;
		case R.id.btn_next:
			// The update path skips the agreement check. Only a new registration is blocked while
			// isAgree is false.
			if (status != null && status.equals("2")) {
				changeUnitInfo();
			} else if (!isAgree) {
				ToastUtils.shortgmsg(context, "请阅读并同意相关服务条款和隐私政策");
			} else {
				companyRegisted();
			}
			break;
		}
	}

	/**
	 * Builds the update request for update mode. Every field and every file is optional and is
	 * added only when non-null, so fields that were not passed in and slots that were not
	 * re-picked are simply left out.
	 */
	private void changeUnitInfo() {
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();

		params.addHeader("Authorization", token);
		if (name != null) {
			params.addBodyParameter("name", name);
		}
		if (responsible_person != null) {
			params.addBodyParameter("responsible_person", responsible_person);
		}
		if (unit_telphone != null) {
			params.addBodyParameter("unit_telphone", unit_telphone);
		}
		if (type != null) {
			params.addBodyParameter("type", type);
		}
		// parent_unit_id is sent only for type "7" or "8". For example, type "7" with parent "12"
		// sends it, while type "3" leaves it out even when it is set.
		if ("7".equals(type) || "8".equals(type)) {
			if (parent_unit_id != null) {
				params.addBodyParameter("parent_unit_id", parent_unit_id);
			}
		}
		if (organization_code != null) {
			params.addBodyParameter("organization_code", organization_code);
		}
		if (license1 != null) {
			params.addBodyParameter("license1", new File(license1));
		}
		if (license2 != null) {
			params.addBodyParameter("license2", new File(license2));
		}
		if (identity_document1 != null) {
			params.addBodyParameter("identity_document1", new File(identity_document1));
		}
		if (identity_document2 != null) {
			params.addBodyParameter("identity_document2", new File(identity_document2));
		}
		if (safety_production_license1 != null) {
			params.addBodyParameter("safety_production_license1", new File(safety_production_license1));
		}
		if (safety_production_license2 != null) {
			params.addBodyParameter("safety_production_license2", new File(safety_production_license2));
		}
		if (qualification_certificate1 != null) {
			params.addBodyParameter("qualification_certificate1", new File(qualification_certificate1));
		}
		if (qualification_certificate2 != null) {
			params.addBodyParameter("qualification_certificate2", new File(qualification_certificate2));
		}
		// The dialog is created here, shown in onStart, and dismissed in both onFailure and
		// onSuccess, so it closes whichever way the request ends.
		final Dialog dialog = Util.createProgressDialog(context, "正在提交");
		util.send(HttpRequest.HttpMethod.POST, ConstantUtils.applyUnitAgain, params, new RequestCallBack<String>() {

			public void onStart() {
				super.onStart();
				dialog.show();
			};

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dialog.dismiss();
				ToastUtils.shortgmsg(context, "上传失败,请检查网络");
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				dialog.dismiss();
				JSONObject json;
				try {
					// The body must be JSON with string fields errcode and msg. If either is
					// missing, getString throws JSONException, which leads to the generic
					// upload-failed toast.
					json = new JSONObject(response.result);
					String errcode = json.getString("errcode");
					String msg = json.getString("msg");
					// errcode "200" is the only success value. Any other code shows the server's
					// msg text and leaves the screen open.
					if (errcode.equals("200")) {
						ToastUtils.shortgmsg(context, "上传成功");
						ActivityCollector.finishAll();
						// On success the SpUtils store is cleared, which removes the saved token
						// and status, before Login opens.
						SpUtils.getInstance(getApplicationContext()).clear();
						startActivity(new Intent(CompanyRegistedImageActivity.this, Login.class));
						Log.e("TAG", response.result.toString());
					} else {
						ToastUtils.shortgmsg(context, msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.shortgmsg(context, "上传失败");
				}
			}
		});
	}

	/**
	 * Builds the new-registration request. Unlike changeUnitInfo, it adds most text fields without
	 * a null check, and only organization_code and the image files are conditional.
	 */
	private void companyRegisted() {
		RequestParams params = new RequestParams();

		params.addHeader("Authorization", token);
		params.addBodyParameter("name", name);
		Log.i("name4", name);
		params.addBodyParameter("responsible_person", responsible_person);
		params.addBodyParameter("unit_telphone", unit_telphone);
		params.addBodyParameter("user_telphone", user_telphone);
		params.addBodyParameter("type", type);
		params.addBodyParameter("parent_unit_id", parent_unit_id);
		if (organization_code != null) {
			params.addBodyParameter("organization_code", organization_code);
		}
		params.addBodyParameter("zone", zone);
		params.addBodyParameter("phone_code", phone_code);
		try {
			// The password is sent as the MD5Utils encoding. If encoding throws, the exception is
			// printed and the request goes out with no password field.
			params.addBodyParameter("password", MD5Utils.encode(password));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		params.addBodyParameter("loginid", loginid);


		// With no image chosen, a snapshot of the first image view is sent as license1
		if (license1 == null && license2 == null && identity_document1 == null && identity_document2 == null && 
				safety_production_license1 == null && safety_production_license2 == null && qualification_certificate1 == null
				&& qualification_certificate2 == null) {
			// The snapshot takes the view's current size, so iv_license1 must already be laid out.
			// Bitmap.createBitmap throws IllegalArgumentException for a width or height of zero.
			Bitmap bitmap = createBirmap(iv_license1);
			// If saving fails, savebitmap returns null, license1 stays null, and no file is
			// attached below.
			license1 = savebitmap("license1", bitmap);
		}
		
		if (license1 != null) {
			params.addBodyParameter("license1", new File(license1));
		}
		if (license2 != null) {
			params.addBodyParameter("license2", new File(license2));
		}
		if (identity_document1 != null) {
			params.addBodyParameter("identity_document1", new File(identity_document1));
		}
		if (identity_document2 != null) {
			params.addBodyParameter("identity_document2", new File(identity_document2));
		}
		if (safety_production_license1 != null) {
			params.addBodyParameter("safety_production_license1", new File(safety_production_license1));
		}
		if (safety_production_license2 != null) {
			params.addBodyParameter("safety_production_license2", new File(safety_production_license2));
		}
		if (qualification_certificate1 != null) {
			params.addBodyParameter("qualification_certificate1", new File(qualification_certificate1));
		}
		if (qualification_certificate2 != null) {
			params.addBodyParameter("qualification_certificate2", new File(qualification_certificate2));
		}
		final Dialog dialog = Util.createProgressDialog(context, "正在提交");
		HttpUtils utils = new HttpUtils();
		// Posts to registerUnit. The callbacks follow the same dialog and errcode handling as the
		// update request, but they use long toasts and do not clear SpUtils on success.
		utils.send(HttpRequest.HttpMethod.POST, ConstantUtils.registerUnit, params, new RequestCallBack<String>() {

			public void onStart() {
				super.onStart();
				dialog.show();
			};

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ToastUtils.longmsg(context, "注册失败,请检查网络");
				dialog.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				dialog.dismiss();
				JSONObject json;
				try {
					Log.e("Company_Regis", "注册的结果" + response.result);
					json = new JSONObject(response.result);
					String errcode = json.getString("errcode");
					String msg = json.getString("msg");
					// Only errcode "200" counts as success. In that case finishAll is called and
					// Login is started from this activity.
					if (errcode.equals("200")) {
						ToastUtils.longmsg(context, "注册成功");
						ActivityCollector.finishAll();
						Intent intent = new Intent(
								CompanyRegistedImageActivity.this, Login.class);
						startActivity(intent);
					} else {
						ToastUtils.longmsg(context, msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.longmsg(context, "注册失败");
				}
			}
		});
	}

	/**
	 * 选择图片后得到返回的图片数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result is used only when it is RESULT_OK with non-null data, so a cancelled pick
		// leaves every slot unchanged. Request code 1 comes from the album and 2 from the camera.
		super.onActivityResult(requestCode, resultCode, data);
		if (RESULT_OK == resultCode && null != data) {
			switch (requestCode) {
			case 1:
				String xiangce = AlbumUtils.getAlbumPath(data, context);
				BitmapFactory.Options options1 = new BitmapFactory.Options();
				// inSampleSize 2 decodes the preview at half the width and height, a quarter of
				// the pixels: a 4000x3000 photo decodes as 2000x1500. The stored path still points
				// at the full file, which is the one uploaded.
				options1.inSampleSize = 2;
				picturePath = xiangce;
				Log.i("path", picturePath);
				// Routes the path by chooseImage: 1–2 licence, 3–4 identity document, 5–6 safety
				// production licence, 7–8 qualification certificate. Any other value stores
				// nothing.
				if (chooseImage == 1) {
					license1 = picturePath;
					iv_license1.setImageBitmap(BitmapFactory.decodeFile(picturePath, options1));
				} else if (chooseImage == 2) {
					license2 = picturePath;
					iv_license2.setImageBitmap(BitmapFactory.decodeFile(picturePath, options1));
				} else if (chooseImage == 3) {
					identity_document1 = picturePath;
					iv_identity_document1.setImageBitmap(BitmapFactory.decodeFile(picturePath, options1));
				} else if (chooseImage == 4) {
					identity_document2 = picturePath;
					iv_identity_document2.setImageBitmap(BitmapFactory.decodeFile(picturePath, options1));
				} else if (chooseImage == 5) {
					safety_production_license1 = picturePath;
					iv_production_safety1.setImageBitmap(BitmapFactory.decodeFile(picturePath, options1));
				} else if (chooseImage == 6) {
					safety_production_license2 = picturePath;
					iv_production_safety2.setImageBitmap(BitmapFactory.decodeFile(picturePath, options1));
				} else if (chooseImage == 7) {
					qualification_certificate1 = picturePath;
					iv_qualification_certificate1.setImageBitmap(BitmapFactory.decodeFile(picturePath, options1));
				} else if (chooseImage == 8) {
					qualification_certificate2 = picturePath;
					iv_qualification_certificate2.setImageBitmap(BitmapFactory.decodeFile(picturePath, options1));
				}
				break;

			case 2:
				ToastUtils.shortgmsg(context, "拍摄成功");
				// Camera results go through AlbumUtils.getPhoto, not getAlbumPath, and are then
				// routed by chooseImage exactly as album results are.
				String photo = AlbumUtils.getPhoto(data, context);
				BitmapFactory.Options options2 = new BitmapFactory.Options();
				options2.inSampleSize = 2;
				picturePath = photo;
				if (chooseImage == 1) {
					license1 = picturePath;
					iv_license1.setImageBitmap(BitmapFactory.decodeFile(picturePath, options2));
				} else if (chooseImage == 2) {
					license2 = picturePath;
					iv_license2.setImageBitmap(BitmapFactory.decodeFile(picturePath, options2));
				} else if (chooseImage == 3) {
					identity_document1 = picturePath;
					iv_identity_document1.setImageBitmap(BitmapFactory.decodeFile(picturePath, options2));
				} else if (chooseImage == 4) {
					identity_document2 = picturePath;
					iv_identity_document2.setImageBitmap(BitmapFactory.decodeFile(picturePath, options2));
				} else if (chooseImage == 5) {
					safety_production_license1 = picturePath;
					iv_production_safety1.setImageBitmap(BitmapFactory.decodeFile(picturePath, options2));
				} else if (chooseImage == 6) {
					safety_production_license2 = picturePath;
					iv_production_safety2.setImageBitmap(BitmapFactory.decodeFile(picturePath, options2));
				} else if (chooseImage == 7) {
					qualification_certificate1 = picturePath;
					iv_qualification_certificate1.setImageBitmap(BitmapFactory.decodeFile(picturePath, options2));
				} else if (chooseImage == 8) {
					qualification_certificate2 = picturePath;
					iv_qualification_certificate2.setImageBitmap(BitmapFactory.decodeFile(picturePath, options2));
				}
				break;
			}
		}

	}

	/**
	 * 选取图片-相册或者拍照
	 */
	private void ShowImagePicker(final int index) {
		// Offers album or camera in a two-button dialog. Results come back in onActivityResult
		// under request code 1 or 2, and the slot is taken from the chooseImage field set by the
		// caller.
		Util.showDialog(context, "选择图片方式", "相册", "拍照", new DialogButtonOnClickListener() {
			/**
			 * 相册
			 */
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_PICK, null);
				i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(i, 1);
			}
		}, new DialogButtonOnClickListener() {
			/**
			 * 拍照
			 */
			@Override
			public void onClick(View v) {
				// The camera starts only while external storage is mounted. Otherwise a toast is
				// shown and no activity is launched.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(i, 2);
				} else {
					ToastUtils.shortgmsg(context, "SD卡不可用！");
				}
			}
		});
	}

	/**
	 * Every listener is this activity, so all clicks go through onClick(View). ll_agreement has no
	 * case in that switch, so its clicks reach only BaseActivity.onClick.
	 */
	private void bindListener() {
		btn_next.setOnClickListener(this);
		iv_license1.setOnClickListener(this);
		iv_license2.setOnClickListener(this);
		iv_identity_document1.setOnClickListener(this);
		iv_identity_document2.setOnClickListener(this);
		ll_agreement.setOnClickListener(this);
		iv_production_safety1.setOnClickListener(this);
		iv_production_safety2.setOnClickListener(this);
		iv_qualification_certificate1.setOnClickListener(this);
		iv_qualification_certificate2.setOnClickListener(this);
		iv_agree.setOnClickListener(this);
		iv_down_agree_content.setOnClickListener(this);
	}

	/**
	 * Besides reading the form fields, this sets RESULT_OK with isChecked "1" on the launching
	 * intent, so the caller receives that extra whenever this screen finishes.
	 */
	private void fetchIntent() {
		token = SpUtils.getInstance(context).get("token", null);
		status = SpUtils.getInstance(context).get("status", null);
		Intent intent = getIntent();
		intent.putExtra("isChecked", "1");
		setResult(RESULT_OK, intent);

		// Update mode reads six fields. Registration also reads user_telphone, zone, phone_code,
		// password and loginid, which only companyRegisted sends.
		if (status != null && status.equals("2")) {
			name = intent.getStringExtra("name");
			responsible_person = intent.getStringExtra("responsible_person");
			unit_telphone = intent.getStringExtra("unit_telphone");
			type = intent.getStringExtra("type");
			parent_unit_id = intent.getStringExtra("parent_unit_id");
			organization_code = intent.getStringExtra("organization_code");
		} else {
			name = intent.getStringExtra("name");
			Log.i("name3", name);
			responsible_person = intent.getStringExtra("responsible_person");
			unit_telphone = intent.getStringExtra("unit_telphone");
			user_telphone = intent.getStringExtra("user_telphone");
			type = intent.getStringExtra("type");
			parent_unit_id = intent.getStringExtra("parent_unit_id");
			zone = intent.getStringExtra("zone");
			phone_code = intent.getStringExtra("phone_code");
			password = intent.getStringExtra("password");
			loginid = intent.getStringExtra("loginid");
			organization_code = intent.getStringExtra("organization_code");
		}

	}

	/**
	 * The IDs must exist in activity_company_registed_image, because bindListener and initData use
	 * these views without null checks.
	 */
	private void bindViews() {
		iv_license1 = (ImageView) findViewById(R.id.iv_license1);
		iv_license2 = (ImageView) findViewById(R.id.iv_license2);
		iv_identity_document1 = (ImageView) findViewById(R.id.iv_identity_document1);
		iv_identity_document2 = (ImageView) findViewById(R.id.iv_identity_document2);
		iv_production_safety1 = (ImageView) findViewById(R.id.iv_production_safety1);
		iv_production_safety2 = (ImageView) findViewById(R.id.iv_production_safety2);
		iv_qualification_certificate1 = (ImageView) findViewById(R.id.iv_qualification_certificate1);
		iv_qualification_certificate2 = (ImageView) findViewById(R.id.iv_qualification_certificate2);

		ll_agreement = (LinearLayout) findViewById(R.id.ll_agreement);
		iv_agree = (ImageView) findViewById(R.id.iv_agree);
		iv_down_agree_content = (ImageView) findViewById(R.id.iv_down_agree_content);

		btn_next = (Button) findViewById(R.id.btn_next);
	}

	@Override
	protected void onDestroy() {
		// Pairs with ActivityCollector.addActivity in onCreate.
		super.onDestroy();
		ActivityCollector.removeActivity(this);
	}

	/**
	 * Renders the view into a new ARGB_8888 bitmap at four bytes per pixel, so a 300x200 view
	 * takes 240,000 bytes.
	 */
	private Bitmap createBirmap(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		return bitmap;
	}

	/**
	 * Writes the bitmap as a PNG and returns its path, or returns null on IOException. The file
	 * name depends only on imagename, so each call with the same name reuses the same file.
	 */
	private String savebitmap(String imagename, Bitmap bitmap) {
		File f = new File("/sdcard/"+imagename+".png");
		try {
			// createNewFile returns false when the file already exists. The FileOutputStream then
			// truncates it, so the old content is replaced.
			f.createNewFile();
			FileOutputStream fOut = new FileOutputStream(f);

			// PNG is lossless, so Android ignores the quality argument of 100 for this format.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.flush();
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
			// A null return tells companyRegisted that no snapshot file is available to attach.
			return null;
		}
		return f.getPath();
	}
}
