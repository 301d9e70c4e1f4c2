/*
 * Lists the projects of the stored project group so the user can pick them, and hands the pick
 * back to the calling screen through setResult. Each onResume resets to page 1 and calls getData,
 * which picks the acceptance or disclose endpoint from the into_type extra. getData parses the
 * whole reply into UnJiaodiList, then installs a new adapter for page 1 or appends to mproList for
 * later pages. Tapping a row returns that single project under the key select_bean. The confirm
 * button returns the list of rows flagged isSelect under the same key.
 */
package com.mellezo.ejianli.ui.jiaodi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.mellezo.ejianli.adapter.BaseListAdapter;
import com.mellezo.ejianli.bean.jiaodi.UnJiaodiList;
import com.mellezo.ejianli.ui.BaseActivity;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.JsonUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.ToastUtils;
import com.mellezo.ejianli.view.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UnJiaodiListActivity extends BaseActivity implements XListView.IXListViewListener {


    /**
     * Read once from the into_type extra. "to_my_manage" makes getData use the acceptance
     * endpoint; any other value, or none, uses the disclose endpoint.
     */
    private String intoType;
    /**
     * Shared by the adapter's rows, the two selection loops and the paging code. Page 1 replaces
     * it with the parsed list and later pages append to it.
     */
    private List<UnJiaodiList.MsgBean.ProjectsBean> mproList = new ArrayList<>();
    @BindView(R.id.xlv_base)
    XListView xlvBase;
    @BindView(R.id.tv_no_data_base_xlistview)
    TextView tvNoDataBaseXlistview;
    private ArrayList requestUserList = new ArrayList();
    @BindView(R.id.rl_content)
    RelativeLayout rlContent;
    private String mUrl;

    private int level = 1;
    private PersonListAdapter mPersonListAdapter;
    /**
     * Filled only by getSelectUsers on confirm and sent back as the result. It is created in
     * onCreate, so it is not null when confirm runs.
     */
    private List<UnJiaodiList.MsgBean.ProjectsBean> mSelectUsers;
    /**
     * Current page number: set to 1 on resume and refresh, raised before each load-more request,
     * and lowered again when that request fails.
     */
    private int mCurPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.base_xlistview);
        // Fields marked @BindView stay null until this call, so it must come before initData,
        // which uses xlvBase.
        ButterKnife.bind(this);
        mSelectUsers = new ArrayList();
        setBaseTitle(getString(R.string.select));
        fetchIntent();
        initData();
        bindListener();
    }

    private void fetchIntent() {
        intoType = getIntent().getStringExtra("into_type");
    }

    private void bindListener() {

    }

    private void initData() {
        //初始化XListView，创建监听
        xlvBase.setXListViewListener(this);
        // With both gestures switched off here, loading starts from onResume rather than from a
        // pull.
        xlvBase.setPullRefreshEnable(false);
        xlvBase.setPullLoadEnable(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first show and on every return to this screen. A successful reload replaces
        // mproList together with any isSelect flags set before.
        mCurPage = 1;
        getData(mCurPage);
    }

    private void getData(final int page) {

        // Only the first page shows the full-screen loading state; later pages leave the current
        // list on screen.
        if (page == 1) {
            loadStart();
        }
        String token = SpUtils.getInstance(getApplicationContext())
                .get("token", null);
        //1、创建 XUtils的HttpUtils ：
        HttpUtils httpUtils = new HttpUtils();
        //2、创建 xUtils的请求参数对象，并添加参数 ：
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        String project_group_id =
                SpUtils.getInstance(context).getString("project_group_id", "");
        // Example: with into_type "to_my_manage" and a stored group id of 7, the request goes to
        // acceptanceProject + "/7"; otherwise it goes to discloseProjects + "/7".
        if ("to_my_manage".equals(intoType)) {
            mUrl = ConstantUtils.acceptanceProject + "/" + project_group_id;
        } else {
            mUrl = ConstantUtils.discloseProjects + "/" + project_group_id;
        }

        //3、httpUtils 调 send 请求服务器 ：
        httpUtils.send(HttpRequest.HttpMethod.GET, mUrl, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                Log.e("TAG", "请求Url=" + mUrl);
                Log.i("tag", "连接成功" + responseInfo.result.toString());

                loadSuccess();
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(responseInfo.result);
                    String errcode = jsonObject.getString("errcode");
                    String msg = jsonObject.getString("msg");
                    Log.e("TAG", "unJiaodi onSuccess" + Integer.parseInt(errcode));
                    //请求码正确时,返回码是200
                    if (Integer.parseInt(errcode) == 200) {
                        String result = responseInfo.result;
                        Log.i("Personal_message", result);

                        //将对象转换成JavaBean类
                        UnJiaodiList person_message =
                                JsonUtils.ToGson(responseInfo.result, UnJiaodiList.class);
                        // A null result, a missing list or an empty list shows no-data for any
                        // page, including a later page that has nothing more.
                        if ((null == person_message) || person_message.msg.projects == null ||
                                person_message.msg.projects.size() <= 0) {
                            loadNoData();
                        } else {
                            //设置适配器数据
                            if (page == 1) {
                                loadSuccess();
                                mproList = person_message.msg.projects;
                                mPersonListAdapter =
                                        new PersonListAdapter(context, mproList);
                                xlvBase.setAdapter(mPersonListAdapter);
                            } else {
                                // Later pages are appended to mproList, which the adapter's rows
                                // read directly by position.
                                mproList.addAll(person_message.msg.projects);
                            }
                        }

                    } else {
                        // An errcode other than 200 and an unparsable body both go through
                        // loadFailed with the requested page.
                        loadFailed(page);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    loadFailed(page);
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("TAG", "onFailue");
                e.printStackTrace();
                xlvBase.stopLoadMore();
                xlvBase.stopRefresh();
                // On page 1 the no-network state replaces the list. On a later page the counter
                // goes back one and a toast is shown instead.
                if (mCurPage == 1) {
                    loadNonet();
                } else {
                    mCurPage--;
                    ToastUtils.shortgmsg(context, getString(R.string.error_load));
                    xlvBase.stopLoadMore();
                }

            }
        });
    }

    /**
     * On a later page this rolls mCurPage back so the same page is asked for again. Example: page
     * 3 fails, mCurPage drops to 2, and the next onLoadMore requests 3. A page 1 failure shows the
     * no-network state and a toast.
     */
    private void loadFailed(int page) {
        if (page == 1) {
            loadNonet();
            ToastUtils.shortgmsg(context, getString(R.string.error_refresh));
        } else {
            mCurPage--;
            ToastUtils.shortgmsg(context, getString(R.string.error_load));
        }
    }

    @OnClick({R.id.rl_content})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rl_content:
                break;
        }
    }

    //点击右上角确定
    @Override
    public void onRight2Click() {
        super.onRight2Click();
        //这是点击了确认按钮
        //取出列表中选中项的Id
        getUsersId();
        getSelectUsers();
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The cast holds because mSelectUsers is created as an ArrayList in onCreate. Here the
        // caller gets a list under select_bean, while a row tap puts a single bean under the same
        // key.
        bundle.putSerializable("select_bean", (Serializable) mSelectUsers);
        Log.e("TAG", "selectCheckPro=" + mSelectUsers.toString());
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void getSelectUsers() {
        for (int i = 0; i < mproList.size(); i++) {
            if (mproList.get(i).isSelect) {
                mSelectUsers.add(mproList.get(i));
            }
        }
    }

    //获取选中项的Id
    private void getUsersId() {
        for (int i = 0; i < mproList.size(); i++) {
            if (mproList.get(i).isSelect) {
                requestUserList.add(mproList.get(i).project_id);
            }
        }
    }

    //刷新
    @Override
    public void onRefresh() {
        mCurPage = 1;
        getData(mCurPage);
    }

    //加载更多
    @Override
    public void onLoadMore() {
        // The pre-increment makes this request the next page; a failure rolls the counter back in
        // loadFailed or onFailure.
        getData(++mCurPage);
    }


    /**
     * getItemView reads the outer mproList by position rather than the list given to the
     * constructor. Page 1 passes mproList itself, so both refer to the same list.
     */
    public class PersonListAdapter extends BaseListAdapter<UnJiaodiList.MsgBean.ProjectsBean> {

        public PersonListAdapter(Context context,
                                 List<UnJiaodiList.MsgBean.ProjectsBean> usersBeanList) {
            super(context, usersBeanList);
        }

        @Override
        public View getItemView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_check_pro_list, null);
                holder.pro_name = (TextView) convertView.findViewById(R.id.tv_admin_name);
                holder.select_img = (ImageView) convertView.findViewById(R.id.iv_is_admin);
                holder.rl_pro_apply = (RelativeLayout) convertView.findViewById(R.id.rl_pro_apply);
                // The check drawable is set once per inflated view; setSelected below picks its
                // state for each row.
                holder.select_img.setImageResource(R.drawable.blue_duigou_selector);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // isSelect drives both the check icon's visibility and the name color. Both branches
            // set each of them, so a recycled view never keeps the previous row's look.
            if (mproList.get(position).isSelect) {
                holder.select_img.setVisibility(View.VISIBLE);
                holder.pro_name.setTextColor(getResources().getColor(R.color.font_blue_5f9cf9));
            } else {
                holder.select_img.setVisibility(View.INVISIBLE);
                holder.pro_name.setTextColor(getResources().getColor(R.color.Black));
            }

            holder.pro_name.setText(mproList.get(position).name);
            holder.select_img.setSelected(mproList.get(position).isSelect);

            // A new listener is set on every bind, so the captured final position always matches
            // the row this view now shows.
            holder.rl_pro_apply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // putSerializable accepts the bean, so ProjectsBean is Serializable. This path
                    // returns one project and closes the screen without going through
                    // onRight2Click.
                    bundle.putSerializable("select_bean", mproList.get(position));
                    Log.e("TAG", "selectCheckPro=" + mproList.get(position));
                    intent.putExtras(bundle);
                    setResult(Activity.RESULT_OK, intent);
                    UnJiaodiListActivity.this.finish();

                }
            });

            return convertView;

        }

        class ViewHolder {
            TextView pro_name;
            RelativeLayout rl_pro_apply;

            ImageView select_img;
        }
    }
}
