/*
 * Loads the unit's details over HTTP each time the fragment resumes, then writes them into the
 * views found in initView. onResume reads the token from SpUtils and the "unitId" extra from the
 * host activity's intent. It sends a GET to ConstantUtils.companyDetals, with the id appended to
 * the path and also added as a unit_id query parameter. The success callback parses the body with
 * JsonUtils into ComInfo and copies the group, city and project unit names, website and
 * description into their TextViews.
 */
package com.mellezo.ejianli.fragment;

import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellezo.R;
import com.mellezo.ejianli.bean.ComInfo;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.JsonUtils;
import com.mellezo.ejianli.utils.SpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows details of the unit whose id the host screen got as extra "unitId".
 */
public class Companydetails_fragment1 extends BaseFragment {

	private TextView tv_peoplenum;
	private ComInfo comInfo;
	private TextView tv_group_unit;
	private TextView tv_city_unit;
	private TextView tv_project_unit;
	private TextView tv_website;
	private TextView tv_companydetail;
	@Override
	public View initView() {
		View view = View.inflate(activity, R.layout.comdetails_fragment1, null);  
		
		tv_peoplenum =(TextView)view.findViewById(R.id.comdetails_text2);
		tv_group_unit=(TextView)view.findViewById(R.id.tv_group_unit);//集团单位
		tv_city_unit = (TextView)view.findViewById(R.id.tv_city_unit); //城市单位
		tv_project_unit =(TextView)view.findViewById(R.id.tv_project_unit); //项目单位
		tv_website=(TextView)view.findViewById(R.id.tv_website); //官方网址
		tv_companydetail=(TextView)view.findViewById(R.id.tv_unit_desc); //单位简介
		return view;
	}
	@Override
	public void initData() {
		super.initData();
		}
	@Override
	public void onStart() {
		super.onStart();
		   		
	}
	@Override
	public void onResume() {
		super.onResume();
		// The token stored under "token" is sent unchanged as the Authorization header.
		String token = SpUtils.getInstance(activity).get("token", null);
		String unit_id = activity.getIntent().getStringExtra("unitId");
		
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();	
		params.addHeader("Authorization", token);		
		params.addQueryStringParameter("unit_id",unit_id);
		
		// The unit id goes on the path here, in addition to the query parameter added above.
		String url = ConstantUtils.companyDetals+unit_id;
		//访问网络联网访问数据
		http.send(HttpRequest.HttpMethod.GET,url,params,new RequestCallBack<String>() {

			// On a failure nothing is shown, and the views keep whatever they held before.
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				

				try {
					JSONObject json = new JSONObject(arg0.result);
					String code = json.getString("errcode");
					String  msg = json.getString("msg");
					String result = arg0.result;
					Log.i("Company_detaislresult", result);
					// errcode is compared as the string "200"; for any other code the screen is
					// left unchanged.
					if(code.equals("200")){
						comInfo = JsonUtils.ToGson(arg0.result, ComInfo.class);
						// A response with no unit object gives a long toast and leaves every field
						// untouched.
						if(comInfo.getMsg().getUnit()==null){
							Toast.makeText(getActivity(), "无数据", Toast.LENGTH_LONG).show();
						}else{
							// The group name, city name and description are written only when not
							// null, so the layout's own text stays otherwise. The project name and
							// website are always written.
							if(comInfo.getMsg().getUnit().getP_name()!=null){
								tv_group_unit.setText(comInfo.getMsg().getUnit().getP_name());
							}
							if(comInfo.getMsg().getUnit().getPp_name()!=null){
								tv_city_unit.setText(comInfo.getMsg().getUnit().getPp_name());	
							}
							tv_project_unit.setText(comInfo.getMsg().getUnit().getName());
							tv_website.setText(comInfo.getMsg().getUnit().getWebsite());
							if(comInfo.getMsg().getUnit().getDesc()!=null){
								tv_companydetail.setText(comInfo.getMsg().getUnit().getDesc());
							}
						
							}
					}
				} catch (JSONException e) {
					
					// A malformed body is only logged.
					e.printStackTrace();
				}
				
				
			}
		});
	}
}
