/*
 * Shows a list of names fetched for a given sequence and project and returns the picked name to
 * the caller. The caller supplies sequence, project_id, groupPosition and childPosition as extras,
 * and the token comes from preferences. After the request fills names, tapping a row puts both
 * positions back unchanged, together with the chosen name, into the launching intent. It then sets
 * that intent as the RESULT_OK result and finishes. Failed requests end in the no-data or
 * no-network state and set no result.
 */
package com.mellezo.ejianli.ui.siteManagement;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellezo.R;
import com.mellezo.ejianli.bean.SceneListsById;
import com.mellezo.ejianli.ui.BaseActivity;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.JsonUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.ToastUtils;
import com.mellezo.ejianli.utils.UtilLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SceneListsByIdActivity extends BaseActivity {
    private ListView lv_data; //数据lv
    private String sequence; //序号
    private String token; //令牌
    private String project_id; //单位工程id
    private List<SceneListsById.Name> names = new ArrayList<SceneListsById.Name>();  //数据集合
    private NameAdapter nameAdapter;  //数据适配器
    /**
     * Received from the caller and never changed here; it is only echoed back in the result, as is
     * childPosition.
     */
    private int groupPosition;  //组
    private int childPosition;  //孩子

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setViewTitleAndLoad(R.layout.base_listview);
        fetchIntent();
        bindViews();
        bindListener();
        initData();
        getData();
    }

    /**
     * 获取数据列表
     */
    private void getData() {
        String url = ConstantUtils.getSceneListsById;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        // Both query values come straight from the launching intent and are null if the caller
        // left them out.
        params.addQueryStringParameter("sequence", sequence);
        params.addQueryStringParameter("project_id", project_id);
        UtilLog.e("tag", sequence + "--" + project_id);
        loadStart();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadSuccess();
                UtilLog.e("tag", responseInfo.result.toString());
                try {
                    JSONObject object = new JSONObject(responseInfo.result.toString());
                    String errcode = object.getString("errcode");
                    String msg = object.getString("msg");
                    if (errcode.equals("200")) {
                        // On errcode "200", msg holds the JSON text that JsonUtils turns into the
                        // names list.
                        SceneListsById sceneListsById = JsonUtils.ToGson(msg, SceneListsById.class);
                        names = sceneListsById.names;
                        // The adapter is created only for a non-empty list, which is why
                        // NameAdapter reads names.size() without a null check.
                        if (names != null && names.size() > 0) {
                            nameAdapter = new NameAdapter();
                            lv_data.setAdapter(nameAdapter);
                        } else {
                            loadNoData();
                        }

                    } else {
                        // Any errcode other than "200" goes straight to the no-data state, without
                        // a toast.
                        loadNoData();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadNoData();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                loadNonet();
                ToastUtils.imgmsg(context, "请检查网络", false);
            }
        });

    }


    private void bindListener() {
        lv_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reusing the launching intent means its original extras, such as sequence and
                // project_id, go back alongside the selection.
                Intent intent=getIntent();
                intent.putExtra("groupPosition",groupPosition);
                intent.putExtra("childPosition",childPosition);
                // position indexes names directly, with no adjustment; for example, the first row
                // returns names.get(0).name.
                intent.putExtra("name",names.get(position).name);
                setResult(RESULT_OK,intent);
                finish();
            }
        });
    }

    private void initData() {
        setBaseTitle("选择");
    }

    private void bindViews() {
        lv_data = (ListView) findViewById(R.id.lv_base_listview);
    }

    private void fetchIntent() {
        sequence = getIntent().getStringExtra("sequence");
        token = SpUtils.getInstance(context).get("token", null);
        project_id = getIntent().getStringExtra("project_id");
        // -1 is what the caller gets back when it passed no position.
        groupPosition=getIntent().getIntExtra("groupPosition",-1);
        childPosition=getIntent().getIntExtra("childPosition",-1);
    }

    /**
     * Caches the row's text view in the recycled view's tag.
     */
    static class ViewHolder {
        public TextView tv_name; //名字
    }

    private class NameAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return names.size();
        }

        @Override
        public Object getItem(int position) {
            return names.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // A row is inflated only when no recycled view is offered; otherwise the cached holder
            // is reused and only the text is rebound.
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_textview, null);
                vh.tv_name = (TextView) convertView.findViewById(R.id.tv_text_name);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            vh.tv_name.setText(names.get(position).name);
            return convertView;
        }
    }
}
