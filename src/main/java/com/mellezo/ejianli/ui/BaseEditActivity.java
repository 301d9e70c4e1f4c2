package com.mellezo.ejianli.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.mellezo.R;
import com.mellezo.ejianli.utils.StringUtil;

/**
 * Generic text editor. It is driven by the isEditable, content and title extras and returns the
 * edited text as "content" with RESULT_OK.
 */
public class BaseEditActivity extends BaseActivity {

	private EditText et;

	private boolean isEditable = false;

	private String content;

	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setViewTitleAndLoad(R.layout.base_edittext);
		this.fetchIntent();
		this.bindViews();
		this.initDatas();
	}

	private void fetchIntent() {
		Intent intent = this.getIntent();
		this.isEditable = intent.getBooleanExtra("isEditable", false);
		this.content = intent.getStringExtra("content");
		this.title = intent.getStringExtra("title");
	}

	private void initDatas() {
		this.et.setEnabled(this.isEditable);
		this.et.setText(this.content);
		this.setBaseTitle(this.title);
		if (this.isEditable) {
			// The done button appears only in edit mode. A read-only screen never sets a result.
			this.setRight1Text("完成");
		}
	}

	private void bindViews() {
		this.et = (EditText) this.findViewById(R.id.et_base_edittext);
	}

	@Override
	public void onRight1Click() {
		super.onRight1Click();
		// Empty text is rejected, so a successful result always carries non-empty content.
		if (StringUtil.isNullOrEmpty(this.et.getText().toString())) {
			Toast.makeText(BaseEditActivity.this.context, "编辑的内容不能为空", 2000)
					.show();
		} else {
			Intent intent = new Intent();
			intent.putExtra("content", (this.et.getText().toString()));
			this.setResult(RESULT_OK, intent);
			this.finish();
		}
	}

}
