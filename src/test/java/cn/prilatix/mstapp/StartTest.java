/*
 * Robolectric tests of the app's start screen against the test backend server, which is started
 * before each test and stopped after it. The first test launches the app and waits for a location
 * fix. It then checks the waiting-car count, the shop markers around the user's position, the
 * network banner's first image and that the user icon opens the sliding menu. The second test
 * stops the server first and expects a toast while the map home still opens.
 */
package cn.prilatix.mstapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.BackendServer;
import cn.prilatix.mstapp.activity.HomeFragmentActivity;
import cn.prilatix.mstapp.activity.banner.Banner;
import cn.prilatix.mstapp.activity.slidingmenu.SlidingMenu;
import cn.prilatix.mstapp.custom.WashcarBeanTask;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartTest {
	private BackendServer backend;

	@Before
	public void setUp() {
		backend = Backend.start();
		HomeFragmentActivity.currentLatLng = null; // static: an earlier test's fix would end the wait below at once
		// Sets the position the test reports as the device's fix, so the wait in the first test
		// ends with the current location set to it.
		Backend.locateAt(39.91, 116.43);
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void startOpensTheMapHomeWithTheBackendsShopsBannerAndCount() {
		final HomeFragmentActivity home = (HomeFragmentActivity) Backend.launchApp();
		Backend.until(() -> HomeFragmentActivity.currentLatLng != null);
		assertEquals("3", WashcarBeanTask.getWashcarBean().getWaitWashCarsNumber());

		AMap map = ((MapView) home.findViewById(R.id.map)).getMap();
		// Zooms the camera out so the shop markers fall inside the screen area that
		// getMapScreenMarkers covers.
		map.moveCamera(CameraUpdateFactory.zoomTo(10));
		int shops = 0;
		for (Marker marker : map.getMapScreenMarkers()) {
			// The marker at the current location is the user's own, so it is left out; the three
			// that remain are the backend's shops.
			if (!marker.getPosition().equals(HomeFragmentActivity.currentLatLng)) {
				shops++;
			}
		}
		assertEquals(3, shops);

		final Banner banner = (Banner) home.findViewById(R.id.bannerNet);
		Backend.until(() -> banner.getChildCount() > 0 && ((ImageView) banner.getChildAt(0)).getDrawable() != null);

		View user = home.findViewById(R.id.userCenterImag);
		user.performClick();
		ViewParent menu = user.getParent();
		// Walks up the ancestors until it finds the SlidingMenu; it throws if no ancestor is one.
		while (!(menu instanceof SlidingMenu)) {
			menu = menu.getParent();
		}
		assertTrue(((SlidingMenu) menu).isMenuShowing());
	}

	@Test
	public void startWithTheBackendDownToastsAndStillOpensTheMapHome() {
		backend.stop();
		assertTrue(Backend.launchApp() instanceof HomeFragmentActivity);
		assertEquals("网络异常，请稍后再试", Backend.toast());
		// Starts the server again so that tearDown has a running server to stop.
		backend = Backend.start();
	}
}
