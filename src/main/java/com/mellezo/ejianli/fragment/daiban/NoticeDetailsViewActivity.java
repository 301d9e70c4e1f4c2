/*
 * Shows a notice page in a WebView and lets the user act on it according to a user type stored in
 * preferences: delete the notice, sign and approve it, or submit it. The URL, title, type and
 * notice id come from the launching Intent, and the auth token comes from preferences. Approving
 * opens a dialog where the user can enter an opinion and attach a signature. The signature is
 * either downloaded from the server or drawn in BaseSignatureActivity, and both paths leave
 * exactly one image in the shared signFile list. Submitting posts a multipart request with that
 * list plus form fields, and the activity finishes when the server answers errcode "200".
 */
package com.mellezo.ejianli.fragment.daiban;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mellezo.R;
import com.mellezo.ejianli.ui.BaseActivity;
import com.mellezo.ejianli.ui.BaseSignatureActivity;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.FileUtils;
import com.mellezo.ejianli.utils.JsonUtils;
import com.mellezo.ejianli.utils.MultipartRequest;
import com.mellezo.ejianli.utils.SDcardUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.StringUtil;
import com.mellezo.ejianli.utils.ToastUtils;
import com.mellezo.ejianli.utils.Util;
import com.mellezo.ejianli.utils.UtilLog;
import com.mellezo.ejianli.utils.UtilVar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clicks on the reject, pass and submit views arrive through the onClick override, since the
 * activity itself is registered as their listener.
 */
public class NoticeDetailsViewActivity extends BaseActivity {


    private WebView wv;
    private ProgressBar pb;
    /**
     * Holds the signature image that gets uploaded. Each time a signature is obtained the list is
     * cleared and refilled with one file. It is sent as the "file" part by saveNoticeTemplate.
     */
    private List<File> signFile = new ArrayList<>();
    private String url;
    private String type;
    private String subtype;
    private String title;
    private String token;
    private String user_type_id;
    private LinearLayout ll_operate;
    private TextView tv_reject;
    private TextView tv_pass;
    private LinearLayout ll_tijiao;
    /**
     * Notice key taken from the Intent. It becomes the last path segment of the delete URL and a
     * form field of the submit request.
     */
    private String scene_generate_id;
    private ImageView iv_sign;
    private EditText edt_reject_reason;
    private TextView tv_ok;
    private TextView tv_cancel;
    /**
     * Request code for signature images that are only displayed and stored. Results for TO_SIGN1
     * are uploaded at once instead.
     */
    private static final int TO_SIGN = 0;
    private static final int TO_SIGN1 = 1;
    private String suggestion;
    private ImageView iv_sign_icon;
    /**
     * Destination of the downloaded signature. Its final value is a file named by the current
     * milliseconds under sdCardPath.
     */
    private String htmlPath;
    private String sdCardPath;
    private File signFile2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: fetchIntent must fill url and user_type_id, and bindViews must find
        // the views, before initDatas loads the page and sets panel visibility.
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.notice_webview);
        fetchIntent();
        bindViews();
        initDatas();
        bindListeners();


    }


    private void bindViews() {
        pb = (ProgressBar) findViewById(R.id.pb_base_webview);
        wv = (WebView) findViewById(R.id.wv_base_webview);
        ll_operate = (LinearLayout) findViewById(R.id.ll_operate);
        ll_tijiao = (LinearLayout) findViewById(R.id.ll_tijiao);
        tv_reject = (TextView) findViewById(R.id.tv_reject);
        tv_pass = (TextView) findViewById(R.id.tv_pass);

    }

    private void fetchIntent() {
        // The token may be null if nothing is stored. It is sent as the raw Authorization header
        // value.
        token = SpUtils.getInstance(getApplicationContext()).get("token", null);
        // The stored int is turned into a string so it can be compared with "102" and "103". The
        // default 0 gives "0", which matches neither branch, so both panels keep their
        // layout-defined visibility.
        user_type_id = SpUtils.getInstance(context).getInt("project_user_type_id", 0) + "";
        Intent intent = getIntent();
        scene_generate_id = intent.getStringExtra("scene_generate_id");
        url = intent.getStringExtra("url");
        type = intent.getStringExtra("type");
        subtype = intent.getStringExtra("subtype");
        title = intent.getStringExtra("title");

        Log.e("tag", url + "!!!");
    }

    private void initDatas() {
        if (!StringUtil.isNullOrEmpty(title))
            setBaseTitle(title);
        WebSettings setting = wv.getSettings();
        // JavaScript is enabled before loadUrl so scripts on the first page run.
        setting.setJavaScriptEnabled(true);
        wv.loadUrl(url);
        setting.setBuiltInZoomControls(true);
        setting.setSupportZoom(true);
        setting.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        setting.setUseWideViewPort(true);
        setting.setDisplayZoomControls(false);


        // For user type "102" the submit bar is hidden and the approve/reject bar depends on type.
        // Any type other than "1" or "2" leaves ll_operate as the layout defines it.
        if ("102".equals(user_type_id)) {
            ll_tijiao.setVisibility(View.GONE);
            //type 为1的时候为已办,为2的时候为待办
            if ("2".equals(type)) {
                ll_operate.setVisibility(View.VISIBLE);
            } else if ("1".equals(type)) {
                ll_operate.setVisibility(View.GONE);
            }
        } else if ("103".equals(user_type_id)) {
            ll_operate.setVisibility(View.GONE);
            ll_tijiao.setVisibility(View.VISIBLE);

        }
        //文件名
        htmlPath = UtilVar.TEMPLATE_SIGNATURE + "/"
                + System.currentTimeMillis() + ".png";
        //SD卡根目录路径
        if (getExtraSDcardPath() != null) sdCardPath = getExtraSDcardPath();
        else sdCardPath = getFilesDir().getAbsolutePath();
        // Replaces the earlier value. The path used later is this one, for example sdCardPath plus
        // "/" plus the millisecond count plus ".png". When no external path is found, sdCardPath
        // falls back to the app's internal files directory.
        htmlPath = sdCardPath + "/"
                + System.currentTimeMillis() + ".png";
        Log.e("TAG","sdCardPath="+sdCardPath);
    }

    private void bindListeners() {

        tv_reject.setOnClickListener(this);
        tv_pass.setOnClickListener(this);
        ll_tijiao.setOnClickListener(this);
        // The progress bar follows page loading.
        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is hidden at 100 and is shown again while a later page loads.
                if (newProgress == 100) {
                    pb.setVisibility(View.GONE);
                } else {
                    if (View.VISIBLE != pb.getVisibility()) {
                        pb.setVisibility(View.VISIBLE);
                    }
                    pb.setProgress(newProgress);
                }

                super.onProgressChanged(view, newProgress);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

            // The reject button deletes the notice on the server instead of sending a rejection.
            case R.id.tv_reject://删除
                deleteTask();
                break;
            case R.id.tv_pass:
                // Approving goes through the signature dialog, which performs the upload from its
                // OK button.
                showSign();

                break;

            case R.id.ll_tijiao:
                // Submits without an opinion. Whatever is currently in signFile is still sent as
                // the file part.
                saveNoticeTemplate(null,null);
                break;

        }
    }

    public void saveNoticeTemplate(final File f,String suggestion){

        // Fields are added only when non-empty. An empty or blank-trimmed opinion therefore sends
        // no "idea" key.
        final Map<String, String> mParams = new HashMap<String, String>();
        if (!StringUtil.isNullOrEmpty(suggestion))
            mParams.put("idea", suggestion+"");
        if (!StringUtil.isNullOrEmpty(scene_generate_id))
            mParams.put("scene_generate_id", scene_generate_id);

        final Dialog dialog = Util.createProgressDialog(context, "正在提交");
        dialog.show();
        // Each submission gets its own Volley queue. Both the error and success callbacks stop it
        // once the single request finishes.
        final RequestQueue mQueue = Volley.newRequestQueue(context);
        MultipartRequest request = new MultipartRequest(ConstantUtils.saveNoticeTemplate, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtils.shortgmsg(context, "请检查网络连接是否异常");
                dialog.dismiss();
                Log.e("TAG", error + "");
                mQueue.stop();
            }
        }, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                Log.e("tag", "返回的结果" + response);
                mQueue.stop();
                dialog.dismiss();
                try {
                    // The body is expected to be JSON with string fields errcode and msg. On "200"
                    // the activity finishes; otherwise msg is shown. A parse failure ends the
                    // handler without any message.
                    JSONObject json = new JSONObject(response.toString());
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if ("200".equals(errcode)) {
                        ToastUtils.imgmsg(context, "成功", true);
                        finish();
                    } else {
                        ToastUtils.imgmsg(context, msg + "", false);
                    }
                } catch (Exception e) {
                }
            }
        }, "file",signFile, mParams) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                HashMap<String,String> headers = new HashMap<>();
                // The server expects the bare token in the Authorization header.
                headers.put("Authorization",token);
                return headers;
            }
        };

        mQueue.add(request);
    }

    private void deleteTask() {
        final Dialog dialog = Util.createProgressDialog(context, "正在删除...");
        dialog.show();

        RequestParams params = new RequestParams();

        // Reads the token from preferences again instead of using the field, with the same null
        // default.
        String token = SpUtils.getInstance(context).get("token", null);
        params.addHeader("Authorization", token);
        HttpUtils httpUtils = new HttpUtils();

        // The notice id is appended to the endpoint. For example, id "57" gives
        // ConstantUtils.noticeDel + "/57", sent as an HTTP DELETE.
        httpUtils.send(HttpRequest.HttpMethod.DELETE, ConstantUtils.noticeDel + "/" + scene_generate_id, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String message) {
                ToastUtils.shortgmsg(context, context.getResources().getString(R.string.net_error));
                dialog.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                // loadSuccess runs before the body is parsed, so it is called even when errcode
                // signals a failure.
                loadSuccess();
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    UtilLog.e("tag", responseInfo.result);
                    // Only errcode "200" counts as success and closes the screen. Any other code
                    // shows the server's msg.
                    if (errcode.equals("200")) {
                        ToastUtils.shortgmsg(context, "删除成功");
                        finish();

                    } else {
                        ToastUtils.shortgmsg(context, msg);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });
    }

    public void showSign() {


        // The placeholder EditText makes AlertDialog treat its window as holding a text input, so
        // the soft keyboard can open for the custom layout's edit field.
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        EditText editText = new EditText(context);

        alertDialog.setView(editText);
        // The dialog is shown first. Its window attributes and content are then replaced, so the
        // custom layout below takes the place of the default alert content.
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        /**
         * 设置dialog的大小
         */
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        // The dialog is 60dp narrower than the screen. On a 1080px-wide screen where dip2px
        // returns 180, the width is 900px.
        params.width = (screenWidth - Util.dip2px(context, 60));
        alertDialog.getWindow().setAttributes(params);

        Window window = alertDialog.getWindow();
        // 设置窗口里的内容
        window.setContentView(R.layout.pw_sign_suggestion);
        // These fields are rebound every time the dialog opens. The download callback and
        // onActivityResult draw into iv_sign, so they always target the most recently opened
        // dialog.
        iv_sign = (ImageView) window.findViewById(R.id.iv_sign);
        iv_sign_icon = (ImageView) window.findViewById(R.id.iv_sign_icon);
        edt_reject_reason = (EditText) window.findViewById(R.id.edt_reject_reason);
        tv_ok = (TextView) window.findViewById(R.id.tv_ok);
        tv_cancel = (TextView) window.findViewById(R.id.tv_cancel);

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        //签字确认
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The opinion is trimmed, so whitespace-only input counts as empty and is left out
                // of the request.
                suggestion = edt_reject_reason.getText().toString().trim();
                // The dialog stays open while the request runs. A successful answer finishes the
                // whole activity.
                saveNoticeTemplate(signFile2,suggestion);
            }
        });
        //签名
        iv_sign_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping the signature icon first tries the server-stored signature and falls
                // back to drawing a new one.
                getSignature();
            }
        });


    }

    private void getSignature() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        // Fetches the user's saved signature. Any network failure sends the user straight to
        // BaseSignatureActivity to draw one.
        httpUtils.send(HttpRequest.HttpMethod.GET, ConstantUtils.getUserSignature, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String message) {

                Intent intent = new Intent(context, BaseSignatureActivity.class);
                startActivityForResult(intent, TO_SIGN);

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("getUserSignature", responseInfo.result.toString());
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    String errcode = jsonObject.getString("errcode");
                    String msg = jsonObject.getString("msg");
                    // On errcode "200" the msg field is itself a JSON object, which is parsed into
                    // SignatureInfo.
                    if (errcode.equals("200")) {
                        SignatureInfo signature = JsonUtils.ToGson(msg, SignatureInfo.class);
                        HttpUtils httpUtils = new HttpUtils();

                        // With no stored signature URL, the user must draw one. The result comes
                        // back through onActivityResult under TO_SIGN.
                        if (StringUtil.isNullOrEmpty(signature.getSignature())) {
                            //签名为空时跳转到添加签名界面
                            Intent intent = new Intent(context, BaseSignatureActivity.class);
                            startActivityForResult(intent, TO_SIGN);
                        } else {

                            // htmlPath is fixed for the activity's lifetime, so a second tap finds
                            // the earlier file. Deleting it keeps the resume flag from continuing
                            // from old bytes.
                            File file = new File(htmlPath);
                            if (file.exists()) {
                                file.delete();
                            }

                            // The flags are xUtils' autoResume (on) and autoRename (off), so the
                            // file lands at htmlPath.
                            httpUtils.download(signature.getSignature(), htmlPath, true, false, new RequestCallBack<File>() {
                                @Override
                                public void onStart() {

                                }

                                @Override
                                public void onLoading(long total, long current, boolean isUploading) {

                                }

                                @Override
                                public void onFailure(HttpException error, String msg) {
                                    // A failed download falls back to drawing a signature, the
                                    // same as a missing one.
                                    Log.e("TAG", "BaseSignatureManage下载失败==");
                                    Intent intent = new Intent(context, BaseSignatureActivity.class);
                                    startActivityForResult(intent, TO_SIGN);

                                }

                                @Override
                                public void onSuccess(ResponseInfo<File> responseInfo) {

                                    // Shows the downloaded file and makes it the only entry of
                                    // signFile, replacing any earlier signature.
                                    ImageLoader.getInstance().displayImage("file://" + htmlPath
                                            , iv_sign);
                                    signFile.clear();
                                    signFile.add(new File(htmlPath));
                                }
                            });

                            //如果签名不为空，点击直接显示签名。
                        }
                    } else {

                        // A non-200 errcode shows a generic failure message and neither downloads
                        // nor opens the drawing screen.
                        ToastUtils.shortgmsg(context, "请求失败");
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

        // A result without data is ignored, even when resultCode is RESULT_OK.
        if (data == null) return;
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                // TO_SIGN only shows and stores the image. TO_SIGN1 submits immediately.
                case TO_SIGN:
                    // BaseSignatureActivity returns the saved image's file path in the "path"
                    // extra.
                    picPath2 = data.getStringExtra("path");
                    ImageLoader.getInstance().displayImage("file://" + picPath2,
                            iv_sign);
                    signFile.clear();
                    signFile.add(new File(picPath2));

                    break;
                case TO_SIGN1:
                    picPath1 = data.getStringExtra("path");
                    Log.e("tag", "" + picPath1);
                    final File signFile1 = new File(picPath1);
                    // The drawn signature is submitted immediately, with no opinion field.
                    saveNoticeTemplate(signFile1,null);
                    break;
            }
        }
    }

    /**
     * Last paths returned for each request code.
     */
    String picPath1;
    String picPath2;

    private String getExtraSDcardPath() {
        String path = null;
        String sdpath = null;
        File sdCardFile = null;
        //判断SD卡是否存在
        boolean isSDCardExist = SDcardUtils.isMounted();

        if (isSDCardExist) {
            //得到SD卡的根目录
            sdCardFile = new File(Environment.getExternalStorageDirectory()
                    .getAbsolutePath());


            sdpath = sdCardFile.getAbsolutePath();
        } else {//如果不存在,采用扫描外置SD卡的方法


            //可用路径list
            ArrayList<String> resPath = getDevMountList();
            // Only the last writable directory in the list decides the result. Its path is kept if
            // the probe below succeeds and is set to null if it fails.
            for (String loc : resPath) {
                final File file = new File(loc);
                // 判断设备是否处于挂载状态
                if (file.isDirectory() && file.canWrite()) {
                    String testWritable = file.getAbsolutePath();
                    path = testWritable;
                    // The probe directory name is "test_" followed by a
                    // day-month-year_hour-minute-second stamp, so it is unlikely to collide with
                    // an existing entry.
                    String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmmss")
                            .format(new Date());
                    testWritable += "/test_" + timeStamp;
                    // 测试是否可写
                    File testWritableFile = new File(testWritable);
                    // Creating the probe directory proves the location is writable. It is removed
                    // right away.
                    if (testWritableFile.mkdir()) {
                        testWritableFile.delete();

                    } else
                        path = null;
                }
            }

            if (path != null) {
                sdCardFile = new File(path);
                sdpath = sdCardFile.getAbsolutePath();

            }

        }
        // Returns null when no mounted storage and no writable mount point are found. initDatas
        // then falls back to internal storage.
        return sdpath;
    }

    private static ArrayList<String> getDevMountList() {
        // The vold configuration is split on single spaces. Each token containing "dev_mount" is
        // taken to have its mount point two tokens later.
        String[] toSearch = FileUtils.readFile("/system/etc/vold.fstab")
                .split(" ");
        ArrayList<String> out = new ArrayList<String>();
        for (int i = 0; i < toSearch.length; i++) {
            // For example, "dev_mount sdcard /mnt/sdcard auto ..." yields "/mnt/sdcard". The entry
            // is kept only if that path exists on the device.
            if (toSearch[i].contains("dev_mount")) {
                if (new File(toSearch[i + 2]).exists()) {
                    out.add(toSearch[i + 2]);
                }
            }
        }
        return out;
    }


    /**
     * Gson target for the msg object of the signature response. The field name must match the JSON
     * key "signature", which holds the image URL later passed to the download.
     */
    class SignatureInfo {

        private String signature;

        public String getSignature() {
            return signature;
        }

        public void setSignature(String signature) {
            this.signature = signature;
        }


    }

}
