/*
 * Edits one attendance detail: its comment and up to four photos in slots iv_photo_1 to
 * iv_photo_4. Images already on the server arrive in the imgs extra and are shown in slot order.
 * Tapping a slot opens a gallery or camera picker, and the result lands in onActivityResult for
 * the slot stored in chooseImage; a long press clears a slot after confirmation. Three collections
 * hold the pending edit: imgList for files to upload, newImgs for the slot each new file belongs
 * to, and delImgs for server image ids to delete. change sends all of them in one multipart
 * request, and the back icon returns result code 10002.
 */
package com.mellezo.ejianli.ui.personnel;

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

public class CheckOnWorkChangeActivity extends BaseActivity implements View.OnLongClickListener {

    private EditText et_out_mark;
    private ImageView iv_photo_1, iv_photo_2, iv_photo_3, iv_photo_4;
    private ImageView iv_back;
    private Button bt_commit;
    /**
     * The slot, 1 to 4, that the next upImage call or picker result applies to. It is set before
     * each picker opens and read when the picker's result returns.
     */
    private int chooseImage;
    String attendance_detail_id, comment;
    /**
     * Files sent with the request. Kept in step with newImgs so that it holds at most one new file
     * per slot.
     */
    List<File> imgList = new ArrayList<File>();
    private Uri selectedImage;
    private String picturePath;
    /**
     * Server images from the intent. Index i is shown in slot i + 1, and long-pressing that slot
     * queues the image's id for deletion.
     */
    List<AttendanceDetails.MsgBean.DetailsBean.ImgsBean> imgs;
    /**
     * Ids of server images to delete. They are sent as the list's toString form.
     */
    List<String> delImgs = new ArrayList<>();
    /**
     * Maps each slot number to the new file picked for it. Used to find the file to drop from
     * imgList when that slot is replaced or cleared.
     */
    Map<Integer, File> newImgs = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_check_on_work_change, R.id.ll_personnel_title, R.id.tv_title_personnel);
        fetchIntent();
        bindViews();
        bindListeners();
    }

    private void fetchIntent() {
        Intent intent = getIntent();
        // bindViews reads the size of this list, so the imgs extra must be present when the screen
        // starts.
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
        // Each server image is drawn by pointing chooseImage at its slot before calling upImage.
        // Entries past the fourth match no slot and are not shown. These images are never added to
        // imgList, so only new picks are uploaded.
        for (int i = 0; i < imgs.size(); i++) {
            chooseImage = i + 1;
            upImage(imgs.get(i).getMime());
        }
        et_out_mark.setText(comment);
    }

    /**
     * The parameter shadows the picturePath field. BitmapUtils loads the given path or URL into
     * the slot named by chooseImage; a chooseImage outside 1 to 4 draws nothing.
     */
    private void upImage(String picturePath) {
        BitmapUtils bitmapUtils = new BitmapUtils(context);
        switch (chooseImage) {
            case 1:
                bitmapUtils.display(iv_photo_1, picturePath);
                break;
            case 2:
                bitmapUtils.display(iv_photo_2, picturePath);
                break;
            case 3:
                bitmapUtils.display(iv_photo_3, picturePath);
                break;
            case 4:
                bitmapUtils.display(iv_photo_4, picturePath);
                break;
        }
    }

    private void bindListeners() {
        iv_back.setOnClickListener(this);
    }

    /**
     * Each slot's confirm handler resets the placeholder image and removes that slot's new file
     * from newImgs and imgList. If a server image sits at the same index, it also queues that
     * image's id in delImgs. Example: with two server images, clearing slot 3 only drops a new
     * pick, while clearing slot 2 queues the id of imgs[1]. Returning true stops the long press
     * from also firing the click that opens the picker.
     */
    @Override
    public boolean onLongClick(View view) {
        switch (view.getId()) {
            case R.id.iv_photo_1:
                Util.showDialog(context, "确定删除照片么？", "删除", "返回", new DialogButtonOnClickListener() {
                    @Override
                    public void onClick(View view) {
                        iv_photo_1.setImageDrawable(getResources().getDrawable(R.drawable.upload_photo));
                        // Map.remove returns null when the slot has no new file, and removing null
                        // from imgList then changes nothing.
                        imgList.remove(newImgs.remove(1));
                        if (imgs.size() > 0) {
                            delImgs.add(imgs.get(0).getAttendance_detail_img_id());
                        }

                    }
                }, null);
                break;
            case R.id.iv_photo_2:
                Util.showDialog(context, "确定删除照片么？", "删除", "返回", new DialogButtonOnClickListener() {
                    @Override
                    public void onClick(View view) {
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
                    public void onClick(View view) {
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
                    public void onClick(View view) {
                        iv_photo_4.setImageDrawable(getResources().getDrawable(R.drawable.upload_photo));
                        imgList.remove(newImgs.remove(4));
                        if (imgs.size() > 3) {
                            delImgs.add(imgs.get(3).getAttendance_detail_img_id());
                        }
                    }
                }, null);
                break;
        }
        return true;
    }

    /**
     * Photo slots store their number in chooseImage before the picker opens, because the picker's
     * result does not carry the slot.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                Intent intent = new Intent();
                // Back reports 10002 to the caller with an empty intent. A successful save
                // finishes without setting a result code.
                setResult(10002, intent);
                finish();
                break;
            case R.id.iv_photo_1:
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
                change();
                break;
        }
    }

    private void change() {
        // loadStart is paired with a loadSuccess call in both the error callback and the response
        // callback.
        loadStart();
        final String token = SpUtils.getInstance(context).get("token", null);

        Map<String, String> params = new HashMap<String, String>();
        params.put("attendance_detail_id", attendance_detail_id);
        // Sent when the screen was opened with a comment extra or the user typed one. The value
        // sent is the edited text, not the extra.
        if (comment != null || et_out_mark.length() > 0) {
            params.put("comment", et_out_mark.getText().toString());
        }
        // Example: queued ids "12" and "15" are sent as "[12, 15]"; with nothing queued, the value
        // is "[]".
        params.put("delImgs", delImgs.toString());

        // A new request queue is created for each save and stopped once it has answered.
        final RequestQueue mQueue = Volley.newRequestQueue(context);
        // Every picked file goes up under part name "imgs". Replacing or clearing a slot drops
        // that slot's earlier pick from imgList.
        MultipartRequest request = new MultipartRequest(ConstantUtils.updateAttendanceDetailComment,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadSuccess();
                        mQueue.stop();
                        UtilLog.e("tag", error.toString());
                        Toast.makeText(context, "请检查网络连接是否异常", Toast.LENGTH_SHORT).show();
                    }
                }, new Response.Listener() {
            // The body must be JSON with errcode and msg. "200" shows a success toast and closes
            // the screen, any other code shows msg as a toast, and a parse failure is only
            // printed.
            @Override
            public void onResponse(Object response) {
                loadSuccess();
                mQueue.stop();
                UtilLog.e("tag", "返回的结果" + response);
                JSONObject json;
                try {
                    json = new JSONObject(response.toString());
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if ("200".equals(errcode)) {
                        Toast.makeText(context, "更改成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                }
            }

        }, "imgs", imgList, params) {
            /**
             * 设置请求头
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The token stored in SpUtils is sent unchanged as the Authorization header.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", token);
                return headers;
            }
        };
        mQueue.add(request);
    }

    /**
     * The gallery button uses request code 1 and the camera button request code 2;
     * onActivityResult switches on these codes.
     */
    private void ShowImagePicker(int photoNumber) {

        new AlertDialog.Builder(context).setTitle("选择图片方式").setNegativeButton("相册", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent i = new Intent(Intent.ACTION_PICK, null);
                i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(i, 1);
            }
        }).setPositiveButton("拍照", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                String state = Environment.getExternalStorageState();
                // The camera is started only when external storage is mounted, because the shot is
                // later saved there.
                if (!state.equals(Environment.MEDIA_MOUNTED)) {
                    Toast.makeText(context, "SD卡不可用！", Toast.LENGTH_SHORT).show();
                } else {
                    Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(camera, 2);
                }
            }
        }).show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed picker changes nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 如果是直接从相册获取
                case 1:
                    // The gallery URI is turned into a file path through the MediaStore DATA
                    // column. A null cursor or null path leaves the slot unchanged. A read failure
                    // shows a toast and returns, after finally has closed the cursor.
                    selectedImage = data.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = context.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    if (cursor == null) break;
                    try {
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
                    // put returns the file previously picked for this slot, and that file is
                    // removed before the new one is added. Example: picking A and then B for slot
                    // 2 leaves only B in both imgList and newImgs.
                    imgList.remove(newImgs.put(chooseImage, new File(picturePath)));
                    imgList.add(new File(picturePath));
                    break;
                // 如果是调用相机拍照时
                case 2:// 拍照：需要放在相应的U盘目录下的文件夹中
                    Toast.makeText(context, "拍摄成功", Toast.LENGTH_SHORT).show();
                    Bitmap photo = null;
                    // A file path in the returned URI is tried first. Otherwise the bitmap in the
                    // "data" extra is used, which the camera app returns as a thumbnail when no
                    // output file was requested.
                    Uri uri = data.getData();
                    if (uri != null) {
                        photo = BitmapFactory.decodeFile(uri.getPath());
                    }
                    if (photo == null) {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            photo = (Bitmap) bundle.get("data");
                        } else {
                            Toast.makeText(context, "拍照失败", Toast.LENGTH_LONG).show();
                            return;
                        }
                    }

                    // The bitmap is written as a JPEG at quality 100 into a folder under the
                    // external storage root, and that file becomes the slot's upload. The
                    // file-name pattern holds year, month, day, seconds and milliseconds, but no
                    // hours or minutes. A failure while saving shows a toast and leaves the slot
                    // unchanged.
                    FileOutputStream fileOutputStream = null;
                    try {
                        // 获取 SD 卡根目录
                        String saveDir = Environment.getExternalStorageDirectory() + "/meitian_photos";
                        // 新建目录
                        File dir = new File(saveDir);
                        if (!dir.exists())
                            dir.mkdir();
                        // 生成文件名
                        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddssSSS");
                        String filename = "MT" + (df.format(new Date())) + ".jpg";
                        // 新建文件
                        File file = new File(saveDir, filename);
                        // 打开文件输出流
                        fileOutputStream = new FileOutputStream(file);
                        // 生成图片文件
                        photo.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                        fileOutputStream.close();
                        picturePath = file.getPath();
                        imgList.remove(newImgs.put(chooseImage, new File(picturePath)));
                        imgList.add(new File(picturePath));
                        upImage(picturePath);
                    } catch (Exception e) {
                        Toast.makeText(context, "拍照失败", Toast.LENGTH_LONG).show();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
