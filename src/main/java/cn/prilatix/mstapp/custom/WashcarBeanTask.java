/*
 * Saves one WashcarBean in the app's private preferences file named by
 * AppConstants.washCarCoordinates and reads it back, using one string key per bean field. Only a
 * single bean is kept, and each save overwrites the previous values.
 */
package cn.prilatix.mstapp.custom;

import android.content.Context;
import android.content.SharedPreferences;

import cn.prilatix.mstapp.kit.AppConstants;

/**
 * 洗车坐标对象类
 * 
 *
 */
public class WashcarBeanTask {

	/**
	 * 添加洗车坐标对象到sharepreferent文件里
	 */
	public static void addOrUpdateWashCar(WashcarBean washcarBean) {

		SharedPreferences sp = MyApplication.getInstance()
				.getSharedPreferences(AppConstants.washCarCoordinates,
						Context.MODE_PRIVATE);
		// commit writes synchronously on the calling thread. Its boolean result is ignored, so a
		// failed write goes unnoticed.
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("longitude", washcarBean.getLongitude());
		editor.putString("latitude", washcarBean.getLatitude());
		editor.putString("washCarLogo", washcarBean.getWashCarLogo());
		editor.putString("washCarName", washcarBean.getWashCarName());
		editor.putString("bannerImgUrl", washcarBean.getBannerImgUrl());
		editor.putString("carsNumber", washcarBean.getWaitWashCarsNumber());
		editor.commit();
	}

	/**
	 * 获取洗车坐标对象
	 * 
	 * @return WashcarBean
	 */
	public static WashcarBean getWashcarBean() {
		WashcarBean washcarBean = new WashcarBean();
		SharedPreferences sp = MyApplication.getInstance()
				.getSharedPreferences(AppConstants.washCarCoordinates,
						Context.MODE_PRIVATE);
		// 使用getString方法获得value，注意第2个参数是value的默认值
		washcarBean.setLongitude(sp.getString("longitude", "0"));
		// Coordinates default to "0" and the other fields to an empty string, so a filled bean is
		// returned even before anything has been saved.
		washcarBean.setLatitude(sp.getString("latitude", "0"));
		washcarBean.setWashCarLogo(sp.getString("washCarLogo", ""));
		washcarBean.setWashCarName(sp.getString("washCarName", ""));
		washcarBean.setBannerImgUrl(sp.getString("bannerImgUrl", ""));
		washcarBean.setWaitWashCarsNumber(sp.getString("carsNumber", ""));

		return washcarBean;
	}

}
