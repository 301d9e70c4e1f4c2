/*
 * Lists inspection records grouped by construction unit in an ExpandableListView, with a search by
 * worker name. search sends a GET request with the page's type, a worker name and the saved
 * project_group_id. It parses the reply's msg into InspectionInfo, replaces inspectionList, and
 * tells the adapter to redraw. The adapter reads inspectionList directly: group rows show the unit
 * and an expired mark, and child rows show a worker name and validity time. Tapping a child row
 * opens BaoYanDetailActicity for that record's inspection_id.
 */
package com.mellezo.ejianli.ui.baoyan;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellezo.R;
import com.mellezo.ejianli.fragment.BaseFragment;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.JsonUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.TimeTools;
import com.mellezo.ejianli.view.search.SearchClearEditText;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaoYanFragment extends BaseFragment {


    @BindView(R.id.et_clear)
    SearchClearEditText etClear;
    @BindView(R.id.tv_search)
    TextView tvSearch;
    @BindView(R.id.elv_list)
    ExpandableListView elvList;
    Unbinder unbinder;//绑定初始化
    /**
     * search replaces this list instead of changing it in place, so notifyDataSetChanged has to
     * follow each replacement.
     */
    private List<InspectionInfo.InspectionsBean> inspectionList = new ArrayList<>();
    private InspectionUserAdapter inspectionUserAdapter;
    private InspectionInfo inspectionInfo;
    private String worker_name;

    @Override
    public View initView() {
        View view = createViewLoad(R.layout.fragment_baoyan, 0, R.id.ll_content);
        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Binding happens after super.onCreateView has built the root view. The adapter is
        // attached here, and search calls notifyDataSetChanged on it later.
        unbinder = ButterKnife.bind(this, rootView);
        elvList.setGroupIndicator(null);//去掉默认带的箭头
        inspectionUserAdapter = new InspectionUserAdapter();
        elvList.setAdapter(inspectionUserAdapter);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bound views when the fragment's view is destroyed, since the fragment can
        // outlive its view.
        unbinder.unbind();
    }

    /**
     * Group and child rows share this holder type, but each fills only its own fields. The holder
     * is stored as the row's tag so a reused row skips findViewById.
     */
    static class ViewHolder {
        public TextView tv_name_parent;
        public ImageView iv_arrow;
        public TextView tv_name;
        public TextView tv_time;
        public ImageView iv_tishi;
        public ImageView iv_tishi_detail;
        public RelativeLayout rl_child;

    }

    @OnClick(R.id.tv_search)
    public void onViewClicked() {
        // Uses the same type as the first load. Empty input searches with an empty name.
        search(getArguments() == null ? "1" : getArguments().getString("type"),etClear.getText().toString().trim()+"");
    }

    class InspectionUserAdapter extends BaseExpandableListAdapter {
        @Override
        public int getGroupCount() {
            return inspectionList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Each group's child count comes from its own userList, so groups can differ in size.
            return inspectionList.get(groupPosition).userList.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return inspectionList.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return inspectionList.get(groupPosition).userList.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = View.inflate(context, R.layout.item_inspection_group, null);
                holder.tv_name_parent = (TextView) convertView.findViewById(R.id.tv_name_parent);
                holder.iv_arrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
                holder.iv_tishi = (ImageView) convertView.findViewById(R.id.iv_tishi);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The arrow icon follows the group's expanded state, and it is set on every call
            // because rows are reused.
            if (isExpanded) {// true:ExpandableListView处于展开状态
                holder.iv_arrow.setBackgroundResource(R.drawable.arrow_gray_meet_up);
            } else {
                holder.iv_arrow.setBackgroundResource(R.drawable.arrow_gray_meet_down);
            }
            // An is_expire of "2" shows the warning icon on the group row, and "1" hides it.
            if ("2".equals(inspectionList.get(groupPosition).is_expire)) {//2表示过期了
                holder.iv_tishi.setVisibility(View.VISIBLE);
                holder.iv_tishi.setBackgroundResource(R.drawable.tishi);
            }else if ("1".equals(inspectionList.get(groupPosition).is_expire)) {
                holder.iv_tishi.setVisibility(View.GONE);
            }
            holder.tv_name_parent.setText(inspectionList.get(groupPosition).construction_unit + "");
            return convertView;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_inspection_user, null);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.rl_child = (RelativeLayout) convertView.findViewById(R.id.rl_child);
                holder.iv_tishi_detail = (ImageView) convertView.findViewById(R.id.iv_tishi_detail);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String s = System.currentTimeMillis() + "";
            holder.tv_name.setText(inspectionList.get(groupPosition).userList.get(childPosition).worker_name + "");
            holder.tv_time.setText(TimeTools.parseTime(inspectionList.get(groupPosition).userList.get(childPosition).validity_time + "", TimeTools.ZI_YMD));

            // A new listener is set on every bind, so a reused row opens the record it now shows,
            // using the final positions it captured.
            holder.rl_child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {//到详情页
                    Intent intent = new Intent(getActivity(),BaoYanDetailActicity.class);
                    // The id is passed as a string, which BaoYanDetailActicity reads back with
                    // getStringExtra.
                    intent.putExtra("inspection_id",inspectionList.get(groupPosition).userList.get(childPosition).inspection_id+"");
                    startActivity(intent);
                }
            });
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }


    /**
     * Mirrors the nested JSON in msg: a list of groups, each with a unit, an expiry flag and a
     * userList of records. It is parsed through JsonUtils.ToGson.
     */
    class InspectionInfo {

        public List<InspectionsBean> inspections;

        class InspectionsBean {
            public String construction_unit;
            public String is_expire;

            public List<UserListBean> userList;

            public class UserListBean {
                public String identity_code;
                public String construction_unit;
                public String insert_user;
                public String inspection_id;
                public String update_time;
                public String validity_time;
                public String worker_name;
                public String insert_time;
                public String work_type;
            }
        }
    }

    @Override
    public void initData() {
        // In BaoYanActivity the person page gets no arguments, so it loads with type "1". The
        // material page was given "2".
        search(getArguments() == null ? "1" : getArguments().getString("type"),worker_name);
    }

    public void search(String type,String worker_name) {
        String token = SpUtils.getInstance(getActivity()).get("token", null);
        // The project group id defaults to an empty string, and that empty value is still sent as
        // a query parameter.
        String project_group_id = SpUtils.getInstance(context).getString("project_group_id", "");
        String url = ConstantUtils.inspections;

        loadStart();
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        // All three parameters go in the query string of a GET request, with the saved token in
        // the Authorization header.
        params.addQueryStringParameter("type", type);
        params.addQueryStringParameter("worker_name", worker_name);
        params.addQueryStringParameter("project_group_id", project_group_id);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String message) {
                Log.e("tag", message.toString());
                loadNonet();
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                Log.e("tag", response.result);
                try {
                    JSONObject json = new JSONObject(response.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errcode.equals("200")) {
                        loadSuccess();
                        inspectionInfo = JsonUtils.ToGson(msg, InspectionInfo.class);
                        // A null or empty result empties the list, so a search with no matches shows no rows.
                        inspectionList = inspectionInfo.inspections != null ? inspectionInfo.inspections : new ArrayList<InspectionInfo.InspectionsBean>();

                        // The adapter redraws from the new list, and any group counts or children
                        // that are gone simply stop being shown.
                        inspectionUserAdapter.notifyDataSetChanged();
                    } else {
                        loadNonet();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadNonet();
                }
            }
        });
    }


}
