/*
 * Shows one of four HTML reports in a WebView, chosen by the "from" intent extra. "person" and
 * "department" ask the server for an employee or department events report. Their reply's "msg"
 * holds a count and a report URL, which is loaded when the count is positive. "from_inform_report"
 * requests notice statistics or notice logs and renders the response body as HTML.
 * "from_measure_huizong" renders an HTML string passed in the intent, with no request. Every
 * request sends the stored token as Authorization, and every WebView path enables JavaScript, zoom
 * and wide viewport and keeps link clicks inside the WebView.
 */
package com.mellezo.ejianli.ui.personnel;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellezo.R;
import com.mellezo.ejianli.ui.BaseActivity;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.SpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 部门详情表 员工详情表
 * 通知情况统计表 汇总统计
 */

public class DoorWebDepartmentActivity extends BaseActivity {

	private WebView webView;
	private String project_group_id;
	private String mProjectGroupId;
	private String from;
	private String date;
	/**
	 * Read only in the "department" branch and sent as the DeptID query parameter.
	 */
	private String DeptID;
	/**
	 * Read only in the "person" branch, together with start and end.
	 */
	private String EmployeeID;
	private String start;
	private String end;
	/**
	 * Defaults to 0 when the extra is missing, and is sent as text.
	 */
	private int dateType;
	private String startDate;
	private String endDate;
	private String year;
    private String monthOrWeek;
    private int specialty;
    //通知报表
    private String reportUrl;
    /**
     * 1 selects the notice-log endpoint and adds status and unit_id to the query. Any other value,
     * including the default 2, selects the statistics endpoint.
     */
    private int reportType;
    private int status;
    private String unit_id;
    private String reportStartDate;
    private String reportEndDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewTitleAndLoad(R.layout.activity_door_web);
		// Default title; fetchIntent replaces it for each recognized "from" value.
		setBaseTitle("部门详情表");
		bindViews();
		// fetchIntent also starts the matching request, so it must follow bindViews, because the
		// callbacks use webView.
		fetchIntent();

	}

	private void bindViews() {
		webView = (WebView) findViewById(R.id.webView);
	}


	private void fetchIntent() {
		Intent intent = getIntent();
		project_group_id = intent.getStringExtra("project_group_id");
		from = intent.getStringExtra("from");
		// from.equals throws NullPointerException when the "from" extra is absent. An unrecognized
		// value matches no branch, so no report loads and the title stays "部门详情表".
		if(from.equals("person")){
			setBaseTitle("员工详情表");
			start = intent.getStringExtra("start");
			end = intent.getStringExtra("end");
			EmployeeID = intent.getStringExtra("EmployeeID");

			getKaoQinEmployeeEventsReport();
		}else if(from.equals("department")){
			setBaseTitle("部门详情表");
			date = intent.getStringExtra("date");
			DeptID = intent.getStringExtra("DeptID");

			getKaoQinDeptEventsReport();
		}else if("from_inform_report".equals(from)){
			//通知情况统计表
			setBaseTitle("通知情况统计表");
			// A missing extra gives 2, which takes the statistics endpoint.
			reportType = intent.getIntExtra("reportType",2);
			mProjectGroupId = intent.getStringExtra("project_group_id");
			reportStartDate = intent.getStringExtra("startDate");
			reportEndDate = intent.getStringExtra("endDate");
			dateType = intent.getIntExtra("dateType",0);
			// These read the same extras as reportStartDate and reportEndDate. The startDate and
			// endDate copies are the ones sent in the query.
			startDate = intent.getStringExtra("startDate");
			endDate = intent.getStringExtra("endDate");
			year = intent.getStringExtra("year");
			monthOrWeek = intent.getStringExtra("monthOrWeek");
			specialty = intent.getIntExtra("specialty",0);
			// Only the log report needs status and unit_id, so they are read just for reportType
			// 1.
			if(reportType == 1){
				status = intent.getIntExtra("status",0);
				unit_id = intent.getStringExtra("unit_id");
				reportUrl = ConstantUtils.getExtraNoticeLogs;
			}else{
				reportUrl = ConstantUtils.getExtraNoticeStatics;
			}
			getInformReportStatisticsReport(reportType,reportUrl);
		}else if("from_measure_huizong".equals(from)){
			//汇总统计
			setBaseTitle("汇总统计");
			// The extra is already a complete HTML page and is rendered directly; this branch
			// makes no network call.
			String result = intent.getStringExtra("result");
			webView.getSettings().setJavaScriptEnabled(true);
		    webView.getSettings().setSupportZoom(true);
		    webView.getSettings().setBuiltInZoomControls(true);
			webView.getSettings().setUseWideViewPort(true);
		    webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.loadData(result, "text/html; charset=UTF-8", null);
			webView.setWebViewClient(new WebViewClient()
			{
				public boolean shouldOverrideUrlLoading(WebView view, String url)
				{
					// Loading the URL in this view and returning true keeps link navigation inside
					// this WebView.
					view.loadUrl(url);
					return true;
				}
			});
		}
	}

	/**
	 * 通知统计情况
	 */
	private void getInformReportStatisticsReport(int reportType,String reportUrl) {
		loadStart();
		String token = SpUtils.getInstance(context).get("token", null);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		// Uses project_group_id, which is read from the same extra as mProjectGroupId, so both
		// hold the same value.
		params.addQueryStringParameter("project_group_id",project_group_id);
		params.addQueryStringParameter("dateType",String.valueOf(dateType));
		params.addQueryStringParameter("startDate",startDate);
		params.addQueryStringParameter("endDate",endDate);
		params.addQueryStringParameter("year",year);
		params.addQueryStringParameter("monthOrWeek",monthOrWeek);
		params.addQueryStringParameter("specialty",String.valueOf(specialty));
		// For reportType 1 the query gets nine parameters; for any other type it gets the seven
		// above.
		if(reportType == 1){
			//通知日志
			params.addQueryStringParameter("status",String.valueOf(status));
			params.addQueryStringParameter("unit_id", unit_id);
		}
		// Logs the complete query map for this request.
		Log.e("TAG", "通知报表="+params.getQueryStringParams().toString());
		httpUtils.send(HttpRequest.HttpMethod.GET, reportUrl, params, new RequestCallBack<String>()
		{
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e("TAG", "onFailure==getInformReportStatisticsReport" );
				error.printStackTrace();
				loadNonet();
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				// The response body is rendered as HTML as-is. Unlike the two events reports, no
				// errcode or count is parsed here.
				loadSuccess();
					webView.getSettings().setJavaScriptEnabled(true);
					webView.getSettings().setSupportZoom(true);
					webView.getSettings().setBuiltInZoomControls(true);
					webView.getSettings().setUseWideViewPort(true);
					webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
					webView.getSettings().setLoadWithOverviewMode(true);
					// The charset is given in the MIME type, and the encoding argument is left
					// null.
					webView.loadData(response.result, "text/html; charset=UTF-8", null);
					webView.setWebViewClient(new WebViewClient()
					{
						public boolean shouldOverrideUrlLoading(WebView view, String url)
						{
							view.loadUrl(url);
							return true;
						}
					});
			}
		});
	}
	
	/**
	 * 部门详情表
	 */
	private void getKaoQinDeptEventsReport() {
		loadStart();
		String token = SpUtils.getInstance(context).get("token", null);
		String url = ConstantUtils.getKaoQinDeptEventsReport;
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		// The department report is keyed by group, a single date and DeptID.
		params.addQueryStringParameter("project_group_id",project_group_id);
		params.addQueryStringParameter("date",date);
		params.addQueryStringParameter("DeptID",DeptID);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>()
		{
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				loadNonet();
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				loadSuccess();
				try {				
					JSONObject json = new JSONObject(response.result);
					String errcode = json.getString("errcode");
					// "msg" is a nested JSON string holding "count" and "report".
					String msg = json.getString("msg");
					Log.d("123456789", msg);
					if(errcode.equals("200")){
						JSONObject jsonObject = new JSONObject(msg);
						// A count of 0 shows the no-data state. A count of 3, for example, loads
						// the report URL.
						if(jsonObject.getInt("count") > 0){
							webView.getSettings().setJavaScriptEnabled(true);
							webView.getSettings().setSupportZoom(true);
							webView.getSettings().setBuiltInZoomControls(true);
							webView.getSettings().setUseWideViewPort(true);
							webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
							webView.getSettings().setLoadWithOverviewMode(true);
							// Here "report" is a URL loaded by address, not HTML passed as data.
							webView.loadUrl(jsonObject.getString("report"));
							webView.setWebViewClient(new WebViewClient()
							{
								public boolean shouldOverrideUrlLoading(WebView view, String url)
								{
									view.loadUrl(url);
									return true;
								}
							});
						} else {
							loadNoData();
						}
					} else {
						// A non-"200" errcode is shown as the no-network state, the same as a
						// transport failure.
						loadNonet();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Malformed JSON, or a missing "count" or "report" key, also ends in the
					// no-network state.
					loadNonet();
				}
			}
		});
	}
	
	/**
	 * 员工详情表
	 */
	private void getKaoQinEmployeeEventsReport() {
		loadStart();
		String token = SpUtils.getInstance(context).get("token", null);
		String url = ConstantUtils.getKaoQinEmployeeEventsReport;
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		params.addQueryStringParameter("project_group_id",project_group_id);
		params.addQueryStringParameter("start",start);
		params.addQueryStringParameter("end",end);
		params.addQueryStringParameter("EmployeeID",EmployeeID);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>()
		{
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				loadNonet();
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				loadSuccess();
				try {				
					JSONObject json = new JSONObject(response.result);
					String errcode = json.getString("errcode");
					String msg = json.getString("msg");
					Log.d("123456789", msg);
					if(errcode.equals("200")){
						JSONObject jsonObject = new JSONObject(msg);
						// Reports are shown only when "count" is above zero; otherwise the no-data
						// state is shown.
						if(jsonObject.getInt("count") > 0){
							webView.getSettings().setJavaScriptEnabled(true);
							webView.getSettings().setSupportZoom(true);
							webView.getSettings().setBuiltInZoomControls(true);
							webView.getSettings().setUseWideViewPort(true);
							webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
							webView.getSettings().setLoadWithOverviewMode(true);
							webView.loadUrl(jsonObject.getString("report"));
							webView.setWebViewClient(new WebViewClient()
							{
								public boolean shouldOverrideUrlLoading(WebView view, String url)
								{
									view.loadUrl(url);
									return true;
								}
							});
						} else {
							loadNoData();
						}
					} else {
						// Any errcode other than "200" shows the no-network state.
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
