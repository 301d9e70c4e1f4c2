/*
 * Shows the unit projects of the project group saved in preferences as a pull-to-refresh list,
 * with each row labelled by its acceptance status. getData fetches the list and rebuilds the
 * adapter on success. Tapping a row either opens YanShouAddProActivity directly or, for status
 * "0", first asks the server through getStProjectIsFinish whether the project may be opened. The
 * detail screen is started with request code TO_DETAIL, and when it returns RESULT_OK the list is
 * fetched again.
 */
package com.mellezo.ejianli.ui.yanshou;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellezo.R;
import com.mellezo.ejianli.bean.StProjectIsFinish;
import com.mellezo.ejianli.bean.jiaodi.AcceptanceProject;
import com.mellezo.ejianli.ui.BaseActivity;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.JsonUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.ToastUtils;
import com.mellezo.ejianli.utils.UtilLog;
import com.mellezo.ejianli.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//单位工程列表
public class YanshouProjectListActivity extends BaseActivity {


    /**
     * The single list view. bindViews must assign it before initData, binListener or getData touch
     * it.
     */
    private XListView xlv_project;

    /**
     * The order matters: the views are bound before they are configured and given listeners, and
     * the first network load runs last, once the list can receive an adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.base_xlistview);
        fetchIntent();
        bindViews();
        initData();
        binListener();
        getData();
    }


    /**
     * Wires row taps to the acceptance flow and pull-to-refresh to a full reload.
     */
    private void binListener() {
        xlv_project.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Data rows start at position 1 in this list, so position - 1 indexes projects.
                // For example, tapping position 3 uses projects.get(2), while positions 0 or past
                // the end are ignored.
                if (1 <= position && position <= projects.size()) {
                    // Only status "0" rows need the server-side completion check before opening.
                    // Rows with any other status go straight to the detail screen with the same
                    // four extras.
                    if ("0".equals(projects.get(position - 1).status)) {
                        getStProjectIsFinish(projects.get(position - 1));

                    } else {
                        Intent intent = new Intent(context, YanShouAddProActivity.class);
                        intent.putExtra("acceptance_id", projects.get(position - 1).acceptance_id);
                        intent.putExtra("name", projects.get(position - 1).name);
                        intent.putExtra("project_id", projects.get(position - 1).project_id);
                        intent.putExtra("status", projects.get(position - 1).status);
                        startActivityForResult(intent, TO_DETAIL);
                    }
                }
            }
        });

        // Refresh reloads the whole list. onLoadMore does nothing because initData disables
        // pulling up to load more.
        xlv_project.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {

                getData();
            }

            @Override
            public void onLoadMore() {

            }
        });
    }


    private void initData() {
        setBaseTitle("单位工程列表");
        // Paging is off and only the pull-down refresh gesture is active.
        xlv_project.setPullLoadEnable(false);
        xlv_project.setPullRefreshEnable(true);
    }

    private void bindViews() {
        this.xlv_project = (XListView) findViewById(R.id.xlv_base);
    }

    private void fetchIntent() {

    }

    /**
     * The base class's reload action, shown after a failed or empty load, simply repeats getData.
     */
    @Override
    public void onReloadClick() {
        super.onReloadClick();
        getData();
    }

    /**
     * Backing data for the adapter. It is replaced only when a successful response carries at
     * least one project, so an empty or failed response leaves the previous list in place.
     */
    private List<AcceptanceProject.Project> projects = new ArrayList<>();


    /**
     * Loads the projects of the stored project group with a GET request to
     * acceptanceProject/<project_group_id>, sending the stored token in the Authorization header.
     */
    private void getData() {
        String token = SpUtils.getInstance(getApplicationContext()).get("token", null);

        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        String project_group_id = SpUtils.getInstance(context).getString("project_group_id", "");
        String url = ConstantUtils.acceptanceProject + "/" + project_group_id;
        // Puts the screen into its loading state. Each callback path later ends it with
        // loadSuccess, loadNoData or loadNonet.
        loadStart();

        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                UtilLog.e("tag", "连接成功" + responseInfo.result.toString());
                loadSuccess();
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    String errcode = jsonObject.getString("errcode");
                    String msg = jsonObject.getString("msg");


                    UtilLog.e("tag", "unJiaodi onSuccess" + Integer.parseInt(errcode));
                    // Only errcode 200 counts as success. On success the "msg" field is itself
                    // JSON text and is parsed a second time into AcceptanceProject.
                    if (Integer.parseInt(errcode) == 200) {
                        UtilLog.e("tag", responseInfo.result);
                        AcceptanceProject acceptanceProject = JsonUtils.ToGson(msg, AcceptanceProject.class);
                        if (acceptanceProject.projects != null && acceptanceProject.projects.size() > 0) {
                            projects = acceptanceProject.projects;
                            // A new adapter is created on every successful load, so it reads the
                            // current preference values each time.
                            projectAdatper = new ProjectAdatper();
                            xlv_project.setAdapter(projectAdatper);
                        } else {
                            loadNoData();
                        }
                    } else {
                        // Any other errcode shows the empty state and displays the server's msg as
                        // a toast.
                        loadNoData();
                        ToastUtils.shortgmsg(context, msg);
                    }
                    // Both stop calls run on every outcome, including a JSON error, so the pull
                    // header never stays in its refreshing state.
                    xlv_project.stopLoadMore();
                    xlv_project.stopRefresh();
                } catch (JSONException e) {
                    e.printStackTrace();
                    xlv_project.stopLoadMore();
                    xlv_project.stopRefresh();
                }

            }

            // A network failure switches to the no-network state, which offers the reload action.
            @Override
            public void onFailure(HttpException error, String msg) {

                UtilLog.e("tag", "onFailue");
                error.printStackTrace();
                loadNonet();
                xlv_project.stopLoadMore();
                xlv_project.stopRefresh();
            }
        });
    }


    //检测工程是否完成
    private void getStProjectIsFinish(final AcceptanceProject.Project project) {

        // Asks the server whether a status "0" project may be accepted yet, passing its project_id
        // as a query parameter along with the token header.
        RequestParams params = new RequestParams();
        String token = SpUtils.getInstance(getApplicationContext()).get("token", null);
        params.addHeader("Authorization", token);
        HttpUtils httpUtils = new HttpUtils();
        String url = ConstantUtils.getStProjectIsFinish;

        params.addQueryStringParameter("project_id", project.project_id);

        httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
                new RequestCallBack<String>() {

                    // On failure only a toast is shown. The list and its state are left as they
                    // were.
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        ToastUtils.shortgmsg(context, "网络连接异常，请检查网络连接");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        loadSuccess();
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            String errcode = json.getString("errcode");
                            String msg = json.getString("msg");
                            Log.e("tag", "" + responseInfo.result.toString());
                            if (errcode.equals("200")) {
                                // As in getData, msg holds the JSON payload, here parsed into
                                // StProjectIsFinish.
                                StProjectIsFinish stProjectIsFinish = JsonUtils.ToGson(msg,
                                        StProjectIsFinish.class);
                                // Both flags must equal "1" before the detail screen opens. A
                                // missing projectStatus throws, and the catch below swallows the
                                // exception, so nothing opens.
                                if ("1".equals(stProjectIsFinish.projectStatus.percentProjectFlag) &&
                                        "1".equals(stProjectIsFinish.projectStatus.recheckedProjectFlag)) {
                                    Intent intent = new Intent(context, YanShouAddProActivity.class);
                                    intent.putExtra("acceptance_id", project.acceptance_id);
                                    intent.putExtra("name", project.name);
                                    intent.putExtra("project_id", project.project_id);
                                    intent.putExtra("status", project.status);
                                    startActivityForResult(intent, TO_DETAIL);
                                } else {
                                    // Reached only when at least one flag is not "1", which is the
                                    // case that showToast explains.
                                    showToast(stProjectIsFinish.projectStatus.percentProjectFlag, stProjectIsFinish.projectStatus.recheckedProjectFlag);
                                }

                            } else {
                                ToastUtils.shortgmsg(context, msg);
                            }


                        } catch (Exception e) {
                            // Any parse or field failure is only printed, so the tap has no
                            // visible effect.
                            e.printStackTrace();
                        }


                    }

                });
    }


    /**
     * Chooses the message from the two flags. The caller only calls this when they are not both
     * "1", so exactly one of the three checks sets message. For example, percent "0" with
     * rechecked "1" gives the completion-rate message.
     */
    private void showToast(String percentProjectFlag, String recheckedProjectFlag) {
        String message = null;
        if (!"1".equals(percentProjectFlag) && "1".equals(recheckedProjectFlag)) {
            message = "该单位工程的进度完成率<100%";
        }
        if ("1".equals(percentProjectFlag) && !"1".equals(recheckedProjectFlag)) {
            message = "请先关闭该单位工程的所有不符合项";
        }
        if (!"1".equals(percentProjectFlag) && !"1".equals(recheckedProjectFlag)) {
            message = "该单位工程的进度完成率<100%,请先关闭该单位工程的所有不符合项";
        }
        ToastUtils.shortgmsg(context, message);
    }


    /**
     * Request code shared by both paths that start YanShouAddProActivity, so onActivityResult can
     * recognise either one.
     */
    private final int TO_DETAIL = 100;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list reloads only when the detail screen reports RESULT_OK for this request. A
        // cancelled return keeps the current rows.
        if (resultCode == RESULT_OK) {
            if (requestCode == TO_DETAIL) {
                getData();
            }
        }

    }

    private ProjectAdatper projectAdatper;


    /**
     * Renders projects as rows showing the name, a coloured status label and a v_todo marker.
     */
    private class ProjectAdatper extends BaseAdapter {

        /**
         * Read once when the adapter is built. Because getData builds a new adapter on each
         * successful load, a changed preference takes effect on the next reload.
         */
        int project_user_type_id = SpUtils.getInstance(context).get("project_user_type_id", 0);

        @Override
        public int getCount() {
            return projects.size();
        }

        @Override
        public Object getItem(int position) {
            return projects.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are not used; the click handler works from the position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycles row views. A new row is inflated only when none is offered, and its views
            // are cached in a ViewHolder tag so findViewById runs once per row view.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_project_jiaodi, null);
                holder.tv_project_name = (TextView) convertView.findViewById(R.id.tv_project_name);
                holder.tv_project_status = (TextView) convertView.findViewById(R.id.tv_project_status);
                holder.v_todo = convertView.findViewById(R.id.v_todo);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_project_name.setText(projects.get(position).name);
            // Status "0" shows "未验收" (not accepted), "1" shows "待审核" (awaiting review), "2" shows
            // "已完成" (completed) and "3" shows "已驳回" (rejected), each with its own colour.
            if ("0".equals(projects.get(position).status)) {
                holder.tv_project_status.setText("未验收");
                holder.tv_project_status.setTextColor(getResources().getColor(R.color.weiyanshou));
                holder.v_todo.setVisibility(View.INVISIBLE);
            } else if ("1".equals(projects.get(position).status)) {
                holder.tv_project_status.setText("待审核");
                holder.tv_project_status.setTextColor(getResources().getColor(R.color.daishenhe));
                // The marker is shown for status "1" only when project_user_type_id is 102, and
                // for status "3" only when it is 103. In every other case it is hidden.
                if (102 == project_user_type_id) {
                    holder.v_todo.setVisibility(View.VISIBLE);
                } else {
                    holder.v_todo.setVisibility(View.INVISIBLE);
                }

            } else if ("2".equals(projects.get(position).status)) {
                holder.tv_project_status.setText("已完成");
                holder.tv_project_status.setTextColor(getResources().getColor(R.color.yiwancheng));
                holder.v_todo.setVisibility(View.INVISIBLE);

            } else if ("3".equals(projects.get(position).status)) {
                holder.tv_project_status.setText("已驳回");
                holder.tv_project_status.setTextColor(getResources().getColor(R.color.yibohui));
                if (103 == project_user_type_id) {
                    holder.v_todo.setVisibility(View.VISIBLE);
                } else {
                    holder.v_todo.setVisibility(View.INVISIBLE);
                }
            } else {
                // Any other status value shows blank text.
                holder.tv_project_status.setText("");
            }


            return convertView;
        }
    }

    /**
     * Holds the three row views so that getView can reuse them without looking them up again.
     */
    static class ViewHolder {
        public TextView tv_project_name;
        public TextView tv_project_status;
        public View v_todo;
    }


}
