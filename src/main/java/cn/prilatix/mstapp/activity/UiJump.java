/*
 * Static helpers that fill an Intent with page extras and start MainActivity, TabMainActivity,
 * HomeFragmentActivity or SelectImageActivity from the given activity.
 */
package cn.prilatix.mstapp.activity;

import android.app.Activity;
import android.content.Intent;

/**
 * 界面跳转
 */
public class UiJump {

	/** 打开网页界面 */
	public static void MainGo(Activity activity, String headerType, String url, boolean isShowHeaderLine) {
		Intent intent = new Intent(activity, MainActivity.class);
		intent.putExtra("isShowHeaderLine", isShowHeaderLine);
		MainGo(activity, intent, url, 0, headerType);
	}

	/**
	 * setClass replaces any target already on the intent. The caller's own extras travel with it,
	 * but the destination is always MainActivity opened as a non-tab page.
	 */
	public static void MainGo(Activity activity, Intent intent, String url, int footerIndex, String headerType) {
		intent.setClass(activity, MainActivity.class);
		intent.putExtra("isMainTab", false);
		intent.putExtra("headerType", headerType);
		intent.putExtra("url", url);
		activity.startActivity(intent);
	}

	/** 打开票务首页 */
	public static void TabMainGo(Activity activity, String headerType, String footerType) {
		// Opens the first tab, index 0.
		TabMainHeaderGo(activity, new Intent(), headerType, 0);
	}

	public static void TabMainGo(Activity activity, Intent intent, String url, int footerIndex, String headerType) {
		// footerIndex becomes the tab index to open.
		TabMainHeaderGo(activity, intent, headerType, footerIndex);
	}

	public static void TabMainHeaderGo(Activity activity, Intent intent, String headerType, int tabIndex) {
		intent.setClass(activity, TabMainActivity.class);
		intent.putExtra("headerType", headerType);
		intent.putExtra("tabindex", tabIndex);
		activity.startActivity(intent);
	}

	/** 回到地图首页 */
	public static void HomeActivityGo(Activity activity, String type) {
		activity.startActivity(new Intent(activity, HomeFragmentActivity.class));
	}

	/** 选择图片，返回photo_path和no */
	public static void SelectImgGo(Activity activity, String no, int requestCode) {
		Intent intent = new Intent(activity, SelectImageActivity.class);
		intent.putExtra("no", no);
		// The result reaches the caller's onActivityResult under this requestCode, with the extras
		// photo_path and no.
		activity.startActivityForResult(intent, requestCode);
	}
}
