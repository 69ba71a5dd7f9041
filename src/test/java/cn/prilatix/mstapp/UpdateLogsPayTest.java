/*
 * Drives the app's update, log upload, device and crash report, and payment flows under
 * Robolectric against a local BackendServer that each test starts and stops. setUp points external
 * storage and the app's log folders at a fresh temporary directory, so every test starts with no
 * saved reports, and it resets static app state. tearDown first waits for background AsyncTask
 * work to finish and only then stops the server. The PlatformDownloads shadow records the id of
 * the last enqueued download. useArchive and downloadCompletes read that id to place a file at the
 * download's destination and to send the completion broadcast. Waits poll files or server state
 * through Backend.until instead of sleeping for fixed times.
 */
package cn.prilatix.mstapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import backend.BackendServer;
import cn.prilatix.mstapp.activity.MainActivity;
import cn.prilatix.mstapp.activity.TabMainActivity;
import cn.prilatix.mstapp.custom.AppLogService;
import cn.prilatix.mstapp.custom.CustormPayMoney;
import cn.prilatix.mstapp.custom.MyApplication;
import cn.prilatix.mstapp.custom.WeChatPay;
import cn.prilatix.mstapp.kit.AppConstants;
import cn.prilatix.mstapp.kit.ConfigProvider;
import cn.prilatix.mstapp.kit.ToastUtils;
import cn.prilatix.mstapp.unit.PullToRefreshWebView;

/** Update check and install, log upload, crash and device reports, payments. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UpdateLogsPayTest.PlatformDownloads.class)
public class UpdateLogsPayTest {
	/**
	 * startApp gives the shadow TelephonyManager this device id, and the clientinfo and relegation
	 * reports are expected to carry it in their "imei" field.
	 */
	private static final String IMEI = "860000000000001";
	private BackendServer backend;
	private Application app;

	/** The platform's DownloadManager: its query cursor names every column, local_filename too (targetSdk < 24). */
	@Implements(DownloadManager.class)
	public static class PlatformDownloads extends ShadowDownloadManager {
		/**
		 * Only enqueue assigns this id, so the value carries over from one test to the next; tests
		 * read it right after their own download has been enqueued.
		 */
		static long lastId;

		@Implementation
		protected long enqueue(DownloadManager.Request request) {
			// The superclass keeps the request so getRequest(id) can return it later; the returned
			// id is recorded on the way out.
			return lastId = super.enqueue(request);
		}

		@Implementation
		protected Cursor query(DownloadManager.Query query) {
			// Each queried id gets one row with STATUS_SUCCESSFUL and a local_filename equal to
			// the request's destination path, which is the same file useArchive writes.
			MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "status", "local_filename" });
			// The ids come from the Query's private mIds field, read by reflection.
			for (long id : (long[]) ReflectionHelpers.getField(query, "mIds")) {
				cursor.addRow(new Object[] { id, DownloadManager.STATUS_SUCCESSFUL, apk(getRequest(id)).getPath() });
			}
			return cursor;
		}
	}

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Waits for background tasks left over from an earlier test before the new server starts.
		settle();
		backend = Backend.start();
		// the phone's external storage (/sdcard), public folders such as Download inside it
		File sdcard = Files.createTempDirectory("sdcard").toFile();
		ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
		// The public directories share the temporary root, so a download's destination such as
		// Download/... lands inside the same tree.
		ShadowEnvironment.setExternalStoragePublicDirectory(sdcard.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// saved() lists OTHER_LOG_DIR, so a fresh folder means every test starts with zero saved
		// reports.
		AppConstants.OTHER_LOG_DIR = sdcard + "/mstapp/log/other/";
		AppConstants.COMMON_LOG_DIR = sdcard + "/mstapp/log/common/";
		// logServiceTheAppStartsUploadsCommonLogsAndResendsSavedReports calls startApp before
		// launchApp and depends on this flag being false at that point.
		AppConstants.isReadConfig = false;
		// Clears the static mToast in ToastUtils so a toast object from an earlier test is not
		// carried into this one.
		ReflectionHelpers.setStaticField(ToastUtils.class, "mToast", null);
	}

	@After
	public void tearDown() {
		// Background reports must finish while the server is still up; otherwise they would run
		// after backend.stop().
		settle();
		backend.stop();
	}

	/** Waits until the app's background tasks (reports, log tasks) have been done for 0.3 s. */
	private static void settle() {
		final ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// The array lets the lambda update the last time any work was seen. For example, if the
		// last task ends at t=1000 ms, the check first passes after t=1300 ms; any active or
		// queued task before then moves the start point forward.
		final long[] busy = { System.currentTimeMillis() };
		Backend.until(() -> {
			if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
				busy[0] = System.currentTimeMillis();
			}
			return System.currentTimeMillis() - busy[0] > 300;
		});
	}

	private static File apk(DownloadManager.Request request) {
		// This is the same path that the query shadow reports as local_filename.
		return new File(shadowOf(request).getDestination().getPath());
	}

	/** The app's process starts again (Android calls Application.onCreate), on a phone with an IMEI. */
	private void startApp() {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
		// Calling onCreate again on the existing instance acts as a restart of the process. The
		// device id is set first because onCreate sends the device report.
		MyApplication.getInstance().onCreate();
	}

	/** Runs AppLogService as Android does for the start request the app made. */
	private AppLogService runLogService() {
		Intent start = shadowOf(app).getNextStartedService();
		// Takes the start request the app queued and fails unless that request targets
		// AppLogService.
		assertEquals(AppLogService.class.getName(), start.getComponent().getClassName());
		// Runs onCreate and then onStartCommand with flags 0 and start id 1, which is what the
		// platform does for a first start request.
		return Robolectric.buildService(AppLogService.class, start).create().startCommand(0, 1).get();
	}

	private File[] saved() {
		File[] files = new File(AppConstants.OTHER_LOG_DIR).listFiles();
		// listFiles returns null while the folder does not exist yet, and that case counts as zero
		// saved reports.
		return files == null ? new File[0] : files;
	}

	private void useArchive(String packageName, String signature) throws Exception {
		// The installed app gets a fixed signature. The signature argument is compared against it,
		// so passing the same hex string gives a matching archive and any other string gives a
		// mismatch.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature("0a0b0c") };
		File file = apk(shadowOf(app.getSystemService(DownloadManager.class)).getRequest(PlatformDownloads.lastId));
		// The destination's parent folder may not exist yet inside the temporary storage.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), "apk".getBytes());
		PackageInfo archive = new PackageInfo();
		archive.packageName = packageName;
		archive.signatures = new Signature[] { new Signature(signature) };
		// Registers the given package name and signature for that path, so a lookup of the
		// archive's package info returns them.
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(file.getAbsolutePath(), archive);
	}

	private Intent downloadCompletes() {
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, PlatformDownloads.lastId));
		// Idling the main looper runs the app's download receiver; the method returns the activity
		// it started, or null if it started none.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	private AlertDialog updateDialog() {
		// The dialog appears only after the version check comes back from the server, so this
		// polls until one exists.
		Backend.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void mapHomeOffersTheNewVersionDownloadsItAndInstallsIt() throws Exception {
		Backend.launchApp();
		AlertDialog dialog = updateDialog();
		assertEquals("发现新版本(1.1.0)", shadowOf(dialog).getTitle().toString());
		assertEquals("1.电子票轮播更流畅\n2.修复已知问题", shadowOf(dialog).getMessage().toString());

		// The positive button enqueues the download, and idling lets the enqueue run before its
		// request is looked up.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DownloadManager.Request request = shadowOf(app.getSystemService(DownloadManager.class)).getRequest(PlatformDownloads.lastId);
		assertEquals(backend.getBaseUrl() + "/download/mstapp-1.1.0.apk", shadowOf(request).getUri().toString());

		// Clears earlier started activities so that downloadCompletes returns only an install
		// intent.
		shadowOf(app).clearNextStartedActivities();
		useArchive(app.getPackageName(), "0a0b0c");
		Intent install = downloadCompletes();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The APK is handed over as a content URI under the app's file provider with a read grant,
		// not as a file URI.
		assertEquals("content://cn.prilatix.mstapp.fileprovider/download/mstapp.apk", install.getData().toString());
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
	}

	@Test
	public void installerRefusesAnArchiveOfAnotherPackageOrSigner() throws Exception {
		Backend.launchApp();
		updateDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(app).clearNextStartedActivities();
		// Each mismatch, first another package and then another signature, must start no activity
		// at all.
		useArchive("com.example.other", "0a0b0c");
		assertNull(downloadCompletes());
		useArchive(app.getPackageName(), "0d0e0f");
		assertNull(downloadCompletes());
	}

	@Test
	public void settingPageLinkReloadsTheVersionAndTheTicketHomeChecksIt() {
		// Setting versioncode to "1", the same as the installed edition "1", makes the check
		// report that the app is already up to date.
		backend.setSetting("versioncode", "1");
		Backend.launchApp();
		MainActivity page = Robolectric.buildActivity(MainActivity.class,
				new Intent(app, MainActivity.class).putExtra("url", ConfigProvider.getConfigUrl("setting"))).setup().get();
		WebView web = ((PullToRefreshWebView) page.findViewById(R.id.wv_main)).getRefreshableView();
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "jy://CheckVersion");
		Backend.until(() -> ShadowToast.getLatestToast() != null && "您的版本已经是最新的".equals(Backend.toast()));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		backend.setSetting("versioncode", "3");
		backend.setSetting("version", "1.2.0");
		final long later = System.currentTimeMillis() + 1000; // the page takes taps again after 0.5 s
		Backend.until(() -> System.currentTimeMillis() > later);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "jy://CheckVersion");
		assertEquals("发现新版本(1.2.0)", shadowOf(updateDialog()).getTitle().toString());
		// Reset so that updateDialog waits for the dialog TabMainActivity shows itself instead of
		// returning the one already seen.
		ShadowAlertDialog.reset();
		Robolectric.buildActivity(TabMainActivity.class).setup();
		assertEquals("发现新版本(1.2.0)", shadowOf(updateDialog()).getTitle().toString());
	}

	@Test
	public void logServiceTheAppStartsUploadsCommonLogsAndResendsSavedReports() throws Exception {
		startApp(); // no config yet: the device report is saved
		// Before the config is read, the device report cannot be sent, so exactly one file appears
		// in OTHER_LOG_DIR.
		Backend.until(() -> saved().length == 1);
		File common = new File(AppConstants.COMMON_LOG_DIR, "app-1.log");
		common.getParentFile().mkdirs();
		Files.write(common.toPath(), "打开地图首页".getBytes("UTF-8"));
		Backend.launchApp();

		runLogService();
		// A successful run deletes both the uploaded common log and the resent report, so the test
		// waits for both to be gone.
		Backend.until(() -> !common.exists() && saved().length == 0);
		assertEquals("打开地图首页", new String(backend.getUploadedLogs().get("app-1.log"), "UTF-8"));
		Map<String, String> report = backend.getReports("clientinfo").get(0);
		assertEquals(IMEI, report.get("imei"));
		assertEquals("1", report.get("edition"));
	}

	@Test
	public void uncaughtExceptionIsSavedAndSentByTheNextServiceRun() throws Exception {
		Backend.launchApp();
		Thread thread = new Thread(() -> {
			throw new IllegalStateException("洗车订单为空");
		});
		thread.start();
		thread.join();
		// The check runs right after join, so the crash file must already be written by the time
		// the thread has ended.
		assertTrue(saved().length > 0 && saved()[0].getName().startsWith("crash-"));

		runLogService();
		Backend.until(() -> saved().length == 0);
		boolean sent = false;
		// Other exception reports may be present, so the crash only has to match one of them.
		for (Map<String, String> report : backend.getReports("exceptionlog")) {
			sent |= report.get("errortext").contains("IllegalStateException: 洗车订单为空");
		}
		assertTrue(sent);
	}

	@Test
	public void startSendsTheDeviceReportAndTheInstallReportOncePerVersion() {
		Backend.launchApp();
		startApp();
		// versionCode is written to the APP_INFO preferences once the install report succeeds; the
		// wait also covers the clientinfo report sent in parallel.
		Backend.until(() -> app.getSharedPreferences(AppConstants.APP_INFO, 0).getInt("versionCode", 0) == 1
				&& backend.getReports("clientinfo").size() == 1);
		Map<String, String> relegation = backend.getReports("relegation").get(0);
		assertEquals(IMEI, relegation.get("imei"));
		assertEquals("1", relegation.get("edition"));
		assertEquals("0", relegation.get("type"));

		startApp();
		Backend.until(() -> backend.getReports("clientinfo").size() == 2);
		// On the second start clientinfo is sent again, but relegation is not, because the stored
		// versionCode already equals 1.
		assertEquals(1, backend.getReports("relegation").size());
		assertEquals(0, saved().length);
	}

	@Test
	public void reportsThatFailStayForTheNextServiceRunOrStart() throws Exception {
		Backend.launchApp();
		File common = new File(AppConstants.COMMON_LOG_DIR, "app-2.log");
		common.getParentFile().mkdirs();
		Files.write(common.toPath(), "x".getBytes());
		// With the server down, every upload and report attempt from here on fails.
		backend.stop();
		startApp();
		Backend.until(() -> saved().length == 1);
		AppLogService service = runLogService();
		// The test waits until the service has stopped itself and the remaining tasks have
		// settled. Only then does it check that nothing was deleted and that versionCode is still
		// 0, which makes the next start send relegation again.
		Backend.until(() -> shadowOf(service).isStoppedBySelf());
		settle();
		assertTrue(common.exists());
		assertEquals(1, saved().length);
		assertEquals(0, app.getSharedPreferences(AppConstants.APP_INFO, 0).getInt("versionCode", 0));

		// Backend.start returns a new server, and the field is replaced so tearDown stops this
		// one.
		backend = Backend.start();
		startApp();
		Backend.until(() -> backend.getReports("relegation").size() == 1);
	}

	@Test
	public void paymentsAnswerUnpaidAndOpenTheOrderPage() {
		Activity home = Backend.launchApp();
		shadowOf(app).clearNextStartedActivities();
		// An empty last argument means no return page. The unpaid answer then shows the toast,
		// opens the order detail page for this order id and finishes home.
		new CustormPayMoney(home, "洗车卡", "10次普洗", "0.01", "20240601001", "http://127.0.0.1:8765/notify", "mstapp", "30m", "")
				.myShopPay();
		Backend.until(() -> "请重新支付".equals(ShadowToast.getTextOfLatestToast()));
		Intent order = shadowOf(home).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), order.getComponent().getClassName());
		assertEquals(ConfigProvider.getConfigUrl("userorder") + "/todetail?orderid=20240601001", order.getStringExtra("url"));
		assertTrue(home.isFinishing());

		Activity payer = Robolectric.buildActivity(Activity.class).setup().get();
		// The last argument is the page to return to; getReturn2 sends the callback activity there
		// and finishes both the payer and the callback.
		WeChatPay weChatPay = new WeChatPay(payer, "wx0001", "n1", "Sign=WXPay", "p1", "prepay1", "1717200000", "s1",
				"http://127.0.0.1:8765/page/myticket");
		weChatPay.pay();
		assertFalse(weChatPay.isWeixinAvilible());
		Activity callback = Robolectric.buildActivity(Activity.class).setup().get();
		WeChatPay.getReturn2(callback, ConfigProvider.getConfigUrl("userorder"));
		assertEquals("http://127.0.0.1:8765/page/myticket", shadowOf(callback).getNextStartedActivity().getStringExtra("url"));
		assertTrue(payer.isFinishing() && callback.isFinishing());
	}

	@Test
	public void unpaidOrdersGoToTheCallersOwnPageWhenGiven() {
		Activity home = Backend.launchApp();
		shadowOf(app).clearNextStartedActivities();
		new CustormPayMoney(home, "洗车卡", "10次普洗", "0.01", "20240601002", "", "mstapp", "30m",
				"http://127.0.0.1:8765/page/mygold").myShopPay();
		Backend.until(() -> home.isFinishing());
		assertEquals("http://127.0.0.1:8765/page/mygold", shadowOf(home).getNextStartedActivity().getStringExtra("url"));

		Activity payer = Robolectric.buildActivity(Activity.class).setup().get();
		// With an empty return page, getReturn2 falls back to the url it is passed, here the
		// userorder page.
		new WeChatPay(payer, "wx0001", "n2", "Sign=WXPay", "p1", "prepay2", "1717200001", "s2", "").pay();
		Activity callback = Robolectric.buildActivity(Activity.class).setup().get();
		WeChatPay.getReturn2(callback, ConfigProvider.getConfigUrl("userorder"));
		assertEquals(ConfigProvider.getConfigUrl("userorder"), shadowOf(callback).getNextStartedActivity().getStringExtra("url"));
		assertTrue(payer.isFinishing());
	}
}
