/*
 * Shows one acceptance checklist entry, either as an empty form for adding or as a detail loaded
 * from the server, and lets the user submit it or approve or reject it. onCreate reads the intent
 * and stored preferences. initData then sets the title and buttons from the intent's status and
 * the stored user type, and when an acceptance_id was passed, getDatas fetches the record for
 * initView to fill. Submitting runs isLegal and then uploadAddInfo, while pass and reject go
 * through acceptanceApproval. Each successful server write closes the screen with RESULT_OK, and
 * the shared status and project_user_type_id fields decide which controls show.
 */
package com.mellezo.ejianli.ui.yanshou;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellezo.R;
import com.mellezo.ejianli.ui.BaseActivity;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.EmptyUtils;
import com.mellezo.ejianli.utils.JsonUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.StringUtil;
import com.mellezo.ejianli.utils.ToastUtils;
import com.mellezo.ejianli.utils.Util;
import com.mellezo.ejianli.utils.UtilLog;

import org.json.JSONException;
import org.json.JSONObject;

public class YanShouAddProActivity extends BaseActivity {

    @BindView(R.id.tv_pro_name)
    TextView tvProName;
    @BindView(R.id.bt_pro_name)
    Button btProName;
    @BindView(R.id.et_jianshe_name)
    EditText etJiansheName;
    @BindView(R.id.et_jianshe_pername)
    EditText etJianshePername;
    @BindView(R.id.et_sheji_name)
    EditText etShejiName;
    @BindView(R.id.et_sheji_pername)
    EditText etShejiPername;
    @BindView(R.id.et_jianli_name)
    EditText etJianliName;
    @BindView(R.id.et_jianli_pername)
    EditText etJianliPername;
    @BindView(R.id.et_shigong_name)
    EditText etShigongName;
    @BindView(R.id.et_shigong_pername)
    EditText etShigongPername;
    /**
     * These refer to the same views as btProName and tvProName, looked up a second time by id in
     * bindView; initData uses these, and later code uses the bound ones.
     */
    private Button bt_pro_name;
    private TextView tv_pro_name;
    /**
     * The submit control has no bound counterpart, so bindView must run before bindListener, or
     * the listener call would hit null.
     */
    private TextView tv_tijiao;
    /**
     * Request code for the project picker; onActivityResult accepts a result only when it returns
     * with this code, RESULT_OK and non-null data.
     */
    private static final int TO_SELECT_PROJECT = 0X0001;
    private String name;
    private String project_id;
    private String acceptance_id;
    /**
     * Detail record filled by getDatas; it stays null on the add path, so onRight1Click shows
     * nothing there.
     */
    private Acceptance acceptance;
    private String project_group_id;
    @BindView(R.id.bt_no_pass)
    Button btNoPass;
    @BindView(R.id.bt_pass)
    Button btPass;
    @BindView(R.id.ll_confirm)
    LinearLayout llConfirm;
    @BindView(R.id.tv_is_pass)
    TextView tvIsPass;
    /**
     * Status string from the intent, compared against "0" to "3"; this value, not
     * acceptance.status, drives button visibility and whether the fields are editable.
     */
    private String status;
    private LinearLayout ll_content;
    /**
     * Read from preferences with default 0, which matches neither 102 nor 103, so with no stored
     * value statuses "0" and "3" hide submit and lock the fields.
     */
    private int project_user_type_id;
    private String project_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_yanshou_addpro);
        ButterKnife.bind(this);
        fetchIntent();
        bindView();
        bindListener();
        initData();
    }

    private void bindListener() {
        tv_tijiao.setOnClickListener(this);
    }

    private void initData() {
        if (name != null) {
            tv_pro_name.setText(name);
            bt_pro_name.setVisibility(View.GONE);//如果有名字传过来就不能再选择名字
        }
        // A non-null acceptance_id selects detail mode and starts the fetch; the visibility set
        // below applies at once, and initView sets it again when the data arrives.
        if (acceptance_id != null) {
            setBaseTitle(getString(R.string.detail));//详情还是添加都要判断
            getDatas(acceptance_id);
        } else {
            setBaseTitle(getString(R.string.button_add));
        }
        // Example: status "3" with user type 103 shows submit and the right-hand action for the
        // rejection reason; status "1" with 102 hides submit but shows the pass/fail row, which no
        // other case here reveals.
        if ("0".equals(status)) {//未提交
            if (103 == project_user_type_id || 102 == project_user_type_id) {
                tv_tijiao.setVisibility(View.VISIBLE);
            } else {
                tv_tijiao.setVisibility(View.GONE);
            }
        } else if ("1".equals(status)) {//提交但未验收
            tv_tijiao.setVisibility(View.GONE);
            if (102 == project_user_type_id) {
                llConfirm.setVisibility(View.VISIBLE);//显示通过不通过按钮
            }
        } else if ("2".equals(status)) {//合格
            tv_tijiao.setVisibility(View.GONE);
        } else if ("3".equals(status)) {//不合格
            if (103 == project_user_type_id || 102 == project_user_type_id) {
                tv_tijiao.setVisibility(View.VISIBLE);
            } else {
                tv_tijiao.setVisibility(View.GONE);
            }
            setRight1Text("驳回原因");
        }

    }

    private void fetchIntent() {
        name = getIntent().getStringExtra("name");
        project_id = getIntent().getStringExtra("project_id");
        acceptance_id = getIntent().getStringExtra("acceptance_id");
        // Group id and user type come from stored preferences rather than the intent, so they hold
        // whatever values were last stored.
        project_group_id = SpUtils.getInstance(context).get("project_group_id", null);
        status = getIntent().getStringExtra("status");
        project_user_type_id = SpUtils.getInstance(context).get("project_user_type_id", 0);
    }

    /**
     * Retry from the base screen fetches the detail again with the same acceptance_id.
     */
    @Override
    public void onReloadClick() {
        super.onReloadClick();
        getDatas(acceptance_id);
    }

    /**
     * Opens the rejection reason only after a detail with a non-null reject has loaded; before
     * that, a tap does nothing here beyond the base handling.
     */
    @Override
    public void onRight1Click() {
        super.onRight1Click();
        if (acceptance != null && acceptance.reject != null) {
            showRejectPw();
        }
    }

    /**
     * Popup that either lets the reviewer type a rejection reason or shows an existing one
     * read-only. Its width is 80% of the screen width, so 1080 px gives 864; the screen dims to
     * 0.7 alpha, and the dismiss listener restores 1.0.
     */
    private void showRejectPw() {
        final PopupWindow pw_reject = new PopupWindow(context);
        WindowManager wm = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
        pw_reject.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw_reject.setWidth((int) (screenWidth * 0.8));

        View view = View.inflate(context, R.layout.pw_yanshou_reject, null);
        final EditText et_reject = (EditText) view.findViewById(R.id.et_reject);
        final TextView tv_submit = (TextView) view.findViewById(R.id.tv_submit);
        if (acceptance != null && acceptance.reject != null) {
            et_reject.setText(acceptance.reject);
        }
        // The field is editable only for status "1" with user type 102, the same case in which
        // submit sends a rejection; in every other case it only displays acceptance.reject.
        if ("1".equals(status) && 102 == project_user_type_id) {
            et_reject.setEnabled(true);
        } else {
            et_reject.setEnabled(false);
        }
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes after every tap, so an empty reason shows the toast and then
                // dismisses without sending; in read-only mode the tap just closes it.
                if ("1".equals(status) && 102 == project_user_type_id) {//验收人驳回
                    if (!TextUtils.isEmpty(et_reject.getText())) {
                        acceptanceApproval("3", et_reject.getText().toString());
                    } else {
                        ToastUtils.shortgmsg(context, "拒绝原因不能为空");
                    }
                }
                pw_reject.dismiss();
            }
        });
        Util.setScreenAlpha(YanShouAddProActivity.this, 0.7f);
        pw_reject.setContentView(view);
        // A background drawable together with focusable and outside-touchable lets a tap outside
        // the popup close it, which also runs the alpha restore.
        pw_reject.setBackgroundDrawable(new BitmapDrawable());
        pw_reject.setFocusable(true);
        pw_reject.setOutsideTouchable(true);
        pw_reject.showAtLocation(ll_content, Gravity.CENTER, 0, 0);
        pw_reject.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.setScreenAlpha(YanShouAddProActivity.this, 1.0f);
            }
        });
    }

    /**
     * 获取验收清单详情
     */
    private void getDatas(String acceptance_id) {
        // Shows the loading state, then GETs getAcceptanceDetail plus "/" and the id, with the
        // stored token as the Authorization header; unlike the write methods, this adds the header
        // without a null check.
        loadStart();
        String token = SpUtils.getInstance(context).get("token", null);
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        httpUtils.send(HttpRequest.HttpMethod.GET, ConstantUtils.getAcceptanceDetail + "/" + acceptance_id, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                UtilLog.e("tag", "连接成功" + responseInfo.result.toString());
                loadSuccess();
                try {
                    // The body carries errcode and msg; on errcode 200, msg holds the record,
                    // which JsonUtils turns into an Acceptance. A null result shows the no-data
                    // view, and any other errcode or a JSON parse error shows the no-network view.
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    String str = jsonObject.getString("errcode");
                    String msg = jsonObject.getString("msg");
                    if (Integer.parseInt(str) == 200) {
                        String result = responseInfo.result;
                        acceptance = JsonUtils.ToGson(msg,
                                Acceptance.class);
                        if (acceptance != null) {
                            initView();//显示数据
                            UtilLog.e("tag", result);
                        } else {
                            loadNoData();
                        }
                    } else {
                        ToastUtils.shortgmsg(context, getString(R.string.net_error));
                        loadNonet();
                    }
                } catch (JSONException e) {
                    loadNonet();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                UtilLog.e("tag", "onFailure");
                e.printStackTrace();
                Toast.makeText(context, getString(R.string.net_error), Toast.LENGTH_LONG).show();
                loadNonet();//显示没网的view
            }
        });
    }

    /**
     * Fills the form from acceptance. tvIsPass follows acceptance.status, and any value other than
     * "1", "2" or "3" leaves it unchanged. An empty contact name clears that field's hint instead
     * of setting text.
     */
    private void initView() {
        tvProName.setText(acceptance.project_name);//项目名称
        if (EmptyUtils.isNotEmpty(acceptance.status)) {
            if ("1".equals(acceptance.status)) {
                tvIsPass.setText("未验收");
            } else if ("2".equals(acceptance.status)) {
                tvIsPass.setText("合格");
            } else if ("3".equals(acceptance.status)) {
                tvIsPass.setText("不合格");
            }
        }
        etJiansheName.setText(acceptance.build_name);//建设单位
        if (EmptyUtils.isNotEmpty(acceptance.build_user)) {
            etJianshePername.setText(acceptance.build_user);
        } else {
            etJianshePername.setHint(null);
        }
        etShejiName.setText(acceptance.design_name);//设计单位
        if (EmptyUtils.isNotEmpty(acceptance.design_uesr)) {
            etShejiPername.setText(acceptance.design_uesr);
        } else {
            etShejiPername.setHint(null);
        }
        etJianliName.setText(acceptance.supervisor_name);//监理单位
        if (EmptyUtils.isNotEmpty(acceptance.supervisor_user)) {
            etJianliPername.setText(acceptance.supervisor_user);
        } else {
            etJianliPername.setHint(null);
        }
        etShigongName.setText(acceptance.construction_name);//施工单位
        if (EmptyUtils.isNotEmpty(acceptance.construction_user)) {
            etShigongPername.setText(acceptance.construction_user);
        } else {
            etShigongPername.setHint(null);
        }
        // For statuses "0" and "3", user types 102 and 103 get submit plus editable unit fields;
        // other users, and statuses "1" and "2", get locked fields. Both canWork and noWork hide
        // the project picker, so a loaded record keeps its project.
        if ("0".equals(status)) {//未提交
            if (103 == project_user_type_id || 102 == project_user_type_id) {
                tv_tijiao.setVisibility(View.VISIBLE);
                canWork();//单位可以填
            } else {
                tv_tijiao.setVisibility(View.GONE);
                noWork();
            }
        } else if ("1".equals(status)) {//提交但未验收
            tv_tijiao.setVisibility(View.GONE);
            noWork();
        } else if ("2".equals(status)) {//合格
            tv_tijiao.setVisibility(View.GONE);
            noWork();
        } else if ("3".equals(status)) {//不合格
            if (103 == project_user_type_id || 102 == project_user_type_id) {
                tv_tijiao.setVisibility(View.VISIBLE);
                canWork();//单位可以填
            } else {
                tv_tijiao.setVisibility(View.GONE);
                noWork();
            }
            setRight1Text("驳回原因");
        }
    }

    /**
     * Unlocks the eight unit and contact fields while keeping the project name fixed.
     */
    private void canWork() {
        tvProName.setEnabled(false);
        btProName.setVisibility(View.GONE);
        etJiansheName.setEnabled(true);
        etJianshePername.setEnabled(true);
        etShejiName.setEnabled(true);
        etShejiPername.setEnabled(true);
        etJianliName.setEnabled(true);
        etJianliPername.setEnabled(true);
        etShigongName.setEnabled(true);
        etShigongPername.setEnabled(true);
    }

    /**
     * Locks every field and hides the picker, leaving the form read-only.
     */
    private void noWork() {
        tvProName.setEnabled(false);
        btProName.setVisibility(View.GONE);
        etJiansheName.setEnabled(false);
        etJianshePername.setEnabled(false);
        etShejiName.setEnabled(false);
        etShejiPername.setEnabled(false);
        etJianliName.setEnabled(false);
        etJianliPername.setEnabled(false);
        etShigongName.setEnabled(false);
        etShigongPername.setEnabled(false);
    }

    private void bindView() {
        bt_pro_name = (Button) findViewById(R.id.bt_pro_name);
        tv_pro_name = (TextView) findViewById(R.id.tv_pro_name);
        tv_tijiao = (TextView) findViewById(R.id.tv_tijiao);
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
    }

    /**
     * 校验必填的单位是否都已填写
     */
    private boolean isLegal() {
        // Checks run in order and stop at the first empty field, which gets a toast. For example,
        // a project name with an empty build unit toasts for the build unit and returns false
        // without checking the rest. Contact names are not required.
        boolean isLegal = false;
        if (StringUtil.isNullOrEmpty(tvProName.getText().toString())) {
            ToastUtils.shortgmsg(context, "请选择单位工程！");
        } else if (StringUtil.isNullOrEmpty(etJiansheName.getText().toString())) {
            ToastUtils.shortgmsg(context, "请填写建设单位！");
        } else if (StringUtil.isNullOrEmpty(etShejiName.getText().toString())) {
            ToastUtils.shortgmsg(context, "请填写设计单位！");
        } else if (StringUtil.isNullOrEmpty(etJianliName.getText().toString())) {
            ToastUtils.shortgmsg(context, "请填写监理单位！");
        } else if (StringUtil.isNullOrEmpty(etShigongName.getText().toString())) {
            ToastUtils.shortgmsg(context, "请填写施工单位！");
        } else {
            isLegal = true;
        }
        return isLegal;
    }

    /**
     * POSTs the form to acceptanceAdd. acceptance_id goes along only in detail mode; the group id
     * under the key projetc_group_id and project_id are sent as held. The four unit names are
     * always sent, and each contact name only when it is filled.
     */
    private void uploadAddInfo() {
        String token = SpUtils.getInstance(context).get("token", null);
        RequestParams params = new RequestParams();
        if (token != null) {
            params.addHeader("Authorization", token);
        }
        if (acceptance_id != null) {
            params.addBodyParameter("acceptance_id", acceptance_id);
        }
        params.addBodyParameter("projetc_group_id", project_group_id);
        params.addBodyParameter("project_id", project_id);
        params.addBodyParameter("build_name", etJiansheName.getText().toString());
        if (!StringUtil.isNullOrEmpty(etJianshePername.getText().toString())) {
            params.addBodyParameter("build_user", etJianshePername.getText().toString());
        }
        params.addBodyParameter("design_name", etShejiName.getText().toString());
        if (!StringUtil.isNullOrEmpty(etShejiPername.getText().toString())) {
            // The key design_uesr matches the Acceptance field read in initView.
            params.addBodyParameter("design_uesr", etShejiPername.getText().toString());
        }
        params.addBodyParameter("supervisor_name", etJianliName.getText().toString());
        if (!StringUtil.isNullOrEmpty(etJianliPername.getText().toString())) {
            params.addBodyParameter("supervisor_user", etJianliPername.getText().toString());
        }
        params.addBodyParameter("construction_name", etShigongName.getText().toString());
        if (!StringUtil.isNullOrEmpty(etShigongPername.getText().toString())) {
            params.addBodyParameter("construction_user", etShigongPername.getText().toString());
        }
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, ConstantUtils.acceptanceAdd, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String message) {
                // A network failure is logged and reported, and the screen stays open with its input.
                UtilLog.e("tag", "上传失败" + message.toString());
                ToastUtils.shortgmsg(context, getString(R.string.net_error));
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                UtilLog.e("tag", responseInfo.result.toString());
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String str = json.getString("errcode");
                    String msg = json.getString("msg");
                    // On errcode "200" the server msg is toasted and the screen closes with
                    // RESULT_OK; any other code toasts msg and keeps the form open.
                    if (str.equals("200")) {
                        ToastUtils.shortgmsg(context, msg);
                        setResult(RESULT_OK);
                        YanShouAddProActivity.this.finish();
                    } else {
                        ToastUtils.shortgmsg(context, msg);//弹出数据错误提示
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.shortgmsg(context, getString(R.string.net_error));
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result from MyProjectsListActivity, started in onViewClicked; it replaces project_id and
        // the shown name, and project_name is only stored here.
        if (requestCode == TO_SELECT_PROJECT && resultCode == RESULT_OK && data != null) {
            project_name = data.getStringExtra("project_name");
            project_id = data.getStringExtra("project_id");
            tvProName.setText(project_name);
        }
    }


    /**
     * The base class sees the click first; only tv_tijiao is handled here, and only a form that
     * passes isLegal is sent.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_tijiao://提交
                if (isLegal()) {//合法性验证
                    uploadAddInfo();
                }

                break;
        }
    }

    /**
     * Wired through the ViewBinding class with debounced listeners. Pass approves directly with
     * status "2" and no reason; fail opens the reason popup, whose submit sends status "3".
     */
    @OnClick({R.id.bt_pro_name, R.id.bt_no_pass, R.id.bt_pass})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.bt_pro_name:
                Intent intent = new Intent(context, MyProjectsListActivity.class);
                startActivityForResult(intent, TO_SELECT_PROJECT);
                break;
            case R.id.bt_no_pass://不合格审核
                showRejectPw();
                break;
            case R.id.bt_pass://合格审核
                acceptanceApproval("2", null);
                break;
        }
    }

    /**
     * 验收清单审核  status 不合格3  合格2
     *
     * @param status
     * @param reject_reason 驳回时必传
     */
    private void acceptanceApproval(String status, String reject_reason) {
        // Inside this method, status is the parameter, which hides the field of the same name. It
        // PUTs to acceptanceApproval the acceptance_id when present, the group id, the new status
        // and, only when non-null, the reason as reject.
        String token = SpUtils.getInstance(context).get("token", null);
        RequestParams params = new RequestParams();
        if (token != null) {
            params.addHeader("Authorization", token);
        }
        if (acceptance_id != null) {
            params.addBodyParameter("acceptance_id", acceptance_id);
        }
        params.addBodyParameter("projetc_group_id", project_group_id);
        params.addBodyParameter("status", status);
        if (reject_reason != null) {
            params.addBodyParameter("reject", reject_reason);
        }
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.PUT, ConstantUtils.acceptanceApproval, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String message) {
                UtilLog.e("tag", "上传失败" + message.toString());
                ToastUtils.shortgmsg(context, "失败");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                UtilLog.e("tag", responseInfo.result.toString());
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String str = json.getString("errcode");
                    String msg = json.getString("msg");
                    // Errcode "200" closes the screen with RESULT_OK, and other codes toast msg; a
                    // JSON parse error is only printed, with no toast.
                    if (str.equals("200")) {
                        ToastUtils.shortgmsg(context, msg);
                        setResult(RESULT_OK);
                        YanShouAddProActivity.this.finish();
                    } else {
                        ToastUtils.shortgmsg(context, msg);//弹出数据错误提示
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
