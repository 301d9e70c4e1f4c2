/*
 * Shows a grid of PDF items described by four index-aligned lists taken from the launching Intent.
 * Tapping an unsigned item opens its URL with ACTION_VIEW. Tapping a signed item opens a chooser:
 * online viewing does the same, while download saves the file under dhyt/file/ on external storage
 * and opens it in MuPDFActivity for a result. When MuPDFActivity returns RESULT_OK, this screen
 * passes the returned path and the tapped item's fileId back to its own caller and finishes.
 * fileId is the state shared between the tap handler and onActivityResult.
 */
package com.mellezo.ejianli.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.artifex.mupdf.MuPDFActivity;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.mellezo.R;
import com.mellezo.ejianli.adapter.BaseListAdapter;
import com.mellezo.ejianli.utils.Util;
import com.mellezo.ejianli.utils.UtilVar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 仅用于展示PDF 并且有签名
 * 
 */
public class BasePdfSignListActivity extends BaseActivity {

	/**
	 * urlList, nameList, isSingList and fileIdList are read by the same grid position. urlList
	 * must be present, because initDatas walks it, and the other two need one entry for each
	 * position that can be tapped.
	 */
	private ArrayList<String> urlList;
	private ArrayList<String> nameList;
	private ArrayList<Boolean> isSingList;
	private ArrayList<String> fileIdList;
	private GridView gv;

	private String downPath;
	private Dialog selectDialog;
	/**
	 * Request code that ties the MuPDFActivity launch to its result in onActivityResult.
	 */
	private final int TO_PDF = 0;
	/**
	 * Overwritten on every tap, so onActivityResult always reports the item tapped last.
	 */
	private String fileId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setViewTitle(R.layout.base_img_show);
		this.fetchIntent();
		this.bindViews();
		this.initDatas();
	}

	private void fetchIntent() {
		Intent intent = this.getIntent();
		this.urlList = intent.getStringArrayListExtra("urlList");
		this.nameList = intent.getStringArrayListExtra("nameList");
		this.fileIdList = intent.getStringArrayListExtra("fileIdList");
		this.isSingList = (ArrayList<Boolean>) intent
				.getSerializableExtra("isSingList");
	}

	private void bindViews() {
		this.gv = (GridView) this.findViewById(R.id.gv_base_img_show);
	}

	private void initDatas() {
		// When no names are passed, each URL gets the default name, so nameList.get(position)
		// cannot go out of range. With 3 URLs and a null list, the result is 3 copies of
		// "未命名.pdf", and downloads of those items then share one file path.
		if (this.nameList == null || this.nameList.size() == 0) {
			if (this.nameList == null) {
				this.nameList = new ArrayList<String>();
			}
			for (int i = 0; i < this.urlList.size(); i++) {
				this.nameList.add("未命名.pdf");
			}
		}
		WindowManager wm = this.getWindowManager();
		// Screen size is stored in shared static fields that the adapter reads to size each cell.
		UtilVar.screenWidth = wm.getDefaultDisplay().getWidth();
		UtilVar.screenHeight = wm.getDefaultDisplay().getHeight();
		this.setBaseTitle("pdf展示");
		this.gv.setAdapter(new MyAdapter(BasePdfSignListActivity.this.context,
				this.urlList));
		// The path ends with a slash, so a file name can be appended directly. mkdirs creates any
		// missing parent folders.
		this.downPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/dhyt/file/";
		File file = new File(this.downPath);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes on the path that MuPDFActivity returned, together with the fileId chosen at tap
		// time.
		if (requestCode == TO_PDF && resultCode == RESULT_OK) {
			Intent intent = new Intent();
			intent.putExtra("path", data.getStringExtra("path"));
			intent.putExtra("fileId", this.fileId);
			this.setResult(RESULT_OK, intent);
			this.finish();
		}
	}

	class MyAdapter extends BaseListAdapter<String> {
		/**
		 * A single holder field is reassigned on every getItemView call and is only valid within
		 * that call.
		 */
		ViewHolder viewHolder = null;
		BitmapUtils bitmapUtils;

		public MyAdapter(Context context, List<String> list) {
			super(context, list);
			this.bitmapUtils = new BitmapUtils(context);
			this.bitmapUtils
					.configDefaultLoadingImage(R.drawable.history_pdf);
			this.bitmapUtils
					.configDefaultLoadFailedImage(R.drawable.history_pdf);
		}

		@Override
		public View getItemView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = this.inflater.inflate(R.layout.base_iv, null);
				// Each cell is a third of the screen wide minus 10dp and a third plus 20dp tall.
				// For example, at 1080 px width and 3 px per dp, a cell is 330 px by 420 px.
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(
						UtilVar.screenWidth / 3 - Util.dip2px(this.context, 10),
						UtilVar.screenWidth / 3
								+ Util.dip2px(this.context, 20));
				convertView.setLayoutParams(params);
				this.viewHolder = new ViewHolder();
				this.viewHolder.iv = (ImageView) convertView
						.findViewById(R.id.iv_base);
				this.viewHolder.tv_name = (TextView) convertView
						.findViewById(R.id.base_file_name);
				convertView.setTag(this.viewHolder);
			} else {
				this.viewHolder = (ViewHolder) convertView.getTag();
			}
			final String url = this.list.get(position);
			this.viewHolder.iv.setTag(position);
			final String fileName = BasePdfSignListActivity.this.nameList
					.get(position);
			// The name label is always hidden in this grid.
			this.viewHolder.tv_name.setVisibility(View.GONE);

			// A new listener is set on every bind and captures the final position, url and
			// fileName. A recycled view therefore acts on the item it currently shows.
			this.viewHolder.iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					BasePdfSignListActivity.this.fileId = BasePdfSignListActivity.this.fileIdList
							.get(position);
					boolean isSign = BasePdfSignListActivity.this.isSingList
							.get(position);
					if (isSign) {
						List<String> list = new ArrayList<String>();
						list.add("在线浏览");
						list.add("下载并打开");
						BasePdfSignListActivity.this.selectDialog = Util
								.createSelectDialog(MyAdapter.this.context,
										"选择打开方式", new TypeAdapter(
												MyAdapter.this.context, list),
										new AdapterView.OnItemClickListener() {
											@Override
											public void onItemClick(
													AdapterView<?> parent,
													View view, int postion,
													long id) {
												BasePdfSignListActivity.this.selectDialog
														.dismiss();
												// Index 0 matches the first chooser entry, "在线浏览";
												// every other index means download.
												if (postion == 0) {
													Intent intent = new Intent();
													intent.setAction("android.intent.action.VIEW");
													Uri content_url = Uri
															.parse(url);
													intent.setData(content_url);
													BasePdfSignListActivity.this
															.startActivity(intent);
												} else {
													final Dialog downDialog = Util
															.createProgressDialog(
																	MyAdapter.this.context,
																	"正在下载...");
													downDialog.show();
													HttpUtils httpUtils = new HttpUtils();
													File file = new File(
															BasePdfSignListActivity.this.downPath
																	+ fileName);
													// Deleting any earlier copy first means the download
													// always writes a fresh file, so resuming has
													// nothing to continue from.
													if (file.exists()) {
														file.delete();
													}
													// The two flags turn on resuming and turn off
													// renaming, so the file lands exactly at downPath
													// plus fileName, where MuPDFActivity is told to
													// look.
													httpUtils
															.download(
																	url,
																	BasePdfSignListActivity.this.downPath
																			+ fileName,
																	true, false,
																	new RequestCallBack<File>() {

																		@Override
																		public void onFailure(
																				HttpException error,
																				String message) {
																			downDialog
																					.dismiss();
																			Toast.makeText(
																							MyAdapter.this.context,
																							"下载失败",
																							2000)
																					.show();
																		}

																		@Override
																		public void onSuccess(
																				ResponseInfo<File> response) {
																			downDialog
																					.dismiss();
																			Intent intent = new Intent(
																					MyAdapter.this.context,
																					MuPDFActivity.class);
																			intent.putExtra(
																					"path",
																					BasePdfSignListActivity.this.downPath
																							+ fileName);
																			// Started for a result so that a RESULT_OK from the
																			// viewer can be forwarded by onActivityResult.
																			BasePdfSignListActivity.this
																					.startActivityForResult(
																							intent,
																							TO_PDF);
																		}
																	});
												}
											}
										});
						BasePdfSignListActivity.this.selectDialog.show();
					} else {
						// Unsigned items skip the chooser and go straight to an external viewer,
						// so no result comes back for them.
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						Uri content_url = Uri.parse(url);
						intent.setData(content_url);
						BasePdfSignListActivity.this.startActivity(intent);
					}

				}
			});

			return convertView;
		}

		class ViewHolder {
			ImageView iv;
			TextView tv_name;
		}
	}

	/**
	 * Renders the chooser's text rows, one string per row, recycling row views through their tag.
	 */
	class TypeAdapter extends BaseListAdapter<String> {

		public TypeAdapter(Context context, List<String> list) {
			super(context, list);
		}

		@Override
		public View getItemView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = this.inflater.inflate(R.layout.base_item_tv,
						null);
				viewHolder = new ViewHolder();
				viewHolder.tv = (TextView) convertView
						.findViewById(R.id.tv_base_item_tv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.tv.setText(this.list.get(position));

			return convertView;
		}

		class ViewHolder {
			TextView tv;
		}
	}
}
