/*
 * Shows one project-join application and lets the current user approve or reject it. onCreate
 * binds the views, reads the application id and status from the Intent, then getDatas fetches the
 * application with a GET and fills the views, showing the approve and reject buttons only when the
 * status is neither success nor failure. Approving needs a post chosen through
 * BaseSelectTitleActivity, whose result sets tvProPostname and userTypeId; requestApprove then
 * sends a PUT and closes the screen on errcode 200. The auth token for both requests comes from
 * SpUtils.
 */
package com.mellezo.ejianli.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.easemob.applib.utils.Constant;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellezo.R;
import com.mellezo.ejianli.bean.GetUserTypes;
import com.mellezo.ejianli.bean.ProApplyInfoBean;
import com.mellezo.ejianli.ui.BaseActivity;
import com.mellezo.ejianli.ui.BaseSelectTitleActivity;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.EmptyUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.StringUtil;
import com.mellezo.ejianli.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ApproveDetailActivity extends BaseActivity {

    @BindView(R.id.tv_applyer)
    TextView              applyer;
    @BindView(R.id.tv_company_name)
    TextView              companyName;
    @BindView(R.id.tv_post_name)
    TextView              postName;
    @BindView(R.id.bt_affirm_apply)
    Button                btAffirmApply;
    @BindView(R.id.bt_cancel_apply)
    Button                btCancelApply;
    @BindView(R.id.view1)
    View                  view1;
    @BindView(R.id.textView2)
    TextView              textView2;
    @BindView(R.id.tv_pro_postname)
    TextView              tvProPostname;
    @BindView(R.id.tv_approver)
    TextView              tvApprover;
    @BindView(R.id.bt_pro_postname)
    Button                btProPostname;
    @BindView(R.id.view2)
    View                  view2;
    @BindView(R.id.textView5)
    TextView              textView5;
    @BindView(R.id.tv_select_pro)
    TextView              tvSelectProName;
    @BindView(R.id.textView3)
    TextView              textView3;
    /**
     * Application id from the Intent extra user_project_id, 0 when absent; used in the GET path
     * and as the PUT's user_project_id.
     */
    private int           userProjectID;
    /**
     * Post chosen in the title picker; stays 0 until onActivityResult sets it, and is sent only
     * with an agree request.
     */
    private int           userTypeId;
    /**
     * Null until getDatas succeeds; the post button reads its unit_type_seq.
     */
    private ProApplyInfoBean proApplyInfoBean;
    /**
     * apply_status from the Intent, 0 when absent; decides whether the decision buttons show.
     */
    private int           status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_approve_detail);
        // Binding comes after the layout is set and before fetchIntent and getDatas, which must
        // run in that order because the request URL uses the id fetchIntent reads.
        ButterKnife.bind(this);
        setBaseTitle(getString(R.string.project_apply));
        //获取数据
        fetchIntent();
        //请求数据
        getDatas();
        //初始化，显示数据
        initDataShow();

    }
    //初始化，显示数据
    private void initDataShow() {

    }
    //获取数据
    private void fetchIntent() {
        // getIntExtra falls back to 0 when an extra is missing, so a missing id requests the
        // application at path /0.
        Intent intent = getIntent();
        userProjectID = intent.getIntExtra("user_project_id", 0);
        //apply_status
        status = intent.getIntExtra("apply_status", 0);

    }
    //请求数据
    private void getDatas() {
        // loadStart shows the loading state; every path of the callback below ends it with
        // loadSuccess or loadNonet.
        loadStart();
        HttpUtils httpUtils = new HttpUtils();
        RequestParams requestParams = new RequestParams();
        // Token saved under the key token in SpUtils; null when none is stored.
        requestParams.addHeader("Authorization", SpUtils.getInstance(this).getString("token", null));
        // The id goes both as a body parameter and in the path; with userProjectID 42 the URL is
        // getProjectApply followed by /42.
        requestParams.addBodyParameter("project_group_id", String.valueOf(userProjectID));
        httpUtils.send(HttpRequest.HttpMethod.GET, ConstantUtils.getProjectApply+"/"+userProjectID, requestParams,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.i("tag", "连接成功" + responseInfo.result.toString());
                        // The loading state is cleared before parsing; a JSONException shows the
                        // no-network view.
                        loadSuccess();
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(responseInfo.result);
                            // errcode is read as a string and then parsed; a missing key throws
                            // JSONException and ends in the no-network view.
                            String errcode = jsonObject.getString("errcode");
                            Log.e("TAG", "OwnProApply--" + Integer.parseInt(errcode));
                            if (Integer.parseInt(errcode) == 200) {
                                String result = responseInfo.result;
                                Log.i("OwnProApply--", result);
                                Gson gson = new Gson();
                                // The whole reply is mapped onto ProApplyInfoBean; every view
                                // below reads msg.apply from it.
                                proApplyInfoBean = gson.fromJson(result, ProApplyInfoBean.class);
                                // A decided application (success or failure) hides approve and
                                // reject, shows the approver as the stored user_name and shows the
                                // post when the reply has one; any other status shows the buttons
                                // and hides the approver.
                                if (status == Constant.ApplyPro.APPLY_SUCCESS||status==Constant.ApplyPro.APPLY_FAIED) {
                                    btAffirmApply.setVisibility(View.GONE);
                                    btCancelApply.setVisibility(View.GONE);
                                    textView5.setVisibility(View.VISIBLE);
                                    // INVISIBLE, unlike GONE, keeps the button's space in the
                                    // layout.
                                    btProPostname.setVisibility(View.INVISIBLE);
                                    tvApprover.setText(SpUtils.getInstance(ApproveDetailActivity.this).getString("user_name", null));
                                    if (EmptyUtils.isNotEmpty(proApplyInfoBean.getMsg().getApply().getUser_type_name())){
                                        btProPostname.setWidth(1);
                                        tvProPostname.setText(proApplyInfoBean.getMsg().getApply().getUser_type_name());
                                    }

                                } else {
                                    btAffirmApply.setVisibility(View.VISIBLE);
                                    btCancelApply.setVisibility(View.VISIBLE);
                                    btProPostname .setVisibility(View.VISIBLE);
                                    textView5.setVisibility(View.GONE);
                                    tvApprover.setVisibility(View.GONE);

                                }
                                // These four fields are filled for every status.
                                applyer.setText(proApplyInfoBean.getMsg().getApply().getUser_name());
                                companyName.setText(proApplyInfoBean.getMsg().getApply().getUnit_name());
                                postName.setText(proApplyInfoBean.getMsg().getApply().getUnit_user_type_name());
                                tvSelectProName.setText(proApplyInfoBean.getMsg().getApply().getPg_name());
                            } else {
                                Log.e("TAG", "approveDetail===非200");
                                // A non-200 errcode shows the net_error toast as well as the
                                // no-network view, from which onReloadClick retries.
                                Toast.makeText(context, getString(R.string.net_error), Toast.LENGTH_LONG).show();
                                //请求失败
                                loadNonet();
                            }
                        } catch (JSONException e) {
                            // A malformed reply shows the no-network view without a toast.
                            e.printStackTrace();
                            loadNonet();
                        }

                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        Log.e("TAG", "---------------");
                        e.printStackTrace();
                        Log.e("TAG", "---------------");
                        // A transport failure also shows the no-network view; reload runs getDatas
                        // again.
                        loadNonet();
                    }
                });
    }

    @OnClick({R.id.tv_select_pro, R.id.bt_pro_postname, R.id.bt_affirm_apply, R.id.bt_cancel_apply})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_select_pro:
                // The post list is opened without awaiting a result, so nothing on this screen
                // changes on return.
                ToPostListActivity();
                break;
            case R.id.bt_pro_postname:
                Intent intent = new Intent(this, BaseSelectTitleActivity.class);
                // Needs proApplyInfoBean from a successful load; unit_type_seq is passed under the
                // key unit_type_id, and the pick comes back to onActivityResult under
                // TO_BASE_TITLE.
                intent.putExtra("unit_type_id", proApplyInfoBean.getMsg().getApply().getUnit_type_seq());
                startActivityForResult(intent, Constant.StartAct.TO_BASE_TITLE);
                break;

            case R.id.bt_affirm_apply:
                // Agreeing needs both a post name on screen and a userTypeId from the picker;
                // otherwise a toast asks the user to pick a project post.
                if (!StringUtil.isNullOrEmpty(tvProPostname.getText().toString().trim())&&!EmptyUtils.isEmpty(userTypeId)){
                    //同意
                    requestApprove(Constant.ApplyPro.AGREE_APPROVE);

                }else{
                    ToastUtils.shortgmsg(this,"请选择项目职位！");
                }
                break;
            // Rejecting needs no post, and requestApprove then sends no user_type_id.
            case R.id.bt_cancel_apply:
                //拒绝
                requestApprove(Constant.ApplyPro.DISAGREE_APPROVE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case Constant.StartAct.TO_BASE_TITLE:
                // Only an OK result with data is read; a cancelled pick keeps the earlier post and
                // userTypeId.
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        // The chosen UserType comes back as a Serializable extra named
                        // selectTitle; its name is shown and its user_type_id kept for the agree
                        // request.
                        GetUserTypes.UserType selectTitle = (GetUserTypes.UserType) data.getSerializableExtra("selectTitle");
                        Log.e("TAG","ApproveDetail=forResult="+selectTitle);
                        String user_type_id = (String) data.getSerializableExtra("user_type_id");
                        if (selectTitle!=null) {
                            tvProPostname.setText(selectTitle.name);
                            userTypeId=selectTitle.user_type_id;
                        }
                    }

                }
                break;
            default:
                break;
        }
    }
    //请求批准
    private void requestApprove(int is_agree) {
        // Same token and loading handling as getDatas, but with a PUT to approveProjectUser.
        loadStart();
        HttpUtils httpUtils = new HttpUtils();
        RequestParams requestParams = new RequestParams();
        requestParams.addHeader("Authorization", SpUtils.getInstance(this).getString("token", null));
        requestParams.addBodyParameter("user_project_id", String.valueOf(userProjectID));
        // is_agree carries AGREE_APPROVE or DISAGREE_APPROVE as text.
        requestParams.addBodyParameter("is_agree", String.valueOf(is_agree));
        if (is_agree==Constant.ApplyPro.AGREE_APPROVE) {
            // user_type_id goes only with an agree, so a rejection sends just two body parameters.
            requestParams.addBodyParameter("user_type_id", String.valueOf(userTypeId));
        }
        httpUtils.send(HttpRequest.HttpMethod.PUT, ConstantUtils.approveProjectUser, requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("tag", "连接成功" + responseInfo.result.toString());
                loadSuccess();
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(responseInfo.result);
                    String errcode = jsonObject.getString("errcode");
                    // msg is read before errcode is checked, so a reply without msg fails as a
                    // JSONException even when errcode is 200.
                    String msg = jsonObject.getString("msg");
                    Log.e("TAG", "OwnProApply--" + Integer.parseInt(errcode));
                    if (Integer.parseInt(errcode) == 200) {
                        String result = responseInfo.result;
                        Log.i("OwnProApply--", result);
                        // On success the server's msg is shown and the screen closes.
                        ToastUtils.shortgmsg(context,msg);
                        finish();
                    } else {
                        // A non-200 reply shows the server's msg and the no-network view; reload
                        // from there runs getDatas, not this request.
                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                        //请求失败
                        loadNonet();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse error only toasts; the view already set by loadSuccess stays as it
                    // is.
                    Toast.makeText(context, getString(R.string.net_error), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("TAG", "---------------");
                e.printStackTrace();
                Log.e("TAG", "---------------");
                // A transport failure shows the no-network view, whose reload fetches the
                // application again.
                loadNonet();
            }
        });
    }

    /**
     * 无网络 原界面上点击刷新调用
     */
    @Override
    public void onReloadClick() {
        super.onReloadClick();
        // Reloading repeats only the fetch, reusing the userProjectID and status already read from
        // the Intent.
        getDatas();
    }

    private void ToPostListActivity() {
        Intent intent = new Intent(this, PostNameListActivity.class);
        startActivity(intent);
    }

}
