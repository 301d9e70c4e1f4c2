/*
 * Lists the companies returned for the "type" extra of the launching Intent and lets the user pick
 * exactly one, which is handed back to the caller. onCreate binds the list, then getDatas sends a
 * GET with the stored token as the Authorization header, parses the "msg" field into
 * RegisterUnitResult and attaches a MyAdapter over its units. Tapping a row flags only that unit's
 * isSelect and redraws. The right title button, labelled only once data exists, returns the
 * flagged unit as the "selectUnit" extra with RESULT_OK. The click listener, the confirm handler
 * and the adapter all read the same unitList, which a successful response replaces.
 */
package com.mellezo.ejianli.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import com.mellezo.ejianli.bean.RegisterUnitResult;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.JsonUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.ToastUtils;
import com.mellezo.ejianli.utils.UtilLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册-选择公司
 */
public class RegisterSelectUnitActivity extends BaseActivity {

    private ListView lv;
    private String type;
    /**
     * Starts empty so the confirm and click handlers have something to loop over before any
     * response arrives; replaced by the server's list on success.
     */
    private List<RegisterUnitResult.Unit> unitList = new ArrayList<>();
    /**
     * Stays null until a non-empty list arrives; rows, and so item clicks that call
     * notifyDataSetChanged on it, exist only after it is set.
     */
    private MyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.base_listview);
        // Must run before getDatas, because the request URL ends with type; a missing extra makes
        // the path end in "/null" through string concatenation.
        fetchIntent();
        bindViews();
        bindListeners();
        initDatas();
        getDatas();
    }

    //获取传递的值
    private void fetchIntent() {
        type = getIntent().getStringExtra("type");
    }

    private void bindViews() {
        lv = (ListView) findViewById(R.id.lv_base_listview);
    }

    private void initDatas() {
        setBaseTitle("选择公司");
    }

    /**
     * 点击确定按钮
     */
    @Override
    public void onRight1Click() {
        super.onRight1Click();
        // Scans in list order and stops at the first flagged unit; the item listener keeps at most
        // one flagged, so this is the user's pick.
        RegisterUnitResult.Unit selectUnit = null;
        for (int i = 0; i < unitList.size(); i++) {
            RegisterUnitResult.Unit unit = unitList.get(i);
            if (unit.isSelect) {
                selectUnit = unit;
                break;
            }
        }
        // Null when nothing has been tapped yet; the activity stays open and only a toast is
        // shown.
        if(selectUnit==null){
            ToastUtils.shortgmsg(context,"当前没有选中的公司");
        }else{
            Intent intent = new Intent();
            // Passing a Unit as an extra requires it to be Serializable or Parcelable; the caller
            // reads it back under the key "selectUnit".
            intent.putExtra("selectUnit",selectUnit);
            setResult(RESULT_OK,intent);
            finish();
        }
    }

    private void bindListeners() {
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //循环修改isselect属性
                for (int i = 0; i < unitList.size(); i++) {
                    RegisterUnitResult.Unit unit = unitList.get(i);
                    // Single selection, e.g. tapping position 2 of four rows sets unit 2 true and
                    // units 0, 1 and 3 false, clearing any earlier pick.
                    if (i == position) {
                        unit.isSelect = true;
                    } else {
                        unit.isSelect = false;
                    }
                }
                //刷新适配器
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void getDatas() {
        // Shows the loading state, which the callbacks below replace with loadSuccess, loadNoData
        // or loadNonet.
        loadStart();
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        // Token saved under "token" in SpUtils, default null, sent as the Authorization header;
        // the unit type becomes the last path segment.
        String token = SpUtils.getInstance(context.getApplicationContext()).get("token",null);
        params.addHeader("Authorization",token);
        http.send(HttpRequest.HttpMethod.GET, ConstantUtils.getUnitsForType + "/" + type, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                UtilLog.e("tag", "返回错误" + msg);
                loadNonet();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Clears loading before parsing, so an empty list or an error code can still
                // switch the screen to loadNoData or loadNonet afterwards.
                loadSuccess();
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(responseInfo.result);
                    // Response envelope: errcode holds a numeric status as a string, msg holds the
                    // payload JSON on 200 or an error text otherwise.
                    String errcode = jsonObject.getString("errcode");
                    String msg = jsonObject.getString("msg");
                    UtilLog.e("tag", responseInfo.result);
                    if (Integer.parseInt(errcode) == 200) {
                        // msg is itself JSON and is parsed a second time into RegisterUnitResult.
                        RegisterUnitResult result = JsonUtils.ToGson(msg, RegisterUnitResult.class);
                        unitList = result.units;
                        if (unitList != null && unitList.size() > 0) {//数据存在
                            adapter = new MyAdapter(context, unitList);
                            lv.setAdapter(adapter);
                            // The confirm label appears only when there are units to choose from.
                            setRight1Text("确定");
                        } else {
                            loadNoData();
                        }
                    } else {//其他状态的处理
                        ToastUtils.shortgmsg(context, msg);
                        // A non-200 code shows the server's message and the retry state, whose
                        // reload click calls onReloadClick.
                        loadNonet();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        // Reissues the same request; a successful response replaces both the list and the adapter.
        getDatas();
    }

    /**
     * Renders each unit's name and marks the selected one with a check icon and blue text.
     */
    class MyAdapter extends BaseListAdapter<RegisterUnitResult.Unit> {

        public MyAdapter(Context context, List<RegisterUnitResult.Unit> list) {
            super(context, list);
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // View recycling: the holder is built once per inflated row and stored in its tag, and
            // reused rows read it back instead of calling findViewById again.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.base_item_select, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name_base_item_select);
                viewHolder.iv_select = (ImageView) convertView.findViewById(R.id.iv_select_base_item_select);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            RegisterUnitResult.Unit unit = list.get(position);
            // Both branches set visibility and text colour, because a recycled row still carries
            // the look of the unit it showed before.
            if (unit.isSelect) {
                viewHolder.iv_select.setVisibility(View.VISIBLE);
                viewHolder.iv_select.setBackgroundResource(R.drawable.blue_duigou);
                viewHolder.tv_name.setTextColor(context.getResources().getColor(R.color.bg_blue));
            } else {
                // INVISIBLE rather than GONE keeps the icon's space, so names stay in the same
                // place whether or not a row is selected.
                viewHolder.iv_select.setVisibility(View.INVISIBLE);
                viewHolder.tv_name.setTextColor(context.getResources().getColor(R.color.font_black));
            }
            viewHolder.tv_name.setText(unit.name);
            return convertView;
        }

        class ViewHolder {
            TextView tv_name;
            ImageView iv_select;
        }
    }

}
