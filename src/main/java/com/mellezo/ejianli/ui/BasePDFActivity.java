/*
 * Downloads a PDF from the address in the intent into the app's file folder while a progress bar
 * and percentage track it, then hands the file to MuPDFActivity and finishes. A failed download
 * switches to the no-network state; its reload button runs download again, which first deletes
 * whatever was written. The running request is kept so that onDestroy can cancel it.
 */
package com.mellezo.ejianli.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.artifex.mupdf.MuPDFActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.mellezo.R;
import com.mellezo.ejianli.utils.StringUtil;
import com.mellezo.ejianli.utils.ToastUtils;
import com.mellezo.ejianli.utils.UtilVar;

import java.io.File;

/**
 * Shows a PDF from the server: downloads "url_path" into the download folder with a progress bar,
 * then opens it in the PDF viewer for reading only, titled "pdf_name".
 */
public class BasePDFActivity extends BaseActivity {

    private ProgressBar pb_base_pdf;
    private TextView tv_progress_base_pdf;
    private String url_path;
    private String pdf_name;
    private String downPath;
    /**
     * The request last started by download; each retry replaces it.
     */
    private HttpHandler<File> downHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_base_pdf);
        url_path = getIntent().getStringExtra("url_path");
        pdf_name = getIntent().getStringExtra("pdf_name");
        setBaseTitle(pdf_name);
        pb_base_pdf = (ProgressBar) findViewById(R.id.pb_base_pdf);
        tv_progress_base_pdf = (TextView) findViewById(R.id.tv_progress_base_pdf);
        // Fixed once per screen; download deletes and rewrites the file at this path on each
        // attempt.
        downPath = UtilVar.FILE_PARENT_PATH + "/" + StringUtil.getHtmlName(url_path);
        download();
    }

    private void download() {
        File parent = new File(UtilVar.FILE_PARENT_PATH);
        // mkdirs also creates any missing folders above, so the target path can be written.
        if (!parent.exists()) {
            parent.mkdirs();
        }
        // An earlier copy is removed first, so the download neither resumes into it nor opens a
        // stale file.
        File file = new File(downPath);
        if (file.exists()) {
            file.delete();
        }
        pb_base_pdf.setProgress(0);
        tv_progress_base_pdf.setText("0%");
        downHandler = new HttpUtils().download(url_path, downPath, true, true, new RequestCallBack<File>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // total is not positive when the length is unknown, and the bar then stays at 0.
                // Multiplying before dividing keeps the long math exact: 512000 of 2048000 gives
                // 51200000 / 2048000 = 25.
                if (total > 0) {
                    int percent = (int) (current * 100 / total);
                    pb_base_pdf.setProgress(percent);
                    tv_progress_base_pdf.setText(percent + "%");
                }
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                Intent intent = new Intent(context, MuPDFActivity.class);
                // The viewer gets the file the callback reports, not downPath.
                intent.putExtra("path", responseInfo.result.getAbsolutePath());
                intent.putExtra("pdf_name", pdf_name);
                intent.putExtra("is_executer", "0");
                startActivity(intent);
                // Finishing here means going back from the viewer skips this progress screen.
                finish();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Shows the no-network state, whose reload button leads to onReloadClick below.
                loadNonet();
                ToastUtils.shortgmsg(context, getResources().getString(R.string.net_error));
            }
        });
    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        download();
    }

    @Override
    protected void onDestroy() {
        if (downHandler != null) {
            // Cancelling keeps the callbacks from updating views or starting the viewer after this
            // screen is gone.
            downHandler.cancel();
        }
        super.onDestroy();
    }
}
