/*
 * Serves two modes on one form: adding a disclose record and showing an existing one read-only.
 * fetchIntent picks the mode from the "into_type" extra. With "jiaodi_detail", getDatas loads the
 * record from ConstantUtils.getDiscloseDetail plus "/" plus disclose_id, and initView fills the
 * fields, disables them and hides both buttons. Otherwise the form stays editable: the project
 * button opens UnJiaodiListActivity for a result that sets the project name and project_id. Submit
 * then runs isLegal and, if it passes, uploadAddInfo POSTs the form to ConstantUtils.discloseAdd
 * and finishes on errcode "200". The fields annotated with @BindView are filled by
 * ButterKnife.bind, and bindView looks up two of the same ids again into plain fields, so both
 * names refer to the same views.
 */
package com.mellezo.ejianli.ui.jiaodi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.mellezo.ejianli.bean.jiaodi.JiaoDiDetail;
import com.mellezo.ejianli.bean.jiaodi.UnJiaodiList;
import com.mellezo.ejianli.ui.BaseActivity;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.EmptyUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.StringUtil;
import com.mellezo.ejianli.utils.ToastUtils;
import com.mellezo.ejianli.utils.UtilLog;

import org.json.JSONException;
import org.json.JSONObject;

public class JiaoDiAddProActivity extends BaseActivity {

    /**
     * Request code for the project picker; onActivityResult accepts a result only when it matches.
     */
    private static final int TO_SELECT_UNJIAODI_PRO =1 ;
    private String projetc_group_id;
    private String name;
    /**
     * Sent as the "project_id" body parameter; set from the intent in add mode and replaced by the
     * picker's selection in onActivityResult.
     */
    private String project_id;
    @BindView(R.id.tv_pro_name)
    TextView tvProName;
    private TextView tv_pro_name;

    @BindView(R.id.bt_pro_name)
    Button btProName;
    private Button bt_pro_name;

    @BindView(R.id.bt_submit)
    Button btSubmit;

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
     * Detail payload from the last successful getDatas; initView reads every displayed value from
     * it.
     */
    private JiaoDiDetail.MsgBean mJiaodiDetail;
    private String disclose_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_jiaodi_addpro);

        // Must follow setViewTitleAndLoad so the layout is in place, and precede fetchIntent,
        // whose detail branch starts a request whose callback writes to the bound fields.
        ButterKnife.bind(this);

        fetchIntent();
        bindView();
        initData();
    }

    private void initData() {
        // name is only read in the add branch of fetchIntent, so in detail mode the title comes
        // from fetchIntent instead. When it is set, the title is "add" without a disclose_id and
        // "detail" with one.
        if (name != null) {
            setBaseTitle(getString(disclose_id == null ? R.string.button_add : R.string.detail));
            tv_pro_name.setText(name);
        }
        if (disclose_id != null) {
            getDatas( disclose_id);
        }

    }

    private void fetchIntent() {
        projetc_group_id = SpUtils.getInstance(context).get("project_group_id", null);

        String intoType = getIntent().getStringExtra("into_type");

        // The constant is compared first so a missing extra simply selects the add branch.
        if("jiaodi_detail".equals(intoType)){
            setBaseTitle(getString(R.string.detail));
            disclose_id = getIntent().getStringExtra("disclose_id");
            UtilLog.e("tag","proId="+disclose_id);
            getDatas(disclose_id);
        }else {
            disclose_id = getIntent().getStringExtra("disclose_id");
            name=getIntent().getStringExtra("name");
            project_id=getIntent().getStringExtra("project_id");
        }

    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        // Retries with the disclose_id kept from the intent.
        getDatas(disclose_id);

    }
    private void getDatas(String pro_id) {
        loadStart();
        String token = SpUtils.getInstance(context).get("token", null);

        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);


        httpUtils.send(HttpRequest.HttpMethod.GET, ConstantUtils.getDiscloseDetail + "/" + pro_id, params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.e("JiaoDiActivity", "连接成功" + responseInfo.result.toString());
                        loadSuccess();
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(responseInfo.result);
                            String errcode = jsonObject.getString("errcode");
                            // Only errcode 200 is accepted; any other numeric code shows the
                            // network-error toast and the no-network state.
                            if (Integer.parseInt(errcode) == 200) {
                                String result = responseInfo.result;
                                Log.i("Personal_message", result);

                                Gson gson = new Gson();
                                JiaoDiDetail jiaoDiDetail = gson.fromJson(result, JiaoDiDetail.class);
                                mJiaodiDetail = jiaoDiDetail.msg;
                                // A response whose msg is absent shows the no-data state and
                                // leaves the form editable, because initView is never called.
                                if (mJiaodiDetail != null) {

                                    initView();

                                    Log.i("Mypage_result", result);

                                } else {
                                    loadNoData();
                                }

                            } else {
                                Toast.makeText(context, getString(R.string.net_error), Toast.LENGTH_LONG).show();

                                loadNonet();
                            }

                        } catch (JSONException e) {
                            loadNonet();

                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {

                        Log.e("TAG", "onFailure");
                        e.printStackTrace();
                        Toast.makeText(context, getString(R.string.net_error), Toast.LENGTH_LONG).show();
                        loadNonet();
                    }
                }
        );

    }

    private void initView() {

        tvProName.setText(mJiaodiDetail.project_name);
        etJiansheName.setText(mJiaodiDetail.build_name);
        // When a person name is empty, its hint is cleared, so the read-only field shows blank
        // rather than a placeholder.
        if (EmptyUtils.isNotEmpty(mJiaodiDetail.build_user))
        {etJianshePername.setText(mJiaodiDetail.build_user);}else {
            etJianshePername.setHint(null);
        }
        etShejiName.setText(mJiaodiDetail.design_name);
        if (EmptyUtils.isNotEmpty(mJiaodiDetail.design_uesr))
        {etShejiPername.setText(mJiaodiDetail.design_uesr);}else {
            etShejiPername.setHint(null);
        }
        etJianliName.setText(mJiaodiDetail.supervisor_name);
        if (EmptyUtils.isNotEmpty(mJiaodiDetail.supervisor_user))
        {etJianliPername.setText(mJiaodiDetail.supervisor_user);}else {
            etJianliPername.setHint(null);
        }
        etShigongName.setText(mJiaodiDetail.construction_name);
        if (EmptyUtils.isNotEmpty(mJiaodiDetail.construction_user))
        {etShigongPername.setText(mJiaodiDetail.construction_user);}else {
            etShigongPername.setHint(null);
        }
        // Disabling every input and hiding both buttons turns the add form into a read-only detail
        // view; nothing re-enables them on this screen.
        tvProName.setEnabled(false);
        btProName.setVisibility(View.GONE);
        btSubmit.setVisibility(View.GONE);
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
        // Same ids as the ButterKnife fields btProName and tvProName; initData writes the project
        // name through tv_pro_name.
        bt_pro_name = (Button) findViewById(R.id.bt_pro_name);

        tv_pro_name = (TextView) findViewById(R.id.tv_pro_name);

    }

    @OnClick({R.id.bt_submit, R.id.bt_pro_name})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.bt_submit:
                // Nothing is sent unless validation passes; validation itself shows the message
                // for the first missing field.
                if (isLegal()) {
                    uploadAddInfo();
                }
                break;
            case R.id.bt_pro_name:

                Intent intent=new Intent(context,UnJiaodiListActivity.class);
                // The picker is started for a result and receives into_type "jiaodi_detail".
                intent.putExtra("into_type","jiaodi_detail");
                startActivityForResult(intent,TO_SELECT_UNJIAODI_PRO);

                break;
            default:
                break;
        }
    }

    /**
     * 判断是否合理填写
     */
    private boolean isLegal() {
        // Checks run in order: project, construction-party unit, design unit, supervision unit,
        // contractor unit. Only the first empty one is reported. For example, with a project
        // chosen and both the build and design names empty, only the build-name toast appears and
        // false is returned. Person-name fields are optional and never checked.
        boolean legalResult = false;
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
            legalResult = true;
        }
        return legalResult;
    }

    /**
     * 上传所填写的信息
     */
    private void uploadAddInfo() {
        String token = SpUtils.getInstance(context).get("token", null);

        RequestParams params = new RequestParams();

        // The Authorization header is added only when a token is stored.
        if (token != null) {
            params.addHeader("Authorization", token);
        }

        // The group id comes from preferences and project_id from the intent or the picker;
        // neither is checked for null before sending.
        params.addBodyParameter("projetc_group_id", projetc_group_id);
        params.addBodyParameter("project_id", project_id);
        params.addBodyParameter("build_name", etJiansheName.getText().toString());
        // Each person name is sent only when non-empty, so a blank person field leaves its key out
        // of the request instead of sending an empty value.
        if (!StringUtil.isNullOrEmpty(etJianshePername.getText().toString()))

        {
        params.addBodyParameter("build_user", etJianshePername.getText().toString());
        }
        params.addBodyParameter("design_name", etShejiName.getText().toString());
        if (!StringUtil.isNullOrEmpty(etShejiPername.getText().toString()))

        {
            params.addBodyParameter("design_uesr", etShejiPername.getText().toString());
        }
        params.addBodyParameter("supervisor_name", etJianliName.getText().toString());
        if (!StringUtil.isNullOrEmpty(etJianliPername.getText().toString()))
        {
            params.addBodyParameter("supervisor_user", etJianliPername.getText().toString());
        }
        params.addBodyParameter("construction_name", etShigongName.getText().toString());
        if (!StringUtil.isNullOrEmpty(etShigongPername.getText().toString()))

        {
            params.addBodyParameter("construction_user", etShigongPername.getText().toString());
        }

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, ConstantUtils.discloseAdd, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                UtilLog.e("tag" , "上传失败"+msg.toString() );
                ToastUtils.shortgmsg(context, "上传失败");
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                UtilLog.e("tag" , response.result.toString() );
                try {
                    JSONObject json = new JSONObject(response.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    // errcode is compared as the string "200". On success the server's msg is
                    // shown and the screen closes, and JiaoDiActivity then refetches in onResume;
                    // otherwise msg is shown and the form stays open for correction.
                    if (errcode.equals("200")) {
                        ToastUtils.shortgmsg(context, msg);
                        finish();
                    } else {
                        ToastUtils.shortgmsg(context, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.shortgmsg(context, "上传失败");
                }
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores a cancelled pick, a result without data, and results from other request codes.
        if (requestCode == TO_SELECT_UNJIAODI_PRO && resultCode == RESULT_OK && data != null) {

            UtilLog.e("tag" , data.toString() );

            // The picker returns the chosen project as a Serializable UnJiaodiList ProjectsBean
            // under "select_bean"; its name is displayed and its project_id replaces the one to be
            // uploaded.
            UnJiaodiList.MsgBean.ProjectsBean proBean=(UnJiaodiList.MsgBean.ProjectsBean)data.getSerializableExtra("select_bean");

            tvProName.setText(proBean.name);
           project_id= proBean.project_id;

        }
    }
}
