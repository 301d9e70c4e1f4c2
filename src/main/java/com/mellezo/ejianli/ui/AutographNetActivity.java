/*
 * Lets the user draw a signature with a chosen pen color and width, then saves the drawing to a
 * file and uploads it to the server. The first title button and rl_delete both call redo. The
 * second title button and iv_submit both save the drawing under "myauth" and call
 * updateUserSignature. The upload sends the token read in onCreate. When errcode is "200", the
 * returned signature value is stored in SpUtils under SIGNATURE, LookAutographNetActivity is
 * opened and this screen finishes.
 */
package com.mellezo.ejianli.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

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
import com.mellezo.ejianli.view.TuYaView;

import java.io.File;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络签名；
 */
public class AutographNetActivity extends BaseActivity {

    /**
     * iv_result acts as a swatch whose background follows the chosen pen color.
     */
    private ImageView iv_result, iv_grey, iv_red, iv_blue, iv_black,
            iv_delete, iv_add, iv_submit;
    private SeekBar sb_width;
    private TuYaView ty_content;
    private RelativeLayout rl_delete;
    private TextView tv_redo;
    private ImageView iv_redo;
    /**
     * Read once when the activity is created and sent as the Authorization header on upload.
     */
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The token must be loaded and the views bound before listeners and initial pen settings
        // are applied.
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_autograph_net);
        setBaseTitle("签名");
        fetchIntent();
        bindViews();
        bindListener();
        initData();
    }

    private void initData() {

        // The pen starts gray.
        ty_content.setPaintColor(getResources().getColor(R.color.paint_gray));
        setRight1Text("清除");
        setRight2Text("确定");

    }

    private void bindListener() {
        iv_submit.setOnClickListener(this);
        iv_delete.setOnClickListener(this);
        iv_add.setOnClickListener(this);
        rl_delete.setOnClickListener(this);
        iv_grey.setOnClickListener(this);
        iv_red.setOnClickListener(this);
        iv_blue.setOnClickListener(this);
        iv_black.setOnClickListener(this);
        // The seek bar's progress is used directly as the pen width, so progress 5 gives width 5.
        sb_width.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                ty_content.setPaintWidth(progress);
            }
        });
    }

    @Override
    public void onRight1Click() {
        super.onRight1Click();
        // The title button labelled 清除 does the same as tapping rl_delete.
        ty_content.redo();
    }


    @Override
    public void onRight2Click() {
        super.onRight2Click();
        // The title button labelled 确定 does the same as iv_submit. A null path is handled inside
        // updateUserSignature.
        String path = ty_content.saveToSDCard("myauth");
        updateUserSignature(path);
    }

    @Override
    public void onClick(View v) {
        // The base class gets the click first and can handle its own views.
        super.onClick(v);
        switch (v.getId()) {
            // Each color choice sets the pen color and the swatch background to the same resource.
            case R.id.iv_grey:
                ty_content.setPaintColor(getResources().getColor(
                        R.color.paint_gray));
                iv_result.setBackgroundColor(getResources().getColor(
                        R.color.paint_gray));
                break;
            case R.id.iv_red:
                ty_content.setPaintColor(getResources().getColor(
                        R.color.paint_red));
                iv_result.setBackgroundColor(getResources().getColor(
                        R.color.paint_red));
                break;
            case R.id.iv_blue:
                ty_content.setPaintColor(getResources().getColor(
                        R.color.paint_blue));
                iv_result.setBackgroundColor(getResources().getColor(
                        R.color.paint_blue));
                break;
            case R.id.iv_black:
                ty_content.setPaintColor(getResources().getColor(
                        R.color.paint_black));
                iv_result.setBackgroundColor(getResources().getColor(
                        R.color.paint_black));
                break;
            case R.id.iv_delete:
                // Steps the width by one. SeekBar keeps progress within its range, so stepping
                // down from 0 stays at 0 and no width change follows.
                sb_width.setProgress(sb_width.getProgress() - 1);
                break;
            case R.id.iv_add:
                sb_width.setProgress(sb_width.getProgress() + 1);
                break;
            case R.id.iv_submit:
                String path = ty_content.saveToSDCard("myauth");
                updateUserSignature(path);
                break;
            case R.id.rl_delete:
                ty_content.redo();
                break;
        }
    }

    /**
     * A null path only shows the failure toast, and no request or dialog is created. Otherwise the
     * progress dialog stays up until either callback dismisses it.
     */
    protected void updateUserSignature(String path) {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        if (path == null) {
            ToastUtils.imgmsg(context, "上传失败", false);
            return;
        }
        // The saved drawing is sent as the multipart field "file".
        params.addBodyParameter("file", new File(path));
        final Dialog dialog = Util.createProgressDialog(context, "正在上传...");
        dialog.show();
        httpUtils.send(HttpRequest.HttpMethod.POST, ConstantUtils.updateUserSignature,
                params, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        Log.i("updateUserSignature", arg0.result.toString());
                        dialog.dismiss();
                        try {
                            JSONObject object = new JSONObject(arg0.result);
                            String errcode = object.getString("errcode");
                            String msg = object.getString("msg");
                            // errcode is compared as text with "200".
                            if(errcode.equals("200")){
                                ToastUtils.imgmsg(context, "上传成功",
                                        true);
                                // On success msg holds JSON whose signature field is kept in
                                // preferences under SpUtils.SIGNATURE.
                                Signature signature = JsonUtils.ToGson(msg,Signature.class);
                                SpUtils.getInstance(context).save(SpUtils.SIGNATURE, signature.signature);
                                Intent intent = new Intent(context,LookAutographNetActivity.class);
                                startActivity(intent);
                                // Finishing removes the drawing screen, so going back from the
                                // viewer does not return here.
                                finish();
                            } else {
                                ToastUtils.imgmsg(context, "上传失败", false);
                            }
                        } catch (JSONException e) {
                            // A malformed body is only logged; the dialog was already dismissed
                            // above.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        Log.i("updateUserSignature", arg1.toString());
                        dialog.dismiss();
                        ToastUtils.imgmsg(context, "上传失败", false);
                    }
                });
    }

    private void bindViews() {
        iv_result = (ImageView) findViewById(R.id.iv_result);
        iv_grey = (ImageView) findViewById(R.id.iv_grey);
        iv_red = (ImageView) findViewById(R.id.iv_red);
        iv_blue = (ImageView) findViewById(R.id.iv_blue);
        iv_black = (ImageView) findViewById(R.id.iv_black);
        iv_delete = (ImageView) findViewById(R.id.iv_delete);
        sb_width = (SeekBar) findViewById(R.id.sb_width);
        iv_add = (ImageView) findViewById(R.id.iv_add);
        ty_content = (TuYaView) findViewById(R.id.ty_content);
        iv_submit = (ImageView) findViewById(R.id.iv_submit);
        rl_delete = (RelativeLayout) findViewById(R.id.rl_delete);
        tv_redo = (TextView) findViewById(R.id.tv_redo);
        iv_redo = (ImageView) findViewById(R.id.iv_redo);
    }

    private void fetchIntent() {
        // The token comes from preferences, not from the intent, and is null when none was saved.
        token = SpUtils.getInstance(context).get("token", null);
    }

    /**
     * Gson target for the upload reply's msg, holding one signature field.
     */
    public class Signature implements Serializable {
        public String signature;
    }

}
