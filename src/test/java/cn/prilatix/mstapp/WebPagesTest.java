/*
 * Drives the app's WebView screens under Robolectric against a local BackendServer: page loading
 * and titles, link rules, custom URL schemes, the script bridge, file input and avatar upload. The
 * PageView shadow reads each loaded page's <title> and posts the title and progress callbacks a
 * real WebView would make, which the pages show in their headers. The DeviceStore provider is
 * registered for the contacts and media authorities and answers the contact and picture lookups.
 * setUp clears static state that would otherwise leak between tests: ToastUtils.mToast,
 * AppConstants.m_MainActivity, AsyncHttpRequest.preCookieMap and MainActivity.mUploadMessage. The
 * helpers open, href and tap load a page, find a link in its HTML and tap it once the page's tap
 * guard has passed.
 */
package cn.prilatix.mstapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;
import cn.prilatix.mstapp.activity.AvatorActivity;
import cn.prilatix.mstapp.activity.MainActivity;
import cn.prilatix.mstapp.activity.SelectImageActivity;
import cn.prilatix.mstapp.activity.TabMainActivity;
import cn.prilatix.mstapp.activity.TelephonebookActivity;
import cn.prilatix.mstapp.custom.AccountDBTask;
import cn.prilatix.mstapp.custom.UserSPTask;
import cn.prilatix.mstapp.kit.AppConstants;
import cn.prilatix.mstapp.kit.AsyncHttpRequest;
import cn.prilatix.mstapp.kit.MyAsyncTask;
import cn.prilatix.mstapp.kit.ConfigProvider;
import cn.prilatix.mstapp.kit.ToastUtils;
import cn.prilatix.mstapp.unit.LifeInterfaceWebView;
import cn.prilatix.mstapp.unit.MyRoundnessView;
import cn.prilatix.mstapp.unit.PullToRefreshWebView;
import cn.prilatix.mstapp.unit.SelectDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebPagesTest.PageView.class)
public class WebPagesTest {
	private BackendServer backend;

	/** Robolectric's WebView renders nothing; this one reads the page's <title> as a WebView does. */
	@Implements(WebView.class)
	public static class PageView extends ShadowWebView {
		/**
		 * Non-greedy, so only the first title is taken, and a title that spans lines is not
		 * matched.
		 */
		private static final Pattern TITLE = Pattern.compile("<title>(.*?)</title>");
		@RealObject
		private WebView view;
		private String title;

		@Implementation
		protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
			super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
			Matcher m = TITLE.matcher(data == null ? "" : data);
			// Only &amp; is unescaped, and a page without a title falls back to its base URL. For
			// example, "<title>A &amp; B</title>" gives "A & B".
			title = m.find() ? m.group(1).replace("&amp;", "&") : baseUrl;
			// The callbacks are posted to the main looper, so they run only when a test idles that
			// looper, after the load call has returned.
			new Handler(Looper.getMainLooper()).post(() -> {
				WebChromeClient chrome = getWebChromeClient();
				chrome.onReceivedTitle(view, title);
				chrome.onProgressChanged(view, 100);
			});
		}

		@Implementation
		protected String getTitle() {
			return title;
		}
	}

	@Before
	public void setUp() throws Exception {
		backend = Backend.start();
		Field toast = ToastUtils.class.getDeclaredField("mToast");
		toast.setAccessible(true);
		// Clears the static mToast field by reflection, passing null because the field is static.
		toast.set(null, null);
		AppConstants.m_MainActivity.clear();
		AsyncHttpRequest.preCookieMap.clear();
		MainActivity.mUploadMessage = null;
		// The same provider class is created under both authorities, so contact lookups and image
		// lookups both reach DeviceStore.query.
		Robolectric.buildContentProvider(DeviceStore.class).create(ContactsContract.AUTHORITY);
		Robolectric.buildContentProvider(DeviceStore.class).create(MediaStore.AUTHORITY);
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	// ---------------------------------------------------------------- helpers

	private static MainActivity open(String url) {
		Intent intent = new Intent().putExtra("url", url).putExtra("headerType", "default");
		MainActivity page = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// The wait ends once PageView has recorded a load, which means the page's HTML has
		// arrived.
		Backend.until(() -> loaded(page) != null);
		return page;
	}

	private static WebView web(Activity page) {
		return ((PullToRefreshWebView) page.findViewById(R.id.wv_main)).getRefreshableView();
	}

	private static ShadowWebView.LoadDataWithBaseURL loaded(Activity page) {
		return shadowOf(web(page)).getLastLoadDataWithBaseURL();
	}

	/** The href of the page's link with this text. */
	private static String href(Activity page, String text) {
		Matcher m = Pattern.compile("<a [^>]*href=\"([^\"]*)\"[^>]*>" + Pattern.quote(text) + "</a>").matcher(loaded(page).data);
		assertTrue("no link " + text, m.find());
		return m.group(1).replace("&quot;", "\"").replace("&lt;", "<");
	}

	/** A tap on a link once the page's 0.5 s tap guard has passed. */
	private static void tap(Activity page, String url) throws InterruptedException {
		// 600 ms is longer than the page's 0.5 s guard; idling first runs anything the page posted
		// meanwhile.
		Thread.sleep(600);
		shadowOf(Looper.getMainLooper()).idle();
		click(page, url);
	}

	/** A tap on a link: the WebView asks its client. */
	private static void click(Activity page, String url) {
		WebView wv = web(page);
		// The client must return true, meaning the app handled the URL itself instead of leaving
		// it to the WebView.
		assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, url));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String title(Activity page) {
		return ((TextView) page.findViewById(R.id.title_lable)).getText().toString();
	}

	/** Whether a pull down on the page starts a refresh drag. */
	private static boolean pullable(Activity page) {
		PullToRefreshWebView pull = (PullToRefreshWebView) page.findViewById(R.id.wv_main);
		long t = SystemClock.uptimeMillis();
		// A press at y=10 followed 50 ms later by a move to y=400 is a long pull down;
		// intercepting the move means a refresh drag has started.
		pull.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		return pull.onInterceptTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 400, 0));
	}

	// ---------------------------------------------------------------- user actions

	@Test
	public void pageShowsTheSignedInUserWithItsTitleAndPullToRefresh() throws Exception {
		Backend.logIn("zhangsan", "mst123456");
		MainActivity my = open(ConfigProvider.getConfigUrl("my"));
		assertTrue(loaded(my).data.contains("当前用户：zhangsan"));
		assertTrue(loaded(my).data.contains("13800138001"));
		assertEquals("我的", title(my));
		assertTrue(pullable(my));

		MainActivity login = open(ConfigProvider.getConfigUrl("login"));
		assertEquals("登录", title(login));
		assertFalse(pullable(login));

		MainActivity noUrl = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
		Backend.until(() -> loaded(noUrl) != null);
		assertEquals("登录", title(noUrl)); // the page without a url is the login page
	}

	@Test
	public void linksLoadInPlaceOpenANewPageOrTheTicketHome() throws Exception {
		Backend.launchApp();
		MainActivity page = open(ConfigProvider.getConfigUrl("recommend"));
		// All three links are read before the first tap, because loading in place replaces the
		// page's HTML.
		String inPlace = href(page, "洗车常识"), newPage = href(page, "用车常识"), home = href(page, "返回首页");
		tap(page, inPlace);
		Backend.until(() -> loaded(page).baseUrl.equals(inPlace));
		assertEquals("洗车常识", title(page));

		tap(page, newPage);
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		MainActivity opened = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		Backend.until(() -> loaded(opened) != null);
		assertEquals("用车常识", title(opened));
		// A link that opens a new page leaves the current page running, while the home link
		// finishes it.
		assertFalse(page.isFinishing());

		tap(page, home);
		next = shadowOf(page).getNextStartedActivity();
		assertEquals(TabMainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(page.isFinishing());
	}

	@Test
	public void offlinePageShowsNoNetworkAndReloadsOnceTheBackendIsBack() throws Exception {
		Backend.launchApp();
		backend.stop();
		Intent intent = new Intent().putExtra("url", ConfigProvider.getConfigUrl("recommend"));
		MainActivity page = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// The reload view exists only once the failure screen has been added, so findViewById
		// returns null until then.
		Backend.until(() -> page.findViewById(R.id.reload) != null);
		View reload = page.findViewById(R.id.reload);
		assertTrue(reload.isShown());
		backend = Backend.start();
		reload.performClick();
		Backend.until(() -> loaded(page) != null && loaded(page).data.contains("推荐"));
		assertFalse(reload.isShown());
		assertEquals("推荐", title(page));
	}

	@Test
	public void pageSchemesReachTheirScreens() throws Exception {
		Backend.launchApp();
		MainActivity page = open(ConfigProvider.getConfigUrl("invite"));
		WebView wv = web(page);

		tap(page, href(page, "选择联系人"));
		Intent next = shadowOf(page).getNextStartedActivity();
		TelephonebookActivity book = Robolectric.buildActivity(TelephonebookActivity.class, next).setup().get();
		Intent pick = shadowOf(book).getNextStartedActivityForResult().intent;
		// The contact URI ends in id 7. DeviceStore returns "138 0013 8009" for its phone, and the
		// page receives the number with the spaces removed.
		shadowOf(book).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(Contacts.CONTENT_URI, "7")));
		assertEquals("javascript:selectContacts('13800138009');", shadowOf(wv).getLastLoadedUrl());
		assertTrue(book.isFinishing());

		tap(page, href(page, "保存图片"));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		File dir = new File(Environment.getExternalStorageDirectory(), "MstPic");
		// Saving puts exactly one file under MstPic on external storage.
		Backend.until(() -> dir.list() != null && dir.list().length == 1);
		assertTrue(Backend.toast().startsWith("图片已保存到："));
		tap(page, backend.getBaseUrl() + "/img/none.png?act=downqrfile&id=8"); // an image the server does not have
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Backend.until(() -> "图片保存失败".equals(Backend.toast()));

		tap(page, href(page, "分享"));
		assertEquals("洗车、电子票，一个应用全搞定 " + ConfigProvider.getConfigUrl("reg"), shared(page));
		tap(page, href(page, "邀请"));
		assertEquals("洗车、电子票，一个应用全搞定 " + ConfigProvider.getConfigUrl("reg"), shared(page));

		tap(page, href(page, "短信邀请"));
		next = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, next.getAction());
		assertEquals("洗车、电子票，一个应用全搞定", next.getStringExtra("sms_body"));

		// Each of these plain schemes is passed on as ACTION_VIEW, with the tapped URL as the
		// intent's data.
		for (String url : new String[] { "mailto:kf@example.com", "tel:4008001234", "geo:39.91,116.43" }) {
			tap(page, url);
			next = shadowOf(page).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, next.getAction());
			assertEquals(url, next.getDataString());
		}

		tap(page, "jy://NoNetwork");
		assertEquals("网络异常，请稍后再试", Backend.toast());

		tap(page, "mst://CloseCurrentActivity");
		assertTrue(page.isFinishing());
	}

	private static String shared(Activity page) {
		Intent chooser = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send.getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void pageBridgeRefreshesTheUserClosesThePageOrToasts() throws Throwable {
		Backend.logIn("zhangsan", "mst123456");
		assertEquals("", UserSPTask.getUserBean().getMobile());
		MainActivity page = open(ConfigProvider.getConfigUrl("my"));
		final LifeInterfaceWebView mstx = (LifeInterfaceWebView) shadowOf(web(page)).getJavascriptInterface("Mstx");

		fromScript(() -> mstx.oAuth());
		Backend.until(() -> "13800138001".equals(UserSPTask.getUserBean().getMobile()));
		assertEquals("zhangsan", UserSPTask.getUserBean().getUserSave());
		assertEquals("zhangsan", AccountDBTask.getAccountBean().getUser().getUserName());

		String img = backend.getBaseUrl() + "/img/banner1.png";
		fromScript(() -> mstx.receivePic(img + "," + img.replace("1", "2") + ","));

		fromScript(() -> mstx.receiveResult("{\"code\":0,\"msg\":\"保存失败\"}"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("保存失败", Backend.toast());
		assertFalse(page.isFinishing());
		fromScript(() -> mstx.receiveResult("{\"code\":1}"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(page.isFinishing());

		// the server has ended the session: the refused refresh keeps the stored user
		((Map<?, ?>) ReflectionHelpers.getField(ReflectionHelpers.getField(backend, "state"), "sessions")).clear();
		ThreadPoolExecutor pool = (ThreadPoolExecutor) MyAsyncTask.THREAD_POOL_EXECUTOR;
		// The count of tasks already completed lets the test wait for exactly the refresh task it
		// starts next.
		long done = pool.getCompletedTaskCount();
		fromScript(() -> mstx.oAuth());
		Backend.until(() -> pool.getCompletedTaskCount() > done);
		assertEquals("13800138001", UserSPTask.getUserBean().getMobile());
		assertEquals("zhangsan", AccountDBTask.getAccountBean().getUser().getUserName());
	}

	/** A bridge call as the page's script makes it: on the WebView's own thread, not the main one. */
	private static void fromScript(Runnable call) throws Throwable {
		// The array carries a failure out of the lambda, and it is rethrown on the test thread so
		// that assertion errors fail the test.
		Throwable[] thrown = { null };
		Thread t = new Thread(() -> {
			try {
				call.run();
			} catch (Throwable e) {
				thrown[0] = e;
			}
		}, "JavaBridge");
		t.start();
		t.join();
		if (thrown[0] != null) {
			throw thrown[0];
		}
	}

	@Test
	public void fileInputTakesAnAlbumPictureOrNothingOnCancel() throws Exception {
		Backend.launchApp();
		MainActivity page = open(ConfigProvider.getConfigUrl("recommend"));
		List<Uri[]> given = choose(page, "从相册选择", Activity.RESULT_OK, "car.jpg");
		// The album result is resolved through the DATA column that DeviceStore returns, and the
		// picture's path is handed to the page as a file URI.
		assertEquals(Uri.fromFile(new File(DeviceStore.picture)), given.get(0)[0]);

		given = choose(page, "取消", 0, null);
		// Cancelling still calls the callback exactly once, with null instead of an array.
		assertEquals(1, given.size());
		assertNull(given.get(0));
	}

	/**
	 * The page's file input: the WebView asks its chrome client, the user taps a choice of the
	 * dialog and, for the album, leaves it (result) after picking a picture of this name.
	 */
	private static List<Uri[]> choose(Activity page, String choice, int result, String name) throws Exception {
		List<Uri[]> given = new ArrayList<>();
		WebView wv = web(page);
		// The callback collects every array it is given; the chrome client must return true,
		// meaning it will answer the file input.
		assertTrue(shadowOf(wv).getWebChromeClient().onShowFileChooser(wv, uris -> given.add(uris), null));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof SelectDialog && dialog.isShowing());
		button(dialog.getWindow().getDecorView(), choice).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The picture is written and its path set before the result is delivered, because
		// DeviceStore reports that path for the media URI. The URI's path starts with neither
		// /contacts nor /data/phones, so the DATA column is used.
		if (name != null) {
			File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
			Files.write(picture.toPath(), new byte[] { 1, 2, 3 });
			DeviceStore.picture = picture.getPath();
			Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
			assertEquals(Intent.ACTION_PICK, pick.getAction());
			shadowOf(page).receiveResult(pick, result, new Intent().setData(Uri.parse("content://media/external/images/media/5")));
			assertEquals(1, given.size());
		}
		return given;
	}

	private static View button(View v, String text) {
		// Searches the view tree depth first and returns the first Button whose text matches, or
		// null when none does.
		if (v instanceof Button && ((Button) v).getText().toString().equals(text)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = button(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void avatarShowsTheBackendsPhotoAndUploadsAChosenOne() throws Exception {
		Backend.logIn("zhangsan", "mst123456");
		MainActivity my = open(ConfigProvider.getConfigUrl("my"));
		tap(my, href(my, "修改头像"));
		Intent next = shadowOf(my).getNextStartedActivity();
		AvatorActivity avatar = Robolectric.buildActivity(AvatorActivity.class, next).setup().get();
		ImageView photo = (ImageView) avatar.findViewById(R.id.avator);
		// 48 px is the placeholder width, so no photo is shown yet.
		assertEquals(48, width(photo));

		byte[] png = noisePng();
		pickAndUpload(avatar, png);
		View ring = avatar.findViewById(R.id.myRoundnessView);
		Set<Integer> progress = new TreeSet<>();
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// Runs the main looper one task at a time and records the ring's value after each task. It
		// stops when the photo is 320 px wide or after 20 s. It sleeps while the looper is idle,
		// because the upload itself runs on other threads.
		for (long end = System.currentTimeMillis() + 20000; width(photo) != 320 && System.currentTimeMillis() < end;) {
			if (main.isIdle()) {
				Thread.sleep(5);
			} else {
				main.runOneTask();
				progress.add(progress(ring));
			}
		}
		assertEquals(320, width(photo));
		// More than two distinct values, including 0, show the ring moved during the upload and
		// was reset afterwards.
		assertTrue(progress.toString(), progress.size() > 2 && progress.contains(0));
		assertEquals(0, progress(ring));
		// The server must now hold exactly the uploaded bytes as the avatar of user 1001.
		assertArrayEquals(png, backend.getAvatar("1001"));

		AvatorActivity again = Robolectric.buildActivity(AvatorActivity.class, next).setup().get();
		// A second screen built from the same intent shows the uploaded 320 px photo, fetched from
		// the backend.
		Backend.until(() -> width((ImageView) again.findViewById(R.id.avator)) == 320);

		// An empty picture is refused with a toast, and the stored avatar stays unchanged.
		pickAndUpload(again, new byte[0]);
		Backend.until(() -> "请选择图片".equals(ShadowToast.getTextOfLatestToast()));
		assertArrayEquals(png, backend.getAvatar("1001"));
	}

	/** A 320x120 picture of noise: about 100 KB, so its upload reports progress several times. */
	private static byte[] noisePng() throws Exception {
		BufferedImage img = new BufferedImage(320, 120, BufferedImage.TYPE_INT_RGB);
		// The fixed seed gives the same bytes on every run, and random pixels leave PNG
		// compression little to remove.
		Random random = new Random(1);
		for (int x = 0; x < 320; x++) {
			for (int y = 0; y < 120; y++) {
				img.setRGB(x, y, random.nextInt());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** The percentage the upload ring shows. */
	private static int progress(View ring) throws ReflectiveOperationException {
		Field f = MyRoundnessView.class.getDeclaredField("progress");
		f.setAccessible(true);
		return f.getInt(ring);
	}

	/** The width of the picture shown (the app's placeholder is 48 px, the photos 320 px). */
	private static int width(ImageView view) {
		// Assumes the image view always holds a BitmapDrawable; otherwise the cast throws.
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
	}

	/** The avatar button, the picker screen, the gallery's picture and the picker's answer. */
	private static void pickAndUpload(AvatorActivity avatar, byte[] picture) {
		avatar.findViewById(R.id.avator_btn).performClick();
		ShadowActivity.IntentForResult select = shadowOf(avatar).getNextStartedActivityForResult();
		SelectImageActivity picker = Robolectric.buildActivity(SelectImageActivity.class, select.intent).setup().get();
		Intent gallery = shadowOf(picker).getNextStartedActivityForResult().intent;
		Uri chosen = Uri.parse("content://media/external/images/media/9");
		// Registers the picture's bytes for the chosen URI, so the app reads exactly these bytes
		// when it opens the URI.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(chosen, new ByteArrayInputStream(picture));
		shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(chosen));
		assertTrue(picker.isFinishing());
		// Passes the picker's result code and intent back to the avatar screen, as the platform
		// does when the picker finishes.
		shadowOf(avatar).receiveResult(select.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** The device's contacts and media store, as the pickers read them. */
	public static class DeviceStore extends ContentProvider {
		static String picture;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The column depends only on the path prefix: /contacts gives _ID "7", /data/phones
			// gives a number, and anything else gives the DATA column with the current picture
			// path. Projection, selection and sort order are ignored.
			String path = uri.getPath();
			String column = path.startsWith("/contacts") ? Contacts._ID : path.startsWith("/data/phones") ? Phone.NUMBER
					: MediaStore.Images.Media.DATA;
			MatrixCursor c = new MatrixCursor(new String[] { column });
			c.addRow(new Object[] { column.equals(Contacts._ID) ? "7" : column.equals(Phone.NUMBER) ? "138 0013 8009" : picture });
			return c;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	// ---------------------------------------------------------------- rules and error paths

	@Test
	public void linkRulesNewPageUrlDoubleTapAndMissingPage() throws Exception {
		Backend.launchApp();
		MainActivity page = open(ConfigProvider.getConfigUrl("recommend"));
		String newPage = href(page, "用车常识");
		tap(page, newPage);
		click(page, newPage);
		Intent next = shadowOf(page).getNextStartedActivity();
		// The opened page receives the link's URL with newActivity=1 changed to newActivity=0.
		assertEquals(newPage.replace("newActivity=1", "newActivity=0"), next.getStringExtra("url"));
		// The click right after the tap falls within the 0.5 s guard, so it starts nothing.
		assertNull("a second tap within 0.5 s opens nothing", shadowOf(page).getNextStartedActivity());

		tap(page, backend.getBaseUrl() + "/page/nosuch");
		// A page the server does not have shows the reload view instead of content.
		Backend.until(() -> page.findViewById(R.id.reload) != null && page.findViewById(R.id.reload).isShown());
	}

	@Test
	public void settingPageGetsTheVersionAndChecksForUpdates() throws Exception {
		Backend.launchApp();
		MainActivity page = open(ConfigProvider.getConfigUrl("setting"));
		// The page's URL gains the installed version and the new version code as query parameters.
		assertEquals(ConfigProvider.getConfigUrl("setting") + "?version=1.0&newversion=1", loaded(page).baseUrl);
		assertTrue(loaded(page).data.contains("发现新版本：1.1.0"));

		// The dialog shown before the tap is kept so the wait can detect a new one.
		Dialog before = ShadowDialog.getLatestDialog();
		tap(page, href(page, "检查更新"));
		Backend.until(() -> ShadowDialog.getLatestDialog() != before);
		assertEquals("发现新版本(1.1.0)", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		// With the server's versioncode equal to the installed one, the check answers with the
		// already-up-to-date toast instead of a dialog.
		backend.setSetting("versioncode", "1");
		tap(page, href(page, "检查更新"));
		Backend.until(() -> "您的版本已经是最新的".equals(Backend.toast()));
	}

	@Test
	public void fileInputCopiesAChineseNamedPictureAndHandsNothingOnWhenTheAlbumIsLeft() throws Exception {
		Backend.launchApp();
		MainActivity page = open(ConfigProvider.getConfigUrl("recommend"));
		File copy = new File(RuntimeEnvironment.getApplication().getCacheDir(), "HJHJ.jpg");
		// The copy in the cache folder is always named HJHJ.jpg, whatever the picture's name, and
		// its bytes match the original.
		assertEquals(Uri.fromFile(copy), choose(page, "从相册选择", Activity.RESULT_OK, "洗车.jpg").get(0)[0]);
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(copy.toPath()));

		// When the album returns RESULT_CANCELED, the callback still gets a single null.
		assertNull(choose(page, "从相册选择", Activity.RESULT_CANCELED, "car.jpg").get(0));
	}
}
