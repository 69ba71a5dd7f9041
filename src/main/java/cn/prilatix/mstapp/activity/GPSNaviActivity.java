/*
 * Shows a map with two markers, the user's position and a destination, both read as latitude and
 * longitude extras from the launching intent, and moves the camera so both fit on screen. The
 * MapView is built in code, and each lifecycle callback is passed on to it.
 */
package cn.prilatix.mstapp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.MarkerOptions;

/**
 * 导航：地图上标出当前位置和目的地
 */
public class GPSNaviActivity extends Activity {

	private MapView mapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mapView = new MapView(this);
		mapView.onCreate(savedInstanceState);
		setContentView(mapView);
		// A missing extra reads as 0, which places that end at latitude 0, longitude 0.
		LatLng from = new LatLng(getIntent().getDoubleExtra("locLat", 0), getIntent().getDoubleExtra("locLng", 0));
		LatLng to = new LatLng(getIntent().getDoubleExtra("toLat", 0), getIntent().getDoubleExtra("toLng", 0));
		AMap aMap = mapView.getMap();
		aMap.addMarker(new MarkerOptions().position(from).title("我的位置"));
		aMap.addMarker(new MarkerOptions().position(to).title("目的地"));
		// The map fills the screen, so the camera fits both ends into the screen's size.
		DisplayMetrics screen = getResources().getDisplayMetrics();
		// The last argument, 100, is the padding in pixels kept between the markers and the
		// screen's edges.
		aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(LatLngBounds.builder().include(from).include(to).build(),
				screen.widthPixels, screen.heightPixels, 100));
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
}
