/*
 * Builds log beans from device details already cached in AppConstants. getMobileLog adds the
 * network type, the stored coordinates and the local IP address. getRelegationLog fills only the
 * identifiers, type 0 and the app version.
 */
package cn.prilatix.mstapp.custom;

import android.content.Context;

import cn.prilatix.mstapp.kit.AppConstants;
import cn.prilatix.mstapp.kit.NetWorkUtil;
import cn.prilatix.mstapp.kit.Tool;

public class LogUtility {

	public static MobileLogBean getMobileLog(Context context) {

		MobileLogBean mobileLogBean = new MobileLogBean();

		mobileLogBean.setImei(AppConstants.IMEI);
		mobileLogBean.setIccid(AppConstants.ICCID);
		mobileLogBean.setMac(AppConstants.MAC);
		mobileLogBean.setEdition(AppConstants.APP_VERSION);
		mobileLogBean.setTheirApp(10002);
		// Manufacturer and model are joined with no separator.
		mobileLogBean.setMobileType(AppConstants.PHONE_MANUFACTURER
				+ AppConstants.PHONE_MODEL);
		mobileLogBean.setResolution(AppConstants.PHONE_DISPLAYMETRICS);// 客户端分辨率

		// System type 1 is set on every bean built here.
		mobileLogBean.setSystemType(1);
		mobileLogBean.setSystemEdition(AppConstants.ANDROID_VERSION);
		mobileLogBean.setNetwork(NetWorkUtil.getNetTypeName(context));
		mobileLogBean.setOperators(AppConstants.PHONE_SIMOPERATOR);
		// Country, province and city are always sent as 0.
		mobileLogBean.setCountry(0);
		mobileLogBean.setProvince(0);
		mobileLogBean.setCity(0);
		// Coordinates are read from the stored CoordinatesBean, not from a fresh location lookup.
		CoordinatesBean bean = CoordinatesSPTask.getCoordinatesBean();
		mobileLogBean.setLng(bean.getGeoLng());
		mobileLogBean.setLat(bean.getGeoLat());
		String ip = Tool.getLocalIpAddress();
		mobileLogBean.setIp(ip);
		return mobileLogBean;
	}
	/**
	 * Carries only IMEI, ICCID, MAC, type 0 and the app version.
	 */
	public static RelegationLogBean getRelegationLog(Context context) {

		RelegationLogBean bean = new RelegationLogBean();
		bean.setImei(AppConstants.IMEI);
		bean.setIccid(AppConstants.ICCID);
		
		bean.setMac(AppConstants.MAC);
		bean.setType(0);
		bean.setEdition(AppConstants.APP_VERSION);// 版本信息
		
		return bean;
	}
	

}
