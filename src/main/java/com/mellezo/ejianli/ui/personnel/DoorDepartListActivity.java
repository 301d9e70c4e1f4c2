/*
 * Shows per-department attendance counts for one date and kind. onCreate inflates the layout,
 * reads the date and kind extras, binds the list, progress bar and no-data text, reads the stored
 * project group id, and then sends one GET request. If the reply has errcode "200" and a non-empty
 * collect list, the callback gives that list to DoorAdapter; otherwise it shows the no-data text.
 * Tapping a row opens DoorWebDepartmentActivity with the project group, the date and that
 * department's id.
 */
package com.mellezo.ejianli.ui.personnel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellezo.R;
import com.mellezo.ejianli.bean.GetKaoQinDeptCollectBean;
import com.mellezo.ejianli.ui.BaseActivity;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.JsonUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.ToastUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DoorDepartListActivity extends BaseActivity{

    private ListView listview;
    private ProgressBar pb_load;
    private TextView tv_load_no_data;
    /**
     * Date and kind come from the launching intent and are sent unchanged as the date and Kind
     * query parameters.
     */
    private String nowDate;
    private String kind;
    /**
     * Read from shared preferences in intDatas, as an empty string when nothing is stored; it is
     * sent with the request and passed on to the detail screen.
     */
    private String project_group_id;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindViews, because findViewById only finds views inside
        // it.
        setViewTitleAndLoad(R.layout.door_depart_list);
        fetchIntent();
        bindViews();
        intDatas();
        // Runs last because the request reads nowDate, kind and project_group_id, which the
        // earlier steps fill in.
        getDatas();
    }

    private void fetchIntent(){
        Intent intent = getIntent();
        nowDate = intent.getStringExtra("nowDate");
        kind = intent.getStringExtra("kind");
    }

    private void bindViews(){
        listview = (ListView) findViewById(R.id.listview);
        pb_load = (ProgressBar) findViewById(R.id.pb_load_door_depart_list);
        tv_load_no_data = (TextView) findViewById(R.id.tv_load_no_data_door_depart_list);
    }

    private void intDatas(){
        setBaseTitle("部门统计");
        project_group_id= SpUtils.getInstance(context).getString("project_group_id", "");
    }

    private void getDatas(){
        pb_load.setVisibility(View.VISIBLE);
        // The stored token, or null when none is saved, is sent as the Authorization header.
        String token = SpUtils.getInstance(context).get("token",null);
        String url = ConstantUtils.getKaoQinDeptCollect;
        HttpUtils httpUtils=new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("project_group_id",project_group_id);
        params.addQueryStringParameter("date", nowDate);
        params.addQueryStringParameter("Kind", kind);

        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                // On a network failure the list is left as it was, and a toast asks the user to
                // check the network and retry.
                pb_load.setVisibility(View.GONE);
                ToastUtils.shortgmsg(context, "请检查网络后重新请求");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("assigntask",responseInfo.result.toString());
                pb_load.setVisibility(View.GONE);
                try {
                    JSONObject jb = new JSONObject(responseInfo.result);
                    // A reply without errcode or msg throws here and goes to the catch, which only
                    // prints the stack trace.
                    String errcode = jb.getString("errcode");
                    String msg = jb.getString("msg");
                    Log.d("123456789",msg);
                    // errcode is compared as text, so a numeric 200 in the JSON also matches,
                    // because getString turns it into "200".
                    if (errcode.equals("200")){
                        // The whole reply is parsed again into the bean; its msg field holds an
                        // object whose collect list has one entry per department.
                        GetKaoQinDeptCollectBean getKaoQinDeptCollectBean = JsonUtils.ToGson(responseInfo.result,GetKaoQinDeptCollectBean.class);
                        List<GetKaoQinDeptCollectBean.MsgBean.CollectBean> collectBeenList = getKaoQinDeptCollectBean.getMsg().getCollect();
                        // A null or empty collect list shows the no-data text.
                        if (collectBeenList != null && collectBeenList.size() > 0){
                            listview.setVisibility(View.VISIBLE);
                            pb_load.setVisibility(View.GONE);
                            tv_load_no_data.setVisibility(View.GONE);
                            DoorAdapter doorAdapter = new DoorAdapter(DoorDepartListActivity.this,collectBeenList);
                            listview.setAdapter(doorAdapter);
                        }else{
                            tv_load_no_data.setVisibility(View.VISIBLE);
                        }
                    }else{
                        pb_load.setVisibility(View.GONE);
                        tv_load_no_data.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Adapter over the collect list; it keeps the list it is given, so the row count is that
     * list's current size.
     */
    private class DoorAdapter extends BaseAdapter{

        private List<GetKaoQinDeptCollectBean.MsgBean.CollectBean> items;

        private Activity activity;
        public DoorAdapter(Activity a, List<GetKaoQinDeptCollectBean.MsgBean.CollectBean> data) {
            activity = a;
            items = data;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Rows reuse recycled views through the ViewHolders tag, so the click listener is set
         * again on every bind to point at the current position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolders holder;
            if (convertView == null) {
                holder = new ViewHolders();
                convertView = View.inflate(activity, R.layout.item_door_list,null);

                holder.tv_department_name = (TextView) convertView.findViewById(R.id.tv_department_name);
                holder.tv_department_num = (TextView) convertView.findViewById(R.id.tv_department_num);
                holder.to_detail = (LinearLayout) convertView.findViewById(R.id.to_detail);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolders) convertView.getTag();
            }
            holder.tv_department_name.setText(items.get(position).getDeptName());
            // The count is followed by 人, so a count of 12 shows as "12人".
            holder.tv_department_num.setText(items.get(position).getCount() +"人");
            holder.to_detail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context,DoorWebDepartmentActivity.class);
                    intent.putExtra("project_group_id",project_group_id);
                    intent.putExtra("date",nowDate);
                    // from="department" is sent with DeptID and date; the employee list sends
                    // "person" with EmployeeID, start and end instead.
                    intent.putExtra("from","department");
                    // Adding the id to an empty string turns it into text, e.g. 7 becomes "7", so
                    // the extra is stored as a String.
                    intent.putExtra("DeptID",""+items.get(position).getDeptID());
                    startActivityForResult(intent,10001);

                }
            });
            return convertView;
        }

        public class ViewHolders{
            public TextView tv_department_name;
            public TextView tv_department_num;
            public LinearLayout to_detail;
        }
    }





}
