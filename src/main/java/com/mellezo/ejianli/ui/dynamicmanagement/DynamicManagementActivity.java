/*
 * Builds a fixed menu of seven management entries from three parallel arrays, shows them in a
 * SwipeListView through an inner adapter, and opens a different screen depending on which row is
 * tapped. onCreate loads the layout, then reads ids, finds views, fills the list and attaches the
 * click listener, in that order, because initData needs lv_management already found. The row order
 * set up in initData is what the position switch in bindListener relies on, so the two must change
 * together.
 */
package com.mellezo.ejianli.ui.dynamicmanagement;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellezo.R;
import com.mellezo.ejianli.ui.BaseActivity;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.StringUtil;
import com.mellezo.ejianli.utils.ToastUtils;
import com.mellezo.ejianli.utils.UserTools;
import com.mellezo.ejianli.view.SwipeItemLayout;
import com.mellezo.ejianli.view.SwipeListView;

import java.util.ArrayList;
import java.util.List;

public class DynamicManagementActivity extends BaseActivity {
    private SwipeListView lv_management;
    private LinearLayout ll_item;
    private List<Item> itemList = new ArrayList<>();
    private String user_type_id;
    private String unit_type_id;
    private ListAdapter listAdapter;
    private Item item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_manager_dongtai);
        fetchIntent();
        bindViews();
        initData();
        bindListener();
    }

    private void fetchIntent() {
        // The stored int defaults to 0 when missing and is turned into a string by concatenation,
        // so an absent value becomes "0".
        user_type_id = SpUtils.getInstance(context).getInt("project_user_type_id", 0) + "";
        unit_type_id = UserTools.getUser(context).unit_type_id;
    }

    /**
     * The loop runs over functionNameArr's length and indexes the icon and description arrays with
     * the same index, so those two arrays need at least as many entries as the name array. An
     * entry with an empty description gets its description row hidden in getView.
     */
    private void initData() {
        //加入列表项
        String[] functionNameArr = {"考勤", "轨迹", "监理人员与单位工程对应详情", "施工单位与单位工程对应详情",
                "项目通讯录","人员活跃度","检查项统计"};
        int[] functionResIdArr = {R.drawable.kaoqin, R.drawable.guiji, R.drawable.jianli,R.drawable.shigong,
                R.drawable.xiangmutongxunlu,R.drawable.renyuanhuoyuedu,R.drawable.jianchaxiangtongji};
        String[] functionDes = {"考勤管理系统", "上班轨迹查询", "", "","","",""};
        // Each row is a new Item, and entries are appended after any already in itemList. That
        // means calling this method twice would show every entry twice.
        for (int i = 0; i < functionNameArr.length; i++) {
            Item item = new Item();
            item.name = functionNameArr[i];
            item.resId = functionResIdArr[i];
            item.des = functionDes[i];
            itemList.add(item);
        }
        listAdapter = new ListAdapter();
        lv_management.setAdapter(listAdapter);
    }

    private void bindListener() {
        lv_management.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions match the array order in initData. Position 0 only shows a toast.
                // Positions 2 and 3 open the same NewDetailActivity and are told apart only by the
                // "position" extra, which is passed as the String "1" or "2", not as an int.
                switch (position) {
                    case 0:
                        ToastUtils.shortgmsg(context, "暂未开通");
                        break;
                    case 1:
                        Intent intent1 = new Intent(context, WorkPathActivity.class);
                        startActivity(intent1);
                        break;
                    case 2:
                        Intent intent2 = new Intent(context, NewDetailActivity.class);
                        intent2.putExtra("position", "1");
                        startActivity(intent2);

                        break;
                    case 3:
                        Intent intent3 = new Intent(context, NewDetailActivity.class);
                        intent3.putExtra("position", "2");
                        startActivity(intent3);
                        break;
                    case 4:
                        Intent intent4 = new Intent(context, AddressMainActivity.class);
                        startActivity(intent4);
                        break;
                    case 5://人员活跃度
                        Intent renyuanhuoyue = new Intent(context,RenYuanHuoYueActivity.class);
                        startActivity(renyuanhuoyue);
                        break;
                    case 6:
                        Intent jianchatongji = new Intent(context,JianChaTongJiActivity.class);
                        startActivity(jianchatongji);
                        break;
                    default:
                        break;

                }
            }
        });
    }

    private void bindViews() {
        setBaseTitle("管理动态");
        ll_item = (LinearLayout) findViewById(R.id.ll_item);
        lv_management = (SwipeListView) findViewById(R.id.lv_management);

    }

    /**
     * Serves rows straight from itemList. getItemId is always 0, so rows are identified only by
     * position.
     */
    class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return itemList.size() == 0 ? 0 : itemList.size();
        }

        @Override
        public Object getItem(int position) {
            return itemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is built only when no recycled view is given. Its ViewHolder is kept in
            // the view's tag, so reused rows skip the findViewById lookups.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                View leftView = View.inflate(context, R.layout.item_management, null);
                View menuView = View.inflate(context, R.layout.item_kaoqin_set, null);
                // The row is a SwipeItemLayout wrapping the item content and a swipe menu view.
                // The findViewById calls below run on this wrapper, so they can reach ids in
                // either inflated layout.
                convertView = new SwipeItemLayout(leftView, menuView, null, null);
                holder.tv_item_name = (TextView) convertView.findViewById(R.id.tv_item_name);
                holder.tv_item_des = (TextView) convertView.findViewById(R.id.tv_item_des);
                holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                holder.tv_kaoqin_set = (TextView) convertView.findViewById(R.id.tv_kaoqin_set);
                holder.ll_kaoqin = (LinearLayout) convertView.findViewById(R.id.ll_kaoqin);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Both branches set visibility explicitly because a recycled row keeps whatever state
            // it had at its previous position. Row 0 hides ll_kaoqin and every other row shows it,
            // while tv_kaoqin_set is hidden in both cases.
            if (position == 0) {
                holder.ll_kaoqin.setVisibility(View.GONE);
                holder.tv_kaoqin_set.setVisibility(View.GONE);
            } else {
                holder.ll_kaoqin.setVisibility(View.VISIBLE);
                holder.tv_kaoqin_set.setVisibility(View.GONE);
            }
            holder.tv_item_name.setText(itemList.get(position).name);
            holder.iv_icon.setImageResource(itemList.get(position).resId);
            // The description view is shown or hidden on every bind for the same recycling reason;
            // an empty des, such as every entry after the second, hides it.
            if (!StringUtil.isNullOrEmpty(itemList.get(position).des)) {
                holder.tv_item_des.setVisibility(View.VISIBLE);
                holder.tv_item_des.setText("" + itemList.get(position).des);
            } else {
                holder.tv_item_des.setVisibility(View.GONE);
            }
            // A fresh listener is set on each bind, replacing the one left from the row's previous
            // position. It opens CheckOnWorkSettingActivity.
            holder.tv_kaoqin_set.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, CheckOnWorkSettingActivity.class);
                    startActivity(intent);

                }
            });
            return convertView;
        }
    }

    /**
     * Caches the child views of one row so getView can rebind them without searching the view tree
     * again.
     */
    static class ViewHolder {
        public LinearLayout ll_kaoqin;
        public TextView tv_item_name;
        public TextView tv_item_des;
        public TextView tv_kaoqin_set;
        public ImageView iv_icon;
    }

    /**
     * One menu entry holding its label, drawable resource id and optional description. Its private
     * fields are still readable from the outer class because Item is nested in it.
     */
    class Item {
        private String name;
        private int resId;
        private String des;
    }

}
