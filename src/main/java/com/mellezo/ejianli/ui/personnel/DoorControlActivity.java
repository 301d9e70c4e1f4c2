/*
 * Hosts the door-control screen for one project group: a pager with DoorGatherFragment and
 * DoorPersonFragment, two tab buttons that switch between them, and an add icon that opens a popup
 * menu. onCreate binds views before reading the intent, because fetchIntent may hide iv_add. It
 * reads the intent before building the pager, because both fragments take project_group_id. When
 * kq_auth is not 1, the current attendance members are fetched into membersBeanList. The popup
 * offers its entries only once that list is non-empty and kq_auth is above 1.
 */
package com.mellezo.ejianli.ui.personnel;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellezo.R;
import com.mellezo.ejianli.adapter.BaseFragmentPagerAdapter;
import com.mellezo.ejianli.bean.KaoQinMembersBean;
import com.mellezo.ejianli.ui.BaseActivity;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.JsonUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.view.BasePopWindow;
import com.mellezo.ejianli.view.MainViewPager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DoorControlActivity extends BaseActivity {
    private ArrayList<Fragment> list = new ArrayList<>();
    private MainViewPager vp_task;
    private Button btn_all;
    private Button btn_my;
    private ImageView iv_back;
    private ImageView iv_add;
    private String project_group_id;
    DoorGatherFragment doorGatherFragment;
    DoorPersonFragment doorPersonFragment;
    /**
     * Filled asynchronously by getKaoQinMembers. It is null until a "200" response arrives, and it
     * is handed on when member management is opened.
     */
    List<KaoQinMembersBean.MsgBean.MembersBean> membersBeanList;
    /**
     * Permission level from the intent, 0 when absent. A value of 1 hides the add icon and skips
     * the member fetch. Only values above 1 unlock popup entries, so 0 fetches members but still
     * gets an empty popup.
     */
    private int kq_auth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_door_control, R.id.rl_head, R.id.ll_content);
        bindViews();
        fetchIntent();
        bindListener();
        initViewPage();
    }

    private void bindViews() {
        vp_task = (MainViewPager) findViewById(R.id.vp_task);
        btn_all = (Button) findViewById(R.id.btn_all);
        btn_my = (Button) findViewById(R.id.btn_my);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_add = (ImageView) findViewById(R.id.iv_add);
    }

    private void fetchIntent() {
        Intent intent = getIntent();
        project_group_id = intent.getStringExtra("project_group_id");
        kq_auth = intent.getIntExtra("kq_auth",0 );
        if(kq_auth == 1){
            iv_add.setVisibility(View.INVISIBLE);
        }else{
            getKaoQinMembers();
        }

    }

    private void bindListener() {
        // All four views use the activity as their listener, and onClick below dispatches on view
        // id.
        btn_all.setOnClickListener(this);
        btn_my.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        iv_add.setOnClickListener(this);
    }

    //初始化ViewPage
    private void initViewPage() {
        doorGatherFragment = new DoorGatherFragment(project_group_id);
        doorPersonFragment = new DoorPersonFragment(project_group_id);
        list.add(doorGatherFragment);
        list.add(doorPersonFragment);
        vp_task.setAdapter(new BaseFragmentPagerAdapter(getSupportFragmentManager(), list));
        // With two pages, a limit of 2 keeps both fragments alive while switching tabs.
        vp_task.setOffscreenPageLimit(2);
        vp_task.setCurrentItem(0);
        // The starting state matches page 0: the selected button gets white text and is made
        // unclickable so it cannot be reselected, and the other gets red text. The tab cases in
        // onClick repeat this pattern.
        btn_all.setTextColor(getResources().getColor(R.color.white));
        btn_my.setTextColor(getResources().getColor(R.color.font_red));
        btn_all.setSelected(true);
        btn_all.setClickable(false);
        btn_my.setSelected(false);
        btn_my.setClickable(true);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_add:
                showChoosePW();
                break;
            case R.id.btn_all:
                btn_all.setTextColor(getResources().getColor(R.color.white));
                btn_my.setTextColor(getResources().getColor(R.color.font_red));
                btn_all.setSelected(true);
                btn_all.setClickable(false);
                btn_my.setSelected(false);
                btn_my.setClickable(true);
                vp_task.setCurrentItem(0);
                break;
            case R.id.btn_my:
                btn_my.setTextColor(getResources().getColor(R.color.white));
                btn_all.setTextColor(getResources().getColor(R.color.font_red));
                btn_my.setSelected(true);
                btn_my.setClickable(false);
                btn_all.setSelected(false);
                btn_all.setClickable(true);
                vp_task.setCurrentItem(1);
                break;
            default:
                break;
        }
    }


    //获取部员管理 列表
    private void getKaoQinMembers() {
        // GETs getKaoQinMembers/<project_group_id> with the saved token. On errcode "200" the body
        // is parsed by JsonUtils into membersBeanList; any other code, or a parse error, shows the
        // no-network state.
        loadStart();
        String token = SpUtils.getInstance(context).get("token", null);
        String url = ConstantUtils.getKaoQinMembers+"/"+project_group_id;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);

        httpUtils.send(HttpRequest.HttpMethod.GET,
                url,
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException exception, String errorMsg) {
                        loadNonet();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        loadSuccess();
                        Log.i("assigntask", responseInfo.result.toString());
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            String code = json.getString("errcode");
                            String msg = json.getString("msg");
                            Log.d("123456789", msg);
                            if (code.equals("200")) {
                                KaoQinMembersBean kaoQinMembersBean = JsonUtils.ToGson(responseInfo.result, KaoQinMembersBean
                                        .class);
                                // Nothing is redrawn here; the list is read only when the popup is
                                // opened, so a popup opened before the response has no entries.
                                membersBeanList = kaoQinMembersBean.getMsg().getMembers();
                            } else {
                                loadNonet();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            loadNonet();
                        }
                    }
                });
    }

    private void showChoosePW() {
        List<String> list = new ArrayList<>();
        List<Integer> iconList = new ArrayList<>();
        List<View.OnClickListener> listenerList = new ArrayList<>();
        // Both entries are added only together. The three lists must stay index-aligned, with the
        // label, icon and listener for one entry at the same position; otherwise the popup is
        // built from empty lists.
        if (membersBeanList!=null && membersBeanList.size()>0 && kq_auth>1) {
            list.add("部员管理   ");
            iconList.add(R.drawable.door_person_set);
            listenerList.add(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(DoorControlActivity.this, DoorListActivity.class);
                    intent.putExtra("project_group_id", project_group_id);
                    // The member list is passed as a Serializable extra under "listobj", and both
                    // entries start their screen with request code 10001.
                    intent.putExtra("listobj", (Serializable) membersBeanList);
                    startActivityForResult(intent, 10001);
                }
            });
            list.add("数据库      ");
            iconList.add(R.drawable.door_datebase);
            listenerList.add(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(DoorControlActivity.this, DoorSettingActivity.class);
                    intent.putExtra("project_group_id", project_group_id);
                    startActivityForResult(intent, 10001);
                }
            });
        }

        BasePopWindow pw = new BasePopWindow(context, list, iconList, listenerList, 3, 0, 0);
        pw.setTextColor(getResources().getColor(R.color.white));
        pw.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_change_pw));
        pw.showPopupWindow(iv_add);
    }
}
