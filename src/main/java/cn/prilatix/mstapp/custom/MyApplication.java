package cn.prilatix.mstapp.custom;

import android.app.Application;

import cn.prilatix.mstapp.kit.AppConstants;

/**
 * 全局Application：提供全局Context并在启动时读取设备信息
 */
public class MyApplication extends Application {

	private static MyApplication instance;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		AppConstants.loadFromContext(this);
	}
}
