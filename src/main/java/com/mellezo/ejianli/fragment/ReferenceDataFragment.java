/*
 * Shows the top level of the reference library as a list fetched from the server, and lets the
 * user open a folder, download a file or view a file already downloaded. initView binds the list,
 * sets the title and starts getData, and onReloadClick runs getData again. getData sends the saved
 * token, reads the JSON envelope and hands the parsed references to MyAdapter. Each folder row
 * opens ReferenceDataActivity for that folder's children. Each file row keeps a local copy under
 * UtilVar.FILE_PARENT_PATH, and every local path built from the server's url is first checked with
 * isInFileParentPath.
 */
package com.mellezo.ejianli.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellezo.R;
import com.mellezo.ejianli.adapter.BaseListAdapter;
import com.mellezo.ejianli.ui.datamanagement.ReferenceDataActivity;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.JsonUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.ToastUtils;
import com.mellezo.ejianli.utils.Util;
import com.mellezo.ejianli.utils.UtilLog;
import com.mellezo.ejianli.utils.UtilVar;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功    能：参考资料界面
 */
public class ReferenceDataFragment extends BaseFragment {
    private View view;
    private ListView lv;

    @Override
    public View initView() {
        view = createViewTitleAndLoad(R.layout.base_listview);
        // Views are bound before getData starts, since the success callback writes the adapter
        // into lv.
        bindViews();
        bindListener();
        initData();
        getData();
        return view;
    }

    @Override
    public void initData() {
        setBaseTitle("参考资料");
    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        getData();
    }

    /**
     * Requests level 1 of system 0 with the saved token as the Authorization header. The reply's
     * errcode is compared as text with "200", and its msg field, read as a string, is parsed again
     * as the RequstResult payload.
     */
    private void getData() {
        loadStart();//开始加载
        Util.createProgressDialog(context, null);
        String token = SpUtils.getInstance(context).get("token", null);
        String url = ConstantUtils.getRefAdminLists;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("system", "0");
        params.addQueryStringParameter("level", "1");
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();

            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                UtilLog.e("tag", "返回错误" + arg1);
                // A transport failure shows the same no-network state as a reply that is not valid
                // JSON.
                loadNonet();//加载无网络
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                UtilLog.e("tag", arg0.result);
                try {
                    JSONObject json = new JSONObject(arg0.result);
                    String str = json.getString("errcode");
                    String msg = json.getString("msg");
                    // The loading state ends before the errcode check, so loadNoData below can
                    // still replace it with the no-data state.
                    loadSuccess();
                    if (str.equals("200")) {
                        RequstResult requstResult = JsonUtils.ToGson(msg, RequstResult.class);
                        // A missing or empty references list leaves lv without an adapter and
                        // shows the no-data state.
                        if (requstResult.references != null && requstResult.references.size() > 0) {
                            lv.setAdapter(new MyAdapter(context, requstResult.references));
                        } else {
                            loadNoData();
                        }

                    } else {
                        // For any errcode other than "200", msg is treated as a readable error
                        // text and toasted.
                        ToastUtils.shortgmsg(context, msg);
                        loadNoData();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadNonet();//加载无网络
                }
            }
        });
    }

    /**
     * Gson target for the msg payload. Each File is one row; is_file picks folder or file
     * handling, and url serves both as the download address and as a path relative to
     * FILE_PARENT_PATH.
     */
    class RequstResult implements Serializable {
        public List<File> references;

        class File implements Serializable {
            public int level;
            public String reference_id;
            public String parent_reference_id;
            public String name;
            public int is_file;
            public String url;
        }
    }

    private void bindListener() {


    }

    /**
     * Resolves both the storage root and the candidate to canonical form, which removes "." and
     * ".." segments and follows links, and accepts the candidate only when it starts with the
     * root. The separator is appended so that root /a/ref does not match /a/ref2/x.pdf. For
     * example, root /a/ref with url "../x.pdf" resolves to /a/x.pdf and is rejected. Any
     * IOException counts as outside.
     */
    private boolean isInFileParentPath(String path) {
        try {
            String base = new java.io.File(UtilVar.FILE_PARENT_PATH).getCanonicalPath();
            if (!base.endsWith(java.io.File.separator)) {
                base = base + java.io.File.separator;
            }
            String target = new java.io.File(path).getCanonicalPath();
            return target.startsWith(base);
        } catch (java.io.IOException e) {
            return false;
        }
    }

    private void bindViews() {
        lv = (ListView) view.findViewById(R.id.lv_base_listview);
    }

    /**
     * Builds one row per reference. It relies on the list and context inherited from
     * BaseListAdapter.
     */
    class MyAdapter extends BaseListAdapter<RequstResult.File> {
        public MyAdapter(Context context, List<RequstResult.File> list) {
            super(context, list);
        }

        @Override
        public View getItemView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows keep the listeners and visibility of their previous item, so both
            // branches below set the icons, the visibility and the row click handler explicitly.
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_reference_data, null);
                holder.iv_file_icon = (ImageView) convertView.findViewById(R.id.iv_file_icon);
                holder.tv_reference_data = (TextView) convertView.findViewById(R.id.tv_reference_data);
                holder.iv_right_icon = (ImageView) convertView.findViewById(R.id.iv_right_icon);
                holder.tv_look = (TextView) convertView.findViewById(R.id.tv_look);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final RequstResult.File file = list.get(position);

            //0文件夹；1文件
            if (file.is_file == 0) {
                holder.iv_file_icon.setImageResource(R.drawable.reference_folder_red);
                holder.iv_right_icon.setVisibility(View.VISIBLE);
                holder.iv_right_icon.setImageResource(R.drawable.right_arrow);
                holder.iv_right_icon.setOnClickListener(null);
                holder.iv_right_icon.setClickable(false);
                holder.tv_look.setVisibility(View.GONE);

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ReferenceDataActivity.class);
                        // The child screen is asked for level 2, with this folder's id as the
                        // parent and its name as the title.
                        intent.putExtra("level", "2");
                        intent.putExtra("is_from_project", false);
                        intent.putExtra("parent_reference_id", file.reference_id);//父目录 id
                        intent.putExtra("title", file.name);//title
                        startActivity(intent);
                    }
                });

            } else {
                holder.iv_file_icon.setImageResource(R.drawable.reference_file_pic);
                // File rows must drop a folder click handler left on a recycled view.
                convertView.setOnClickListener(null);
                holder.iv_right_icon.setImageResource(R.drawable.reference_data_download);

                // The "look" text shows only when a copy already exists at the confined path.
                // Otherwise the download icon shows.
                if (isInFileParentPath(UtilVar.FILE_PARENT_PATH + "/" + file.url)
                        && Util.isFilePathExist(UtilVar.FILE_PARENT_PATH + "/" + file.url)) {
                    holder.tv_look.setVisibility(View.VISIBLE);
                    holder.iv_right_icon.setVisibility(View.GONE);
                } else {
                    holder.tv_look.setVisibility(View.GONE);
                    holder.iv_right_icon.setVisibility(View.VISIBLE);
                }
                holder.iv_right_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HttpUtils utils = new HttpUtils();

                        // The root is created on demand, so the download has a directory to write
                        // into.
                        java.io.File parentFile = new java.io.File(UtilVar.FILE_PARENT_PATH);
                        if (!parentFile.exists()) {
                            parentFile.mkdirs();
                        }
                        final String downPath = UtilVar.FILE_PARENT_PATH + "/" + file.url;
                        // A url that resolves outside the root is refused with the generic
                        // network-error toast, before anything is deleted or written.
                        if (!isInFileParentPath(downPath)) {
                            ToastUtils.shortgmsg(context, context.getResources().getString(R.string.net_error));
                            return;
                        }
                        java.io.File downFile = new java.io.File(downPath);
                        if (downFile.exists()) {//如果文件存在,删除它,所有从服务器上重新下载
                            downFile.delete();
                        }
                        final Dialog dialog = Util.createProgressDialog(context, "正在下载...");
                        dialog.show();
                        // Downloads file.url with resume on and auto-rename off, so the file lands
                        // exactly at downPath, which is the path the visibility check above looks
                        // for.
                        utils.download(file.url, downPath, true, false, new RequestCallBack<java.io.File>() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onLoading(long total, long current, boolean isUploading) {

                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                dialog.dismiss();
                                ToastUtils.shortgmsg(context, context.getResources().getString(R.string.net_error));
                            }

                            @Override
                            public void onSuccess(ResponseInfo<java.io.File> responseInfo) {
                                UtilLog.e("tag", "当前下载的path" + downPath);
                                dialog.dismiss();
                                notifyDataSetChanged();//重新更新一下界面,否则提示重新下载
                            }
                        });
                    }
                });

                // Util.getFileType maps the url to a numeric kind. Kinds 3, 5 and 7 open the local
                // copy through a file Uri with the Word, Excel or AutoCAD MIME type.
                holder.tv_look.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int type = Util.getFileType(file.url);
                        String downPath = UtilVar.FILE_PARENT_PATH + "/" + file.url;
                        // A path outside the root does nothing, with no message.
                        if (!isInFileParentPath(downPath)) {
                            return;
                        }
                        if (type == 3) {  //   3是doc
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Uri uri = Uri.fromFile(new java.io.File(downPath));
                            intent.setDataAndType(uri, "application/msword");
                            Util.openSanfangIntent(context, intent);

                        } else if (type == 5) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Uri uri = Uri.fromFile(new java.io.File(downPath));
                            intent.setDataAndType(uri, "application/vnd.ms-excel");
                            Util.openSanfangIntent(context, intent);

                        } else if (type == 7) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Uri uri = Uri.fromFile(new java.io.File(downPath));
                            intent.setDataAndType(uri, "application/x-autocad");
                            Util.openSanfangIntent(context, intent);

                        } else {
                            // Any other kind passes file.url itself, not the local copy, to a VIEW
                            // intent with no MIME type.
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            Uri content_url = Uri.parse(file.url);
                            intent.setData(content_url);
                            Util.openSanfangIntent(context, intent);
                        }
                    }
                });
            }
            // The name is set after both branches, so folder and file rows alike show it.
            holder.tv_reference_data.setText(file.name);
            return convertView;
        }
    }

    static class ViewHolder {
        private ImageView iv_file_icon;
        private TextView tv_reference_data;
        private ImageView iv_right_icon;
        private TextView tv_look;
    }
}
