/*
 * Lets the user edit an existing attendance record: its comment text and up to four photos shown
 * in fixed slots. Images passed in the launching intent fill the slots in order. Tapping a slot
 * opens the gallery or camera, and the result replaces that slot; a long press clears it. Newly
 * chosen files are tracked per slot in newImgs and collected in imgList for upload, and clearing a
 * slot that held a passed-in image adds that image's id to delImgs. Commit sends all of this in
 * one multipart request, and the chooseImage field carries the tapped slot over to
 * onActivityResult.
 */
package com.mellezo.ejianli.ui.dynamicmanagement;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lidroid.xutils.BitmapUtils;
import com.mellezo.R;
import com.mellezo.ejianli.bean.AttendanceDetails;
import com.mellezo.ejianli.listener.DialogButtonOnClickListener;
import com.mellezo.ejianli.ui.BaseActivity;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.MultipartRequest;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.ToastUtils;
import com.mellezo.ejianli.utils.Util;
import com.mellezo.ejianli.utils.UtilLog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Registered as both the click and the long-click listener of each photo slot; click handling
 * comes through BaseActivity, whose onClick is overridden below.
 */
public class CheckOnWorkChangeActivity extends BaseActivity implements View.OnLongClickListener {
    /**
     * Id of the record being edited, sent unchanged as attendance_detail_id on commit.
     */
    String attendance_detail_id;
    private Button bt_commit;
    private EditText et_out_mark;
    private ImageView iv_photo_1;
    private ImageView iv_photo_2;
    private ImageView iv_photo_3;
    private ImageView iv_photo_4;
    private ImageView iv_back;
    private Uri selectedImage;
    /**
     * Images already stored for the record, in slot order: index 0 belongs to slot 1, and so on up
     * to index 3 for slot 4. bindViews dereferences this list, so the caller must supply it.
     */
    List<AttendanceDetails.MsgBean.DetailsBean.ImgsBean> imgs;
    /**
     * Files sent as the "imgs" part on commit; it holds at most one file per slot, because each
     * new file for a slot first removes that slot's previous file.
     */
    List<File> imgList = new ArrayList<>();
    /**
     * Maps a slot number (1 to 4) to the new file chosen for it, so that a later pick or delete
     * for that slot can find the old file and remove it from imgList.
     */
    Map<Integer, File> newImgs = new HashMap<>();
    private String picturePath;
    /**
     * Slot (1 to 4) that upImage draws into and that a picked image is stored under; onClick sets
     * it before a picker opens, and it is read back when the result arrives.
     */
    private int chooseImage;
    /**
     * Ids of server images the user cleared, sent in their toString form on commit.
     */
    List<String> delImgs = new ArrayList<>();
    /**
     * Comment passed in by the caller; it pre-fills the text box, and when it is non-null, commit
     * always sends the comment field.
     */
    String comment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_check_on_work_change, R.id.ll_personnel_title, R.id.tv_title_personnel);
        // fetchIntent must run before bindViews, which reads imgs and comment to fill the slots
        // and the text box.
        fetchIntent();
        bindViews();
        bindListeners();
    }

    private void fetchIntent() {
        Intent intent = getIntent();
        // The list arrives as a Serializable extra; if the extra is missing, imgs is null.
        imgs = (List<AttendanceDetails.MsgBean.DetailsBean.ImgsBean>) getIntent().getSerializableExtra("imgs");
        attendance_detail_id = intent.getStringExtra("attendance_detail_id");
        comment = intent.getStringExtra("comment");

    }

    private void bindViews() {
        bt_commit = (Button) findViewById(R.id.bt_commit);
        bt_commit.setOnClickListener(this);
        et_out_mark = (EditText) findViewById(R.id.et_out_mark);
        iv_photo_1 = (ImageView) findViewById(R.id.iv_photo_1);
        iv_photo_1.setOnClickListener(this);
        iv_photo_1.setOnLongClickListener(this);
        iv_photo_2 = (ImageView) findViewById(R.id.iv_photo_2);
        iv_photo_2.setOnClickListener(this);
        iv_photo_2.setOnLongClickListener(this);
        iv_photo_3 = (ImageView) findViewById(R.id.iv_photo_3);
        iv_photo_3.setOnClickListener(this);
        iv_photo_3.setOnLongClickListener(this);
        iv_photo_4 = (ImageView) findViewById(R.id.iv_photo_4);
        iv_photo_4.setOnClickListener(this);
        iv_photo_4.setOnLongClickListener(this);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        // Each passed-in image goes to slot i + 1 by setting chooseImage before calling upImage.
        // Entries beyond four reach upImage's default branch and are not shown. With 3 images,
        // slots 1 to 3 are filled and chooseImage is left at 3.
        for (int i = 0; i < imgs.size(); i++) {
            chooseImage = i + 1;
            upImage(imgs.get(i).getMime());
        }
        et_out_mark.setText(comment);


    }

    /**
     * Draws the given string into the slot named by chooseImage through a new xUtils BitmapUtils;
     * the parameter shadows the picturePath field.
     */
    private void upImage(String picturePath) {
        BitmapUtils bitmapUtils = new BitmapUtils(context);
        switch (chooseImage) {
            case 1:
                //显示图片
                bitmapUtils.display(iv_photo_1, picturePath);
                break;
            case 2:
                //显示图片
                bitmapUtils.display(iv_photo_2, picturePath);
                break;
            case 3:
                //显示图片
                bitmapUtils.display(iv_photo_3, picturePath);
                break;
            case 4:
                //显示图片
                bitmapUtils.display(iv_photo_4, picturePath);
                break;
            // Any other slot number is ignored, so nothing is drawn.
            default:
                break;
        }

    }

    private void bindListeners() {

        iv_back.setOnClickListener(this);
    }

    @Override
    public boolean onLongClick(View v) {
        // Slot n maps to imgs index n - 1. In each branch, the slot is cleared only through the
        // listener passed to Util.showDialog.
        switch (v.getId()) {
            case R.id.iv_photo_1:
                Util.showDialog(context, "确定删除照片么？", "删除", "返回", new DialogButtonOnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The placeholder image is restored and the slot's new file, if any, is
                        // removed from imgList.
                        iv_photo_1.setImageDrawable(getResources().getDrawable(R.drawable.upload_photo));
                        // newImgs.remove returns the slot's new file, or null; removing null from
                        // imgList changes nothing when the slot had no new file.
                        imgList.remove(newImgs.remove(1));
                        // The stored image id is queued for deletion only when imgs has an entry
                        // at this slot's index; a slot that never held a passed-in image adds
                        // nothing.
                        if (imgs.size() > 0) {
                            delImgs.add(imgs.get(0).getAttendance_detail_img_id());
                        }
                    }

                }, null);
                break;
            case R.id.iv_photo_2:
                Util.showDialog(context, "确定删除照片么？", "删除", "返回", new DialogButtonOnClickListener() {
                    @Override
                    public void onClick(View v) {
                        iv_photo_2.setImageDrawable(getResources().getDrawable(R.drawable.upload_photo));
                        imgList.remove(newImgs.remove(2));
                        if (imgs.size() > 1) {
                            delImgs.add(imgs.get(1).getAttendance_detail_img_id());
                        }
                    }

                }, null);
                break;
            case R.id.iv_photo_3:
                Util.showDialog(context, "确定删除照片么？", "删除", "返回", new DialogButtonOnClickListener() {
                    @Override
                    public void onClick(View v) {
                        iv_photo_3.setImageDrawable(getResources().getDrawable(R.drawable.upload_photo));
                        imgList.remove(newImgs.remove(3));
                        if (imgs.size() > 2) {
                            delImgs.add(imgs.get(2).getAttendance_detail_img_id());
                        }
                    }

                }, null);
                break;
            case R.id.iv_photo_4:
                Util.showDialog(context, "确定删除照片么？", "删除", "返回", new DialogButtonOnClickListener() {
                    @Override
                    public void onClick(View v) {
                        iv_photo_4.setImageDrawable(getResources().getDrawable(R.drawable.upload_photo));
                        imgList.remove(newImgs.remove(4));
                        if (imgs.size() > 3) {
                            delImgs.add(imgs.get(3).getAttendance_detail_img_id());
                        }
                    }
                }, null);
                break;
        }
        // Returning true consumes the long press, so no click follows.
        return true;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

            case R.id.iv_back:
                Intent intent = new Intent();
                // Back leaves with result code 10002, whereas a successful commit finishes without
                // calling setResult.
                setResult(10002, intent);
                finish();
                break;
            case R.id.iv_photo_1:
                // chooseImage must be set here, before the picker opens, because onActivityResult
                // reads it to decide which slot the result fills.
                chooseImage = 1;
                ShowImagePicker(1);
                break;
            case R.id.iv_photo_2:
                chooseImage = 2;
                ShowImagePicker(2);
                break;
            case R.id.iv_photo_3:
                chooseImage = 3;
                ShowImagePicker(3);
                break;
            case R.id.iv_photo_4:
                chooseImage = 4;
                ShowImagePicker(4);
                break;
            case R.id.bt_commit:
                change();//提交修改
                break;
            default:

                break;
        }
    }

    /**
     * Builds the form fields, then posts them together with the new files through
     * MultipartRequest. The loading state started here is ended by loadSuccess in both the error
     * and the success callback.
     */
    private void change() {
        loadStart();
        // The saved token, or null when none is stored, goes into the Authorization header
        // unchanged.
        String token = SpUtils.getInstance(context).get("token", null);
        Map<String, String> params = new HashMap<>();
        params.put("attendance_detail_id", attendance_detail_id);
        // The comment is sent when the caller passed one in the intent or the user entered text.
        if (comment != null || et_out_mark.length() > 0) {
            params.put("comment", et_out_mark.getText().toString());
        }
        // ArrayList.toString gives a bracketed, comma-separated list: ids 5 and 7 are sent as "[5,
        // 7]", and an empty list is sent as "[]".
        params.put("delImgs", delImgs.toString());
        // A fresh queue is created for each commit and stopped in whichever callback runs.
        RequestQueue mQueue = Volley.newRequestQueue(context);
        MultipartRequest request = new MultipartRequest(ConstantUtils.updateAttendanceDetailComment,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadSuccess();
                        mQueue.stop();
                        UtilLog.e("tag", error.toString());
                        Toast.makeText(context, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                    }
                },
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        loadSuccess();
                        mQueue.stop();
                        UtilLog.e("tag", "返回的结果" + response);
                        JSONObject json = null;
                        try {
                            json = new JSONObject(response.toString());
                            String errcode = json.getString("errcode");
                            String msg = json.getString("msg");
                            // Only errcode "200" counts as success and closes the screen; any
                            // other code shows the server's msg and leaves the edits in place for
                            // another try.
                            if ("200".equals(errcode)) {
                                Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                ToastUtils.shortgmsg(context, msg);

                            }
                        } catch (Exception e) {
                            // A reply that is not JSON, or that lacks errcode or msg, is only
                            // logged, and no message is shown.
                            e.printStackTrace();

                        }
                    }
                }, "imgs", imgList, params) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", token);
                return headers;
            }

        };
        mQueue.add(request);
    }

    /**
     * Gallery and camera results come back with request codes 1 and 2, which onActivityResult
     * switches on; the target slot comes from chooseImage, not from the argument.
     */
    private void ShowImagePicker(final int i) {
        new AlertDialog.Builder(context)
                .setTitle("是否删除？")
                .setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // ACTION_PICK on the external images collection lets the user choose one
                        // existing picture.
                        Intent intent = new Intent(Intent.ACTION_PICK, null);
                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        startActivityForResult(intent, 1);
                    }
                })
                .setPositiveButton("拍照", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The camera opens only when external storage is mounted, since the
                        // captured photo is saved to a file there.
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // No output location is given, so the captured image is taken from the
                            // returned intent in onActivityResult.
                            startActivityForResult(cameraintent, 2);
                        } else {
                            Toast.makeText(getApplicationContext(), "SD卡不可用！", Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed picker returns another result code and leaves every slot and list
        // untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    //获取选取照片的Uri
                    selectedImage = data.getData();
                    //将Uri转为图片的绝对路径
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    // Resolves the content Uri to a file path through the media store DATA column;
                    // a null cursor or a null path breaks out and leaves the slot unchanged.
                    Cursor cursor = context.getContentResolver().query(selectedImage,
                            filePathColumn, null, null, null);
                    if (cursor == null) break;
                    try {
                        // Any exception while reading the row shows a failure message and returns,
                        // and finally closes the cursor either way.
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        picturePath = cursor.getString(columnIndex);
                    } catch (Exception e) {
                        Toast.makeText(context, "获取图片失败", Toast.LENGTH_SHORT).show();
                        return;
                    } finally {
                        cursor.close();
                    }
                    if (picturePath == null) break;
                    upImage(picturePath);
                    // Map.put returns the file this slot held before, which is then dropped from
                    // imgList. Picking twice for slot 2 therefore leaves only the second file
                    // queued, and on a first pick put returns null and nothing is removed.
                    imgList.remove(newImgs.put(chooseImage, new File(picturePath)));
                    imgList.add(new File(picturePath));
                    break;
                case 2:
                    Toast.makeText(context, "拍摄成功", Toast.LENGTH_SHORT).show();
                    Bitmap photo = null;
                    // Two sources are tried in turn: a file decoded from the returned Uri's path,
                    // then a Bitmap under the "data" extra.
                    Uri uri = data.getData();
                    //尝试从uri读取图片

                    if (uri != null) {
                        photo = BitmapFactory.decodeFile(uri.getPath());
                    }
                    // If extras exist but carry no "data" bitmap, photo stays null, and the
                    // compress call below throws; the catch reports this as a capture failure.
                    if (photo == null) {
                        //尝试获取bitmap
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            photo = (Bitmap) bundle.get("data");
                        } else {
                            Toast.makeText(context, "拍照失败", Toast.LENGTH_LONG).show();
                            return;
                        }
                    }

                    FileOutputStream fileOutputStream = null;
                    try {
                        // 获取 SD 卡的目录
                        String saveDir = Environment.getExternalStorageDirectory() + "/meitian_photos";
                        File dir = new File(saveDir);
                        if (!dir.exists())
                            dir.mkdir(); // 创建文件夹
                        // 保存图片
                        SimpleDateFormat df1 = new SimpleDateFormat("yyyyMMddssSSS");
                        String filename = "MT" + df1.format(new Date()) + ".jpg";
                        File file = new File(saveDir, filename);
                        fileOutputStream = new FileOutputStream(file);
                        // 把位图输出到指定的文件中
                        photo.compress(Bitmap.CompressFormat.JPEG, 100,
                                fileOutputStream);
                        // imgList and the slot are updated only after the file is written. If
                        // saving throws, the capture is dropped and a failure message is shown.
                        fileOutputStream.close();
                        picturePath = file.getPath();
                        // Same slot bookkeeping as in the gallery branch: the slot's previous new
                        // file leaves imgList before the saved file is added, and the slot is then
                        // redrawn from the saved path.
                        imgList.remove(newImgs.put(chooseImage, new File(picturePath)));
                        imgList.add(new File(picturePath));
                        upImage(picturePath);
                    } catch (Exception e) {
                        // 保存失败时忽略
                        Toast.makeText(context, "拍照失败", Toast.LENGTH_LONG).show();
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
