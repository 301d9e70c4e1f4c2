/*
 * Shows a scene inspection template as an expandable list of groups and their second-level items,
 * lets the user fill in each item according to its check_desc type, and sends the answers to a
 * server or to a local draft. onCreate fetches the template over HTTP when a scene_task_list_id is
 * passed, or parses it from the AddTelmplateCaChe draft in the intent; with neither it finishes.
 * Every input handler writes straight into the shared tamplateDesc list, which the adapter reads
 * for each row and which updateSceneTaskInfo, addSceneTaskInfo and saveLocalData walk to build
 * their payloads. Photo and name pickers return through onActivityResult, keyed by group and child
 * position. AMap location fixes keep loc_x and loc_y current so a path point can be posted after a
 * new task is added.
 */
package com.mellezo.ejianli.ui.siteManagement;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellezo.R;
import com.mellezo.ejianli.bean.SceneTemlateDes;
import com.mellezo.ejianli.bean.TemAddPicInfo;
import com.mellezo.ejianli.ui.BaseActivity;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.DataBaseUtil;
import com.mellezo.ejianli.utils.JsonUtils;
import com.mellezo.ejianli.utils.SelectedViewUtil;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.TimeTools;
import com.mellezo.ejianli.utils.ToastUtils;
import com.mellezo.ejianli.utils.Util;
import com.mellezo.ejianli.utils.UtilLog;
import com.mellezo.ejianli.view.TimePickerView;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AMapLocationListener so initMap can register the activity itself for fixes. Because
 * bindListener passes this to setOnClickListener and onClick calls super.onClick, BaseActivity
 * must already act as a click listener; the switch below only handles the submit and save buttons.
 */
public class TemplateDetailActivity extends BaseActivity implements AMapLocationListener {

    /**
     * Gets a placeholder adapter in initData, then a new AddTemplateAdapter each time template
     * data arrives.
     */
    private ExpandableListView elv_note;
    /**
     * Read from SpUtils in fetchIntent and sent as the Authorization header on every request this
     * activity makes.
     */
    private String token;

    /**
     * Parsed template. On both load paths its tamplateDesc list becomes the same object as the
     * field below, and saveLocalData assigns it back before serializing the whole template.
     */
    private SceneTemlateDes sceneTemlateDes;
    /**
     * Starts empty so the placeholder adapter set in initData reports zero groups before any data
     * has loaded.
     */
    private List<SceneTemlateDes.Tamplate> tamplateDesc = new ArrayList<>();
    private AddTemplateAdapter addTemplateAdapter;
    private String scene_template_id;
    private String scene_task_id;
    private TextView tv_submit;
    /**
     * When non-null, onCreate loads from the server and the submit button updates an existing
     * task; when null, the cached draft path and addSceneTaskInfo are used.
     */
    private String scene_task_list_id;
    private String project_id;
    /**
     * Draft passed in the intent. Non-null selects the offline load path in onCreate and the add
     * path in onClick, and saveLocalData copies its identifying fields into the record it saves.
     */
    private AddTelmplateCaChe addTelmplateCaChe;
    private String project_group_id;
    private LinearLayout ll_content;
    /**
     * Read from SpUtils under "PROJECT_IS_FINISH"; when true, initData hides submit and
     * getChildView disables every input.
     */
    private boolean is_project_finish;
    /**
     * Status string from the intent. "3" or "4" picks the checked-info URL in getData, hides
     * submit, and makes rows read-only; "4" alone hides a few more controls.
     */
    private String status;
    /**
     * Cleared at the start of each submit and refilled with one UploadData per item, then
     * serialized as the "infos" body parameter.
     */
    private List<UploadData> infos = new ArrayList<>();
    /**
     * Request code for the photo picker; onActivityResult uses it to tell photo results from name
     * results.
     */
    private int ADDPIC = 1;
    /**
     * Request code for SceneListsByIdActivity, whose "name" extra becomes an item's result.
     */
    private int ADDNAME = 2;
    private TextView tv_save;
    /**
     * Forwarded from the intent; after a successful add its BaoCaChe row is deleted, and
     * saveLocalData passes it on to the main screen.
     */
    private String bao_id;
    /**
     * Sequence of the last edit box that received ACTION_UP; "-1" matches no row. getChildView
     * compares it with each box's tag to restore focus after rows are rebuilt.
     */
    private String mTouchItemPosition = "-1";
    public AMapLocationClientOption mLocationOption = null;
    private AMapLocationClient mlocationClient = null;
    /**
     * Set only by a successful fix in onLocationChanged; stays 0.0 until the first fix, and
     * addPath sends whatever value it holds.
     */
    private double loc_x;    //纬度
    private double loc_y; //经度
    /**
     * Reset to null whenever the time picker opens, so its confirm button can tell whether the
     * wheel was moved.
     */
    private String newTime = null;
    /**
     * Divider made visible together with the save button on the draft path only.
     */
    private View v_line;

    /**
     * 根据控件的ID正确的识别是否点击的是EditText并且EditText能够进行上下滚动
     *
     * @param editText
     * @return true：（不消费，上下滑动消费掉）
     */
    private boolean canVerticalScroll(EditText editText) {
        //滚动的距离
        int scrollY = editText.getScrollY();
        //控件内容的总高度
        int scrollRange = editText.getLayout().getHeight();
        //控件实际显示的高度
        int scrollExtent = editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom();
        //控件内容总高度与实际显示高度的差值
        int scrollDifference = scrollRange - scrollExtent;
        // A zero difference means the content exactly fills the box, so there is nothing to
        // scroll.
        if (scrollDifference == 0) {
            return false;
        }
        // Traced with layout height 400 and visible height 300, the difference is 100: scrollY 0
        // passes the second test (0 < 99), and scrollY 50 passes the first, so both return true.
        // Content shorter than the box gives a negative difference, for example -50: scrollY 0
        // fails both tests (0 > 0 and 0 < -51), so false.
        return (scrollY > 0) || (scrollY < scrollDifference - 1);
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // Order matters here: fetchIntent must fill status, token and ids before initData sets
        // submit visibility and before either load path runs. bindViews must run before initData
        // touches the views. initMap goes first so fixes can arrive while the user fills the form.
        setViewTitleAndLoad(R.layout.activity_template_detail);
        initMap();
        fetchIntent();
        bindViews();
        bindListener();
        initData();
        // Server path: getData replaces the adapter asynchronously once the response arrives.
        if (scene_task_list_id != null) {
            getData();
        } else {
            if (addTelmplateCaChe != null) {
                // Draft path: the template is parsed from the draft's JSON content, and the
                // draft's project and template ids replace the values fetchIntent read. The save
                // button and divider become visible only here, which is why saveLocalData can rely
                // on addTelmplateCaChe.
                sceneTemlateDes = JsonUtils.ToGson(addTelmplateCaChe.content, SceneTemlateDes.class);
                project_group_id = addTelmplateCaChe.project_group_id;
                project_id = addTelmplateCaChe.project_id;
                scene_template_id = addTelmplateCaChe.scene_template_id;
                tamplateDesc = sceneTemlateDes.tamplateDesc;
                addTemplateAdapter = new AddTemplateAdapter();
                elv_note.setAdapter(addTemplateAdapter);
                tv_save.setVisibility(View.VISIBLE);
                v_line.setVisibility(View.VISIBLE);
            } else {
                // Neither a list id nor a draft leaves nothing to show.
                finish();
            }
        }
    }

    private void getData() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        String url;
        // Status "3" or "4" reads from the checked-info endpoint; every other status reads the
        // plain task list description.
        if ("3".equals(status) || "4".equals(status)) {
            url = ConstantUtils.getSTCheckedInfo;
        } else {
            url = ConstantUtils.getSceneTaskListDes;
        }
        params.addQueryStringParameter("scene_task_list_id", scene_task_list_id);
        loadStart();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        loadSuccess();
                        UtilLog.e("tag", responseInfo.result.toString());
                        try {
                            JSONObject json = new JSONObject(responseInfo.result.toString());
                            String errcode = json.getString("errcode");
                            String msg = json.getString("msg");
                            // Success is the string "200" in errcode, and on success the msg field
                            // holds the template itself as a JSON string, which is parsed again
                            // into SceneTemlateDes.
                            if (errcode.equals("200")) {
                                sceneTemlateDes = JsonUtils.ToGson(msg, SceneTemlateDes.class);
                                tamplateDesc = sceneTemlateDes.tamplateDesc;
                                // A template that carries project_id updates the field used by the
                                // name picker, and its groups all start collapsed.
                                if (sceneTemlateDes.project_id != null) {
                                    project_id = sceneTemlateDes.project_id;
                                    addTemplateAdapter = new AddTemplateAdapter();
                                    elv_note.setAdapter(addTemplateAdapter);
                                } else {
                                    // Without a project_id, a template with exactly one group
                                    // expands it right away; with more, all stay collapsed.
                                    if (sceneTemlateDes.tamplateDesc.size() == 1) {
                                        addTemplateAdapter = new AddTemplateAdapter();
                                        elv_note.setAdapter(addTemplateAdapter);
                                        elv_note.expandGroup(0);
                                    } else {
                                        addTemplateAdapter = new AddTemplateAdapter();
                                        elv_note.setAdapter(addTemplateAdapter);
                                    }
                                }
                            } else {
                                // Any other errcode shows the no-data state; a JSON error only
                                // prints its stack trace.
                                loadNoData();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String message) {
                        // Network failure shows the no-network state and a toast.
                        loadNonet();
                        ToastUtils.imgmsg(context, "请检查网络", false);
                    }
                });
    }

    private void bindListener() {
        tv_submit.setOnClickListener(this);
        tv_save.setOnClickListener(this);
        // Keeps at most one group open. When group 2 of five expands, the loop collapses 0, 1, 3
        // and 4; the isGroupExpanded check tests the group that just expanded, so inside this
        // callback it holds for each i.
        elv_note.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                for (int i = 0; i < addTemplateAdapter.getGroupCount(); i++) {
                    if (groupPosition != i) {// 将其他条目关闭
                        if (elv_note.isGroupExpanded(groupPosition)) {
                            elv_note.collapseGroup(i);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_submit:
                // An existing task is updated; otherwise a draft is submitted as a new task. With
                // neither, the tap does nothing.
                if (scene_task_list_id != null) {
                    updateSceneTaskInfo();
                } else {
                    if (addTelmplateCaChe != null) {
                        addSceneTaskInfo();
                    }
                }
                break;
            case R.id.tv_save:
                // saveLocalData reads fields of addTelmplateCaChe, and the save button is made
                // visible only on the draft path in onCreate.
                saveLocalData();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Photo result: the group and child positions are the ones the row's photo button put into
        // its launching intent, and the picker must return them, since the -1 defaults would fail
        // in get().
        if (resultCode == RESULT_OK && requestCode == ADDPIC) {
            int groupPosition = data.getIntExtra("groupPosition", -1);
            int childPosition = data.getIntExtra("childPosition", -1);
            List<File> files = new ArrayList<>();
            List<TemAddPicInfo> piclist = (List<TemAddPicInfo>) data.getSerializableExtra("piclist");
            // The list is replaced rather than appended to, so photos removed in the picker
            // disappear from the item too.
            tamplateDesc.get(groupPosition).second_level.get(childPosition).myFiles = new ArrayList<>();
            if (piclist != null && piclist.size() > 0) {
                for (int i = 0; i < piclist.size(); i++) {
                    // ImageData is an inner class of SceneTemlateDes, so it is created through
                    // that instance. Its name is the last path segment, for example "b.jpg" from
                    // "/sdcard/a/b.jpg", and the submit methods later use that name as the
                    // multipart field key.
                    SceneTemlateDes.ImageData myData = sceneTemlateDes.new ImageData();
                    File tempFile = new File(piclist.get(i).path);
                    myData.name = tempFile.getName();
                    myData.content = piclist.get(i).content;
                    myData.path = piclist.get(i).path;
                    tamplateDesc.get(groupPosition).second_level.get(childPosition).myFiles.add(myData);
                    if (i == 0) {
                        UtilLog.e("tag", myData.name + "--" + myData.path + "--" + myData.content);
                    }
                }
            } else {
                // An empty or missing list leaves the item with an empty myFiles, which the submit
                // checks count as no photos.
                tamplateDesc.get(groupPosition).second_level.get(childPosition).myFiles.clear();
            }
            UtilLog.e("tag", tamplateDesc.get(groupPosition).second_level.get(childPosition).myFiles.size() + "--");
        } else if (resultCode == RESULT_OK && requestCode == ADDNAME) {
            String name = data.getStringExtra("name");
            int groupPosition = data.getIntExtra("groupPosition", -1);
            int childPosition = data.getIntExtra("childPosition", -1);
            tamplateDesc.get(groupPosition).second_level.get(childPosition).result = name;
            addTemplateAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Walks every item of every group in order, checks it, builds one UploadData per item,
     * attaches local photo files as multipart parts and posts everything. The first failed check
     * shows a toast and returns before any request, so nothing is sent partially.
     */
    private void updateSceneTaskInfo() {
        String url = ConstantUtils.updateSceneTaskInfo;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        // 每次提交重新收集，避免上次失败的数据重复提交
        infos.clear();
        List<File> files = new ArrayList<>();
        for (int i = 0; i < tamplateDesc.size(); i++) {
            for (int j = 0; j < tamplateDesc.get(i).second_level.size(); j++) {
                // Items whose sequence starts with "1.1." or "2.1." must have a non-empty result.
                // For example, sequence "1.1.3" with result "" produces the toast "请填写1.1.3" plus
                // the item's examine text, then returns.
                if ((tamplateDesc.get(i).second_level.get(j).sequence.startsWith("1.1.") && ("".equals(tamplateDesc.get(i).second_level.get(j).result) || tamplateDesc.get(i).second_level.get(j).result == null)) ||
                        (tamplateDesc.get(i).second_level.get(j).sequence.startsWith("2.1.") && ("".equals(tamplateDesc.get(i).second_level.get(j).result) || tamplateDesc.get(i).second_level.get(j).result == null))) {
                    ToastUtils.shortgmsg(context, "请填写" + tamplateDesc.get(i).second_level.get(j).sequence + tamplateDesc.get(i).second_level.get(j).examine);
                    UtilLog.e("tag", tamplateDesc.get(i).second_level.get(j).sequence);
                    return;
                }
                // This update payload carries scene_task_info_id for each item, which
                // addSceneTaskInfo does not set.
                UploadData uploadData = new UploadData();
                uploadData.scene_task_info_id = tamplateDesc.get(i).second_level.get(j).scene_task_info_id;
                uploadData.scene_template_info_id = tamplateDesc.get(i).second_level.get(j).scene_template_info_id;
                uploadData.check_desc = tamplateDesc.get(i).second_level.get(j).check_desc;
                // Edit-box items (check_desc "2") send their text, with null turned into "".
                if ("2".equals(tamplateDesc.get(i).second_level.get(j).check_desc)) {
                    if (tamplateDesc.get(i).second_level.get(j).result != null && !"".equals(tamplateDesc.get(i).second_level.get(j).result)) {
                        uploadData.result = tamplateDesc.get(i).second_level.get(j).result;
                    } else {
                        uploadData.result = "";
                    }
                } else if ("4".equals(tamplateDesc.get(i).second_level.get(j).check_desc)) {
                    // For check_desc "4", any checked value other than "1" or "2" is sent as "0",
                    // and no photo rule applies.
                    if (!"2".equals(tamplateDesc.get(i).second_level.get(j).checked) && !"1".equals(tamplateDesc.get(i).second_level.get(j).checked)) {
                        uploadData.checked = "0";
                    } else {
                        uploadData.checked = tamplateDesc.get(i).second_level.get(j).checked;
                        // A null or empty myFiles triggers the photo check in this branch. An
                        // empty list is what onActivityResult leaves after the picker returns
                        // nothing.
                        if (tamplateDesc.get(i).second_level.get(j).myFiles == null || tamplateDesc.get(i).second_level.get(j).myFiles.size() <= 0) {

                            if (!"1".equals(tamplateDesc.get(i).second_level.get(j).files)) {
                                ToastUtils.shortgmsg(context, tamplateDesc.get(i).second_level.get(j).sequence + tamplateDesc.get(i).second_level.get(j).examine + "需要添加照片");
                                return;
                            }

                        } else {
                            // With checked "2", every photo must carry a description: two photos
                            // whose second content is empty stop the submit with the "需要添加照片并写描述"
                            // toast.
                            for (int k = 0; k < tamplateDesc.get(i).second_level.get(j).myFiles.size(); k++) {
                                if (tamplateDesc.get(i).second_level.get(j).myFiles != null && tamplateDesc.get(i).second_level.get(j).myFiles.size() > 0) {
                                    if ("2".equals(tamplateDesc.get(i).second_level.get(j).checked) && TextUtils.isEmpty(tamplateDesc.get(i).second_level.get(j).myFiles.get(k).content)) {
                                        ToastUtils.shortgmsg(context, tamplateDesc.get(i).second_level.get(j).sequence + tamplateDesc.get(i).second_level.get(j).examine + "需要添加照片并写描述");
                                        return;
                                    }
                                } else {
                                    if (!"1".equals(tamplateDesc.get(i).second_level.get(j).files)) {
                                        ToastUtils.shortgmsg(context, tamplateDesc.get(i).second_level.get(j).sequence + tamplateDesc.get(i).second_level.get(j).examine + "需要添加照片");
                                        return;
                                    }
                                }
                            }
                        }
                    }
                    // Degree is sent only when the item is marked "2"; for "1" it stays null in
                    // the payload.
                    if (tamplateDesc.get(i).second_level.get(j).degree != null && "2".equals(tamplateDesc.get(i).second_level.get(j).checked)) {
                        uploadData.degree = tamplateDesc.get(i).second_level.get(j).degree;
                    }
                    // The item's result goes in unchanged for check_desc "4", even if null.
                    uploadData.result = tamplateDesc.get(i).second_level.get(j).result;
                } else {
                    uploadData.result = tamplateDesc.get(i).second_level.get(j).result;
                }
                // Every photo is listed in the item's files metadata by name and description. Only
                // paths not starting with "http" are also attached as file parts keyed by that
                // name, so photos already given as URLs are sent by name alone.
                if (tamplateDesc.get(i).second_level.get(j).myFiles != null && tamplateDesc.get(i).second_level.get(j).myFiles.size() > 0) {
                    for (int k = 0; k < tamplateDesc.get(i).second_level.get(j).myFiles.size(); k++) {
                        UploadFile myData = new UploadFile();
                        myData.name = tamplateDesc.get(i).second_level.get(j).myFiles.get(k).name;
                        myData.content = tamplateDesc.get(i).second_level.get(j).myFiles.get(k).content;
                        uploadData.files.add(myData);
                        UtilLog.e("tag", myData.content + "----path" + myData.name);
                        if (!tamplateDesc.get(i).second_level.get(j).myFiles.get(k).path.startsWith("http")) {
                            files.add(new File(tamplateDesc.get(i).second_level.get(j).myFiles.get(k).path));
                            params.addBodyParameter(myData.name, new File(tamplateDesc.get(i).second_level.get(j).myFiles.get(k).path));
                        }
                    }
                }
                infos.add(uploadData);
            }
        }
        // The whole answer set travels as one JSON string in "infos" next to the list id.
        params.addBodyParameter("scene_task_list_id", scene_task_list_id);
        params.addBodyParameter("infos", JsonUtils.toJSonStr(infos));
        UtilLog.e("tag", "----path" + JsonUtils.toJSonStr(infos));
        // The dialog is dismissed in both callbacks, whatever the outcome.
        final Dialog dialog = Util.createProgressDialog(context, "正在提交");
        dialog.show();
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        UtilLog.e("tag", "返回的结果" + responseInfo.result);
                        dialog.dismiss();
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            String errcode = json.getString("errcode");
                            String msg = json.getString("msg");
                            // Success shows the server message and opens the main site screen with
                            // status -1 and the current scene_task_id, then closes this screen;
                            // other errcodes only toast msg.
                            if (errcode.equals("200")) {
                                ToastUtils.imgmsg(context, msg, true);
                                Intent intent = new Intent(context, SiteManagementMainActivity.class);
                                intent.putExtra("status", -1);
                                intent.putExtra("scene_task_id", scene_task_id);
                                startActivity(intent);
                                finish();
                            } else {
                                ToastUtils.imgmsg(context, msg, false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String message) {
                        dialog.dismiss();
                        ToastUtils.imgmsg(context, "请检查网络连接是否异常", false);
                    }
                });

    }

    /**
     * Same checks and payload building as updateSceneTaskInfo, with two differences: no
     * scene_task_info_id is set, and every photo path is attached as a file part with no "http"
     * filter. After a successful add it also deletes the local draft and posts a location point.
     */
    private void addSceneTaskInfo() {
        String url = ConstantUtils.addSceneTaskInfo;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        // 每次提交重新收集，避免上次失败的数据重复提交
        infos.clear();
        List<File> files = new ArrayList<>();
        for (int i = 0; i < tamplateDesc.size(); i++) {
            for (int j = 0; j < tamplateDesc.get(i).second_level.size(); j++) {
                if ((tamplateDesc.get(i).second_level.get(j).sequence.startsWith("1.1.") && ("".equals(tamplateDesc.get(i).second_level.get(j).result) || tamplateDesc.get(i).second_level.get(j).result == null)) ||
                        (tamplateDesc.get(i).second_level.get(j).sequence.startsWith("2.1.") && ("".equals(tamplateDesc.get(i).second_level.get(j).result) || tamplateDesc.get(i).second_level.get(j).result == null))) {
                    ToastUtils.shortgmsg(context, "请填写" + tamplateDesc.get(i).second_level.get(j).sequence + tamplateDesc.get(i).second_level.get(j).examine);
                    UtilLog.e("tag", tamplateDesc.get(i).second_level.get(j).sequence);
                    return;
                }
                UploadData uploadData = new UploadData();
                uploadData.scene_template_info_id = tamplateDesc.get(i).second_level.get(j).scene_template_info_id;
                uploadData.check_desc = tamplateDesc.get(i).second_level.get(j).check_desc;
                if ("2".equals(tamplateDesc.get(i).second_level.get(j).check_desc)) {
                    if (tamplateDesc.get(i).second_level.get(j).result != null && !"".equals(tamplateDesc.get(i).second_level.get(j).result)) {
                        uploadData.result = tamplateDesc.get(i).second_level.get(j).result;
                    } else {
                        uploadData.result = "";
                    }
                } else if ("4".equals(tamplateDesc.get(i).second_level.get(j).check_desc)) {
                    if (!"2".equals(tamplateDesc.get(i).second_level.get(j).checked) && !"1".equals(tamplateDesc.get(i).second_level.get(j).checked)) {
                        uploadData.checked = "0";
                    } else {
                        uploadData.checked = tamplateDesc.get(i).second_level.get(j).checked;
                        // As in the update path, an empty photo list counts as missing here, the
                        // same as null.
                        if (tamplateDesc.get(i).second_level.get(j).myFiles == null || tamplateDesc.get(i).second_level.get(j).myFiles.size() <= 0) {
                            if (!"1".equals(tamplateDesc.get(i).second_level.get(j).files)) {
                                ToastUtils.shortgmsg(context, tamplateDesc.get(i).second_level.get(j).sequence + tamplateDesc.get(i).second_level.get(j).examine + "需要添加照片");
                                return;
                            }

                        } else {
                            for (int k = 0; k < tamplateDesc.get(i).second_level.get(j).myFiles.size(); k++) {
                                // With checked "2", each photo must have a non-empty description,
                                // as in the update path.
                                if ("2".equals(tamplateDesc.get(i).second_level.get(j).checked) && TextUtils.isEmpty(tamplateDesc.get(i).second_level.get(j).myFiles.get(k).content)) {
                                    ToastUtils.shortgmsg(context, tamplateDesc.get(i).second_level.get(j).sequence + tamplateDesc.get(i).second_level.get(j).examine + "需要添加照片并写描述");
                                    return;
                                }
                            }
                        }
                    }
                    if (tamplateDesc.get(i).second_level.get(j).degree != null && "2".equals(tamplateDesc.get(i).second_level.get(j).checked)) {
                        uploadData.degree = tamplateDesc.get(i).second_level.get(j).degree;
                    }
                    uploadData.result = tamplateDesc.get(i).second_level.get(j).result;
                } else {
                    uploadData.result = tamplateDesc.get(i).second_level.get(j).result;
                }
                if (tamplateDesc.get(i).second_level.get(j).myFiles != null && tamplateDesc.get(i).second_level.get(j).myFiles.size() > 0) {
                    for (int k = 0; k < tamplateDesc.get(i).second_level.get(j).myFiles.size(); k++) {
                        UploadFile myData = new UploadFile();
                        myData.name = tamplateDesc.get(i).second_level.get(j).myFiles.get(k).name;
                        myData.content = tamplateDesc.get(i).second_level.get(j).myFiles.get(k).content;
                        uploadData.files.add(myData);
                        files.add(new File(tamplateDesc.get(i).second_level.get(j).myFiles.get(k).path));
                        params.addBodyParameter(myData.name, new File(tamplateDesc.get(i).second_level.get(j).myFiles.get(k).path));
                    }
                }
                infos.add(uploadData);
            }
        }
        // The project and template ids come from the draft after onCreate copied them, or from the
        // intent and SpUtils otherwise.
        params.addBodyParameter("project_id", project_id);
        params.addBodyParameter("project_group_id", project_group_id);
        UtilLog.e("tag", scene_template_id + "--" + scene_task_id);
        params.addBodyParameter("scene_template_id", scene_template_id);
        // A missing scene_task_id is sent as the string "0".
        if (scene_task_id != null) {
            params.addBodyParameter("scene_task_id", scene_task_id);
        } else {
            params.addBodyParameter("scene_task_id", "0");
        }
        params.addBodyParameter("infos", JsonUtils.toJSonStr(infos));
        final Dialog dialog = Util.createProgressDialog(context, "正在提交");
        dialog.show();
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        UtilLog.e("tag", "返回的结果" + responseInfo.result);
                        dialog.dismiss();
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            String errcode = json.getString("errcode");
                            String msg = json.getString("msg");
                            // On success msg is JSON holding the new scene_task_id, parsed through
                            // Moban.
                            if (errcode.equals("200")) {
                                ToastUtils.imgmsg(context, "成功", true);
                                Moban moban = JsonUtils.ToGson(msg, Moban.class);
                                UtilLog.e("tag", "addTelmplateCaChe.local_id--" + addTelmplateCaChe.local_id + "--" + moban.scene_task_id);
                                // Deleting the draft row by local_id, and the BaoCaChe row when
                                // bao_id is set, happens inside its own try, so a database error
                                // is only printed and navigation still continues.
                                try {
                                    AddTelmplateCaChe cache = new AddTelmplateCaChe();
                                    cache.local_id = addTelmplateCaChe.local_id;
                                    DataBaseUtil.deleteCache(context, AddTelmplateCaChe.class, addTelmplateCaChe.local_id, "local_id");
                                    if (bao_id != null) {
                                        BaoCaChe baoCaChe = new BaoCaChe();
                                        baoCaChe.bao_id = bao_id;
                                        DataBaseUtil.deleteCache(context, BaoCaChe.class, bao_id, "bao_id");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Posts the latest fix; if no fix has arrived yet, loc_x and loc_y
                                // are still 0.0.
                                addPath(loc_x, loc_y);

                                Intent intent = new Intent(context, SiteManagementMainActivity.class);
                                intent.putExtra("status", -1);
                                // Unlike the update path, the main screen receives the id the
                                // server just returned.
                                intent.putExtra("scene_task_id", moban.scene_task_id);
                                startActivity(intent);
                                finish();
                            } else {
                                ToastUtils.imgmsg(context, msg, false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String message) {
                        dialog.dismiss();
                        ToastUtils.imgmsg(context, "请检查网络连接是否异常", false);
                    }
                });
    }

    /**
     * Holds only the scene_task_id read from a successful add response.
     */
    public class Moban implements Serializable {
        public String scene_task_id;
    }

    /**
     * Sets an empty adapter so the list has one before any data loads. Submit is hidden when the
     * project is finished, or when status is "3" or "4", and shown otherwise.
     */
    private void initData() {
        elv_note.setAdapter(new AddTemplateAdapter());
        setBaseTitle("添加模板");
        if (!is_project_finish) {
            if ("3".equals(status) || "4".equals(status)) {
                tv_submit.setVisibility(View.GONE);
            } else {
                tv_submit.setVisibility(View.VISIBLE);
            }
        } else {
            tv_submit.setVisibility(View.GONE);
        }
    }

    private void bindViews() {
        elv_note = (ExpandableListView) findViewById(R.id.elv_note);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        v_line = findViewById(R.id.v_line);
        tv_save = (TextView) findViewById(R.id.tv_save);
    }

    private void fetchIntent() {
        // Token, project_group_id and the finish flag come from SpUtils; everything else comes
        // from the launching intent, and any value may be null.
        token = SpUtils.getInstance(context).get("token", null);
        scene_template_id = getIntent().getStringExtra("scene_template_id");
        scene_task_id = getIntent().getStringExtra("scene_task_id");
        project_group_id = SpUtils.getInstance(context).get("project_group_id", null);
        project_id = getIntent().getStringExtra("project_id");
        scene_task_list_id = getIntent().getStringExtra("scene_task_list_id");
        addTelmplateCaChe = (AddTelmplateCaChe) getIntent().getSerializableExtra("addTelmplateCaChe");
        status = getIntent().getStringExtra("status");
        bao_id = getIntent().getStringExtra("bao_id");
        is_project_finish = SpUtils.getInstance(context).getBoolean("PROJECT_IS_FINISH", false);
        Log.e("tag", status + "status" + scene_task_id);
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Only a fix with error code 0 updates loc_x and loc_y; a failed fix is logged and leaves
        // the previous values in place. Fixes arrive every two seconds until onDestroy stops the
        // client.
        if (amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {
                amapLocation.getLocationType();
                loc_x = amapLocation.getLatitude();
                loc_y = amapLocation.getLongitude();
                amapLocation.getAccuracy();
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = new Date(amapLocation.getTime());
                df.format(date);
                UtilLog.e("tag", amapLocation.getLatitude() + "--" + amapLocation.getLongitude());
            } else {
                UtilLog.e("tag", "location Error, ErrCode:"
                        + amapLocation.getErrorCode() + ", errInfo:"
                        + amapLocation.getErrorInfo());
            }
        }
    }

    /**
     * True exactly when Long.parseLong accepts the string: "12345" gives true, while "12:30", ""
     * and null give false, because parseLong throws NumberFormatException for each of them.
     */
    public static boolean isValidLong(String str) {
        try {
            long l = Long.parseLong(str);
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

    /**
     * Reads tamplateDesc live on every call, so a change to the list shows after
     * notifyDataSetChanged or a new adapter. Groups are the template's top level and children are
     * each group's second_level items.
     */
    private class AddTemplateAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return tamplateDesc.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return tamplateDesc.get(groupPosition).second_level.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return tamplateDesc.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return tamplateDesc.get(groupPosition).second_level.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions, and hasStableIds below reports false to match.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            GroupHolder holer;
            // Group rows recycle convertView and keep their views in a GroupHolder tag.
            if (convertView == null) {
                holer = new GroupHolder();
                convertView = View.inflate(context,
                        R.layout.item_group_template, null);
                holer.tv_template_name = (TextView) convertView
                        .findViewById(R.id.tv_template_name);
                holer.iv_arrow = (ImageView) convertView
                        .findViewById(R.id.iv_arrow);
                holer.v_top = convertView.findViewById(R.id.v_top);
                holer.v_bottom = convertView.findViewById(R.id.v_bottom);
                convertView.setTag(holer);
            } else {
                holer = (GroupHolder) convertView.getTag();
            }
            // The top line shows when the group's child_data is "1"; otherwise it is made
            // INVISIBLE, so it still takes up space.
            if ("1".equals(tamplateDesc.get(groupPosition).child_data)) {
                holer.v_top.setVisibility(View.VISIBLE);
            } else {
                holer.v_top.setVisibility(View.INVISIBLE);
            }
            // A group with neither sequence nor examine is labelled "主节点"; otherwise the label is
            // sequence, a space, then examine.
            if (tamplateDesc.get(groupPosition).sequence == null && tamplateDesc.get(groupPosition).examine == null) {
                holer.tv_template_name.setText("主节点");
            } else {
                holer.tv_template_name.setText(tamplateDesc.get(groupPosition).sequence + " " + tamplateDesc.get(groupPosition).examine);
            }
            // An expanded group swaps the arrow drawable and shows the bottom line only if it has
            // children; a collapsed group never shows it.
            if (isExpanded) {
                holer.iv_arrow.setImageDrawable(getResources().getDrawable(
                        R.drawable.templete_close));
                if (tamplateDesc.get(groupPosition).second_level.size() > 0) {
                    holer.v_bottom.setVisibility(View.VISIBLE);
                } else {
                    holer.v_bottom.setVisibility(View.GONE);
                }
            } else {
                holer.iv_arrow.setImageDrawable(getResources().getDrawable(
                        R.drawable.templete_open));
                holer.v_bottom.setVisibility(View.GONE);
            }
            return convertView;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            // Child rows are inflated fresh on every call and convertView is ignored, so each
            // view's listeners and text watcher belong only to this group and child position.
            final AddTemplateHolder holder = new AddTemplateHolder();
            final View view = View.inflate(context, R.layout.item_template_five_type_detail, null);
            holder.ll_type_one = (LinearLayout) view.findViewById(R.id.ll_type_one);
            holder.tv_node_name_one = (TextView) view.findViewById(R.id.tv_node_name_one);
            holder.tv_standard = (TextView) view.findViewById(R.id.tv_standard);
            holder.tv_no_standard = (TextView) view.findViewById(R.id.tv_no_standard);
            holder.iv_add_pic = (ImageView) view.findViewById(R.id.iv_add_pic);
            holder.tv_qingwei = (TextView) view.findViewById(R.id.tv_qingwei);
            holder.tv_yiban = (TextView) view.findViewById(R.id.tv_yiban);
            holder.tv_yanzhong = (TextView) view.findViewById(R.id.tv_yanzhong);
            holder.ll_dragee = (LinearLayout) view.findViewById(R.id.ll_dragee);
            holder.ll_type_two = (LinearLayout) view.findViewById(R.id.ll_type_two);
            holder.tv_node_name_two = (TextView) view.findViewById(R.id.tv_node_name_two);
            holder.tv_node_name_three = (TextView) view.findViewById(R.id.tv_node_name_three);
            holder.ll_type_three = (LinearLayout) view.findViewById(R.id.ll_type_three);
            holder.tv_weather = (TextView) view.findViewById(R.id.tv_weather);
            holder.ll_type_four = (LinearLayout) view.findViewById(R.id.ll_type_four);
            holder.tv_node_name_four = (TextView) view.findViewById(R.id.tv_node_name_four);
            holder.iv_templete_time = (ImageView) view.findViewById(R.id.iv_templete_time);
            holder.tv_templete_time = (TextView) view.findViewById(R.id.tv_templete_time);
            holder.tv_danwei = (TextView) view.findViewById(R.id.tv_danwei);
            // The watcher already holds these positions from its constructor, so the update call
            // sets the same values again.
            holder.mTextWatcher = new MyTextWatcher(groupPosition, childPosition);
            holder.mTextWatcher.updatePosition(groupPosition, childPosition);
            holder.ll_type_five = (LinearLayout) view.findViewById(R.id.ll_type_five);
            holder.tv_tem_name = (TextView) view.findViewById(R.id.tv_tem_name);
            holder.tv_node_name_five = (TextView) view.findViewById(R.id.tv_node_name_five);
            view.setTag(holder);
            final EditText et_address = (EditText) view.findViewById(R.id.et_address);
            // The watcher is attached before the type-2 branch calls setText, so filling the box
            // from the model fires afterTextChanged, which writes the same text back into result.
            et_address.addTextChangedListener(holder.mTextWatcher);
            // The tag is the item's sequence; the touch listener and focus restore compare
            // sequences, so they work only when sequences differ between rows.
            et_address.setTag(tamplateDesc.get(groupPosition).second_level.get(childPosition).sequence);
            // check_desc must be an integer string; parseInt throws on null or any other text,
            // which would fail while rendering the row.
            int type = Integer.parseInt(tamplateDesc.get(groupPosition).second_level.get(childPosition).check_desc);
            // Status "3" or "4" disables the edit box and the rating buttons; the click handlers
            // below check the same status again.
            if ("3".equals(status) || "4".equals(status)) {
                et_address.setEnabled(false);
                holder.tv_standard.setClickable(false);
                holder.tv_no_standard.setClickable(false);
                holder.tv_qingwei.setClickable(false);
                holder.tv_yiban.setClickable(false);
                holder.tv_yanzhong.setClickable(false);
            } else {
                et_address.setEnabled(true);
                holder.tv_standard.setClickable(true);
                holder.tv_no_standard.setClickable(true);
                holder.tv_qingwei.setClickable(true);
                holder.tv_yiban.setClickable(true);
                holder.tv_yanzhong.setClickable(true);
            }
            // Type 4 is a pass/fail check: a standard and a non-standard button, three degree
            // buttons in ll_dragee, and a photo button. All five sections are hidden first and
            // then only this one is shown.
            if (type == 4) {
                holder.ll_type_one.setVisibility(View.GONE);
                holder.tv_node_name_one.setVisibility(View.GONE);
                holder.ll_type_two.setVisibility(View.GONE);
                holder.ll_type_three.setVisibility(View.GONE);
                holder.ll_type_four.setVisibility(View.GONE);
                holder.ll_type_five.setVisibility(View.GONE);
                holder.ll_type_one.setVisibility(View.VISIBLE);
                holder.tv_node_name_one.setVisibility(View.VISIBLE);
                holder.tv_node_name_one.setText(tamplateDesc.get(groupPosition).second_level.get(childPosition).sequence + " " + tamplateDesc.get(groupPosition).second_level.get(childPosition).examine);
                final List<View> views = new ArrayList<>();
                views.add(holder.tv_standard);
                views.add(holder.tv_no_standard);
                final List<View> degrees = new ArrayList<>();
                degrees.add(holder.tv_qingwei);
                degrees.add(holder.tv_yiban);
                degrees.add(holder.tv_yanzhong);
                // The first button toggles checked between "1" and "0"; the second toggles between
                // "2" and "0". From "0", tapping the second sets checked "2", degree "3" and
                // highlights the first degree button; tapping it again returns to "0" with degree
                // null and nothing highlighted.
                for (int i = 0; i < views.size(); i++) {
                    final int finalI = i;
                    final AddTemplateHolder finalNoteHolderOne = holder;
                    views.get(i).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!"3".equals(status) && !"4".equals(status)) {
                                if (finalI == 0) {
                                    if ("1".equals(tamplateDesc.get(groupPosition).second_level.get(childPosition).checked)) {
                                        tamplateDesc.get(groupPosition).second_level.get(childPosition).checked = "0";
                                        tamplateDesc.get(groupPosition).second_level.get(childPosition).degree = null;
                                        finalNoteHolderOne.ll_dragee.setVisibility(View.VISIBLE);
                                        SelectedViewUtil.selectedView(context, null, views,
                                                R.color.white, R.color.bg_red);
                                        SelectedViewUtil.selectedView(context, null, degrees,
                                                R.color.white, R.color.bg_red);
                                    } else {
                                        tamplateDesc.get(groupPosition).second_level.get(childPosition).checked = "1";
                                        tamplateDesc.get(groupPosition).second_level.get(childPosition).degree = null;
                                        // The degree row is hidden while an item is marked
                                        // standard and is visible in every other state.
                                        finalNoteHolderOne.ll_dragee.setVisibility(View.INVISIBLE);
                                        SelectedViewUtil.selectedView(context, views.get(finalI), views,
                                                R.color.white, R.color.bg_red);
                                        SelectedViewUtil.selectedView(context, null, degrees,
                                                R.color.white, R.color.bg_red);
                                    }
                                } else {
                                    if ("2".equals(tamplateDesc.get(groupPosition).second_level.get(childPosition).checked)) {
                                        tamplateDesc.get(groupPosition).second_level.get(childPosition).checked = "0";
                                        tamplateDesc.get(groupPosition).second_level.get(childPosition).degree = null;
                                        finalNoteHolderOne.ll_dragee.setVisibility(View.VISIBLE);
                                        SelectedViewUtil.selectedView(context, null, views,
                                                R.color.white, R.color.bg_red);
                                        SelectedViewUtil.selectedView(context, null, degrees,
                                                R.color.white, R.color.bg_red);
                                    } else {
                                        tamplateDesc.get(groupPosition).second_level.get(childPosition).checked = "2";
                                        tamplateDesc.get(groupPosition).second_level.get(childPosition).degree = "3";
                                        finalNoteHolderOne.ll_dragee.setVisibility(View.VISIBLE);
                                        SelectedViewUtil.selectedView(context, views.get(finalI), views,
                                                R.color.white, R.color.bg_red);
                                        SelectedViewUtil.selectedView(context, degrees.get(0), degrees,
                                                R.color.white, R.color.bg_red);
                                    }
                                }
                            }
                        }
                    });
                }
                // Opens the photo picker with the positions, the current checked value and the
                // item's photos; status "3" or "4" opens it as view-only. The result returns as
                // ADDPIC.
                holder.iv_add_pic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, TempleteAddPicActivity.class);
                        intent.putExtra("groupPosition", groupPosition);
                        intent.putExtra("childPosition", childPosition);
                        if (tamplateDesc.get(groupPosition).second_level.get(childPosition).scene_task_info_id != null) {
                            intent.putExtra("scene_task_info_id", tamplateDesc.get(groupPosition).second_level.get(childPosition).scene_task_info_id);
                        }
                        intent.putExtra("checked", tamplateDesc.get(groupPosition).second_level.get(childPosition).checked);
                        intent.putExtra("myFiles", (Serializable) tamplateDesc.get(groupPosition).second_level.get(
                                childPosition).myFiles);
                        if ("3".equals(status) || "4".equals(status)) {
                            intent.putExtra("onlylook", true);
                        }
                        startActivityForResult(intent, ADDPIC);
                    }
                });
                // Any degree tap also marks the item non-standard, and maps button positions to
                // degrees: index 0 gives "3", index 1 gives "2", index 2 gives "1".
                for (int i = 0; i < degrees.size(); i++) {
                    final int finalI = i;
                    degrees.get(i).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!"3".equals(status) && !"4".equals(status)) {
                                SelectedViewUtil.selectedView(context, views.get(1), views,
                                        R.color.white, R.color.bg_red);
                                SelectedViewUtil.selectedView(context, degrees.get(finalI), degrees,
                                        R.color.white, R.color.bg_red);
                                if (finalI == 0) {
                                    tamplateDesc.get(groupPosition).second_level.get(childPosition).checked = "2";
                                    tamplateDesc.get(groupPosition).second_level.get(childPosition).degree = "3";
                                } else if (finalI == 1) {
                                    tamplateDesc.get(groupPosition).second_level.get(childPosition).checked = "2";
                                    tamplateDesc.get(groupPosition).second_level.get(childPosition).degree = "2";
                                } else if (finalI == 2) {
                                    tamplateDesc.get(groupPosition).second_level.get(childPosition).checked = "2";
                                    tamplateDesc.get(groupPosition).second_level.get(childPosition).degree = "1";
                                }
                            }
                        }
                    });
                }
                // Restores the selection from the model. Any checked value other than "1" or "2",
                // including null, is written back as "0", so rendering a row also normalizes its
                // data.
                if ("1".equals(tamplateDesc.get(groupPosition).second_level.get(childPosition).checked)) {
                    holder.ll_dragee.setVisibility(View.INVISIBLE);
                    SelectedViewUtil.selectedView(context, holder.tv_standard, views,
                            R.color.white, R.color.bg_red);
                    // For status "4", a standard item hides its non-standard button.
                    if ("4".equals(status)) {
                        holder.tv_no_standard.setVisibility(View.GONE);
                    } else {
                        holder.tv_no_standard.setVisibility(View.VISIBLE);
                    }
                } else if ("2".equals(tamplateDesc.get(groupPosition).second_level.get(childPosition).checked)) {
                    holder.ll_dragee.setVisibility(View.VISIBLE);
                    SelectedViewUtil.selectedView(context, holder.tv_no_standard, views,
                            R.color.white, R.color.bg_red);
                } else {
                    tamplateDesc.get(groupPosition).second_level.get(childPosition).checked = "0";
                    holder.ll_dragee.setVisibility(View.VISIBLE);
                    holder.tv_standard.setSelected(false);
                    holder.tv_no_standard.setSelected(false);
                    holder.tv_standard.setTextColor(context.getResources().getColor(R.color.bg_red));
                    holder.tv_no_standard.setTextColor(context.getResources().getColor(R.color.bg_red));
                }
                // Highlights the degree button matching "3", "2" or "1"; any other value clears
                // all three to unselected with red text.
                if ("3".equals(tamplateDesc.get(groupPosition).second_level.get(childPosition).degree)) {
                    SelectedViewUtil.selectedView(context, holder.tv_qingwei, degrees,
                            R.color.white, R.color.bg_red);
                } else if ("2".equals(tamplateDesc.get(groupPosition).second_level.get(childPosition).degree)) {
                    SelectedViewUtil.selectedView(context, holder.tv_yiban, degrees,
                            R.color.white, R.color.bg_red);
                } else if ("1".equals(tamplateDesc.get(groupPosition).second_level.get(childPosition).degree)) {
                    SelectedViewUtil.selectedView(context, holder.tv_yanzhong, degrees,
                            R.color.white, R.color.bg_red);
                } else {
                    holder.tv_qingwei.setSelected(false);
                    holder.tv_yiban.setSelected(false);
                    holder.tv_yanzhong.setSelected(false);
                    holder.tv_qingwei.setTextColor(context.getResources().getColor(R.color.bg_red));
                    holder.tv_yiban.setTextColor(context.getResources().getColor(R.color.bg_red));
                    holder.tv_yanzhong.setTextColor(context.getResources().getColor(R.color.bg_red));
                }
            } else if (type == 2) {//编辑框
                holder.ll_type_one.setVisibility(View.GONE);
                holder.tv_node_name_one.setVisibility(View.GONE);
                holder.ll_type_two.setVisibility(View.GONE);
                holder.ll_type_three.setVisibility(View.GONE);
                holder.ll_type_four.setVisibility(View.GONE);
                holder.ll_type_five.setVisibility(View.GONE);
                holder.ll_type_two.setVisibility(View.VISIBLE);
                et_address.setTag(tamplateDesc.get(groupPosition).second_level.get(childPosition).sequence);
                holder.tv_node_name_two.setText(tamplateDesc.get(groupPosition).second_level.get(childPosition).sequence + " " + tamplateDesc.get(groupPosition).second_level.get(childPosition).examine);
                et_address.setHint("请输入...");
                et_address.setText(tamplateDesc.get(groupPosition).second_level.get(childPosition).result);
                holder.tv_danwei.setText(tamplateDesc.get(groupPosition).second_level.get(childPosition).measure);
                // Sequences starting with "3" restrict the box to decimal numbers.
                if (tamplateDesc.get(groupPosition).second_level.get(childPosition).sequence.startsWith("3")) {
                    et_address.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                }
                // ACTION_UP records which box was touched, for the focus restore below. While the
                // box can scroll, the parent list is asked not to intercept touches until the
                // finger lifts; returning false lets the EditText handle the event itself.
                et_address.setOnTouchListener(new View.OnTouchListener() {
                    @SuppressLint("ClickableViewAccessibility")
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            mTouchItemPosition = view.getTag().toString();
                        }
                        UtilLog.e("tag", mTouchItemPosition + "---" + view.getTag().toString());
                        switch (view.getId()) {
                            case R.id.et_address:
                                if (canVerticalScroll((EditText) view)) {
                                    //告诉父布局不要拦截我的触摸事件
                                    view.getParent().requestDisallowInterceptTouchEvent(true);
                                    if (event.getAction() == MotionEvent.ACTION_UP) {
                                        //告诉父布局可以拦截我的触摸事件
                                        view.getParent().requestDisallowInterceptTouchEvent(false);
                                    }
                                }
                                break;
                        }
                        return false;
                    }
                });
                // Since every refresh rebuilds the child views, focus would be lost; the box whose
                // sequence matches the last touched one takes focus again with the cursor at the
                // end of its text.
                if (mTouchItemPosition.equals(et_address.getTag().toString())) {
                    et_address.setFocusable(true);
                    et_address.setFocusableInTouchMode(true);
                    et_address.requestFocus();
                    et_address.setSelection(et_address.getText().length());
                } else {
                    et_address.clearFocus();
                }
            } else if (type == 1) {
                holder.ll_type_one.setVisibility(View.GONE);
                holder.tv_node_name_one.setVisibility(View.GONE);
                holder.ll_type_two.setVisibility(View.GONE);
                holder.ll_type_three.setVisibility(View.GONE);
                holder.ll_type_four.setVisibility(View.GONE);
                holder.ll_type_five.setVisibility(View.GONE);
                holder.ll_type_three.setVisibility(View.VISIBLE);
                holder.tv_node_name_three.setText(tamplateDesc.get(groupPosition).second_level.get(childPosition).sequence + " " + tamplateDesc.get(groupPosition).second_level.get(childPosition).examine);
                holder.tv_weather.setText(tamplateDesc.get(groupPosition).second_level.get(childPosition).result);
            } else if (type == 6) { //time
                holder.ll_type_one.setVisibility(View.GONE);
                holder.tv_node_name_one.setVisibility(View.GONE);
                holder.ll_type_two.setVisibility(View.GONE);
                holder.ll_type_three.setVisibility(View.GONE);
                holder.ll_type_four.setVisibility(View.GONE);
                holder.ll_type_five.setVisibility(View.GONE);
                holder.ll_type_four.setVisibility(View.VISIBLE);
                holder.tv_node_name_four.setText(tamplateDesc.get(groupPosition).second_level.get(childPosition).sequence + " " + tamplateDesc.get(groupPosition).second_level.get(childPosition).examine);
                if (tamplateDesc.get(groupPosition).second_level.get(childPosition).result != null && isValidLong(tamplateDesc.get(groupPosition).second_level.get(childPosition).result)) {
                    holder.tv_templete_time.setText(TimeTools.parseTime(tamplateDesc.get(groupPosition).second_level.get(childPosition).result).substring(0, 17));
                } else {
                    holder.tv_templete_time.setText("");
                }
                holder.iv_templete_time.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showTimePicker(groupPosition, childPosition);
                    }
                });
                if ("4".equals(status)) {
                    holder.iv_templete_time.setVisibility(View.GONE);
                } else {
                    holder.iv_templete_time.setVisibility(View.VISIBLE);
                }
            } else if (type == 3) {
                holder.ll_type_one.setVisibility(View.GONE);
                holder.tv_node_name_one.setVisibility(View.GONE);
                holder.ll_type_two.setVisibility(View.GONE);
                holder.ll_type_three.setVisibility(View.GONE);
                holder.ll_type_four.setVisibility(View.GONE);
                holder.ll_type_five.setVisibility(View.GONE);
                holder.ll_type_five.setVisibility(View.VISIBLE);
                holder.tv_node_name_five.setText(tamplateDesc.get(groupPosition).second_level.get(childPosition).sequence + " " + tamplateDesc.get(groupPosition).second_level.get(childPosition).examine);
                if (tamplateDesc.get(groupPosition).second_level.get(childPosition).result != null) {
                    holder.tv_tem_name.setText(tamplateDesc.get(groupPosition).second_level.get(childPosition).result);
                } else {
                    holder.tv_tem_name.setText("");
                }
                holder.ll_type_five.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, SceneListsByIdActivity.class);
                        intent.putExtra("sequence", tamplateDesc.get(groupPosition).second_level.get(childPosition).sequence);
                        intent.putExtra("groupPosition", groupPosition);
                        intent.putExtra("childPosition", childPosition);
                        intent.putExtra("project_id", project_id);
                        startActivityForResult(intent, ADDNAME);
                    }
                });
                if ("4".equals(status)) {
                    holder.ll_type_five.setClickable(false);
                } else {
                    holder.ll_type_five.setClickable(true);
                }
            } else {
                holder.ll_type_one.setVisibility(View.GONE);
                holder.tv_node_name_one.setVisibility(View.GONE);
                holder.ll_type_two.setVisibility(View.GONE);
                holder.ll_type_three.setVisibility(View.GONE);
                holder.ll_type_four.setVisibility(View.GONE);
                holder.ll_type_five.setVisibility(View.GONE);
            }
            // Runs after the type branches, so a finished project disables the inputs even where
            // the branches above enabled them.
            if (is_project_finish) {
                holder.tv_standard.setEnabled(false);
                holder.tv_no_standard.setEnabled(false);
                holder.tv_qingwei.setEnabled(false);
                holder.tv_yiban.setEnabled(false);
                holder.tv_yanzhong.setEnabled(false);
                holder.iv_add_pic.setEnabled(false);
                et_address.setEnabled(false);
                holder.iv_templete_time.setEnabled(false);
            }
            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Rows are not selectable as list items; all interaction goes through the views inside
            // them.
            return false;
        }
    }

    /**
     * Caches a group row's views so recycled rows skip findViewById.
     */
    static class GroupHolder {

        public TextView tv_template_name;
        public ImageView iv_arrow;
        public View v_top;
        public View v_bottom;
    }

    /**
     * Holds one child row's views; getChildView creates a new holder for each view it inflates and
     * stores it as the view's tag.
     */
    static class AddTemplateHolder {
        public TextView tv_node_name_one; //类型1
        public TextView tv_standard; //标准
        public TextView tv_no_standard; //不标准
        public TextView tv_qingwei;
        public TextView tv_yiban;
        public TextView tv_yanzhong;
        public ImageView iv_add_pic;
        public TextView tv_node_name_two;             // 类型2
        public TextView tv_node_name_three;       //类型3
        public TextView tv_weather;                   //类型3
        public TextView tv_node_name_four;             // 类型4
        public ImageView iv_templete_time;          //类型4
        public TextView tv_templete_time;         //类型4
        public LinearLayout ll_dragee;
        public LinearLayout ll_type_two;        //类型2
        public LinearLayout ll_type_one;        //类型1
        public LinearLayout ll_type_three;        //类型3
        public LinearLayout ll_type_four;        //类型4
        public LinearLayout ll_type_five;        //类型5
        public TextView tv_danwei;   //类型2
        public MyTextWatcher mTextWatcher;   //类型2
        public TextView tv_tem_name;   //模板名称
        public TextView tv_node_name_five;   //类型5

        /**
         * Forwards new positions to the row's watcher so its edits land on the right item.
         */
        public void updatePosition(int groupPosition, int childPosition) {
            mTextWatcher.updatePosition(groupPosition, childPosition);
        }
    }

    /**
     * Copies an edit box's text into the result of the item at its stored positions; only
     * afterTextChanged acts, the other two callbacks are empty.
     */
    class MyTextWatcher implements TextWatcher {
        private int groupPosition;
        private int childPosition;

        public MyTextWatcher(int groupPosition, int childPosition) {
            this.groupPosition = groupPosition;
            this.childPosition = childPosition;
        }

        public void updatePosition(int groupPosition, int childPosition) {
            this.groupPosition = groupPosition;
            this.childPosition = childPosition;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs for typing and for programmatic setText alike, so the model always matches the
            // box's current text.
            tamplateDesc.get(groupPosition).second_level.get(childPosition).result = s.toString();
        }
    }

    /**
     * One entry of the "infos" JSON array, filled by the submit methods; fields a method does not
     * assign stay null in the serialized form.
     */
    private class UploadData {
        private String result;

        private String scene_task_info_id;  //scene_task_info表主键（已有，修改时传该值）
        private String scene_template_info_id;
        private String check_desc;
        private String degree;
        private String person_increase;
        private String checked;
        public List<UploadFile> files = new ArrayList<>();
    }

    /**
     * Name and description of one photo; the same name is the multipart key of that photo's file
     * part when a file is attached.
     */
    public class UploadFile {
        public String name;
        public String content;
    }

    /**
     * Shows a bottom popup time wheel for one type-6 item. Each wheel change stores
     * TimeTools.createTime of the picked time in newTime. Confirm writes newTime into the item's
     * result, or the current time when the wheel never moved, then refreshes the rows. The screen
     * is dimmed to 0.7 while the popup is open.
     */
    private void showTimePicker(final int groupPosition, final int childPosition) {
        newTime = null;
        final PopupWindow pw_timepicker = new PopupWindow(context);
        pw_timepicker.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw_timepicker.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        View view = View.inflate(context, R.layout.pw_fen_time, null);
        TimePickerView tpv_base = (TimePickerView) view
                .findViewById(R.id.tpv_base);
        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        TextView tv_submit = (TextView) view.findViewById(R.id.tv_submit);
        TextView tv_clear = (TextView) view.findViewById(R.id.tv_clear);
        tpv_base.setOnTimeChangeListener(new TimePickerView.OnTimeChangeListener() {

            @Override
            public void getTime(String time) {
                newTime = TimeTools.createTime(time);
            }
        });
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (newTime != null) {
                    tamplateDesc.get(groupPosition).second_level.get(childPosition).result = newTime;
                } else {
                    tamplateDesc.get(groupPosition).second_level.get(childPosition).result = TimeTools.createTime(TimeTools.getCurTime());
                }
                addTemplateAdapter.notifyDataSetChanged();
                pw_timepicker.dismiss();
            }
        });
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw_timepicker.dismiss();
            }
        });
        // Every way of closing the popup, whether confirm, cancel or an outside touch, passes
        // through here and restores full screen alpha.
        pw_timepicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.setScreenAlpha(TemplateDetailActivity.this, 1f);
            }
        });

        Util.setScreenAlpha(this, 0.7f);
        pw_timepicker.setContentView(view);
        pw_timepicker.setBackgroundDrawable(new BitmapDrawable());
        pw_timepicker.setFocusable(true);
        pw_timepicker.setOutsideTouchable(true);
        pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);
        pw_timepicker.showAtLocation(ll_content, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * True only when the window's softInputMode equals SOFT_INPUT_STATE_UNSPECIFIED; any other
     * mode gives false.
     */
    private boolean isVisibale() {
        if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Posts one location point as a JSON body holding project_group_id and "latitude,longitude";
     * for example 30.5 and 120.1 become "30.5,120.1". The caller finishes the activity right after
     * this call, and the callback only toasts on a non-"200" errcode or on a network failure.
     */
    private void addPath(double loc_x, double loc_y) {
        String url = ConstantUtils.addPath;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        Map<String, String> hasMap = new HashMap<>();
        hasMap.put("project_group_id", project_group_id);
        hasMap.put("location", loc_x + "," + loc_y);
        try {
            params.setBodyEntity(new StringEntity(JsonUtils.toJSonStr(hasMap), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        UtilLog.e("tag", "返回的结果" + responseInfo.result);
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            String errcode = json.getString("errcode");
                            String msg = json.getString("msg");
                            if (!errcode.equals("200")) {
                                ToastUtils.imgmsg(context, msg, false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String message) {
                        ToastUtils.imgmsg(context, "添加轨迹失败", false);

                    }
                });
    }

    /**
     * Sets up high-accuracy AMap positioning with a 2000 ms interval and starts it at once; fixes
     * go to onLocationChanged until onDestroy releases the client.
     */
    private void initMap() {
        //初始化Client
        mlocationClient = new AMapLocationClient(this);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位监听
        mlocationClient.setLocationListener(this);
        //设置高精度定位模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位间隔(毫秒)
        mLocationOption.setInterval(2 * 1000 * 1);
        //设置定位参数
        mlocationClient.setLocationOption(mLocationOption);
        mlocationClient.startLocation();
    }


    /**
     * Builds a new draft record from the identifying fields of the draft that opened this screen,
     * with content holding the current answers as template JSON, and saves it through
     * DataBaseUtil. On success it returns to the main screen; on any exception it toasts "暂存失败"
     * and stays.
     */
    private void saveLocalData() {
        AddTelmplateCaChe addTelmplateCaChe = new AddTelmplateCaChe();
        addTelmplateCaChe.findKey = this.addTelmplateCaChe.findKey;
        addTelmplateCaChe.project_id = this.addTelmplateCaChe.project_id;
        // Puts the current answer list back into the template, so the serialized content holds
        // every edit.
        sceneTemlateDes.tamplateDesc = tamplateDesc;
        addTelmplateCaChe.content = JsonUtils.toJSonStr(sceneTemlateDes);
        addTelmplateCaChe.user_id = this.addTelmplateCaChe.user_id;
        addTelmplateCaChe.project_group_id = this.addTelmplateCaChe.project_group_id;
        addTelmplateCaChe.local_id = this.addTelmplateCaChe.local_id;
        addTelmplateCaChe.template_name = this.addTelmplateCaChe.template_name;
        addTelmplateCaChe.project_name = this.addTelmplateCaChe.project_name;
        addTelmplateCaChe.scene_template_id = this.addTelmplateCaChe.scene_template_id;
        addTelmplateCaChe.bao_id = this.addTelmplateCaChe.bao_id;
        addTelmplateCaChe.user_name = this.addTelmplateCaChe.user_name;
        for (int i = 0; i < tamplateDesc.size(); i++) {
            for (int j = 0; j < tamplateDesc.get(i).second_level.size(); j++) {
                // The draft's address comes from the result of item "1.1.8" or "2.1.8". A null
                // result only shows "桩基位置不能为空"; the save still goes ahead without an address.
                if ("1.1.8".equals(tamplateDesc.get(i).second_level.get(j).sequence) || "2.1.8".equals(tamplateDesc.get(i).second_level.get(j).sequence)) {
                    if (tamplateDesc.get(i).second_level.get(j).result != null) {
                        addTelmplateCaChe.address = tamplateDesc.get(i).second_level.get(j).result;
                    } else {
                        ToastUtils.shortgmsg(context, "桩基位置不能为空");
                    }
                }
            }
        }
        try {
            DataBaseUtil.save(context, addTelmplateCaChe);
            ToastUtils.shortgmsg(context, "保存成功");
            Intent intent = new Intent(context, SiteManagementMainActivity.class);
            intent.putExtra("status", -1);
            UtilLog.e("tag", "scene_task_id--" + scene_task_id);
            // scene_task_id is forwarded only when present; bao_id is always put in, even when
            // null.
            if (scene_task_id != null) {
                intent.putExtra("scene_task_id", scene_task_id);
            }
            intent.putExtra("bao_id", bao_id);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            UtilLog.e("tag", "moban" + e.getMessage());
            ToastUtils.shortgmsg(context, "暂存失败");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters this activity, stops location updates and releases the client once it is
        // destroyed.
        if (mlocationClient != null) {
            mlocationClient.unRegisterLocationListener(this);
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
            mlocationClient = null;
        }
    }
}
