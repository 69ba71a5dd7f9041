package cn.prilatix.mstapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import backend.BackendServer;
import cn.prilatix.mstapp.activity.GPSNaviActivity;
import cn.prilatix.mstapp.activity.HomeFragmentActivity;
import cn.prilatix.mstapp.activity.MainActivity;
import cn.prilatix.mstapp.custom.CoordinatesSPTask;
import cn.prilatix.mstapp.custom.MyApplication;
import cn.prilatix.mstapp.custom.SignIn;
import cn.prilatix.mstapp.kit.AppConstants;
import cn.prilatix.mstapp.kit.ConfigProvider;
import cn.prilatix.mstapp.unit.PullToRefreshWebView;
import cn.prilatix.mstapp.unit.SPUtils;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MapHomeTest {
	private static final int VIP_BUTTON = 13698; // the id MenuFragment gives regist_phone once logged in
	private BackendServer backend;

	@Before
	public void setUp() {
		backend = Backend.start();
		HomeFragmentActivity.currentLatLng = null;
		AppConstants.m_MainActivity.clear();
		AppConstants.m_TabMainActivity.clear();
		AppConstants.mainActivitylist.clear();
		// Every test therefore launches with a last known fix, unless it removes the fix as the
		// no-fix test does.
		Backend.locateAt(39.92, 116.41);
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void theFixIsStoredShownAndTheMyLocationIconMovesTheCameraThere() {
		HomeFragmentActivity home = (HomeFragmentActivity) Backend.launchApp();
		// currentLatLng is filled from the fix after launch rather than during setup, hence the
		// wait.
		Backend.until(() -> HomeFragmentActivity.currentLatLng != null);
		assertEquals(new LatLng(39.92, 116.41), HomeFragmentActivity.currentLatLng);
		AMap map = ((MapView) home.findViewById(R.id.map)).getMap();
		assertEquals(39.92, map.getMyLocation().getLatitude(), 1e-6);
		assertSame(home.findViewById(R.id.map), ReflectionHelpers.getField(home, "mapView")); // the one that gets the lifecycle calls

		// The camera is moved far away first, so the click has to bring it back to the fix at zoom
		// 15.
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(30.28, 120.17), 10));
		home.findViewById(R.id.mylocationIcon).performClick();
		assertEquals(39.92, map.getCameraPosition().target.latitude, 1e-4);
		assertEquals(116.41, map.getCameraPosition().target.longitude, 1e-4);
		assertEquals(15f, map.getCameraPosition().zoom, 0f);
	}

	@Test
	public void withoutAFixTheMyLocationIconDoesNothing() {
		// Drops the fix seeded in setUp, so the home starts with nothing to locate.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		HomeFragmentActivity home = (HomeFragmentActivity) Backend.launchApp();
		View icon = home.findViewById(R.id.mylocationIcon);
		Backend.until(() -> icon.hasOnClickListeners()); // set once the banners have loaded
		// true only says a listener ran; the still-null currentLatLng shows it found no fix to
		// use.
		assertTrue(icon.performClick());
		assertNull(HomeFragmentActivity.currentLatLng);
	}

	@Test
	public void theFixIsSentWithTheNextPageAndDeviceReport() {
		Backend.launchApp();
		// A nonzero stored latitude means the fix has reached CoordinatesSPTask before the page
		// screen is built.
		Backend.until(() -> CoordinatesSPTask.getCoordinatesBean().getGeoLat() != 0);
		Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("url", ConfigProvider.getConfigUrl("nearshop"))).setup();
		// The cookie for the backend host lists longitude first: 116.41,39.92 for the fix at
		// 39.92, 116.41.
		assertTrue(CookieManager.getInstance().getCookie("127.0.0.1").contains("coordinates=116.41,39.92"));

		// A connected mobile LTE network is the case the report is expected to label 4G.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
						TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
		MyApplication.getInstance().onCreate(); // the app's next start, on 4G
		// Waits for the report that the rerun onCreate posts; lat and lng arrive as strings taken
		// from the stored fix.
		Backend.until(() -> backend.getReports("clientinfo").size() == 1);
		assertEquals("4G", backend.getReports("clientinfo").get(0).get("network"));
		assertEquals("39.92", backend.getReports("clientinfo").get(0).get("lat"));
		assertEquals("116.41", backend.getReports("clientinfo").get(0).get("lng"));
	}

	@Test
	public void theUserIconOpensTheMenuWithTheStoredUserAndBackClosesItFirst() {
		HomeFragmentActivity out = (HomeFragmentActivity) Backend.launchApp();
		// Logged out, the menu shows placeholder texts for the nickname and the register entry.
		assertEquals("未登录", text(out, R.id.user_nickName));
		assertEquals("注册", text(out, R.id.regist_phone));

		// logIn launches its own map home, so out and home are separate instances.
		HomeFragmentActivity home = (HomeFragmentActivity) Backend.logIn("zhangsan", "mst123456");
		Backend.until(() -> home.findViewById(R.id.userCenterImag).hasOnClickListeners());
		home.findViewById(R.id.userCenterImag).performClick();
		assertTrue(menuShowing(home));
		assertEquals("zhangsan", text(home, R.id.user_nickName));
		assertEquals("京A12345", text(home, R.id.getYearCard));
		assertEquals("VIP", text(home, VIP_BUTTON));
		// For a VIP the pill reads VIP and is not clickable.
		assertFalse(home.findViewById(VIP_BUTTON).isClickable());

		// The first back press only closes the open menu: the activity stays and no exit toast
		// appears.
		back(home);
		assertFalse(menuShowing(home));
		assertFalse(home.isFinishing());
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void aNonVipLoggingInOnAMenuThatShowedAVipGetsATappableBecomeVip() {
		HomeFragmentActivity home = (HomeFragmentActivity) Backend.logIn("zhangsan", "mst123456");
		Backend.until(() -> "VIP".equals(text(home, VIP_BUTTON)));
		// A second sign-in on the same home, as a user without VIP, has to relabel the pill,
		// recolour it with the accent colour and make it tappable.
		new SignIn(home, "lisi", "lisi2024").signIn();
		Backend.until(() -> "成为VIP".equals(text(home, VIP_BUTTON)));
		TextView pill = (TextView) home.findViewById(VIP_BUTTON);
		assertEquals(home.getResources().getColor(R.color.accent), pill.getCurrentTextColor());
		assertTrue(pill.isClickable());
	}

	@Test
	public void aGatedEntryRemembersItsPageOpensTheLoginAndAfterPageLoginItsPage() {
		HomeFragmentActivity home = (HomeFragmentActivity) Backend.launchApp();
		// Logged out, a gated entry starts the login page. It also records in the isLogin
		// preferences that a login was asked for and which page to return to.
		home.findViewById(R.id.myYuyue).performClick();
		Intent login = shadowOf(home).getNextStartedActivity();
		assertEquals(ConfigProvider.getConfigUrl("login"), login.getStringExtra("url"));
		SPUtils prefs = new SPUtils(home, "isLogin");
		assertTrue(prefs.getBoolean("isClickLogin"));
		assertEquals(ConfigProvider.getConfigUrl("reservelist"), prefs.getString("isLoginedUrl"));

		MainActivity page = Robolectric.buildActivity(MainActivity.class, login).setup().get();
		// A successful page login finishes the login screen and starts the remembered page instead
		// of the map home.
		follow(page, "mst://OpenLogin?uname=lisi&pwd=lisi2024&lasturl=");
		Backend.until(() -> page.isFinishing());
		assertEquals(ConfigProvider.getConfigUrl("reservelist"), shadowOf(page).getNextStartedActivity().getStringExtra("url"));
	}

	@Test
	public void menuEntriesAndHomeButtonsOpenTheirPagesAndOnlyTheGatedOnesAskForLogin() {
		HomeFragmentActivity out = (HomeFragmentActivity) Backend.launchApp();
		Backend.until(() -> out.findViewById(R.id.Yuyu).hasOnClickListeners());
		// While logged out, each of these ids has to open the login page instead of its own page.
		int[] gated = { R.id.myCarsQuan, R.id.myGoldMoney, R.id.myShareTuiguang, R.id.myYuyue, R.id.myPingJia,
				R.id.myAboutUs, R.id.getYearCard, R.id.addCars };
		for (int id : gated) {
			assertEquals(ConfigProvider.getConfigUrl("login"), open(out, id).getStringExtra("url"));
		}
		// Ungated entries open their own pages at once, each with its own header extras.
		assertEquals(ConfigProvider.getConfigUrl("articleo"), open(out, R.id.myXiGuan).getStringExtra("url"));
		assertEquals(ConfigProvider.getConfigUrl("register"), open(out, R.id.regist_phone).getStringExtra("url"));
		Intent book = open(out, R.id.Yuyu);
		assertEquals(ConfigProvider.getConfigUrl("nearshop"), book.getStringExtra("url"));
		assertEquals("woyaoyuyue", book.getStringExtra("headerType"));
		assertTrue(book.getBooleanExtra("isShowHeaderLine", false));
		assertFalse(open(out, R.id.ClearCars).getBooleanExtra("isShowHeaderLine", true));

		HomeFragmentActivity in = (HomeFragmentActivity) Backend.logIn("lisi", "lisi2024");
		Backend.until(() -> in.findViewById(R.id.addCars).hasOnClickListeners());
		// keys and ids are parallel arrays: index i pairs a config key with a view. So getYearCard
		// and addCars both expect addcars, and only mygold turns the header line off.
		String[] keys = { "myticket", "mygold", "invite", "reservelist", "evaluationlist", "setting", "addcars", "addcars",
				"articlet" };
		int[] ids = { R.id.myCarsQuan, R.id.myGoldMoney, R.id.myShareTuiguang, R.id.myYuyue, R.id.myPingJia,
				R.id.myAboutUs, R.id.getYearCard, R.id.addCars, R.id.myShiyongZhinan };
		for (int i = 0; i < ids.length; i++) {
			Intent page = open(in, ids[i]);
			assertEquals(ConfigProvider.getConfigUrl(keys[i]), page.getStringExtra("url"));
			assertEquals(!keys[i].equals("mygold"), page.getBooleanExtra("isShowHeaderLine", true));
		}
	}

	@Test
	public void aPlainPageLoginAfterAGatedOneGoesToTheMapHome() {
		HomeFragmentActivity home = (HomeFragmentActivity) Backend.launchApp();
		home.findViewById(R.id.myCarsQuan).performClick();
		// The first login runs from a gated entry and uses up its remembered page.
		MainActivity first = Robolectric.buildActivity(MainActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		follow(first, "mst://OpenLogin?uname=lisi&pwd=lisi2024&lasturl=");
		Backend.until(() -> first.isFinishing());
		follow(first, "mst://Out");

		home.findViewById(R.id.circleImageView).performClick();
		// The second login starts from an ungated entry. It must not reuse the first remembered
		// page and opens the map home instead.
		MainActivity second = Robolectric.buildActivity(MainActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		follow(second, "mst://OpenLogin?uname=lisi&pwd=lisi2024&lasturl=");
		Backend.until(() -> second.isFinishing());
		assertEquals(HomeFragmentActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aWrongPasswordOnTheLoginPageStaysThereAndKeepsTheRememberedPage() {
		HomeFragmentActivity home = (HomeFragmentActivity) Backend.launchApp();
		home.findViewById(R.id.myCarsQuan).performClick();
		MainActivity page = Robolectric.buildActivity(MainActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		follow(page, "mst://OpenLogin?uname=lisi&pwd=wrong&lasturl=");
		// On a refused login the page neither finishes nor starts anything; the wait ends on the
		// error toast's text.
		Backend.until(() -> "用户名或密码错误，请重新登录".equals(Backend.toast()));
		assertFalse(page.isFinishing());
		assertNull(shadowOf(page).getNextStartedActivity());
		assertTrue(new SPUtils(page, "isLogin").getBoolean("isClickLogin")); // a retry still goes to the remembered page
	}

	@Test
	public void mallAndVipOpenThePartnerAppWhenInstalledElseOfferItsDownload() {
		HomeFragmentActivity home = (HomeFragmentActivity) Backend.logIn("lisi", "lisi2024");
		Backend.until(() -> home.findViewById(R.id.CarsShop).hasOnClickListeners());
		home.findViewById(R.id.CarsShop).performClick();
		// Without the partner package installed, the mall button offers a download in a dialog
		// that names AppConstants.qqName.
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(offer).getMessage().toString().contains(AppConstants.qqName));
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idled so that work posted by the button's click runs before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent download = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(AppConstants.qqdownloadUrl, download.getDataString());

		// Installing a package under AppConstants.qqPackageName makes the app see the partner app.
		// The VIP pill then starts the component named by AppConstants.openMallUrl with the VIP
		// page in url2, and the mall button launches into that package.
		PackageInfo mall = new PackageInfo();
		mall.packageName = AppConstants.qqPackageName;
		shadowOf(home.getPackageManager()).installPackage(mall);
		assertEquals("成为VIP", text(home, VIP_BUTTON));
		Intent vip = open(home, VIP_BUTTON);
		assertEquals(AppConstants.openMallUrl, vip.getComponent().getClassName());
		assertEquals(ConfigProvider.getConfigUrl("vipurl"), vip.getStringExtra("url2"));
		assertEquals(AppConstants.qqPackageName, open(home, R.id.CarsShop).getComponent().getPackageName());
	}

	@Test
	public void aMapLinkOpensNavigationWithBothEndsInView() {
		HomeFragmentActivity home = (HomeFragmentActivity) Backend.launchApp();
		// Both must be ready: the navigation intent carries the stored fix as locLat, and
		// ClearCars opens the page that holds the map link.
		Backend.until(() -> HomeFragmentActivity.currentLatLng != null && home.findViewById(R.id.ClearCars).hasOnClickListeners());
		MainActivity shops = Robolectric.buildActivity(MainActivity.class, open(home, R.id.ClearCars)).setup().get();
		// The link's lat and long give the destination; the start is the stored fix at 39.92,
		// 116.41.
		follow(shops, "mst://Map?lat=39.94&long=116.43");
		Intent navi = shadowOf(shops).getNextStartedActivity();
		assertEquals(GPSNaviActivity.class.getName(), navi.getComponent().getClassName());
		assertEquals(39.92, navi.getDoubleExtra("locLat", 0), 1e-9);

		GPSNaviActivity near = Robolectric.buildActivity(GPSNaviActivity.class, navi).setup().get();
		assertBothEndsInView(near, new LatLng(39.92, 116.41), new LatLng(39.94, 116.43));

		// A destination about 8.7 degrees of latitude away (39.92 - 31.23) must still fit into
		// view together with the start.
		follow(shops, "mst://Map?lat=31.23&long=121.47");
		GPSNaviActivity far = Robolectric.buildActivity(GPSNaviActivity.class, shadowOf(shops).getNextStartedActivity()).setup().get();
		assertBothEndsInView(far, new LatLng(39.92, 116.41), new LatLng(31.23, 121.47));
	}

	@Test
	public void backTwiceWithinThreeSecondsQuitsAndLaterPressesStartOver() {
		HomeFragmentActivity home = (HomeFragmentActivity) Backend.launchApp();
		back(home);
		// One press shows the exit hint. After 3.1 s of looper time the three-second window has
		// passed, so the next press hints again instead of quitting.
		assertEquals("再按一次退出APP", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		// Cleared so the second hint is read from a new toast, not from the first one again.
		ShadowToast.reset();
		back(home);
		assertEquals("再按一次退出APP", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());

		// The third press comes within three seconds of the second and calls System.exit(0). This
		// security manager turns that call into a SecurityException so the test JVM survives,
		// allows every other permission, and is swapped back in finally.
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(java.security.Permission p) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			back(home);
			throw new AssertionError("no exit");
		} catch (SecurityException expected) {
			assertEquals("exit 0", expected.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
		// Before exiting, the home finished, sent the user to the launcher's home and stored
		// signoutFromBack in the user info preferences.
		assertTrue(home.isFinishing());
		assertTrue(shadowOf(home).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertTrue(home.getSharedPreferences(AppConstants.USER_INFO, 0).getBoolean("signoutFromBack", false));
	}

	private static void assertBothEndsInView(GPSNaviActivity navi, LatLng from, LatLng to) {
		shadowOf(Looper.getMainLooper()).idle();
		// The navigation screen's map view is the first child of its content view.
		AMap map = ((MapView) ((ViewGroup) navi.findViewById(android.R.id.content)).getChildAt(0)).getMap();
		map.moveCamera(CameraUpdateFactory.zoomBy(0)); // as a redraw would, places the markers on the laid-out map
		List<Marker> shown = map.getMapScreenMarkers();
		assertEquals(2, shown.size());
		// Marker order is not fixed, so either slot may hold each end.
		assertTrue(shown.get(0).getPosition().equals(from) || shown.get(1).getPosition().equals(from));
		assertTrue(shown.get(0).getPosition().equals(to) || shown.get(1).getPosition().equals(to));
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * getNextStartedActivity takes the intent off Robolectric's queue, so each open sees only what
	 * its own click started; a null fails here.
	 */
	private static Intent open(Activity a, int id) {
		a.findViewById(id).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertNotNull(next);
		return next;
	}

	/**
	 * Climbs from the user icon to the enclosing SlidingMenu, whose state tells whether the menu
	 * is open.
	 */
	private static boolean menuShowing(HomeFragmentActivity home) {
		android.view.ViewParent p = home.findViewById(R.id.userCenterImag).getParent();
		while (!(p instanceof cn.prilatix.mstapp.activity.slidingmenu.SlidingMenu)) {
			p = p.getParent();
		}
		return ((cn.prilatix.mstapp.activity.slidingmenu.SlidingMenu) p).isMenuShowing();
	}

	/**
	 * Only a key-down is sent; the back handling these tests check reacts to it alone.
	 */
	private static void back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** A link the page follows, handed to the page screen's own URL handling. */
	private static void follow(MainActivity page, String url) {
		final WebView wv = ((PullToRefreshWebView) page.findViewById(R.id.wv_main)).getRefreshableView();
		// The client is set once the page screen has set up its web view. Links then go to it
		// directly through shouldOverrideUrlLoading, without a real page load.
		Backend.until(() -> shadowOf(wv).getWebViewClient() != null);
		final long ready = System.currentTimeMillis() + 600; // the page takes links again 0.5 s after the last
		Backend.until(() -> System.currentTimeMillis() > ready);
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, url);
	}
}
