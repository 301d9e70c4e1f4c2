/*
 * Shows the acceptance records of the project group saved in preferences as a list, and opens
 * YanShouAddProActivity either to add a record or to view one row. On every resume, getData sends
 * an authorized GET for the group, parses the JSON with Gson, and stores the rows in yanshouList.
 * The inner adapter renders that same field. The loadStart, loadSuccess, loadNoData and loadNonet
 * calls switch BaseActivity's page state, and onReloadClick retries the request from the
 * no-network state.
 */
package com.mellezo.ejianli.ui.yanshou;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellezo.R;
import com.mellezo.ejianli.bean.yanshou.YanShouListBean;
import com.mellezo.ejianli.ui.BaseActivity;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.TimeTools;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class YanShouActivity extends BaseActivity {
    private ListView baseListview;
    /**
     * Set only when a successful response carries at least one acceptance. The adapter reads this
     * field directly instead of its constructor argument.
     */
    private List<YanShouListBean.MsgBean.AcceptancesBean> yanshouList;
    /**
     * Read from preferences under "project_group_id" and appended as the last path segment of the
     * list URL.
     */
    private String projetc_group_id;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.base_listview);
        setBaseTitle(getString(R.string.yanshou));
        // The order matters: the group id must be loaded and the ListView bound before onResume
        // runs getData, which puts the id in the URL and sets an adapter on the view.
        fetchIntent();
        bindView();
        initData();

    }

    private void initData() {
        // The add icon is shown only while the project is not marked finished, so a finished
        // project offers no way to add a record from this screen.
        boolean is_project_finish = SpUtils.getInstance(context).getBoolean("PROJECT_IS_FINISH", false);
        if (!is_project_finish) {
            setRight1ResouceId(R.drawable.add_change_task);
        }
    }

    private void fetchIntent() {
        projetc_group_id = SpUtils.getInstance(context).getString("project_group_id", null);
    }

    @Override
    public void onRight1Click() {
        super.onRight1Click();
        // It is started without extras, unlike the row click, which passes acceptance_id and
        // status.
        Intent intent = new Intent(context, YanShouAddProActivity.class);
        startActivity(intent);
    }

    private void bindView() {
        baseListview = (ListView) findViewById(R.id.lv_base_listview);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes the list each time the user comes back
        // from YanShouAddProActivity.
        getData();
    }

    private void getData() {
        loadStart();
        String token = SpUtils.getInstance(context).get("token", null);
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // The raw token from preferences is sent as the Authorization header, with no prefix
        // added.
        params.addHeader("Authorization", token);
        httpUtils.send(HttpRequest.HttpMethod.GET, ConstantUtils.acceptances + "/" + projetc_group_id, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                Log.e("JiaoDiActivity", "连接成功" + responseInfo.result.toString());
                loadSuccess();
                String string;
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    string = jsonObject.getString("errcode");
                    // Only errcode 200 counts as success. For example, "200" parses to 200 and
                    // goes on to Gson, while "401" shows the network-error toast and the
                    // no-network state.
                    if (Integer.parseInt(string) == 200) {
                        String result = responseInfo.result;
                        Log.i("Personal_message", result);
                        Gson gson = new Gson();
                        YanShouListBean yanShouListBean = gson.fromJson(result, YanShouListBean.class);
                        if (yanShouListBean != null) {
                            // A success response with an empty acceptances list shows the no-data
                            // state instead of an adapter.
                            if (yanShouListBean.msg.acceptances.size() > 0) {
                                yanshouList=yanShouListBean.msg.acceptances;
                                JiaoDiAdapter proApplyResultAdapter = new JiaoDiAdapter(context,yanshouList);
                                baseListview.setAdapter(proApplyResultAdapter);
                                Log.i("Mypage_result", result);
                            } else {
                                loadNoData();
                            }
                        } else {
                            loadNoData();
                        }
                    } else {
                        Toast.makeText(context, getString(R.string.net_error), Toast.LENGTH_LONG).show();
                        loadNonet();
                    }

                } catch (JSONException e) {
                    // Reached when the body is not JSON or has no errcode field. It gives the same
                    // retryable state as a failed request.
                    loadNonet();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("TAG", "onFailure");
                e.printStackTrace();
                // Transport failures show the same toast and state as a non-200 errcode, so the
                // user sees no difference between the two cases.
                Toast.makeText(context, getString(R.string.net_error), Toast.LENGTH_LONG).show();
                loadNonet();
            }


        });
    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        // This runs the same request as onResume, including loadStart, so the page goes back
        // through the loading state.
        getData();
    }

    private class JiaoDiAdapter extends BaseAdapter {

        public JiaoDiAdapter(Context context, List<YanShouListBean.MsgBean.AcceptancesBean> applys) {

        }

        @Override
        public int getCount() {
            // The count comes from the activity's current list, which is non-null whenever this
            // adapter has been set.
            return yanshouList.size();
        }

        @Override
        public Object getItem(int position) {
            return yanshouList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_jiaodi, null);
                holder.rl_jiaodi = (RelativeLayout) convertView.findViewById(R.id.rl_jiaodi);
                holder.tv_pro_name = (TextView) convertView.findViewById(R.id.tv_pro_name);
                holder.tv_person_name = (TextView) convertView.findViewById(R.id.tv_person_name);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Status codes 1, 2 and 3 each get a fixed visible label. Any other code hides the
            // status view, which also clears a label left over in a recycled row.
            if (yanshouList.get(position).status==1){
                holder.tv_status.setVisibility(View.VISIBLE);
                holder.tv_status.setText("未验收");
            }else if (yanshouList.get(position).status==2){
                holder.tv_status.setVisibility(View.VISIBLE);
                holder.tv_status.setText("合格");
            }else if (yanshouList.get(position).status==3){
                holder.tv_status.setVisibility(View.VISIBLE);
                holder.tv_status.setText("不合格");
            }else {
                holder.tv_status.setVisibility(View.GONE);
            }

            holder.tv_pro_name.setText(yanshouList.get(position).project_name);
            holder.tv_person_name.setText(yanshouList.get(position).user_name);
            // insert_time is formatted by TimeTools.parseTimeYmd before display.
            holder.tv_time.setText(TimeTools.parseTimeYmd(yanshouList.get(position).insert_time));
            holder.rl_jiaodi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, YanShouAddProActivity.class);
                    // Opens the same screen as the add button with this row's acceptance id and status.
                    intent.putExtra("acceptance_id", yanshouList.get(position).acceptance_id);
                    // The status is sent as a String extra, for example 2 becomes "2", so the
                    // receiving screen must read it with getStringExtra.
                    intent.putExtra("status", yanshouList.get(position).status + "");
                    startActivity(intent);
                }
            });
            return convertView;
        }

        /**
         * Caches the row's child views in the view's tag, so a recycled convertView skips the
         * findViewById calls.
         */
        class ViewHolder {
            private RelativeLayout rl_jiaodi;
            private TextView tv_pro_name;
            private TextView tv_person_name;
            private TextView tv_time;
            private TextView tv_status;
        }
    }
}
