/*
 * Stand-in for the AMap location SDK (no registry serves it): a position fix handed on from
 * Android's LocationManager. Only fixes are handed on, so there is never an error to report.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	public AMapLocation(Location fix) {
		super(fix);
	}

	/** 0 = a good fix. */
	public int getErrorCode() {
		// Always 0 here, unlike AMap, which reports failures.
		return 0;
	}
}
