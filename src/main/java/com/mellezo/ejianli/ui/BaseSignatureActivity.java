/*
 * Lets the user draw a signature on a TuYaView, set the stroke width with a seek bar, and hand a
 * saved image path back to the activity that started this one. Both right-hand title actions
 * refuse an empty canvas. onRight1Click saves in the background and only reports the outcome,
 * while onRight2Click saves on the spot and finishes with RESULT_OK and a "path" extra. The user
 * can instead open BaseSignatureManageActivity to reuse a stored signature, and the "path" it
 * returns is forwarded to this activity's caller in the same way.
 */
package com.mellezo.ejianli.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mellezo.R;
import com.mellezo.ejianli.utils.StringUtil;
import com.mellezo.ejianli.utils.Util;
import com.mellezo.ejianli.view.TuYaView;

public class BaseSignatureActivity extends BaseActivity {

    private TuYaView tuYaView;
    private TextView tv_use_allread_exsit;
    private TextView tv_clear;
    private SeekBar sb;
    /**
     * Stroke width in dp, kept equal to the seek-bar progress and converted with Util.dip2px
     * before it reaches the view; the default of 8 matches the initial progress set in initDatas.
     */
    private int paintWidth = 8;
    private String template_id;
    /**
     * Request code that onActivityResult checks to recognise the reply from the signature
     * management screen.
     */
    private final int TO_MANAGE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.base_signature);
        // The order matters: template_id must be read before any save, and bindViews must run
        // before bindListens and initDatas because both dereference the view fields.
        fetchIntent();
        bindViews();
        bindListens();
        initDatas();
    }

    private void bindListens() {
        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // With setMax(40), progress runs from 0 to 40, so the width runs from 0 to 40 dp
                // before conversion to pixels.
                paintWidth = progress;
                tuYaView.setPaintWidth(Util.dip2px(context, paintWidth));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        tv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clear label and the menu key in onKeyDown both trigger the same
                // tuYaView.redo() call.
                tuYaView.redo();
            }
        });

        tv_use_allread_exsit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BaseSignatureManageActivity.class);
                startActivityForResult(intent, TO_MANAGE);
            }
        });

    }

    private void fetchIntent() {
        template_id = getIntent().getStringExtra("template_id");
    }


    private void bindViews() {

        tuYaView = findViewById(R.id.tuyaview_base_signature);
        tv_use_allread_exsit = findViewById(R.id.tv_use_allread_exsit_base_signature);
        tv_clear = findViewById(R.id.tv_clear_base_signature);
        sb = findViewById(R.id.sb_base_signature);
    }

    private void initDatas() {
        setBaseTitle("签名");
        setRight2Text("使用");
        // Listeners are bound before this runs, so setProgress(8) can itself fire
        // onProgressChanged; the explicit setPaintWidth below applies the width whether or not
        // that callback fires.
        sb.setMax(40);
        sb.setProgress(8);
        tuYaView.setPaintWidth(Util.dip2px(context, paintWidth));
    }

    @Override
    public void onRight1Click() {
        super.onRight1Click();
        // Nothing is written when the view reports an empty canvas.
        if (tuYaView.getEmpty()){
            Toast.makeText(context, "当前没有签名内容", 2000).show();
        }else{
            
            // The dialog is shown before the task starts and is dismissed in onPostExecute, which
            // runs on the UI thread whether or not the save succeeded.
            final Dialog dialog =
                    Util.createProgressDialog(context, "正在保存...");
            dialog.show();
            
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    // The file name is "signatureImg" followed by template_id; if no extra was
                    // passed, Java string concatenation gives "signatureImgnull".
                    String path = tuYaView.saveToSDCard("signatureImg" + template_id);
                    return path;
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                
                    dialog.dismiss();
                    // A null or empty path from saveToSDCard counts as a failed save.
                    if (!StringUtil.isNullOrEmpty(result)) {
                        Toast.makeText(context, "保存成功", 2000).show();
                    } else {
                        Toast.makeText(context, "保存失败,请重新保存", 2000).show();
                    }
                }
            
            }.execute();
        }
    }

    @Override
    public void onRight2Click() {
        super.onRight2Click();
        if (tuYaView.getEmpty()){
            Toast.makeText(context, "当前没有签名内容", 2000).show();
        }else{
            // Unlike onRight1Click, this saves on the calling thread and then returns the path
            // directly to the caller.
            String path = tuYaView.saveToSDCard("signatureImg" + template_id);
            if (StringUtil.isNullOrEmpty(path)) {
                Toast.makeText(context, "保存失败,请重新保存", 2000).show();
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("path", path);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes without calling setResult, so the caller receives Android's
        // default RESULT_CANCELED.
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }else if(keyCode == KeyEvent.KEYCODE_MENU){
            tuYaView.redo(); 
        }else{
            result =  super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful reply from the manage screen is handled; its "path" extra is passed to
        // this activity's caller unchanged.
        if (requestCode == TO_MANAGE && resultCode == Activity.RESULT_OK){
            String path = data.getStringExtra("path");
            Intent intent = new Intent();
            intent.putExtra("path", path);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }
}
