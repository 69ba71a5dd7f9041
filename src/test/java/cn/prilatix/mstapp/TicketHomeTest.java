/*
 * Robolectric tests of the ticket home: TabMainActivity hosts HomeActivity and the other tabs
 * through Android's own TabHost, which the shadows configured below enable, while the test backend
 * server runs for each test. setUp resets the static app state a test depends on, and every screen
 * built through open or logIn is recorded in opened. tearDown then closes those screens, lets
 * their animations finish and stops HomeActivity's timers. The helpers log in the way a user
 * would, pick started intents, drive the main looper's clock, read the QR code and simulate
 * swipes. The tests are built from these helpers and check rendered views, started intents and the
 * HTML handed to the web views.
 */
package cn.prilatix.mstapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;
import cn.prilatix.mstapp.activity.HomeActivity;
import cn.prilatix.mstapp.activity.HomeListShowActivity;
import cn.prilatix.mstapp.activity.LoginActivity;
import cn.prilatix.mstapp.activity.MainActivity;
import cn.prilatix.mstapp.activity.MessageShowActivity;
import cn.prilatix.mstapp.activity.TabMainActivity;
import cn.prilatix.mstapp.custom.AccountDBTask;
import cn.prilatix.mstapp.custom.UserSPTask;
import cn.prilatix.mstapp.kit.AppConstants;
import cn.prilatix.mstapp.kit.ConfigProvider;
import cn.prilatix.mstapp.kit.NetWorkUtil;
import cn.prilatix.mstapp.unit.NoDoubleClickListener;
import cn.prilatix.mstapp.unit.PullToRefreshListView;
import cn.prilatix.mstapp.unit.PullToRefreshWebView;

/** The ticket home: TabMainActivity's tabs and HomeActivity logged in, against the backend. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = { TicketHomeTest.RealTabHost.class,
		TicketHomeTest.RealTabSpec.class, TicketHomeTest.NoSdkSandbox.class })
public class TicketHomeTest {
	// Robolectric's own TabHost shadow starts no tab content: these let Android's TabHost and
	// LocalActivityManager host the tab activities, as on a device (which has no SDK sandbox).
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	// Like RealTabHost, it has no @Implementation methods, so TabSpec's own code runs.
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	// Answers false for every intent, so no activity that the tab host starts is handled as an SDK
	// sandbox activity.
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	// Tests that restart the server replace this field, so tearDown always stops the one that is
	// running.
	private BackendServer backend;
	// Controllers in the order they were built, so that tearDown can close each one and
	// controller() can find the controller for an activity.
	private final List<ActivityController<? extends Activity>> opened = new ArrayList<ActivityController<? extends Activity>>();

	@Before
	public void setUp() {
		backend = Backend.start();
		// These statics keep their values from an earlier test, so each test starts from the
		// logged-out home tab with no message flag.
		AppConstants.th_Str = "home";
		AppConstants.position = 0;
		AppConstants.m_TabMainActivity.clear();
		AppConstants.m_MainActivity.clear();
		TabMainActivity.isMessage = false;
		// Places the last click a full delay before time zero, so a test's first tap is not taken
		// for a double click.
		ReflectionHelpers.setStaticField(NoDoubleClickListener.class, "lastClickTime", (long) -NoDoubleClickListener.MIN_CLICK_DELAY_TIME);
	}

	@After
	public void tearDown() {
		// HomeActivity's countdown and carousel are timer threads: close every screen (and let its
		// animations end) so that none of them outlives its test.
		List<HomeActivity> homes = new ArrayList<HomeActivity>();
		// Each ticket home is collected while its tab host is still alive, because its timers are
		// stopped only after the looper has idled.
		for (ActivityController<? extends Activity> c : opened) {
			if (c.get() instanceof TabMainActivity) {
				homes.add(home((TabMainActivity) c.get()));
			}
			// Skips screens that a test has already destroyed, such as the message list.
			if (!c.get().isDestroyed()) {
				c.pause().stop().destroy();
			}
		}
		// Runs three seconds of main-looper time so that pending animations and delayed posts
		// finish before the timers are stopped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		for (HomeActivity home : homes) {
			home.stopTimer();
		}
		backend.stop();
	}

	// ---------------------------------------------------------------- helpers

	private <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start, postCreate, resume and visible.
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		opened.add(c);
		return c.get();
	}

	private ActivityController<? extends Activity> controller(Activity a) {
		for (ActivityController<? extends Activity> c : opened) {
			if (c.get() == a) {
				return c;
			}
		}
		// Fails with the activity when it was not opened through open or logIn.
		throw new AssertionError(a);
	}

	/** The next started activity of this type (others are skipped). */
	private static Intent started(Class<?> type) {
		Intent next;
		// Each intent that is read is consumed, so skipped intents of other types are gone for
		// later calls; null when no intent of this type is left.
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
				return next;
			}
		}
		return null;
	}

	/** Like Backend.until, but lets the main looper's clock run, for animations and delayed posts. */
	private static void waitFor(Callable<Boolean> condition) {
		// Wall-clock deadline of 20 s; each round sleeps 20 ms so background threads can answer,
		// then advances the main looper by 50 ms.
		long end = System.currentTimeMillis() + 20000;
		try {
			while (!condition.call()) {
				assertTrue("timed out waiting", System.currentTimeMillis() < end);
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			}
		} catch (Exception e) {
			// Exceptions from the condition, including the timeout, reach the test as
			// AssertionError.
			throw new AssertionError(e);
		}
	}

	private static void tap(View v) {
		// Advancing the clock by the click delay first means a NoDoubleClickListener accepts the
		// tap; performClick returns true only when a click listener ran.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(NoDoubleClickListener.MIN_CLICK_DELAY_TIME));
		assertTrue(v.performClick());
	}

	private static HomeActivity home(TabMainActivity tabs) {
		// "home" is the tab tag under which the LocalActivityManager keeps the ticket home.
		return (HomeActivity) tabs.getLocalActivityManager().getActivity("home");
	}

	/** Taps the tab's indicator and returns the activity it shows. */
	private static Activity tab(TabMainActivity tabs, int index) {
		TabHost host = (TabHost) tabs.findViewById(R.id.tabhost_footer2);
		host.getTabWidget().getChildTabViewAt(index).performClick();
		// After the click, the current activity is the one shown by the tapped tab.
		return tabs.getLocalActivityManager().getCurrentActivity();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String page(Activity page) {
		WebView wv = ((PullToRefreshWebView) page.findViewById(R.id.wv_main)).getRefreshableView();
		// Only HTML passed to loadDataWithBaseURL ends this wait; the method returns that HTML.
		Backend.until(() -> shadowOf(wv).getLastLoadDataWithBaseURL() != null);
		return shadowOf(wv).getLastLoadDataWithBaseURL().data;
	}

	/**
	 * Starts the app, opens the ticket home and logs in there, as a user would: after the form's
	 * resume has refreshed its code (posted from a timer thread, 500 ms on). Handled after the
	 * log-in, that refresh finds the form still showing and opens the ticket home once more.
	 */
	private TabMainActivity logIn() {
		Backend.launchApp();
		// Only created, so the hook below is installed on the form's handler before start and
		// resume post the refresh.
		ActivityController<TabMainActivity> c = Robolectric.buildActivity(TabMainActivity.class, new Intent()).create();
		opened.add(c);
		boolean[] refreshed = { false };
		// Handler calls mCallback before handleMessage; here it records that message 2, the
		// refresh, has been handled.
		ReflectionHelpers.setField(ReflectionHelpers.getField(home(c.get()), "carouselHandler"), "mCallback",
				(Handler.Callback) m -> {
					refreshed[0] |= m.what == 2;
					return false; // the form handles it as usual
				});
		// The remaining lifecycle steps, in the same order that setup() uses.
		c.start().postCreate(null).resume().visible();
		waitFor(() -> refreshed[0]);
		// The refresh has already run, so logging in now opens exactly one new ticket home.
		return logIn(c.get());
	}

	/** Logs in by password on the logged-out ticket home's form; returns the ticket home it opens. */
	private TabMainActivity logIn(TabMainActivity tabs) {
		HomeActivity form = home(tabs);
		// Switches the form to password login before the fields are filled.
		tap(form.findViewById(R.id.tabPassWordLayout));
		((EditText) form.findViewById(R.id.usernameET)).setText("zhangsan");
		((EditText) form.findViewById(R.id.passwordET)).setText("mst123456");
		tap(form.findViewById(R.id.loginBut));
		// One-element array, so the lambda below can store the intent it finds.
		Intent[] next = { null };
		// A successful login starts a new TabMainActivity; the old one stays in opened and is
		// closed in tearDown.
		Backend.until(() -> (next[0] = started(TabMainActivity.class)) != null);
		return open(TabMainActivity.class, next[0]);
	}

	/** Waits for the ticket carousel's first load and returns its heading. */
	private static TextView loaded(HomeActivity home) {
		TextView heading = (TextView) home.findViewById(R.id.ticketsInfoTV1);
		// Loaded means the spinner is hidden and the heading shows a ticket, which starts with the
		// status bracket, e.g. 【已检】《雷雨》.
		waitFor(() -> home.findViewById(R.id.loadImg1).getVisibility() == View.GONE && heading.getText().toString().startsWith("【"));
		return heading;
	}

	/**
	 * The QR code's content. Read as the pure barcode that the app draws: finding its finder
	 * patterns in the image, as for a photo, fails for about one code in two hundred.
	 */
	private static String qrContent(HomeActivity home) throws Exception {
		Bitmap qr = ((BitmapDrawable) ((ImageView) home.findViewById(R.id.qrCodeImg)).getDrawable()).getBitmap();
		// getPixels fills the array row by row with ARGB ints, using the width as the stride.
		int[] px = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		// PURE_BARCODE tells the reader that the image holds only the code, so it is read
		// directly.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px))),
				Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
	}

	private static void swipe(View v, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		// A down and an up 50 ms apart with no move events; 300 to 100 moves up and shows the next
		// ticket, 100 to 300 shows the previous one.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, toY, 0));
	}

	// ---------------------------------------------------------------- user actions

	@Test
	public void theFourTabsOpenTheirContentLoggedOutAndLoggedIn() {
		Backend.launchApp();
		TabMainActivity out = open(TabMainActivity.class, new Intent());
		// Logged out, the home shows the login form and no first-login guide, and tab 2 is the
		// login screen.
		assertTrue(home(out).findViewById(R.id.loginLinearLayout).isShown());
		assertEquals(View.GONE, out.findViewById(R.id.firstGuideLayout).getVisibility());
		assertTrue(tab(out, 2) instanceof LoginActivity);
		assertTrue(tab(out, 0) instanceof HomeActivity);

		// After login, tab 2 becomes MainActivity, and tabs 1 and 3 set th_Str, which setUp resets
		// to "home".
		TabMainActivity tabs = logIn(out);
		assertTrue(home(tabs).findViewById(R.id.qrCodeLinearLayout).isShown());
		assertTrue(page(tab(tabs, 1)).contains("<h1>推荐</h1>"));
		assertEquals("recommend", AppConstants.th_Str);
		Activity mine = tab(tabs, 2);
		assertTrue(mine instanceof MainActivity);
		assertTrue(page(mine).contains("当前用户：zhangsan"));
		assertTrue(page(tab(tabs, 3)).contains("<h1>设置</h1>"));
		assertEquals("setting", AppConstants.th_Str);
		assertTrue(tab(tabs, 0) instanceof HomeActivity);
	}

	@Test
	public void theQrCodeCarriesTheBackendsQrTokenAndCountsDownAndTheRefreshIconRedrawsIt() throws Exception {
		HomeActivity home = home(logIn());
		assertEquals("Hi.zhangsan", text(home, R.id.userAccountTV));
		String first = qrContent(home);
		// The code's content is the stored user token, then "|", then more; the backend accepts
		// it.
		assertTrue(first.startsWith(UserSPTask.getUserBean().getUsertoken() + "|"));
		assertTrue(backend.isQrCodeValid(first));
		// A countdown from 60 that has reached 58 shows the clock is running.
		waitFor(() -> text(home, R.id.clockTv).equals("58"));

		tap(home.findViewById(R.id.refreshImg));
		// The refresh icon resets the countdown to 60 and draws a new code that the backend also
		// accepts.
		assertEquals("60", text(home, R.id.clockTv));
		String second = qrContent(home);
		assertNotEquals(first, second);
		assertTrue(backend.isQrCodeValid(second));
	}

	@Test
	public void theCarouselShowsTheTicketsOneAtATimeOnItsTimerAndOnSwipes() {
		// A short scrolltime lets the carousel advance by itself inside the waits below.
		backend.setSetting("scrolltime", "2");
		HomeActivity home = home(logIn());
		TextView heading = loaded(home);
		TextView lines = (TextView) home.findViewById(R.id.ticketsInfoTV);
		assertEquals("【已检】《雷雨》", heading.getText().toString());
		assertEquals("时间：2024-06-01 19:30\n地点：首都剧场\n座位：1排5座", lines.getText().toString());
		// A checked ticket gets this heading colour, and its first four characters, the status
		// bracket, get a second colour through a span from 0 to 4.
		assertEquals(0xff92aed2, heading.getCurrentTextColor());
		ForegroundColorSpan mark = ((Spanned) heading.getText()).getSpans(0, 4, ForegroundColorSpan.class)[0];
		assertEquals(0xffff5917, mark.getForegroundColor());
		assertEquals(4, ((Spanned) heading.getText()).getSpanEnd(mark));

		waitFor(() -> heading.getText().toString().equals("【未检】《茶馆》"));
		// The unchecked second ticket has a white heading and shows the details icon.
		assertEquals(0xffffffff, heading.getCurrentTextColor());
		assertTrue(home.findViewById(R.id.infoImg).isShown());

		swipe(heading, 300, 100);
		waitFor(() -> heading.getText().toString().equals("【未检】《北京人》"));
		// The third ticket hides the details icon.
		assertEquals(View.GONE, home.findViewById(R.id.infoImg).getVisibility());
		swipe(heading, 100, 300);
		waitFor(() -> heading.getText().toString().equals("【未检】《茶馆》"));
	}

	@Test
	public void aRefreshWithFewerTicketsThanTheShownPositionShowsTheFirst() {
		// A long scrolltime keeps the timer from moving the carousel, so only the swipes move it.
		backend.setSetting("scrolltime", "600");
		HomeActivity home = home(logIn());
		TextView heading = loaded(home);
		swipe(heading, 300, 100);
		waitFor(() -> heading.getText().toString().equals("【未检】《茶馆》"));
		swipe(heading, 300, 100);
		waitFor(() -> heading.getText().toString().equals("【未检】《北京人》"));
		// zhangsan's second and third tickets are gone (watched) by the next refresh
		((List<?>) ReflectionHelpers.getField(ReflectionHelpers.getField(backend, "state"), "tickets")).subList(1, 3).clear();
		tap(home.findViewById(R.id.refreshImg));
		waitFor(() -> home.findViewById(R.id.loadImg1).getVisibility() == View.GONE);
		// The shown position, 2, is past the one remaining ticket, so the carousel goes back to
		// the first.
		assertEquals("【已检】《雷雨》", heading.getText().toString());
	}

	@Test
	public void theDetailsIconOpensTheShowsSeatDetailsPage() {
		HomeActivity home = home(logIn());
		loaded(home);
		tap(home.findViewById(R.id.infoImg));
		Intent details = started(MainActivity.class);
		// By default the details icon opens MainActivity with this header type.
		assertEquals("ticketInfoList", details.getStringExtra("headerType"));
		MainActivity page = open(MainActivity.class, details);
		String html = page(page);
		// The page lists only the ticket shown in the carousel.
		assertTrue(html, html.contains("《雷雨》<br>时间：2024-06-01 19:30<br>地点：首都剧场<br>座位：1排5座"));
		assertFalse(html.contains("《茶馆》"));

		tap(page.findViewById(R.id.homeBut));
		// The home button asks for tab 0 of a new ticket home and finishes the page.
		assertEquals(0, started(TabMainActivity.class).getIntExtra("tabindex", -1));
		assertTrue(page.isFinishing());
	}

	@Test
	public void withShowseattype1TheDetailsIconOpensTheFullScreenSeatList() {
		// With showseattype 1, the icon opens HomeListShowActivity instead of the web page.
		backend.setSetting("showseattype", "1");
		HomeActivity home = home(logIn());
		loaded(home);
		tap(home.findViewById(R.id.infoImg));
		HomeListShowActivity list = open(HomeListShowActivity.class, started(HomeListShowActivity.class));
		// The list is the content view's first child; it has one row, the shown ticket, with its
		// seat.
		ListView rows = (ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(1, rows.getAdapter().getCount());
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("【已检】《雷雨》\n时间：2024-06-01 19:30\n地点：首都剧场\n座位：1排5座",
				((TextView) row.findViewById(R.id.ticketsInfoTV_infoList)).getText().toString());
		assertEquals("1排5座", ((TextView) row.findViewById(R.id.seatInfoNumberContent)).getText().toString());
	}

	@Test
	public void theNewMessageDotShowsWhileMessagesAreUnreadAndHidesOnceTheyAreRead() {
		TabMainActivity tabs = logIn();
		HomeActivity home = home(tabs);
		// Unread messages show the dot on the home tab, set the shared isMessage flag and show the
		// dot on tab 2.
		waitFor(() -> home.findViewById(R.id.pointImg).getVisibility() == View.VISIBLE);
		assertTrue(TabMainActivity.isMessage);
		assertEquals(View.VISIBLE, tab(tabs, 2).findViewById(R.id.pointImg).getVisibility());
		// Returns to the home tab, whose dot is tapped next.
		tab(tabs, 0);

		tap(home.findViewById(R.id.messageFrameLayout));
		MessageShowActivity messages = open(MessageShowActivity.class, started(MessageShowActivity.class));
		PullToRefreshListView list = (PullToRefreshListView) messages.findViewById(R.id.show_notification_listview);
		Backend.until(() -> ((ListView) list.getRefreshableView()).getAdapter() != null);
		// Closing the message list and resuming the tabs makes the home check again and hide the
		// dot once the messages are read.
		controller(messages).pause().stop().destroy();
		controller(tabs).pause().resume();
		waitFor(() -> home.findViewById(R.id.pointImg).getVisibility() == View.GONE);
		assertFalse(TabMainActivity.isMessage);
	}

	@Test
	public void theFirstLoginGuideShowsOnceLoggedInAndATapClosesIt() {
		TabMainActivity tabs = logIn(); // after a logged-out visit, which shows no guide and keeps it
		View guide = tabs.findViewById(R.id.firstGuideLayout);
		assertEquals(View.VISIBLE, guide.getVisibility());
		// The guide hides on the first tap and stays hidden across tab switches and in a newly
		// opened ticket home.
		tap(tabs.findViewById(R.id.firstGuideImg));
		assertEquals(View.GONE, guide.getVisibility());
		tab(tabs, 1);
		tab(tabs, 0);
		assertEquals(View.GONE, guide.getVisibility());
		assertEquals(View.GONE, open(TabMainActivity.class, new Intent()).findViewById(R.id.firstGuideLayout).getVisibility());
	}

	@Test
	public void comingBackFromAPageRestartsOnlyARunningCarousel() {
		// A one-step scrolltime, so a running carousel would move within the 2.5 s wait.
		backend.setSetting("scrolltime", "1");
		Backend.launchApp();
		TabMainActivity out = open(TabMainActivity.class, new Intent());
		tap(home(out).findViewById(R.id.registeredTV));
		assertEquals(ConfigProvider.getConfigUrl("reg"), started(MainActivity.class).getStringExtra("url"));
		// Coming back while logged out starts no carousel, and the login form stays showing.
		controller(out).pause().stop().restart().start().resume();
		long later = System.currentTimeMillis() + 2500;
		waitFor(() -> System.currentTimeMillis() > later);
		assertTrue(home(out).findViewById(R.id.loginLinearLayout).isShown());

		TabMainActivity tabs = logIn(out);
		TextView heading = loaded(home(tabs));
		// While the screen is stopped, two seconds of looper time pass and the heading is
		// recorded.
		controller(tabs).pause().stop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		String before = heading.getText().toString();
		controller(tabs).restart().start().resume();
		// Resuming after login restarts the carousel, so the heading moves on from the recorded
		// one.
		waitFor(() -> !heading.getText().toString().equals(before));
	}

	// ---------------------------------------------------------------- rules and error paths

	@Test
	public void offlineTheCarouselShowsNetworkErrorOnReturnAndOnOpening() {
		TabMainActivity tabs = logIn();
		HomeActivity home = home(tabs);
		loaded(home);
		// Mobile and Wi-Fi are both reported as disconnected, which makes NetWorkUtil report no
		// connection.
		ShadowConnectivityManager network = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			network.setNetworkInfo(type, ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
		assertFalse(NetWorkUtil.isNetConnected(home));
		// Resuming reloads the carousel, which shows the network error heading and hides the
		// detail lines.
		controller(tabs).pause().resume();
		long back = System.currentTimeMillis() + 1500;
		waitFor(() -> System.currentTimeMillis() > back);
		assertEquals("网络异常", text(home, R.id.ticketsInfoTV1));
		assertEquals(View.GONE, home.findViewById(R.id.ticketsInfoTV).getVisibility());

		// A ticket home opened while offline shows the same error and hides the details icon.
		HomeActivity reopened = home(open(TabMainActivity.class, new Intent()));
		assertEquals("网络异常", text(reopened, R.id.ticketsInfoTV1));
		assertEquals(View.GONE, reopened.findViewById(R.id.infoImg).getVisibility());
	}

	@Test
	public void aTokenTheBackendRejectsLogsTheUserOut() {
		HomeActivity home = home(logIn());
		loaded(home);
		backend.stop();
		backend = Backend.start(); // a fresh server state knows no session
		tap(home.findViewById(R.id.refreshImg));
		Intent[] next = { null };
		// The rejected token clears the stored account and starts a new ticket home, which shows
		// the login form.
		Backend.until(() -> (next[0] = started(TabMainActivity.class)) != null);
		assertNull(AccountDBTask.getAccountBean());
		assertTrue(home(open(TabMainActivity.class, next[0])).findViewById(R.id.loginLinearLayout).isShown());
	}

	@Test
	public void refreshingAnExpiredQrTokenFetchesANewOneWithoutReopeningTheTicketHome() throws Exception {
		// The QR token lasts one second; the 1.1 s sleep lets it expire before the refresh.
		backend.setSetting("qrcode_seconds", "1");
		HomeActivity home = home(logIn());
		String token = UserSPTask.getUserBean().getUsertoken();
		Thread.sleep(1100);
		tap(home.findViewById(R.id.refreshImg));
		// The refresh stores a new token, loads the tickets again and starts no new ticket home.
		Backend.until(() -> !UserSPTask.getUserBean().getUsertoken().equals(token));
		waitFor(() -> home.findViewById(R.id.loadImg1).getVisibility() == View.GONE);
		assertNull(started(TabMainActivity.class));
	}

	@Test
	public void ticketsArrivingAfterTheLoadingSpinnerShowTheCurrentTicket() {
		HomeActivity home = home(logIn());
		TextView heading = loaded(home);
		// The answer comes after the 2 s loading spinner has ended, as over a slow network.
		tap(home.findViewById(R.id.refreshImg));
		Animation spinner = home.findViewById(R.id.loadImg1).getAnimation();
		// Steps the spinner's animation by hand, 600 ms at a time, until it ends, without running
		// the main looper, so no answer is handled before it has ended.
		for (long t = AnimationUtils.currentAnimationTimeMillis(); !spinner.hasEnded(); t += 600) {
			spinner.getTransformation(t, new Transformation()); // the spinner's frames, before any answer is handled
		}
		long end = System.currentTimeMillis() + 1000;
		Backend.until(() -> System.currentTimeMillis() > end);
		// The late answer still fills the heading and the lines with the current, first ticket.
		assertEquals("【已检】《雷雨》", heading.getText().toString());
		assertEquals("时间：2024-06-01 19:30\n地点：首都剧场\n座位：1排5座", text(home, R.id.ticketsInfoTV));
	}
}
