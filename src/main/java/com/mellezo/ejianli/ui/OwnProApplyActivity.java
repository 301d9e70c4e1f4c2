/*
 * Lets the user pick a project and send a request to join it, after first offering to attach the
 * account to a company when no company is stored. The user shown comes from the user_info extra.
 * Picking a project opens ProApplyListActivity under request code 1. When the stored unit_id is
 * empty or "0", a dialog offers RegisterSelectUnitActivity under TO_SELECT_UNIT instead. A
 * returned unit starts a PUT that changes the user's unit, then a GET for a new token; both steps
 * save to SpUtils, and the second also updates the company label. The chosen project and unit are
 * held in applyInfo and selectUnit, which onReloadClick reads to repeat whichever request is
 * pending.
 */
package com.mellezo.ejianli.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellezo.R;
import com.mellezo.ejianli.bean.CanProApplyBean;
import com.mellezo.ejianli.bean.GetMeInfo;
import com.mellezo.ejianli.bean.ProHitchInfoBean;
import com.mellezo.ejianli.bean.RegisterUnitResult;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.EmptyUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.StringUtil;
import com.mellezo.ejianli.utils.ToastUtils;
import com.mellezo.ejianli.utils.UtilLog;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

//申请加入项目
public class OwnProApplyActivity extends BaseActivity {

    /**
     * Name, company and title of the applicant, filled once from the user_info extra in
     * initDataShow.
     */
    @BindView(R.id.tv_applyer)
    TextView applyer;

    /**
     * Also rewritten with the new unit name after requestGetUserToken succeeds.
     */
    @BindView(R.id.tv_company_name)
    TextView companyName;

    @BindView(R.id.tv_post_name)
    TextView postName;

    @BindView(R.id.bt_select_pro)
    Button selectPro;

    @BindView(R.id.bt_affirm_apply)
    Button affirmApply;

    /**
     * Row holding the chosen project's name and the delete icon; onActivityResult shows it when a
     * project comes back and otherwise hides it with INVISIBLE, so its space is kept.
     */
    @BindView(R.id.ll_apply_list)
    RelativeLayout llApplyList;

    //显示申请项目名称
    @BindView(R.id.tv_apply_post_name)
    TextView applyPostName;

    //删除申请框
    @BindView(R.id.iv_delete_apply)
    ImageView deleteApply;

    /**
     * tv1, tvApplyStatus and view_1 are shown only when INTO_TYPE is "from_common".
     */
    @BindView(R.id.tv_1)
    TextView tv1;
    @BindView(R.id.tv_apply_status)
    TextView tvApplyStatus;
    @BindView(R.id.view_1)
    View view_1;
    @BindView(R.id.view1)
    View view1;
    //选择公司界面的请求码
    private static final int TO_SELECT_UNIT = 2;

    //选择的项目
    private CanProApplyBean.MsgBean.ProjectsBean applyInfo;

    //选择的公司
    private RegisterUnitResult.Unit selectUnit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setViewTitleAndLoad receives the layout id, so ButterKnife.bind comes after it and
        // before fetchIntent and initDataShow, which use the bound views.
        setViewTitleAndLoad(R.layout.own_pro_apply);
        ButterKnife.bind(this);
        setBaseTitle(getString(R.string.project_apply));
        fetchIntent();
        initDataShow();
    }

    private void fetchIntent() {
        // Any other value, including a missing extra (null), hides the status views; putting the
        // constant first keeps a null from being dereferenced.
        String intoType = getIntent().getStringExtra("INTO_TYPE");
        if ("from_common".equals(intoType)) {
            tv1.setVisibility(View.VISIBLE);
            tvApplyStatus.setVisibility(View.VISIBLE);
            view_1.setVisibility(View.VISIBLE);
        } else {
            tv1.setVisibility(View.GONE);
            tvApplyStatus.setVisibility(View.GONE);
            view_1.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /*设置用户基本信息*/
    private void initDataShow() {
        GetMeInfo.GetMeInfoMsg.GetMeInfoUser userInfo = (GetMeInfo.GetMeInfoMsg.GetMeInfoUser) getIntent().getSerializableExtra("user_info");

        // If the extra is absent, the three labels are left unchanged.
        if (userInfo != null) {
            applyer.setText(userInfo.getName());
            companyName.setText(userInfo.getUnit_name());
            postName.setText(userInfo.title);
        }
    }


    @OnClick({R.id.bt_affirm_apply, R.id.bt_select_pro, R.id.iv_delete_apply, R.id.ll_apply_list})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.bt_affirm_apply:
                // Both the shown name and applyInfo must be set; for example, after the delete
                // icon clears them and the list is cancelled, this shows a toast and sends
                // nothing.
                if (StringUtil.isNullOrEmpty(applyPostName.getText().toString().trim()) || EmptyUtils.isEmpty(applyInfo)) {
                    ToastUtils.shortgmsg(this, "请选择项目！");
                    return;
                }
                getData();
                Log.e("TAG", "点击 项目确认申请");
                break;
            case R.id.bt_select_pro:
                judgeLoginInfo();
                break;
            case R.id.iv_delete_apply:
                // This clears applyInfo and the shown name. It reopens the project list, and
                // onActivityResult then decides whether the row stays visible.
                applyInfo = null;
                applyPostName.setText("");
                llApplyList.setVisibility(View.VISIBLE);
                ToProApplyActi();
                break;
            case R.id.ll_apply_list:

                break;
        }
    }

    private void judgeLoginInfo() {

        SpUtils spUtils = SpUtils.getInstance(context);
        // A stored unit_id that is empty or "0" counts as no company; only a real id opens the
        // project list, otherwise the dialog is shown.
        String unit_id = spUtils.getString("unit_id", "");

        if (EmptyUtils.isNotEmpty(unit_id) && !"0".equals(unit_id)) {
            ToProApplyActi();
        } else {
            showEditDialog();
        }
    }

    public void showEditDialog() {
        AlertDialog.Builder normalDialog =
                new AlertDialog.Builder(this);
        normalDialog.setTitle("无法申请项目");
        normalDialog.setMessage("您尚未挂接公司，是否现在挂接到公司？");
        normalDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // type "-1" is passed as it stands to the unit picker; its result arrives
                        // in onActivityResult under TO_SELECT_UNIT.
                        Intent intent = new Intent(context, RegisterSelectUnitActivity.class);
                        intent.putExtra("type", "-1");
                        startActivityForResult(intent, TO_SELECT_UNIT);
                    }
                });
        normalDialog.setNegativeButton("关闭",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // 显示
        normalDialog.show();
    }

    private void ToProApplyActi() {
        //跳转申请项目列表
        Intent intentToProApply = new Intent(this, ProApplyListActivity.class);
        // Request code 1 is matched in onActivityResult, which reads the apply_pro_info extra from
        // the result.
        startActivityForResult(intentToProApply, 1);
    }

    //确认申请项目
    private void getData() {
        // loadStart is paired with loadSuccess when a response arrives and with loadNonet on a
        // network failure.
        loadStart();
        HttpUtils httpUtils = new HttpUtils();

        RequestParams params = new RequestParams();
        //添加接口文档要求的请求头

        params.addHeader("Authorization", SpUtils.getInstance(this).getString("token", null));// 添加用户验证信息

        // Only the project group id is sent, as a form field on a PUT; user_type_id is logged but
        // not sent.
        params.addBodyParameter("project_group_id", String.valueOf(applyInfo.getProject_group_id()));

        Log.e("TAG", "OwnProApplyActivity参数--1-" + String.valueOf(applyInfo.getProject_group_id()));

        Log.e("TAG", "OwnProApplyActivity参数--2-" + SpUtils.getInstance(this).getString("user_type_id", null));

        //请求
        httpUtils.send(HttpRequest.HttpMethod.PUT, ConstantUtils.getApplyJoinProject, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                Log.i("tag", "连接成功" + responseInfo.result.toString());
                loadSuccess();
                try {

                    // A missing errcode or msg key throws JSONException, which is only printed, so
                    // the screen stays as it is.
                    JSONObject jo = new JSONObject(responseInfo.result);
                    String errcode = jo.getString("errcode");
                    String msg = jo.getString("msg");
                    Log.e("TAG", "OwnProApply--" + Integer.parseInt(errcode));
                    // On 200 the msg from ProHitchInfoBean is shown and the screen closes; any
                    // other code shows msg as a long toast and keeps the screen open for another
                    // try.
                    if (Integer.parseInt(errcode) == 200) {
                        String result = responseInfo.result;
                        Log.i("OwnProApply--", result);
                        Gson gson = new Gson();
                        ProHitchInfoBean res = gson.fromJson(result, ProHitchInfoBean.class);
                        ToastUtils.shortgmsg(OwnProApplyActivity.this, res.getMsg());
                        finish();
                    } else {
                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(HttpException e, String s) {

                Log.e("TAG", "---------------");
                e.printStackTrace();
                Log.e("TAG", "---------------");
                // After this, onReloadClick repeats the request while applyInfo is still set.
                loadNonet();
            }
        });


    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        // With a chosen project this repeats the apply request. Without one, it repeats the unit
        // update, which then fetches the token again.
        if (applyInfo == null) {
            if (selectUnit != null) {
                requestUpdateUserUnit();
            }
            return;
        }
        getData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a confirmed unit choice starts the two-step update: change the unit, then refresh
        // the token.
        if (TO_SELECT_UNIT == requestCode && resultCode == RESULT_OK) {
            Log.e("TAG", "重新选择公司=");
            // The picked unit is kept in selectUnit because requestGetUserToken reads it later to
            // save the unit fields.
            selectUnit = (RegisterUnitResult.Unit) data.getSerializableExtra("selectUnit");
            Log.e("TAG", "修改公司unit——id：：" + selectUnit.unit_id);
            requestUpdateUserUnit();
        } else if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            llApplyList.setVisibility(View.VISIBLE);
            applyInfo = (CanProApplyBean.MsgBean.ProjectsBean) data.getSerializableExtra("apply_pro_info");
            applyPostName.setText(applyInfo.getName());

        } else {
            // Any other result, such as a cancelled project list or a cancelled unit pick, hides
            // the project row; after a delete, this is what makes the row disappear.
            llApplyList.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 请求修改用户所属公司
     */
    private void requestUpdateUserUnit() {
        Log.e("TAG", "requestUpdateUserUnit");
        loadStart();
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        String u_token = SpUtils.getInstance(context.getApplicationContext()).get("token", null);
        params.addHeader("Authorization", u_token);

        // Unlike getData, the body here is JSON text of the form {"unit_id":"<id>"}, with the id
        // written as a string.
        HashMap<String, String> HM_Json = new HashMap<String, String>();
        HM_Json.put("unit_id", String.valueOf(selectUnit.unit_id));

        try {
            params.setBodyEntity(new StringEntity(new Gson().toJson(HM_Json), "UTF-8"));
        } catch (UnsupportedEncodingException e2) {
            // If UTF-8 were unsupported, the exception is only printed and the request goes out
            // without a body.
            e2.printStackTrace();
        }

        http.send(HttpRequest.HttpMethod.PUT, ConstantUtils.updateUserUnit, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();

            }

            @Override
            public void onFailure(HttpException exception, String message) {
                UtilLog.e("tag", "返回错误" + message);
                loadNonet();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadSuccess();
                Log.e("TAG", "成功=" + responseInfo.result.toString());
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    String errcode = jsonObject.getString("errcode");
                    String msg = jsonObject.getString("msg");
                    // Here errcode is compared as a string; on 200, msg is itself parsed as a JSON
                    // object whose tag is saved under tags. Other codes end without any message.
                    if ("200".equals(errcode)) {
                        JSONObject jsonObject_msg = new JSONObject(msg);
                        String tag = jsonObject_msg.getString("tag");
                        SpUtils.getInstance(context).save("tags", tag);
                        // The token request is chained here, so it runs only after the unit change
                        // has succeeded.
                        requestGetUserToken();
                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    /**
     * 请求获取用户Token
     */
    private void requestGetUserToken() {
        Log.e("TAG", "requestGetUserToken");
        loadStart();
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        String u_token = SpUtils.getInstance(context.getApplicationContext()).get("token", null);
        // The current token authorizes the request that returns its replacement.
        params.addHeader("Authorization", u_token);

        http.send(HttpRequest.HttpMethod.GET, ConstantUtils.getUserToken, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();

            }

            @Override
            public void onFailure(HttpException exception, String message) {
                UtilLog.e("tag", "返回错误" + message);
                loadNonet();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadSuccess();
                Log.e("TAG", "成功");
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    String errcode = jsonObject.getString("errcode");
                    String msg = jsonObject.getString("msg");
                    if ("200".equals(errcode)) {
                        JSONObject jsonObject_msg = new JSONObject(msg);
                        String token = jsonObject_msg.getString("token");
                        // The new token replaces the old one, then the unit id, type and name from
                        // selectUnit are stored, so judgeLoginInfo later finds a non-empty unit_id
                        // and opens the project list directly.
                        SpUtils.getInstance(context).save("token", token);
                        //保存更新的用户所属公司信息
                        SpUtils.getInstance(context).save("unit_id", Integer.toString(selectUnit.unit_id));
                        SpUtils.getInstance(context).save("unit_type", selectUnit.unit_type_id + "");
                        SpUtils.getInstance(context).save("unit_name", selectUnit.name);
                        Log.e("TAG", "用户Token已更新");

                        companyName.setText(selectUnit.name);
                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    private class UnitListAdapter {
        public UnitListAdapter(Context context, List<RegisterUnitResult.Unit> unitList) {
        }
    }
}
