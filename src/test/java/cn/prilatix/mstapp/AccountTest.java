/*
 * Drives the real screens under Robolectric against a backend started for each test. It asserts on
 * the stored account, the saved names, toasts, started intents and the backend's own record of
 * tokens, SMS codes and push bindings. open() records every controller so tearDown can destroy it.
 * page() waits for MainActivity's static HeaderWebView, and follow() and shown() work through its
 * WebView. Results arrive later than the action, so checks poll with Backend.until. tap() first
 * advances the main looper two seconds.
 */
package cn.prilatix.mstapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;
import cn.jpush.android.api.JPushInterface;
import cn.prilatix.mstapp.activity.HomeActivity;
import cn.prilatix.mstapp.activity.HomeFragmentActivity;
import cn.prilatix.mstapp.activity.LoginActivity;
import cn.prilatix.mstapp.activity.MainActivity;
import cn.prilatix.mstapp.activity.TabMainActivity;
import cn.prilatix.mstapp.custom.AccountBean;
import cn.prilatix.mstapp.custom.AccountDBTask;
import cn.prilatix.mstapp.custom.MyApplication;
import cn.prilatix.mstapp.kit.AppConstants;
import cn.prilatix.mstapp.kit.AsyncHttpRequest;
import cn.prilatix.mstapp.kit.ConfigProvider;
import cn.prilatix.mstapp.kit.ToTpEncryption;
import cn.prilatix.mstapp.kit.Tool;
import cn.prilatix.mstapp.unit.NoDoubleClickListener;

/** Log in by password or SMS code, keep the session, log out, user-name history, push binding. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AccountTest {
	/**
	 * A fresh server for each test, stopped in tearDown.
	 */
	private BackendServer backend;
	/**
	 * Every controller opened by open(), in the order opened.
	 */
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	@Before
	public void setUp() throws Exception {
		// The app's one double-tap guard is static and outlives each test's clock.
		Field guard = NoDoubleClickListener.class.getDeclaredField("lastClickTime");
		guard.setAccessible(true);
		// One whole delay before zero, so a tap at the start of the test clock is already a delay
		// away from the last one and is not dropped as a double tap.
		guard.setLong(null, -NoDoubleClickListener.MIN_CLICK_DELAY_TIME);
		// These static lists of live screens would otherwise still hold activities from the
		// previous test.
		AppConstants.m_MainActivity.clear();
		AppConstants.m_TabMainActivity.clear();
		backend = Backend.start();
	}

	@After
	public void tearDown() {
		// Ends the screens, whose timers (ticket carousel) would otherwise post into the next test.
		for (ActivityController<?> screen : screens) {
			try {
				// A screen that finished itself may refuse these steps; the exception is ignored
				// so the remaining screens are still ended.
				screen.pause().stop().destroy();
			} catch (RuntimeException alreadyGone) {
			}
		}
		backend.stop();
	}

	private <T extends Activity> T open(Class<T> c, Intent intent) {
		// setup takes the activity through create, start, resume and visible, so its views can be
		// used at once.
		ActivityController<T> screen = Robolectric.buildActivity(c, intent).setup();
		screens.add(screen);
		return screen.get();
	}

	/** The screen a tab of the ticket tabs (TabMainActivity) shows, built from that tab's own intent. */
	private Activity tab(String tag) {
		TabHost host = (TabHost) open(TabMainActivity.class, new Intent()).findViewById(R.id.tabhost_footer2);
		// The TabHost holds each tab's intent; that intent is launched as a separate activity so
		// its views can be reached.
		Intent content = shadowOf(shadowOf(host).getSpecByTag(tag)).getContentAsIntent();
		try {
			return open(Class.forName(content.getComponent().getClassName()).asSubclass(Activity.class), content);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The app's web container (MainActivity) on a config page. */
	private MainActivity page(String key) {
		// Cleared first, so the wait below passes only once the new page sets it.
		MainActivity.HeaderWebView = null;
		MainActivity main = open(MainActivity.class, new Intent().putExtra("url", ConfigProvider.getConfigUrl(key)));
		Backend.until(() -> MainActivity.HeaderWebView != null);
		return main;
	}

	/** The page navigates to a link, which the web container's WebViewClient handles. */
	private static void follow(String url) {
		WebView wv = MainActivity.HeaderWebView.getWebview();
		// Hands the URL straight to the app's WebViewClient, so the app's scheme and link handling
		// run as they would on a tap.
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, url);
	}

	/** The shown page's HTML once it holds the text. */
	private static String shown(String text) {
		WebView wv = MainActivity.HeaderWebView.getWebview();
		// Polls until the last loadDataWithBaseURL is non-null and contains the text.
		Backend.until(() -> shadowOf(wv).getLastLoadDataWithBaseURL() != null
				&& shadowOf(wv).getLastLoadDataWithBaseURL().data.contains(text));
		return shadowOf(wv).getLastLoadDataWithBaseURL().data;
	}

	/** Follows the shown page's 退出登录 link, then the app scheme that the server's log-out page forwards to. */
	private static void logOutByThePageLink() {
		// Captures the href of the anchor whose text is 退出登录; the server's forwarding page, found
		// by its refresh meta tag, carries a link with the same text to the app scheme.
		Pattern link = Pattern.compile("href=\"([^\"]*)\">退出登录<");
		Matcher m = link.matcher(shown("退出登录"));
		assertTrue(m.find());
		follow(m.group(1));
		m = link.matcher(shown("http-equiv=\"refresh\""));
		assertTrue(m.find());
		follow(m.group(1));
	}

	private static void tap(Activity a, int id) {
		// Two seconds of looper time run pending posts and keep taps outside the double-click
		// delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		a.findViewById(id).performClick();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Runs the action and returns the text of the toast it leads to (ToastUtils reuses one toast view). */
	private static String toastAfter(Runnable action) {
		// The count is taken before the action, so the wait ends at the first toast after it even
		// when the text repeats.
		final int before = ShadowToast.shownToastCount();
		action.run();
		Backend.until(() -> ShadowToast.shownToastCount() > before);
		return Backend.toast();
	}

	/** Waits until the app starts an activity of the class; returns the latest such intent. */
	private static Intent started(final Class<?> c) {
		// A one-element array so the lambda can set it.
		final Intent[] found = { null };
		Backend.until(() -> {
			Intent i;
			// Each poll drains every started intent, so a later call sees only newer starts; the
			// first matching intent is kept.
			while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (found[0] == null && i.getComponent().getClassName().equals(c.getName())) {
					found[0] = i;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	private static String expiry() {
		// Throws when no account is stored, so it is used only after a log-in.
		return AccountDBTask.getAccountBean().getExpiryDate();
	}

	private static String names() {
		return MyApplication.getInstance().getSharedPreferences("usernamelist", 0).getString("username", "");
	}

	/** Asks for an SMS code on a login form, waits for the countdown and returns the code the backend sent. */
	private String askCode(Activity form, String mobile) {
		type(form, R.id.verificationNumberET, mobile);
		tap(form, R.id.verificationTV);
		final TextView button = (TextView) form.findViewById(R.id.verificationTV);
		// The label ends with this suffix once the countdown ticks, and the button stays disabled
		// meanwhile.
		Backend.until(() -> button.getText().toString().endsWith("S后重新获取"));
		assertFalse(button.isEnabled());
		// The code comes from the backend's record for this number.
		return backend.getLastSmsCode(mobile);
	}

	private static Runnable smsLogIn(final Activity form, final String code) {
		return () -> {
			type(form, R.id.verificationET, code);
			tap(form, R.id.verificationLoginBut);
		};
	}

	// ---------------------------------------------------------------- user actions

	@Test
	public void passwordLogInFromTheMineTab() {
		Backend.launchApp();
		final LoginActivity login = (LoginActivity) tab("mine");
		tap(login, R.id.tabPassWordLayout);
		type(login, R.id.usernameET, "zhangsan");
		// Log-in stays disabled until both the name and the password are filled.
		assertFalse(login.findViewById(R.id.loginBut).isEnabled());
		type(login, R.id.passwordET, "wrong");
		assertTrue(login.findViewById(R.id.loginBut).isEnabled());
		assertEquals("用户名或密码错误，请重新登录", toastAfter(() -> tap(login, R.id.loginBut)));
		assertNull(AccountDBTask.getAccountBean());

		type(login, R.id.passwordET, "mst123456");
		tap(login, R.id.loginBut);
		// Logging in from the mine tab returns to tab index 2.
		assertEquals(2, started(TabMainActivity.class).getIntExtra("tabindex", -1));
		AccountBean account = AccountDBTask.getAccountBean();
		assertEquals("zhangsan", account.getUser().getUserName());
		assertTrue(backend.isTokenValid(account.getAccessToken()));
		// The name is saved for the drop-down.
		assertEquals("zhangsan", names());
		// Polls until the backend's push binding for user 1001 holds this device's registration
		// id.
		Backend.until(() -> JPushInterface.getRegistrationID(login).equals(backend.getPushBinding("1001")));
	}

	@Test
	public void passwordLogInFromTheTicketHome() {
		Backend.launchApp();
		HomeActivity home = (HomeActivity) tab("home");
		tap(home, R.id.tabPassWordLayout);
		type(home, R.id.usernameET, "lisi");
		type(home, R.id.passwordET, "lisi2024");
		tap(home, R.id.loginBut);
		// From the ticket home, the tabs reopen at index 0.
		assertEquals(0, started(TabMainActivity.class).getIntExtra("tabindex", -1));
		assertTrue(backend.isTokenValid(AccountDBTask.getAccountBean().getAccessToken()));
		assertEquals("lisi", names());
	}

	@Test
	public void passwordLogInFromAPageLink() {
		Backend.launchApp();
		MainActivity main = page("login");
		// Credentials in an app-scheme link log in directly; the page finishes and
		// HomeFragmentActivity opens.
		follow("mst://OpenLogin?uname=zhangsan&pwd=mst123456&lasturl=");
		started(HomeFragmentActivity.class);
		assertTrue(main.isFinishing());
		assertTrue(backend.isTokenValid(AccountDBTask.getAccountBean().getAccessToken()));
	}

	@Test
	public void smsCodeLogInFromTheTicketHome() {
		Backend.launchApp();
		HomeActivity home = (HomeActivity) tab("home");
		smsLogIn(home, askCode(home, "13800138001")).run();
		assertEquals(0, started(TabMainActivity.class).getIntExtra("tabindex", -1));
		AccountBean account = AccountDBTask.getAccountBean();
		assertEquals("13800138001", account.getUser().getUserName());
		assertTrue(backend.isTokenValid(account.getAccessToken()));
		// The stored expiry is the backend's expiry for this token, as a string.
		assertEquals(String.valueOf(backend.getTokenExpiry(account.getAccessToken())), account.getExpiryDate());
	}

	@Test
	public void smsCodeLogInOfTheUnactivatedUserAlsoOpensSetPassword() {
		Backend.launchApp();
		LoginActivity login = (LoginActivity) tab("mine");
		smsLogIn(login, askCode(login, "13800138003")).run();
		// For this unactivated number the app opens the setpwd config page and still stores a
		// valid token.
		assertEquals(ConfigProvider.getConfigUrl("setpwd"), started(MainActivity.class).getStringExtra("url"));
		assertTrue(backend.isTokenValid(AccountDBTask.getAccountBean().getAccessToken()));
	}

	@Test
	public void tabsOnResumeMoveTheStoredExpiryToTheBackendsNewOne() {
		Backend.logIn("zhangsan", "mst123456");
		// A fresh log-in stores no expiry; the tab screen fetches one when it resumes.
		assertEquals("", expiry());
		// Gives new tokens on the backend a lifetime of 900000 seconds.
		backend.setSetting("token_seconds", "900000");
		open(TabMainActivity.class, new Intent());
		Backend.until(() -> expiry().length() > 0);
		assertEquals(String.valueOf(backend.getTokenExpiry(AccountDBTask.getAccountBean().getAccessToken())), expiry());
	}

	@Test
	public void pageLogoutsEndThePageSessionAtTheServer() {
		// Both page log-outs are checked here; each round logs in again and ends with lisi logged
		// in.
		for (String key : new String[] { "setting", "my" }) {
			Backend.logIn("zhangsan", "mst123456");
			String token = AccountDBTask.getAccountBean().getAccessToken();
			Backend.until(() -> backend.getPushBinding("1001") != null);
			page(key);
			logOutByThePageLink();
			assertNull(key, AccountDBTask.getAccountBean());
			if (key.equals("setting")) {
				// The setting page returns to tab 2, the my page to HomeFragmentActivity.
				assertEquals(2, started(TabMainActivity.class).getIntExtra("tabindex", -1));
			} else {
				started(HomeFragmentActivity.class);
			}
			assertFalse(backend.isTokenValid(token));
			assertNull(backend.getPushBinding("1001"));
			// The session cookies that AsyncHttpRequest keeps must all be gone.
			for (String cookie : new String[] { "token", "key", "username" }) {
				assertFalse(cookie, AsyncHttpRequest.preCookieMap.containsKey(cookie));
			}
			// New pages show the logged-out state; then a new log-in in the same process shows the
			// new user.
			for (String shown : new String[] { "recommend", "setting" }) {
				page(shown);
				shown("您还未登录");
			}
			Backend.logIn("lisi", "lisi2024");
			page("recommend");
			shown("当前用户：lisi");
		}
		// No page links to jy://OpenBdLogout; the app still clears the account on it.
		Backend.logIn("zhangsan", "mst123456");
		page("my");
		// Followed directly, because no page carries this link.
		follow("jy://OpenBdLogout");
		assertNull(AccountDBTask.getAccountBean());
		started(HomeFragmentActivity.class);
	}

	@Test
	public void anExpiredAccountIsLoggedOutWhenTheTicketHomeOpens() throws Exception {
		Backend.logIn("lisi", "lisi2024");
		Backend.until(() -> backend.getPushBinding("1002") != null);
		// A one-second token lifetime; the tab screen then stores this short expiry.
		backend.setSetting("token_seconds", "1");
		open(TabMainActivity.class, new Intent());
		Backend.until(() -> expiry().length() > 0);
		// 2.5 seconds, past the one-second expiry.
		Thread.sleep(2500);
		// Opening the home tab finds the stored expiry passed, clears the account and ends the
		// push binding of user 1002.
		tab("home");
		assertNull(AccountDBTask.getAccountBean());
		Backend.until(() -> backend.getPushBinding("1002") == null);
	}

	@Test
	public void serverLogoutEndsTheTokenAndThePushBinding() {
		Backend.logIn("zhangsan", "mst123456");
		String token = AccountDBTask.getAccountBean().getAccessToken();
		Backend.until(() -> backend.getPushBinding("1001") != null);
		page("my");
		// Calls the web container's log-out directly, without a page link.
		MainActivity.HeaderWebView.logOut();
		assertEquals(2, started(TabMainActivity.class).getIntExtra("tabindex", -1));
		assertNull(AccountDBTask.getAccountBean());
		assertFalse(backend.isTokenValid(token));
		Backend.until(() -> backend.getPushBinding("1001") == null);
	}

	@Test
	public void savedNamesDropDownFillsAndForgets() {
		Backend.logIn("lisi", "lisi2024");
		// The second log-in puts zhangsan first, so the saved list reads "zhangsan,lisi".
		Backend.logIn("zhangsan", "mst123456");
		page("my");
		logOutByThePageLink();
		LoginActivity login = (LoginActivity) tab("mine");
		tap(login, R.id.tabPassWordLayout);
		EditText name = (EditText) login.findViewById(R.id.usernameET);
		// The name field is prefilled with the newest name.
		assertEquals("zhangsan", name.getText().toString());

		tap(login, R.id.spinnerImg);
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Idling lets the ListView lay out its rows before they are counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, list.getChildCount());
		// Row 1 is lisi; picking it fills the field.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals("lisi", name.getText().toString());

		tap(login, R.id.spinnerImg);
		list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		shadowOf(Looper.getMainLooper()).idle();
		// Clearing row 0 (zhangsan) leaves only lisi saved.
		list.getChildAt(0).findViewById(R.id.clearImg).performClick();
		assertEquals("lisi", names());
	}

	@Test
	public void eyeIconShowsAndHidesThePassword() {
		Backend.launchApp();
		HomeActivity home = (HomeActivity) tab("home");
		tap(home, R.id.tabPassWordLayout);
		EditText pwd = (EditText) home.findViewById(R.id.passwordET);
		// The first tap shows the password and the second hides it again.
		tap(home, R.id.visualImg);
		assertTrue(pwd.getTransformationMethod() instanceof HideReturnsTransformationMethod);
		tap(home, R.id.visualImg);
		assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
	}

	// ---------------------------------------------------------------- rules and error paths

	@Test
	public void smsCodeRequestRefusesUnknownNumbersAndResendsWithinTheInterval() {
		Backend.launchApp();
		final LoginActivity login = (LoginActivity) tab("mine");
		type(login, R.id.verificationNumberET, "13900000000");
		// An unregistered number is refused and the button stays enabled.
		assertEquals("该手机号未注册，请先注册", toastAfter(() -> tap(login, R.id.verificationTV)));
		assertTrue(login.findViewById(R.id.verificationTV).isEnabled());

		askCode(login, "13800138002");
		// Moves the countdown to its last second, so the next tick ends it and enables the button
		// again.
		ReflectionHelpers.setField(login, "verificationTime", 1); // the countdown's last second
		Backend.until(() -> login.findViewById(R.id.verificationTV).isEnabled());
		// cancel returns false when the task will not run again, which shows the countdown stopped
		// itself.
		assertFalse("the countdown still ticks", ((TimerTask) ReflectionHelpers.getField(login, "timeout")).cancel());
		final HomeActivity home = (HomeActivity) tab("home");
		type(home, R.id.verificationNumberET, "13800138002");
		// The backend keeps the resend interval per number, so a request from another screen is
		// still refused.
		assertEquals("发送频繁", toastAfter(() -> tap(home, R.id.verificationTV)));
	}

	@Test
	public void smsCodeIsRefusedWhenWrongGuessedTooOftenExpiredOrReused() {
		Backend.launchApp();
		LoginActivity login = (LoginActivity) tab("mine");
		String code = askCode(login, "13800138002");
		// Any six-digit code other than the real one.
		String wrong = code.equals("000000") ? "111111" : "000000";
		// Four wrong codes are refused plainly; the fifth voids the code, so even the right code
		// then reads as expired.
		for (int i = 1; i < 5; i++) {
			assertEquals("验证码错误", toastAfter(smsLogIn(login, wrong)));
		}
		assertEquals("验证码输入错误次数过多，请重新获取", toastAfter(smsLogIn(login, wrong)));
		assertEquals("验证码过期", toastAfter(smsLogIn(login, code)));

		// A zero interval allows an immediate new request, and a zero lifetime makes the code
		// expire at once.
		backend.setSetting("smscode_interval_seconds", "0");
		backend.setSetting("smscode_seconds", "0");
		HomeActivity home = (HomeActivity) tab("home");
		assertEquals("验证码过期", toastAfter(smsLogIn(home, askCode(home, "13800138002"))));
		assertNull(AccountDBTask.getAccountBean());

		backend.setSetting("smscode_seconds", "300");
		home = (HomeActivity) tab("home");
		code = askCode(home, "13800138002");
		smsLogIn(home, code).run();
		started(TabMainActivity.class);
		// A code already used to log in is refused as expired on another form.
		assertEquals("验证码过期", toastAfter(smsLogIn(login, code)));
	}

	@Test
	public void ttokenOfTheAppIsAcceptedOnlyWithinTheBackendsWindow() throws Exception {
		Backend.launchApp();
		// The mobile is Base64-encoded by Tool and then URL-encoded for the form body.
		String mobile = URLEncoder.encode(Tool.encryptBase64("13800138001"), "UTF-8");
		String ttoken = ToTpEncryption.totpEncode(Tool.encryptBase64("13800138001"));
		// A two-second ttoken window, with a zero interval so repeated requests are not refused as
		// too frequent.
		backend.setSetting("ttoken_window_seconds", "2");
		backend.setSetting("smscode_interval_seconds", "0");
		assertEquals("1", post("verificationcode", "mobile=" + mobile + "&ttoken=" + ttoken));
		// Four seconds is past the window, so the same ttoken is refused with code 10001, while a
		// freshly encoded one is accepted.
		Thread.sleep(4000);
		assertEquals("10001", post("verificationcode", "mobile=" + mobile + "&ttoken=" + ttoken));
		ttoken = ToTpEncryption.totpEncode(Tool.encryptBase64("13800138001"));
		assertEquals("1", post("verificationcode", "mobile=" + mobile + "&ttoken=" + ttoken));
	}

	/** POSTs a form to a backend API and returns the answer's code. */
	private String post(String key, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(ConfigProvider.getConfigUrl(key)).openConnection();
		// With output enabled, HttpURLConnection sends a POST.
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			// The \A delimiter matches only at the start of input, so next() reads the whole body;
			// optString gives "" when there is no code.
			return new JSONObject(s.useDelimiter("\\A").next()).optString("code");
		}
	}
}
