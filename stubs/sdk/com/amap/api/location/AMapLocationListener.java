/*
 * Stand-in for the AMap location SDK (no registry serves it): receives the fixes an
 * AMapLocationClient hands on.
 */
package com.amap.api.location;

public interface AMapLocationListener {

	void onLocationChanged(AMapLocation location);
}
