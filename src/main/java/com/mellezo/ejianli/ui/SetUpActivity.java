/*
 * Settings screen that switches the device ringer between normal, vibrate and silent with two
 * image toggles, opens the password, phone-number and feedback screens, clears the app cache and
 * shows its size, checks for updates, and logs out. onCreate gets the audio and vibrator services,
 * then calls initView, initDatas, getCurrentVersion and initClick in that order, because the later
 * steps use the view fields that initView fills. Logout first wipes the stored login values and
 * caches, then asks the chat SDK to log out; only on success does it stop push, close the open
 * activities and open the login screen.
 */
package com.mellezo.ejianli.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.easemob.EMCallBack;
import com.easemob.applib.model.DHYTHXSDKModel;
import com.easemob.chat.EMChatManager;
import com.easemob.easeui.widget.EaseSwitchButton;
import com.pgyersdk.javabean.AppBean;
import com.pgyersdk.update.PgyUpdateManager;
import com.pgyersdk.update.UpdateManagerListener;
import com.mellezo.R;
import com.mellezo.ejianli.DHYTHXSDKHelper;
import com.mellezo.ejianli.MainActivity;
import com.mellezo.ejianli.utils.ActivityCollector;
import com.mellezo.ejianli.utils.ClearDataBase;
import com.mellezo.ejianli.utils.DataCleanManager;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.Util;

/**
 * 设置页面
 */
public class SetUpActivity extends BaseActivity implements OnClickListener {
	private TextView tv_check_version, tv_current_version;

	private RelativeLayout layout1, layout2, layout3, layout4, layout5, layout6, layout7, iv_back;
	private ImageView img1, img2;
	private RelativeLayout clear_data_app;
	private TextView data_values;

	/** 新消息铃声 */
	private AudioManager mAudioManager;
	private Vibrator vibrator;
	/**
	 * These three values match AudioManager's RINGER_MODE_SILENT, RINGER_MODE_VIBRATE and
	 * RINGER_MODE_NORMAL, so they are compared with getRingerMode() and passed to setRingerMode()
	 * directly.
	 */
	public static final int RINGER_MODE_SILENT = 0;
	public static final int RINGER_MODE_VIBRATE = 1;
	public static final int RINGER_MODE_NORMAL = 2;

	private Button btn_loginout;
	private Context context = this;
	private EaseSwitchButton soundSwitch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_up_activity);
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		initView();
		initDatas();
		getCurrentVersion();
		initClick();
		// If reading the cache size throws, the label keeps the text from the layout.
		try {
			data_values.setText(ClearDataBase.getTotalCacheSize(getApplicationContext()));
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// img1 toggles between normal and silent: when it is selected, a tap sets silent and
		// clears it; otherwise a tap sets normal, selects it and clears img2. The two toggles keep
		// at most one selected, and neither selected means silent.
		img1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (img1.isSelected()) {
					mAudioManager.setRingerMode(RINGER_MODE_SILENT);
					img1.setSelected(false);
				} else {
					mAudioManager.setRingerMode(RINGER_MODE_NORMAL);
					img1.setSelected(true);
					img2.setSelected(false);
				}
			}
		});

		// img2 toggles vibrate: when it is selected, a tap returns to normal and moves the
		// selection to img1; otherwise a tap sets vibrate and clears img1.
		img2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (img2.isSelected()) {
					img1.setSelected(true);
					img2.setSelected(false);
					mAudioManager.setRingerMode(RINGER_MODE_NORMAL);
				} else {
					img2.setSelected(true);
					img1.setSelected(false);
					mAudioManager.setRingerMode(RINGER_MODE_VIBRATE);
				}
			}
		});

		iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		layout7.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SetUpActivity.this, FeedBackActivity.class);
				startActivity(intent);
			}
		});

		layout1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(SetUpActivity.this, ForgotPassword.class));
			}
		});
		layout2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SetUpActivity.this, ModifyPhoneNumberActivity.class);
				startActivity(intent);
			}
		});

		// This listener replaces the one that initClick set on the same view, so cache clearing is
		// handled here and not in the activity's onClick.
		clear_data_app.setOnClickListener(new OnClickListener() {
			@SuppressLint("SdCardPath")
			@Override
			public void onClick(View v) {
				ClearDataBase.clearAllCache(context);
				try {
					// The size is read again after clearing so the label shows what remains; the
					// toast is shown even if this read fails.
					data_values.setText(ClearDataBase.getTotalCacheSize(getApplicationContext()));
					Log.i("Data_values", ClearDataBase.getTotalCacheSize(getApplicationContext()));

				} catch (Exception e) {
					e.printStackTrace();
				}
				Toast.makeText(context, "清除缓存完成", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Mirrors the current ringer mode onto the two toggles so they start in step with the device;
	 * a mode other than the three constants leaves both toggles as the layout set them.
	 */
	private void initDatas() {
		int ringermode = mAudioManager.getRingerMode();
		if (ringermode == RINGER_MODE_NORMAL) {
			img1.setSelected(true);
			img2.setSelected(false);
		} else if (ringermode == RINGER_MODE_SILENT) {
			img1.setSelected(false);
			img2.setSelected(false);
		} else if (ringermode == RINGER_MODE_VIBRATE) {
			img2.setSelected(true);
			img1.setSelected(false);
		}
	}

	private void getCurrentVersion() {
		PackageManager manager = getPackageManager();
		PackageInfo info;
		try {
			// Flag 0 asks for no extra package data, only versionName is needed; if the lookup
			// fails, the label keeps its layout text.
			info = manager.getPackageInfo(getPackageName(), 0);
			tv_current_version.setText(info.versionName);
		} catch (NameNotFoundException e) {
		}
	}

	/**
	 * 初始化点击监听
	 */
	private void initClick() {
		// Of the views registered here, only layout6 and btn_loginout have cases in onClick; taps
		// on the two version labels fall through to default and do nothing.
		tv_check_version.setOnClickListener(this);
		tv_current_version.setOnClickListener(this);
		layout6.setOnClickListener(this);
		clear_data_app.setOnClickListener(this);
		btn_loginout.setOnClickListener(this);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		tv_check_version = (TextView) findViewById(R.id.tv_check_version);
		tv_current_version = (TextView) findViewById(R.id.tv_current_version);
		layout1 = (RelativeLayout) findViewById(R.id.set_up_activity_layout1);
		layout2 = (RelativeLayout) findViewById(R.id.set_up_activity_layout2);
		layout3 = (RelativeLayout) findViewById(R.id.set_up_activity_layout3);
		layout4 = (RelativeLayout) findViewById(R.id.set_up_activity_layout4);
		layout6 = (RelativeLayout) findViewById(R.id.set_up_activity_layout6);
		layout7 = (RelativeLayout) findViewById(R.id.set_up_activity_layout7);
		iv_back = (RelativeLayout) findViewById(R.id.iv_back);
		clear_data_app = (RelativeLayout) findViewById(R.id.set_up_clear_data);

		data_values = (TextView) findViewById(R.id.set_up_vlues);
		img1 = (ImageView) findViewById(R.id.set_up_activity_imageView1);
		img2 = (ImageView) findViewById(R.id.set_up_activity_imageView2);

		btn_loginout = (Button) findViewById(R.id.btn_loginout);
	}

	/**
	 * Builds a titled PasswordDialog whose confirm and cancel buttons both only dismiss it.
	 */
	public void showAlertDialog(View view) {
		// 这里我们采用了建造者模式
		PasswordDialog.Builder builder = new PasswordDialog.Builder(this);
		// 设置Dialog的标题
		builder.setTitle("修改密码");
		// 设置Dialog的确定按钮      
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// 设置Dialog的取消按钮
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// 显示出该对话框
		builder.create().show();
	}

	private DHYTHXSDKModel settingsModel;

	// 退出登录
	void logout() {
		// Stored login values and caches are removed before the SDK logout is attempted, so they
		// are already gone even if the logout later reports an error.
		SpUtils.getInstance(context).save("autologin", "NO");
		SpUtils.getInstance(context).remove("token");
		SpUtils.getInstance(context).remove("loginid");
		SpUtils.getInstance(context).remove(("loginpwd"));
		DataCleanManager.cleanExternalCache(context);
		DataCleanManager.cleanInternalCache(context);
		DataCleanManager.cleanSharedPreference(context);
		final Dialog pd = Util.createProgressDialog(this, "正在退出");
		// The progress dialog cannot be dismissed by touching outside it, so it stays up until one
		// of the callbacks below closes it.
		pd.setCanceledOnTouchOutside(false);
		pd.show();

		// 结束当前通话
		try {
			// Ending a call can throw, for example when no call is active; the exception is caught
			// so logout goes on.
			EMChatManager.getInstance().endCall();
		} catch (Exception e) {
			e.printStackTrace();
		}

		DHYTHXSDKHelper.getInstance().logout(false, new EMCallBack() {
			@Override
			public void onSuccess() {
				// Posted to the UI thread so the dialog, preferences and activity calls run there,
				// whatever thread the SDK calls back on.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						JPushInterface.stopPush(context);

						pd.dismiss();
						DataCleanManager.cleanExternalCache(context);
						DataCleanManager.cleanInternalCache(context);
						SpUtils.getInstance(context).clear();
						// 关闭所有Activity 最后打开登录页面
						ActivityCollector.finishAll();
						finish();
						if (MainActivity.instance != null) {
							MainActivity.instance.finish();
						}
						startActivity(new Intent(SetUpActivity.this, Login.class));
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, String message) {
				// On failure the dialog is closed and a toast is shown, but the user stays on this
				// screen with local credentials already cleared.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pd.dismiss();
						Toast.makeText(SetUpActivity.this, "unbind devicetokens failed", Toast.LENGTH_SHORT).show();
					}
				});
			}
		});

	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id for the views registered in initClick; only the update row and the
		// logout button have actions.
		switch (v.getId()) {
		case R.id.set_up_activity_layout6:
			updata();
			break;
		case R.id.btn_loginout:
			logout();
			break;
		default:
			break;
		}
	}

	// 检查更新
	private void updata() {

		// Registers an update check; the listener receives either the new version's details as a
		// string or a no-update callback.
		PgyUpdateManager.register(this, new UpdateManagerListener() {

			@Override
			public void onUpdateAvailable(String result) {

				// 将新版本信息封装到AppBean中
				final AppBean appBean = getAppBeanFromString(result);
				// The button labelled 确定 is set as the negative button and starts the background
				// download from the AppBean's URL; the one labelled 取消 is set as the positive
				// button and does nothing, so the dialog simply closes.
				new AlertDialog.Builder(SetUpActivity.this).setTitle("更新")
						.setMessage("有新的版本是否更新")
						.setNegativeButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								//这个是让新的版本在后台下载
								startDownloadTask(SetUpActivity.this, appBean.getDownloadURL());
							}
						}).setPositiveButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
			}

			@Override
			public void onNoUpdateAvailable() {

				// The application context is used for the toast, so it does not depend on this
				// activity still being shown.
				Toast.makeText(getApplicationContext(), "没有新版本", Toast.LENGTH_SHORT).show();
			}
		});

	}
}
