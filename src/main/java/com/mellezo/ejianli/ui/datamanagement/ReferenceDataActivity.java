/*
 * Shows a server-provided list of reference documents as a browsable tree. Folders open a nested
 * copy of this screen, and files can be downloaded into a local directory and then opened.
 * onCreate reads the intent extras and the stored project group, then getData sends a GET request
 * whose JSON "msg" field is parsed into RequstResult and shown through MyAdapter. Each file row
 * picks its state by checking whether the file already exists under UtilVar.FILE_PARENT_PATH. The
 * is_from_project flag selects the endpoint and is forwarded to child screens, so nested folders
 * use the same endpoint.
 */
package com.mellezo.ejianli.ui.datamanagement;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.artifex.mupdf.MuPDFActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellezo.R;
import com.mellezo.ejianli.adapter.BaseListAdapter;
import com.mellezo.ejianli.ui.BaseActivity;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.JsonUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.StringUtil;
import com.mellezo.ejianli.utils.ToastUtils;
import com.mellezo.ejianli.utils.Util;
import com.mellezo.ejianli.utils.UtilLog;
import com.mellezo.ejianli.utils.UtilVar;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReferenceDataActivity extends BaseActivity {
	private ListView lv;
	/**
	 * Defaults to "1" in getData when the intent gives none; folder rows always open children with
	 * "2".
	 */
	private String level;
	private String project_group_id;
	private String parent_reference_id;
	/**
	 * Keeps its false default when the intent lacks the extra, because fetchIntent passes the
	 * field itself as the fallback.
	 */
	private boolean is_from_project = false;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewTitleAndLoad(R.layout.base_listview);
		// fetchIntent must run before initData and getData, which read the fields it fills;
		// bindViews must run before getData, because the success callback sets the adapter on lv.
		fetchIntent();
		bindViews();
		bindListener();
		initData();
		getData();
	}

	private void initData() {
		// A child screen is titled with the parent folder's name; the top level falls back to a
		// fixed heading.
		if (StringUtil.isNullOrEmpty(title)) {
			setBaseTitle("技术文件");
		} else {
			setBaseTitle(title);
		}
	}

	@Override
	public void onReloadClick() {
		super.onReloadClick();
		getData();
	}

	/**
	 * Expects a JSON body holding string fields "errcode" and "msg", where msg is itself JSON
	 * containing a "references" array.
	 */
	private void getData() {
		loadStart();
		Util.createProgressDialog(context, null);

		// The token comes from shared preferences and is null when none was stored.
		String token = SpUtils.getInstance(context).get("token", null);
		String url;
		if (is_from_project) {
			url = ConstantUtils.getReferences;
		} else {
			url = ConstantUtils.getRefAdminLists;
		}
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		params.addQueryStringParameter("system", "0");
		// The default is written back to the field, so a reload through onReloadClick sends the
		// same level.
		if (StringUtil.isNullOrEmpty(level)) {
			level = "1";
		}
		params.addQueryStringParameter("level", level);

		if (is_from_project) {
			params.addQueryStringParameter("project_group_id", project_group_id);
		}
		// Omitted when absent, so the top-level request carries no parent filter.
		if (!StringUtil.isNullOrEmpty(parent_reference_id))
			params.addQueryStringParameter("parent_reference_id",
					parent_reference_id);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(HttpException error, String errorMsg) {
						// Any transport failure shows the no-network state, whose reload action
						// calls getData again.
						UtilLog.e("tag", "返回错误" + errorMsg);
						loadNonet();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						UtilLog.e("tag", responseInfo.result);
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							// getString throws JSONException when either key is missing, which
							// lands in the no-network state below.
							String errcode = json.getString("errcode");
							String msg = json.getString("msg");
							loadSuccess();
							// Only "200" counts as success; any other code shows msg as a toast
							// and then the empty state.
							if (errcode.equals("200")) {
								RequstResult requstResult = JsonUtils.ToGson(msg, RequstResult.class);
								// A null or empty list shows the empty state instead of setting an
								// adapter.
								if(requstResult.references!=null && requstResult.references.size()>0){
									lv.setAdapter(new MyAdapter(context, requstResult.references));
								}else{
									loadNoData();
								}
							}else{
								ToastUtils.shortgmsg(context, msg);
								loadNoData();
							}

						} catch (JSONException e) {
							e.printStackTrace();
							loadNonet();
						}
					}

				});
	}

	private void bindListener() {
	}

	private void bindViews() {
		lv = (ListView) findViewById(R.id.lv_base_listview);
	}

	private void fetchIntent() {
		Intent intent = getIntent();
		level = intent.getStringExtra("level");
		is_from_project = intent.getBooleanExtra("is_from_project",
				is_from_project);
		parent_reference_id = intent.getStringExtra("parent_reference_id");
		title = intent.getStringExtra("title");
		project_group_id = SpUtils.getInstance(context).get("project_group_id",
				null);
	}

	/**
	 * Both paths are made canonical first, so ".." segments in a server-supplied url are resolved
	 * before comparing. The base gets a trailing separator, so base "/x/files" does not match
	 * "/x/files2/a". A resolution error returns false, which callers treat as outside.
	 */
	private boolean isInsideFileParent(String path) {
		try {
			String base = new java.io.File(UtilVar.FILE_PARENT_PATH).getCanonicalPath();
			String target = new java.io.File(path).getCanonicalPath();
			return target.startsWith(base.endsWith(java.io.File.separator) ? base
					: base + java.io.File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Field names must match the server's JSON keys for the mapping in JsonUtils.ToGson.
	 */
	class RequstResult implements Serializable {
		public List<File> references;

		class File implements Serializable {
			public String reference_id;
			public String name;
			public String url;
			/**
			 * 0 marks a folder; any other value is handled as a file.
			 */
			public int is_file;
			public String parent_reference_id;
			public int level;
		}
	}

	class MyAdapter extends BaseListAdapter<RequstResult.File> {

		public MyAdapter(Context context, List<RequstResult.File> list) {
			super(context, list);
		}

		@Override
		public View getItemView(final int position, View convertView,
				ViewGroup parent) {
			// Recycled rows keep their holder in the view tag, so each branch below resets the
			// visibility and listeners that the other kind of row may have set.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getApplicationContext(),
						R.layout.item_reference_data, null);

				holder.iv_file_icon = (ImageView) convertView
						.findViewById(R.id.iv_file_icon);
				holder.tv_reference_data = (TextView) convertView
						.findViewById(R.id.tv_reference_data);
				holder.iv_right_icon = (ImageView) convertView
						.findViewById(R.id.iv_right_icon);
				holder.tv_look = (TextView) convertView
						.findViewById(R.id.tv_look);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final RequstResult.File file = list.get(position);

			if (file.is_file == 0) {
				holder.iv_file_icon.setImageResource(R.drawable.reference_folder_red);
				holder.iv_right_icon.setVisibility(View.VISIBLE);
				holder.iv_right_icon.setImageResource(R.drawable.right_arrow);
				// Clears a download listener left on a recycled file row.
				holder.iv_right_icon.setOnClickListener(null);
				holder.iv_right_icon.setClickable(false);
				holder.tv_look.setVisibility(View.GONE);
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								ReferenceDataActivity.class);
						// Always "2", so folders at any depth request level 2.
						intent.putExtra("level", "2");
						intent.putExtra("is_from_project", is_from_project);
						intent.putExtra("parent_reference_id", file.reference_id);
						intent.putExtra("title", file.name);
						startActivity(intent);
					}
				});
			} else {
				holder.iv_file_icon.setImageResource(R.drawable.reference_file_pic);
				// Removes folder navigation left on a recycled row.
				convertView.setOnClickListener(null);
				// 判断该文件是否已经下载完毕
				holder.iv_right_icon
						.setImageResource(R.drawable.reference_data_download);
				// The local copy lives at FILE_PARENT_PATH + "/" + url; for url "docs/a.pdf" that
				// is FILE_PARENT_PATH/docs/a.pdf. The view action appears only when that path
				// stays inside the directory and already exists.
				if (isInsideFileParent(UtilVar.FILE_PARENT_PATH + "/" + file.url)
						&& Util.isFilePathExist(UtilVar.FILE_PARENT_PATH + "/"
						+ file.url)) {
					// 证明已经下载过了
					holder.tv_look.setVisibility(View.VISIBLE);
					holder.iv_right_icon.setVisibility(View.GONE);
				} else {
					// 没有下载过
					holder.tv_look.setVisibility(View.GONE);
					holder.iv_right_icon.setVisibility(View.VISIBLE);
				}
				// 点击下载
				holder.iv_right_icon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 下载
						HttpUtils httpUtils = new HttpUtils();
						// The directory is created on demand before the first download.
						java.io.File file1 = new java.io.File(UtilVar.FILE_PARENT_PATH);
						if (!file1.exists()) {
							file1.mkdirs();
						}
						final String downPath = UtilVar.FILE_PARENT_PATH + "/"
								+ file.url;
						// A url resolving outside the directory gets the network-error toast and
						// no download.
						if (!isInsideFileParent(downPath)) {
							ToastUtils.shortgmsg(context, context.getResources()
									.getString(R.string.net_error));
							return;
						}
						java.io.File file2 = new java.io.File(downPath);
						// An existing copy is deleted so the download writes a fresh file.
						if (file2.exists()) {
							file2.delete();
						}
						final Dialog dialog = Util.createProgressDialog(context, "正在下载...");
						dialog.show();
						// file.url serves both as the download source and as the relative local
						// path.
						httpUtils.download(file.url, downPath, true, false,
								new RequestCallBack<java.io.File>() {

									@Override
									public void onStart() {
									}

									@Override
									public void onLoading(long total,
											long current, boolean isUploading) {
									}

									@Override
									public void onFailure(HttpException error,
											String msg) {
										dialog.dismiss();
										ToastUtils
												.shortgmsg(
														context,
														context.getResources()
																.getString(
																		R.string.net_error));
									}

									@Override
									public void onSuccess(ResponseInfo<java.io.File> responseInfo) {
										UtilLog.e("tag", "当前下载的path" + downPath);
										dialog.dismiss();
										// Re-runs getItemView, so the existence check now shows
										// the view action for this row.
										notifyDataSetChanged();
									}
								});
					}
				});
				holder.tv_look.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Codes 3, 5 and 7 hand the downloaded file to an external app by MIME
						// type, and 4 opens it in MuPDFActivity.
						int type = Util.getFileType(file.url);
						final String downPath;
						downPath = UtilVar.FILE_PARENT_PATH + "/" + file.url;
						if (type == 3) {// word
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.addCategory(Intent.CATEGORY_DEFAULT);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							Uri uri = Uri.fromFile(new java.io.File(downPath));
							intent.setDataAndType(uri, "application/msword");
							Util.openSanfangIntent(context, intent);

						} else if (type == 5) {// excel
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.addCategory(Intent.CATEGORY_DEFAULT);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							Uri uri = Uri.fromFile(new java.io.File(downPath));
							intent.setDataAndType(uri,
									"application/vnd.ms-excel");
							Util.openSanfangIntent(context, intent);

						} else if (type == 7) {// cad
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.addCategory(Intent.CATEGORY_DEFAULT);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							Uri uri = Uri.fromFile(new java.io.File(downPath));
							intent.setDataAndType(uri, "application/x-autocad");
							Util.openSanfangIntent(context, intent);
						} else if (type == 4) {// pdf
							// 打开pdf文件
							Intent intent = new Intent(context,
									MuPDFActivity.class);
							intent.putExtra("path", downPath);
							intent.putExtra("pdf_name", file.name);
							intent.putExtra("is_executer", "0");
							startActivity(intent);
						} else {
							// Any other type opens the remote url itself rather than the
							// downloaded copy.
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							Uri content_url = Uri.parse(file.url);
							intent.setData(content_url);
							Util.openSanfangIntent(context, intent);
						}
					}
				});
			}

			// Set for both folder and file rows.
			holder.tv_reference_data.setText(file.name);
			return convertView;
		}
	}

	/**
	 * Caches a row's child views in its tag so getItemView skips findViewById when a row is
	 * recycled.
	 */
	static class ViewHolder {
		private ImageView iv_file_icon;
		private TextView tv_reference_data;
		private ImageView iv_right_icon;
		private TextView tv_look;
	}

}
