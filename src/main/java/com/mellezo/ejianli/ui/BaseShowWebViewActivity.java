/*
 * Shows the web page whose URL and title arrive as the "url" and "title" extras, with JavaScript,
 * built-in zoom and a wide viewport turned on. A WebChromeClient drives a progress bar that
 * appears while the page loads and is removed at 100 percent. onCreate calls bindListeners before
 * initDatas, so the client is in place before loadUrl starts the load and catches its first
 * progress events.
 */
package com.mellezo.ejianli.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.mellezo.R;

public class BaseShowWebViewActivity extends  BaseActivity{
  private String  url;
	private WebView wv;
	private ProgressBar pb;
	private String title;


	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setViewTitleAndLoad(R.layout.base_webview);
		fetchIntent();
		bindViews();
		bindListeners();
		initDatas();
	}
	private void bindViews() {
		pb=(ProgressBar) findViewById(R.id.pb_base_webview);
		wv=(WebView) findViewById(R.id.wv_base_webview);
	}
	private void fetchIntent() {
		Intent intent=getIntent();
		url = intent.getStringExtra("url");
		title=intent.getStringExtra("title");
	}
	private void initDatas() {
		
		// The title comes from the caller's extra; BasePDFActivity-style callers such as the file
		// list pass a fixed "网页浏览".
		setBaseTitle(title);
		WebSettings  setting=wv.getSettings();
		setting.setJavaScriptEnabled(true);
		wv.loadUrl(url);
		setting.setBuiltInZoomControls(true);// 启用webview内置缩放控件
		setting.setSupportZoom(true);// 设置支持缩放
		setting.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);// 默认缩放比例
		setting.setUseWideViewPort(true);// 设置此属性，可任意比例缩放。大视图模式
		
		
	}
	
	
	private void bindListeners(){
		
		// Progress values from the client range from 0 to 100.
		wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// 100 means loading is finished, so the bar is removed from layout. Lower values
				// update the bar and re-show it when it is not VISIBLE.
				if (newProgress == 100) {
					pb.setVisibility(View.GONE);// 加载完网页进度条消失
				} else {
					if (View.VISIBLE != pb.getVisibility()) {
						pb.setVisibility(View.VISIBLE);// 开始加载网页时显示进度条
					}
					pb.setProgress(newProgress);// 设置进度值
				}
				super.onProgressChanged(view, newProgress);
			}

		});
	}
}
