/*
 * Lists employees that match a search key for one project group, each row showing a department and
 * an employee name. onCreate sets the layout with its title bar, binds views, reads the intent
 * extras, wires the back button, and then requests the list using the search extra as the key. A
 * reply with errcode "200" is parsed from its msg value into KaoQinEmployeesBean, and a non-empty
 * list goes to DoorAdapter. Tapping a row opens DoorWebDepartmentActivity for that employee,
 * passing the start and end taken from the intent.
 */
package com.mellezo.ejianli.ui.personnel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellezo.R;
import com.mellezo.ejianli.bean.KaoQinEmployeesBean;
import com.mellezo.ejianli.ui.BaseActivity;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.JsonUtils;
import com.mellezo.ejianli.utils.SpUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DoorEmployeesActivity extends BaseActivity{

    private ListView listview;
    private ImageView iv_back;
    private String project_group_id;
    private String from;
    /**
     * search is the key sent in the request; start and end are only passed through to the detail
     * screen.
     */
    private String search;
    /**
     * Replaced by a new adapter on each successful reply with a non-empty list.
     */
    private DoorAdapter doorAdapter;
    private String start;
    private String end;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_door_employees,R.id.ll_personnel_title,R.id.tv_title_personnel);
        bindViews();
        // bindViews runs first so that iv_back exists when bindListener sets its listener, and
        // fetchIntent must come before the request because it fills project_group_id and search.
        fetchIntent();
        bindListener();
        getKaoQinEmployees(search);
    }

    private void bindViews(){
        iv_back = (ImageView) findViewById(R.id.iv_back);
        listview = (ListView) findViewById(R.id.listview);

    }

    private void fetchIntent(){
        Intent intent = getIntent();
        project_group_id = intent.getStringExtra("project_group_id");
        from = intent.getStringExtra("from");
        search = intent.getStringExtra("search");
        start = intent.getStringExtra("start");
        end = intent.getStringExtra("end");

    }

    private void bindListener() {
        // The activity itself is the listener, so taps arrive in onClick below.
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class sees every click first; here only the back icon is handled, by closing
        // the screen.
        super.onClick(v);
        switch (v.getId()) {

            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    private void getKaoQinEmployees(String key){
        // loadStart, loadSuccess and loadNonet come from BaseActivity; loadNonet is called after a
        // network failure, a non-200 errcode and a parse error alike.
        loadStart();
        String token = SpUtils.getInstance(context).get("token",null);
        String url = ConstantUtils.getKaoQinEmployees;
        HttpUtils httpUtils=new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("project_group_id",project_group_id);
        params.addQueryStringParameter("key", key);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {

                loadNonet();
            }
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadSuccess();
                Log.i("assigntask",responseInfo.result.toString());
                try {
                    JSONObject jb = new JSONObject(responseInfo.result);
                    String errcode = jb.getString("errcode");
                    String msg = jb.getString("msg");
                    Log.d("123456789",msg);
                    if (errcode.equals("200")) {
                        // Unlike the department list, only the msg value, read as text, is parsed
                        // into the bean, so msg must itself hold the JSON with the employees
                        // array.
                        KaoQinEmployeesBean kaoQinEmployeesBean = JsonUtils.ToGson(msg, KaoQinEmployeesBean.class);
                        List<KaoQinEmployeesBean.EmployeesBean> employeesBeanList = kaoQinEmployeesBean.getEmployees();
                        // With errcode 200 but a null or empty list, no adapter is set and the
                        // list keeps whatever it showed before.
                        if (employeesBeanList != null && employeesBeanList.size() > 0){
                            doorAdapter = new DoorAdapter(DoorEmployeesActivity.this,employeesBeanList);
                            listview.setAdapter(doorAdapter);
                        }

                    }else{
                        loadNonet();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    loadNonet();
                }
            }
        });
    }

    /**
     * Static holder for the three views of item_door_list, stored as each row's tag.
     */
    public static class ViewHolders{
        public TextView tv_department_name;
        public TextView tv_department_num;
        public LinearLayout to_detail;
    }


    /**
     * Reuses the department row layout: the name field gets the department and the number field
     * gets the employee name.
     */
    private class DoorAdapter extends BaseAdapter {

        private List<KaoQinEmployeesBean.EmployeesBean> items;


        private Activity activity;
        public DoorAdapter(Activity a, List<KaoQinEmployeesBean.EmployeesBean> data) {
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
            holder.tv_department_num.setText(items.get(position).getEmployeeName());
            // Set on every bind so that a recycled row opens the employee at its current position.
            holder.to_detail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(DoorEmployeesActivity.this,DoorWebDepartmentActivity.class);
                    intent.putExtra("project_group_id",project_group_id);
                    intent.putExtra("start",start);
                    intent.putExtra("end",end);
                    intent.putExtra("from","person");
                    // The id is turned into text the same way as DeptID, e.g. 42 becomes "42".
                    intent.putExtra("EmployeeID",""+items.get(position).getEmployeeID());
                    startActivityForResult(intent,10001);
                }
            });
            return convertView;
        }
    }






}
