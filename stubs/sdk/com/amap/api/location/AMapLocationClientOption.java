/*
 * Stand-in for the AMap location SDK (no registry serves it): the options the app sets. The stand-
 * in client only hands on the device's last known fix, so none of them changes what it does; they
 * are accepted and chained as the callers expect.
 */
package com.amap.api.location;

public class AMapLocationClientOption {

	public enum AMapLocationMode {
		Hight_Accuracy
	}

	public enum AMapLocationProtocol {
		HTTP
	}

	public static void setLocationProtocol(AMapLocationProtocol protocol) {
	}

	/**
	 * These setters ignore their argument and only return this, unlike AMap, which keeps each
	 * option.
	 */
	public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
		return this;
	}

	public AMapLocationClientOption setGpsFirst(boolean gpsFirst) {
		return this;
	}

	public AMapLocationClientOption setHttpTimeOut(long timeOut) {
		return this;
	}

	public AMapLocationClientOption setNeedAddress(boolean needAddress) {
		return this;
	}

	public AMapLocationClientOption setOnceLocation(boolean once) {
		return this;
	}

	public AMapLocationClientOption setOnceLocationLatest(boolean onceLatest) {
		return this;
	}

	public AMapLocationClientOption setSensorEnable(boolean sensorEnable) {
		return this;
	}

	public AMapLocationClientOption setWifiScan(boolean wifiScan) {
		return this;
	}

	public AMapLocationClientOption setLocationCacheEnable(boolean cacheEnable) {
		return this;
	}
}
