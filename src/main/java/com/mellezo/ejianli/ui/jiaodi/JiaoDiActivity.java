/*
 * Shows the disclose records of the project group whose id is stored in preferences, and lets the
 * user open one or add a new one. Each time the screen resumes, getData sends an authorised GET to
 * ConstantUtils.discloses plus "/" plus that group id. It parses the reply with Gson into
 * JiaoDiListBean and hands the records to JiaoDiAdapter for the ListView. The inner adapter reads
 * the activity's jiaodiList field, so it always renders whatever list the last successful response
 * stored. Tapping a row, or the top-right button that is offered only for unfinished projects,
 * opens JiaoDiAddProActivity in detail or add mode.
 */
package com.mellezo.ejianli.ui.jiaodi;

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
import com.mellezo.ejianli.bean.jiaodi.JiaoDiListBean;
import com.mellezo.ejianli.ui.BaseActivity;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.TimeTools;
import com.mellezo.ejianli.utils.UtilLog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JiaoDiActivity extends BaseActivity {

    /**
     * Read from preferences in fetchIntent and appended to the list URL; set in onCreate before
     * the first onResume triggers a request.
     */
    private String projetc_group_id;
    /**
     * Records from the last successful response with at least one entry; the adapter's count,
     * items and click targets all come from here.
     */
    private List<JiaoDiListBean.MsgBean.DisclosesBean> jiaodiList;
    private ListView baseListview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.base_listview);

        setBaseTitle(getString(R.string.jiaodi));

        // fetchIntent must run before any request, but the first request only starts in onResume,
        // which follows onCreate.
        fetchIntent();
        bindView();
        initData();
    }

    private void initData() {
        // A missing PROJECT_IS_FINISH key counts as unfinished, so the add button is shown unless
        // the flag was explicitly stored as true.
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

        // No extras are passed, so JiaoDiAddProActivity takes its add branch: no disclose_id, an
        // editable form, and a project picked from the picker.
        Intent intent = new Intent(context, JiaoDiAddProActivity.class);
        startActivity(intent);
    }

    private void bindView() {
        baseListview = (ListView) findViewById(R.id.lv_base_listview);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate refreshes the list after the add screen calls
        // finish() on a successful upload.
        getData();
    }

    private void getData() {
        // The success callback first calls loadSuccess, then may switch to loadNoData (empty list)
        // or loadNonet (bad errcode or unparsable JSON); onFailure goes straight to loadNonet.
        loadStart();
        String token = SpUtils.getInstance(context).get("token", null);

        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);


        httpUtils.send(HttpRequest.HttpMethod.GET, ConstantUtils.discloses + "/" + projetc_group_id, params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        UtilLog.e("tag", "连接成功" + responseInfo.result.toString());
                        loadSuccess();
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(responseInfo.result);
                            String errcode = jsonObject.getString("errcode");
                            // Only errcode 200 counts as success; any other numeric code shows the
                            // network-error toast and the no-network state.
                            if (Integer.parseInt(errcode) == 200) {
                                String result = responseInfo.result;
                                UtilLog.e("tag", result);

                                Gson gson = new Gson();
                                JiaoDiListBean jiaoDiListBean = gson.fromJson(result, JiaoDiListBean.class);
                                // A reply whose discloses list is empty shows the no-data state
                                // and leaves jiaodiList and the current adapter as they were.
                                if (jiaoDiListBean != null && jiaoDiListBean.msg.discloses.size() > 0) {
                                    jiaodiList = jiaoDiListBean.msg.discloses;

                                    // A new adapter is created on every successful refresh instead
                                    // of notifying the existing one.
                                    JiaoDiAdapter jiaoDiAdapter = new JiaoDiAdapter(context, jiaodiList);

                                    baseListview.setAdapter(jiaoDiAdapter);
                                    UtilLog.e("tag", result);

                                } else {
                                    loadNoData();
                                }

                            } else {
                                Toast.makeText(context, getString(R.string.net_error), Toast.LENGTH_LONG).show();
                                loadNonet();

                            }

                        } catch (JSONException e) {
                            // Malformed JSON is shown to the user the same way as a network
                            // failure.
                            loadNonet();

                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {

                        Log.e("TAG", "onFailure");
                        e.printStackTrace();
                        Toast.makeText(context, getString(R.string.net_error), Toast.LENGTH_LONG).show();
                        loadNonet();
                    }
                }
        );

    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        // Retrying from the BaseActivity error state repeats the same request with the same group
        // id.
        getData();
    }

    private class JiaoDiAdapter extends BaseAdapter {

        public JiaoDiAdapter(Context context, List<JiaoDiListBean.MsgBean.DisclosesBean> applys){

        }


        @Override
        public int getCount() {
            // Size of the enclosing activity's jiaodiList, not of the list passed to the
            // constructor; both are the same object when built in getData.
            return jiaodiList.size();
        }

        @Override
        public Object getItem(int position) {
            return jiaodiList.get(position);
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

                // Rows are inflated without a parent, and the holder is stored in the view's tag
                // so recycled rows skip the findViewById calls.
                convertView = View.inflate(context, R.layout.item_jiaodi, null);
                holder.rl_jiaodi=(RelativeLayout)convertView.findViewById(R.id.rl_jiaodi);
                holder.tv_pro_name = (TextView) convertView.findViewById(R.id.tv_pro_name) ;
                holder.tv_person_name = (TextView) convertView.findViewById(R.id.tv_person_name) ;
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time) ;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_pro_name.setText(jiaodiList.get(position).project_name);
            holder.tv_person_name.setText(jiaodiList.get(position).user_name);
            // insert_time is formatted by TimeTools.parseTimeYmd before display.
            holder.tv_time.setText(TimeTools.parseTimeYmd(jiaodiList.get(position).insert_time));

            // The listener is set again on every bind, so a recycled row always opens the record
            // at its current position.
            holder.rl_jiaodi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(context,JiaoDiAddProActivity.class);
                    // into_type "jiaodi_detail" together with disclose_id makes
                    // JiaoDiAddProActivity fetch that record and show it read-only.
                    intent.putExtra("into_type","jiaodi_detail");
                    intent.putExtra("disclose_id",jiaodiList.get(position).disclose_id);
                    startActivity(intent);
                }
            });

            return convertView;
        }

        class ViewHolder {
            RelativeLayout rl_jiaodi;
            TextView tv_pro_name;
            TextView tv_person_name;
            TextView tv_time;

        }
    }

}
