/*
 * Lists the current user's project applications and opens the detail of any one of them. On each
 * onResume it rereads "user_info" from the intent and requests the first page (pageIndex 1,
 * pageSize 20) with the stored token. When errcode is 200, the whole body is parsed into
 * ProApplyResultBean and its applys list is shown through an adapter that reads that list straight
 * from the activity field. Status codes 0, 1 and 3 map to a label and colour. Tapping a row opens
 * MyApplyDetailActivity with the user info and that application, and the right-hand action opens
 * OwnProApplyActivity with the user info.
 */
package com.mellezo.ejianli.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellezo.R;
import com.mellezo.ejianli.bean.GetMeInfo;
import com.mellezo.ejianli.bean.ProApplyResultBean;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.TimeTools;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 项目申请结果
 */
public class CommonProApplyActivity extends BaseActivity {


    /**
     * These fields are filled by ButterKnife.bind in onCreate through
     * CommonProApplyActivity_ViewBinding, which assigns them directly, so they cannot be private.
     */
    @BindView(R.id.bt_confirm_base_listview)
    Button btConfirmBaseListview;
    @BindView(R.id.lv_base_listview)
    ListView baseListview;
    @BindView(R.id.pb_base_listview)
    ProgressBar pbBaseListview;
    @BindView(R.id.tv_no_data_base_listview)
    TextView noDataBaseListview;
    @BindView(R.id.rl_content)
    RelativeLayout rlContent;

    private GetMeInfo.GetMeInfoMsg.GetMeInfoUser userInfo;
    /**
     * The adapter reads this activity field itself rather than the list passed to its constructor,
     * so the rows always reflect whatever this field currently holds.
     */
    private List<ProApplyResultBean.MsgBean.ApplysBean> applys;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.base_listview);
        // Binding must follow setViewTitleAndLoad so that the layout's views already exist when
        // they are looked up.
        ButterKnife.bind(this);
        setBaseTitle(getString(R.string.project_apply));
        setRight1ResouceId(R.drawable.add_change_task);
    }

    @Override
    public void onRight1Click() {
        super.onRight1Click();
        Log.e("TAG", "zouzouzou");
        Intent intent = new Intent(this, OwnProApplyActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("user_info", userInfo);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // User info is reread before every reload, so both click handlers always pass the value
        // from the current intent.
        fetchIntent();
        getData();
    }

    private void fetchIntent() {
        userInfo = (GetMeInfo.GetMeInfoMsg.GetMeInfoUser) getIntent().getSerializableExtra("user_info");
    }

    private void getData() {
        Log.e("TAG", "想啥呢，走没走");
        loadStart();
        String token = SpUtils.getInstance(context).get("token", null);
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        //传入参数
        int mCurPage = 1;
        params.addQueryStringParameter("pageIndex", String.valueOf(mCurPage));
        params.addQueryStringParameter("pageSize", String.valueOf(20));

        httpUtils.send(HttpRequest.HttpMethod.GET, ConstantUtils.getProjectApplys, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("MyPager_succ", "连接成功" + responseInfo.result.toString());
                // The loaded state is shown before parsing, and the branches below may then switch
                // it to the empty or network-error state.
                loadSuccess();
                try {
                    JSONObject getAllJsonObject = new JSONObject(responseInfo.result);
                    //服务器返回的码
                    String errcode = getAllJsonObject.getString("errcode");
                    int errcodeInt = Integer.parseInt(errcode);

                    if (errcodeInt == 200) {
                        String result = responseInfo.result;
                        Log.i("Personal_message", result);
                        Gson gson = new Gson();
                        ProApplyResultBean proApplyResultBean = gson.fromJson(result, ProApplyResultBean.class);
                        // A missing bean or a total count of zero or less shows the empty state
                        // instead of the list.
                        if (proApplyResultBean == null || proApplyResultBean.getMsg().getTotalRecorder() <= 0) {
                            loadNoData();

                        } else {
                            applys = proApplyResultBean.getMsg().getApplys();
                            ProApplyResultAdapter proApplyResultAdapter = new ProApplyResultAdapter(CommonProApplyActivity.this, applys);
                            baseListview.setAdapter(proApplyResultAdapter);
                            Log.i("Mypage_result", result);
                        }

                    } else {
                        Toast.makeText(context, getString(R.string.net_error),
                                Toast.LENGTH_LONG).show();
                        loadNonet();
                    }
                } catch (JSONException e) {
                    loadNonet();
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {

                Toast.makeText(context, getString(R.string.net_error),
                        Toast.LENGTH_LONG).show();
                loadNonet();
            }
        });
    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        getData();
    }

    private class ProApplyResultAdapter extends BaseAdapter {

        public ProApplyResultAdapter(Context context, List<ProApplyResultBean.MsgBean.ApplysBean> my_proapply) {
        }

        /**
         * The count and items come from the activity's applys field.
         */
        @Override
        public int getCount() {
                /* 获 取 item 数 */
            return applys.size();
        }

        @Override
        public Object getItem(int position) {
			/* 获 取 当 前 item 的 内 容 */
            return applys.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            ViewHolder holder;
            // A new row layout is inflated only when no recycled view is supplied; its looked-up
            // children are cached in a ViewHolder stored as the view's tag.
            if (view == null) {
                holder = new ViewHolder();
                view = View.inflate(CommonProApplyActivity.this, R.layout.item_my_proapply, null);
                holder.ll_pro_apply = (LinearLayout) view.findViewById(R.id.ll_pro_apply);
                holder.postName = (TextView) view.findViewById(R.id.pro_post_name);
                holder.proTime = (TextView) view.findViewById(R.id.pro_time);
                holder.postStatus = (TextView) view.findViewById(R.id.post_status);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Status 0 shows "applying" in orange, 1 shows "success" in green and 3 shows "failed"
            // in blue.
            if (applys.get(position).getStatus() == 0) {
                holder.postStatus.setText(getString(R.string.apply_ing));
                holder.postStatus.setTextColor(getResources().getColor(R.color.orange_ff9b42));
            } else if (1 == applys.get(position).getStatus()) {
                holder.postStatus.setText(getString(R.string.apply_success));
                holder.postStatus.setTextColor(getResources().getColor(R.color.green_ff9b42));
            } else if (3 == applys.get(position).getStatus()) {
                holder.postStatus.setText(getString(R.string.apply_faied));

                holder.postStatus.setTextColor(getResources().getColor(R.color.blue_3aace9));

            }
            holder.postName.setText(applys.get(position).getPg_name());
            // The apply_time value is formatted as a year-month-day string by
            // TimeTools.parseTimeYmd.
            holder.proTime.setText(TimeTools.parseTimeYmd(applys.get(position).getApply_time()));

            // A new listener is attached on every bind, so a recycled view always opens the
            // application at its current position.
            holder.ll_pro_apply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CommonProApplyActivity.this, MyApplyDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("user_info", userInfo);
                    // The selected ApplysBean is passed to the detail screen as a Serializable
                    // extra, together with the user info.
                    bundle.putSerializable("my_apply_detail", applys.get(position));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });

            return view;
        }

        class ViewHolder {
            LinearLayout ll_pro_apply;
            TextView postName;
            TextView proTime;
            TextView postStatus;

        }
    }
}
