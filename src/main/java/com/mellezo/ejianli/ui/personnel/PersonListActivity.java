/*
 * Shows a paged list of users who can join the current project group, lets the user tick any
 * number of them, and hands the ticked users to AdjustPostActivity. onResume and onRefresh load
 * page 1, which replaces the list and the adapter, while onLoadMore advances mCurPage and appends
 * the next page. mUsersList is shared by the fetch callback, the inner adapter and the selection
 * helpers, and each UsersBean's isSelect flag holds the selection. When AdjustPostActivity returns
 * RESULT_OK, this screen finishes too.
 */
package com.mellezo.ejianli.ui.personnel;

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

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellezo.R;
import com.mellezo.ejianli.adapter.BaseListAdapter;
import com.mellezo.ejianli.bean.PersonInfoBean;
import com.mellezo.ejianli.ui.BaseActivity;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.EmptyUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.ToastUtils;
import com.mellezo.ejianli.view.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonListActivity extends BaseActivity implements XListView.IXListViewListener {

    private PersonListAdapter mPersonListAdapter;
    /**
     * Rows loaded so far, in page order. Page 1 replaces the list and later pages append to it; it
     * stays null until the first page that passes the checks in getData arrives.
     */
    private List<PersonInfoBean.MsgBean.UsersBean> mUsersList;
    /**
     * 1-based page that was last requested. When a later page fails it is rolled back by one, so
     * the next load-more asks for that same page again.
     */
    private int mCurPage;
    /**
     * Created once in onCreate and refilled from the isSelect flags on each OK press.
     */
    private List<PersonInfoBean.MsgBean.UsersBean> mSelectUsers;
    /**
     * Raw list that gets the id of every selected row on each OK press; nothing in this class
     * clears it.
     */
    private ArrayList requestUserList = new ArrayList();

    @BindView(R.id.xlv_base)
    XListView xlvBase;
    @BindView(R.id.tv_no_data_base_xlistview)
    TextView tvNoDataBaseXlistview;
    @BindView(R.id.rl_content)
    RelativeLayout rlContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.base_xlistview);
        ButterKnife.bind(this);
        mSelectUsers = new ArrayList<PersonInfoBean.MsgBean.UsersBean>();
        setBaseTitle(getString(R.string.select));
        // The right-hand title text is the confirm button, handled by onRight2Click.
        setRight2Text(getString(R.string.ok));
        initData();
    }

    private void initData() {
        xlvBase.setXListViewListener(this);
        // At the start only load-more is offered; getData switches it off once the last page is
        // reached.
        xlvBase.setPullRefreshEnable(false);
        xlvBase.setPullLoadEnable(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to the screen restarts from page 1 and rebuilds the list from fresh beans,
        // so earlier ticks are dropped.
        mCurPage = 1;
        getData(mCurPage);
    }

    //这里的 page 是页码，加载更多点击后，页码自动加1
    //获取数据
    private void getData(final int page) {
        Log.e("TAG", "ProApplyList--getData");
        // Only the first page shows the full-screen loading state; later pages rely on the list
        // footer.
        if (page == 1) {
            loadStart();
        }
        String token = SpUtils.getInstance(getApplicationContext()).get("token", null);
        HttpUtils httpUtils = new HttpUtils();
        RequestParams Params = new RequestParams();
        Params.addHeader("Authorization", token);
        Params.addQueryStringParameter("project_group_id", SpUtils.getInstance(this).getString("project_group_id", null));
        Params.addQueryStringParameter("pageIndex", String.valueOf(page));
        // Page size is fixed at 20; paging ends according to totalPage from the response.
        Params.addQueryStringParameter("pageSize", String.valueOf(20));
        httpUtils.send(HttpRequest.HttpMethod.GET, ConstantUtils.getCanJoinProjectUsers, Params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("tag", "连接成功" + responseInfo.result.toString());
                loadSuccess();
                try {
                    // errcode is read as a string and then parsed; 200 means the page was served.
                    String errcode = new JSONObject(responseInfo.result).getString("errcode");
                    Log.e("TAG", "ProApplyList" + Integer.parseInt(errcode));
                    if (Integer.parseInt(errcode) == 200) {
                        String result = responseInfo.result;
                        Log.i("Personal_message", result);
                        Gson gson2 = new Gson();
                        PersonInfoBean personInfoBean = gson2.fromJson(result, PersonInfoBean.class);
                        int totalPage = personInfoBean.getMsg().getTotalPage();
                        Log.e("TAG", "Person===page=" + page);
                        Log.e("TAG", "Person===totalPage=" + totalPage);
                        // Rows are added only when both checks pass; otherwise the list is left as
                        // it was.
                        if (EmptyUtils.isNotEmpty(personInfoBean) && EmptyUtils.isNotEmpty(personInfoBean.getMsg().getUsers().size())) {
                            if (page == 1) {
                                loadSuccess();
                                mUsersList = personInfoBean.getMsg().getUsers();
                                // The new adapter is built over mUsersList itself, so the adapter
                                // and the selection helpers see the same bean objects.
                                mPersonListAdapter = new PersonListAdapter(PersonListActivity.this, mUsersList);
                                xlvBase.setAdapter(mPersonListAdapter);
                            } else {
                                mUsersList.addAll(personInfoBean.getMsg().getUsers());
                                mPersonListAdapter.notifyDataSetChanged();
                            }
                            xlvBase.stopLoadMore();
                            // Example: with totalPage 3, loading page 3 leaves mCurPage at 3, and
                            // 3 >= 3 switches load-more off; after page 2 it stays on.
                            if (mCurPage >= totalPage) {
                                xlvBase.setPullLoadEnable(false);
                            } else {
                                xlvBase.setPullLoadEnable(true);
                            }
                        }
                    } else {
                        //请求数据不成功
                        if (page == 1) {
                            // A failed first page leaves no list to fall back on, so the
                            // no-network state replaces the content.
                            loadNonet();
                            ToastUtils.shortgmsg(PersonListActivity.this, getString(R.string.error_refresh));
                        } else {
                            // Undoes the increment from onLoadMore: a failed request for page 2
                            // brings mCurPage back to 1, so the next load-more asks for 2 again.
                            mCurPage--;
                            xlvBase.stopLoadMore();
                            ToastUtils.shortgmsg(PersonListActivity.this, getString(R.string.error_load));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Unparseable JSON is handled like a non-200 reply, except that no toast is
                    // shown for page 1.
                    if (page == 1) {
                        loadNonet();
                    } else {
                        mCurPage--;
                        xlvBase.stopLoadMore();
                        ToastUtils.shortgmsg(PersonListActivity.this, getString(R.string.error_load));
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                xlvBase.stopLoadMore();
                xlvBase.stopRefresh();
                // Transport failures choose the case from mCurPage, which onLoadMore has already
                // advanced before the request.
                if (mCurPage == 1) {
                    loadNonet();
                } else {
                    mCurPage--;
                    ToastUtils.shortgmsg(PersonListActivity.this, getString(R.string.error_load));
                    xlvBase.stopLoadMore();
                }
            }
        });
    }


    @Override
    public void onRight2Click() {
        super.onRight2Click();
        // Nothing has loaded yet, so there is no selection to pass on.
        if (mUsersList == null) {
            return;
        }
        getUsersId();
        getSelectUsers();
        Intent mIntent = new Intent(this, AdjustPostActivity.class);
        Bundle bundle = new Bundle();
        // The ArrayList is stored as a Serializable, so its UsersBean elements must serialize too
        // for the bundle to be written.
        bundle.putSerializable("select_bean", (Serializable) mSelectUsers); //传递selectusers对象
        mIntent.putExtras(bundle);
        // Request code 2 ties this launch to the check in onActivityResult.
        startActivityForResult(mIntent, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from AdjustPostActivity closes the list; any other result
        // leaves it open.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            finish();
        }
    }

    /**
     * Clears mSelectUsers and refills it, in list order, with the beans whose isSelect is true;
     * these are the same objects the list shows.
     */
    private void getSelectUsers() {
        mSelectUsers.clear();
        for (int i = 0; i < mUsersList.size(); i++) {
            if (mUsersList.get(i).isSelect) {
                mSelectUsers.add(mUsersList.get(i));
            }
        }
    }

    /**
     * Appends the id of each ticked user to requestUserList, boxed through Integer.valueOf.
     */
    private void getUsersId() {
        for (int i = 0; i < mUsersList.size(); i++) {
            if (mUsersList.get(i).isSelect) {
                requestUserList.add(Integer.valueOf(mUsersList.get(i).getUser_id()));
            }
        }
    }

    @OnClick({R.id.rl_content})
    public void onViewClicked(View view) {
        // The one registered id, rl_content, has an empty case, so a tap on it does nothing.
        switch (view.getId()) {
            case R.id.rl_content:
                break;
        }
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // Resets to page 1 and reloads, the same as onResume.
        mCurPage = 1;
        getData(mCurPage);
    }

    /**
     * 上拉加载
     */
    @Override
    public void onLoadMore() {
        // Pre-increments mCurPage so the request and the stored page agree; getData rolls it back
        // on failure.
        getData(++mCurPage);
    }


    /**
     * Shows one UsersBean per row and toggles its isSelect on tap; the selection lives in the
     * beans, not in the views.
     */
    public class PersonListAdapter extends BaseListAdapter<PersonInfoBean.MsgBean.UsersBean> {

        public PersonListAdapter(Context context, List<PersonInfoBean.MsgBean.UsersBean> list) {
            super(context, list);
        }


        @Override
        public View getItemView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            // Child views are looked up and cached in a ViewHolder only for newly inflated rows;
            // recycled rows reuse the holder kept in the tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_personlist_left, null);
                viewHolder.pro_name = (TextView) convertView.findViewById(R.id.tv_admin_name);
                viewHolder.pro_post_name = (TextView) convertView.findViewById(R.id.tv_admin_postname);
                viewHolder.select_img = (ImageView) convertView.findViewById(R.id.iv_is_admin);
                viewHolder.rl_pro_apply = (RelativeLayout) convertView.findViewById(R.id.rl_pro_apply);

                //添加一个图标显示
                viewHolder.select_img.setImageResource(R.drawable.blue_duigou_selector);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Icon visibility and both text colours are set on every bind, because a recycled view
            // may still show another row's state. Ticked rows turn blue with the icon shown; the
            // others turn black with the icon hidden but still taking space.
            if (mUsersList.get(position).isSelect) {
                viewHolder.select_img.setVisibility(View.VISIBLE);
                viewHolder.pro_name.setTextColor(getResources().getColor(R.color.font_blue_5f9cf9));
                viewHolder.pro_post_name.setTextColor(getResources().getColor(R.color.font_blue_5f9cf9));

            } else {
                viewHolder.select_img.setVisibility(View.INVISIBLE);
                viewHolder.pro_name.setTextColor(getResources().getColor(R.color.Black));
                viewHolder.pro_post_name.setTextColor(getResources().getColor(R.color.Black));
            }
            viewHolder.pro_name.setText(mUsersList.get(position).getUser_name());
            if (mUsersList.get(position).getUser_type_name() != null) {
                viewHolder.pro_post_name.setText(mUsersList.get(position).getUser_type_name());
            }

            // The selected state drives the selector drawable set when the row was inflated.
            viewHolder.select_img.setSelected(mUsersList.get(position).isSelect);

            // A new listener is attached on every bind and captures this position. It flips that
            // bean's flag and redraws all rows through mPersonListAdapter, which reads the same
            // mUsersList.
            viewHolder.rl_pro_apply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mUsersList.get(position).isSelect) {
                        mUsersList.get(position).isSelect = false;
                    } else {
                        mUsersList.get(position).isSelect = true;
                    }
                    mPersonListAdapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }

        /**
         * Holds a row's child views so findViewById runs only once per inflated row.
         */
        class ViewHolder {
            private ImageView select_img;
            private TextView pro_name;
            private TextView pro_post_name;
            RelativeLayout rl_pro_apply;
        }

    }
}
