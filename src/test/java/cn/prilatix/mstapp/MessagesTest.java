/*
 * Checks the message list (MessageShowActivity), the new-message marks on the home screens and the
 * push broadcasts against the test backend. Tests log in with Backend.logIn and open the list from
 * a started intent through open. They drive the list with synthetic touches for pull-to-refresh,
 * long presses that raise a delete dialog, and plain HTTP delete calls that change the backend as
 * another client would. A ticket home built in a test is kept in ticketHome so tearDown can end
 * its lifecycle, and setUp seeds a fix and resets the static double-tap guard.
 */
package cn.prilatix.mstapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;
import cn.jpush.android.api.JPushInterface;
import cn.prilatix.mstapp.activity.ExitNoticeActivity;
import cn.prilatix.mstapp.activity.HomeActivity;
import cn.prilatix.mstapp.activity.HomeFragmentActivity;
import cn.prilatix.mstapp.activity.MainActivity;
import cn.prilatix.mstapp.activity.MessageShowActivity;
import cn.prilatix.mstapp.activity.NoticeActivity;
import cn.prilatix.mstapp.activity.TabMainActivity;
import cn.prilatix.mstapp.custom.AccountDBTask;
import cn.prilatix.mstapp.kit.AppConstants;
import cn.prilatix.mstapp.kit.ConfigProvider;
import cn.prilatix.mstapp.kit.Tool;
import cn.prilatix.mstapp.unit.NoDoubleClickListener;
import cn.prilatix.mstapp.unit.PullToRefreshListView;
import cn.prilatix.mstapp.unit.PullToRefreshWebView;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MessagesTest {
	private BackendServer backend;
	/** A logged-in ticket home: until closed, its countdown refreshes the tickets, also in later tests. */
	private ActivityController<HomeActivity> ticketHome;

	/**
	 * lastClickTime is set to minus MIN_CLICK_DELAY_TIME, so even at clock 0 the time since the
	 * last click already equals the full delay.
	 */
	@Before
	public void setUp() {
		backend = Backend.start();
		Backend.locateAt(39.91, 116.43);
		// The ticket home's double-tap guard is static and outlives each test's clock.
		ReflectionHelpers.setStaticField(NoDoubleClickListener.class, "lastClickTime", (long) -NoDoubleClickListener.MIN_CLICK_DELAY_TIME);
	}

	@After
	public void tearDown() {
		if (ticketHome != null) {
			// The held ticket home is closed before the backend stops.
			ticketHome.pause().stop().destroy();
		}
		backend.stop();
	}

	/** The map home's view, once the start-up chain (which ends in the new-message request) has set it up. */
	private static View homeView(Activity home, int id) {
		final View v = home.findViewById(id);
		// A click listener on the view is the sign that the chain has finished.
		Backend.until(() -> shadowOf(v).getOnClickListener() != null);
		return v;
	}

	/** Opens the started message screen and waits for its first answer. */
	private static MessageShowActivity open(Intent intent) {
		assertEquals(MessageShowActivity.class.getName(), intent.getComponent().getClassName());
		MessageShowActivity messages = Robolectric.buildActivity(MessageShowActivity.class, intent).setup().get();
		final ListView list = list(messages);
		final View bg = messages.findViewById(R.id.bgLinearLayout);
		// Either an adapter arrives with messages, or the empty background shows for no messages
		// or a failure. One more idle then runs work posted with the answer.
		Backend.until(() -> list.getAdapter() != null || bg.getVisibility() == View.VISIBLE);
		shadowOf(Looper.getMainLooper()).idle();
		return messages;
	}

	private static MessageShowActivity openMessages() {
		return open(new Intent(RuntimeEnvironment.getApplication(), MessageShowActivity.class));
	}

	private static PullToRefreshListView pullView(Activity messages) {
		return (PullToRefreshListView) messages.findViewById(R.id.show_notification_listview);
	}

	private static ListView list(Activity messages) {
		return pullView(messages).getRefreshableView();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Pulls the list down well past its header and lets go; returns the header's height right after. */
	private static int pull(Activity messages) {
		PullToRefreshListView v = pullView(messages);
		long t = SystemClock.uptimeMillis();
		// A drag from y 100 through 160 to 700 and a release, 600 px in all, goes far past the
		// header. The header, child 0, keeps a positive height while the refresh runs.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 160, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 700, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 700, 0));
		return v.getChildAt(0).getLayoutParams().height;
	}

	/** Waits until the refresh started by a pull is over: its header closes. */
	private static void waitForReload(Activity messages) {
		final View header = pullView(messages).getChildAt(0);
		// The header's height going back to 0 marks the end of the refresh, whether it succeeded
		// or failed.
		Backend.until(() -> header.getLayoutParams().height == 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The delete request as another client of the same backend sends it; returns the answer's code. */
	private String deleteElsewhere(String token, int msgid) throws Exception {
		URL url = new URL(backend.getBaseUrl() + "/api/delpushmsg_interface?apptype=1&token=" + token + "&msgid=" + msgid);
		try (InputStream in = url.openStream()) {
			// The \A delimiter reads the whole answer as one token; a missing code gives an empty
			// string.
			return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).optString("code");
		}
	}

	private static Dialog longPress(ListView list, int row) {
		// The row's long click must show the confirm dialog with its question; the latest dialog
		// is taken to be that one.
		list.getChildAt(row).performLongClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("确定删除这条通知吗？", text(dialog.getWindow().getDecorView(), R.id.dialogMessage));
		return dialog;
	}

	@Test
	public void messageListFromTheMapHomeShowsTheUsersMessagesNewestFirstAndPullReloadsIt() throws Exception {
		Backend.logIn("zhangsan", "mst123456");
		Activity home = Backend.launchApp();
		View mark = homeView(home, R.id.more_have);
		Backend.until(() -> mark.getVisibility() == View.VISIBLE);
		mark.performClick();
		MessageShowActivity messages = open(shadowOf(home).getNextStartedActivity());

		ListView list = list(messages);
		// Three rows, newest first, each with a relative time. The newest shows minutes ago and
		// the middle one a day word plus HH:mm. The oldest shows MM-dd HH:mm or yyyy-MM-dd, since
		// which form applies depends on the run's date.
		assertEquals(3, list.getChildCount());
		assertEquals("本周末洗车八折", text(list.getChildAt(0), R.id.notification_content_push));
		assertEquals("10分钟前", text(list.getChildAt(0), R.id.notification_show_time_push));
		assertEquals("您的《茶馆》电子票已出票", text(list.getChildAt(1), R.id.notification_content_push));
		assertTrue(text(list.getChildAt(1), R.id.notification_show_time_push).matches("(今天|昨天) \\d\\d:\\d\\d"));
		assertEquals("欢迎使用洗车与电子票服务", text(list.getChildAt(2), R.id.notification_content_push));
		assertTrue(text(list.getChildAt(2), R.id.notification_show_time_push).matches("\\d\\d-\\d\\d \\d\\d:\\d\\d|\\d{4}-\\d\\d-\\d\\d"));
		assertEquals(View.GONE, messages.findViewById(R.id.bgLinearLayout).getVisibility());

		// Deleted from another client; the pull keeps its header open until the answer is in.
		assertEquals("1", deleteElsewhere(AccountDBTask.getAccountBean().getAccessToken(), 3));
		// A positive height right after release shows that the header stays open while the answer
		// is pending.
		assertTrue(pull(messages) > 0);
		waitForReload(messages);
		assertEquals(2, list.getChildCount());
		assertEquals("您的《茶馆》电子票已出票", text(list.getChildAt(0), R.id.notification_content_push));
	}

	@Test
	public void longPressAsksAndOkDeletesAtTheBackendWhileCancelKeeps() {
		Backend.logIn("lisi", "lisi2024");
		MessageShowActivity messages = openMessages();
		ListView list = list(messages);
		// The second user has a single message.
		assertEquals(1, list.getChildCount());

		Dialog dialog = longPress(list, 0);
		dialog.findViewById(R.id.dialogCancel).performClick();
		assertFalse(dialog.isShowing());
		// Cancel only closes the dialog; the adapter keeps its item.
		assertEquals(1, list.getAdapter().getCount());

		final Dialog ask = longPress(list, 0);
		ask.findViewById(R.id.dialogOk).performClick();
		// Ok sends the delete. The dialog closes once the answer is in, and the emptied list shows
		// the background.
		Backend.until(() -> !ask.isShowing());
		assertEquals(0, list.getAdapter().getCount());
		View bg = messages.findViewById(R.id.bgLinearLayout);
		assertEquals(View.VISIBLE, bg.getVisibility());

		// Gone at the backend too: loading again gives an empty list and the empty background.
		ListAdapter before = list.getAdapter();
		assertTrue(pull(messages) > 0);
		waitForReload(messages);
		// A new adapter proves that the list was loaded again rather than kept.
		assertTrue(list.getAdapter() != before);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, bg.getVisibility());
	}

	@Test
	public void detailsLinkOpensTheMessagesPageInTheWebContainer() {
		Backend.logIn("zhangsan", "mst123456");
		MessageShowActivity messages = openMessages();
		ListView list = list(messages);
		// A row shows its details link only when it has one: the first row has none, and the
		// second's opens the page screen at the backend's ticket page.
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.notification_txet_push).getVisibility());
		list.getChildAt(1).findViewById(R.id.notification_txet_push).performClick();

		Intent next = shadowOf(messages).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(backend.getBaseUrl() + "/page/myticket", next.getStringExtra("url"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		final WebView web = ((PullToRefreshWebView) main.findViewById(R.id.wv_main)).getRefreshableView();
		// The page screen shows the page through loadDataWithBaseURL, so its HTML is read from
		// there.
		Backend.until(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("我的电子票") && page.contains("《茶馆》"));
	}

	@Test
	public void newMessageMarkOnTheMapHomeShowsWhileTheBackendHasUnreadMessages() {
		Backend.logIn("zhangsan", "mst123456");
		Activity home = Backend.launchApp();
		final View mark = homeView(home, R.id.more_have);
		Backend.until(() -> mark.getVisibility() == View.VISIBLE);
		// While the mark shows, the plain message icon stays hidden.
		assertEquals(View.GONE, home.findViewById(R.id.more).getVisibility());

		// Listing the messages reads them: the next start shows the plain icon.
		openMessages();
		Activity again = Backend.launchApp();
		// A new launch has to swap back to the plain icon, with the mark gone.
		final View plain = homeView(again, R.id.more);
		final View none = again.findViewById(R.id.more_have);
		Backend.until(() -> plain.getVisibility() == View.VISIBLE && none.getVisibility() == View.GONE);
	}

	/** The push service's broadcast to the app's package; returns the activity it starts, or null. */
	private static Intent afterPush(String action, String extras) {
		// Drains any intents already queued, so the one returned comes from this broadcast.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
		Intent push = new Intent(action).addCategory(RuntimeEnvironment.getApplication().getPackageName());
		// The JSON extras go under EXTRA_EXTRA only when given; the idle then lets the receiver
		// run.
		RuntimeEnvironment.getApplication().sendBroadcast(extras == null ? push : push.putExtra(JPushInterface.EXTRA_EXTRA, extras));
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void tappedPushNoticeOpensItsPageOrElseTheMapHome() {
		String url = backend.getBaseUrl() + "/page/myticket";
		// Cleared first, so the assertion shows that the broadcast set it.
		AppConstants.ClickPushNotication = false;
		Intent withUrl = afterPush(JPushInterface.ACTION_NOTIFICATION_OPENED,
				"{\"AdditionalKey\":\"10001\",\"AdditionalValue\":\"" + url + "\"}");
		assertTrue(AppConstants.ClickPushNotication);
		assertEquals(NoticeActivity.class.getName(), withUrl.getComponent().getClassName());
		Activity notice = Robolectric.buildActivity(NoticeActivity.class, withUrl).setup().get();
		Intent next = shadowOf(notice).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(url, next.getStringExtra("url"));
		assertTrue(notice.isFinishing());

		Intent plain = afterPush(JPushInterface.ACTION_NOTIFICATION_OPENED, null);
		assertEquals(NoticeActivity.class.getName(), plain.getComponent().getClassName());
		notice = Robolectric.buildActivity(NoticeActivity.class, plain).setup().get();
		assertEquals(HomeFragmentActivity.class.getName(), shadowOf(notice).getNextStartedActivity().getComponent().getClassName());
		assertTrue(notice.isFinishing());
	}

	@Test
	public void forcedLogoutNoticeLogsOutLocallyAndOkOpensTheTicketHome() {
		Backend.logIn("zhangsan", "mst123456");
		// The login registers a push binding at the backend; its removal is checked after the
		// forced logout.
		Backend.until(() -> backend.getPushBinding("1001") != null);

		Intent exit = afterPush(JPushInterface.ACTION_MESSAGE_RECEIVED, null);
		assertEquals(ExitNoticeActivity.class.getName(), exit.getComponent().getClassName());
		// Building the notice screen is enough to log out locally and, asynchronously, to drop the
		// binding at the backend.
		Activity notice = Robolectric.buildActivity(ExitNoticeActivity.class, exit).setup().get();
		assertFalse(Tool.isLogin());
		Backend.until(() -> backend.getPushBinding("1001") == null);

		notice.findViewById(R.id.btn_ok).performClick();
		// Ok opens TabMainActivity on tab 0 with the search header.
		Intent next = shadowOf(notice).getNextStartedActivity();
		assertEquals(TabMainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("search", next.getStringExtra("headerType"));
		assertEquals(0, next.getIntExtra("tabindex", -1));
		assertTrue(notice.isFinishing());

		// Once logged out, the same push starts nothing.
		assertNull(afterPush(JPushInterface.ACTION_MESSAGE_RECEIVED, null));
	}

	@Test
	public void messageIconsOpenTheListAndTheMapHomeAsksForLoginFirst() {
		Activity home = Backend.launchApp();
		// Logged out, the map home's plain message icon leads to the login page instead of the
		// list.
		homeView(home, R.id.more).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(ConfigProvider.getConfigUrl("login"), next.getStringExtra("url"));

		Backend.logIn("lisi", "lisi2024");
		// The ticket home and the "mine" page, each with the extras TabMainActivity gives it.
		ticketHome = Robolectric.buildActivity(HomeActivity.class,
				new Intent().putExtra("isMainTab", true).putExtra("headerType", "home")).setup();
		Activity tickets = ticketHome.get();
		// Two seconds of looper time let the ticket home's delayed start-up work run before the
		// icon is tapped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		tickets.findViewById(R.id.messageFrameLayout).performClick();
		open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// isMessage is static. It is set before the mine page is built so its dot shows, and reset
		// at the end so later tests start without it.
		TabMainActivity.isMessage = true;
		Activity mine = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("isMainTab", true)
				.putExtra("headerType", "mine").putExtra("url", ConfigProvider.getConfigUrl("my"))).setup().get();
		View dot = mine.findViewById(R.id.pointImg);
		assertEquals(View.VISIBLE, dot.getVisibility());
		mine.findViewById(R.id.messageFrameLayout).performClick();
		// Tapping the message icon hides the dot before opening the list.
		assertEquals(View.GONE, dot.getVisibility());
		open(shadowOf(mine).getNextStartedActivity());
		TabMainActivity.isMessage = false;
	}

	@Test
	public void refusedDeleteKeepsTheRowAndTheBackendDeletesOnlyTheOwnersMessage() throws Exception {
		Backend.logIn("zhangsan", "mst123456");
		String token = AccountDBTask.getAccountBean().getAccessToken();
		// Backend answer codes: 10005 for another user's message, 10003 for an unknown token,
		// 10004 for a message already gone, and 1 for a done delete.
		assertEquals("10005", deleteElsewhere(token, 4));
		assertEquals("10003", deleteElsewhere("nosuchtoken", 3));

		MessageShowActivity messages = openMessages();
		ListView list = list(messages);
		// Deleting message 3 behind the list's back makes the app's own delete get refused, so the
		// row stays and the count remains 3.
		assertEquals("1", deleteElsewhere(token, 3));
		final Dialog ask = longPress(list, 0);
		ask.findViewById(R.id.dialogOk).performClick();
		Backend.until(() -> !ask.isShowing());
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("10004", deleteElsewhere(token, 3));
	}

	@Test
	public void backendDownShowsTheEmptyBackgroundAndEndsThePull() {
		Backend.logIn("zhangsan", "mst123456");
		MessageShowActivity messages = openMessages();
		View bg = messages.findViewById(R.id.bgLinearLayout);
		assertEquals(View.GONE, bg.getVisibility());
		// Stopped after the first load, so the pull fails; the header still closes and the empty
		// background shows.
		backend.stop();
		assertTrue(pull(messages) > 0);
		waitForReload(messages);
		assertEquals(View.VISIBLE, bg.getVisibility());
		// Started again so that tearDown has a server to stop.
		backend = Backend.start();
	}
}
