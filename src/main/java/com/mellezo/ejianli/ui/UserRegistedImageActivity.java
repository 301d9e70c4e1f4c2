/*
 * Collects photos of identity and certification documents for a new or resubmitted user account
 * and posts them, with the user's form data, to the server as a multipart request. The launching
 * Intent carries the form fields, which fetchIntent reads; a status of "2" selects the
 * resubmission path, which also shows the user's stored images through BitmapUtils. Tapping an
 * image slot stores a slot number in chooseImage and opens a gallery-or-camera dialog, and
 * onActivityResult uses that number to save the returned file path in the matching field and show
 * a downsampled preview. Submitting needs the agreement toggle on and calls changedUser or
 * registered; each sends every non-null path and, when errcode is "200", closes all tracked
 * activities and opens Login.
 */
package com.mellezo.ejianli.ui;

import android.app.Activity;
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
import android.widget.Toast;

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
 * One screen serves both first-time registration and resubmission of a rejected application, and
 * the status extra decides which. All state lives in instance fields that are shared between the
 * click handler, the picker result and the two request builders.
 */
public class UserRegistedImageActivity extends BaseActivity {

    private ImageView iv_identity_card1;
    private ImageView iv_identity_card2;
    private ImageView iv_identity_document1;
    private ImageView iv_identity_document2;
    private LinearLayout ll_user_license;
    private ImageView iv_user_license1;
    private ImageView iv_user_license2;
    private ImageView iv_diploma1;
    private ImageView iv_diploma2;
    private ImageView iv_title_certificate1;
    private ImageView iv_title_certificate2;
    private LinearLayout ll_agreement;
    private ImageView iv_agree;
    private ImageView iv_down_agree_content;
    private Button btn_submit;
    private Uri selectedImage;
    /**
     * Holds the path most recently returned by the gallery or the camera, before onActivityResult
     * copies it into one of the ten slot fields below.
     */
    private String picturePath;
    /**
     * Each of the ten path fields starts as null and is set only when a picture is chosen for its
     * slot. A null field means that part is left out of the request.
     */
    private String user_license1;
    private String user_license2;
    private String identity_card1;
    private String identity_card2;
    private String identity_document1;
    private String identity_document2;
    private String title_certificate1;
    private String title_certificate2;
    private String diploma1;
    private String diploma2;
    /**
     * Slot number from 1 to 10, set in onClick just before the picker opens. onActivityResult
     * reads it to route the result: 1-2 licence, 3-4 identity card, 5-6 identity document, 7-8
     * title certificate, 9-10 diploma.
     */
    private int chooseImage;

    /**
     * Form values copied from the launching Intent. Registration fills all of them, but
     * resubmission fills only name, identity_code, sex, user_type_id and unit_id.
     */
    private String user_type_id;
    private String phone;
    private String zone;
    private String phone_code;
    private String speciaty;
    private String name;
    private String identity_code;
    private String password;
    private String sex;

    private String unit_id;
    /**
     * The value "2" selects the resubmission path in fetchIntent, initData and the submit handler.
     * Any other value, or null, selects registration.
     */
    private String status;
    private String companytype;
    /**
     * Starts as true, so the user can submit without touching the agreement toggle. The toggle
     * image at iv_agree is flipped to match in onClick.
     */
    private boolean isAgree = true;



    /**
     * The order of the setup steps matters. fetchIntent may load images into the views, so
     * bindViews must run first. initData fills defaults only where fetchIntent left nulls, so it
     * must run after it.
     */
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setViewTitleAndLoad(R.layout.activity_user_registed_image);
        // Registering with ActivityCollector lets ActivityCollector.finishAll, called after a
        // successful submit, close this screen along with the rest. onDestroy removes it again.
        ActivityCollector.addActivity(this);

        // 绑定控件
        bindViews();
        // 获取intent数据
        fetchIntent();
        // 指定监听器
        bindListener();
        // 初始化数据
        initData();

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Each image slot first records its number in chooseImage, because the picker result
        // arrives later in onActivityResult and that field is the only link back to the slot that
        // was tapped.
        switch (v.getId()){
            case R.id.iv_identity_card1:
                chooseImage = 3;
                ShowImagePicker(chooseImage);
                break;
            case R.id.iv_identity_card2:
                chooseImage = 4;
                ShowImagePicker(chooseImage);
                break;
            case R.id.iv_identity_document1:
                chooseImage = 5;
                ShowImagePicker(chooseImage);
                break;
            case R.id.iv_identity_document2:
                chooseImage = 6;
                ShowImagePicker(chooseImage);
                break;
            case R.id.iv_user_license1:
                chooseImage = 1;
                ShowImagePicker(chooseImage);
                break;
            case R.id.iv_user_license2:
                chooseImage = 2;
                ShowImagePicker(chooseImage);
                break;
          case R.id.iv_diploma1:
              chooseImage = 9;
              ShowImagePicker(chooseImage);
                break;
            case R.id.iv_diploma2:
                chooseImage = 10;
                ShowImagePicker(chooseImage);
                break;
            case R.id.iv_title_certificate1:
                chooseImage = 7;
                ShowImagePicker(chooseImage);
                break;
            case R.id.iv_title_certificate2:
                chooseImage = 8;
                ShowImagePicker(chooseImage);
                break;
            case R.id.btn_submit:
                // 判断是否同意协议
                if(isAgree){
                    // Status is null when the launcher did not pass it, so it is checked for null
                    // before the string comparison. Status "2" resubmits through changedUser, and
                    // anything else registers.
                    if(status != null && status.equals("2")){
                        changedUser();
                    }else {
                        registered();
                    }

                }else{
                    Toast.makeText(getApplicationContext(),"请阅读并同意相关服务条款和隐私政策",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.iv_down_agree_content:
                // Opens the legal terms page in the shared web view screen, passing the address
                // from ConstantUtils and a title.
                Intent intent = new Intent(UserRegistedImageActivity.this,BaseShowWebViewActivity.class);
                intent.putExtra("url", ConstantUtils.legalInstrument);
                intent.putExtra("title", "法律条款");
                startActivity(intent);
                break;
            case R.id.iv_agree:
                // Flips the agreement flag and swaps the checkbox drawable so that the image
                // always shows the current value of isAgree.
                isAgree = !isAgree;
                if(isAgree){
                    iv_agree.setBackgroundResource(R.drawable.chedked_agree);
                }else{
                    iv_agree.setBackgroundResource(R.drawable.notchecked);
                }
                break;

        }
    }







    /**
     * 修改用户信息
     */
    private void changedUser() {

        // Resubmission posts to applyUserAgain and authenticates with the token that SpUtils
        // stored under "token", sent as the Authorization header.
        String url = ConstantUtils.applyUserAgain;

        String token = SpUtils.getInstance(getApplicationContext()).getString("token", null);

        RequestParams params = new RequestParams();

        params.addHeader("Authorization", token);

        params.addBodyParameter("user_type_id", user_type_id);
        Log.i("user_type_id",user_type_id);
        params.addBodyParameter("sex",sex);
        params.addBodyParameter("identity_code",identity_code);
        params.addBodyParameter("name",name);
        // fetchIntent never sets speciaty on this path, and initData does not default it when
        // status is "2", so it stays null here and is not sent. unit_id is never null here,
        // because initData set it to "0" if it was missing.
        if(speciaty != null){
            params.addBodyParameter("speciaty",speciaty);
        }

        if(unit_id != null){
            params.addBodyParameter("unit_id", unit_id);
        }

        // 身份证正面照
        if (identity_card1 != null) {
            params.addBodyParameter("identity_card1", new File(identity_card1));
        }
        // 身份证反面照
        if (identity_card2 != null) {
            params.addBodyParameter("identity_card2", new File(identity_card2));
        }
        // 从业人员证件
        if (identity_document1 != null) {
            params.addBodyParameter("identity_document1", new File(identity_document1));
        }
        // 从业人员证件
        if (identity_document2 != null) {
            params.addBodyParameter("identity_document2", new File(identity_document2));
        }
        // 营业执照正面照
        if (user_license1 != null) {
            params.addBodyParameter("user_license1", new File(user_license1));
        }
        // 营业执照反面照
        if (user_license2 != null) {
            params.addBodyParameter("user_license2", new File(user_license2));
        }
        // 毕业证正面照
        if (diploma1 != null) {
            params.addBodyParameter("diploma1", new File(diploma1));
        }
        // 毕业证反面照
        if (diploma2 != null) {
            params.addBodyParameter("diploma2", new File(diploma2));
        }
        // 职称证书正面照
        if (title_certificate1 != null) {
            params.addBodyParameter("title_certificate1", new File(title_certificate1));
        }
        // 职称证书反面照
        if (title_certificate2 != null) {
            params.addBodyParameter("title_certificate2", new File(title_certificate2));
        }

        HttpUtils httpUtils = new HttpUtils();

        // The dialog is shown in onStart and dismissed in both onFailure and onSuccess, so it
        // stays up only while the request is in flight.
        final Dialog dialog = Util.createProgressDialog(context,"正在提交");

        // send returns at once, and the outcome arrives later in the callbacks below. Each call
        // builds a new HttpUtils and a new RequestParams, so no request state is shared between
        // submits.
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
                dialog.show();
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                dialog.dismiss();
                ToastUtils.shortgmsg(context,"提交失败,请检查网络");
                Log.i("changeData",arg0.toString());
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                dialog.dismiss();
                try {
                    // The reply must be JSON with string fields errcode and msg. If it is not, or
                    // if either key is missing, the stack trace is printed and nothing is shown to
                    // the user; the dialog is already closed at that point.
                    JSONObject json = new JSONObject(arg0.result);
                    String errcode = json.getString("errcode");
                    String str_msg = json.getString("msg");
                    // On success finishAll closes every tracked activity, this one included, and
                    // then Login is started. Any other errcode shows the server's msg and leaves
                    // the form in place for another try.
                    if (errcode.equals("200")) {
                        ToastUtils.shortgmsg(context,"提交成功");
                        ActivityCollector.finishAll();
                        startActivity(new Intent(UserRegistedImageActivity.this,Login.class));
                        Log.e("TAG",arg0.result.toString());
                    }else{
                        ToastUtils.shortgmsg(context,str_msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 注册用户
     */
    private void registered() {

        // Registration sends no Authorization header. Every text field is added unconditionally,
        // including speciaty and unit_id, which initData set to "0" when the Intent left them out.
        String url = ConstantUtils.registerUser;

        RequestParams params = new RequestParams();

        params.addBodyParameter("user_type_id",user_type_id);
        params.addBodyParameter("phone",phone);
        params.addBodyParameter("zone",zone);
        params.addBodyParameter("phone_code",phone_code);
        params.addBodyParameter("speciaty",speciaty);
        params.addBodyParameter("name",name);
        params.addBodyParameter("identity_code",identity_code);
        try {
            // The password is sent as the output of MD5Utils.encode, not as plain text. If encode
            // throws, the password part is left out and the request is still sent.
            params.addBodyParameter("password", MD5Utils.encode(password));
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.addBodyParameter("sex",sex);

        params.addBodyParameter("unit_id", unit_id);

        // 未选择任何图片时，以身份证正面控件的截图代替上传
        if(identity_card1 == null && identity_card2 == null && identity_document1 == null && identity_document2 == null
                && user_license1 == null && user_license2 == null && title_certificate1 == null && title_certificate2 == null
                && diploma1 == null && diploma2 == null){
            // createBitmap needs the view to be laid out with a non-zero width and height. The
            // path is stored in identity_card1, so a later retry sends the same file without
            // drawing it again. If savebitmap fails it returns null, and then no identity_card1
            // part is added.
            Bitmap bt =   createBitmap(iv_identity_card1);
            identity_card1 = savebitmap("identity_card1",bt);
        }

        // 身份证正面照
        if (identity_card1 != null) {
            params.addBodyParameter("identity_card1", new File(identity_card1));
        }
        // 身份证反面照
        if (identity_card2 != null) {
            params.addBodyParameter("identity_card2", new File(identity_card2));
        }
        // 从业人员证件
        if (identity_document1 != null) {
            params.addBodyParameter("identity_document1", new File(identity_document1));
        }
        // 从业人员证件
        if (identity_document2 != null) {
            params.addBodyParameter("identity_document2", new File(identity_document2));
        }
        // 营业执照正面照
        if (user_license1 != null) {
            params.addBodyParameter("user_license1", new File(user_license1));
        }
        // 营业执照反面照
        if (user_license2 != null) {
            params.addBodyParameter("user_license2", new File(user_license2));
        }
        // 职称证书正面照
        if (title_certificate1 != null) {
            params.addBodyParameter("title_certificate1", new File(title_certificate1));
        }
        // 职称证书反面照
        if (title_certificate2 != null) {
            params.addBodyParameter("title_certificate2", new File(title_certificate2));
        }
        // 毕业证正面照
        if (diploma1 != null) {
            params.addBodyParameter("diploma1", new File(diploma1));
        }
        // 毕业证反面照
        if (diploma2 != null) {
            params.addBodyParameter("diploma2", new File(diploma2));
        }

        HttpUtils httpUtils = new HttpUtils();

        // Here the dialog is shown right before send, not in onStart. It is dismissed in both
        // callbacks.
        final Dialog dialog = Util.createProgressDialog(this,"正在注册");

        dialog.show();
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                dialog.dismiss();
                // The failure toast shows the message text that xUtils passes as arg1, not a fixed
                // string.
                ToastUtils.shortgmsg(context,arg1.toString());
                Log.e("TAG",arg1.toString()+ "-----" + arg0.toString());
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                Log.e("TAG",arg0.result.toString());
                dialog.dismiss();
                try {
                    JSONObject json = new JSONObject(arg0.result);
                    String errcode = json.getString("errcode");
                    String str_msg = json.getString("msg");
                    // As in changedUser, errcode "200" closes every tracked activity and opens
                    // Login. Any other errcode shows the server's msg as a long toast.
                    if (errcode.equals("200")) {
                        ToastUtils.longmsg(context,"注册成功");
                        ActivityCollector.finishAll();
                        startActivity(new Intent(UserRegistedImageActivity.this,Login.class));
                    }else{
                        ToastUtils.longmsg(context,str_msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed pick does nothing, so a slot keeps whatever path it had before.
        // Request code 1 is the gallery and 2 is the camera, matching the codes passed in
        // ShowImagePicker.
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                case 1:// 相册
                    // AlbumUtils resolves the picked content from the returned data into a file
                    // path. That path is both stored for upload and decoded for the preview.
                    String albumPath = AlbumUtils.getAlbumPath(data, context);

                    this.picturePath = albumPath;

                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // A sample size of 2 halves both dimensions, so a 4000x3000 photo decodes to
                    // 2000x1500, a quarter of the pixels. This only affects the preview, because
                    // the upload uses the full file at the saved path.
                    opts.inSampleSize = 2;
                    Log.i("path",picturePath);

                    // chooseImage decides which path field and which ImageView receive the result.
                    // A value outside 1-10 matches no case, so the path is kept only in
                    // picturePath.
                    switch (chooseImage) {
                        case 1:
                            user_license1 = picturePath;
                            iv_user_license1.setImageBitmap(BitmapFactory.decodeFile(picturePath, opts));
                            break;
                        case 2:
                            user_license2 = picturePath;
                            iv_user_license2.setImageBitmap(BitmapFactory.decodeFile(picturePath, opts));
                            break;
                        case 3:
                            identity_card1 = picturePath;
                            iv_identity_card1.setImageBitmap(BitmapFactory.decodeFile(picturePath, opts));
                            break;
                        case 4:
                            identity_card2 = picturePath;
                            iv_identity_card2.setImageBitmap(BitmapFactory.decodeFile(picturePath, opts));
                            break;
                        case 5:
                            identity_document1 = picturePath;
                            iv_identity_document1.setImageBitmap(BitmapFactory.decodeFile(picturePath, opts));
                            break;
                        case 6:
                            identity_document2 = picturePath;
                            iv_identity_document2.setImageBitmap(BitmapFactory.decodeFile(picturePath, opts));
                            break;
                        case 7:
                            title_certificate1 = picturePath;
                            iv_title_certificate1.setImageBitmap(BitmapFactory.decodeFile(picturePath, opts));
                            break;
                        case 8:
                            title_certificate2 = picturePath;
                            iv_title_certificate2.setImageBitmap(BitmapFactory.decodeFile(picturePath, opts));
                            break;
                        case 9:
                            diploma1 = picturePath;
                            iv_diploma1.setImageBitmap(BitmapFactory.decodeFile(picturePath, opts));
                            break;
                        case 10:
                            diploma2 = picturePath;
                            iv_diploma2.setImageBitmap(BitmapFactory.decodeFile(picturePath, opts));
                            break;
                    }


                    break;
                case 2:

                    // The camera result is turned into a path by AlbumUtils.getPhoto. The success
                    // toast is shown before the preview is decoded.
                    String photo = AlbumUtils.getPhoto(data, context);
                    ToastUtils.shortgmsg(context,"拍摄成功");

                    this.picturePath = photo;

                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    opt.inSampleSize = 2;

                    // The same slot mapping is used as for the gallery, so either source fills the
                    // same field and view for a given chooseImage.
                    switch (chooseImage) {
                        case 1:
                            user_license1 = picturePath;
                            iv_user_license1.setImageBitmap(BitmapFactory.decodeFile(picturePath, opt));
                            break;
                        case 2:
                            user_license2 = picturePath;
                            iv_user_license2.setImageBitmap(BitmapFactory.decodeFile(picturePath, opt));
                            break;
                        case 3:
                            identity_card1 = picturePath;
                            iv_identity_card1.setImageBitmap(BitmapFactory.decodeFile(picturePath, opt));
                            break;
                        case 4:
                            identity_card2 = picturePath;
                            iv_identity_card2.setImageBitmap(BitmapFactory.decodeFile(picturePath, opt));
                            break;
                        case 5:
                            identity_document1 = picturePath;
                            iv_identity_document1.setImageBitmap(BitmapFactory.decodeFile(picturePath, opt));
                            break;
                        case 6:
                            identity_document2 = picturePath;
                            iv_identity_document2.setImageBitmap(BitmapFactory.decodeFile(picturePath, opt));
                            break;
                        case 7:
                            title_certificate1 = picturePath;
                            iv_title_certificate1.setImageBitmap(BitmapFactory.decodeFile(picturePath, opt));
                            break;
                        case 8:
                            title_certificate2 = picturePath;
                            iv_title_certificate2.setImageBitmap(BitmapFactory.decodeFile(picturePath, opt));
                            break;
                        case 9:
                            diploma1 = picturePath;
                           iv_diploma1.setImageBitmap(BitmapFactory.decodeFile(picturePath, opt));
                            break;
                        case 10:
                            diploma2 = picturePath;
                            iv_diploma2.setImageBitmap(BitmapFactory.decodeFile(picturePath, opt));
                            break;
                    }

                    break;

            }
        }
    }


    private void newRegistered(){

    }

    /**
     * The activity itself is the listener for every control, and onClick tells them apart by view
     * id. The views must already be bound, or these calls would fail on null fields.
     */
    private void bindListener() {

        iv_identity_card1.setOnClickListener(this);
        iv_identity_card2.setOnClickListener(this);
        iv_identity_document1.setOnClickListener(this);
        iv_identity_document2.setOnClickListener(this);
        iv_user_license1.setOnClickListener(this);
        iv_user_license2.setOnClickListener(this);
        iv_diploma1.setOnClickListener(this);
        iv_diploma2.setOnClickListener(this);
        iv_title_certificate1.setOnClickListener(this);
        iv_title_certificate2.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        iv_down_agree_content.setOnClickListener(this);
        iv_agree.setOnClickListener(this);
    }

    private void fetchIntent() {
        // The incoming Intent is given an "isChecked" extra of "1" and set as the result with
        // RESULT_OK. The calling screen receives it whenever this activity finishes, whether or
        // not the submit succeeded.
        Intent intent = getIntent();
        intent.putExtra("isChecked","1");
        setResult(Activity.RESULT_OK, intent);

        this.status = intent.getStringExtra("status");
        if(status != null && status.equals("2")){
            //  用户名
            this.name = intent.getStringExtra("name");
            // 身份证号
            this.identity_code = intent.getStringExtra("identity_code");
            // 性别
            this.sex = intent.getStringExtra("sex");
            // 用户类型ID
            this.user_type_id = intent.getStringExtra("user_type_id");
            // 所在的公司ID
            this.unit_id = intent.getStringExtra("unit_id");

            // For resubmission the stored user record supplies the previously uploaded images.
            // BitmapUtils loads each non-null one into its view and shows image_default if loading
            // fails. The two identity document views are not filled here.
            UserInfo.MsgEntity.UserEntity user = UserTools.getUser(context);

            BitmapUtils bitmapUtils = new BitmapUtils(getApplicationContext());
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.image_default);

            if(user.getDiploma1() != null){
                bitmapUtils.display(iv_diploma1,user.getDiploma1());
            }
            if(user.getDiploma2() != null){
                bitmapUtils.display(iv_diploma2,user.getDiploma2());
            }
            if(user.getUser_license1() != null){
                bitmapUtils.display(iv_user_license1,user.getUser_license1());
            }
            if(user.getUser_license2() != null){
                bitmapUtils.display(iv_user_license2,user.getUser_license2());
            }
            if(user.getIdentity_card1() != null){
                bitmapUtils.display(iv_identity_card1,user.getIdentity_card1());
            }
            if(user.getIdentity_card2() != null){
                bitmapUtils.display(iv_identity_card2,user.getIdentity_card2());
            }
            if(user.getTitle_certificate1() != null){
                bitmapUtils.display(iv_title_certificate1,user.getTitle_certificate1());
            }
            if(user.getTitle_certificate2() != null){
                bitmapUtils.display(iv_title_certificate2,user.getTitle_certificate2());
            }

        }else{
            // 用户类型ID
            this.user_type_id  = intent.getStringExtra("user_type_id");
            // 电话号码
            this.phone = intent.getStringExtra("phone");
            // 区号
            this.zone = intent.getStringExtra("zone");
            // 手机验证码
            this.phone_code = intent.getStringExtra("phone_code");
            // 专业
            this.speciaty  = intent.getStringExtra("speciaty");
            //  用户名
            this.name  = intent.getStringExtra("name");
            // 身份证号
            this.identity_code  = intent.getStringExtra("identity_code");
            // 密码
            this.password  = intent.getStringExtra("password");
            // 性别
            this.sex  = intent.getStringExtra("sex");
            // 所在的公司ID
            this.unit_id  = intent.getStringExtra("unit_id");

        }

        // Concatenating with the empty string keeps the logged message non-null even when unit_id
        // is missing.
        Log.i("unit_id",""+unit_id);

    }

    /**
     * Fills defaults after fetchIntent has run. For example, registration with no unit_id or
     * speciaty extras ends up sending "0" for both, while resubmission gets unit_id "0" but keeps
     * speciaty null.
     */
    private void initData() {
        setBaseTitle("个人信息填写");

        if(unit_id == null){
            unit_id = "0";
        }
        if(speciaty == null && !(status != null && status.equals("2"))){
            speciaty = "0";
        }
    }

    private void bindViews() {
        // The casts must match the widget types in activity_user_registed_image. If an id is
        // missing from that layout, the field stays null.
        iv_identity_card1 = (ImageView) findViewById(R.id.iv_identity_card1);
        iv_identity_card2 = (ImageView)findViewById(R.id.iv_identity_card2);
        iv_identity_document1 = (ImageView)findViewById(R.id.iv_identity_document1);
        iv_identity_document2 = (ImageView)findViewById(R.id.iv_identity_document2);
        ll_user_license  = (LinearLayout) findViewById(R.id.ll_user_license);
        iv_user_license1  = (ImageView)findViewById(R.id.iv_user_license1);
        iv_user_license2  = (ImageView)findViewById(R.id.iv_user_license2);
        iv_diploma1 = (ImageView)findViewById(R.id.iv_diploma1);
        iv_diploma2 = (ImageView)findViewById(R.id.iv_diploma2);
        iv_title_certificate1= (ImageView)findViewById(R.id.iv_title_certificate1);
        iv_title_certificate2= (ImageView)findViewById(R.id.iv_title_certificate2);
        ll_agreement= (LinearLayout)findViewById(R.id.ll_agreement);
        iv_agree= (ImageView)findViewById(R.id.iv_agree);
        iv_down_agree_content = (ImageView)findViewById(R.id.iv_down_agree_content);
        btn_submit = (Button)findViewById(R.id.btn_submit);
    }

    /**
     * 弹出式图片选择
     */
    private void ShowImagePicker(final int i) {

        Util.showDialog(context, "选择图片方式", "相册", "拍照",
                new DialogButtonOnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Intent i;
                        i = new Intent(Intent.ACTION_PICK, null);
                        i.setDataAndType(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                "image/*");

                        startActivityForResult(i, 1);

                    }

                }, new DialogButtonOnClickListener() {

                    @Override
                    public void onClick(View v) {

                        String state = Environment.getExternalStorageState();

                        // If storage is not mounted, only a toast is shown and no camera intent is
                        // started, so onActivityResult is never reached.
                        if (!state.equals(Environment.MEDIA_MOUNTED)) {
                            ToastUtils.shortgmsg(context,"SD卡不可用！");
                        } else {

                            Intent intents = new Intent(
                                    MediaStore.ACTION_IMAGE_CAPTURE);
                            startActivityForResult(intents, 2);

                        }

                    }
                });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addActivity in onCreate so that ActivityCollector stops tracking this screen
        // once it is destroyed.
        ActivityCollector.removeActivity(this);
    }

    /**
     * Renders the view as it is drawn right now into an ARGB_8888 bitmap of the same size, using
     * four bytes per pixel, so a 300x200 view takes 240,000 bytes. Bitmap.createBitmap throws if
     * the view has not been laid out and either size is 0.
     */
    private Bitmap createBitmap(View view){
        Bitmap bitmap=Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas=new Canvas(bitmap);

        view.draw(canvas);
        return bitmap;
    }

    /**
     * Writes the bitmap as a PNG named after imagename and returns the file's path, or null if an
     * IOException occurs. PNG is lossless, so the quality value of 100 has no effect. An existing
     * file with the same name is overwritten.
     */
    private String savebitmap(String imagename, Bitmap bmp){
        File f = new File("/sdcard/" + imagename + ".png");
        try {
            f.createNewFile();
            FileOutputStream fOut = new FileOutputStream(f);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return  f.getPath();
    }
}
