/*
 * Shows one recheck task fetched by its id and, while the task status is "1", lets the user attach
 * photos and upload them. onCreate reads the task id and status from the Intent and the token from
 * SpUtils, binds the views, then getData sends an authorized GET. On errcode "200" the JSON in
 * "msg" becomes a RecheckDetailBean, and setData fills the header, the inspection result and the
 * problem list. In status "1" the right title button opens showImagePicker, and gallery or camera
 * results arrive in onActivityResult, which appends each path to photoPaths and a thumbnail to
 * ll_recheck_photo. The finish button posts photoPaths as a multipart upload, and addRecheckView
 * and its delete handler keep photoPaths and the thumbnail row in step.
 */
package com.mellezo.ejianli.fragment.daiban;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mellezo.R;
import com.mellezo.ejianli.bean.daiban.RecheckDetailBean;
import com.mellezo.ejianli.listener.DialogButtonOnClickListener;
import com.mellezo.ejianli.ui.BaseActivity;
import com.mellezo.ejianli.ui.PicFullScreenShowActivity;
import com.mellezo.ejianli.utils.AlbumUtils;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.JsonUtils;
import com.mellezo.ejianli.utils.MultipartRequest;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.TimeTools;
import com.mellezo.ejianli.utils.ToastUtils;
import com.mellezo.ejianli.utils.Util;
import com.mellezo.ejianli.utils.UtilLog;
import com.mellezo.ejianli.view.BasePopWindow;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 复检任务详情
 */
public class RecheckTaskDetailActivity extends BaseActivity {
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult, so the two
     * values must stay distinct.
     */
    private static final int TO_XIANGCE = 0, TO_ZHAOXIANGJI = 1;
    /**
     * status "1" is the only value that enables picking and uploading photos; token is read once
     * and sent as the Authorization header on both the detail request and the upload.
     */
    private String scene_recheck_task_id, status, token;
    private TextView tv_project_name, tv_location, tv_check_out, tv_check_name, tv_check_time, tv_recheck_time;
    private LinearLayout ll_problem, ll_recheck_contents, ll_recheck_photo;
    private TextView tv_recheck_finish;
    private TextView tv_is_hege;
    private RecheckDetailBean recheckDetailBean;
    private RecheckDetailBean.DetailBean recheckDetails;
    private LinearLayout ll_all;
    private BitmapUtils bitmapUtils;
    /**
     * Local paths of photos added in this session. Submitting needs at least one, and each entry
     * has a matching thumbnail in ll_recheck_photo.
     */
    private List<String> photoPaths = new ArrayList<String>();
    /**
     * Rebuilt from photoPaths on every submit, so a retried upload sends the current set.
     */
    private List<File> signFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_rechect_task_detail);
        // Must run before getData, which needs the task id and token this fills in.
        fetchIntent();
        // Views must be bound before setListener and before the request callbacks write into them.
        bindView();
        setListener();
        setBaseTitle("任务详情");
        getData();
    }

    private void fetchIntent() {
        scene_recheck_task_id = getIntent().getStringExtra("scene_recheck_task_id");
        status = getIntent().getStringExtra("status");
        token = SpUtils.getInstance(context).get("token", null);
    }

    private void bindView() {
        ll_all = (LinearLayout) findViewById(R.id.ll_all);
        tv_project_name = (TextView) findViewById(R.id.tv_project_name);
        tv_location = (TextView) findViewById(R.id.tv_location);
        tv_check_name = (TextView) findViewById(R.id.tv_check_name);//查验人
        tv_check_time = (TextView) findViewById(R.id.tv_check_time);//查验时间
        tv_check_out = (TextView) findViewById(R.id.tv_check_out);//查验结果
        ll_problem = (LinearLayout) findViewById(R.id.ll_problem);//问题
        ll_recheck_contents = (LinearLayout) findViewById(R.id.ll_recheck_contents);//复检内容
        tv_recheck_time = (TextView) findViewById(R.id.tv_recheck_time);//复检时间
        ll_recheck_photo = (LinearLayout) findViewById(R.id.ll_recheck_photo);//复检内容-照片
        tv_recheck_finish = (TextView) findViewById(R.id.tv_recheck_finish);//完成复检
        tv_is_hege = (TextView) findViewById(R.id.tv_is_hege);//是否合格
    }

    private void setListener() {
        tv_recheck_finish.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_recheck_finish:
                // photoPaths is created with the field, so the size check is what blocks an empty
                // upload.
                if (photoPaths != null && photoPaths.size() > 0) {
                    submit();
                } else {
                    ToastUtils.shortgmsg(this, "请添加图片！");
                }
                break;
        }
    }

    private void submit() {


        // Form fields sent alongside the file parts; the key is spelled as this endpoint expects
        // it.
        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("scene_rechcek_task_id", scene_recheck_task_id);

        signFile = new ArrayList<File>();
        for (int i = 0; i < photoPaths.size(); i++) {
            signFile.add(new File(photoPaths.get(i)));
        }

        // The dialog is dismissed in both the error and the success callback.
        final Dialog dialog = Util.createProgressDialog(context, "正在提交");
        dialog.show();

        // A new queue is made for each submit and stopped in either callback once the single
        // request has finished.
        final RequestQueue mQueue = Volley.newRequestQueue(context);
        MultipartRequest request = new MultipartRequest(ConstantUtils.updateBLRecheckTask, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtils.shortgmsg(context, "请检查网络连接是否异常");
                dialog.dismiss();
                mQueue.stop();
                Log.e("TAG", "" + error);
            }
        }, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                Log.e("tag", "返回的结果" + response);
                // Dismissed before parsing, so a malformed response cannot leave the dialog open.
                // Parse errors then show a failure toast.
                dialog.dismiss();
                mQueue.stop();


                try {
                    JSONObject json = new JSONObject(response.toString());
                    String str = json.getString("errcode");
                    String msg = json.getString("msg");
                    // errcode is compared as a string: "200" shows success and closes the screen,
                    // and any other code shows the server's msg text.
                    if ("200".equals(str)) {
                        ToastUtils.imgmsg(context, "成功", true);
                        finish();
                    } else {
                        ToastUtils.imgmsg(context, "" + msg, false);
                    }
                } catch (Exception e) {
                    ToastUtils.shortgmsg(context, "请求失败");
                }

            }
        }, "files", signFile, mParams) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Added to the multipart request the same way getData adds it to the GET.
                headers.put("Authorization", token);
                return headers;
            }
        };
        mQueue.add(request);
    }

    @Override
    public void onRight1Click() {
        super.onRight1Click();
        // Opens the album or camera chooser; setData labels this button only in status "1".
        showImagePicker();
    }

    private void getData() {
        String url = ConstantUtils.getBLRecheckTaskDetails;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("scene_recheck_task_id", scene_recheck_task_id);
        // Shows the loading state; each path below ends it with loadSuccess or loadNonet.
        loadStart();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadSuccess();
                UtilLog.e("tag", "" + responseInfo.result.toString());
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String str = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (str.equals("200")) {
                        // On success the "msg" field carries the detail JSON itself, not a
                        // message. A missing errcode or msg field ends in the JSONException catch,
                        // which shows the failed state and a toast.
                        recheckDetailBean = JsonUtils.ToGson(msg, RecheckDetailBean.class);
                        setData();
                    } else {
                        loadNonet();
                        ToastUtils.shortgmsg(context, "请求失败");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    loadNonet();
                    ToastUtils.shortgmsg(context, "请求失败");
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                loadNonet();
                ToastUtils.shortgmsg(context, "请求失败");
            }
        });

    }

    private void setData() {
        // The "" + prefixes below turn a null field into the text "null" instead of throwing.
        recheckDetails = recheckDetailBean.recheckDetails;
        tv_project_name.setText("" + recheckDetails.project_name);
        tv_location.setText("" + recheckDetails.address);

        tv_check_name.setText("" + recheckDetails.alias);
        // An empty date leaves the layout's default text in place.
        if (!TextUtils.isEmpty(recheckDetails.date)){
            tv_check_time.setText(recheckDetails.date);
        }
        // Any value other than "1", including null, is shown as failing.
        if ("1".equals(recheckDetails.checked)) {
            tv_check_out.setText("合格");
        } else {
            tv_check_out.setText("不合格");
        }
        if (recheckDetails.taskMimes != null && recheckDetails.taskMimes.size() > 0) {
            for (int i = 0; i < recheckDetails.taskMimes.size(); i++) {
                addProblemView(recheckDetails.taskMimes.get(i));
            }
        }
        // Any other status shows the stored recheck time and photos read-only and hides the finish
        // button.
        if ("1".equals(status)) {//待复检则可上传
            ll_recheck_contents.setVisibility(View.GONE);
            tv_recheck_finish.setVisibility(View.VISIBLE);
            setRight1Text("复检");
        } else {
            ll_recheck_contents.setVisibility(View.VISIBLE);
            tv_recheck_finish.setVisibility(View.GONE);
            setRight1Text("");
            if (!TextUtils.isEmpty(recheckDetails.recheck_time)) {
                // Only the first 17 characters of the parsed time are shown, so parseTime must
                // return at least that many.
                tv_recheck_time.setText(TimeTools.parseTime(recheckDetails.recheck_time).substring(0,17));
            }
            if (recheckDetails.recheckMimes != null && recheckDetails.recheckMimes.size() > 0) {
                for (int i = 0; i < recheckDetails.recheckMimes.size(); i++) {
                    // Server photos are normally http URLs, which addRecheckView shows without the
                    // long-press delete.
                    addRecheckView(recheckDetails.recheckMimes.get(i).mime);
                }
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String xiangce;
        // A cancelled pick or capture returns no data and is ignored.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case TO_XIANGCE:
                    String path = AlbumUtils.getAlbumPath(data, context);
                    // The path and its thumbnail are added together so the list and the row stay
                    // in step.
                    photoPaths.add(path);

                    addRecheckView(path);

                    // In status "1" this section starts hidden, so the first photo reveals it and
                    // stamps the current time as the recheck time.
                    ll_recheck_contents.setVisibility(View.VISIBLE);
                    tv_recheck_time.setText("" + TimeTools.getCurTime().substring(0, 17));
                    break;
                case TO_ZHAOXIANGJI:
                    Toast.makeText(getApplicationContext(), "拍摄成功", Toast.LENGTH_SHORT).show();
                    // AlbumUtils turns the camera result into a path that is handled like a
                    // gallery pick.
                    xiangce = AlbumUtils.getPhoto(data, context);
                    photoPaths.add(xiangce);
                    addRecheckView(xiangce);

                    ll_recheck_contents.setVisibility(View.VISIBLE);
                    tv_recheck_time.setText("" + TimeTools.getCurTime().substring(0, 17));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Adds one thumbnail to ll_recheck_photo. Each child's tag holds its index in the row, so the
     * delete handler can remove the right view.
     */
    private void addRecheckView(final String path) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_recheck_photo, null);
        ImageView image_view = (ImageView) view.findViewById(R.id.image_view);
        // This provisional tag is replaced by the renumbering loop at the end of the method.
        view.setTag(ll_recheck_photo.getChildCount() - 1);

        // Paths starting with "http" are server photos, loaded remotely with a fallback image and
        // never deletable; any other path is a local file.
        if (path.startsWith("http")) {
            bitmapUtils = new BitmapUtils(getApplicationContext());
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.ic_loading);
            bitmapUtils.display(image_view, path);
        } else {
            ImageLoader.getInstance().displayImage("file://" + path, image_view);
            image_view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Util.showDialog(context, "是否删除?", "是", "否", new DialogButtonOnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Removes only the first entry equal to this path, so if the
                                    // same photo was added twice one copy stays in the list.
                                    for (int i = 0; i < photoPaths.size(); i++) {
                                        if (photoPaths.get(i).equals(path)) {
                                            photoPaths.remove(i);
                                            break;
                                        }
                                    }
                                    // The tag is read when the delete is confirmed, so it holds
                                    // the index from the latest renumbering. Example: thumbnails
                                    // tagged 0, 1, 2; deleting tag 1 removes the middle child, and
                                    // the loop retags the rest 0, 1.
                                    int index = (int) view.getTag();
                                    ll_recheck_photo.removeViewAt(index);
                                    for (int i = 0; i < ll_recheck_photo.getChildCount(); i++) {
                                        ll_recheck_photo.getChildAt(i).setTag(i);
                                    }
                                }
                            }, new DialogButtonOnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            }
                    );
                    return true;
                }
            });
        }
        // Opens the full-screen viewer with a one-item list starting at index 0, for local and
        // remote photos alike.
        image_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> urlList = new ArrayList<String>();
                urlList.add(path);
                Intent imgintent = new Intent(context, PicFullScreenShowActivity.class);
                Bundle imgBundle = new Bundle();
                imgBundle.putSerializable("imgPath", (Serializable) urlList);
                imgBundle.putInt("startIndex", 0);
                imgintent.putExtras(imgBundle);
                startActivity(imgintent);
            }
        });
        ll_recheck_photo.addView(view);
        // Renumbers every child after the add, keeping each tag equal to the view's position.
        for (int i = 0; i < ll_recheck_photo.getChildCount(); i++) {
            ll_recheck_photo.getChildAt(i).setTag(i);
        }
    }

    /**
     * Adds one row per problem with its text and a remote image. Problem rows are never removed,
     * so unlike addRecheckView they carry no index tags.
     */
    private void addProblemView(final RecheckDetailBean.DetailBean.TaskMimeBean taskMimeBean) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_question, null);
        TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
        ImageView image_view = (ImageView) view.findViewById(R.id.image_view);
        tv_content.setText("" + taskMimeBean.content);
        // A new BitmapUtils is made per row, with ic_loading shown if the load fails.
        bitmapUtils = new BitmapUtils(getApplicationContext());
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.ic_loading);
        bitmapUtils.display(image_view, taskMimeBean.mime);

        image_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> urlList = new ArrayList<String>();
                // Like the thumbnails, each problem image opens the full-screen viewer alone,
                // starting at index 0.
                urlList.add(taskMimeBean.mime);
                Intent imgintent = new Intent(context, PicFullScreenShowActivity.class);
                Bundle imgBundle = new Bundle();
                imgBundle.putSerializable("imgPath", (Serializable) urlList);
                imgBundle.putInt("startIndex", 0);
                imgintent.putExtras(imgBundle);
                startActivity(imgintent);
            }
        });

        ll_problem.addView(view);
    }

    /**
     * Shows a centered popup whose labels and click listeners pair up by position: index 0 opens
     * the album and index 1 the camera.
     */
    protected void showImagePicker() {
        List<String> names = new ArrayList<String>();
        names.add("相册");
        names.add("拍照");
        List<View.OnClickListener> listenerList = new ArrayList<View.OnClickListener>();
        View.OnClickListener xiangce = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 打开相册
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, TO_XIANGCE);
            }
        };
        View.OnClickListener paizhao = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The camera is launched only when external storage reports MEDIA_MOUNTED;
                // otherwise a toast is shown instead.
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    ToastUtils.shortgmsg(context, "SD卡不可用！");
                } else {
                    Intent camera = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(camera, TO_ZHAOXIANGJI);
                }
            }
        };
        listenerList.add(xiangce);
        listenerList.add(paizhao);

        // The popup is 80% of the screen width, e.g. 1080 px gives (int) 864.0 = 864, with height
        // wrapping its content.
        int width = (int) (Util.getScreenWidth(context) * 0.8);
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        BasePopWindow pw = new BasePopWindow(context, names, null, listenerList, 2, width, height);
        pw.setBackgroudResouce(R.drawable.bg_add_construction_people);
        pw.showPWinParentCenter(ll_all);
        // The window is dimmed to 0.7 while the popup shows, and the dismiss listener restores it
        // to 1 however the popup is closed.
        Util.setScreenAlpha(RecheckTaskDetailActivity.this, 0.7f);
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.setScreenAlpha(RecheckTaskDetailActivity.this, 1f);
            }
        });
    }
}
