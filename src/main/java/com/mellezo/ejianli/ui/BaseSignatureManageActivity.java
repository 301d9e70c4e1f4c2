/*
 * Fetches the user's stored signature URL from the server, downloads that image into a local PNG,
 * shows it, and lets the user confirm it so the local path is returned to the caller. initDatas
 * picks a storage root, in this order: primary external storage if it is mounted, otherwise a
 * writable mount point listed in vold.fstab, otherwise the app's files directory. It then builds a
 * timestamped file name under that root. getData runs on every onResume and on each reload click.
 * It sends an authorised GET, parses errcode and msg, and downloads the image into htmlPath. The
 * confirm label is set only after a successful download, and onRight1Click returns htmlPath in the
 * "path" extra.
 */
package com.mellezo.ejianli.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mellezo.R;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.FileUtils;
import com.mellezo.ejianli.utils.JsonUtils;
import com.mellezo.ejianli.utils.SDcardUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.StringUtil;
import com.mellezo.ejianli.utils.ToastUtils;
import com.mellezo.ejianli.utils.UtilVar;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseSignatureManageActivity extends BaseActivity {
    private ImageView iv_auth;
    /**
     * Local destination of the downloaded image, set once in initDatas; each getData call reuses
     * it, and it is also the value returned to the caller.
     */
    private String htmlPath;
    private String token;
    /**
     * Root directory chosen in initDatas and used as the parent of htmlPath.
     */
    private String sdCardPath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.base_sign_manage);
        setBaseTitle("签名管理");
        fetchIntent();
        bindViews();
        initDatas();
    }

    @Override
    public void onRight1Click() {
        super.onRight1Click();
        Intent intent = new Intent();
        intent.putExtra("path", htmlPath);
        Log.e("TAG", "签名存储路径="+htmlPath);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void initDatas() {
        htmlPath = UtilVar.TEMPLATE_SIGNATURE + "/" +System.currentTimeMillis() + ".png";
        if (getExtraSDcardPath()!=null){
            sdCardPath = getExtraSDcardPath();
        }else{
            // Fallback when no external root is usable: the app-private files directory.
            sdCardPath = getFilesDir().getAbsolutePath();
        }
        // This produces "<root>/<current millis>.png"; the value is fixed for the activity's
        // lifetime because initDatas runs only from onCreate.
        htmlPath = sdCardPath+"/"+System.currentTimeMillis() + ".png";
        Log.e("TAG", "sdCardPath="+sdCardPath);
    }

    private String getExtraSDcardPath() {
        String result = null;
        
        // When primary external storage is mounted, its directory is used directly, with no write
        // probe.
        if (SDcardUtils.isMounted()){
            File sdCardFile = new File(
                    Environment.getExternalStorageDirectory().getAbsolutePath());
            result =  sdCardFile.getAbsolutePath();
        }else{
           
            // Otherwise each mount point read from vold.fstab is tested in turn.
            List<String> list = getDevMountList();

            Iterator<String> it = list.iterator();
            // The loop never breaks early. Entries that are not writable directories leave result
            // unchanged, while a writable directory sets it to that path or to null depending on
            // the probe. The final value therefore reflects the last writable directory seen.
            while (it.hasNext()) 
            {  
                String path = it.next();  

                File file = new File(path);  
                if (file.isDirectory())  
                {  
                    if (file.canWrite())  
                    {  
                        result = file.getAbsolutePath();  
                        
                        String fileName;  
                        
                        // probe writability by creating and removing a test directory
                        DateFormat format = new SimpleDateFormat(  
                                "ddMMyyyy_HHmmss");  
                        Date d = new Date();  
                        fileName = "test_" + format.format(d);  
                        File dirs = new File(file, fileName);  
                        // Creating and then deleting a uniquely named test_<timestamp> directory
                        // confirms that writes really succeed; if mkdir fails, this candidate is
                        // rejected by clearing result.
                        if (dirs.mkdir())  
                        {  
                            dirs.delete();  
                        }  
                        else  
                        {  
                            result = null;  
                        }  
                        
                    }  
                }  
            } 
            
            // Rewraps the surviving path to return its absolute form.
            if (result!=null){
                File sdCardFile = new File(result);
                result =  sdCardFile.getAbsolutePath();
            }
            
        }

        return result;
    }

    private static ArrayList<String> getDevMountList()  
    {  
        // The file content is split on single spaces. For every token containing "dev_mount", the
        // token two places later is taken as the mount path and kept only if it exists. For
        // example, "dev_mount sdcard /mnt/sdcard auto" gives tokens [dev_mount, sdcard,
        // /mnt/sdcard, ...] and adds "/mnt/sdcard".
        String[] toSearch = FileUtils.readFile("/system/etc/vold.fstab").split(  
                " ");  
        ArrayList<String> out = new ArrayList<String>();  
        for (int i = 0; i < toSearch.length; i++)  
        {  
            if (toSearch[i].contains("dev_mount"))  
            {  
                if (new File(toSearch[i + 2]).exists())  
                {  
                    out.add(toSearch[i + 2]);  
                }  
            }  
        }  
        return out;  
    }
    
    

    @Override
    protected void onResume() {
        super.onResume();
        getData();
    }

    private void getData() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // The token comes from fetchIntent, which onCreate calls before the first onResume reaches
        // this method.
        params.addHeader("Authorization", token);
        
        // After this loading state, each path through the callbacks ends in loadSuccess,
        // loadNoData or loadNonet.
        loadStart();
        httpUtils.send(HttpRequest.HttpMethod.GET, ConstantUtils.getUserSignature, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                loadNonet();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("getUserSignature",responseInfo.result.toString());
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    String errcode = jsonObject.getString("errcode");
                    String msg = jsonObject.getString("msg");
                    // errcode is compared as the string "200", and msg is itself a JSON string
                    // that is parsed into SignatureInfo.
                    if (errcode.equals("200")) {
                        
                        SignatureInfo signatureInfo = JsonUtils.ToGson(msg, SignatureInfo.class);
                        HttpUtils httpUtils = new HttpUtils();
                        // A blank signature URL means the user has no stored signature, so the
                        // empty state is shown instead of downloading.
                        if (StringUtil.isNullOrEmpty(signatureInfo.getSignature())) {
                            loadNoData();
                        } else {
                            
                            // Because the same htmlPath is reused on every resume, any earlier
                            // copy is removed before downloading. The download is called with
                            // resume on and rename off, so an existing file would otherwise be
                            // treated as partial data.
                            File file = new File(htmlPath);
                            if (file.exists()) {
                                file.delete();
                            }
                            
                            httpUtils.download(signatureInfo.getSignature(), htmlPath,
                                    true, false, new RequestCallBack<File>() {
                    
                                        @Override
                                        public void onStart() {
                                        }
                    
                                        @Override
                                        public void onLoading(long total, long current, boolean isUploading) {
                                        }
                    
                                        @Override
                                        public void onFailure(HttpException error, String msg) {
                                            Log.e("TAG", "BaseSignatureManage下载失败==");
                                            error.printStackTrace();
                                            ToastUtils.shortgmsg(context, "下载失败");
                                            loadNonet();
                                        }
                    
                                        @Override
                                        public void onSuccess(ResponseInfo<File> responseInfo) {
                                            loadSuccess();
                    
                                            setRight1Text("确定");
                                            ImageLoader.getInstance().displayImage("file://"+htmlPath, iv_auth);
                    
                                        }
                                    });
                                   
                        }
                        
                    }else{
                        loadNonet();
                        ToastUtils.shortgmsg(context, "请求失败");
                    }
                } catch (JSONException e) {
                        e.printStackTrace();
                        loadNonet();
                    }
             
            }
        });
    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        getData();
    }

    private void bindViews() {
        iv_auth = (ImageView) findViewById(R.id.iv_auth);
    }

    private void fetchIntent() {
        token = SpUtils.getInstance(context).get("token", null);
    }

    /**
     * Gson target for the msg payload; only the signature URL field is read from it.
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
