/*
 * Loads a two-level inspection template from the server, shows it in an expandable list and
 * collects an answer for each item before posting the answers, with any attached photos, back to
 * the server. The response's tamplateDesc list is the single model: the adapter reads it to draw
 * rows, and every edit writes into it, whether from typing, the date popup or results returned by
 * the photo and name-picker screens. onCreate reads the intent and preferences before building
 * views and fetching, because getData needs the token, scene_task_list_id and status. On
 * submission addSceneTaskInfo flattens every second-level item into UploadData, sends it as JSON
 * with multipart files, and on success calls addPath with the latitude and longitude last stored
 * by onLocationChanged. saveLocalData can instead store the whole parsed template in a local
 * database through DbUtils.
 */
package com.mellezo.ejianli.fragment.daiban;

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
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellezo.R;
import com.mellezo.ejianli.bean.SceneTemlateDes;
import com.mellezo.ejianli.bean.TemAddPicInfo;
import com.mellezo.ejianli.ui.BaseActivity;
import com.mellezo.ejianli.ui.siteManagement.AddTelmplateCaChe;
import com.mellezo.ejianli.ui.siteManagement.SceneListsByIdActivity;
import com.mellezo.ejianli.ui.siteManagement.SiteManagementMainActivity;
import com.mellezo.ejianli.ui.siteManagement.TempleteAddPicActivity;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.JsonUtils;
import com.mellezo.ejianli.utils.SelectedViewUtil;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.StringUtil;
import com.mellezo.ejianli.utils.TimeTools;
import com.mellezo.ejianli.utils.ToastUtils;
import com.mellezo.ejianli.utils.Util;
import com.mellezo.ejianli.utils.UtilLog;
import com.mellezo.ejianli.view.TimePickerView;

import java.io.File;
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
 * 作用：添加模板
 **/
public class TemplateDetailsActivity extends BaseActivity implements AMapLocationListener {

    /**
     * Shows one group per first-level entry of tamplateDesc, with that entry's second_level items
     * as its children.
     */
    private ExpandableListView elv_note;
    /**
     * Read from shared preferences in fetchIntent and sent as the Authorization header on every
     * request here.
     */
    private String token;
    private String template_name;
    /**
     * Sent as a query parameter when the template is fetched.
     */
    private String scene_task_list_id;
    /**
     * Sent as a body parameter when the answers are submitted.
     */
    private String scene_task_id;
    /**
     * Assigned only when the template loads successfully; onActivityResult and the date popup call
     * notifyDataSetChanged on this instance.
     */
    private AddTemplateAdapter adapter;
    /**
     * Starts empty and is replaced by the parsed response's list. Each group must have a non-null
     * second_level, because the adapter and the submission loop index into it without checks.
     */
    private List<SceneTemlateDes.Tamplate> tamplateDesc = new ArrayList<SceneTemlateDes.Tamplate>();
    /**
     * Rebuilt from tamplateDesc on each submission and serialized as the "infos" body parameter.
     */
    private List<UploadData> infos = new ArrayList<UploadData>();
    /**
     * Holds latitude, not an x coordinate; it keeps the Java default 0.0 until the first
     * successful location fix.
     */
    private double loc_x;
    /**
     * Holds longitude; it is 0.0 until a fix arrives, so addPath would then send "0.0,0.0".
     */
    private double loc_y;
    /**
     * Read from shared preferences and sent with the submission, the path point and the local
     * cache record.
     */
    private String project_group_id;
    private String status; // 3 - 待办, 4 - 余下事项
    /**
     * Needed as the outer instance for creating SceneTemlateDes.ImageData in onActivityResult, and
     * serialized whole by saveLocalData. Both of those fail while it is still null, that is,
     * before getData succeeds.
     */
    private SceneTemlateDes sceneTemlateDes;
    /**
     * Anchor view for placing the date popup at the bottom of the screen.
     */
    private LinearLayout ll_content; // 底部content
    /**
     * Taken from the response only when present, then forwarded to the name-picker screen for type
     * 3 items.
     */
    private String project_id;
    private String project_name;
    private DbUtils db;
    /**
     * The call order matters: fetchIntent fills token, ids and status for getData, and bindViews
     * must find elv_note before bindListener and initData use it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_todo_templatedetail);
        fetchIntent();
        bindViews();
        bindListener();
        initData();
        getData();
    }

    /**
     * 初始化本地数据库
     */
    private void initDb(){
        // Creates the DbUtils handle that saveLocalData writes with; db stays null until this
        // runs.
        db = DbUtils.create(this);
    }
    /**
     * 获取模板
     */
    private void getData() {
        // status "3" or "4" fetches the already-checked record, and any other value, including
        // null, fetches the blank template. For example, status "4" uses getSTCheckedInfo and null
        // uses getSceneTaskListDes; "3".equals(null) is simply false, so a null status needs no
        // separate check.
        String url = "";
        // 如果是待办, 余下待整改事项进入
        if("3".equals(status) || "4".equals(status)){
            url = ConstantUtils.getSTCheckedInfo;
        }else{ // 新增模板
            url = ConstantUtils.getSceneTaskListDes;
        }
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("scene_task_list_id", scene_task_list_id);
        // Puts the screen into its loading state; the callbacks below move it to success, no-data
        // or no-network.
        loadStart();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadSuccess();
                UtilLog.e("tag", responseInfo.result.toString());
                try {
                    // The reply is a JSON object whose "errcode" and "msg" are both read as
                    // strings. When errcode is "200", msg itself holds the template JSON. A
                    // missing key throws JSONException, which is caught below, and the screen
                    // stays in its success state with the old list.
                    JSONObject json = new JSONObject(responseInfo.result.toString());
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errcode.equals("200")) {
                        sceneTemlateDes = JsonUtils.ToGson(msg, SceneTemlateDes.class);
                        // A reply without project_id keeps the previous value instead of
                        // overwriting it with null.
                        if (sceneTemlateDes.project_id != null) {
                            project_id = sceneTemlateDes.project_id;
                        }
                        // A fresh adapter is set because the one from initData was drawn against
                        // the earlier, empty list.
                        tamplateDesc = sceneTemlateDes.tamplateDesc;
                        adapter = new AddTemplateAdapter();
                        elv_note.setAdapter(adapter);
                    } else {
                        loadNoData();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String failureMsg) {
                // Any transport failure shows the no-network state plus a toast; the list is left
                // as it was.
                loadNonet();
                UtilLog.e("tag", failureMsg.toString());
                ToastUtils.imgmsg(context, "请检查网络", false);
            }
        });
    }

    /**
     * Makes the list behave as an accordion: expanding one group collapses every other group. With
     * groups 0, 1 and 2, expanding 1 collapses 0 and 2. The inner check is on the group just
     * expanded, which is expanded at this point, so the loop collapses every index other than
     * groupPosition.
     */
    private void bindListener() {
        elv_note.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                for (int i = 0; i < adapter.getGroupCount(); i++) {
                    if (groupPosition != i) {
                        if (elv_note.isGroupExpanded(groupPosition)) {
                            elv_note.collapseGroup(i);
                        }
                    }
                }
            }
        });
    }
    /**
     * Saves the whole parsed template as JSON together with user, group, template and project
     * names. On success it returns to SiteManagementMainActivity with status -1 and closes this
     * screen; a DbException leaves the user here with a toast.
     */
    private void saveLocalData() {

        AddTelmplateCaChe caChe = new AddTelmplateCaChe();
        caChe.content = JsonUtils.toJSonStr(sceneTemlateDes);
        caChe.user_id = SpUtils.getInstance(context).get("user_id",null);
        caChe.project_group_id = project_group_id;
        // The current time from TimeTools becomes the local id of this draft.
        caChe.local_id = TimeTools.getCurTime();
        caChe.template_name = template_name;
        caChe.project_name = project_name;

        try {
            db.saveOrUpdate(caChe);
            ToastUtils.shortgmsg(context,"保存成功");
            Intent intent = new Intent(context,SiteManagementMainActivity.class);
            intent.putExtra("status",-1);
            startActivity(intent);
            finish();
        } catch (DbException e) {
            UtilLog.e("tag",e.getMessage().toString());
            ToastUtils.shortgmsg(context,"暂存失败");
        }
    }
    /**
     * Request code for TempleteAddPicActivity; onActivityResult matches it to store the returned
     * photos.
     */
    private final int ADDPIC = 1;
    /**
     * Request code for SceneListsByIdActivity; onActivityResult matches it to store the chosen
     * name as the item's result.
     */
    private final int ADDNAME = 2;

    /**
     * Both branches rely on the called screen returning the groupPosition and childPosition it was
     * given. A missing extra defaults to -1, and get(-1) on the list would throw.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UtilLog.e("tag", requestCode + "--" + resultCode + "--");
        // 添载图片
        if (resultCode == RESULT_OK && requestCode == ADDPIC) {
            // These positions were put into the intent by the photo button in getChildView and
            // come back unchanged.
            int groupPosition = data.getIntExtra("groupPosition", -1);
            int childPosition = data.getIntExtra("childPosition", -1);
            List<TemAddPicInfo> piclist = (List<TemAddPicInfo>) data.getSerializableExtra("piclist");

            UtilLog.e("tag", "--" + groupPosition + "--" + childPosition + data.getSerializableExtra("piclist"));
            // The item's photo list is replaced rather than appended to, so the returned piclist
            // is taken as the complete set. An empty piclist clears all photos.
            tamplateDesc.get(groupPosition).second_level.get(childPosition).myFiles = new ArrayList<SceneTemlateDes.ImageData>();
            for (int i = 0; i < piclist.size(); i++) {
                // ImageData is an inner class of SceneTemlateDes, so it needs an existing
                // sceneTemlateDes to be created.
                SceneTemlateDes.ImageData imageData = sceneTemlateDes.new ImageData();
                // The name is the text after the last slash. For "a/b/c.jpg" it is "c.jpg". A
                // path with no slash gives lastIndexOf -1, so the whole path becomes the name.
                imageData.name = piclist.get(i).path.substring(piclist.get(i).path.lastIndexOf("/") + 1);
                imageData.content = piclist.get(i).content;
                imageData.path = piclist.get(i).path;
                if (i == 0) {
                    UtilLog.e("tag", imageData.name + "--" + imageData.path + "--" + imageData.content);
                }
                tamplateDesc.get(groupPosition).second_level.get(childPosition).myFiles.add(imageData);
            }

        } else if (resultCode == RESULT_OK && requestCode == ADDNAME) {
            // The picked name becomes the item's result, and the refresh redraws the type 3 row so
            // it shows the name.
            String name = data.getStringExtra("name");
            int groupPosition = data.getIntExtra("groupPosition", -1);
            int childPosition = data.getIntExtra("childPosition", -1);
            tamplateDesc.get(groupPosition).second_level.get(childPosition).result = name;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 提交模板
     */
    private void addSceneTaskInfo() {
        // Turns every second-level item into one UploadData, in group order and then item order.
        // It posts those items with their photo files and, on success, records a path point and
        // leaves the screen.
        String url = ConstantUtils.addSceneTaskInfo;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        List<File> fileList = new ArrayList<File>();
        infos.clear();
        for (int i = 0; i < tamplateDesc.size(); i++) {
            for (int j = 0; j < tamplateDesc.get(i).second_level.size(); j++) {
                //bean 对象
                UploadData data = new UploadData();
                data.scene_template_info_id = tamplateDesc.get(i).second_level.get(j).scene_template_info_id;
                data.check_desc = tamplateDesc.get(i).second_level.get(j).check_desc;
                // Type 2 items are free text. A null or empty result is sent as "0", so "" becomes
                // "0" while "12.5" is sent as is.
                if ("2".equals(tamplateDesc.get(i).second_level.get(j).check_desc)){
                    if (tamplateDesc.get(i).second_level.get(j).result != null && !"".equals(tamplateDesc.get(i).second_level.get(j).result)){
                        data.result = tamplateDesc.get(i).second_level.get(j).result;
                    }else {
                        data.result= "0";
                    }
                }else if ("4".equals(tamplateDesc.get(i).second_level.get(j).check_desc)){
                    // For check type 4, "2" (fail) and "1" (pass) are sent as they are; anything
                    // else is sent as "0". A degree is attached only when checked is "2".
                    if ("2".equals(tamplateDesc.get(i).second_level.get(j).checked) || "1".equals(tamplateDesc.get(i).second_level.get(j).checked)){
                        data.checked = tamplateDesc.get(i).second_level.get(j).checked;
                    }else {
                        data.checked = "0";
                    }
                    if (tamplateDesc.get(i).second_level.get(j).degree !=null && "2".equals(tamplateDesc.get(i).second_level.get(j).checked)){
                        data.degree = tamplateDesc.get(i).second_level.get(j).degree;
                    }
                    // For type 4 the result is copied as is, even when null.
                    data.result = tamplateDesc.get(i).second_level.get(j).result;
                }else {
                    // Types other than 2 and 4 send their result unchanged, which may be null.
                    data.result = tamplateDesc.get(i).second_level.get(j).result;
                }
                // Each photo is sent twice: its name and content go into the JSON, and the file at
                // its path is attached as a multipart part keyed by that same name.
                if (tamplateDesc.get(i).second_level.get(j).myFiles != null && tamplateDesc.get(i).second_level.get(j).myFiles.size() > 0) {
                    for (int k = 0; k < tamplateDesc.get(i).second_level.get(j).myFiles.size(); k++) {
                        UploadFile file = new UploadFile();
                        file.name = tamplateDesc.get(i).second_level.get(j).myFiles.get(k).name;
                        file.content = tamplateDesc.get(i).second_level.get(j).myFiles.get(k).content;
                        data.files.add(file);
                        fileList.add(new File(tamplateDesc.get(i).second_level.get(j).myFiles.get(k).path));
                        params.addBodyParameter(file.name, new File(tamplateDesc.get(i).second_level.get(j).myFiles.get(k).path));
                    }

                }
                // infos is an activity field. This method empties it before each submission.
                infos.add(data);

            }
        }
        // These are plain body parameters sent alongside the file parts in the same multipart
        // request.
        params.addBodyParameter("project_group_id", project_group_id);
        params.addBodyParameter("scene_task_id", scene_task_id);
        // All items are serialized as one JSON string. Fields left null in UploadData, such as
        // checked on non-type-4 items, are handled by JsonUtils.
        params.addBodyParameter("infos", JsonUtils.toJSonStr(infos));

        // The dialog is dismissed in both success and failure callbacks; a JSONException after
        // success leaves it already dismissed.
        final Dialog dialog = Util.createProgressDialog(TemplateDetailsActivity.this.context, "正在提交");
        dialog.show();
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                UtilLog.e("tag", "返回的结果" + responseInfo);
                dialog.dismiss();
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errcode.equals("200")) {

                        ToastUtils.imgmsg(context, msg, true);
                        //add path

                        addPath(loc_x, loc_y);
                        Intent intent = new Intent(context,SiteManagementMainActivity.class);
                        intent.putExtra("status",-1);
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
            public void onFailure(HttpException e, String failureMsg) {
                dialog.dismiss();
                ToastUtils.imgmsg(context, "请检查网络连接是否异常", false);
            }
        });
    }

    /**
     * 添加项目轨迹点
     */
    private void addPath(double loc_x, double loc_y) {
        // Posts a raw JSON body, not form fields, of the form {"project_group_id": ...,
        // "location": "lat,lng"}. For example, loc_x 31.2 and loc_y 121.5 give location
        // "31.2,121.5".
        String url = ConstantUtils.addPath;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        Map<String, String> map = new HashMap<String, String>();
        map.put("project_group_id", project_group_id);
        map.put("location", loc_x + "," + loc_y);
        try {
            StringEntity entity = new StringEntity(JsonUtils.toJSonStr(map), "UTF-8");
            // If UTF-8 were unsupported the request would go out with no body; the exception is
            // only printed.
            params.setBodyEntity(entity);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                UtilLog.e("tag", "返回的结果" + responseInfo.result);
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    // Success is silent; only a non-200 errcode shows its msg.
                    if (!errcode.equals("200")) {
                        ToastUtils.imgmsg(context, msg, false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String failureMsg) {

                ToastUtils.imgmsg(context, "添加轨迹失败", false);
            }
        });
    }

    /**
     * Attaches an adapter over the still-empty list, so the list is set up before the data
     * arrives, and sets the title from the intent's template_name.
     */
    private void initData() {
        elv_note.setAdapter(new AddTemplateAdapter());
        setBaseTitle(template_name);
    }

    private void bindViews() {
        elv_note = (ExpandableListView) findViewById(R.id.elv_note);
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
    }

    /**
     * token and project_group_id come from shared preferences and the rest from intent extras. Any
     * missing extra stays null, and a null status selects the new-template URL in getData.
     */
    private void fetchIntent() {
        token = SpUtils.getInstance(context).get("token", null);
        scene_task_list_id = getIntent().getStringExtra("scene_task_list_id");
        scene_task_id = getIntent().getStringExtra("scene_task_id");
        project_group_id = SpUtils.getInstance(context).get("project_group_id", null);
        template_name = getIntent().getStringExtra("template_name");

        status = getIntent().getStringExtra("status");
        Log.e("tag", scene_task_list_id + "!!" + scene_task_id + "!!" + template_name + "template_name");
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {
                //定位成功回调信息，设置相关消息
                amapLocation.getLocationType();//获取当前定位结果来源，如网络定位结果，详见定位类型表
                loc_x = amapLocation.getLatitude(); //获取纬度
                loc_y = amapLocation.getLongitude();//获取经度
                amapLocation.getAccuracy();//获取精度信息
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = new Date(amapLocation.getTime());
                df.format(date);//定位时间

                UtilLog.e("tag", amapLocation.getLatitude() + "--" + amapLocation.getLongitude());

            } else {
                //显示错误信息ErrCode是错误码，errInfo是错误信息，详见错误码表。
                UtilLog.e("tag", "location Error, ErrCode:"
                        + amapLocation.getErrorCode() + ", errInfo:"
                        + amapLocation.getErrorInfo());
            }
        }
    }


    /**
     * One watcher per child row writes the EditText's text into that item's result, so the model
     * always holds what was last typed.
     */
    class MyTextWatcher implements TextWatcher {

        private int groupPosition;
        private int childPosition;
        public MyTextWatcher(int groupPosition,int childPosition) {
            this.groupPosition = groupPosition;
            this.childPosition = childPosition;
        }

        /**
         * Retargets the watcher to another item; getChildView calls it with the same positions it
         * was just built with.
         */
        public void updatePosition(int groupPosition,int childPosition) {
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
            // The whole current text replaces result on every change, including the change made by
            // setText when the row is drawn.
            tamplateDesc.get(groupPosition).second_level.get(childPosition).result = s.toString();
        }
    }
    /**
     * Caches a group row's views in the row's tag, so a recycled group row skips findViewById.
     */
    static class GroupHolder {
        public TextView tv_template_name;
        public ImageView iv_arrow;
        public View v_top;
        public View v_bottom;
    }

    /**
     * Reads tamplateDesc directly on every call, so any change to that list shows after
     * notifyDataSetChanged. Group and child ids are plain positions, and hasStableIds is false.
     */
    private class AddTemplateAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return tamplateDesc.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Throws if a group's second_level is null.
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

        /**
         * Group rows are recycled through GroupHolder. The title is "主节点" when both sequence and
         * examine are null or empty, otherwise "sequence examine"; for example, sequence "1" and
         * examine "Site" give "1 Site".
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHolder holder = null;
            if (convertView == null) {
                holder = new GroupHolder();
                convertView = View.inflate(context, R.layout.item_group_template, null);
                holder.tv_template_name = (TextView) convertView.findViewById(R.id.tv_template_name);
                holder.iv_arrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
                holder.v_top = convertView.findViewById(R.id.v_top);
                holder.v_bottom = convertView.findViewById(R.id.v_bottom);
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }
            if (StringUtil.isNullOrEmpty(tamplateDesc.get(groupPosition).sequence) && StringUtil.isNullOrEmpty(tamplateDesc.get(groupPosition).examine)) {
                holder.tv_template_name.setText("主节点");
            } else {
                holder.tv_template_name.setText(tamplateDesc.get(groupPosition).sequence + " " + tamplateDesc.get(groupPosition).examine);

            }

            // The bottom divider shows only for an expanded group that has at least one item, so
            // an expanded empty group has no divider.
            if (isExpanded) {
                holder.iv_arrow.setImageDrawable(getResources().getDrawable(R.drawable.templete_close));
                if (tamplateDesc.get(groupPosition).second_level.size() > 0) {
                    holder.v_bottom.setVisibility(View.VISIBLE);
                } else {
                    holder.v_bottom.setVisibility(View.GONE);
                }
            } else {
                holder.iv_arrow.setImageDrawable(getResources().getDrawable(R.drawable.templete_open));
                holder.v_bottom.setVisibility(View.GONE);
            }
            return convertView;
        }
        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            AddTemplateHolder holder = new AddTemplateHolder();
            convertView = View.inflate(context, R.layout.item_template_five_type_detail, null);
            holder.ll_type_one = (LinearLayout) convertView.findViewById(R.id.ll_type_one);
            holder.tv_node_name_one = (TextView) convertView.findViewById(R.id.tv_node_name_one);
            holder.tv_standard = (TextView) convertView.findViewById(R.id.tv_standard);
            holder.tv_no_standard = (TextView) convertView.findViewById(R.id.tv_no_standard);
            holder.iv_add_pic = (ImageView) convertView.findViewById(R.id.iv_add_pic);
            holder.tv_qingwei = (TextView) convertView.findViewById(R.id.tv_qingwei);
            holder.tv_yiban = (TextView) convertView.findViewById(R.id.tv_yiban);
            holder.tv_yanzhong = (TextView) convertView.findViewById(R.id.tv_yanzhong);
            holder.ll_dragee = (LinearLayout) convertView.findViewById(R.id.ll_dragee);

            holder.ll_type_two = (LinearLayout) convertView.findViewById(R.id.ll_type_two);
            holder.tv_node_name_two = (TextView) convertView.findViewById(R.id.tv_node_name_two);

            holder.tv_node_name_three = (TextView) convertView.findViewById(R.id.tv_node_name_three);
            holder.ll_type_three = (LinearLayout) convertView.findViewById(R.id.ll_type_three);
            holder.tv_weather = (TextView) convertView.findViewById(R.id.tv_weather);

            holder.ll_type_four = (LinearLayout) convertView.findViewById(R.id.ll_type_four);
            holder.tv_node_name_four = (TextView) convertView.findViewById(R.id.tv_node_name_four);
            holder.iv_templete_time = (ImageView) convertView.findViewById(R.id.iv_templete_time);
            holder.tv_templete_time = (TextView) convertView.findViewById(R.id.tv_templete_time);
            holder.tv_danwei = (TextView) convertView.findViewById(R.id.tv_danwei);

            // The watcher is tied to this row's positions and is attached to et a few lines below,
            // whatever the item's type.
            holder.mTextWatcher = new MyTextWatcher(groupPosition,childPosition);
            holder.mTextWatcher.updatePosition(groupPosition,childPosition);
            holder.ll_type_five = (LinearLayout) convertView.findViewById(R.id.ll_type_five);
            holder.tv_tem_name = (TextView) convertView.findViewById(R.id.tv_tem_name);
            holder.tv_node_name_five = (TextView) convertView.findViewById(R.id.tv_node_name_five);

            convertView.setTag(holder);
            EditText et = (EditText) convertView.findViewById(R.id.et_address);
            // The listener is added before setText in the type 2 branch, so drawing the row writes
            // the same result back into the model.
            et.addTextChangedListener(holder.mTextWatcher);
            // The item's sequence is the tag that the touch listener records and the refocus check
            // compares. It must be non-null, because both call toString on it.
            et.setTag(tamplateDesc.get(groupPosition).second_level.get(childPosition).sequence);
            // 按 check_desc 显示对应的布局
            int type = Integer.parseInt(tamplateDesc.get(groupPosition).second_level.get(childPosition).check_desc);
            // Each branch first hides all five sections and then shows its own, because the single
            // inflated layout contains every section.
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

                // views holds the pass/fail pair and degrees the three severity labels; each group
                // is handed to SelectedViewUtil along with the label to highlight.
                final List<View> views = new ArrayList<View>();
                views.add(holder.tv_standard);
                views.add(holder.tv_no_standard);
                final List<View> degrees = new ArrayList<View>();
                degrees.add(holder.tv_qingwei);
                degrees.add(holder.tv_yiban);
                degrees.add(holder.tv_yanzhong);
                // Opens the photo screen with this item's positions, which come back in
                // onActivityResult under ADDPIC. scene_task_info_id is sent only when the item has
                // one.
                holder.iv_add_pic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        //传递图片
                        Intent intent = new Intent(context, TempleteAddPicActivity.class);
                        intent.putExtra("groupPosition", groupPosition);
                        intent.putExtra("childPosition", childPosition);
                        if (tamplateDesc.get(groupPosition).second_level.get(childPosition).scene_task_info_id != null) {
                            intent.putExtra("scene_task_info_id", tamplateDesc.get(groupPosition).second_level.get(childPosition).scene_task_info_id);
                        }
                        intent.putExtra("onlylook",true);
                        startActivityForResult(intent, ADDPIC);
                    }
                });

                // checked "1" shows only the pass label and keeps the severity row invisible but
                // still taking up space.
                if ("1".equals(tamplateDesc.get(groupPosition).second_level.get(childPosition).checked)) {//符合

                    holder.ll_dragee.setVisibility(View.INVISIBLE);
                    holder.tv_standard.setVisibility(View.VISIBLE);
                    holder.tv_no_standard.setVisibility(View.INVISIBLE);
                    SelectedViewUtil.selectedView(context, holder.tv_standard, views, R.color.white, R.color.bg_red);

                } else if ("2".equals(tamplateDesc.get(groupPosition).second_level.get(childPosition).checked)) {//不符合
                    holder.ll_dragee.setVisibility(View.VISIBLE);
                    holder.tv_standard.setVisibility(View.GONE);
                    holder.tv_no_standard.setVisibility(View.VISIBLE);
                    SelectedViewUtil.selectedView(context, holder.tv_no_standard, views, R.color.white, R.color.bg_red);
                    if ("3".equals(tamplateDesc.get(groupPosition).second_level.get(childPosition).degree)) {
                        SelectedViewUtil.selectedView(context, holder.tv_qingwei, degrees, R.color.white, R.color.bg_red);
                    } else if ("2".equals(tamplateDesc.get(groupPosition).second_level.get(childPosition).degree)) {
                        SelectedViewUtil.selectedView(context, holder.tv_yiban, degrees, R.color.white, R.color.bg_red);
                    } else if ("1".equals(tamplateDesc.get(groupPosition).second_level.get(childPosition).degree)) {
                        SelectedViewUtil.selectedView(context, holder.tv_yanzhong, degrees, R.color.white, R.color.bg_red);
                    } else {
                        holder.tv_qingwei.setSelected(false);
                        holder.tv_yiban.setSelected(false);
                        holder.tv_yanzhong.setSelected(false);
                        holder.tv_qingwei.setTextColor(context.getResources().getColor(R.color.bg_red));
                        holder.tv_yiban.setTextColor(context.getResources().getColor(R.color.bg_red));
                        holder.tv_yanzhong.setTextColor(context.getResources().getColor(R.color.bg_red));
                    }
                } else {
                    holder.tv_standard.setVisibility(View.GONE);
                    holder.tv_no_standard.setVisibility(View.GONE);
                    tamplateDesc.get(groupPosition).second_level.get(childPosition).checked = "0";
                    holder.ll_dragee.setVisibility(View.INVISIBLE);
                    holder.tv_standard.setSelected(false);
                    holder.tv_no_standard.setSelected(false);
                    holder.tv_standard.setTextColor(context.getResources().getColor(R.color.bg_red));
                    holder.tv_no_standard.setTextColor(context.getResources().getColor(R.color.bg_red));
                }

            } else if (type == 2) {
                holder.ll_type_one.setVisibility(View.GONE);
                holder.tv_node_name_one.setVisibility(View.GONE);
                holder.ll_type_two.setVisibility(View.GONE);
                holder.ll_type_three.setVisibility(View.GONE);
                holder.ll_type_four.setVisibility(View.GONE);
                holder.ll_type_five.setVisibility(View.GONE);

                holder.ll_type_two.setVisibility(View.VISIBLE);
                et.setTag(tamplateDesc.get(groupPosition).second_level.get(childPosition).sequence);
                holder.tv_node_name_two.setText(tamplateDesc.get(groupPosition).second_level.get(childPosition).sequence + " " + tamplateDesc.get(groupPosition).second_level.get(childPosition).examine);
                // Type 2 shows an editable field filled from result, with the unit label shown
                // only when measure is not empty.
                et.setHint("请输入...");
                et.setText(tamplateDesc.get(groupPosition).second_level.get(childPosition).result);
                /** 单位 **/
                if (TextUtils.isEmpty(tamplateDesc.get(groupPosition).second_level.get(childPosition).measure)) {
                    holder.tv_danwei.setVisibility(View.GONE);
                } else {
                    holder.tv_danwei.setVisibility(View.VISIBLE);
                    holder.tv_danwei.setText(tamplateDesc.get(groupPosition).second_level.get(childPosition).measure);
                }
                // Items whose sequence starts with "3", such as "3.2", get a numeric keyboard that
                // accepts decimals. sequence must be non-null here.
                if(tamplateDesc.get(groupPosition).second_level.get(childPosition).sequence.startsWith("3")) {
                    et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                }
                // 解除滑动冲突
                et.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    @SuppressLint("ClickableViewAccessibility")
                    public boolean onTouch(View v, MotionEvent event) {
                        if(event.getAction() == MotionEvent.ACTION_UP){
                            mTouchItemPosition = v.getTag().toString();
                        }
                        UtilLog.e("tag", mTouchItemPosition + "---" + v.getTag().toString());
                        if (v.getId() == R.id.et_address) {
                            if (canVerticalScroll((EditText) v)) {
                                v.getParent().requestDisallowInterceptTouchEvent(true);
                                if (event.getAction() == MotionEvent.ACTION_UP) {
                                    v.getParent().requestDisallowInterceptTouchEvent(false);
                                }
                            }
                        }
                        return false;
                    }
                });

                // mTouchItemPosition starts at "-1", so no row takes focus until one is touched.
                // After that, the touched row regains focus with the cursor at the end after each
                // redraw, and every other row drops focus.
                if(mTouchItemPosition.equals(et.getTag().toString())){
                    et.setFocusable(true);
                    et.setFocusableInTouchMode(true);
                    et.requestFocus();
                    et.setSelection(et.getText().length());
                } else {
                    et.clearFocus();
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
                // Type 1 only displays the stored result; there is no control here that changes
                // it.
                holder.tv_weather.setText(tamplateDesc.get(groupPosition).second_level.get(childPosition).result);
            } else if (type == 6) {
                holder.ll_type_one.setVisibility(View.GONE);
                holder.tv_node_name_one.setVisibility(View.GONE);
                holder.ll_type_two.setVisibility(View.GONE);
                holder.ll_type_three.setVisibility(View.GONE);
                holder.ll_type_four.setVisibility(View.GONE);
                holder.ll_type_five.setVisibility(View.GONE);

                holder.ll_type_four.setVisibility(View.VISIBLE);
                holder.tv_node_name_four.setText(tamplateDesc.get(groupPosition).second_level.get(childPosition).sequence + " " + tamplateDesc.get(groupPosition).second_level.get(childPosition).examine);
                // A result that parses as a long is formatted by TimeTools.parseTime and cut to
                // its first 11 characters. A null or non-numeric result shows an empty date.
                if (tamplateDesc.get(groupPosition).second_level.get(childPosition).result != null && (isValidLong(tamplateDesc.get(groupPosition).second_level.get(childPosition).result))) {
                    holder.tv_templete_time.setText(TimeTools.parseTime(tamplateDesc.get(groupPosition).second_level.get(childPosition).result).substring(0, 11));
                } else {
                    holder.tv_templete_time.setText("");
                }

                holder.iv_templete_time.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The chosen date is written into this item by the popup's submit button,
                        // not here.
                        showTimePicker(groupPosition, childPosition);
                    }
                });
            } else if (type == 3) {
                holder.ll_type_one.setVisibility(View.GONE);
                holder.tv_node_name_one.setVisibility(View.GONE);
                holder.ll_type_two.setVisibility(View.GONE);
                holder.ll_type_three.setVisibility(View.GONE);
                holder.ll_type_four.setVisibility(View.GONE);
                holder.ll_type_five.setVisibility(View.GONE);

                holder.ll_type_five.setVisibility(View.VISIBLE);
                holder.tv_node_name_five.setText(tamplateDesc.get(groupPosition).second_level.get(childPosition).sequence + " " + tamplateDesc.get(groupPosition).second_level.get(childPosition).examine);
                // Type 3 shows the picked name, or nothing while result is null.
                if (tamplateDesc.get(groupPosition).second_level.get(childPosition).result != null) {
                    holder.tv_tem_name.setText(tamplateDesc.get(groupPosition).second_level.get(childPosition).result);
                } else {
                    holder.tv_tem_name.setText("");
                }
                // Tapping the section opens the picker with this item's sequence and positions;
                // the choice returns through onActivityResult under ADDNAME. project_id is sent
                // only once the server has supplied it.
                holder.ll_type_five.setOnClickListener((new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, SceneListsByIdActivity.class);
                        intent.putExtra("sequence", tamplateDesc.get(groupPosition).second_level.get(childPosition).sequence);
                        intent.putExtra("groupPosition", groupPosition);
                        intent.putExtra("childPosition", childPosition);
                        if (project_id != null) {
                            intent.putExtra("project_id", project_id);
                        }
                        startActivityForResult(intent, ADDNAME);
                    }
                }));
            } else {
                holder.ll_type_one.setVisibility(View.GONE);
                holder.tv_node_name_one.setVisibility(View.GONE);
                holder.ll_type_two.setVisibility(View.GONE);
                holder.ll_type_three.setVisibility(View.GONE);
                holder.ll_type_four.setVisibility(View.GONE);
                holder.ll_type_five.setVisibility(View.GONE);
            }

            return convertView;
        }


        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // List-level selection is turned off for children; all input goes through the views
            // inside each row.
            return false;
        }
    }

    /**
     * Holds the views of all five sections, since each child row inflates one layout that contains
     * all of them and getChildView shows one.
     */
    static class AddTemplateHolder {
        public LinearLayout ll_type_one,ll_type_two,ll_type_three,ll_type_four,ll_type_five;

        public TextView tv_node_name_one,tv_node_name_two, tv_node_name_three,tv_node_name_four,tv_node_name_five;
        public TextView tv_standard, tv_no_standard;
        public TextView tv_qingwei, tv_yiban, tv_yanzhong;

        public ImageView iv_add_pic;
        public LinearLayout ll_dragee; // 程度整改级别linearlayout

        /**
         * 气温
         */
        public TextView tv_weather;

        /**
         * 选择
         */
        public TextView tv_tem_name;

        /**
         * 日期
         */
        public ImageView iv_templete_time;
        public TextView tv_templete_time;
        public TextView tv_danwei; // 单位

        public MyTextWatcher mTextWatcher;

        /**
         * Delegates to the watcher, so it works only after mTextWatcher has been assigned.
         */
        public void updatePosition(int groupPosition, int childPosition) {
            mTextWatcher.updatePosition(groupPosition, childPosition);
        }
    }

    /**
     * The sequence tag of the text row last released by a touch; "-1" means none yet. It is
     * compared by string equality against each row's tag.
     */
    private String mTouchItemPosition = "-1";
    /**
     * Configured in initMap with high-accuracy mode and a 2000 ms interval.
     */
    public AMapLocationClientOption mLocationOption = null;
    private AMapLocationClient mlocationClient = null;
    /**
     * Compares the laid-out text height with the visible height inside the padding. For example,
     * text 300 px tall in a 200 px view with 20 px top and bottom padding gives extent 160 and
     * difference 140. At scrollY 0 that returns true, since 0 < 139. Text that fits exactly gives
     * difference 0 and false, and shorter text gives a negative difference, so scrollY 0 also
     * yields false.
     */
    private boolean canVerticalScroll(EditText editText) {
        //滚动的距离
        int scrollY = editText.getScrollY();
        //含滚动部分控件的高
        int scrollRange = editText.getLayout().getHeight();
        //	控件高
        int scrollExtent = editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom();
        //	含滚动部分高-控件高
        int scrollDifference = scrollRange - scrollExtent;

        return scrollDifference != 0 && (scrollY > 0 || scrollY < scrollDifference - 1);
    }
    /**
     * True only when Long.parseLong accepts the string: "1500000000000" passes, while "12.5", ""
     * and null all throw NumberFormatException and give false.
     */
    public static boolean isValidLong(String str) {
        boolean bool = false;
        try {
            Long.parseLong(str);
            bool = true;
        } catch (NumberFormatException e) {
            // 非整数时返回 false
        }
        return bool;
    }
    /**
     * The time last produced by the picker wheel. It is reset to null each time the popup opens,
     * so confirming without moving the wheel falls back to the current time.
     */
    private String newTime = null;

    /**
     * Shows a bottom popup with the date picker and dims the screen to 0.7 alpha. The dismiss
     * listener restores full alpha whether the popup closes by submit, cancel or an outside tap.
     * Submit writes the time into the item's result and redraws the list.
     */
    private void showTimePicker(final int groupPosition, final int childPosition) {

        newTime = null;
        final PopupWindow pw_timepicker = new PopupWindow(context);
        pw_timepicker.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw_timepicker.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        View view = View.inflate(context, R.layout.pw_show_time_picker, null);

        TimePickerView tpv_base = (TimePickerView) view.findViewById(R.id.tpv_base);
        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        TextView tv_submit = (TextView) view.findViewById(R.id.tv_submit);
        TextView tv_clear = (TextView) view.findViewById(R.id.tv_clear);

        tpv_base.setOnTimeChangeListener(new TimePickerView.OnTimeChangeListener() {
            @Override
            public void getTime(String time) {
                // Each wheel change converts the picker's string with TimeTools.createTime, the
                // same conversion used for the current-time fallback below.
                newTime = TimeTools.createTime(time);
            }
        });

        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no wheel change since opening, the current time is stored instead, so
                // confirming always sets a value.
                if(newTime != null) {
                    tamplateDesc.get(groupPosition).second_level.get(childPosition).result = newTime;
                } else {
                    tamplateDesc.get(groupPosition).second_level.get(childPosition).result = TimeTools.createTime(TimeTools.getCurTime());
                }
                adapter.notifyDataSetChanged();
                pw_timepicker.dismiss();
            }
        });

        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw_timepicker.dismiss();
            }
        });

        pw_timepicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                Util.setScreenAlpha(TemplateDetailsActivity.this, 1f);
            }
        });

        Util.setScreenAlpha(TemplateDetailsActivity.this, 0.7f);
        pw_timepicker.setContentView(view);
        pw_timepicker.setBackgroundDrawable(new BitmapDrawable());
        pw_timepicker.setFocusable(true);
        pw_timepicker.setOutsideTouchable(true);
        pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);
        // ll_content is only the anchor; the popup is placed at the bottom centre of the window
        // that holds it.
        pw_timepicker.showAtLocation(ll_content, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * One submitted item, serialized by JsonUtils into the "infos" array. checked and degree are
     * filled only for check type 4, while result and files are set for every type.
     */
    private class UploadData {
        private String scene_template_info_id;
        private String check_desc;
        private String checked;
        private String degree;
        private String result;
        private String person_increase;
        public List<UploadFile> files = new ArrayList<UploadFile>();
    }

    /**
     * name matches the key of the multipart file part sent for the same photo, which pairs the
     * JSON entry with its file.
     */
    public class UploadFile {
        public String name;
        public String content;
    }

    /**
     * True only when the window's soft input mode equals SOFT_INPUT_STATE_UNSPECIFIED.
     */
    private boolean isVisibale() {
        return getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED;
    }

    /**
     * Creates the location client with this activity as listener, so every fix goes to
     * onLocationChanged and updates loc_x and loc_y. Fixes repeat at the 2000 ms interval once
     * startLocation runs.
     */
    private void initMap() {
        mlocationClient = new AMapLocationClient(TemplateDetailsActivity.this);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位监听
        mlocationClient.setLocationListener(TemplateDetailsActivity.this);
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(2000);
        //设置定位参数
        mlocationClient.setLocationOption(mLocationOption);
        mlocationClient.startLocation();
    }
}
