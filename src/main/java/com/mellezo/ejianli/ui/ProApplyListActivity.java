/*
 * Shows the projects the user can apply to and hands the chosen one back to the calling screen.
 * Each onResume runs getData, which sends one authorised GET for the first page of up to 20
 * projects. On an errcode of 200 it parses the reply with Gson into the shared projects list and
 * builds a ProApplyAdapter over it. Tapping a row's layout inside that adapter puts the tapped
 * project into the result Intent and closes the activity. The isSelect flag on each project drives
 * how its row is drawn.
 */
package com.mellezo.ejianli.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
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
import com.mellezo.ejianli.adapter.BaseListAdapter;
import com.mellezo.ejianli.bean.CanProApplyBean;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.SpUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 项目申请列表
 */


public class ProApplyListActivity extends BaseActivity {

    @BindView(R.id.lv_base_listview)
    ListView baseListview;
    @BindView(R.id.bt_confirm_base_listview)
    Button btConfirmBaseListview;
    @BindView(R.id.pb_base_listview)
    ProgressBar pbBaseListview;
    @BindView(R.id.rl_content)
    RelativeLayout rlContent;
    @BindView(R.id.tv_no_data_base_listview)
    TextView noDataBaseListview;
    // 选择项目列表
    private List<CanProApplyBean.MsgBean.ProjectsBean> projects;
    /**
     * Read again from SpUtils on every load, so a token saved after this screen opened is still
     * used.
     */
    private String token;
    /**
     * Updated by both the item click listener and every getItemView call, so it holds whichever of
     * those ran last.
     */
    private int currPosition = 0;
    /**
     * Replaced by a new adapter on each successful load; the click handlers inside the adapter
     * refresh through this field.
     */
    private ProApplyAdapter proApplyAdapter;
    /**
     * Set only when a row layout is tapped, just before it is sent back as the result.
     */
    private CanProApplyBean.MsgBean.ProjectsBean mSelectPro = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.base_listview);
        // Must run after the layout is set, so the @BindView fields can be found in the view tree.
        ButterKnife.bind(this);
        setBaseTitle(getString(R.string.project_apply));
        initSet();
        bindListener();
    }

    private void initSet() {

        // 设置为单选模式
        baseListview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    private void bindListener() {
        // Marks only the tapped project as selected; for example, with three projects a tap at
        // position 1 leaves the flags as false, true, false. Uses projects, so it assumes a load
        // has already filled the list.
        baseListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                currPosition = position;
                for (int i = 0; i < projects.size(); i++) {
                    if (i == position) {
                        projects.get(i).isSelect = true;
                    } else {
                        projects.get(i).isSelect = false;
                    }
                    proApplyAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here means coming back to this screen always fetches the list again and
        // rebuilds the adapter, which drops any earlier selection flags.
        setData();
        getData();
    }

    private void setData() {

    }

    //    获取网络数据
    private void getData() {
        Log.e("TAG", "ProApplyList--getData");
        // 第一步加载网络数据loading
        loadStart();
        token = SpUtils.getInstance(getApplicationContext()).get("token", null);
//    第二步 通过xUtils网络请求
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        //带头发过去
        params.addHeader("Authorization", token);
        // Always asks for page 1, so the list holds at most the first 20 projects.
        int mCurPage = 1;
        params.addQueryStringParameter("pageIndex", String.valueOf(mCurPage));
        int pageSize = 20;
        params.addQueryStringParameter("pageSize", String.valueOf(pageSize));
        // The callback runs loadSuccess as soon as the HTTP call succeeds, before the body is
        // checked. A non-200 errcode then shows a toast and switches to loadNonet, while a
        // transport failure goes to loadNonet without a toast.
        httpUtils.send(HttpRequest.HttpMethod.GET, ConstantUtils.getCanApplyProjects, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("tag", "连接成功" + responseInfo.result.toString());
                // 第三步网络加载成功
                loadSuccess();
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
//                获取错误码
                    String errcode = jsonObject.getString("errcode");
                    Log.e("TAG", "ProApplyList" + Integer.parseInt(errcode));
                    // errcode comes as a string in the JSON and is compared as an integer, so a
                    // value of "200" takes the success branch.
                    if (Integer.parseInt(errcode) == 200) {
                        String result = responseInfo.result;
                        Log.i("Personal_message", result);
                        // 使用gson解析JSON数据
                        Gson gson = new Gson();
                        CanProApplyBean canProApplyBean = gson.fromJson(result, CanProApplyBean.class);
                        // getItemView reads this same list through the activity field, so the
                        // adapter and the click handlers share the same project objects and their
                        // isSelect flags.
                        projects = canProApplyBean.getMsg().getProjects();
                        proApplyAdapter = new ProApplyAdapter(ProApplyListActivity.this, projects);
                        baseListview.setAdapter(proApplyAdapter);
                        Log.i("Mypage_result", result);
                    } else {
                        Toast.makeText(context, "网络访问失败，请检查网络连接", Toast.LENGTH_LONG).show();
                        loadNonet();
                    }
                } catch (JSONException e) {
                    // A malformed body is only logged here, and the screen stays in the state set
                    // by loadSuccess.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException e, String msg) {
                loadNonet();
            }
        });

    }

    /**
     * Every listed id falls through to default and returns, so these clicks change nothing.
     */
    @OnClick({R.id.iv_back, R.id.tv_title_base_listview, R.id.bt_confirm_base_listview, R.id.pb_base_listview})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            default:
                return;
        }

    }


    /**
     * Inner class, so it can reach the activity's projects, proApplyAdapter, setResult and finish.
     */
    public class ProApplyAdapter extends BaseListAdapter<CanProApplyBean.MsgBean.ProjectsBean> {

        public ProApplyAdapter(Context context, List<CanProApplyBean.MsgBean.ProjectsBean> canProApplyList) {
            super(context, canProApplyList);
        }

        @Override
        public View getItemView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are recycled: a new view is inflated only when convertView is null, and the
            // ViewHolder kept in its tag saves repeated findViewById lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_proapply_list, null);
                holder.rl_pro_apply = (RelativeLayout) convertView.findViewById(R.id.rl_pro_apply);
                holder.apply_post_name = (TextView) convertView.findViewById(R.id.tv_apply_post_name);
                holder.select_img = (ImageView) convertView.findViewById(R.id.iv_select_img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A selected project shows the mark image and blue text. Others hide the image with
            // INVISIBLE, which keeps its space so the text does not shift.
            if (projects.get(position).isSelect) {
                holder.select_img.setVisibility(View.VISIBLE);
                holder.apply_post_name.setTextColor(getResources().getColor(R.color.font_blue_5f9cf9));
            } else {
                holder.select_img.setVisibility(View.INVISIBLE);
                holder.apply_post_name.setTextColor(getResources().getColor(R.color.Black));
            }
            holder.apply_post_name.setText(projects.get(position).getName());
            holder.select_img.setSelected(projects.get(position).isSelect);
            holder.rl_pro_apply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the tapped project's flag and redraws. The project is then returned
                    // whether the flip left it selected or not.
                    if (projects.get(position).isSelect) {
                        projects.get(position).isSelect = false;
                    } else {
                        projects.get(position).isSelect = true;
                    }
                    proApplyAdapter.notifyDataSetChanged();
                    mSelectPro = projects.get(position);
                    //将项目信息传回去
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("apply_pro_info", mSelectPro);
                    intent.putExtras(bundle);
                    // RESULT_OK with the Serializable project under "apply_pro_info" is what the
                    // caller receives in onActivityResult.
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            currPosition = position;
            return convertView;
        }

        class ViewHolder {
            TextView apply_post_name;
            ImageView select_img;
            RelativeLayout rl_pro_apply;
        }
    }
}
