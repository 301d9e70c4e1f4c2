/*
 * Shows a grid of files that are all of one kind, picked by the "type" extra (the titles name 0 as
 * images, 1 video, 2 audio, 3 word, 4 pdf, 5 spreadsheets, 6 templates, 7 CAD). The urlList and
 * optional nameList extras are paired by index into MyFile entries that MyAdapter draws, with a
 * thumbnail for images and a fixed icon for other types. Tapping a cell opens the file according
 * to type: images in PicFullScreenShowActivity, video and audio through ACTION_VIEW, word,
 * spreadsheet and CAD files after a download to UtilVar.FILE_PARENT_PATH, pdf in BasePDFActivity
 * and templates in BaseShowWebViewActivity. Each downloaded path is stored in downPathList, and
 * onDestroy deletes those files.
 */
package com.mellezo.ejianli.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mellezo.R;
import com.mellezo.ejianli.adapter.BaseListAdapter;
import com.mellezo.ejianli.utils.StringUtil;
import com.mellezo.ejianli.utils.ToastUtils;
import com.mellezo.ejianli.utils.Util;
import com.mellezo.ejianli.utils.UtilLog;
import com.mellezo.ejianli.utils.UtilVar;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BaseShowFileListActivity extends BaseActivity {
    /**
     * The default -1 matches no case, so the title stays unset, cells get no icon and taps fall
     * through to the generic ACTION_VIEW branch.
     */
    private int type = -1;
    private boolean isSign = false;
    private GridView gv;
    /**
     * urlList must be present because initDatas reads its size; when nameList is non-empty it is
     * read at the same index as urlList.
     */
    private ArrayList<String> urlList;
    private ArrayList<String> nameList;
    private List<MyFile> fileList = new ArrayList<MyFile>();
    private String downPath;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setViewTitle(R.layout.base_img_show);
        fetchIntent();
        bindViews();
        initDatas();
    }

    private void fetchIntent() {
        Intent intent = getIntent();
        type = intent.getIntExtra("type", -1);
        urlList = intent.getStringArrayListExtra("urlList");
        nameList = intent.getStringArrayListExtra("nameList");
        isSign = intent.getBooleanExtra("isSign", false);
    }

    private void bindViews() {
        gv = (GridView) findViewById(R.id.gv_base_img_show);
    }

    /**
     * Stores the screen size in UtilVar, which MyAdapter uses later to size each grid cell.
     */
    private void initDatas() {
        WindowManager wm = this.getWindowManager();
        UtilVar.screenWidth = wm.getDefaultDisplay().getWidth();
        UtilVar.screenHeight = wm.getDefaultDisplay().getHeight();
        switch (type) {
            case 0:
                setBaseTitle("图片展示");
                break;
            case 1:
                setBaseTitle("视频展示");
                break;
            case 2:
                setBaseTitle("音频展示");
                break;
            case 3:
                setBaseTitle("word展示");
                break;
            case 4:
                setBaseTitle("pdf展示");
                break;
            case 5:
                setBaseTitle("电子表格展示");
                break;
            case 6:
                setBaseTitle("模板展示");
                break;
            case 7:
                setBaseTitle("Cad展示");
                break;
        }
        int size = urlList.size();
        for (int i = 0; i < size; i++) {
            MyFile myFile = new MyFile();
            myFile.url = urlList.get(i);
            // If nameList is null or empty the names stay null and the adapter hides every label.
            if (nameList != null && nameList.size() > 0) {
                myFile.name = nameList.get(i);
            }
            fileList.add(myFile);

        }

        gv.setAdapter(new MyAdapter(context, fileList));
        // Creates the "/dhyt/file/" directory under external storage when it does not exist yet.
        downPath = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/dhyt/file/";
        File file = new File(downPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("正在下载...");

    }

    class MyAdapter extends BaseListAdapter<MyFile> {
        /**
         * Configured once per adapter: the placeholder shown while a thumbnail loads depends on
         * type, and only type 0 also sets a failure image.
         */
        BitmapUtils bitmapUtils;

        public MyAdapter(Context context, List<MyFile> list) {
            super(context, list);
            bitmapUtils = new BitmapUtils(context);
            switch (type) {
                case 0:
                    bitmapUtils.configDefaultLoadingImage(R.drawable.history_jpg);
                    bitmapUtils.configDefaultLoadFailedImage(R.drawable.notpivture);
                    break;
                case 1:
                    bitmapUtils.configDefaultLoadingImage(R.drawable.history_wav);
                    break;
                case 2:
                    bitmapUtils.configDefaultLoadingImage(R.drawable.history_mp3);
                    break;
                case 3:
                    bitmapUtils.configDefaultLoadingImage(R.drawable.history_doc);
                    break;
                case 4:
                    bitmapUtils.configDefaultLoadingImage(R.drawable.history_pdf);
                    break;
                case 5:
                    bitmapUtils.configDefaultLoadingImage(R.drawable.history_xls);
                    break;
                case 6:
                    bitmapUtils.configDefaultLoadingImage(R.drawable.history_html);
                    break;
                case 7:
                    bitmapUtils.configDefaultLoadingImage(R.drawable.history_cad);
                    break;
            }
        }

        /**
         * Reassigned on every getItemView call, so it always holds the holder of the row currently
         * being bound.
         */
        ViewHolder viewHolder = null;

        @Override
        public View getItemView(final int position, View convertView, android.view.ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.base_iv, null);
                // Fits four cells across: with screenWidth 1080 and dip2px giving 30 for 10 and 60
                // for 20, width is 270 − 30 = 240 and height is (270 + 60) × 4 / 3 = 440.
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(UtilVar.screenWidth / 4 - Util.dip2px(context, 10), (UtilVar.screenWidth / 4 + Util.dip2px(context, 20)) * 4 / 3);
                convertView.setLayoutParams(params);
                viewHolder = new ViewHolder();
                viewHolder.iv = (ImageView) convertView.findViewById(R.id.iv_base);
                viewHolder.tv_name = (TextView) convertView.findViewById(R.id.base_file_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            MyFile file = list.get(position);
            viewHolder.iv.setTag(position);
            // Copied into finals so the click listener below keeps this row's URL and name.
            final String path = file.url;
            final String fileName = file.name;
            // Both branches set visibility because recycled cells may still show the previous
            // file's label.
            if (StringUtil.isNullOrEmpty(fileName)) {
                viewHolder.tv_name.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.tv_name.setVisibility(View.VISIBLE);
                viewHolder.tv_name.setText(fileName);
            }
            switch (type) {
                case 0:
                    if (path.startsWith("http")) {
                        bitmapUtils.display(viewHolder.iv, path);
                    } else {
                        ImageLoader.getInstance().displayImage("file://" + path, viewHolder.iv);

                    }
                    break;
                case 1:
                    // Non-image types show a fixed icon for their kind instead of loading the URL.
                    viewHolder.iv.setImageResource(R.drawable.history_wav);
                    break;
                case 2:
                    viewHolder.iv.setImageResource(R.drawable.history_mp3);
                    break;
                case 3:
                    viewHolder.iv.setImageResource(R.drawable.history_doc);
                    break;
                case 4:
                    viewHolder.iv.setImageResource(R.drawable.history_pdf);
                    break;
                case 5:
                    viewHolder.iv.setImageResource(R.drawable.history_xls);
                    break;
                case 6:
                    viewHolder.iv.setImageResource(R.drawable.history_html);
                    break;
                case 7:
                    viewHolder.iv.setImageResource(R.drawable.history_cad);
                    break;
            }
            // A new listener is set on each bind so a recycled cell opens its current file, not
            // the one it showed before.
            viewHolder.iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (type == 0) {
                        Intent imgintent = new Intent(context, PicFullScreenShowActivity.class);
                        Bundle imgBundle = new Bundle();
                        // The full urlList goes along with startIndex, so the viewer opens at the
                        // tapped image and can move through all of them.
                        imgBundle.putSerializable("imgPath", urlList);
                        imgBundle.putInt("startIndex", position);
                        UtilLog.e("tag", "点击的位置" + position);
                        imgintent.putExtras(imgBundle);
                        startActivity(imgintent);
                    } else if (type == 1) {

                        Intent intent1 = new Intent(Intent.ACTION_VIEW);
                        intent1.setDataAndType(Uri.parse(path), "video/*");
                        startActivity(intent1);

                    } else if (type == 2) {

                        Intent intent1 = new Intent(Intent.ACTION_VIEW);
                        intent1.setDataAndType(Uri.parse(path), "audio/MP3");
                        startActivity(intent1);

                    } else if (type == 3 || type == 5 || type == 7) {

                        HttpUtils httpUtils = new HttpUtils();
                        // Word, spreadsheet and CAD files are first downloaded; the parent
                        // directory is created when missing, and any older file with the name
                        // StringUtil.getHtmlName gives for this URL is deleted so a fresh copy is
                        // fetched.
                        File parentFile = new File(UtilVar.FILE_PARENT_PATH);
                        if (!parentFile.exists()) {
                            parentFile.mkdirs();
                        }
                        final String downPath = UtilVar.FILE_PARENT_PATH + "/" + StringUtil.getHtmlName(path);
                        File downFile = new File(downPath);
                        if (downFile.exists()) {
                            downFile.delete();
                        }
                        // Stays on screen until onFailure or onSuccess dismisses it.
                        final Dialog dialog = Util.createProgressDialog(context, "正在下载...");
                        dialog.show();
                        // The two true flags are xUtils' autoResume and autoRename options for
                        // this download.
                        httpUtils.download(path, downPath, true, true, new RequestCallBack<File>() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onLoading(long total, long current, boolean isUploading) {
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {

                                // On failure nothing is added to downPathList, so onDestroy has
                                // nothing to delete for this attempt.
                                dialog.dismiss();
                                ToastUtils.shortgmsg(context, context.getResources().getString(R.string.net_error));

                            }

                            @SuppressWarnings("deprecation")
                            @Override
                            public void onSuccess(ResponseInfo<File> responseInfo) {
                                // With auto-rename the file may be saved under another name, so
                                // the path actually written is used from here on.
                                String downPath = responseInfo.result.getAbsolutePath();

                                // Recorded so onDestroy deletes the local copy when the screen
                                // closes.
                                downPathList.add(downPath);
                                UtilLog.e("tag", "当前下载的path" + downPath);
                                dialog.dismiss();
                                // The MIME type follows the file kind; FLAG_ACTIVITY_NEW_TASK is
                                // added because the intent is started through
                                // Util.openSanfangIntent with the context passed in, not through
                                // startActivity.
                                if (type == 3) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    Uri uri = Uri.fromFile(new File(downPath));
                                    intent.setDataAndType(uri, "application/msword");
                                    Util.openSanfangIntent(context, intent);
                                } else if (type == 5) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    Uri uri = Uri.fromFile(new File(downPath));
                                    intent.setDataAndType(uri, "application/vnd.ms-excel");
                                    Util.openSanfangIntent(context, intent);
                                } else if (type == 7) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    Uri uri = Uri.fromFile(new File(downPath));
                                    intent.setDataAndType(uri, "application/x-autocad");
                                    Util.openSanfangIntent(context, intent);
                                }
                            }
                        });

                    } else if (type == 4) {

                        // PDF files are handed to BasePDFActivity with the URL and the display
                        // name, which is null when no nameList was passed.
                        Intent intent1 = new Intent(context, BasePDFActivity.class);
                        intent1.putExtra("url_path", path);
                        intent1.putExtra("pdf_name", fileName);
                        startActivity(intent1);

                    } else if (type == 6) {

                        // Templates open as web pages in BaseShowWebViewActivity under a fixed
                        // title.
                        Intent intent1 = new Intent(context, BaseShowWebViewActivity.class);
                        intent1.putExtra("url", path);
                        intent1.putExtra("title", "网页浏览");
                        startActivity(intent1);
                    } else {
                        // Covers any type outside 0 to 7, including the default -1, by handing the
                        // raw URL to Util.openSanfangIntent.
                        Intent intent1 = new Intent();
                        intent1.setAction(android.content.Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse(path);
                        intent1.setData(content_url);
                        Util.openSanfangIntent(context, intent1);

                    }
                }
            });

            return convertView;
        }

        class ViewHolder {
            ImageView iv;
            TextView tv_name;
        }
    }

    /**
     * One grid entry; name stays null when the caller passes no names.
     */
    class MyFile implements Serializable {
        String url;
        String name;
    }

    private final int TO_PDF = 0;
    private Dialog selectDialog;
    private ProgressDialog progressDialog;

    /**
     * Deletes every file this screen downloaded, skipping paths that no longer exist, so the
     * copies do not stay in the download folder.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (downPathList != null && downPathList.size() > 0) {
            for (String path : downPathList) {
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Filled by download callbacks and read only in onDestroy.
     */
    private List<String> downPathList = new ArrayList<String>();

    /**
     * Adapter for a plain list of strings, one text row per string.
     */
    class TypeAdapter extends BaseListAdapter<String> {

        public TypeAdapter(Context context, List<String> list) {
            super(context, list);
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.base_item_tv, null);
                viewHolder = new ViewHolder();
                viewHolder.tv = (TextView) convertView.findViewById(R.id.tv_base_item_tv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tv.setText(list.get(position));
            return convertView;
        }

        class ViewHolder {
            TextView tv;
        }

    }


}
