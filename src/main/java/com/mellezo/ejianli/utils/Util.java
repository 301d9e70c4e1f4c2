/*
 * Collects helpers used across screens: dp conversion and screen size, dialogs guarded by whether
 * the activity is finishing, opening files in other apps or the file list screen, file type
 * detection and copying, and saving the current project. The project is written both as separate
 * SpUtils keys and as a JSON copy under current_project, which getCurrentProject reads back. A
 * reflection helper rewrites server address prefixes held in String fields.
 */
package com.mellezo.ejianli.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.mellezo.ejianli.bean.ProjectGroupResut;
import com.mellezo.ejianli.listener.DialogButtonOnClickListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * 常用工具方法
 */
public class Util {

    /** 当前项目(PgsBean 的 JSON)在 SpUtils 中的键 */
    private static final String CURRENT_PROJECT = "current_project";

    /**
     * dp 转 px
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to nearest, e.g. 3 dp at density 1.5 is 4.5, plus
        // 0.5 gives 5 instead of 4.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 进度对话框，由调用者 show / dismiss
     */
    public static Dialog createProgressDialog(Context context, String msg) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        // Not shown yet; showDialog(Dialog, Context) shows it only while the screen is alive.
        return dialog;
    }

    /**
     * 界面还在时才显示对话框
     */
    public static void showDialog(Dialog dialog, Context context) {
        // A context that is not an Activity never shows the dialog.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            dialog.show();
        }
    }

    /**
     * 提示框：btn1 与 btn1Listener 对应，btn2 与 btn2Listener 对应；监听可为 null，点击后对话框关闭
     */
    public static void showDialog(Context context, String msg, String btn1, String btn2,
                                  final DialogButtonOnClickListener btn1Listener,
                                  final DialogButtonOnClickListener btn2Listener) {
        final AlertDialog dialog = new AlertDialog.Builder(context).setMessage(msg).create();
        // btn1 goes in the negative button slot and btn2 in the positive one.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, btn1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (btn1Listener != null) {
                    // getButton(which) hands the tapped Button view to the listener.
                    btn1Listener.onClick(dialog.getButton(which));
                }
            }
        });
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, btn2, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (btn2Listener != null) {
                    btn2Listener.onClick(dialog.getButton(which));
                }
            }
        });
        dialog.show();
    }

    /**
     * 列表选择对话框
     */
    public static Dialog createSelectDialog(Context context, String title, ListAdapter adapter,
                                            AdapterView.OnItemClickListener listener) {
        // The list is the whole content; tapping an item does not close the dialog, so the caller
        // dismisses it.
        ListView listView = new ListView(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(listener);
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(listView);
        // A blank or "null" title leaves the dialog untitled.
        if (!StringUtil.isNullOrEmpty(title)) {
            builder.setTitle(title);
        }
        return builder.create();
    }

    /**
     * 设置窗口透明度(弹出 PopupWindow 时变暗)
     */
    public static void setScreenAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Alpha runs from 0, fully transparent, to 1, opaque, and applies to the whole window.
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

    /**
     * 用第三方应用打开文件，没有可用的应用时提示
     */
    public static void openSanfangIntent(Context context, Intent intent) {
        try {
            // From a context that is not an Activity, the intent needs FLAG_ACTIVITY_NEW_TASK.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.shortgmsg(context, "没有可以打开此文件的应用，请先安装");
        }
    }

    /**
     * 打开文件列表界面
     *
     * @param type 0图片 1视频 2音频 3word 4pdf 5excel 6模板 7cad
     */
    public static void openFileListActivity(Context context, int type, ArrayList<String> urlList,
                                            ArrayList<String> nameList) {
        // 按类名启动，Util 不必随文件列表界面一起编译
        Intent intent = new Intent();
        // The class is named by a string, so renaming that activity is not caught at compile time
        // and shows up as ActivityNotFoundException here.
        intent.setClassName(context, "com.mellezo.ejianli.ui.BaseShowFileListActivity");
        intent.putExtra("type", type);
        intent.putStringArrayListExtra("urlList", urlList);
        intent.putStringArrayListExtra("nameList", nameList);
        context.startActivity(intent);
    }

    /**
     * 按扩展名判断文件类型：0图片 1视频 2音频 3word 4pdf 5excel 6网页 7cad，其它 -1
     */
    public static int getFileType(String name) {
        // Takes the text after the last dot in lower case, e.g. "Plan.DWG" gives dwg and so 7; a
        // name with no dot is checked whole, e.g. "readme" gives -1.
        String ext = name.substring(name.lastIndexOf(".") + 1).toLowerCase();
        if (ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png") || ext.equals("gif") || ext.equals("bmp")) {
            return 0;
        } else if (ext.equals("mp4") || ext.equals("3gp") || ext.equals("avi") || ext.equals("mov") || ext.equals("wmv") || ext.equals("rmvb")) {
            return 1;
        } else if (ext.equals("mp3") || ext.equals("wav") || ext.equals("amr") || ext.equals("aac")) {
            return 2;
        } else if (ext.equals("doc") || ext.equals("docx")) {
            return 3;
        } else if (ext.equals("pdf")) {
            return 4;
        } else if (ext.equals("xls") || ext.equals("xlsx")) {
            return 5;
        } else if (ext.equals("html") || ext.equals("htm")) {
            return 6;
        } else if (ext.equals("dwg") || ext.equals("dxf")) {
            return 7;
        }
        return -1;
    }

    public static boolean isFilePathExist(String path) {
        return new File(path).exists();
    }

    /**
     * 复制文件，目标目录不存在时创建
     */
    public static boolean copyFile(String oldPath, String newPath) {
        File target = new File(newPath);
        // Creates missing parent folders; the mkdirs result is ignored, and a failure shows up
        // when the output is opened.
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(oldPath);
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // true only after every byte is copied; any error, a missing source included, gives
            // false.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static Bitmap getLoacalBitmap(String path) {
        // Decodes at full size with no sampling; null when the file is missing or not an image.
        return BitmapFactory.decodeFile(path);
    }

    /**
     * 手机定位(GPS 或网络)是否打开
     */
    public static boolean isOPenLocation(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // True when either provider is on, even if only network location is enabled.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * 界面是否还在运行(未结束)
     */
    public static boolean isActivityRun(Context context) {
        // Same test as showDialog: only an Activity that is not finishing counts as running.
        return context instanceof Activity && !((Activity) context).isFinishing();
    }

    /**
     * 保存当前项目
     */
    public static void saveProjectInfo(Context context, ProjectGroupResut.MsgBean.PgsBean project) {
        SpUtils sp = SpUtils.getInstance(context);
        // Single keys let other screens read one field; isadmin uses the save overload that
        // matches admin's field type, while admin always holds its string form.
        sp.save("project_group_id", project.project_group_id);
        sp.save("proname", project.name);
        sp.save("project_user_type_id", project.user_type_id);
        sp.save("isadmin", project.admin);
        sp.save("admin", String.valueOf(project.admin));
        // status: 1 进行中 2 已完成
        sp.save("PROJECT_IS_FINISH", project.status == 2);
        // The whole project is stored as JSON through save(String, Object) and read back by
        // getCurrentProject.
        sp.save(CURRENT_PROJECT, project);
    }

    /**
     * 读取当前项目，未保存过时为 null
     */
    public static ProjectGroupResut.MsgBean.PgsBean getCurrentProject(Context context) {
        // A missing key gives null, which Gson turns into a null project.
        String json = SpUtils.getInstance(context).getString(CURRENT_PROJECT, null);
        return JsonUtils.ToGson(json, ProjectGroupResut.MsgBean.PgsBean.class);
    }

    /**
     * 切换服务器：把对象所属类中以 oldValue 开头的 String 字段(含静态字段)的前缀换成 newValue；
     * 文件地址(ConstantUtils 由 base_url_host 去掉 "api" 得来)的前缀随之换成 newValue 去掉 "api"
     */
    public static void decompileClassFieldVale(Object object, String oldValue, String newValue) {
        String oldFiles = oldValue.replace("api", "");
        String newFiles = newValue.replace("api", "");
        // getDeclaredFields covers only the object's own class, not its superclasses; static
        // fields are read and set as well, with the object argument ignored.
        for (Field field : object.getClass().getDeclaredFields()) {
            // A static final field cannot be set this way; the IllegalAccessException is printed
            // and the loop moves on.
            if (field.getType() != String.class) {
                continue;
            }
            try {
                field.setAccessible(true);
                String value = (String) field.get(object);
                if (value != null && value.startsWith(oldValue)) {
                    field.set(object, newValue + value.substring(oldValue.length()));
                } else if (value != null && value.startsWith(oldFiles)) {
                    field.set(object, newFiles + value.substring(oldFiles.length()));
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }
}
