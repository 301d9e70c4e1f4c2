/*
 * Shows, adds, annotates and removes the pictures of one template item, then hands the edited list
 * back to the caller. The picture list starts from the serialized "myFiles" extra or, when that is
 * empty and an id is present, from a server fetch. New pictures come from the album or camera as
 * copied local files. PicAdapter renders each entry with an editable description that
 * MyTextWatcher writes straight into the list. Removing a picture whose path starts with "http"
 * queues its id in delete_ids. Submit first sends one DELETE for the queued ids and only then
 * returns the list with setResult.
 */
package com.mellezo.ejianli.ui.siteManagement;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellezo.R;
import com.mellezo.ejianli.bean.SceneTaskInfoMimes;
import com.mellezo.ejianli.bean.SceneTaskInfoMimes.SceneFile;
import com.mellezo.ejianli.bean.SceneTemlateDes;
import com.mellezo.ejianli.bean.SceneTemlateDes.ImageData;
import com.mellezo.ejianli.bean.TemAddPicInfo;
import com.mellezo.ejianli.listener.DialogButtonOnClickListener;
import com.mellezo.ejianli.ui.BaseActivity;
import com.mellezo.ejianli.ui.PicFullScreenShowActivity;
import com.mellezo.ejianli.utils.AlbumUtils;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.JsonUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.ToastUtils;
import com.mellezo.ejianli.utils.Util;
import com.mellezo.ejianli.utils.UtilLog;
import com.mellezo.ejianli.utils.UtilVar;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TempleteAddPicActivity extends BaseActivity implements Serializable{
	private ListView lv_add_pic;
	private ImageView iv_add_pic;
	private TextView tv_submit;
	private PicAdapter picAdapter;
	/**
	 * Shared backing list for PicAdapter; entries are edited in place by the row text watchers and
	 * removed by the row delete buttons.
	 */
	private ArrayList<TemAddPicInfo> piclist=new ArrayList<TemAddPicInfo>();
	/**
	 * Server ids of removed pictures, collected across deletions and sent together on submit;
	 * entries without an "http" path never add an id here.
	 */
	private ArrayList<Integer> delete_ids=new ArrayList<Integer>();
	/**
	 * Read from the intent with default -1 and echoed back unchanged in the result, so the caller
	 * can match the result to its own item.
	 */
	private int groupPosition;
	private int childPosition;
	private String token;
	private String scene_task_info_id;
	List<SceneTemlateDes.ImageData> myFiles;
	/**
	 * When true, the add and submit controls are hidden, descriptions are disabled and delete
	 * buttons are gone.
	 */
	private boolean onlylook;
	/**
	 * Only "2" changes behaviour: then every picture must have a non-empty description before the
	 * list is returned.
	 */
	private String checked;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewTitleAndLoad(R.layout.activity_templete_add_pic);
		fetchIntent();
		bindViews();
		bindListener();
		initData();
		if (myFiles!=null&&myFiles.size()>0){
			for (int i=0;i<myFiles.size();i++){
				ImageData imageData=myFiles.get(i);
				TemAddPicInfo image=new TemAddPicInfo();
				// Entries built from myFiles get path and content only, with no pic_id.
				image.path=imageData.path;
				image.content=imageData.content;
				piclist.add(image);
			}
			picAdapter=new PicAdapter();
			lv_add_pic.setAdapter(picAdapter);

		}else if (scene_task_info_id!=null){
			getData();
		}
	}
	/**
	 * 获取文件
	 */
	private void getData(){
		// GET with the stored token as Authorization header; the reply carries errcode and a msg
		// string that is parsed again as SceneTaskInfoMimes JSON.
		String url= ConstantUtils.getSceneTaskInfoMimes;
		HttpUtils httpUtils=new HttpUtils();
		RequestParams params=new RequestParams();
		params.addHeader("Authorization", token);
		params.addQueryStringParameter("scene_task_info_id", scene_task_info_id);
		loadStart();
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				loadSuccess();
				UtilLog.e("tag", responseInfo.result.toString());
				try {
					JSONObject json=new JSONObject(responseInfo.result.toString());
					String str=json.getString("errcode");
					String msg=json.getString("msg");
					// errcode is compared as the string "200"; any other value shows the no-data
					// state and leaves the list as it was.
					if (str.equals("200")) {
						SceneTaskInfoMimes sceneTaskInfoMimes=JsonUtils.ToGson(msg, SceneTaskInfoMimes.class);
						List<SceneFile> files=sceneTaskInfoMimes.files;
						for (int i=0;i<files.size();i++){
							TemAddPicInfo image=new TemAddPicInfo();
							image.path=files.get(i).mime;
							image.content=files.get(i).content;
							// The server id is kept so a later removal of this entry can queue it
							// in delete_ids.
							image.pic_id=files.get(i).scene_task_info_mime_id;
							piclist.add(image);
						}
						if (myFiles!=null&&myFiles.size()>0){
							for (int i=0;i<myFiles.size();i++){
								ImageData imageData=myFiles.get(i);
								TemAddPicInfo image=new TemAddPicInfo();
								image.path=imageData.path;
								image.content=imageData.content;
								piclist.add(image);
							}
							picAdapter=new PicAdapter();
							lv_add_pic.setAdapter(picAdapter);

						}
						// A fresh adapter is set so the list shows the entries just appended.
						picAdapter=new PicAdapter();
						lv_add_pic.setAdapter(picAdapter);
					}else {
						loadNoData();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					loadNoData();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				loadNonet();
				ToastUtils.imgmsg(context, "请检查网络", false);
			}
		});
	}
	/**
	 * In look-only mode the add button and submit button are hidden, so no picture can be added or
	 * returned.
	 */
	private void initData() {
		setBaseTitle("图片");
		if (onlylook==true){
			iv_add_pic.setVisibility(View.GONE);
			tv_submit.setVisibility(View.GONE);
		}
	}

	/**
	 * Request codes that tell album results from camera results in onActivityResult.
	 */
	private static final int TO_XIANGCE=0;
	private static final int TO_ZHAOXIANGJI=1;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picks are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case TO_XIANGCE: {
				// A null path means nothing could be resolved from the returned intent, so nothing
				// is added.
				String path = AlbumUtils.getAlbumPath(data, context);
				if(path!=null){
					String oldfilename = new File(path).getName();
					// Suffix is the text after the last dot, e.g. "IMG_1.jpg" gives "jpg"; with no
					// dot, lastIndexOf returns -1 and the whole name is used.
					String suffix = oldfilename.substring(oldfilename.lastIndexOf(".")+1);
					String Father =  path.substring(0, path.lastIndexOf("/"));

					// The copy is named by the current millisecond time plus the suffix inside
					// UtilVar.COYP_IMG, and the list stores the copy's path, not the original.
					String newfilename =  System.currentTimeMillis() + "." + suffix;
					String newpath = UtilVar.COYP_IMG + "/" + newfilename;
					//复制文件 
					Util.copyFile(path,newpath);
					// The new entry has no content or pic_id; its description is filled later
					// through the row text box.
					TemAddPicInfo imageData=new TemAddPicInfo();
					imageData.path=newpath;
					piclist.add(imageData);
					picAdapter.notifyDataSetChanged();
				}
				break;
			}
			case TO_ZHAOXIANGJI: {
				// Same handling as the album case, with the path taken from the camera result.
				String path = AlbumUtils.getPhoto(data, context);
				if(path!=null){						
					String oldfilename = new File(path).getName();
					String suffix = oldfilename.substring(oldfilename.lastIndexOf(".")+1);
					String Father =  path.substring(0, path.lastIndexOf("/"));
					
					String newfilename =  System.currentTimeMillis() + "." + suffix;
					String newpath = UtilVar.COYP_IMG + "/" + newfilename;
					//复制文件 
					Util.copyFile(path,newpath);
					TemAddPicInfo xiangjiData=new TemAddPicInfo();
					xiangjiData.path=newpath;
					piclist.add(xiangjiData);
					picAdapter.notifyDataSetChanged();
				}

				break;
			}
			}
			
		}
		
	}

	private void bindListener() {
		iv_add_pic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showImagePicker();
			}
		});
		// All three values of checked follow the same path here: the list must not be empty, and
		// pending server deletions go first; the checked rule is applied inside deleteLocalFiles.
		tv_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("1".equals(checked)) {
					if (piclist!=null&&piclist.size()>0) {
						if (delete_ids!=null&&delete_ids.size()>0) {
							// deleteSceneFiles calls deleteLocalFiles only after the server
							// reports success, so the result is returned after the deletion, not
							// before.
							deleteSceneFiles();
						}else {
							deleteLocalFiles();
						}
					}else {
						ToastUtils.shortgmsg(context, "必须选择上传照片");
					}
				} else if ("2".equals(checked)) {
					if (piclist!=null&&piclist.size()>0) {
						if (delete_ids!=null&&delete_ids.size()>0) {
							deleteSceneFiles();
						}else {
							deleteLocalFiles();
						}
					}else {
						ToastUtils.shortgmsg(context, "必须选择上传照片");
					}
				}else {
					if (piclist!=null&&piclist.size()>0) {
						if (delete_ids!=null&&delete_ids.size()>0) {
							deleteSceneFiles();
						}else {
							deleteLocalFiles();
						}
					}else {
						ToastUtils.shortgmsg(context, "必须选择上传照片");
					}
				}
		
			}
		});
	}
	
	/**
	 * Copies every entry into replylist and, only when checked is "2", counts entries whose
	 * content is null or empty. Example: checked "2", three pictures, one blank, so sum is 1, a
	 * toast is shown and the activity stays open.
	 */
	private  void  deleteLocalFiles(){
		List<TemAddPicInfo> replylist = new ArrayList<TemAddPicInfo>();
		int sum = 0;
		for (int i = 0; i < piclist.size(); i++) {
			if (piclist.get(i).content==null||"".equals(piclist.get(i).content)) {
				if ("2".equals(checked)) {
					sum = sum +1;
				} 
				
			}
			replylist.add(piclist.get(i));
			
		}
		if (sum==0) {
			// The launching intent is reused as the result, so its original extras come back too,
			// together with the positions and the list.
			Intent intent = getIntent();
			intent.putExtra("groupPosition", groupPosition);
			intent.putExtra("childPosition", childPosition);
			UtilLog.e("tag", "照片信息"+JsonUtils.toJSonStr(replylist));
			intent.putExtra("piclist", (Serializable) replylist);
			setResult(RESULT_OK, intent);
			TempleteAddPicActivity.this.finish();
		}else {
			ToastUtils.shortgmsg(context, "描述不能为空");
		}
		
	}

	/**
	 * Sends the queued ids as a JSON array in the "mime_ids" query parameter, e.g. [12,15], with a
	 * DELETE request. The progress dialog is dismissed in both callbacks.
	 */
	private void deleteSceneFiles(){
		String url= ConstantUtils.deleteSceneFiles;
		HttpUtils httpUtils=new HttpUtils();
		RequestParams params=new RequestParams();
		params.addHeader("Authorization", token);
		params.addQueryStringParameter("mime_ids", JsonUtils.toJSonStr(delete_ids));
		final Dialog dialog = Util.createProgressDialog(context, "正在删除");
		Util.showDialog(dialog, context);
		httpUtils.send(HttpRequest.HttpMethod.DELETE, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog.dismiss();
				UtilLog.e("tag", responseInfo.result.toString());
				try {
					JSONObject json=new JSONObject(responseInfo.result.toString());
					String str=json.getString("errcode");
					json.getString("msg");
					// Only errcode "200" lets the submit continue to deleteLocalFiles; otherwise a
					// toast is shown and the activity stays open.
					if (str.equals("200")) {
						ToastUtils.shortgmsg(context, "删除成功");
						deleteLocalFiles();
					} else {
						ToastUtils.shortgmsg(context, "删除失败");
						loadNoData();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}

			@Override
			public void onFailure(HttpException e, String s) {
				dialog.dismiss();
				ToastUtils.imgmsg(context, "请检查网络", false);
			}
				
		});
	}

	/**
	 * Offers album or camera; both answers start an activity for result and are handled in
	 * onActivityResult by their request code.
	 */
	private void showImagePicker() {
		
		Util.showDialog(context, "选择图片方式", "相册", "拍照", new DialogButtonOnClickListener() {
			
			@Override
			public void onClick(View v) {
				//打开相册   	
				Intent intent = new Intent(Intent.ACTION_PICK, null); 
				intent.setDataAndType( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"); 
				startActivityForResult(intent, TO_XIANGCE); 
		
			}
		}, new DialogButtonOnClickListener() {
			
			@Override
			public void onClick(View v) {
			//拍照
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
					//打开相机
					Intent intent =new Intent("android.media.action.IMAGE_CAPTURE");
					startActivityForResult(intent, TO_ZHAOXIANGJI);
				}else{
					ToastUtils.shortgmsg(context, "SD卡不可用！");
				}
			
			}
		});
	}

	private void bindViews() {
		iv_add_pic=(ImageView) findViewById(R.id.iv_add_pic);
		lv_add_pic=(ListView) findViewById(R.id.lv_add_pic);
		tv_submit=(TextView) findViewById(R.id.tv_submit);
		picAdapter=new PicAdapter();
		lv_add_pic.setAdapter(picAdapter);
	}

	private void fetchIntent() {
		groupPosition = getIntent().getIntExtra("groupPosition", -1);
		childPosition = getIntent().getIntExtra("childPosition", -1);
		// The token comes from shared preferences and is null when none is stored.
		token=SpUtils.getInstance(context).get("token",null);
		scene_task_info_id=getIntent().getStringExtra("scene_task_info_id");
		// Unchecked cast of the serialized extra; it is null when the caller passed none.
		myFiles=(List<ImageData>) getIntent().getSerializableExtra("myFiles");
		onlylook=getIntent().getBooleanExtra("onlylook", false);
		checked=getIntent().getStringExtra("checked");
		UtilLog.e("tag", checked+"--checked");
	}
	/**
	 * One watcher per row holder; its position is updated each time a recycled row is rebound, so
	 * typing writes into the entry the row currently shows.
	 */
	class MyTextWatcher implements TextWatcher{
		private int mPosition;

		public void updatePosition(int position) {
			mPosition = position;
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Also fires when getView calls setText, writing the same text back; this is why the
			// position must be updated before setText, or a recycled row would overwrite its
			// previous entry.
			piclist.get(mPosition).content = s.toString();
		}
		
	}
	static class PicHolder{
		public ImageView iv_pic;
		public ImageView iv_delete_pic;
		public EditText et_content;
		public MyTextWatcher mTextWatcher;
		public void updatePosition(int position) {
			mTextWatcher.updatePosition(position);
		}
	}
	private class PicAdapter extends BaseAdapter{
		BitmapUtils bitmapUtils=new BitmapUtils(context);
		/**
		 * Position of the row whose text box last received a touch-up, or -1; used to give focus
		 * back to that row after rebinding.
		 */
		private int mTouchItemPosition = -1;
		@Override
		public int getCount() {
			return piclist.size();
		}

		@Override
		public Object getItem(int position) {
			return piclist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			PicHolder holder;
			// New rows inflate the layout and attach a watcher once; recycled rows only move their
			// existing watcher to the new position.
			if (convertView==null) {
				holder=new PicHolder();
				convertView=View.inflate(context, R.layout.item_tem_add_pic, null);
				holder.et_content=(EditText) convertView.findViewById(R.id.et_content);
				holder.iv_pic=(ImageView) convertView.findViewById(R.id.iv_pic);
				holder.iv_delete_pic=(ImageView) convertView.findViewById(R.id.iv_delete_pic);
				holder.mTextWatcher=new MyTextWatcher();
				holder.et_content.addTextChangedListener(holder.mTextWatcher);
				holder.mTextWatcher.updatePosition(position);
				convertView.setTag(holder);
			}else {
				holder = (PicHolder) convertView.getTag();
				holder.updatePosition(position);
			}
			
			/**
			 * 防止item错乱
			 */
			holder.et_content.setTag(position);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.ic_photo_loading);
			bitmapUtils.configDefaultLoadingImage(R.drawable.ic_photo_loading);
			bitmapUtils.getBitmapFileFromDiskCache(piclist.get(position).path);
			// Loads the local file or URL into the row, with the placeholder drawable shown while
			// loading and on failure.
			bitmapUtils.display(holder.iv_pic, piclist.get(position).path);
			if (onlylook==true) {
				holder.et_content.setEnabled(false);
			}else {
				holder.et_content.setEnabled(true);
			}
			if (piclist.get(position).content!=null) {
				// setText with null content shows an empty box.
				holder.et_content.setText(piclist.get(position).content);
			}else {
				holder.et_content.setText(piclist.get(position).content);
			}
			if (onlylook==true) {
				holder.iv_delete_pic.setVisibility(View.GONE);
			}else {
				holder.iv_delete_pic.setVisibility(View.VISIBLE);
			}
			
			holder.iv_delete_pic.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Util.showDialog(context, "是否删除", "否", "是", 
							new DialogButtonOnClickListener() {
								@Override
								public void onClick(View v) {
								}
							}, 
							new DialogButtonOnClickListener() {
								@Override
								public void onClick(View v) {
									// Only "http" paths are queued for server deletion; other
									// entries are just dropped from the list. position is the one
									// captured when this row was bound.
									if (piclist.get(position).path.startsWith("http")) {
										delete_ids.add(Integer.parseInt(piclist.get(position).pic_id));
									}
									piclist.remove(position);
									if (picAdapter!=null) {
										picAdapter.notifyDataSetChanged();
									}
								}
					});
				}
			});
			holder.et_content.setOnTouchListener(new View.OnTouchListener() {
	            @SuppressLint("ClickableViewAccessibility")
				@Override
	            public boolean onTouch(View v, MotionEvent event) {
	                // Records which row was touched so focus can be restored after the list
	                // redraws.
	                if (event.getAction() == MotionEvent.ACTION_UP) {
	                    mTouchItemPosition = (Integer) v.getTag();
	                }
	                // While the box can scroll, the parent list is told not to intercept, so a
	                // drag scrolls the text instead of the list; the hold is released on touch-up.
	                if (v.getId() == R.id.et_content && canVerticalScroll((EditText) v)) {
	                    v.getParent().requestDisallowInterceptTouchEvent(true);
	                    if (event.getAction() == MotionEvent.ACTION_UP) {
	                        v.getParent().requestDisallowInterceptTouchEvent(false);
	                    }
	                }
	                // Returning false lets the EditText handle the touch normally.
	                return false;
	            }
	        });
			// Only the last touched row regains focus, with the cursor moved to the end; other
			// rows clear focus so a recycled row does not keep focus for a different entry.
			if (mTouchItemPosition == (Integer) holder.et_content.getTag()){
	            holder.et_content.requestFocus();                               //获取焦点
	            holder.et_content.setSelection(holder.et_content.getText().length());    //将光标移至文字末尾
	        }else {
	        	holder.et_content.clearFocus();
	        }
			holder.iv_pic.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the full-screen viewer with a one-item list holding this picture's
					// path.
					Intent intent=new Intent(context, PicFullScreenShowActivity.class);
					ArrayList<String> imgPath=new ArrayList<String>();
					imgPath.add(piclist.get(position).path);
					intent.putExtra("imgPath", imgPath);
					startActivity(intent);
				}
			});
			return convertView;
		}
		
	}
	/**
	 * Compares the text layout height with the visible height. Example: layout 300, visible 200,
	 * difference 100; at scrollY 0 the check 0 < 99 is true, and at scrollY 99 the check 99 > 0 is
	 * true. Text shorter than the box, e.g. a difference of -50, gives false at scrollY 0.
	 */
	private boolean canVerticalScroll(EditText editText) {
        //滚动的距离
        int scrollY = editText.getScrollY();
        //文本内容的总高度
        int scrollRange = editText.getLayout().getHeight();
        //控件可见区域的高度
        int scrollExtent = editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom();
        //可滚动的高度差
        int scrollDifference = scrollRange - scrollExtent;
        
        if (scrollDifference == 0) {
            return false;
        }
        return (scrollY > 0) || (scrollY < scrollDifference - 1);
    }

}
