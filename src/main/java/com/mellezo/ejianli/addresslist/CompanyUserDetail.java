/*
 * Shows one unit's details: contact fields, organization code, a head icon and eight certificate
 * images, reloaded from the server by a GET on every resume. The intent extras "display" and
 * "clickable" decide what the user may do. With "display" other than "1", the identity-document
 * section is hidden and no image listeners are set. With both "1", a tap enlarges a certificate, a
 * long-press replaces it, and a tap on the head row replaces the head icon. Replacing runs
 * ShowImagePicker, onActivityResult, upImage, then chanegUnitImage, which uploads the file and
 * reloads on success. The fields units (null until the first good load) and chooseImage (set
 * before the picker, read after it) carry state between these steps.
 */
package com.mellezo.ejianli.addresslist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mellezo.R;
import com.mellezo.ejianli.bean.UnitDetail;
import com.mellezo.ejianli.ui.PicFullScreenShowActivity;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.JsonUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CompanyUserDetail extends Activity implements View.OnClickListener,
		View.OnLongClickListener {

	/**
	 * Picker targets. upImage maps each one to an ImageView and the server's imgKey.
	 */
	private static final int IV_LICENSE1 = 1;
	private static final int IV_LICENSE2 = 2;
	private static final int IV_IDENTITY_DOCUMENT1 = 3;
	private static final int IV_IDENTITY_DOCUMENT2 = 4;
	private static final int IV_PRODUCTION_SAFETY1 = 5;
	private static final int IV_PRODUCTION_SAFETY2 = 6;
	private static final int IV_QUALIFICATION_CERTIFICATE1 = 7;
	private static final int IV_QUALIFICATION_CERTIFICATE2 = 8;
	private static final int RL_HEADICON = 9;
	/**
	 * Set by onClick or onLongClick just before the picker dialog opens and read in upImage once
	 * the picker returns. Only one pending target is kept, so a second pick started before the
	 * first result arrives retargets the upload.
	 */
	private int chooseImage;
	/**
	 * Server image key of the latest upload, for example "license1"; it is only passed on to
	 * chanegUnitImage.
	 */
	private String updateUnitImg;
	/**
	 * Taken from the intent and used only to build the GET URL; the upload reads the id from units
	 * instead.
	 */
	private String unit_id;
	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	@ViewInject(R.id.iv_head_icon)
	private ImageView iv_head_icon;
	@ViewInject(R.id.iv_license1)
	private ImageView iv_license1;
	@ViewInject(R.id.iv_license2)
	private ImageView iv_license2;
	@ViewInject(R.id.iv_identity_document1)
	private ImageView iv_identity_document1;
	@ViewInject(R.id.iv_identity_document2)
	private ImageView iv_identity_document2;

	@ViewInject(R.id.iv_qualification_certificate1)
	private ImageView iv_qualification_certificate1;
	@ViewInject(R.id.iv_qualification_certificate2)
	private ImageView iv_qualification_certificate2;
	@ViewInject(R.id.iv_production_safety1)
	private ImageView iv_production_safety1;
	@ViewInject(R.id.iv_production_safety2)
	private ImageView iv_production_safety2;

	@ViewInject(R.id.tv_person_name)
	private TextView tv_person_name;
	@ViewInject(R.id.tv_phone_number)
	private TextView tv_phone_number;
	@ViewInject(R.id.tv_conpany_name)
	private TextView tv_conpany_name;
	@ViewInject(R.id.tv_organization_code)
	private TextView tv_organization_code;
	@ViewInject(R.id.tv_unit_telphone)
	private TextView tv_unit_telphone;

	@ViewInject(R.id.rl_headicon)
	private RelativeLayout rl_headicon;
	@ViewInject(R.id.rl_identity_document)
	private RelativeLayout rl_identity_document;
	@ViewInject(R.id.tv_identity_document)
	private TextView tv_identity_document;

	@ViewInject(R.id.tv_state)
	private TextView tv_state;
	@ViewInject(R.id.ll_content)
	private LinearLayout ll_content;
	@ViewInject(R.id.pb_loading)
	private ProgressBar pb_loading;

	/**
	 * Used for the local previews in upImage; parseData makes its own instance for server images.
	 */
	private BitmapUtils bitmapUtils;
	/**
	 * Stays null until a load succeeds and is never reset afterwards; both click handlers check it
	 * before reading image URLs.
	 */
	private UnitDetail.MsgEntity.UnitEntity units;
	private Uri selectedImage;
	private String picturePath;
	/**
	 * Both flags are raw intent strings and are compared against "1".
	 */
	private String clickable;
	private String havePermission;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_user_detail);

		// Must run after setContentView, because the @ViewInject fields are looked up in the
		// inflated layout.
		ViewUtils.inject(this, this);
		bitmapUtils = new BitmapUtils(getApplicationContext());
		// Registered whatever the flags say, so back works even in read-only mode.
		iv_back.setOnClickListener(this);

		/*
		 * 判断单位员工资质资料的查询权限有无 如果有，就显示信息 但是单位员工信息组织机构代码证字段是否可以修改，就根据另外一个字段判断
		 */
		Intent intent = getIntent();
		havePermission = intent.getStringExtra("display");
		unit_id = intent.getStringExtra("unit_id");
		clickable = intent.getStringExtra("clickable");
		// Precondition: the caller must send "display", and also "clickable" when display is "1";
		// otherwise equals is called on null and throws.
		if (havePermission.equals("1")) {
			// 如果有权限查看组织机构代码证图片
			if (clickable.equals("1")) {
				// 组织机构代码证照片可以修改
				initClick();
			}

		} else {
			// 如果没有权限查看组织机构代码证图片资料，就将整个资料隐藏
			rl_identity_document.setVisibility(View.GONE);
			// The label, its row and both images are hidden together, so no trace of the section
			// stays on screen.
			tv_identity_document.setVisibility(View.GONE);
			iv_identity_document1.setVisibility(View.GONE);
			iv_identity_document2.setVisibility(View.GONE);
		}

	}

	/**
	 * Registers taps on the head row and all eight images, and long-presses on the eight images
	 * only. It is called only when both flags are "1", so in every other mode only back reacts.
	 */
	private void initClick() {
		rl_headicon.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		iv_license1.setOnClickListener(this);
		iv_license2.setOnClickListener(this);
		iv_identity_document1.setOnClickListener(this);
		iv_identity_document2.setOnClickListener(this);
		iv_production_safety1.setOnClickListener(this);
		iv_production_safety2.setOnClickListener(this);
		iv_qualification_certificate1.setOnClickListener(this);
		iv_qualification_certificate2.setOnClickListener(this);

		iv_license1.setOnLongClickListener(this);
		iv_license2.setOnLongClickListener(this);
		iv_identity_document1.setOnLongClickListener(this);
		iv_identity_document2.setOnLongClickListener(this);
		iv_production_safety1.setOnLongClickListener(this);
		iv_production_safety2.setOnLongClickListener(this);
		iv_qualification_certificate1.setOnLongClickListener(this);
		iv_qualification_certificate2.setOnLongClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here also refreshes the screen after returning from the picker or the
		// full-screen viewer.
		initData();
	}

	// 初始化数据，将数据解析
	private void initData() {
		// For a unit_id of "42" this requests the getUnitInfo base followed by "/42".
		String url = ConstantUtils.getUnitInfo + "/" + unit_id;
		// The stored token, or null when none is saved, is sent as the Authorization header.
		String token = SpUtils.getInstance(getApplicationContext()).get(
				"token", null);

		HttpUtils httpUtils = new HttpUtils();

		RequestParams param = new RequestParams();
		param.addHeader("Authorization", token);

		httpUtils.send(HttpRequest.HttpMethod.GET, url, param,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						tv_state.setVisibility(View.VISIBLE);
						tv_state.setText("加载失败");
						pb_loading.setVisibility(View.INVISIBLE);

						// A transport failure removes the content with GONE, while the error
						// branches below use INVISIBLE, which keeps its space in the layout.
						ll_content.setVisibility(View.GONE);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i("companyUserDetail", responseInfo.result
								.toString());
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							// getString throws JSONException when the key is absent, which sends
							// the response to the catch block below.
							String errcode = jsonObject.getString("errcode");
							// The value is discarded; the call only requires that "msg" exists,
							// failing into the catch block otherwise.
							jsonObject.getString("msg");
							if (errcode.equals("200")) {

								/*
								 * 获取的数据格式是 msg :{ unit:[ { }, { } ] }
								 * 同样，使用javabean对json数据进行解析
								 */

								UnitDetail unitdetail = JsonUtils.ToGson(
										responseInfo.result, UnitDetail.class);

								// Kept in the field so later taps, long-presses and uploads can
								// read image URLs and the unit id.
								units = unitdetail.getMsg().getUnit();

								// Views are filled before the content is made visible, so stale or
								// empty fields are not shown first.
								parseData(units);

								pb_loading.setVisibility(View.INVISIBLE);
								tv_state.setVisibility(View.INVISIBLE);
								ll_content.setVisibility(View.VISIBLE);

							} else {
								tv_state.setVisibility(View.VISIBLE);
								tv_state.setText("加载失败");
								pb_loading.setVisibility(View.INVISIBLE);
								ll_content.setVisibility(View.INVISIBLE);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							tv_state.setVisibility(View.VISIBLE);
							tv_state.setText("加载失败");
							pb_loading.setVisibility(View.INVISIBLE);
							ll_content.setVisibility(View.INVISIBLE);
						}

					}

				});

	}

	/**
	 * Fills the text views and starts async loads of the head icon and eight certificate images
	 * from URLs in the loaded entity. The placeholders are configured after the head icon request
	 * is issued and before the certificate requests.
	 */
	protected void parseData(UnitDetail.MsgEntity.UnitEntity units) {
		BitmapUtils bitmapUtils = new BitmapUtils(getApplicationContext());
		bitmapUtils.display(iv_head_icon, units.getImg());
		// 设置正在加载的图片
		bitmapUtils.configDefaultLoadingImage(R.drawable.isloading);
		// 设置加载失败的图片
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.notpivture);

		tv_person_name.setText(units.getResponsible_person());
		tv_phone_number.setText(units.getUser_telphone());
		tv_conpany_name.setText(units.getName());
		tv_organization_code.setText(units.getOrganization_code());

		tv_unit_telphone.setText(units.getUnit_telphone());

		bitmapUtils.display(iv_license1, units.getLicense1());
		bitmapUtils.display(iv_license2, units.getLicense2());
		bitmapUtils
				.display(iv_identity_document1, units.getIdentity_document1());
		bitmapUtils
				.display(iv_identity_document2, units.getIdentity_document2());
		bitmapUtils.display(iv_production_safety1,
				units.getSafety_production_license1());
		bitmapUtils.display(iv_production_safety2,
				units.getSafety_production_license2());
		bitmapUtils.display(iv_qualification_certificate1,
				units.getQualification_certificate1());
		bitmapUtils.display(iv_qualification_certificate2,
				units.getQualification_certificate2());

	}

	@Override
	public void onClick(View v) {
		// Before the first successful load only the back button responds; every other tap is
		// ignored.
		if (units == null && v.getId() != R.id.iv_back) {
			return;
		}
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_license1:
			// Each certificate tap opens the viewer with that image's server URL, not a local
			// preview.
			showBigImage(units.getLicense1());
			break;
		case R.id.iv_license2:
			showBigImage(units.getLicense2());
			break;
		case R.id.iv_identity_document1:
			showBigImage(units.getIdentity_document1());
			break;
		case R.id.iv_identity_document2:
			showBigImage(units.getIdentity_document2());
			break;
		case R.id.iv_production_safety1:
			showBigImage(units.getSafety_production_license1());
			break;
		case R.id.iv_production_safety2:
			showBigImage(units.getSafety_production_license2());
			break;
		case R.id.iv_qualification_certificate1:
			showBigImage(units.getQualification_certificate1());
			break;
		case R.id.iv_qualification_certificate2:
			showBigImage(units.getQualification_certificate2());
			break;
		case R.id.rl_headicon:
			// Unlike the certificates, the head icon is replaced by a plain tap; it has no
			// enlarged view.
			chooseImage = RL_HEADICON;
			ShowImagePicker(chooseImage);
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		if (units == null) {
			// Returning true consumes the long-press, so Android does not also deliver a click,
			// even when nothing was loaded.
			return true;
		}
		switch (v.getId()) {
		case R.id.iv_license1:
			chooseImage = IV_LICENSE1;
			ShowImagePicker(chooseImage);
			break;
		case R.id.iv_license2:
			chooseImage = IV_LICENSE2;
			ShowImagePicker(chooseImage);
			break;
		case R.id.iv_identity_document1:
			chooseImage = IV_IDENTITY_DOCUMENT1;
			ShowImagePicker(chooseImage);
			break;
		case R.id.iv_identity_document2:
			chooseImage = IV_IDENTITY_DOCUMENT2;
			ShowImagePicker(chooseImage);
			break;
		case R.id.iv_production_safety1:
			chooseImage = IV_PRODUCTION_SAFETY1;
			ShowImagePicker(chooseImage);
			break;
		case R.id.iv_production_safety2:
			chooseImage = IV_PRODUCTION_SAFETY2;
			ShowImagePicker(chooseImage);
			break;
		case R.id.iv_qualification_certificate1:
			chooseImage = IV_QUALIFICATION_CERTIFICATE1;
			ShowImagePicker(chooseImage);
			break;
		case R.id.iv_qualification_certificate2:
			chooseImage = IV_QUALIFICATION_CERTIFICATE2;
			ShowImagePicker(chooseImage);
			break;
		default:
			break;
		}
		// Consuming the event keeps the tap handler from also opening the full-screen viewer after
		// a long-press.
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or camera returns another result code and leaves everything
		// unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Request 1 is the gallery pick launched by ShowImagePicker.
			case 1:

				selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				// The content URI is turned into a file path through the MediaStore DATA column,
				// because the upload sends a File rather than a stream.
				Cursor cursor = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				picturePath = cursor.getString(columnIndex);
				cursor.close();
				upImage(picturePath);
				break;
			// Request 2 is the camera launched by ShowImagePicker.
			case 2:
				ToastUtils.shortgmsg(this, "拍摄成功");
				Bitmap photo = null;

				Uri uri = data.getData();
				// The camera is started without an output URI, so the result may carry a file URI
				// or only a bitmap in the "data" extra; both are tried in that order.
				if (uri != null) {
					photo = BitmapFactory.decodeFile(uri.getPath());
				}
				if (photo == null) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						photo = (Bitmap) bundle.get("data");
					} else {
						Toast.makeText(this, "拍照失败", Toast.LENGTH_LONG).show();
						return;
					}
				}
				FileOutputStream fileOutputStream = null;
				// 获取到SD卡的根路径
				try {
					// The photo is written under the external storage root so it becomes a file
					// that can be uploaded.
					String saveDir = Environment
							.getExternalStorageDirectory()
							+ "/meitian_photos";
					File dir = new File(saveDir);
					if (!dir.exists()) {
						// mkdir creates only this last folder, which works because the storage
						// root already exists.
						dir.mkdir();
					}
					SimpleDateFormat timestampFormat = new SimpleDateFormat(
							"yyyyMMddssSSS");
					// The file name is "MT", a stamp from the current time, then ".jpg".
					String filename = "MT" + timestampFormat.format(new Date())
							+ ".jpg";

					File file = new File(saveDir, filename);
					fileOutputStream = new FileOutputStream(file);
					// Quality 100 keeps full JPEG quality for the upload.
					photo.compress(Bitmap.CompressFormat.JPEG, 100,
							fileOutputStream);
					fileOutputStream.close();
					// Nulling the stream after closing it keeps the finally block from closing it
					// a second time.
					fileOutputStream = null;
					picturePath = file.getPath();
					upImage(picturePath);
				} catch (Exception e) {
					Toast.makeText(this, "拍照失败", Toast.LENGTH_LONG).show();
				} finally {
					// Reached with a non-null stream only when compress or close threw, so the
					// file handle is still released.
					if (fileOutputStream != null) {
						try {
							fileOutputStream.close();
						} catch (Exception e) {
						}
					}
				}
				break;
			}
		}
	}

	/**
	 * Maps chooseImage to its view and server key, shows the local file right away, then uploads
	 * it. For example, IV_PRODUCTION_SAFETY1 (5) maps to iv_production_safety1 and
	 * "safety_production_license1". Any unknown value does nothing.
	 */
	private void upImage(String picturePath) {

		// The image is shown locally before the upload finishes.
		switch (chooseImage) {
		case IV_LICENSE1:
			bitmapUtils.display(iv_license1, picturePath);
			updateUnitImg = "license1";
			chanegUnitImage(picturePath, updateUnitImg);
			break;
		case IV_LICENSE2:
			bitmapUtils.display(iv_license2, picturePath);
			updateUnitImg = "license2";
			chanegUnitImage(picturePath, updateUnitImg);

			break;
		case IV_IDENTITY_DOCUMENT1:
			bitmapUtils.display(iv_identity_document1, picturePath);
			updateUnitImg = "identity_document1";
			chanegUnitImage(picturePath, updateUnitImg);

			break;
		case IV_IDENTITY_DOCUMENT2:
			bitmapUtils.display(iv_identity_document2, picturePath);
			updateUnitImg = "identity_document2";
			chanegUnitImage(picturePath, updateUnitImg);

			break;
		case IV_PRODUCTION_SAFETY1:
			bitmapUtils.display(iv_production_safety1, picturePath);
			updateUnitImg = "safety_production_license1";
			chanegUnitImage(picturePath, updateUnitImg);

			break;
		case IV_PRODUCTION_SAFETY2:
			bitmapUtils.display(iv_production_safety2, picturePath);
			updateUnitImg = "safety_production_license2";
			chanegUnitImage(picturePath, updateUnitImg);

			break;
		case IV_QUALIFICATION_CERTIFICATE1:
			bitmapUtils.display(iv_qualification_certificate1, picturePath);
			updateUnitImg = "qualification_certificate1";
			chanegUnitImage(picturePath, updateUnitImg);

			break;
		case IV_QUALIFICATION_CERTIFICATE2:
			bitmapUtils.display(iv_qualification_certificate2, picturePath);
			updateUnitImg = "qualification_certificate2";
			chanegUnitImage(picturePath, updateUnitImg);

			break;
		case RL_HEADICON:
			bitmapUtils.display(iv_head_icon, picturePath);
			updateUnitImg = "img";
			chanegUnitImage(picturePath, updateUnitImg);
			break;
		default:
			break;
		}

	}

	/**
	 * Sends a multipart POST with the unit id, the image key and the file. units is non-null here,
	 * because both click handlers return early until a load has succeeded.
	 */
	private void chanegUnitImage(String picturePath, String updateUnitImg) {

		// The id comes from the loaded entity as an int and is sent as its decimal string.
		String unit_id = Integer.toString(units.getUnit_id());

		String url = ConstantUtils.updateUnitImg;
		String token = SpUtils.getInstance(getApplicationContext()).get(
				"token", null);

		HttpUtils httpUtils = new HttpUtils();

		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		params.addBodyParameter("unit_id", unit_id);
		params.addBodyParameter("imgKey", updateUnitImg);
		params.addBodyParameter("img", new File(picturePath));

		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(getApplicationContext(), "连接失败",
								Toast.LENGTH_SHORT).show();
						Log.i("changeunitimage", arg0.toString());
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject jsonObject = new JSONObject(arg0.result);
							String error_code = jsonObject.getString("errcode");
							jsonObject.getString("msg");
							if (error_code.equals("200")) {
								Toast.makeText(getApplicationContext(), "修改成功",
										Toast.LENGTH_SHORT).show();
								// Calling onResume runs initData again, so the server's copy
								// replaces the local preview.
								onResume();
							} else {
								Toast.makeText(getApplicationContext(), "修改失败",
										Toast.LENGTH_SHORT).show();
								Log.i("changeunitimage", arg0.result
										.toString());
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(getApplicationContext(), "修改失败",
									Toast.LENGTH_SHORT).show();
							// A reload after an unreadable reply puts the server's images back in
							// place of the local preview.
							initData();
						}
					}
				});

	}

	/**
	 * Wraps the single URL in a one-element list, which the viewer reads under "imgPath" and opens
	 * at "startIndex" 0. An ArrayList can be stored as a Serializable bundle extra.
	 */
	private void showBigImage(String url) {
		List<String> urlList = new ArrayList<String>();
		urlList.add(url);

		Intent imgintent = new Intent(CompanyUserDetail.this,
				PicFullScreenShowActivity.class);

		Bundle imgBundle = new Bundle();
		imgBundle.putSerializable("imgPath", (Serializable) urlList);
		imgBundle.putInt("startIndex", 0);
		imgintent.putExtras(imgBundle);
		startActivity(imgintent);
	}

	/**
	 * Opens a dialog whose two buttons start the gallery with request 1 or the camera with request
	 * 2. These codes must match the cases in onActivityResult. The target itself was already
	 * stored in chooseImage by the caller.
	 */
	private void ShowImagePicker(int i) {

		new AlertDialog.Builder(CompanyUserDetail.this)
				.setTitle("选择图片方式")
				.setNegativeButton("相册",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								Intent intent = new Intent(
										"android.intent.action.PICK", null);
								intent.setDataAndType(
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										"image/*");
								// 图片选择
								startActivityForResult(intent, 1);

							}
						})
				.setPositiveButton("拍照",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// The camera is offered only when external storage is mounted,
								// because onActivityResult writes the photo there before uploading
								// it.
								if (!Environment.getExternalStorageState()
										.equals(Environment.MEDIA_MOUNTED)) {
									Toast.makeText(getApplicationContext(),
											"SD卡不可用！", Toast.LENGTH_SHORT)
											.show();
								} else {
									Intent intent = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									startActivityForResult(intent, 2);
								}

							}
						}).show();

	}

}
