/*
 * Lists the project spaces of the saved project group and opens the calendar screen for the one
 * tapped. The type extra picks the title and, for type 1, the search icon. getData picks an
 * endpoint from the saved user type, sends the group id and token, and appends the parsed projects
 * to gongchengList, which MyAdapter displays. Item clicks read from that same list and pass name,
 * project_id and type on to ClanderViewActivity.
 */
package com.mellezo.ejianli.ui.imagedata;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellezo.R;
import com.mellezo.ejianli.adapter.BaseListAdapter;
import com.mellezo.ejianli.ui.BaseActivity;
import com.mellezo.ejianli.ui.datamanagement.SearchDataActivity;
import com.mellezo.ejianli.ui.gongchengzhuangtai.GongChengGaiKuangMainActivity;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.JsonUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

//影像资料项目空间
public class ImageDataProListActivity extends BaseActivity {
    private ListView lv;
    private GongChengGaiKuangMainActivity.GongCheng gongCheng;
    private MyAdapter myAdapter;

    /**
     * MyAdapter is given this same list object, so it must be changed in place and followed by
     * notifyDataSetChanged. Reassigning it would leave the adapter showing the old list.
     */
    private List<GongChengGaiKuangMainActivity.GongCheng.ProjectsBean> gongchengList=new ArrayList<GongChengGaiKuangMainActivity.GongCheng.ProjectsBean>();
    /**
     * Launch mode from the type extra. Only "1" and "2" change the title, and the value is
     * forwarded unchanged to the next screen.
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.base_listview);

        fetchIntent();
        bindViews();
        bindListeners();
        initDatas();
        getData();
    }

    private void fetchIntent() {
        type=this.getIntent().getStringExtra("type");
    }

    private void initDatas() {
        // Any type other than "1" or "2" leaves both titles untouched and sets no search icon.
        if("1".equals(type)){
            setTitle(R.string.unit_project);
            setBaseTitle(getString(R.string.unit_project));
            setRight1ResouceId(R.drawable.search);
        }else if("2".equals(type)){
            setTitle(R.string.image_data);
            setBaseTitle(getString(R.string.image_data));
        }
    }

    @Override
    public void onRight1Click() {
        super.onRight1Click();
        // Opens SearchDataActivity. Only type 1 sets the search icon through setRight1ResouceId.
        Intent intent = new Intent(this, SearchDataActivity.class);
        startActivity(intent);
    }

    private void bindViews() {
        lv = (ListView)this.findViewById(R.id.lv_base_listview);
        // The adapter holds a reference to gongchengList, so later addAll calls appear once
        // notifyDataSetChanged runs.
        myAdapter = new MyAdapter(context, gongchengList);
        lv.setAdapter(myAdapter);

    }

    private void bindListeners() {
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes gongchengList directly, which lines up with the rows because
                // the adapter uses the same list.
                Intent intent = new Intent(context, ClanderViewActivity.class);
                intent.putExtra("project_name",gongchengList.get(position).name);
                intent.putExtra("project_id",gongchengList.get(position).project_id);
                intent.putExtra("type",type);
                startActivity(intent);
            }
        });

    }

    /**
     * 获取数据
     */
    private void getData() {
        loadStart();
        RequestParams params = new RequestParams();

        String token = SpUtils.getInstance(getApplicationContext()).get("token", null);
        String project_group_id = SpUtils.getInstance(context).getString("project_group_id","");
        // The same project_user_type_id preference is read twice: as text for the 103 check and as
        // an int for the 201 check. Both default to 0 when unset.
        String user_type_id =""+ SpUtils.getInstance(context).getInt("project_user_type_id",0);
        int project_user_type_id = SpUtils.getInstance(context).get("project_user_type_id", 0);

        params.addHeader("Authorization", token);
        HttpUtils httpUtils = new HttpUtils();

        String url;
        // Endpoint choice: 201 uses getProjects, 103 uses getMyProjects, and anything else,
        // including the 0 default, uses getProjects. Example: a stored 103 fails the first test,
        // matches the second and fetches getMyProjects.
        if (project_user_type_id == 201) {
            url = ConstantUtils.getProjects;
        } else if ("103".equals(user_type_id)) {
            url = ConstantUtils.getMyProjects;
        } else {
            url = ConstantUtils.getProjects;
        }

        // Sent to either endpoint. An unset group id goes out as an empty string.
        params.addQueryStringParameter("project_group_id",project_group_id);


        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                Toast.makeText(context, "网络连接异常，请检查网络连接", Toast.LENGTH_SHORT).show();
                Log.e("tag", "" + s.toString());
                loadNonet();
            }


            @Override
            public void onSuccess(ResponseInfo<String> response) {
                loadSuccess();
                try {
                    JSONObject json = new JSONObject(response.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");

                    Log.e("tag", "" + response.result.toString());
                    // Outcomes: an errcode other than "200" calls loadNonet, and an empty or
                    // missing projects list calls loadNoData. Any exception while parsing calls
                    // loadNonet, and otherwise the rows are added.
                    if (errcode.equals("200")) {
                        gongCheng = JsonUtils.ToGson(msg, GongChengGaiKuangMainActivity.GongCheng.class);
                        if (gongCheng.projects != null && gongCheng.projects.size() > 0) {
                            // Appends to whatever the list already holds rather than replacing it.
                            gongchengList.addAll(gongCheng.projects);
                            myAdapter.notifyDataSetChanged();

                        }else {
                            loadNoData();
                        }
                    } else {
                        loadNonet();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    loadNonet();
                }
            }
        });
    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        // Retrying from the error page repeats the whole request, and its results are appended to
        // gongchengList.
        getData();
    }

    private class MyAdapter extends BaseListAdapter<GongChengGaiKuangMainActivity.GongCheng.ProjectsBean> {

        public MyAdapter(Context context, List<GongChengGaiKuangMainActivity.GongCheng.ProjectsBean> list) {
            super(context, list);
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.base_item_iv_and_tv, null);
                viewHolder = new ViewHolder();

                viewHolder.tv = (TextView)convertView.findViewById(R.id.tv_base_iv_and_tv);
                viewHolder.iv = (ImageView)convertView.findViewById(R.id.iv_base_iv_and_tv);
                viewHolder.iv.setImageResource(R.drawable.village_icon_red);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)convertView.getTag();
            }
            ViewGroup.LayoutParams params = viewHolder.iv.getLayoutParams();
            // The icon is forced to a 30 dp square on each bind, converted to pixels for the
            // current screen.
            params.width = Util.dip2px(context, 30);
            params.height = Util.dip2px(context, 30);
            viewHolder.iv.setLayoutParams(params);
            viewHolder.iv.setBackgroundResource(R.drawable.lt2);
            GongChengGaiKuangMainActivity.GongCheng.ProjectsBean project = list.get(position);
            viewHolder.tv.setText(project.name);
            return convertView;
        }

        class ViewHolder {
            ImageView iv;//前面图标
            TextView tv;//界面显示文字
        }
    }
}
