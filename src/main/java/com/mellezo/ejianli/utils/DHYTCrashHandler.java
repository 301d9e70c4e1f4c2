/*
 * Installs a process-wide handler for uncaught exceptions that shows a toast, saves an error code,
 * type and message through SpUtils, then schedules MainActivity to relaunch and kills the process.
 * Call getInstance first, then init with a context: init installs the shared static instance as
 * the default handler, and the crash path reads the context. getCrashData writes the error fields
 * as instance state and then persists them.
 */
package com.mellezo.ejianli.utils;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.mellezo.ejianli.MainActivity;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class DHYTCrashHandler implements Thread.UncaughtExceptionHandler {
	private String api_name = ConstantUtils.base_url_host;
	private String api_info = "";
	private String app_version;
	private String app_name;
	private String os_version;
	private String device_model;
	private String err_msg;
	private String err_type = "2";// 默认是本地异常类型
	/**
	 * Kept as the saved code when no stack frame matches either package prefix.
	 */
	private String err_code = "com.dhyt.ejianli";
	// 单例模式创建
	private static DHYTCrashHandler dhytCrashHandler;

	/**
	 * Null until init runs; the toast, AlarmManager and SpUtils all depend on it.
	 */
	private Context context;

	/**
	 * @param context
	 *            : 上下文
	 */
	public void init(Context context) {
		this.context = context;
		/** 设置为默认的UncaughtException处理器 */
		Thread.setDefaultUncaughtExceptionHandler(dhytCrashHandler);
	}

	/**
	 * @return class: DHYTCrashHandler 单例模式创建
	 */
	public static synchronized DHYTCrashHandler getInstance() {
		// Lazily creates the single instance; synchronized so concurrent callers share one object.
		if (dhytCrashHandler != null) {
			return dhytCrashHandler;
		} else {
			dhytCrashHandler = new DHYTCrashHandler();
			return dhytCrashHandler;
		}
	}

	// app出现异常会进入这个方法 区分异常是第三方包异常还是自己的java代码异常 本地异常代码都是com.dhyt.ejianli开头的
	@Override 
	public void uncaughtException(Thread thread, Throwable ex) {
		// 弹出异常提示
	boolean	isSelfChechCode = handleException(ex);
		if (!isSelfChechCode && DHYTCrashHandler.dhytCrashHandler != null) {
			dhytCrashHandler.uncaughtException(thread, ex);
		} else {
			// Error details are persisted before the process is killed.
			getCrashData(ex);
			try {
				// The two-second pause gives the toast thread time to display before the kill.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				Log.e("error", "error : ", e);
			}
			//以下自己处理 不走系统的异常退出处理机制
			/** 退出程序 */
			Intent intent = new Intent(context.getApplicationContext(),MainActivity.class);
			// 1秒钟后重启应用
			PendingIntent restartIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, intent,Intent.FLAG_ACTIVITY_NEW_TASK);
			AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// The RTC alarm fires 1000 ms from now and launches MainActivity through the system,
			// so the relaunch happens after this process is gone.
			mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent);

			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	// 收集信息
	@SuppressLint("NewApi")
	private void getCrashData(Throwable ex) {
		Writer writer = new StringWriter();
		PrintWriter pw = new PrintWriter(writer);
		ex.printStackTrace(pw);
		pw.close();// 记得关闭

		// 抛出的导致程序停止的异常方法
		Throwable cause = ex.getCause() != null ? ex.getCause() : ex;
		StackTraceElement[] stacks = cause.getStackTrace();
		StringBuffer sb = new StringBuffer();
		List<String> em_error = new ArrayList<String>();
		List<String> em_dhyt = new ArrayList<String>();
		
		for (int i = 0; i < stacks.length; i++) {
			if (stacks[i].toString().startsWith("com.easemob")) {
				em_error.add(stacks[i].toString());
			} else if (stacks[i].toString().startsWith("com.dhyt.ejianli")) {
				em_dhyt.add(stacks[i].toString());
			} else if (stacks[i].toString().contains("Caused by")) {
				err_msg = stacks[i].toString();
			}
		}

		// Third-party frames take precedence. For example, if frames start with both com.easemob
		// and com.dhyt.ejianli, the type becomes "3" and the code is the easemob frame list
		// rendered as "[...]".
		if (em_error != null && em_error.size() > 0) {
			err_type = "3";
			err_code = em_error.toString();
		} else if (em_dhyt != null && em_dhyt.size() > 0) {
			err_type = "2";
			err_code = em_dhyt.toString();
		}

		// The saved message is always the top-level exception's localized message.
		err_msg = ex.getLocalizedMessage();

		ex.printStackTrace();
		SpUtils.getInstance(context).save(SpUtils.ERR_CODE, err_code);
		SpUtils.getInstance(context).save(SpUtils.ERR_TYPE, err_type);
		SpUtils.getInstance(context).save(SpUtils.ERR_MSG, err_msg);
	}

	/**
	 * 自定义错误处理,使用Toast提示用户
	 * 
	 * @param ex
	 * @return true:如果处理了该异常信息;否则返回false
	 */
	private boolean handleException(Throwable ex) {
		if (ex == null) {
			return false;
		}
		// 使用Toast来显示异常信息
		new Thread() {
			@Override
			public void run() {
				// 使用Toast来显示异常信息
				Looper.prepare();
				Toast.makeText(context.getApplicationContext(), "很抱歉,程序出现异常,即将退出.", Toast.LENGTH_SHORT).show();
				Looper.loop();
			}
		}.start();

		// Returns true for any non-null exception.
		return true;
	}
	
	

}
