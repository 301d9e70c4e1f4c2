/*
 * Shows a paged list of approval applications for one status, loading 20 rows per page from
 * ConstantUtils.getProjectApproves. newInstance stores a KeyValueBean under "approve_list",
 * initData reads it back, and initView sets up an XListView with pull-to-load on and
 * pull-to-refresh off. onResume resets to page 1 and calls getDatas, and each load-more raises
 * mCurPage before its request; the callbacks lower it again when a later page fails. Rows build up
 * in dataList, which the inner adapter reads for every row and click; tapping a row opens
 * ApproveDetailActivity.
 */
package com.mellezo.ejianli.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.mellezo.ejianli.bean.ApproveProStatusBean;
import com.mellezo.ejianli.bean.KeyValueBean;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.TimeTools;
import com.mellezo.ejianli.utils.ToastUtils;
import com.mellezo.ejianli.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ApproveProListFragment extends BaseFragment implements XListView.IXListViewListener {
    private XListView xlvBase;
    private List<ApproveProStatusBean.MsgBean.ApprovesBean> testList;
    /**
     * 1-based page number sent as pageIndex. onLoadMore raises it before the request, and the
     * failure paths lower it again so the next load-more asks for the same page.
     */
    private int mCurPage = 1;
    /**
     * Status filter whose key is sent as "status" and passed on as "apply_status". It is set only
     * from the "approve_list" argument, and getDatas reads it, so the fragment is meant to be
     * created through newInstance.
     */
    private KeyValueBean approList;
    /**
     * Page count from the latest successful response; once mCurPage reaches it, load-more is
     * turned off.
     */
    private int totalPage;

    @Override
    public void initData() {
        super.initData();
        if (getArguments() != null) {
            approList = (KeyValueBean) getArguments().getSerializable("approve_list");
        }
    }

    @Override
    public View initView() {
        View view = createViewLoad(R.layout.base_xlistview,0,R.id.xlv_base);
        xlvBase = (XListView) view.findViewById(R.id.xlv_base);
        xlvBase.setPullLoadEnable(true);
        // Only load-more is offered; the list reloads from page 1 each time the fragment resumes
        // instead.
        xlvBase.setPullRefreshEnable(false);
        xlvBase.setXListViewListener(this);
        return view;
    }

    //创建fragment对象
    public static ApproveProListFragment newInstance(KeyValueBean keyValueBean) {
        ApproveProListFragment approveFragment = new ApproveProListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("approve_list", keyValueBean);
        approveFragment.setArguments(bundle);
        return approveFragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume, including a return from ApproveDetailActivity, drops the old rows and
        // restarts at page 1 so changed statuses are fetched again. Load-more is turned back on
        // because reaching the last page earlier switched it off.
        dataList.clear();
        mCurPage = 1;
        xlvBase.setPullLoadEnable(true);
        getDatas();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private ApproProStatusAdapter approProStatusAdapter;
    /**
     * The adapter is built on this same list instance, so later pages only need addAll followed by
     * notifyDataSetChanged.
     */
    private List<ApproveProStatusBean.MsgBean.ApprovesBean> dataList=new ArrayList<>();
    private void getDatas() {
        Log.e("TAG", "ProApplyList--getData");
        // The full-screen loading state is shown for the first page only; later pages use the
        // XListView footer.
        if (mCurPage == 1) {
            loadStart();
        }
        // The token stored under "token" is sent unchanged as the Authorization header.
        String token = SpUtils.getInstance(getActivity()).get("token", null);
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("project_group_id", SpUtils.getInstance(getActivity()).getString("project_group_id", null));
        params.addQueryStringParameter("status", String.valueOf(approList.getKey()));
        params.addQueryStringParameter("pageIndex", String.valueOf(mCurPage));
        params.addQueryStringParameter("pageSize", String.valueOf(20));
        Log.e("TAG", "getDatas=" + params.getQueryStringParams());
        httpUtils.send(HttpRequest.HttpMethod.GET, ConstantUtils.getProjectApproves, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("tag", "连接成功" + responseInfo.result.toString());
                loadSuccess();
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    String errcode = jsonObject.getString("errcode");
                    if (Integer.parseInt(errcode) == 200) {
                        String result = responseInfo.result;
                        Log.e("Personal_message", result);
                        Gson gson = new Gson();
                        ApproveProStatusBean approveProStatusBean = gson.fromJson(result, ApproveProStatusBean.class);
                        totalPage = approveProStatusBean.getMsg().getTotalPage();
                        Log.e("TAG", "approveFragment=" + totalPage + "==" + mCurPage);
                        // Page 1 builds a new adapter around dataList, or shows the no-data view
                        // when there are no rows. Later pages append to the existing adapter,
                        // which exists only if page 1 had rows.
                        if (mCurPage == 1) {
                            if (approveProStatusBean != null && approveProStatusBean.getMsg().getApproves().size() > 0) {
                                loadSuccess();
                                dataList.addAll(approveProStatusBean.getMsg().getApproves());
                                approProStatusAdapter = new ApproProStatusAdapter(getActivity(),dataList);
                                xlvBase.setAdapter(approProStatusAdapter);
                            } else {
                                loadNoData();
                            }
                        } else {
                            dataList.addAll(approveProStatusBean.getMsg().getApproves());
                            approProStatusAdapter.notifyDataSetChanged();
                        }
                        Log.e("TAG", "approveFragment长度=" + dataList.size());
                        xlvBase.stopLoadMore();
                        // Example: with totalPage 3, once page 3 loads, 3 >= 3 ends and disables
                        // load-more until the next onResume.
                        if (mCurPage >= totalPage) {
                            xlvBase.setPullLoadFinish();
                            xlvBase.setPullLoadEnable(false);
                        }
                    } else {
                        // A non-200 errcode on page 1 shows the no-data view. On a later page the
                        // counter is rolled back so the same page is asked for again.
                        if (mCurPage == 1) {
                            loadNoData();
                        } else {
                            mCurPage--;
                            xlvBase.stopLoadMore();
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure on a later page rolls the counter back and stops the footer
                    // spinner; on page 1 nothing changes on screen.
                    if (mCurPage != 1) {
                        mCurPage--;
                        xlvBase.stopLoadMore();
                    }
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A network failure on page 1 shows the no-network view. On a later page it rolls
                // the counter back and shows a toast.
                if (mCurPage == 1) {
                    loadNonet();
                } else {
                    mCurPage--;
                    ToastUtils.shortgmsg(activity, "没有更多数据");
                    xlvBase.stopLoadMore();
                }

            }
        });


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public void onRefresh() {
        // Clears the collected rows and reloads with mCurPage as it stands.
        dataList.clear();
        getDatas();
    }

    @Override
    public void onLoadMore() {
        // The page is raised first so the request asks for the next one; the callbacks undo this
        // on failure.
        mCurPage++;
        getDatas();

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

    }


    /**
     * The binding class wires this handler to ll_approve. Taps on list rows go to the listeners
     * that the adapter sets on each row.
     */
    @OnClick(R.id.ll_approve)
    public void onViewClicked() {
    }

    /**
     * Reads rows from the fragment's dataList. This is the same list instance that the constructor
     * passes to BaseListAdapter.
     */
    public class ApproProStatusAdapter extends BaseListAdapter<ApproveProStatusBean.MsgBean.ApprovesBean> {

        public ApproProStatusAdapter(Context activity, List<ApproveProStatusBean.MsgBean.ApprovesBean> approvesBeanList) {
            super(activity, approvesBeanList);

        }

        @Override
        public View getItemView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row inflates item_approve_pro and caches its views in a ViewHolder tag; a
            // recycled row reuses the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_approve_pro, null);
                holder.ll_approve = (RelativeLayout) convertView.findViewById(R.id.ll_approve);
                holder.approve_name = (TextView) convertView.findViewById(R.id.approve_name);
                holder.appro_post_name = (TextView) convertView.findViewById(R.id.appro_post_name);
                holder.approve_time = (TextView) convertView.findViewById(R.id.approve_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.approve_name.setText(dataList.get(position).getUser_name().trim());
            holder.appro_post_name.setText(dataList.get(position).getUser_type_name());
            // apply_time is turned into a string and formatted by TimeTools.parseTimeYmd.
            holder.approve_time.setText(TimeTools.parseTimeYmd(String.valueOf(dataList.get(position).getApply_time())));
            // The listener is replaced on every bind, so a recycled row opens the detail for the
            // position it currently shows.
            holder.ll_approve.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ApproveDetailActivity.class);
                    intent.putExtra("user_project_id", dataList.get(position).getUser_project_id());
                    intent.putExtra("apply_status", approList.getKey());
                    startActivity(intent);

                }
            });

            return convertView;
        }

        class ViewHolder {
            TextView approve_name;
            TextView appro_post_name;
            TextView approve_time;
            RelativeLayout ll_approve;
        }
    }


}
