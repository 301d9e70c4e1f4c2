/*
 * Downloads a document from a URL given in the launching Intent into external storage as
 * name.type, shows its progress, and then lets the user open it in another app. fetchIntent must
 * fill url, type and name first, because documentPath builds the target path from name and type.
 * initData removes any earlier copy at that path, the download button streams the file through
 * HttpUtils with progress callbacks, and a successful download swaps the download button for the
 * open button. documentPath is recomputed on each use and yields null whenever the resolved file
 * would fall outside the external storage root.
 */
package com.mellezo.ejianli.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.mellezo.R;
import com.mellezo.ejianli.utils.Util;

import java.io.File;
import java.io.IOException;

public class DownDocumentActivity extends BaseActivity {

    private ProgressBar pb_progress;
    private TextView tv_progress;
    private Button btn_down;
    private String url;
    private Button btn_open;
    private String type;
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_down_document);
        // Must run before initData and bindListener, since both go through documentPath; a missing
        // extra is null, and string concatenation then yields a name such as "null.null".
        fetchIntent();
        bindViews();
        bindListener();
        initData();
    }

    /**
     * Deletes any file already at the target path, so the download on this screen writes a new
     * file instead of finding an old one.
     */
    private void initData() {
        setBaseTitle("使用说明书");
        String path = documentPath();
        if (path == null) {
            return;
        }
        boolean filePathExist = Util.isFilePathExist(path);
        if (filePathExist){
            File file = new File(path);
            // The File.exists check runs after Util.isFilePathExist has already passed, so delete
            // is only called on a file that is present.
            if (file.exists()){
                file.delete();
            }
        }
    }

    private void bindListener() {
        btn_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String path = documentPath();
                if (path == null) {
                    Toast.makeText(getApplicationContext(), "路径失效", Toast.LENGTH_SHORT).show();
                    return;
                }
                HttpUtils httpUtils = new HttpUtils();

                // Passes autoResume = true and autoRename = false, so the file is written exactly
                // at path rather than under a new name; every callback below updates the views of
                // this screen.
                httpUtils.download(url, path, true, false, new RequestCallBack<File>() {
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        Toast.makeText(getApplicationContext(), "路径失效", Toast.LENGTH_SHORT).show();
                        // Shows the download button again with retry text, so the user can start a
                        // new attempt after any failure.
                        btn_down.setVisibility(View.VISIBLE);
                        btn_down.setClickable(true);
                        btn_down.setText("重新下载");
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                        // The button is disabled while bytes arrive, so a second download cannot
                        // start; it is enabled again only in onFailure.
                        btn_down.setClickable(false);
                        btn_down.setText("正在下载..");
                        pb_progress.setVisibility(View.VISIBLE);
                        //设置下载文件总大小
                        pb_progress.setMax(((int) total));
                        //设置当前下载进度
                        pb_progress.setProgress(((int) current));
                        //设置下载的百分比
                        tv_progress.setText(current * 100 / total + "%" + current / 1024 / 1024 + "M" + "/" + total / 1024 / 1024 + "M");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<File> arg0) {
                        //成功后显示查看按钮并隐藏下载按钮
                        btn_open.setVisibility(View.VISIBLE);
                        // INVISIBLE keeps the download button's space in the layout, so the open
                        // button does not shift other views.
                        btn_down.setVisibility(View.INVISIBLE);
                    }
                });
            }
        });
        btn_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击查看按钮的逻辑
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    // FLAG_ACTIVITY_NEW_TASK lets the viewer start in its own task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    String path = documentPath();
                    if (path == null) {
                        Toast.makeText(getApplicationContext(), "路径失效", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Uri.fromFile gives a file: URI, and the MIME type is always Word, whatever
                    // type was passed in.
                    Uri data = Uri.fromFile(new File(path));
                    intent.setDataAndType(data, "application/msword");//打开word的类型
                    Util.openSanfangIntent(context, intent);
                } catch (Exception e) {
                    // Any exception in this block, including one thrown when no app can handle the
                    // intent, ends with this toast instead of a crash.
                    Toast.makeText(getApplicationContext(), "您的手机没有查看该文件的软件", Toast.LENGTH_LONG).show();//没有调用第三方软件时提示
                }
            }
        });
    }

    private void bindViews() {

        tv_progress = (TextView) findViewById(R.id.tv_progress);
        pb_progress = (ProgressBar) findViewById(R.id.pb_progress);
        btn_down = (Button) findViewById(R.id.btn_down);
        btn_open = (Button) findViewById(R.id.btn_open);

    }

    /**
     * Resolves name.type under the external storage root, and accepts it only if the canonical
     * path stays inside that root. For example, a name of "../x" with type "doc" leaves the root,
     * so the method returns null. The non-canonical path is returned on success, and an
     * IOException also gives null.
     */
    private String documentPath() {
        File base = Environment.getExternalStorageDirectory();
        File file = new File(base, name + "." + type);
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            if (file.getCanonicalPath().startsWith(basePath)) {
                return file.getPath();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void fetchIntent() {
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        type = intent.getStringExtra("type");
        name = intent.getStringExtra("name");
    }

}
