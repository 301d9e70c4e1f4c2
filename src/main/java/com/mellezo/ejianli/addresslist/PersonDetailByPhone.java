/*
 * Shows another user's profile, fetched using the "otherUserId" intent extra, and offers friend
 * actions on it. onCreate binds the views and click listeners, sets the title, and then calls
 * getData, which sends an authorized GET request. The success callback parses the body into
 * userInfoByPhone and fills in the avatar, name, title, company, star rating and score. It then
 * hides buttons according to the friendship flag. onClick and addFriend read userInfoByPhone, so
 * they depend on that response having arrived with errcode "200". They route to evaluation
 * history, project history, chat, or company or personal details, or send a contact request.
 */
package com.mellezo.ejianli.addresslist;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMContactManager;
import com.easemob.easeui.EaseConstant;
import com.easemob.exceptions.EaseMobException;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellezo.R;
import com.mellezo.ejianli.base.details.mypager.OtherPersonalInfo;
import com.mellezo.ejianli.bean.OtherUserInfo;
import com.mellezo.ejianli.bean.UserInfo;
import com.mellezo.ejianli.bean.UserInfoByPhone;
import com.mellezo.ejianli.db.UserDao;
import com.mellezo.ejianli.ui.BaseActivity;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.JsonUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.ToastUtils;
import com.mellezo.ejianli.utils.UtilLog;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonDetailByPhone extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_content;
    private TextView tv_qrcode;
    private ImageView cv_head_icon_person_detail;
    private TextView tv_other_username_person_detail, tv_other_usertype_person_detail, tv_company_name_person_detail;
    private LinearLayout ll_starts;
    private ImageView other_user_start1, other_user_start2, other_user_start3, other_user_start4, other_user_start5;
    private TextView tv_appraise_score;
    private RelativeLayout rl_personal_msg, rl_history_evaluate, rl_history_project;
    private Button btn_sendmessage_person_detail, btn_addfriend_person_detail, btn_deletefriends_person_detail;
    private OtherUserInfo otherUserInfo;
    /**
     * The signed-in user's own profile, parsed from the stored "userinfo" JSON only when the
     * send-message button is clicked; its name and picture go to the chat screen as the local
     * side.
     */
    private UserInfo userinfo;
    /**
     * Parsed profile of the viewed user; it is null until getData's success callback gets errcode
     * "200", and every click branch and addFriend read from it.
     */
    private UserInfoByPhone userInfoByPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_person_detail_by_phone);
        bindViews();
        bindListener();
        initData();

        // Runs after bindViews so the network callback can write into views that are already
        // bound.
        getData();
    }

    /**
     * 初始化页面
     */
    private void initData() {
        setBaseTitle("详细资料");
    }

    /**
     * 初始化监听
     */
    private void bindListener() {
        btn_deletefriends_person_detail.setOnClickListener(this);
        btn_sendmessage_person_detail.setOnClickListener(this);
        btn_addfriend_person_detail.setOnClickListener(this);
        rl_history_evaluate.setOnClickListener(this);
        rl_history_project.setOnClickListener(this);
        rl_personal_msg.setOnClickListener(this);

    }

    /**
     * 初始化控件
     */
    private void bindViews() {
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        tv_qrcode = (TextView) findViewById(R.id.tv_qrcode);
        cv_head_icon_person_detail = (ImageView) findViewById(R.id.cv_head_icon_person_detail);
        tv_other_username_person_detail = (TextView) findViewById(R.id.tv_other_username_person_detail);
        tv_other_usertype_person_detail = (TextView) findViewById(R.id.tv_other_usertype_person_detail);
        tv_company_name_person_detail = (TextView) findViewById(R.id.tv_company_name_person_detail);
        ll_starts = (LinearLayout) findViewById(R.id.ll_starts);
        other_user_start1 = (ImageView) findViewById(R.id.other_user_start1);
        other_user_start2 = (ImageView) findViewById(R.id.other_user_start2);
        other_user_start3 = (ImageView) findViewById(R.id.other_user_start3);
        other_user_start4 = (ImageView) findViewById(R.id.other_user_start4);
        other_user_start5 = (ImageView) findViewById(R.id.other_user_start5);
        tv_appraise_score = (TextView) findViewById(R.id.tv_appraise_score);
        rl_personal_msg = (RelativeLayout) findViewById(R.id.rl_personal_msg);
        rl_history_evaluate = (RelativeLayout) findViewById(R.id.rl_history_evaluate);
        rl_history_project = (RelativeLayout) findViewById(R.id.rl_history_project);
        btn_sendmessage_person_detail = (Button) findViewById(R.id.btn_sendmessage_person_detail);
        btn_addfriend_person_detail = (Button) findViewById(R.id.btn_addfriend_person_detail);
        btn_deletefriends_person_detail = (Button) findViewById(R.id.btn_deletefriends_person_detail);

    }

    /**
     * 获取网络数据
     */
    private void getData() {
        String findUserByPhoneUrl = ConstantUtils.findUserByPhone;
        // The request URL is built by appending this extra directly to
        // ConstantUtils.findUserByPhone, so the caller must pass the user key under "otherUserId".
        String otherUserId = getIntent().getStringExtra("otherUserId");
        // The stored login token is sent unchanged as the Authorization header value.
        String token = SpUtils.getInstance(context).get("token", null);
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        // loadStart shows the loading state; the callbacks later end it with loadSuccess,
        // loadNoData or loadNonet.
        loadStart();
        httpUtils.send(HttpRequest.HttpMethod.GET, ConstantUtils.findUserByPhone + otherUserId, params, new RequestCallBack<String>() {


            @Override
            public void onFailure(HttpException error, String msg) {
                UtilLog.e("tag", msg.toString());
                // A failed request with no usable response ends in the no-network state rather
                // than the no-data state.
                loadNonet();

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                UtilLog.e("tag", responseInfo.result.toString());
                // loadSuccess runs before the body is parsed. A non-200 errcode or a JSONException
                // then switches to loadNoData.
                loadSuccess();
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    // errcode and msg are both read as strings; getString throws JSONException if
                    // either key is absent, which lands in the catch below and shows the no-data
                    // state.
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errcode.equals("200")) {
                        // The whole body is mapped a second time through JsonUtils into
                        // UserInfoByPhone, whose getMsg().getUser() carries every profile field
                        // used below and in the click handlers.
                        userInfoByPhone = JsonUtils.ToGson(responseInfo.result, UserInfoByPhone.class);
                        BitmapUtils bitmapUtils = new BitmapUtils(context, "", 0.5f, 6291456);
                        // If the picture URL cannot be loaded, this default avatar drawable is
                        // shown in its place.
                        bitmapUtils.configDefaultLoadFailedImage(R.drawable.employee_avatar1);
                        bitmapUtils.display(cv_head_icon_person_detail, userInfoByPhone.getMsg().getUser().getUser_pic());
                        tv_other_username_person_detail.setText(userInfoByPhone.getMsg().getUser().getName());
                        tv_other_usertype_person_detail.setText(userInfoByPhone.getMsg().getUser().getTitle());
                        tv_company_name_person_detail.setText(userInfoByPhone.getMsg().getUser().getUnit_name());
                        // Stars are lit from the left by swapping in employee_start2, and the
                        // unlit ones keep the layout's image. A score of 0 lights none, and
                        // anything above 0 and below 2 lights one. Each further whole point lights
                        // one more, up to four below 5, and only exactly 5 lights all five. For
                        // example, 3.5 falls in [3,4), lights stars 1 to 3, and the text shows
                        // "3.5". Scores outside 0 to 5 match no branch.
                        float score = userInfoByPhone.getMsg().getUser().getAppraise_score();
                        if (score == 0) {

                        } else if (score > 0 && score < 1) {
                            other_user_start1.setImageResource(R.drawable.employee_start2);

                        } else if (score >= 1 && score < 2) {
                            other_user_start1.setImageResource(R.drawable.employee_start2);
                        } else if (score >= 2 && score < 3) {
                            other_user_start1.setImageResource(R.drawable.employee_start2);
                            other_user_start2.setImageResource(R.drawable.employee_start2);

                        } else if (score >= 3 && score < 4) {
                            other_user_start1.setImageResource(R.drawable.employee_start2);
                            other_user_start2.setImageResource(R.drawable.employee_start2);
                            other_user_start3.setImageResource(R.drawable.employee_start2);
                        } else if (score >= 4 && score < 5) {
                            other_user_start1.setImageResource(R.drawable.employee_start2);
                            other_user_start2.setImageResource(R.drawable.employee_start2);
                            other_user_start3.setImageResource(R.drawable.employee_start2);
                            other_user_start4.setImageResource(R.drawable.employee_start2);
                        } else if (score == 5) {
                            other_user_start1.setImageResource(R.drawable.employee_start2);
                            other_user_start2.setImageResource(R.drawable.employee_start2);
                            other_user_start3.setImageResource(R.drawable.employee_start2);
                            other_user_start4.setImageResource(R.drawable.employee_start2);
                            other_user_start5.setImageResource(R.drawable.employee_start2);
                        }
                        // The raw float is printed, so a score of 4 appears as "4.0".
                        tv_appraise_score.setText(score + "");

                        // is_friend is compared as the text "1". A friend keeps the chat and
                        // delete buttons and loses the add button; any other value hides chat and
                        // delete and leaves add visible.
                        if (!Integer.toString(userInfoByPhone.getMsg().getUser().getIs_friend()).equals("1")) {
                            btn_deletefriends_person_detail.setVisibility(View.GONE);
                            btn_sendmessage_person_detail.setVisibility(View.GONE);
                        } else {
                            btn_addfriend_person_detail.setVisibility(View.GONE);
                        }
                    } else {
                        // A non-200 errcode shows the server's msg as a toast before switching to
                        // the no-data state.
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        loadNoData();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    loadNoData();
                }


            }
        });


    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_deletefriends_person_detail:
                // Deletion is handed to the static helper on PersonDetail, with the numeric user
                // id passed as a string.
                PersonDetail.deleteFriend(this, "" + userInfoByPhone.getMsg().getUser().getUser_id());
                break;
            case R.id.rl_history_evaluate:
                Intent intenthistoryevaluate = new Intent(PersonDetailByPhone.this, HistoryEvaluate.class);
                // The targets read different extra keys: HistoryEvaluate gets "otheruserid" in
                // lower case, while OtherHistoryProject below gets "otherUserId".
                intenthistoryevaluate.putExtra("otheruserid", "" + userInfoByPhone.getMsg().getUser().getUser_id());
                startActivity(intenthistoryevaluate);
                break;
            case R.id.rl_history_project:
                Intent historyproject = new Intent(PersonDetailByPhone.this, OtherHistoryProject.class);
                historyproject.putExtra("otherUserId", "" + userInfoByPhone.getMsg().getUser().getUser_id());
                startActivity(historyproject);
                break;
            case R.id.btn_sendmessage_person_detail:


                // The own profile is read from shared storage at click time rather than at
                // startup, so it reflects whatever was last saved under "userinfo".
                String userInfoJson = SpUtils.getInstance(context).get("userinfo", null);
                userinfo = JsonUtils.ToGson(userInfoJson, UserInfo.class);

                Intent intent = new Intent(PersonDetailByPhone.this, ChatActivity2.class);
                intent.putExtra("userpic", userInfoByPhone.getMsg().getUser().getUser_pic());
                intent.putExtra("username", userInfoByPhone.getMsg().getUser().getName());
                intent.putExtra("userId", "" + userInfoByPhone.getMsg().getUser().getUser_id());
                intent.putExtra("localname", userinfo.getMsg().getUser().getName());
                intent.putExtra("localurl", userinfo.getMsg().getUser().getUser_pic());
                // The chat opens as a one-to-one conversation, and the peer is identified by the
                // numeric user id converted to text.
                intent.putExtra("chatType", EaseConstant.CHATTYPE_SINGLE);
                Log.i("Chatactivity", "" + userInfoByPhone.getMsg().getUser().getUser_id());
                startActivity(intent);


                break;
            case R.id.btn_addfriend_person_detail:
                UtilLog.e("tag", "add");

                // addFriend receives the id as decimal text.
                String userid = Integer.toString(userInfoByPhone.getMsg().getUser().getUser_id());
                addFriend(userid);

                break;
            case R.id.rl_personal_msg:
                // Level "10" sends the tap to the company detail screen keyed by unit_id, with
                // display and clickable both set to "0". Every other level opens the personal info
                // screen for the user id with card_id "1".
                if (userInfoByPhone.getMsg().getUser().getLevel().equals("10")) {
                    Intent companydetail = new Intent(PersonDetailByPhone.this, CompanyUserDetail.class);
                    companydetail.putExtra("display", "0");
                    companydetail.putExtra("clickable", "0");
                    companydetail.putExtra("unit_id", "" + userInfoByPhone.getMsg().getUser().getUnit_id());
                    startActivity(companydetail);
                } else {
                    Intent intent2 = new Intent(PersonDetailByPhone.this, OtherPersonalInfo.class);
                    intent2.putExtra("otherUserId", "" + userInfoByPhone.getMsg().getUser().getUser_id());
                    intent2.putExtra("card_id", "1");
                    startActivity(intent2);
                }
                break;
        }
    }

    /**
     * Sends a chat contact request with a fixed greeting. On success it confirms with a toast,
     * records the user's id, picture and name in the local UserDao, and closes this screen. If the
     * request throws EaseMobException, only a failure toast is shown, nothing is stored, and the
     * screen stays open.
     */
    private void addFriend(String userid) {
        try {
            EMContactManager.getInstance().addContact("" + userid, "加个好友吧");
            ToastUtils.imgmsg(context, "申请已发送", true);
            UserDao userDao = new UserDao(this);
            userDao.addUser("" + userInfoByPhone.getMsg().getUser().getUser_id(), userInfoByPhone.getMsg().getUser().getUser_pic(), userInfoByPhone.getMsg().getUser().getName());
            finish();
        } catch (EaseMobException e) {
            e.printStackTrace();
            Toast.makeText(context, "申请发送失败", Toast.LENGTH_SHORT).show();
        }
    }
}
