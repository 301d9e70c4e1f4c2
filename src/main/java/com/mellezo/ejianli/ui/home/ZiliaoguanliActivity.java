/*
 * Shows the material-management entry screen built on BaseActivity, with three entries: upload
 * data, image data and site management. onCreate reads the project name and role id from SpUtils
 * and wires the entries to onClick. It then titles the screen with the project name and hides the
 * site-management entry for role 201. Both data entries open the same list activity, told apart by
 * the type extra.
 */
package com.mellezo.ejianli.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.mellezo.R;
import com.mellezo.ejianli.ui.BaseActivity;
import com.mellezo.ejianli.ui.imagedata.ImageDataProListActivity;
import com.mellezo.ejianli.ui.siteManagement.SiteManagementMainActivity;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.UtilLog;

/**
 * 资料管理主界面
 */

public class ZiliaoguanliActivity extends BaseActivity {

    private ImageView iv_sczl,iv_yxzl,iv_drwtj; // 上传资料，影像资料，现场管理入口
    private String name;
    private int project_user_type_id; // 项目角色ID
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_ziliaoguanli);
        fetchIntent();
        bindView();
        bindListener();
        initData();
    }

    /**
     * 设置标题，并按角色显示入口
     */
    private void initData() {
        // Falls back to the fixed title when no project name is stored.
        name = SpUtils.getInstance(context).get("proname",null);
        UtilLog.e("tag",name+"--name");
        if (name != null){
            setBaseTitle(name);
        }else {
            setBaseTitle("资料管理");
        }
        // 判断项目角色，201时隐藏该入口
        if (project_user_type_id == 201){
            iv_drwtj.setVisibility(View.GONE); 
        }else {
            iv_drwtj.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 事件监听
     */
    private void bindListener() {
        iv_sczl.setOnClickListener(this);
        iv_yxzl.setOnClickListener(this);
        iv_drwtj.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // BaseActivity's own click handling runs first, then the entry ids below.
        super.onClick(v);
        switch (v.getId()){
            case R.id.iv_yxzl: // 影像资料
                Intent yxzlintent = new Intent(context, ImageDataProListActivity.class);
                // ImageDataProListActivity gets type "2" for image data and "1" for upload data.
                yxzlintent.putExtra("type","2");
                startActivity(yxzlintent);
                break;
            case R.id.iv_drwtj: // 现场管理
                Intent xianchangguanli = new Intent(context,SiteManagementMainActivity.class);
                startActivity(xianchangguanli);
                break;
            case R.id.iv_sczl: // 上传资料
                Intent intent = new Intent(context, ImageDataProListActivity.class);
                intent.putExtra("type","1");
                startActivity(intent);
                break;
        }
    }

    /**
     * 绑定控件
     */
    private void bindView() {
        iv_sczl = (ImageView) findViewById(R.id.iv_sczl);
        iv_yxzl = (ImageView) findViewById(R.id.iv_yxzl);
        iv_drwtj = (ImageView) findViewById(R.id.iv_drwtj);
    }

  

    /**
     * 读取本地保存的项目信息
     */
    private void fetchIntent() {
        // Both values come from SpUtils, not from the launching Intent. initData runs after this
        // because it branches on the role id, which defaults to 0 and so leaves the site entry
        // visible.
        name = SpUtils.getInstance(context).get("proname",null);
        project_user_type_id = SpUtils.getInstance(context).get("project_user_type_id",0).intValue();
    } 

}
