/*
 * Keeps the single Application instance for global access and loads the constants. It installs a
 * crash handler that writes the stack trace as a local crash log, then starts the log upload
 * service and the device and upgrade log tasks on the shared thread pool.
 */
package cn.prilatix.mstapp.custom;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import cn.prilatix.mstapp.kit.AppConstants;
import cn.prilatix.mstapp.kit.MyAsyncTask;

/**
 * 全局Application：提供全局Context并在启动时读取设备信息、上传日志
 */
public class MyApplication extends Application {

	private static MyApplication instance;
	/** 系统原有的异常处理，崩溃日志写完后交给它 */
	private static final Thread.UncaughtExceptionHandler systemHandler = Thread.getDefaultUncaughtExceptionHandler();

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		AppConstants.loadFromContext(this);
		// 未捕获的异常写入本地崩溃日志，由AppLogService下次上传
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread thread, Throwable ex) {
				CrashLogBean bean = new CrashLogBean();
				bean.setImei(AppConstants.IMEI);
				bean.setIccid(AppConstants.ICCID);
				bean.setMac(AppConstants.MAC);
				bean.setErrorText(Log.getStackTraceString(ex));
				bean.setAppType(1);
				// The log is written before handing on, since the earlier handler may end the
				// process.
				new CrashLogDao(bean).write();
				// systemHandler was read when the class was initialized, before onCreate replaced
				// the default, so it is the earlier handler; it is null when none was set.
				if (systemHandler != null) {
					systemHandler.uncaughtException(thread, ex);
				} else {
					ex.printStackTrace();
				}
			}
		});
		// 上传日志，发送手机信息；新安装或升级后发送一次升级日志
		startService(new Intent(this, AppLogService.class));
		new MobileLogTask(LogUtility.getMobileLog(this)).executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR);
		// A fresh install reads 0, so any mismatch with the installed versionCode sends the
		// upgrade log.
		if (getSharedPreferences(AppConstants.APP_INFO, MODE_PRIVATE).getInt("versionCode", 0) != AppConstants.getPackInfo(this).versionCode) {
			new RelegationLogTask(LogUtility.getRelegationLog(this)).executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
}
