/*
 * Loads the list of scene templates from the server with one authorized GET and shows each
 * template's name as a row. onCreate binds the list view to an adapter over mobanList before
 * getData runs, because the success callback appends into that same field and calls
 * notifyDataSetChanged on the adapter. The response's msg field holds the payload, which is parsed
 * into MobanInfo; the loading, no-network and no-data states are switched through BaseActivity
 * methods.
 */
package com.mellezo.ejianli.ui.datamanagement;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellezo.R;
import com.mellezo.ejianli.adapter.BaseListAdapter;
import com.mellezo.ejianli.ui.BaseActivity;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.JsonUtils;
import com.mellezo.ejianli.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模板列表界面
 */
public class MobanListActivity extends BaseActivity{
    private ListView lv;//列表
    private List<MobanInfo.TemplateListsBean> mobanList = new ArrayList<>();
    private MyAdapter myAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.base_listview);
        fetchIntent();
        bindViews();
        bindListeners();
        getData();
    }

    private void fetchIntent() {

    }

    /**
     * 获得模板列表
     */
    private void getData(){
        String url = ConstantUtils.getSceneTemplateLists;//请求模板列表数据连接
        // The token saved in SpUtils is sent as the Authorization header; get falls back to null
        // when none was stored.
        String token = SpUtils.getInstance(context).get("token", null);//获得缓存
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
               loadStart();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Any transport failure shows the no-network state, and nothing is retried.
                loadNonet();
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                Log.e("tag", response.result);
                try {
                    JSONObject json = new JSONObject(response.result);
                    // getString throws JSONException when errcode or msg is absent, which lands in
                    // the catch below and shows the no-data state.
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    // errcode is compared as a string, so "200" matches whether the server sent it
                    // as text or as a number, since getString converts numbers.
                    if(errcode.equals("200")){
                        // The success state is set before the list is checked, so an empty or
                        // missing templateLists moves on to loadNoData right after.
                        loadSuccess();
                        MobanInfo mobanInfo = JsonUtils.ToGson( msg, MobanInfo.class);
                        if(mobanInfo.templateLists!=null&&mobanInfo.templateLists.size()>0){
                            // Results are appended, not replaced, so each call to getData adds its
                            // rows to whatever mobanList already holds.
                            mobanList.addAll(mobanInfo.templateLists);
                            myAdapter.notifyDataSetChanged();
                        }else {
                            loadNoData();
                        }
                    }else {
                        loadNoData();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadNoData();
                }
            }
        });
    }

    private void bindListeners() {
    }

    private void bindViews() {
        lv = (ListView) findViewById(R.id.lv_base_listview);
        myAdapter = new MyAdapter(context, mobanList);
        lv.setAdapter(myAdapter);
    }

    /**
     * 初始化title bar
     */
    private void initDatas() {
        // Sets the title bar text to the task-template label.
        setBaseTitle("任务模板");
    }

    /**
     * Shape that ToGson fills from msg: a templateLists array whose entries carry an id and a
     * name, of which only the name is displayed.
     */
    class MobanInfo{

        public List<TemplateListsBean> templateLists;

        class TemplateListsBean {

            public int scene_template_id;
            public String template_name;
        }
    }

    class MyAdapter extends BaseListAdapter<MobanInfo.TemplateListsBean> {

        public MyAdapter(Context context, List<MobanInfo.TemplateListsBean> list) {
            super(context, list);
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Inflates the row once and caches its TextView in the tag; recycled rows reuse that
            // holder instead of calling findViewById again.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.base_item_tv, null);
                viewHolder = new ViewHolder();
                viewHolder.tv = (TextView) convertView.findViewById(R.id.tv_base_item_tv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            MobanInfo.TemplateListsBean template = list.get(position);
            viewHolder.tv.setText(template.template_name);

            return convertView;
        }

        class ViewHolder {
            TextView tv;

        }
    }
}
