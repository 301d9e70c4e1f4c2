/*
 * Shows a paged, searchable list of project groups filtered by the "status" argument and lets the
 * user pick one. initView builds the view, reads status, wires listeners and requests page 1. A
 * search or a reload resets pageIndex to 1, and load-more raises it by one. A failed later page
 * lowers it again, so the next load-more retries that same page. The project saved earlier under
 * "project_group_id" is flagged and moved to the top; tapping a row saves that project, sets
 * RESULT_OK and finishes the host activity, while the map icon switches the pager to another page.
 */
package com.mellezo.ejianli.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellezo.R;
import com.mellezo.ejianli.adapter.BaseListAdapter;
import com.mellezo.ejianli.bean.ProjectGroupResut;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.JsonUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.StringUtil;
import com.mellezo.ejianli.utils.ToastUtils;
import com.mellezo.ejianli.utils.Util;
import com.mellezo.ejianli.utils.UtilLog;
import com.mellezo.ejianli.view.MainViewPager;
import com.mellezo.ejianli.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择项目列表
 */
@SuppressLint("ValidFragment")
public class ProjectFragment extends BaseFragment implements XListView.IXListViewListener
{
    /**
     * Request code checked in onActivityResult; a RESULT_OK under this code finishes the host
     * activity with RESULT_OK as well.
     */
    private static final int MAP = 1;
    /**
     * 1-based index of the page in the current or last request; sent as "pageIndex".
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    private List<ProjectGroupResut.MsgBean.PgsBean> projectList = new ArrayList<>();
    private LinearLayout ll_title;
    private EditText et_find_key;
    private TextView tv_find;
    private RelativeLayout rl_content;
    private XListView xlv;
    private View view;
    private MyAdapter adapter;
    /**
     * Page count reported by the server; once pageIndex reaches it, load-more is switched off.
     */
    private int totalPage = 0;
    private ImageView iv_change_map;
    /**
     * Trimmed search text from the last search click, sent as "key" on every page so later pages
     * stay filtered by the same text.
     */
    private String findKey;
    /**
     * Read from the arguments; sent to the server as "status" and used to pick which pager item
     * the map icon opens.
     */
    private int status;
    private MainViewPager viewPager;

    public ProjectFragment(MainViewPager viewPager)
    {
        this.viewPager = viewPager;
    }

    public ProjectFragment()
    {
    }

    @Override
    public View initView()
    {
        // A page that the fragment manager restored takes the pager of its activity.
        if (viewPager == null) {
            viewPager = (MainViewPager) activity.findViewById(R.id.vp);
        }
        view = createViewLoad(R.layout.fragment_project, R.id.ll_title, R.id.rl_content);

        // Must run before getDatas, since status goes into the query; getArguments must return a
        // Bundle here or the call throws.
        fetchIntent();

        bindViews();

        bindListeners();

        initDatas();

        // Runs last because its callbacks use xlv and the adapter, which the steps above set up.
        getDatas();
        return view;
    }

    private void fetchIntent()
    {
        status = getArguments().getInt("status");
    }

    private void bindViews()
    {
        ll_title = (LinearLayout) view.findViewById(R.id.ll_title);
        et_find_key = (EditText) view.findViewById(R.id.et_find_key);
        tv_find = (TextView) view.findViewById(R.id.tv_find);
        rl_content = (RelativeLayout) view.findViewById(R.id.rl_content);
        xlv = (XListView) view.findViewById(R.id.xlv);
        iv_change_map = (ImageView) view.findViewById(R.id.iv_change_map);
    }

    private void initDatas()
    {
    }

    private void bindListeners()
    {
        // onRefresh is empty, so pull-to-refresh stays off; paging comes only from load-more.
        xlv.setPullRefreshEnable(false);
        xlv.setPullLoadEnable(true);
        xlv.setXListViewListener(this);
        tv_find.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A new search starts again at page 1 and re-enables load-more, which an earlier
                // search may have switched off on its last page.
                findKey = et_find_key.getText().toString().trim();
                pageIndex = 1;
                xlv.setPullLoadEnable(true);
                getDatas();
            }
        });
        iv_change_map.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Status 1 opens pager item 2 and status 2 opens item 3; any other status does
                // nothing.
                if (status == 1)
                {
                    viewPager.setCurrentItem(2);
                } else if (status == 2)
                {
                    viewPager.setCurrentItem(3);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK under request code MAP closes this screen; other results are ignored.
        if (requestCode == MAP && resultCode == Activity.RESULT_OK)
        {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    @Override
    public void onRefresh()
    {
    }

    @Override
    public void onLoadMore()
    {
        // Raised before the request; the failure paths in getDatas lower it again.
        pageIndex++;
        getDatas();
    }

    private void getDatas()
    {
        loadStart();
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // Token saved under "token"; sent as the Authorization header.
        String token = SpUtils.getInstance(context.getApplicationContext()).get("token", null);
        params.addHeader("Authorization", token);
        // A cache expiry of 0 makes each GET go to the network, so paging and search never get
        // stale pages.
        httpUtils.configCurrentHttpCacheExpiry(0);
        params.addQueryStringParameter("pageIndex", "" + pageIndex);
        params.addQueryStringParameter("pageSize", "" + pageSize);
        params.addQueryStringParameter("key", "" + findKey);
        params.addQueryStringParameter("status", "" + status);

        httpUtils.send(HttpRequest.HttpMethod.GET, ConstantUtils.getMyProjectGroups, params, new RequestCallBack<String>()
        {
            @Override
            public void onFailure(HttpException error, String message)
            {
                loadSuccess();
                xlv.stopLoadMore();
                xlv.stopRefresh();
                // If page 1 fails, the whole page shows the no-network state; a later page instead
                // rolls back pageIndex and only shows a toast.
                if (pageIndex == 1)
                {
                    loadNonet();
                } else
                {
                    pageIndex--;
                    ToastUtils.shortgmsg(context, "加载更多失败");
                    xlv.stopLoadMore();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo)
            {
                loadSuccess();
                UtilLog.e("tag", responseInfo.result.toString());
                xlv.stopLoadMore();
                xlv.stopRefresh();

                try
                {
                    // The body is JSON whose "errcode" must be the string "200" for success and
                    // whose "msg" holds the nested JSON parsed into MsgBean.
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errCode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errCode.equals("200"))
                    {
                        String result = responseInfo.result;
                        Gson gson = new Gson();
                        ProjectGroupResut.MsgBean msgBean = JsonUtils.ToGson(msg, ProjectGroupResut.MsgBean.class);
                        totalPage = msgBean.totalPage;
                        // Page 1 replaces the list and builds a new adapter; later pages are
                        // appended to projectList and the existing adapter is notified.
                        if (pageIndex == 1)
                        {
                            loadSuccess();
                            if (msgBean.pgs != null && msgBean.pgs.size() > 0)
                            {
                                projectList = msgBean.pgs;
                                // Runs on every page, so a saved project that only arrives on page
                                // 3 is still moved to row 0 of the whole list.
                                operateSelectProject();
                            } else
                            {
                                projectList = null;
                                loadNoData();
                            }

                            adapter = new MyAdapter(context, projectList);
                            xlv.setAdapter(adapter);
                        } else
                        {
                            projectList.addAll(msgBean.pgs);
                            operateSelectProject();
                            adapter.notifyDataSetChanged();
                        }
                        xlv.stopLoadMore();
                        // 已到最后一页,关闭加载更多
                        if (pageIndex >= totalPage)
                        {
                            xlv.setPullLoadFinish();
                            xlv.setPullLoadEnable(false);
                        }
                    } else
                    {
                        // Server-side error: the "msg" text is shown, with the same page-1 and
                        // later-page split as onFailure.
                        if (pageIndex == 1)
                        {
                            loadNonet();
                            ToastUtils.shortgmsg(context, msg);
                        } else
                        {
                            pageIndex--;
                            ToastUtils.shortgmsg(context, msg);
                            xlv.stopLoadMore();
                        }
                    }
                } catch (JSONException e)
                {
                    // Malformed JSON is only printed; the spinners were already stopped above.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 置顶上次选中的项目
     */
    private void operateSelectProject()
    {
        // An empty saved id means no project was chosen before, so the list order is left as it
        // is.
        String project_group_id = SpUtils.getInstance(context).getString("project_group_id", "");
        if (StringUtil.isNullOrEmpty(project_group_id) || projectList == null)
        {
            return;
        } else
        {
            for (int i = 0; i < projectList.size(); i++)
            {
                ProjectGroupResut.MsgBean.PgsBean project = projectList.get(i);
                // Only the first match is moved. Example: [A, B, C] with C saved becomes [C, A,
                // B]; break stops the loop once the list has shifted.
                if (project_group_id.equals(project.project_group_id))
                {
                    project.isSelect = true;
                    // 取出然后放到头部
                    projectList.remove(i);
                    projectList.add(0, project);
                    break;
                }
            }
        }

    }

    /**
     * 重写重新加载方法
     */
    @Override
    public void onReloadClick()
    {
        super.onReloadClick();
        // Reload starts again from page 1 and re-enables load-more, just like a new search with
        // the current key.
        pageIndex = 1;
        xlv.setPullLoadEnable(true);
        getDatas();
    }

    /**
     * Row adapter that shows each project's name, styled red when isSelect is set and grey
     * otherwise.
     */
    class MyAdapter extends BaseListAdapter<ProjectGroupResut.MsgBean.PgsBean>
    {

        public MyAdapter(Context context, List<ProjectGroupResut.MsgBean.PgsBean> list)
        {
            super(context, list);
        }

        @Override
        public View getItemView(final int position, View convertView, ViewGroup parent)
        {
            ViewHolder viewHolder;
            // A new row is inflated only when nothing can be recycled; its ViewHolder is kept in
            // the tag so findViewById runs once per row view.
            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.base_item_iv_and_tv, null);
                viewHolder = new ViewHolder();
                viewHolder.iv_base_iv_and_tv = (ImageView) convertView.findViewById(R.id.iv_base_iv_and_tv);
                viewHolder.tv_base_iv_and_tv = (TextView) convertView.findViewById(R.id.tv_base_iv_and_tv);
                convertView.setTag(viewHolder);
            } else
            {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final ProjectGroupResut.MsgBean.PgsBean project = list.get(position);
            viewHolder.tv_base_iv_and_tv.setText(project.name);
            // Both branches set the icon and the colour, so a recycled row never keeps the style
            // of the project it showed before.
            if (project.isSelect)
            {
                viewHolder.iv_base_iv_and_tv.setBackgroundResource(R.drawable.project_list_selected_red);
                viewHolder.tv_base_iv_and_tv.setTextColor(context.getResources().getColor(R.color.bg_red));
            } else
            {
                viewHolder.iv_base_iv_and_tv.setBackgroundResource(R.drawable.project_list_unselect);
                viewHolder.tv_base_iv_and_tv.setTextColor(context.getResources().getColor(R.color.font_gray));
            }

            convertView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Saves the tapped project through Util.saveProjectInfo, then returns
                    // RESULT_OK and closes the host activity.
                    Util.saveProjectInfo(context, project);
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }
            });
            return convertView;
        }

        class ViewHolder
        {
            private ImageView iv_base_iv_and_tv;
            private TextView tv_base_iv_and_tv;
        }
    }

}
