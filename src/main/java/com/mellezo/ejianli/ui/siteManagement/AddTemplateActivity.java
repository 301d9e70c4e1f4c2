/*
 * Loads a two-level checklist template from the server into an expandable list, lets the user fill
 * each item according to its check_desc type, and then either stores the filled template in the
 * local database or uploads it with its photos. tamplateDesc is the shared model: getData replaces
 * it, the adapter renders it, and each edit path (text watcher, time picker, name dialog,
 * pass/fail buttons, photo activity result) writes values back into its SecondLevel items.
 * addSceneTaskInfo walks the same list to validate it and build a multipart POST. On success it
 * posts the latest location fix through addPath, deletes the locally saved report for bao_id, and
 * returns the server's scene_task_id to the caller. The location client starts in onCreate and is
 * released in onDestroy.
 */
package com.mellezo.ejianli.ui.siteManagement;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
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
import com.mellezo.ejianli.adapter.BaseListAdapter;
import com.mellezo.ejianli.bean.SceneListsById;
import com.mellezo.ejianli.bean.SceneTemlateDes;
import com.mellezo.ejianli.bean.TemAddPicInfo;
import com.mellezo.ejianli.ui.BaseActivity;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.DataBaseUtil;
import com.mellezo.ejianli.utils.JsonUtils;
import com.mellezo.ejianli.utils.PreventDoubleClickUtil;
import com.mellezo.ejianli.utils.SelectedViewUtil;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.StringUtil;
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
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加模板
 */
public class AddTemplateActivity extends BaseActivity implements AMapLocationListener {

    /**
     * Shows one group per tamplateDesc entry, with that entry's second_level items as children.
     */
    private ExpandableListView elv_note;
    /**
     * Starts empty so the adapter reports zero groups before the fetch. getData then points it at
     * sceneTemlateDes.tamplateDesc, the same list object, so every edit made through it also
     * changes what saveLocalData serializes.
     */
    private List<SceneTemlateDes.Tamplate> tamplateDesc = new ArrayList<>();
    private SceneTemlateDes sceneTemlateDes;
    private AddTemplateAdapter addTemplateAdapter;
    /**
     * Per-item upload records, cleared and rebuilt on every submit and sent as the JSON "infos"
     * field.
     */
    private List<UploadData> infos = new ArrayList<>();
    private String token;
    /**
     * Non-null only when the launching intent carries an existing task id. It takes priority in
     * onClick and is sent with the upload.
     */
    private String scene_template_id;
    private String scene_task_id;//任务id
    private String project_group_id;
    private String project_id;
    /**
     * Id of a locally saved report passed in by the caller. When set, saving reuses it, and a
     * successful upload deletes that report row.
     */
    private String bao_id;
    private TextView tv_save;
    private TextView tv_submit;
    private LinearLayout ll_content;
    private String user_id;
    private String user_name;


    /**
     * Order matters: fetchIntent must run before getData, which builds its URL from
     * scene_template_id and project_id. bindViews must run before initData and getData, which use
     * elv_note. initMap runs first so location fixes can arrive while the template loads.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_add_template);
        initMap();
        fetchIntent();
        bindViews();
        bindListener();
        initData();
        getData();
    }

    private void getData() {
        // The path is base + "/" + template id + "/" + project id; for example, ids "12" and "34"
        // give ".../12/34". A null id is concatenated as the text "null".
        String url = ConstantUtils.getSceneTemlateDes + "/" + scene_template_id + "/" + project_id;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        // Puts the screen into its loading state. The callback below switches it to success,
        // no-data or no-network.
        loadStart();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            //返回的结果
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadSuccess();
                UtilLog.e("tag", responseInfo.result.toString());
                try {
                    JSONObject json = new JSONObject(responseInfo.result.toString());
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    // The server reports status as the string errcode. On "200", msg holds the
                    // template JSON, which is parsed into SceneTemlateDes.
                    if (errcode.equals("200")) {
                        sceneTemlateDes = JsonUtils.ToGson(msg, SceneTemlateDes.class);
                        tamplateDesc = sceneTemlateDes.tamplateDesc;
                        // A missing or empty group list, like any non-200 errcode, shows the
                        // no-data state instead of the list.
                        if (tamplateDesc != null && tamplateDesc.size() != 0) {
                            // Both branches install a fresh adapter over the new list, replacing
                            // the empty one from initData. Only a single group is expanded up
                            // front, because groups start collapsed; with several groups the user
                            // opens them.
                            if (sceneTemlateDes.tamplateDesc.size() == 1) {
                                addTemplateAdapter = new AddTemplateAdapter();
                                elv_note.setAdapter(addTemplateAdapter);
                                elv_note.expandGroup(0);//根节点不加的话默认为收起状态
                            } else {
                                addTemplateAdapter = new AddTemplateAdapter();
                                elv_note.setAdapter(addTemplateAdapter);
                            }
                        } else {
                            loadNoData();
                        }
                    } else {
                        loadNoData();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Shows the no-network state. The base class's reload action leads to
                // onReloadClick, which calls getData again.
                loadNonet();
                ToastUtils.imgmsg(context, "请检查网络", false);
            }
        });
    }

    /**
     * Shows content in a bubble beside showView: below the anchor point when the view's top is in
     * the upper half of the screen, otherwise above it. Closing the bubble resets the window alpha
     * to 1.0.
     */
    private void showQipao(View showView, String content) {
        PopupWindow pw = new PopupWindow(context);
        pw.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        ViewGroup view = (ViewGroup) View.inflate(context, R.layout.pop_qipao, null);
        TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
        tv_content.setText(content);
        pw.setContentView(view);
        // A background drawable is set so that the focusable, outside-touchable popup is dismissed
        // by touches outside it.
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.setFocusable(true);
        pw.setOutsideTouchable(true);
        pw.setAnimationStyle(R.style.PopupwindowBottomAnimation);
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.setScreenAlpha(AddTemplateActivity.this, 1.0f);
            }
        });
        //小圆点屏幕上面的坐标
        int[] location = new int[2];
        // Fills location with the on-screen x and y of showView's top-left corner. Both placements
        // below use x = right edge and y = vertical middle of the view.
        showView.getLocationOnScreen(location);
        //获取屏幕的高度
        int screenHeight = Util.getScreenHeight(this);
        //减去底部高度所对应的像素值
        int limit = screenHeight - Util.dip2px(context, 80);
        //小圆点位于屏幕上半部分时气泡显示在下方，否则显示在上方
        if (screenHeight / 2 >= location[1]) {
            // Upper-half case: the bubble's top-left sits at the view's right edge and vertical
            // middle. For example, a 40x40 view at (100, 700) puts the bubble at (140, 720).
            Drawable drawable = getResources().getDrawable(R.drawable.qimao_shangsanjiao);
            view.setBackgroundDrawable(drawable);
            pw.showAtLocation(showView, Gravity.NO_GRAVITY, showView.getWidth() + location[0], location[1] + showView.getHeight() / 2);
        } else {
            // Lower-half case: the bubble's height is unknown until it is laid out. It is first
            // shown at the same point as the upper case; then the layout listener reads the
            // measured height and re-shows the bubble shifted up by that height. For example, a
            // 200 px bubble whose anchor middle is at 1500 ends with its top at 1300.
            ViewTreeObserver vto = view.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    int viewHeight = view.getHeight();
                    pw.dismiss();
                    pw.showAtLocation(showView, Gravity.NO_GRAVITY, showView.getWidth() + location[0], location[1] + showView.getHeight() / 2 - viewHeight);
                    // Removing the listener after the re-show stops each later layout pass from
                    // dismissing and re-showing the bubble again.
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });

            Drawable drawable = getResources().getDrawable(R.drawable.qimao_xiasanjiao);
            view.setBackgroundDrawable(drawable);
            pw.showAtLocation(showView, Gravity.NO_GRAVITY, showView.getWidth() + location[0], location[1] + showView.getHeight() / 2);
        }
    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        // Repeats the template fetch after a failed or empty load.
        getData();
    }

    /**
     * Both buttons route to this activity's onClick, which branches on the view id.
     */
    private void bindListener() {
        tv_save.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
    }

    /**
     * Stores the current template state as one cache row under the given report id. That id is
     * scene_task_id, the bao_id extra, or a freshly created report id, depending on the onClick
     * branch. The parameter shadows the field of the same name. On a successful save the activity
     * shows a toast and finishes.
     */
    private void saveLocalData(String bao_id) {
        AddTelmplateCaChe addTelmplateCaChe = new AddTelmplateCaChe();
        // Current time in milliseconds, as decimal text, is used as this row's lookup key.
        addTelmplateCaChe.findKey = System.currentTimeMillis() + "";
        addTelmplateCaChe.project_id = project_id;
        // Serializes the whole SceneTemlateDes. Because tamplateDesc is the same list, this
        // includes every result, checked, degree and myFiles value entered so far.
        addTelmplateCaChe.content = JsonUtils.toJSonStr(sceneTemlateDes);
        addTelmplateCaChe.user_id = SpUtils.getInstance(context).get("user_id", null);
        addTelmplateCaChe.project_group_id = project_group_id;
        addTelmplateCaChe.local_id = TimeTools.getCurTime();
        addTelmplateCaChe.template_name = template_name;
        addTelmplateCaChe.project_name = project_name;
        addTelmplateCaChe.scene_template_id = scene_template_id;
        addTelmplateCaChe.bao_id = bao_id;
        addTelmplateCaChe.user_name = user_name;
        UtilLog.e("tag", "sql---addTelmplateCaChe.findKey" + addTelmplateCaChe.findKey + "--template_name:" + template_name + "--scene_template_id:" + scene_template_id);
        // Copies the result of any item whose sequence is exactly "1.1.8" or "2.1.8" into the
        // row's address. If several such items have results, the last one scanned wins. An item
        // with a null result triggers a toast naming its sequence and examine text.
        for (int i = 0; i < tamplateDesc.size(); i++) {
            for (int j = 0; j < tamplateDesc.get(i).second_level.size(); j++) {
                if ("1.1.8".equals(tamplateDesc.get(i).second_level.get(j).sequence) || "2.1.8".equals(tamplateDesc.get(i).second_level.get(j).sequence)) {
                    if (tamplateDesc.get(i).second_level.get(j).result != null) {
                        addTelmplateCaChe.address = tamplateDesc.get(i).second_level.get(j).result;
                        UtilLog.e("tag", "sql" + addTelmplateCaChe.address);
                    } else {
                        ToastUtils.shortgmsg(context, "请填写" + tamplateDesc.get(i).second_level.get(j).sequence + tamplateDesc.get(i).second_level.get(j).examine);
                    }
                }
            }
        }
        // A database error leaves the activity open and only shows a toast. The row has not been
        // written.
        try {
            DataBaseUtil.save(context, addTelmplateCaChe);
            ToastUtils.shortgmsg(context, "保存成功");
            finish();
        } catch (Exception e) {
            UtilLog.e("tag", "moban" + e.getMessage());
            ToastUtils.shortgmsg(context, "暂存失败");
        }
    }

    /**
     * Creates a new report row, then saves the template under that report's id. The template row
     * is written only after DataBaseUtil.save for the report returns without throwing; if it
     * throws, only a toast is shown.
     */
    private void saveLocalBao() {
        Calendar cal = Calendar.getInstance();
        int CurrentYear = cal.get(Calendar.YEAR);
        int CurrentMonth = cal.get(Calendar.MONTH);
        int Currentday = cal.get(Calendar.DATE);
        int h = cal.get(Calendar.HOUR_OF_DAY);
        int m = cal.get(Calendar.MINUTE);
        int s = cal.get(Calendar.SECOND);
        // The key is hour, minute and second written one after another, e.g. 14:30:45 gives "143045".
        String findKey = "" + h + m + s;
        BaoCaChe baoCaChe = new BaoCaChe();
        baoCaChe.findKey = findKey;
        // The report id is the current time in milliseconds as text. saveLocalData receives this
        // same value as its bao_id.
        baoCaChe.bao_id = System.currentTimeMillis() + "";
        baoCaChe.project_group_id = project_group_id;
        baoCaChe.user_id = user_id;
        baoCaChe.user_name = user_name;
        try {
            DataBaseUtil.save(context, baoCaChe);
            saveLocalData(baoCaChe.bao_id);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.shortgmsg(context, "暂存失败");
        }

    }

    /**
     * The save branch picks the report id in this priority: scene_task_id if present, else the
     * bao_id extra, else a new report created by saveLocalBao.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_save://判断本地保存,先保存报告在保存模板
                UtilLog.e("tag","scene_task_id--"+scene_task_id);
                if (scene_task_id != null) {
                    saveLocalData(scene_task_id);
                } else {
                    if (bao_id == null) {
                        saveLocalBao();
                    } else {
                        saveLocalData(bao_id);
                    }
                }
                break;
            case R.id.tv_submit:
                // Validates and uploads the template; see addSceneTaskInfo.
                addSceneTaskInfo();
                break;
            default:
                break;
        }
    }

    /**
     * Request codes matched in onActivityResult. ADDPIC is used when the photo button starts
     * TempleteAddPicActivity with the item's positions.
     */
    private final int ADDPIC = 1;
    private final int ADDNAME = 2;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UtilLog.e("tag", requestCode + "--" + resultCode + "--");
        // Results from other request codes, or with a result code other than RESULT_OK, are
        // ignored. Missing position extras default to -1, and list.get(-1) throws.
        if (resultCode == RESULT_OK && requestCode == ADDPIC) {
            int groupPosition = data.getIntExtra("groupPosition", -1);
            int childPosition = data.getIntExtra("childPosition", -1);
            List<TemAddPicInfo> myFiles = new ArrayList<>();
            List<TemAddPicInfo> piclist = (List<TemAddPicInfo>) data.getSerializableExtra("piclist");
            UtilLog.e("tag", "--" + groupPosition + "--" + childPosition + data.getSerializableExtra("piclist"));
            SceneTemlateDes.SecondLevel secondLevel = tamplateDesc.get(groupPosition).second_level.get(childPosition);
            // The item's photo list is replaced, not appended to, so the returned piclist becomes
            // the complete set. Photos removed in the picker are dropped here as well.
            secondLevel.myFiles = new ArrayList<SceneTemlateDes.ImageData>();
            for (int i = 0; i < piclist.size(); i++) {
                // ImageData is an inner class of SceneTemlateDes, so it is created through the
                // sceneTemlateDes instance.
                SceneTemlateDes.ImageData imageData = sceneTemlateDes.new ImageData();
                // The name is the text after the last slash, e.g. "/sdcard/copyimg/b.jpg" gives "b.jpg".
                imageData.name = piclist.get(i).path.substring(piclist.get(i).path.lastIndexOf("/") + 1);
                imageData.content = piclist.get(i).content;
                imageData.path = piclist.get(i).path;
                if (i == 0)
                    UtilLog.e("tag", imageData.name + "--" + imageData.path + "--" + imageData.content);
                tamplateDesc.get(groupPosition).second_level.get(childPosition).myFiles.add(imageData);
            }

        } else if (resultCode == RESULT_OK && requestCode == ADDNAME) {
            // Writes the returned name into the item at the returned positions and redraws the
            // list so the row shows it.
            String name = data.getStringExtra("name");
            int groupPosition = data.getIntExtra("groupPosition", -1);
            int childPosition = data.getIntExtra("childPosition", -1);
            tamplateDesc.get(groupPosition).second_level.get(childPosition).result = name;
            addTemplateAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Holds the last time reported by the picker wheel. It is reset to null each time the picker
     * opens, so confirming without moving the wheel falls back to the current time.
     */
    private String newTime = null;

    /**
     * Opens a bottom time picker for one item. Confirming stores the chosen or current time,
     * converted by TimeTools.createTime, as that item's result and redraws the list.
     */
    private void showTimePicker(final int groupPosition, final int childPosition) {
        newTime = null;
        final PopupWindow pw_timepicker = new PopupWindow(context);
        pw_timepicker.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw_timepicker.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        View view = View.inflate(context, R.layout.pw_fen_time, null);

        TimePickerView tpv_base = (TimePickerView) view.findViewById(R.id.tpv_base);
        final TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        final TextView tv_submit = (TextView) view.findViewById(R.id.tv_submit);
        TextView tv_clear = (TextView) view.findViewById(R.id.tv_clear);

        tpv_base.setOnTimeChangeListener(new TimePickerView.OnTimeChangeListener() {
            @Override
            public void getTime(String time) {
                // Each wheel change overwrites newTime. Only the last value before confirming is
                // used.
                newTime = TimeTools.createTime(time);
            }
        });
        //确定按钮点击事件
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (newTime != null) {
                    // getChildView displays a type-6 result only when it parses as a long
                    // (isValidLong); otherwise the row shows empty text.
                    tamplateDesc.get(groupPosition).second_level.get(childPosition).result = newTime;
                }else{
                    tamplateDesc.get(groupPosition).second_level.get(childPosition).result = TimeTools.createTime(TimeTools.getCurTime());
                }
                addTemplateAdapter.notifyDataSetChanged();
                pw_timepicker.dismiss();
            }
        });
        //取消按钮的点击事件
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw_timepicker.dismiss();
            }
        });
        //给Popuwindow添加退出监听事件，使屏幕变量
        pw_timepicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.setScreenAlpha(AddTemplateActivity.this, 1.0f);
            }
        });
        // Dims the activity while the picker is open. The dismiss listener restores alpha 1.0 on
        // confirm, cancel or an outside touch.
        Util.setScreenAlpha(this, 0.7f);
        pw_timepicker.setContentView(view);
        pw_timepicker.setBackgroundDrawable(new BitmapDrawable());
        pw_timepicker.setFocusable(true);
        pw_timepicker.setOutsideTouchable(true);
        pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);
        // Anchored to the bottom of ll_content and spanning its full width, as set above.
        pw_timepicker.showAtLocation(ll_content, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Walks every item in order, stops at the first validation failure with a toast and sends
     * nothing, and otherwise builds one UploadData per item. Each photo file becomes a multipart
     * part. The request is a POST with form fields plus the JSON "infos".
     */
    private void addSceneTaskInfo() {
        String url = ConstantUtils.addSceneTaskInfo;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        // Clearing first keeps a retried submit from sending records from an earlier attempt.
        infos.clear();
        List<File> filelist = new ArrayList<>();
        for (int i = 0; i < tamplateDesc.size(); i++) {
            for (int j = 0; j < tamplateDesc.get(i).second_level.size(); j++) {
                //强制点验
                if ((tamplateDesc.get(i).second_level.get(j).sequence.startsWith("1.1.") && ("".equals(tamplateDesc.get(i).second_level.get(j).result) || (tamplateDesc.get(i).second_level.get(j).result == null))) || (tamplateDesc.get(i).second_level.get(j).sequence.startsWith("2.1.") && ("".equals(tamplateDesc.get(i).second_level.get(j).result) || (tamplateDesc.get(i).second_level.get(j).result == null)))) {
                    ToastUtils.shortgmsg(context, "请填写" + tamplateDesc.get(i).second_level.get(j).sequence + tamplateDesc.get(i).second_level.get(j).examine);
                    UtilLog.e("tag", tamplateDesc.get(i).second_level.get(j).sequence);
                    return;
                }

                // Every item produces a record, including items nothing was entered for.
                UploadData uploadData = new UploadData();
                // Appending "" turns a null value into the text "null" rather than leaving it
                // null.
                uploadData.scene_template_info_id = tamplateDesc.get(i).second_level.get(j).scene_template_info_id + "";
                uploadData.check_desc = tamplateDesc.get(i).second_level.get(j).check_desc + "";
                // Type "2" (text entry) sends an empty string for a missing result instead of
                // "null".
                if ("2".equals(tamplateDesc.get(i).second_level.get(j).check_desc)) {
                    if (tamplateDesc.get(i).second_level.get(j).result == null || "".equals(tamplateDesc.get(i).second_level.get(j).result)) {
                        uploadData.result = "";
                    } else {
                        uploadData.result = tamplateDesc.get(i).second_level.get(j).result + "";
                    }

                } else if ("4".equals(tamplateDesc.get(i).second_level.get(j).check_desc)) {
                    // Type "4" items marked "1" or "2" need at least one photo, and items marked
                    // "2" also need a non-empty content on every photo. For example, "2" with two
                    // photos where the second has no content is rejected. Any other checked value
                    // is sent as "0".
                    if ("2".equals(tamplateDesc.get(i).second_level.get(j).checked) || "1".equals(tamplateDesc.get(i).second_level.get(j).checked)) {
                        uploadData.checked = tamplateDesc.get(i).second_level.get(j).checked + "";
                        if (tamplateDesc.get(i).second_level.get(j).myFiles == null || tamplateDesc.get(i).second_level.get(j).myFiles.size() <= 0) {
                            ToastUtils.shortgmsg(context, tamplateDesc.get(i).second_level.get(j).sequence + tamplateDesc.get(i).second_level.get(j).examine + "需要添加照片");
                            return;
                        }
                        for (int k = 0; k < tamplateDesc.get(i).second_level.get(j).myFiles.size(); k++) {

                            if (tamplateDesc.get(i).second_level.get(j).myFiles == null || tamplateDesc.get(i).second_level.get(j).myFiles.size() <= 0) {
                                ToastUtils.shortgmsg(context, tamplateDesc.get(i).second_level.get(j).sequence + tamplateDesc.get(i).second_level.get(j).examine + "需要添加照片");
                                return;
                            }
                            if ("2".equals(tamplateDesc.get(i).second_level.get(j).checked) && TextUtils.isEmpty(tamplateDesc.get(i).second_level.get(j).myFiles.get(k).content)) {
                                ToastUtils.shortgmsg(context, tamplateDesc.get(i).second_level.get(j).sequence + tamplateDesc.get(i).second_level.get(j).examine + "需要添加照片并写描述");
                                return;
                            }
                        }
                    } else {
                        uploadData.checked = "0";
                    }
                    // degree is sent only for items marked "2" and stays null otherwise.
                    if (tamplateDesc.get(i).second_level.get(j).degree != null && "2".equals(tamplateDesc.get(i).second_level.get(j).checked)) {
                        uploadData.degree = tamplateDesc.get(i).second_level.get(j).degree + "";
                    }
                    uploadData.result = tamplateDesc.get(i).second_level.get(j).result + "";
                } else {
                    uploadData.result = tamplateDesc.get(i).second_level.get(j).result + "";
                }

                // Each photo adds its name and content to the record's files list and adds the
                // file itself as a multipart part keyed by that same name. The shared name links
                // the JSON entry to its part.
                if (tamplateDesc.get(i).second_level.get(j).myFiles != null && tamplateDesc.get(i).second_level.get(j).myFiles.size() > 0) {
                    for (int k = 0; k < tamplateDesc.get(i).second_level.get(j).myFiles.size(); k++) {
                        UploadFile uploadFile = new UploadFile();
                        uploadFile.name = tamplateDesc.get(i).second_level.get(j).myFiles.get(k).name + "";
                        uploadFile.content = tamplateDesc.get(i).second_level.get(j).myFiles.get(k).content + "";
                        uploadData.files.add(uploadFile);
                        filelist.add(new File(tamplateDesc.get(i).second_level.get(j).myFiles.get(k).path));
                        params.addBodyParameter(uploadFile.name, new File(tamplateDesc.get(i).second_level.get(j).myFiles.get(k).path));
                    }
                }
                infos.add(uploadData);
            }
        }

        // scene_task_id is sent only when the activity was opened for an existing task.
        params.addBodyParameter("project_id", project_id);
        params.addBodyParameter("project_group_id", project_group_id);
        params.addBodyParameter("scene_template_id", scene_template_id);
        if (scene_task_id != null)
            params.addBodyParameter("scene_task_id", scene_task_id);
        params.addBodyParameter("infos", JsonUtils.toJSonStr(infos));
        UtilLog.e("tag", project_group_id + "--" + project_id + "--" + scene_task_id + "--" + scene_template_id);
        // The progress dialog is dismissed in both the success and the failure callback.
        final Dialog dialog = Util.createProgressDialog(context, "正在提交");
        dialog.show();
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            //返回的结果
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                UtilLog.e("tag", "返回的结果" + responseInfo.result.toString());
                dialog.dismiss();
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    // Success order: toast, post the last location fix, delete the local report if
                    // one was loaded, read scene_task_id from msg, return it to the caller with
                    // RESULT_OK, and finish.
                    if (errcode.equals("200")) {
                        ToastUtils.imgmsg(context, "成功", true);
                        //提交数据成功之后添加轨迹
                        addPath(loc_x, loc_y);
                        // The report row is deleted by matching its "bao_id" column. Any error is
                        // printed and ignored, so the result is still returned.
                        try {
                            //表明从草稿保存过来的数据，只删报告就可以了
                            if (bao_id != null) {
                                //添加成功后，删除报告缓存
                                BaoCaChe baoCaChe = new BaoCaChe();
                                baoCaChe.bao_id = bao_id;
                                DataBaseUtil.deleteCache(context, BaoCaChe.class, bao_id, "bao_id");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Moban moban = JsonUtils.ToGson(msg, Moban.class);
                        Intent intent = getIntent();
                        intent.putExtra("scene_task_id", moban.scene_task_id);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        // A non-200 errcode shows the server's msg and keeps the activity open, so
                        // the user can correct the entries and resubmit.
                        ToastUtils.imgmsg(context, msg, false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dialog.dismiss();
                ToastUtils.imgmsg(context, "请检查网络连接是否异常", false);
            }
        });
    }

    /**
     * Latitude and longitude from the most recent successful fix. Both stay 0.0 until
     * onLocationChanged receives one.
     */
    private double loc_x;
    private double loc_y;

    /**
     * Posts a JSON body {"project_group_id": ..., "location": "lat,lng"}; for example, 31.2 and
     * 121.5 give "31.2,121.5". Its callbacks only show toasts on failure and nothing else depends
     * on the result.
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
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            //返回的结果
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
            public void onFailure(HttpException e, String s) {
                ToastUtils.imgmsg(context, "添加轨迹失败", false);
            }
        });
    }

    /**
     * Photo entry inside UploadData.files. Its name must match the multipart part added for the
     * same photo.
     */
    public class UploadFile {
        public String name;//照片名字
        public String content;//照片描述
    }

    /**
     * Shape of the success msg, from which only scene_task_id is read and returned to the caller.
     */
    public class Moban implements Serializable {
        public String scene_task_id;
    }


    /**
     * An adapter over the initially empty list keeps the list valid before getData replaces it.
     */
    private void initData() {
        elv_note.setAdapter(new AddTemplateAdapter());
        setBaseTitle("添加模板");
    }

    private void bindViews() {
        elv_note = (ExpandableListView) findViewById(R.id.elv_note);
        tv_save = (TextView) findViewById(R.id.tv_save);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
    }

    /**
     * Token, project group and user values come from SpUtils preferences; ids and names come from
     * the intent. Any absent value stays null, and the null checks in onClick and addSceneTaskInfo
     * branch on that.
     */
    private void fetchIntent() {
        token = SpUtils.getInstance(context).get("token", null);
        scene_template_id = getIntent().getStringExtra("scene_template_id");
        scene_task_id = getIntent().getStringExtra("scene_task_id");
        project_group_id = SpUtils.getInstance(context).get("project_group_id", null);
        project_id = getIntent().getStringExtra("project_id");
        project_name = getIntent().getStringExtra("project_name");
        template_name = getIntent().getStringExtra("template_name");
        bao_id = getIntent().getStringExtra("bao_id");
        user_id = SpUtils.getInstance(context).get("user_id", null);
        user_name = SpUtils.getInstance(context).get("user_name", null);
    }

    /**
     * Maps groups to tamplateDesc entries and children to their second_level items. It reads the
     * field on every call, so it follows whatever list tamplateDesc currently holds. Ids are plain
     * positions, hence hasStableIds returns false.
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
         * Reuses convertView through GroupHolder. The title is sequence plus examine, or a fixed
         * label when both are null. v_bottom is visible only while the group is expanded and has
         * children.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHolder holer = null;
            if (convertView == null) {
                holer = new GroupHolder();
                convertView = View.inflate(context, R.layout.item_group_template, null);
                holer.tv_template_name = (TextView) convertView.findViewById(R.id.tv_template_name);
                holer.iv_arrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
                holer.v_top = convertView.findViewById(R.id.v_top);
                holer.v_bottom = convertView.findViewById(R.id.v_bottom);
                convertView.setTag(holer);
            } else {
                holer = (GroupHolder) convertView.getTag();
            }
            if (tamplateDesc.get(groupPosition).sequence == null && tamplateDesc.get(groupPosition).examine == null) {
                holer.tv_template_name.setText("主节点");
            } else {
                holer.tv_template_name.setText(tamplateDesc.get(groupPosition).sequence + " " + tamplateDesc.get(groupPosition).examine);
            }
            if (isExpanded) {
                holer.iv_arrow.setImageDrawable(getResources().getDrawable(R.drawable.templete_close));
                if (tamplateDesc.get(groupPosition).second_level.size() > 0) {
                    holer.v_bottom.setVisibility(View.VISIBLE);

                } else {
                    holer.v_bottom.setVisibility(View.GONE);
                }

            } else {
                holer.iv_arrow.setImageDrawable(getResources().getDrawable(R.drawable.templete_open));
                holer.v_bottom.setVisibility(View.GONE);
            }


            return convertView;
        }

        /**
         * Inflates a new row on every call instead of reusing convertView, so each listener below
         * captures this row's positions. It then shows one section chosen by check_desc parsed as
         * an int: 4, 2, 1, 6 or 3; any other value hides them all. A non-numeric check_desc throws
         * NumberFormatException.
         */
        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            AddTemplateHolder noteHolderOne = new AddTemplateHolder();
            convertView = View.inflate(context, R.layout.item_template_five_type, null);
            noteHolderOne.ll_type_one = (LinearLayout) convertView.findViewById(R.id.ll_type_one);
            noteHolderOne.tv_node_name_one = (TextView) convertView.findViewById(R.id.tv_node_name_one);
            noteHolderOne.tv_standard = (TextView) convertView.findViewById(R.id.tv_standard);
            noteHolderOne.tv_no_standard = (TextView) convertView.findViewById(R.id.tv_no_standard);
            noteHolderOne.iv_add_pic = (ImageView) convertView.findViewById(R.id.iv_add_pic);

            noteHolderOne.tv_qingwei = (TextView) convertView.findViewById(R.id.tv_qingwei);
            noteHolderOne.tv_yiban = (TextView) convertView.findViewById(R.id.tv_yiban);
            noteHolderOne.tv_yanzhong = (TextView) convertView.findViewById(R.id.tv_yanzhong);
            noteHolderOne.ll_dragee = (LinearLayout) convertView.findViewById(R.id.ll_dragee);
            noteHolderOne.iv_guifan = (ImageView) convertView.findViewById(R.id.iv_guifan);

            noteHolderOne.ll_type_two = (LinearLayout) convertView.findViewById(R.id.ll_type_two);
            noteHolderOne.tv_node_name_two = (TextView) convertView.findViewById(R.id.tv_node_name_two);
            noteHolderOne.tv_node_name_three = (TextView) convertView.findViewById(R.id.tv_node_name_three);
            noteHolderOne.ll_type_three = (LinearLayout) convertView.findViewById(R.id.ll_type_three);
            noteHolderOne.tv_weather = (TextView) convertView.findViewById(R.id.tv_weather);

            noteHolderOne.ll_type_four = (LinearLayout) convertView.findViewById(R.id.ll_type_four);
            noteHolderOne.tv_node_name_four = (TextView) convertView.findViewById(R.id.tv_node_name_four);
            noteHolderOne.iv_templete_time = (ImageView) convertView.findViewById(R.id.iv_templete_time);
            noteHolderOne.tv_templete_time = (TextView) convertView.findViewById(R.id.tv_templete_time);
            noteHolderOne.tv_danwei = (TextView) convertView.findViewById(R.id.tv_danwei);
            // Each row gets its own watcher bound to its positions. Its afterTextChanged copies
            // et_address's text into that item's result, and it is attached whatever the row type.
            noteHolderOne.mTextWatcher = new MyTextWatcher(groupPosition, childPosition);
            noteHolderOne.mTextWatcher.updatePosition(groupPosition, childPosition);

            noteHolderOne.ll_type_five = (LinearLayout)convertView.findViewById(R.id.ll_type_five);
            noteHolderOne.tv_tem_name = (TextView)convertView.findViewById(R.id.tv_tem_name);
            noteHolderOne.tv_node_name_five = (TextView)convertView.findViewById(R.id.tv_node_name_five);

            convertView.setTag(noteHolderOne);
            final EditText et_address = (EditText) convertView.findViewById(R.id.et_address);
            et_address.addTextChangedListener(noteHolderOne.mTextWatcher);
            // The tag is the item's sequence, which the touch listener and focus restore in the
            // type-2 branch compare against mTouchItemPosition.
            et_address.setTag(tamplateDesc.get(groupPosition).second_level.get(childPosition).sequence);
            int type = Integer.parseInt(tamplateDesc.get(groupPosition).second_level.get(childPosition).check_desc);

            // Type 4: a pair of buttons sets checked, three level buttons set degree, and a photo
            // button opens TempleteAddPicActivity.
            if (type == 4) {
                noteHolderOne.ll_type_one.setVisibility(View.GONE);
                noteHolderOne.tv_node_name_one.setVisibility(View.GONE);
                noteHolderOne.ll_type_two.setVisibility(View.GONE);
                noteHolderOne.ll_type_three.setVisibility(View.GONE);
                noteHolderOne.ll_type_four.setVisibility(View.GONE);
                noteHolderOne.ll_type_five.setVisibility(View.GONE);

                noteHolderOne.ll_type_one.setVisibility(View.VISIBLE);
                noteHolderOne.tv_node_name_one.setVisibility(View.VISIBLE);
                noteHolderOne.tv_node_name_one.setText(tamplateDesc.get(groupPosition).second_level.get(childPosition).sequence + " " + tamplateDesc.get(groupPosition).second_level.get(childPosition).examine);

                // list_vertical index 0 is tv_standard and index 1 is tv_no_standard. list_level
                // indexes 0 to 2 are tv_qingwei, tv_yiban and tv_yanzhong.
                final List<View> list_vertical = new ArrayList<>();
                list_vertical.add(noteHolderOne.tv_standard);
                list_vertical.add(noteHolderOne.tv_no_standard);
                final List<View> list_level = new ArrayList<>();
                list_level.add(noteHolderOne.tv_qingwei);
                list_level.add(noteHolderOne.tv_yiban);
                list_level.add(noteHolderOne.tv_yanzhong);
                for (int i = 0; i < list_vertical.size(); i++) {
                    final int finalI = i;
                    final AddTemplateHolder finalNoteHolderOne = noteHolderOne;
                    list_vertical.get(i).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each button toggles. Tapping tv_standard when checked is "1" resets
                            // it to "0", otherwise sets "1" and hides ll_dragee. Tapping
                            // tv_no_standard when checked is "2" resets it to "0", otherwise sets
                            // "2" with degree "3" and highlights the first level button. Every
                            // change clears degree unless "2" is being set.
                            if (finalI == 0)//勾选合格/不合格
                            {
                                if ("1".equals(tamplateDesc.get(groupPosition).second_level.get(childPosition).checked)) {
                                    tamplateDesc.get(groupPosition).second_level.get(childPosition).checked = "0";
                                    tamplateDesc.get(groupPosition).second_level.get(childPosition).degree = null;
                                    finalNoteHolderOne.ll_dragee.setVisibility(View.VISIBLE);
                                    SelectedViewUtil.selectedView(context, null, list_vertical, R.color.white, R.color.bg_red);
                                    SelectedViewUtil.selectedView(context, null, list_level, R.color.white, R.color.bg_red);
                                } else {
                                    tamplateDesc.get(groupPosition).second_level.get(childPosition).checked = "1";
                                    tamplateDesc.get(groupPosition).second_level.get(childPosition).degree = null;
                                    finalNoteHolderOne.ll_dragee.setVisibility(View.INVISIBLE);
                                    SelectedViewUtil.selectedView(context, list_vertical.get(finalI), list_vertical, R.color.white, R.color.bg_red);
                                    SelectedViewUtil.selectedView(context, null, list_level, R.color.white, R.color.bg_red);
                                }
                            } else {
                                if ("2".equals(tamplateDesc.get(groupPosition).second_level.get(childPosition).checked)) {
                                    tamplateDesc.get(groupPosition).second_level.get(childPosition).checked = "0";
                                    tamplateDesc.get(groupPosition).second_level.get(childPosition).degree = null;
                                    finalNoteHolderOne.ll_dragee.setVisibility(View.VISIBLE);
                                    SelectedViewUtil.selectedView(context, null, list_vertical, R.color.white, R.color.bg_red);
                                    SelectedViewUtil.selectedView(context, null, list_level, R.color.white, R.color.bg_red);
                                } else {
                                    tamplateDesc.get(groupPosition).second_level.get(childPosition).checked = "2";
                                    tamplateDesc.get(groupPosition).second_level.get(childPosition).degree = "3";
                                    finalNoteHolderOne.ll_dragee.setVisibility(View.VISIBLE);
                                    SelectedViewUtil.selectedView(context, list_vertical.get(finalI), list_vertical, R.color.white, R.color.bg_red);
                                    //默认等级为轻微
                                    SelectedViewUtil.selectedView(context, list_level.get(0), list_level, R.color.white, R.color.bg_red);
                                }

                            }

                        }
                    });
                }
                final AddTemplateHolder finalNoteHolderOne = noteHolderOne;
                // Sends the item's positions, current myFiles and checked value. onActivityResult
                // uses the returned positions to find the item again under ADDPIC.
                finalNoteHolderOne.iv_add_pic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, TempleteAddPicActivity.class);
                        SceneTemlateDes.SecondLevel secondLevel = tamplateDesc.get(groupPosition).second_level.get(childPosition);
                        intent.putExtra("groupPosition", groupPosition);
                        intent.putExtra("childPosition", childPosition);
                        if (tamplateDesc.get(groupPosition).second_level.get(childPosition).scene_task_info_id != null)
                            intent.putExtra("scene_task_info_id", tamplateDesc.get(groupPosition).second_level.get(childPosition).scene_task_info_id);
                        intent.putExtra("myFiles", (Serializable) secondLevel.myFiles);
                        intent.putExtra("checked", tamplateDesc.get(groupPosition).second_level.get(childPosition).checked);
                        startActivityForResult(intent, ADDPIC);
                    }
                });
                // Level index 0 stores degree "3", index 1 stores "2" and index 2 stores "1". Each
                // tap also forces checked to "2" and highlights tv_no_standard, so picking a level
                // implies that state.
                for (int i = 0; i < list_level.size(); i++) {
                    final int finalI = i;
                    list_level.get(i).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SelectedViewUtil.selectedView(context, list_level.get(finalI), list_level, R.color.white, R.color.bg_red);
                            if (finalI == 0)//轻微
                            {
                                tamplateDesc.get(groupPosition).second_level.get(childPosition).checked = "2";
                                tamplateDesc.get(groupPosition).second_level.get(childPosition).degree = "3";
                            } else if (finalI == 1) {
                                tamplateDesc.get(groupPosition).second_level.get(childPosition).checked = "2";
                                tamplateDesc.get(groupPosition).second_level.get(childPosition).degree = "2";
                            } else if (finalI == 2) {
                                tamplateDesc.get(groupPosition).second_level.get(childPosition).checked = "2";
                                tamplateDesc.get(groupPosition).second_level.get(childPosition).degree = "1";
                            }
                            SelectedViewUtil.selectedView(context, list_vertical.get(1), list_vertical, R.color.white, R.color.bg_red);
                            SelectedViewUtil.selectedView(context, list_level.get(finalI), list_level, R.color.white, R.color.bg_red);
                        }
                    });
                }
                // Rebuilds the highlight state from the model on each render. Any checked value
                // other than "1" or "2", including null, is written back as "0" during the render.
                if ("1".equals(tamplateDesc.get(groupPosition).second_level.get(childPosition).checked)) {
                    finalNoteHolderOne.ll_dragee.setVisibility(View.INVISIBLE);
                    SelectedViewUtil.selectedView(context, finalNoteHolderOne.tv_standard, list_vertical, R.color.white, R.color.bg_red);
                } else if ("2".equals(tamplateDesc.get(groupPosition).second_level.get(childPosition).checked)) {
                    finalNoteHolderOne.ll_dragee.setVisibility(View.VISIBLE);
                    SelectedViewUtil.selectedView(context, finalNoteHolderOne.tv_no_standard, list_vertical, R.color.white, R.color.bg_red);
                } else {
                    tamplateDesc.get(groupPosition).second_level.get(childPosition).checked = "0";
                    finalNoteHolderOne.ll_dragee.setVisibility(View.VISIBLE);
                    SelectedViewUtil.selectedView(context, null, list_vertical, R.color.white, R.color.bg_red);
                    SelectedViewUtil.selectedView(context, null, list_level, R.color.white, R.color.bg_red);
                }

                // Degree "3", "2" and "1" highlight the first, second and third level button. Any
                // other value leaves all three unselected and sets their text color to bg_red.
                if ("3".equals(tamplateDesc.get(groupPosition).second_level.get(childPosition).degree)) {
                    SelectedViewUtil.selectedView(context, finalNoteHolderOne.tv_qingwei, list_level, R.color.white, R.color.bg_red);
                } else if ("2".equals(tamplateDesc.get(groupPosition).second_level.get(childPosition).degree)) {
                    SelectedViewUtil.selectedView(context, finalNoteHolderOne.tv_yiban, list_level, R.color.white, R.color.bg_red);
                } else if ("1".equals(tamplateDesc.get(groupPosition).second_level.get(childPosition).degree)) {
                    SelectedViewUtil.selectedView(context, finalNoteHolderOne.tv_yanzhong, list_level, R.color.white, R.color.bg_red);
                } else {
                    finalNoteHolderOne.tv_qingwei.setSelected(false);
                    finalNoteHolderOne.tv_yiban.setSelected(false);
                    finalNoteHolderOne.tv_yanzhong.setSelected(false);
                    finalNoteHolderOne.tv_qingwei.setTextColor(context.getResources().getColor(R.color.bg_red));
                    finalNoteHolderOne.tv_yiban.setTextColor(context.getResources().getColor(R.color.bg_red));
                    finalNoteHolderOne.tv_yanzhong.setTextColor(context.getResources().getColor(R.color.bg_red));
                }

            } else if (type == 2) {
                // Type 2: an editable text field shown with the item's hint, current result and
                // optional unit from measure.
                noteHolderOne.ll_type_one.setVisibility(View.GONE);
                noteHolderOne.tv_node_name_one.setVisibility(View.GONE);
                noteHolderOne.ll_type_two.setVisibility(View.GONE);
                noteHolderOne.ll_type_three.setVisibility(View.GONE);
                noteHolderOne.ll_type_four.setVisibility(View.GONE);
                noteHolderOne.ll_type_five.setVisibility(View.GONE);
                noteHolderOne.ll_type_two.setVisibility(View.VISIBLE);
                et_address.setTag(tamplateDesc.get(groupPosition).second_level.get(childPosition).sequence);
                noteHolderOne.tv_node_name_two.setText(tamplateDesc.get(groupPosition).second_level.get(childPosition).sequence + " " + tamplateDesc.get(groupPosition).second_level.get(childPosition).examine);
                et_address.setHint("请输入" + tamplateDesc.get(groupPosition).second_level.get(childPosition).examine);
                et_address.setText(tamplateDesc.get(groupPosition).second_level.get(childPosition).result);
                if (TextUtils.isEmpty(tamplateDesc.get(groupPosition).second_level.get(childPosition).measure)) {
                    noteHolderOne.tv_danwei.setVisibility(View.GONE);
                } else {
                    noteHolderOne.tv_danwei.setVisibility(View.VISIBLE);
                    noteHolderOne.tv_danwei.setText(tamplateDesc.get(groupPosition).second_level.get(childPosition).measure);
                }

                // A sequence starting with "3" switches the field to numeric input that accepts a
                // decimal point.
                if (tamplateDesc.get(groupPosition).second_level.get(childPosition).sequence.startsWith("3")) {
                    et_address.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);//数字类型，可带小数
                }

                // On finger-up, records this row's sequence so the focus restore below can find
                // the row after a redraw. While the text inside the field can scroll, the parent
                // list is told not to intercept the gesture until finger-up. Returning false lets
                // the EditText handle the touch normally.
                et_address.setOnTouchListener(new View.OnTouchListener() {
                    @SuppressLint("ClickableViewAccessibility")
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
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
                // Rows are rebuilt on every redraw, so focus would be lost. The row whose tag
                // equals the last touched sequence takes focus with the cursor at the end; for
                // example, after touching "2.1.3", the rebuilt "2.1.3" row regains focus. Items
                // sharing a sequence would all match.
                if (mTouchItemPosition.equals(et_address.getTag().toString())) {
                    et_address.setFocusable(true);
                    et_address.setFocusableInTouchMode(true);
                    et_address.requestFocus();
                    et_address.setSelection(et_address.getText().length());
                } else {
                    et_address.clearFocus();
                }

            } else if (type == 1) {
                // Type 1: display only; the result is shown in tv_weather and cannot be edited
                // here.
                noteHolderOne.ll_type_one.setVisibility(View.GONE);
                noteHolderOne.tv_node_name_one.setVisibility(View.GONE);
                noteHolderOne.ll_type_two.setVisibility(View.GONE);
                noteHolderOne.ll_type_three.setVisibility(View.GONE);
                noteHolderOne.ll_type_four.setVisibility(View.GONE);
                noteHolderOne.ll_type_five.setVisibility(View.GONE);
                noteHolderOne.ll_type_three.setVisibility(View.VISIBLE);
                noteHolderOne.tv_node_name_three.setText(tamplateDesc.get(groupPosition).second_level.get(childPosition).sequence + " " + tamplateDesc.get(groupPosition).second_level.get(childPosition).examine);
                noteHolderOne.tv_weather.setText(tamplateDesc.get(groupPosition).second_level.get(childPosition).result);
            } else if (type == 6) {
                // Type 6: shows the result through TimeTools.parseTime, cut to its first 17
                // characters, when it parses as a long, and empty text otherwise. The clock icon
                // opens the picker for this item.
                noteHolderOne.ll_type_one.setVisibility(View.GONE);
                noteHolderOne.tv_node_name_one.setVisibility(View.GONE);
                noteHolderOne.ll_type_two.setVisibility(View.GONE);
                noteHolderOne.ll_type_three.setVisibility(View.GONE);
                noteHolderOne.ll_type_four.setVisibility(View.GONE);
                noteHolderOne.ll_type_five.setVisibility(View.GONE);

                noteHolderOne.ll_type_four.setVisibility(View.VISIBLE);
                noteHolderOne.tv_node_name_four.setText(tamplateDesc.get(groupPosition).second_level.get(childPosition).sequence + " " + tamplateDesc.get(groupPosition).second_level.get(childPosition).examine);
                if (tamplateDesc.get(groupPosition).second_level.get(childPosition).result != null && isValidLong(tamplateDesc.get(groupPosition).second_level.get(childPosition).result)) {
                    noteHolderOne.tv_templete_time.setText(TimeTools.parseTime(tamplateDesc.get(groupPosition).second_level.get(childPosition).result).substring(0, 17));
                } else {
                    noteHolderOne.tv_templete_time.setText("");
                }

                noteHolderOne.iv_templete_time.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showTimePicker(groupPosition, childPosition);
                    }
                });
            }else if(type == 3)
            {
                // Type 3: shows the current result; tapping the row fetches candidate names for
                // this item's sequence in a selection dialog. PreventDoubleClickUtil gates
                // repeated taps so a double tap does not start two requests.
                noteHolderOne.ll_type_one.setVisibility(View.GONE);
                noteHolderOne.tv_node_name_one.setVisibility(View.GONE);
                noteHolderOne.ll_type_two.setVisibility(View.GONE);
                noteHolderOne.ll_type_three.setVisibility(View.GONE);
                noteHolderOne.ll_type_four.setVisibility(View.GONE);
                noteHolderOne.ll_type_five.setVisibility(View.GONE);

                noteHolderOne.ll_type_five.setVisibility(View.VISIBLE);
                noteHolderOne.tv_node_name_five.setText(tamplateDesc.get(groupPosition).second_level.get(childPosition).sequence + " " + tamplateDesc.get(groupPosition).second_level.get(childPosition).examine);
                if(tamplateDesc.get(groupPosition).second_level.get(childPosition).result != null)
                {
                    noteHolderOne.tv_tem_name.setText(tamplateDesc.get(groupPosition).second_level.get(childPosition).result);
                }else{
                    noteHolderOne.tv_tem_name.setText("");
                }
                noteHolderOne.ll_type_five.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (PreventDoubleClickUtil.noDoubleClick())
                        getSceneList(tamplateDesc.get(groupPosition).second_level.get(childPosition).sequence,project_id,groupPosition,childPosition);
                    }
                });
            }else {
                // Unknown types hide every section, leaving only the standard icon handled below.
                noteHolderOne.ll_type_one.setVisibility(View.GONE);
                noteHolderOne.tv_node_name_one.setVisibility(View.GONE);
                noteHolderOne.ll_type_two.setVisibility(View.GONE);
                noteHolderOne.ll_type_three.setVisibility(View.GONE);
                noteHolderOne.ll_type_four.setVisibility(View.GONE);
                noteHolderOne.ll_type_five.setVisibility(View.GONE);
            }

            // The standard icon shows when the item has a non-empty standard text and opens it in
            // a bubble beside the icon.
            final SceneTemlateDes.SecondLevel secondLevel = tamplateDesc.get(groupPosition).second_level.get(childPosition);

            if (!StringUtil.isNullOrEmpty(secondLevel.standard)) {
                noteHolderOne.iv_guifan.setVisibility(View.VISIBLE);
            } else {
                noteHolderOne.iv_guifan.setVisibility(View.GONE);
            }

            final ImageView iv_guifan = noteHolderOne.iv_guifan;
            noteHolderOne.iv_guifan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showQipao(iv_guifan, secondLevel.standard);
                }
            });

            return convertView;
        }

        /**
         * Returning false means taps on a child row only reach the buttons and fields inside it.
         */
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
    }

    /**
     * GETs candidate names for one item by sequence and project id and lists them in a selection
     * dialog. Choosing one writes its name into that item's result and redraws the list. An empty
     * list or a non-200 errcode only shows a toast.
     */
    private void getSceneList(String sequence,String project_id,int groupPosition, int childPosition) {
        final int groupPortion = groupPosition;
        final int childPortion = childPosition;
        String url = ConstantUtils.getSceneListsById;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // Re-reads the token from preferences into a local that shadows the field; it is read
        // under the same key as the field.
        String token = SpUtils.getInstance(context).get("token", null);
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("sequence",sequence);
        params.addQueryStringParameter("project_id",project_id);
        UtilLog.e("tag",  sequence + "--" + project_id);
        final Dialog dialog = Util.createProgressDialog(context, "...");
        dialog.show();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            //返回的结果
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                UtilLog.e("tag", responseInfo.result.toString());
                try {
                    JSONObject json = new JSONObject(responseInfo.result.toString());
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errcode.equals("200")) {
                        SceneListsById sceneListsById = JsonUtils.ToGson(msg,SceneListsById.class);
                        final List<SceneListsById.Name> list = sceneListsById.names;
                        if (list != null && list.size() > 0) {
                            // The dialog is kept in the selectDailog field because the item
                            // listener is created in the same statement that builds the dialog, so
                            // a local variable could not be referenced inside it.
                            selectDailog = Util.createSelectDialog(context, "", new NameAdapter(context, list), new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    selectDailog.dismiss();
                                    tamplateDesc.get(groupPortion).second_level.get(childPortion).result = list.get(position).name;
                                    addTemplateAdapter.notifyDataSetChanged();
                                }
                            });
                            selectDailog.show();
                        } else {
                            ToastUtils.shortgmsg(context, "无数据");
                        }

                    } else {
                        ToastUtils.shortgmsg(context, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dialog.dismiss();
                ToastUtils.imgmsg(context, "请检查网络", false);
            }
        });
    }


    /**
     * Adapter for the name selection dialog: one text row per name, recycled through a holder
     * stored in the view's tag.
     */
    private class NameAdapter extends BaseListAdapter<SceneListsById.Name> {
        public NameAdapter(Context context, List<SceneListsById.Name> list) {
            super(context, list);
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            SceneListsByIdActivity.ViewHolder holder;
            if (convertView == null) {
                holder = new SceneListsByIdActivity.ViewHolder();
                convertView = View.inflate(context, R.layout.item_textview, null);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_text_name);
                convertView.setTag(holder);
            } else {
                holder = (SceneListsByIdActivity.ViewHolder) convertView.getTag();
            }
            holder.tv_name.setText(list.get(position).name);
            return convertView;
        }

        class ViewHolder {
            public TextView tv_name;
        }
    }
    private Dialog selectDailog;

    /**
     * Sequence of the text field last released by a touch. The initial "-1" matches no row unless
     * an item's sequence is literally "-1".
     */
    private String mTouchItemPosition = "-1"; //ListView 正在被触摸的子View位置

    /**
     * 判断多行EditText是否可以上下滚动
     *
     * @param editText
     * @return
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

        // Example: layout height 300, view height 120 and paddings 10+10 give an extent of 100 and
        // a difference of 200. At scrollY 0 the result is true (0 < 199); at 199 it is true (199 >
        // 0). Content shorter than the view gives a negative difference, so at scrollY 0 both
        // tests fail and it returns false.
        if (scrollDifference == 0) {
            return false;
        }

        return (scrollY > 0) || (scrollY < scrollDifference - 1);
    }


    /**
     * Cached child views of a group row, stored in the row's tag for reuse.
     */
    static class GroupHolder {
        public TextView tv_template_name;
        public ImageView iv_arrow;
        public View v_top;
        public View v_bottom;
    }

    /**
     * Holds the sub-views of one child row. Every section's views are looked up, whichever section
     * is shown; updatePosition rebinds the row's text watcher.
     */
    static class AddTemplateHolder {
        public LinearLayout ll_type_one;
        public TextView tv_node_name_one;
        public TextView tv_standard;
        public TextView tv_no_standard;
        public ImageView iv_add_pic;
        public TextView tv_qingwei;
        public TextView tv_yiban;
        public TextView tv_yanzhong;

        public LinearLayout ll_type_two;
        public TextView tv_node_name_two;
        public MyTextWatcher mTextWatcher;

        public LinearLayout ll_type_three;
        public TextView tv_node_name_three;
        public TextView tv_weather;

        public LinearLayout ll_type_four;

        public LinearLayout ll_type_five;
        public TextView tv_tem_name;
        public TextView tv_node_name_four;
        public TextView tv_node_name_five;
        public ImageView iv_templete_time;
        public TextView tv_templete_time;
        public TextView tv_danwei;

        public LinearLayout ll_dragee;
        public ImageView iv_guifan;

        public void updatePosition(int groupPosition, int childPosition) {
            mTextWatcher.updatePosition(groupPosition, childPosition);
        }

    }


    /**
     * Both come from the intent and are only copied into the cached template row.
     */
    private String template_name;
    private String project_name;

    /**
     * Writes text changes into the item at its stored positions. Only afterTextChanged acts, so
     * result always holds the field's full current text.
     */
    class MyTextWatcher implements TextWatcher {
        private int groupPortion;
        private int childPortion;

        public MyTextWatcher(int groupPosition, int childPosition) {
            this.groupPortion = groupPosition;
            this.childPortion = childPosition;
        }

        public void updatePosition(int groupPosition, int childPosition) {
            this.groupPortion = groupPosition;
            this.childPortion = childPosition;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            tamplateDesc.get(groupPortion).second_level.get(childPortion).result = s.toString();
        }
    }


    /**
     * Options used by the location client: high-accuracy mode, repeating every 2000 ms.
     */
    public AMapLocationClientOption mLocationOption = null;
    private AMapLocationClient mlocationClient = null;

    /**
     * Starts continuous location updates delivered to onLocationChanged. Starting here, before the
     * template loads, gives the client time to produce a fix before addPath needs one.
     */
    private void initMap() {
        //初始化定位
        mlocationClient = new AMapLocationClient(this);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位回调监听
        mlocationClient.setLocationListener(this);
        // Hight_Accuracy is the SDK's own enum name. The 2000 ms interval means a new fix replaces
        // loc_x and loc_y about every two seconds.
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setInterval(2000);
        mlocationClient.setLocationOption(mLocationOption);
        mlocationClient.startLocation();
    }

    /**
     * Stops and releases the location client before the base teardown, so no further updates reach
     * this activity.
     */
    @Override
    protected void onDestroy() {
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
            mlocationClient = null;
        }
        super.onDestroy();
    }

    /**
     * Only a fix with error code 0 updates loc_x (latitude) and loc_y (longitude). The other
     * getters here discard their results. On an error the last good fix is kept and the error is
     * logged.
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {
                //定位成功回调信息，设置相关消息
                amapLocation.getLocationType();//获取当前定位结果来源，如网络定位结果，详见定位类型表
                loc_x = amapLocation.getLatitude();//获取纬度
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
     * One record per template item, serialized by JsonUtils into the "infos" field. The outer
     * class writes its private fields directly.
     */
    private class UploadData {
        private String scene_template_info_id;
        private String person_increase;
        private String result;
        private String checked;
        private String check_desc;
        private String degree;
        public List<UploadFile> files = new ArrayList<>();
    }


    /**
     * Reports whether in parses as a long. For example, "1500000000" is true and "12:30" is false;
     * null also gives false, since Long.parseLong(null) throws NumberFormatException.
     */
    public static boolean isValidLong(String in) {
        try {
            Long.parseLong(in);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    //键盘是否弹起
    private boolean isVisibale() {
        // True only when the window's softInputMode equals SOFT_INPUT_STATE_UNSPECIFIED exactly,
        // which is 0, so any state or adjust flag makes it false.
        return (this.getWindow().getAttributes().softInputMode) == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED;
    }
}
