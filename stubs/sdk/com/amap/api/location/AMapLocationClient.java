/*
 * Stand-in for the AMap location SDK (no registry serves it), acting as the device: startLocation
 * hands Android's LocationManager last known fix (GPS provider, else network provider) to the
 * listener on the main thread. With no known fix (or no location permission) nothing is delivered.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
	private Context context;
	private AMapLocationListener listener;
	private Handler handler = new Handler(Looper.getMainLooper());

	public AMapLocationClient(Context context) {
		this.context = context;
	}

	/**
	 * Ignores the options, which AMap's client obeys.
	 */
	public void setLocationOption(AMapLocationClientOption option) {
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	/**
	 * Delivers the last known fix once, unlike AMap, which locates afresh and can repeat.
	 */
	public void startLocation() {
		final Location fix = lastKnownFix();
		if (fix == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onLocationChanged(new AMapLocation(fix));
				}
			}
		});
	}

	/** Drops a fix not yet delivered. */
	public void stopLocation() {
		handler.removeCallbacksAndMessages(null);
	}

	public void onDestroy() {
		stopLocation();
		listener = null;
	}

	private Location lastKnownFix() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			Location fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (fix == null) {
				fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			return fix;
		} catch (SecurityException e) {
			return null;
		}
	}
}
