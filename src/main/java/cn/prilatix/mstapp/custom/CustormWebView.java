package cn.prilatix.mstapp.custom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import cn.prilatix.mstapp.R;
import cn.prilatix.mstapp.activity.AvatorActivity;
import cn.prilatix.mstapp.activity.GPSNaviActivity;
import cn.prilatix.mstapp.activity.HomeFragmentActivity;
import cn.prilatix.mstapp.activity.MainActivity;
import cn.prilatix.mstapp.activity.TelephonebookActivity;
import cn.prilatix.mstapp.activity.UiJump;
import cn.prilatix.mstapp.interfaces.OnCompleteListening;
import cn.prilatix.mstapp.kit.AppConstants;
import cn.prilatix.mstapp.kit.AsyncHttpRequest;
import cn.prilatix.mstapp.kit.ConfigProvider;
import cn.prilatix.mstapp.kit.SocialShare;
import cn.prilatix.mstapp.kit.TicketsInfoSP;
import cn.prilatix.mstapp.kit.ToastUtils;
import cn.prilatix.mstapp.kit.Tool;
import cn.prilatix.mstapp.kit.UpdateManager;
import cn.prilatix.mstapp.unit.HandlerWebView;
import cn.prilatix.mstapp.unit.LifeInterfaceWebView;
import cn.prilatix.mstapp.unit.LoaddingDialog;
import cn.prilatix.mstapp.unit.PullToRefreshWebView;
import cn.prilatix.mstapp.unit.SPUtils;
import cn.prilatix.mstapp.unit.SelectDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class CustormWebView {
	public enum DBResult {
		add_successfuly, update_successfully

	}

	/**
	 * Callback whose onLoad runs each time the page reports a title; exceptions it throws are
	 * caught and logged.
	 */
	public interface Delegate {
		void onLoad();
	}

	/**
	 * The client installed in the constructor; because it claims every URL, all link handling
	 * lives in WebViewUrlDone.
	 */
	Client wc = new Client();
	private WebView wv;
	PullToRefreshWebView pr_mv;
	Delegate delegate = null;
	/**
	 * Set only when the constructor receives the "setting" URL, and then the activity must be a
	 * MainActivity, since the cast would throw otherwise.
	 */
	private static MainActivity myActivity = null;
	/**
	 * Never reassigned in this class, so the UiJump calls always receive 0.
	 */
	private int footerIndex = 0;
	/**
	 * The URL last requested or intercepted; WebViewUrlDone overwrites it before dispatching, and
	 * the reload paths reuse it.
	 */
	private String localUrl = null;
	/**
	 * Debounce flag: WebViewUrlDone sets it on entry, and the 500 ms timer or the in-place load
	 * branch clears it; a second call made while it is set returns at once.
	 */
	private Boolean busy = false;
	/**
	 * Built by CookieManagerWebView as "name=value" pairs joined by ";", appended on each call.
	 */
	private String cookieInfo = "";
	private String loginBeforeUrl;
	/**
	 * Passed to every HandlerWebView request; the address and accountnumber values are URL-encoded
	 * here, unlike the matching raw cookie strings.
	 */
	private HashMap cookieMap = new HashMap(); // 登录前，登录后Cookie值的存储
	/**
	 * Starts as the "domain" config value; the in-place load branch of WebViewUrlDone switches it
	 * to "maindomain", so later cookies and requests use that host.
	 */
	private String cookieDomain = null; // Cookie的域名
	public String baseUrl = null;
	private String userAgentMessage = null; // 带应用版本号的UserAgent
	/**
	 * Handed to HandlerWebView and returned by RequestUrlData as it stands right after the
	 * background thread is started.
	 */
	String htmlContents = null;
	/**
	 * Cleared when a login began from the reserve or mygold page, then passed to UiJump.MainGo
	 * after a successful login.
	 */
	private boolean isShowHeaderLine = true; // 是否显示头；
	/**
	 * Written by Task on its background thread and read by handler on the main thread once Task
	 * has posted message 291.
	 */
	private Bitmap bitmap;

	private CookieManager cookieManager;
	final Activity activitywebview;

	// 图片下载完成后提示，并且把下载的图片保存
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 291:
				// 图片保存成功；
				if (SavaImage(bitmap, Environment.getExternalStorageDirectory().getPath() + "/MstPic"))
					ToastUtils.showToast(activitywebview,
							"图片已保存到：" + Environment.getExternalStorageDirectory().getPath() + "/MstPic" + " 下");
				else
					ToastUtils.showToast(activitywebview, "图片保存失败");
				break;
			default:
				break;
			}

		}

	};

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	public CustormWebView(final Activity activity, PullToRefreshWebView prwv, String url, Delegate delegate) {
		pr_mv = prwv;
		wv = prwv.getRefreshableView();
		this.delegate = delegate;
		activitywebview = activity;

		loginBeforeUrl = url;
		UpdateManager um = new UpdateManager(activitywebview);
		String currentV = " Mstpw/" + um.currentVersion();
		userAgentMessage = wv.getSettings().getUserAgentString() + currentV;
		wv.getSettings().setUserAgentString(userAgentMessage);

		cookieDomain = ConfigProvider.getConfigUrl("domain");
		showProgressDialog(activity);

		cookieManager = CookieManagerWebView(activity);
		wv.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH); // 设置提高网页渲染的优先级

		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setBuiltInZoomControls(true); // 设置WebView可触摸放大缩小

		// The registration page always bypasses the cache; every other page prefers cached content
		// and goes to the network only when nothing is cached.
		if (url.equals(ConfigProvider.getConfigUrl("reg"))) {
			wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		} else {
			wv.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}

		wv.getSettings().setDomStorageEnabled(true);
		wv.getSettings().setDatabaseEnabled(true);
		// The database and app cache share one directory under the app's internal files directory.
		String cacheDirPath = activitywebview.getFilesDir().getAbsolutePath() + "/webviewUrl";
		wv.getSettings().setDatabasePath(cacheDirPath);
		wv.getSettings().setAppCachePath(cacheDirPath);
		wv.getSettings().setAppCacheEnabled(true);

		wv.setWebViewClient(wc);
		wv.addJavascriptInterface(new LifeInterfaceWebView(activity), "Mstx");
		wv.setWebChromeClient(new MyWebChromeClient());

		// Returning true consumes the long press, so the WebView's own context menu and text
		// selection never appear.
		wv.setOnLongClickListener(new View.OnLongClickListener() {

			// 去掉长按事件
			@Override
			public boolean onLongClick(View v) {

				return true;
			}
		});

		if (url.equals(ConfigProvider.getConfigUrl("setting"))) {
			myActivity = (MainActivity) activity;
			if (activity != null) {
				UpdateManager updateManager = new UpdateManager(activity);
				if (url.indexOf("?") != -1) {
					url += "&version=" + updateManager.currentVersion();
				} else {
					url += "?version=" + updateManager.currentVersion();
				}
				if (updateManager.hasNewVersion()) {
					url += "&newversion=1";
				}
			}
		}


		localUrl = url;

		// Runs after CookieManagerWebView, so a preCookieMap entry with the same name as a
		// built-in cookie replaces it.
		setCookies(cookieManager);
		// 同步cookie
		CookieSyncManager.getInstance().sync();
		Log.e("~~方法初始化~~~~", url + "：");
		RequestUrlData(url);
		

	}



	/**
	 * Copies each preCookieMap pair into the cookie store as "key=val;domain=D". For example,
	 * {"sid":"abc"} with domain "x.com" gives "sid=abc;domain=x.com". A null key or value becomes
	 * an empty string, and a null entry ends the loop, skipping any remaining entries.
	 */
	private void setCookies(CookieManager cookieManager) {

		if (AsyncHttpRequest.preCookieMap.size() > 0) {
			Iterator<Map.Entry<String, String>> iterator = AsyncHttpRequest.preCookieMap.entrySet().iterator();
			if (iterator != null) {
				while (iterator.hasNext()) {
					Map.Entry entry = iterator.next();
					if (entry == null) {
						return;
					}
					String key = "";
					if (entry.getKey() != null) {
						key = entry.getKey().toString();
					}

					String val = "";
					if (entry.getValue() != null) {
						val = entry.getValue().toString();
					}

					String cookieValue = key + "=" + val + ";domain=" + cookieDomain;
					cookieManager.setCookie(cookieDomain, cookieValue);
				}
			}
		}

	}

	public void showProgressDialog(Activity activity) {
		if (activity != null) {
			LoaddingDialog.createProgressDialog(activity, "");
		}
	}

	/**
	 * The string goes straight to loadUrl, so JavaScript runs only when the caller passes a
	 * "javascript:" URL; any other string is loaded as a page.
	 */
	public void runJs(String js) {
		wv.loadUrl(js);
	}

	public String getTitle() {
		return wv.getTitle();
	}

	public String getUrls() {
		return wv.getUrl();

	}

	public WebView getWebview() {
		return wv;
	}

	/**
	 * Cookie设置
	 */
	private CookieManager CookieManagerWebView(Activity activity) {

		CookieSyncManager.createInstance(activity);

		final CookieManager cookieManager = CookieManager.getInstance();

		cookieManager.setAcceptCookie(true);

		// "1" on Wi-Fi and "0" otherwise, so the cookie reads "iswifi=1;domain=D" on Wi-Fi.
		String s = "0";
		if (Tool.isWiFi()) {
			s = "1";
		}

		String cookieIsWifi = "iswifi=" + s + ";domain=" + cookieDomain;

		cookieInfo += "iswifi=" + s;

		cookieMap.put("iswifi", s);

		CoordinatesBean coordinatesBean = CoordinatesSPTask.getCoordinatesBean();

		String cookieCoordinates = "coordinates=" + coordinatesBean.toString() + ";domain=" + cookieDomain;

		String cookieAddress = "address=" + coordinatesBean.getProvince() + "|" + coordinatesBean.getCity() + "|"
				+ coordinatesBean.getDistrict() + ";domain=" + cookieDomain;

		AccountBean accountBean = AccountDBTask.getAccountBean();

		cookieInfo += ";coordinates=" + coordinatesBean.toString();

		cookieMap.put("coordinates", coordinatesBean.toString());

		cookieMap.put("address", URLEncoder.encode(coordinatesBean.getProvince()) + "|"
				+ URLEncoder.encode(coordinatesBean.getCity()) + "|" + URLEncoder.encode(coordinatesBean.getDistrict())
				+ "|" + URLEncoder.encode(coordinatesBean.getStreet()));

		cookieMap.put("accountnumber", URLEncoder.encode(UserSPTask.getUserBean().getUserSave()));

		String cookieUserInfoKey = "key=" + ";domain=" + cookieDomain;
		String cookieUserInfoName = "username=" + ";domain=" + cookieDomain;

		if (accountBean != null) {

			String accessToken = accountBean.getAccessToken();
			String username = accountBean.getUser().getUserName();

			cookieUserInfoKey = "key=" + accessToken + ";domain=" + cookieDomain;
			cookieUserInfoName = "username=" + username + ";domain=" + cookieDomain;

			cookieInfo += ";key=" + accessToken;
			cookieInfo += ";username=" + username;

			cookieMap.put("key", accessToken);
			cookieMap.put("username", username);

		}

		cookieManager.setCookie(cookieDomain, cookieUserInfoName);
		cookieManager.setCookie(cookieDomain, cookieUserInfoKey);
		cookieManager.setCookie(cookieDomain, cookieIsWifi);
		cookieManager.setCookie(cookieDomain, cookieCoordinates);
		cookieManager.setCookie(cookieDomain, cookieAddress);

		return cookieManager;
	}

	/**
	 * 拦截URL地址，如果匹配到本地定义的协议，进行相应的处理
	 */

	private void WebViewUrlDone(WebView view, String url) {

		if (noNetWorkView == null) {
			if (busy) {
				return;
			}
			busy = true;
		}

		localUrl = url;
		// 关闭当前页面
		if (url.indexOf("mst://CloseCurrentActivity") != -1) {
			activitywebview.finish();
		} else if (url.contains("jy://NoNetwork")) { // 报错情况给个提示
			ToastUtils.showToast(activitywebview, "网络异常，请稍后再试");
		} else if (url.contains("jy://Checkin") || url.contains("jy://JumpIndex")) {
			// Finishes every tracked main and tab activity before opening the tab home page, then
			// closes this one.
			int i;
			for (i = 0; i < AppConstants.m_MainActivity.size(); i++) {
				AppConstants.m_MainActivity.get(i).finish();
			}
			for (i = 0; i < AppConstants.m_TabMainActivity.size(); i++) {
				AppConstants.m_TabMainActivity.get(i).finish();
			}
			// 首页
			UiJump.TabMainGo(activitywebview, "search", "visiable");
			activitywebview.finish();

		} else if (url.contains("jy://SelectContacts")) {
			// Hands this WebView to TelephonebookActivity through its static field before starting
			// that activity.
			TelephonebookActivity.mwv = wv;
			Intent intent = new Intent(activitywebview, TelephonebookActivity.class);
			activitywebview.startActivity(intent);
		} else if (url.contains("downqrfile&id=8")) { // 弹出保存二维码图片的对话框
			dialogShow(url);
		} else if (url.indexOf("Custrom://OpenShare") != -1) {
			Map<String, String> mapRequest = Tool.urlStringToMap(url);
			String targetImage = mapRequest.get("image");
			String title = mapRequest.get("title");
			String content = mapRequest.get("content");
			String targetUrl = mapRequest.get("url");
			title = Tool.decodeString(title);
			content = Tool.decodeString(content);
			targetUrl = Tool.decodeString(targetUrl);
			new SocialShare(activitywebview, title, content, targetImage, targetUrl).show();
		} else if (url.indexOf("mst://OpenLogin") != -1) {
			// Reads uname, pwd and lasturl from the query. On success the cookies are rebuilt,
			// because the account now exists, and synced before navigating. The user then goes to
			// the stored "isLoginedUrl" when "isClickLogin" was set, otherwise to
			// HomeFragmentActivity, and the flag is reset to false either way.
			Map<String, String> params = Tool.urlStringToMap(url);
			String lasturl = params.get("lasturl");
			final String username = params.get("uname");
			final String password = params.get("pwd");
			if (lasturl.equals(ConfigProvider.getConfigUrl("reserve"))
					|| lasturl.equals(ConfigProvider.getConfigUrl("mygold"))) {
				isShowHeaderLine = false;
			}
			final SignIn in = new SignIn(activitywebview, username, password);
			in.signIn();
			in.setOnTestListening(new OnCompleteListening() {
				@Override
				public void TestListening(int i) {
					// 0：登录成功
					if (i == in.ONSUCCESS) {
						SPUtils spUtils = new SPUtils(activitywebview, "isLogin");
						boolean isClickLogin = spUtils.getBoolean("isClickLogin");
						String loginAfterUrl = spUtils.getString("isLoginedUrl");
						spUtils.putBoolean("isClickLogin", false);
						CookieManager cookieManager = CookieManagerWebView(activitywebview);
						setCookies(cookieManager);
						CookieSyncManager.getInstance().sync();
						if (isClickLogin) {
							UiJump.MainGo(activitywebview, "default", loginAfterUrl, isShowHeaderLine);
							activitywebview.finish();
						} else {
							activitywebview.startActivity(new Intent(activitywebview, HomeFragmentActivity.class));
							activitywebview.finish();
						}
					}
				}
			});

		} else if (url.indexOf("mst://JumpIndex") != -1) {

			activitywebview.startActivity(new Intent(activitywebview, HomeFragmentActivity.class));
			activitywebview.finish();

		} else if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")) {
			// 邮件、地图、电话链接交给系统处理
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			activitywebview.startActivity(intent);
		} else if (url.indexOf("jy://OpenSendSMS") != -1) {
			Map<String, String> mapRequest = Tool.urlStringToMap(url);
			String content = mapRequest.get("content");
			try {
				content = URLDecoder.decode(content, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SENDTO);
			intent.setData(Uri.parse("smsto:"));
			intent.putExtra("sms_body", content);
			activitywebview.startActivity(intent);

		} else if (url.indexOf("jy://OpenBdLogout") != -1 || url.indexOf("mst://Out") != -1) {
			// 清除账户信息并回到首页
			AccountDBTask.deleteAccount(AccountDBTask.getAccountBean());
			UserSPTask.deleteUser();
			UiJump.HomeActivityGo(activitywebview, "homeMap");
		} else if (url.indexOf("mst://Map") != -1) {
			// Destination comes from the "lat" and "long" parameters and the origin from
			// HomeFragmentActivity.currentLatLng. A missing or non-numeric value makes parseDouble
			// throw before any activity starts.
			Map<String, String> mapRequest = Tool.urlStringToMap(url);
			double lat = Double.parseDouble(mapRequest.get("lat")); // 纬度
			double lng = Double.parseDouble(mapRequest.get("long")); // 经度
			Intent intent = new Intent(activitywebview, GPSNaviActivity.class);
			double locLat = HomeFragmentActivity.currentLatLng.latitude;
			double locLng = HomeFragmentActivity.currentLatLng.longitude;
			intent.putExtra("locLat", locLat);
			intent.putExtra("locLng", locLng);
			intent.putExtra("toLat", lat);
			intent.putExtra("toLng", lng);
			activitywebview.startActivity(intent);
		} else if (url.indexOf("jy://OpenActive?name=avator") != -1) {
			Intent intent = new Intent(activitywebview, AvatorActivity.class);
			activitywebview.startActivity(intent);
		} else if (url.indexOf("mst://OpenMall") != -1) {
			Map<String, String> mapRequest = Tool.urlStringToMap(url);
			String targetUrl = Tool.decodeString(mapRequest.get("url"));
			Tool.isShowdialog(activitywebview, targetUrl, "");
		} else if (url.startsWith("mst://Invite")) {
			// Hides the soft keyboard before the share panel opens.
			InputMethodManager imm = (InputMethodManager) activitywebview.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(activitywebview.getWindow().getDecorView().getWindowToken(), 0);
			}
			Map<String, String> mapRequest = Tool.urlStringToMap(url);
			String targetUrl = Tool.decodeString(mapRequest.get("url"));
			String title = Tool.decodeString(mapRequest.get("title"));
			String des = Tool.decodeString(mapRequest.get("des"));
			Log.e("~targetUrl~title~des", "targetUrl:" + targetUrl + "：title：" + title + "：des：" + des);
			new SocialShare(activitywebview, title, des,
					activitywebview.getResources().getDrawable(R.drawable.icon_logo) + "", targetUrl).show();
		} else if (url.indexOf("jy://CheckVersion") != -1) {
			final InitConfigData initconfig = new InitConfigData(activitywebview);
			initconfig.start();
			initconfig.setOnTestListening(new OnCompleteListening() {
				@Override
				public void TestListening(int type) {
					// 1：出错，0：完成
					if (type == initconfig.ONFAILURE) {
						ToastUtils.showToast(activitywebview, "网络异常，请稍后再试");
					} else if (type == initconfig.ONSUCCESS) {
						UpdateManager updateManager = new UpdateManager(activitywebview);
						String versionCode = updateManager.checkVersion();
						if (versionCode == null) {
							ToastUtils.showToast(activitywebview, "您的版本已经是最新的");
						}
					}
				}
			});

		} else if (url.indexOf("jy://OpenLogin") != -1) {
			// Clears the account, user and ticket records first, so that reRefreshWebView rebuilds
			// the cookies with empty key and username before the page reloads.
			SignOutsExit.logOut(activitywebview, 1);
			AccountDBTask.deleteAccount(AccountDBTask.getAccountBean());
			UserSPTask.deleteUser();
			TicketsInfoSP.deleteTicketsInfoBean();
			reRefreshWebView();
			Intent intent = new Intent();
			UiJump.TabMainHeaderGo(activitywebview, intent, "default", 2);
		} else {
			// Ordinary links: "ht" selects the header type, and a missing or empty value means
			// "default". "home" opens the tab home page and finishes this activity. newActivity=1
			// opens a new page with the flag rewritten, so "a?ht=x&newActivity=1" becomes
			// "a?ht=x&newActivity=0" and that page loads in place instead of spawning another.
			// Otherwise the URL loads here.
			Map<String, String> params = Tool.urlStringToMap(url);
			String headerType = params.get("ht");
			Intent intent = new Intent();
			if (headerType == null || headerType.equals("")) {
				headerType = "default";
			}

			// 首页
			if (headerType != null && headerType.equals("home")) {
				UiJump.TabMainGo(activitywebview, intent, url, footerIndex, headerType);
				activitywebview.finish();
			} else {
				String newActivity = params.get("newActivity"); // 是否开始一个新的Activity
				if (newActivity != null && newActivity.equals("1")) {
					String s = url.replace("newActivity=1", "newActivity=0");
					UiJump.MainGo(activitywebview, intent, s, footerIndex, headerType);
				} else {
					if (!activitywebview.isFinishing()) {
						showProgressDialog(activitywebview);
					}
					// At this point localUrl equals url, so the version parameters are appended
					// exactly as the constructor does for the settings page.
					if (url.equals(ConfigProvider.getConfigUrl("setting"))) {
						UpdateManager updateManager = new UpdateManager(activitywebview);
						if (localUrl.indexOf("?") != -1) {
							localUrl += "&version=" + updateManager.currentVersion();
						} else {
							localUrl += "?version=" + updateManager.currentVersion();
						}
						if (updateManager.hasNewVersion()) {
							localUrl += "&newversion=1";
						}
					}
					busy = false;
					CookieSyncManager.getInstance().sync();
					// 获取maindomain的cookie
					cookieDomain = ConfigProvider.getConfigUrl("maindomain");
					String cookie = cookieManager.getCookie(cookieDomain);
					// If no cookie exists yet for maindomain, nothing is loaded, and returning
					// here also skips the timer below.
					if (cookie == null) {
						return;
					}
					RequestUrlData(localUrl);

				}
			}

		}

		// Timer(true) runs on a daemon thread, so its task posts to a Handler created on the
		// calling thread, and busy is cleared on that thread 500 ms after each dispatch.
		Timer timer = new Timer(true);
		// 定时器0.5s后开启点击事件；
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					busy = false;
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
		TimerTask task = new TimerTask() {
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		timer.schedule(task, 500);
	}

	/**
	 * 对下载的图片保存到本地；
	 * 
	 * @param url
	 */
	private void dialogShow(final String url) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activitywebview);
		builder.setTitle("提示");
		final String[] items = { "保存" };
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// 对二维码图片的下载
				// 获取图片
				Task task = new Task();
				task.execute(url);
			}
		});
		builder.show();
	}

	/*
	 * 获取当前时间
	 */
	private String getCurrentTime() {
		// Names files as month-day hour-minute-second, for example "03-07 14-05-09", so saves made
		// within the same second share one name.
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH-mm-ss"); // no ':' in a file name
		return format.format(new Date(System.currentTimeMillis()));
	}

	/*
	 * 保存文件; false when it could not be written
	 */

	public boolean SavaImage(Bitmap bitmap, String path) {

		File file = new File(path);
		if (!file.exists()) {
			file.mkdir();
		}

		try {
			FileOutputStream fos = new FileOutputStream(path + "/" + getCurrentTime() + ".png");
			try {
				return bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			} finally {
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 网络中读取图片
	 * 
	 * @param imageurl
	 * @return
	 */
	public Bitmap GetImageInputStream(String imageurl) {
		URL url;
		HttpURLConnection connection = null;
		Bitmap bitmap = null;
		try {
			url = new URL(imageurl);
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(6000); // 超时设置
			connection.setDoInput(true);
			connection.setUseCaches(false); // 设置不使用缓存
			InputStream inputStream = connection.getInputStream();
			try {
				bitmap = BitmapFactory.decodeStream(inputStream);
			} finally {
				inputStream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (connection != null)
				connection.disconnect();
		}
		return bitmap;
	}

	/**
	 * The download runs off the main thread; onPostExecute runs on the main thread and signals
	 * handler with 291 to save the result.
	 */
	class Task extends AsyncTask<String, Integer, Void> {
		@Override
		protected Void doInBackground(String... params) {
			bitmap = GetImageInputStream(params[0]);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Message message = new Message();
			message.what = 291;
			handler.sendMessage(message);
		};
	}

	class MyWebChromeClient extends WebChromeClient {

		/**
		 * Unlike the other overloads, this one shows the app's SelectDialog instead of the system
		 * content chooser.
		 */
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			MainActivity.mUploadMessage = uploadMsg;
			selectImage();
		}

		public void openFileChooser(ValueCallback uploadMsg) {
			MainActivity.mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("*/*");
			activitywebview.startActivityForResult(Intent.createChooser(i, "选择图片"), AppConstants.FILECHOOSER_RESULTCODE);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
			MainActivity.mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("*/*");
			activitywebview.startActivityForResult(Intent.createChooser(i, "File Browser"), AppConstants.FILECHOOSER_RESULTCODE);
		}

		// Android 5+ asks here instead of openFileChooser: same chooser, the one file as an array.
		@Override
		public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback,
				FileChooserParams fileChooserParams) {
			openFileChooser(new ValueCallback<Uri>() {
				@Override
				public void onReceiveValue(Uri uri) {
					filePathCallback.onReceiveValue(uri == null ? null : new Uri[] { uri });
				}
			}, "", "");
			return true;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Only full progress ends the pull-to-refresh animation and removes the loading
			// dialog.
			if (newProgress == 100) {
				pr_mv.onRefreshComplete();
				closeProgressDialog();
			}
		}

		@Override
		public boolean onJsAlert(WebView view, String url, final String message, JsResult result) {

			AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());

			builder.setTitle("提示").setMessage(message).setPositiveButton("确定", null);

			// 不需要绑定按键事件
			// 不允许通过返回键取消
			builder.setCancelable(false);
			AlertDialog dialog = builder.create();
			dialog.show();

			result.confirm();
			return true;

		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			try {
				if (delegate != null) {
					delegate.onLoad();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	class Client extends WebViewClient {

		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

		}

		/**
		 * Returning true for every URL stops the WebView from navigating by itself, so each link
		 * is loaded, if at all, by WebViewUrlDone.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			WebViewUrlDone(view, url);
			return true;

		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}

		// 加载出错的处理
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// 加载空白页并显示无网络视图
			view.loadUrl("" + Html.fromHtml("<html><head>" + "<meta charset='utf-8' /></head><body></body></html>"));
			networkErrorDone(failingUrl);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

	}

	// 启动子线程请求网页

	public String RequestUrlData(String urlConection) {
		if (urlConection == null) {
			return null;
		}

		if (activitywebview == null) {
			showProgressDialog(activitywebview);
		}

		HandlerWebView handlerWebView = new HandlerWebView(this, urlConection, cookieMap, userAgentMessage,
				cookieDomain, cookieManager, baseUrl, htmlContents, wv);
		// 开始子线程执行run
		handlerWebView.startThreadRun();
		return htmlContents;
	}

	/**
	 * 网络差的情况下显示；
	 */
	LinearLayout noNetWorkView;

	/**
	 * The first call inflates the overlay, adds it over the activity content and wires reload.
	 * Later calls only make it visible again, so the reload button keeps the URL captured on that
	 * first call.
	 */
	public void networkErrorDone(final String urlConection) {

		if (noNetWorkView == null) {
			noNetWorkView = (LinearLayout) activitywebview.getLayoutInflater().inflate(R.layout.no_network, null);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			activitywebview.addContentView(noNetWorkView, lp);
			ImageButton reload = (ImageButton) noNetWorkView.findViewById(R.id.reload);
			reload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showProgressDialog(activitywebview);
					final UpdateManager updateManager = new UpdateManager(activitywebview);
					// An empty URL, the text "null", or a bare "?version=V" is treated as missing
					// config. In that case the config is fetched again, localUrl is rebuilt, and
					// then that URL is reloaded.
					if (urlConection.equals("") || urlConection == null || urlConection.equals("null")
							|| urlConection.equals("?version=" + updateManager.currentVersion())) {

						final InitConfigData initConfigTask = new InitConfigData(activitywebview);
						initConfigTask.start();
						initConfigTask.setOnTestListening(new OnCompleteListening() {
							@Override
							public void TestListening(int type) {
								// 1：出错，0：完成
								if (type == initConfigTask.ONFAILURE) {
									ToastUtils.showToast(activitywebview, "网络异常，请稍后再试");
								} else if (type == initConfigTask.ONSUCCESS) {
									getLocalUrl("retrievepwd", "retrievepwd", updateManager);
									getLocalUrl("reg", "reg", updateManager);
									getLocalUrl("recommend", "recommend", updateManager);
									getLocalUrl("setting", "setting", updateManager);
									restoreNetwork();
									RequestUrlData(localUrl);
								}
							}
						});

					} else {

						restoreNetwork();
						RequestUrlData(urlConection);
					}

				}
			});

		} else {
			noNetWorkView.setVisibility(View.VISIBLE);
		}

	}

	public void restoreNetwork() {
		if (noNetWorkView != null) {
			noNetWorkView.setVisibility(View.GONE);
		}
	}

	/**
	 * Sets localUrl only when AppConstants.th_Str equals name. For example, th_Str "reg" gives
	 * config("reg") + "?version=V". Since the four names passed to it differ, at most one of those
	 * calls changes localUrl.
	 */
	private void getLocalUrl(String name, String arg, UpdateManager updateManager) {

		if (AppConstants.th_Str.equals(name)) {
			localUrl = ConfigProvider.getConfigUrl(arg) + "?version=" + updateManager.currentVersion();
		}
	}

	// 弹出选择图片对话框
	private void selectImage() {
		SelectDialog selectDialog = new SelectDialog(activitywebview, R.style.Theme_UMDialog);
		Window win = selectDialog.getWindow();
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		win.setAttributes(lp);
		selectDialog.setCanceledOnTouchOutside(true);
		selectDialog.show();

	}

	/**
	 * 重新设置Cookie，webview强制刷新
	 */
	public void reRefreshWebView() {
		CookieManager cookieManager = CookieManagerWebView(activitywebview);
		setCookies(cookieManager);
		// 同步cookie
		CookieSyncManager.getInstance().sync();
		wv.reload();
	}


	public void closeProgressDialog() {
		LoaddingDialog.removeLoddingDialog();
	}

	/**
	 * The loading dialog is closed whatever the outcome, but the account is cleared and the tab
	 * header page opened only on success.
	 */
	public void logOut() {
		showProgressDialog(activitywebview);
		final SignOuts signOuts = new SignOuts(activitywebview);
		signOuts.signOut();
		signOuts.setOnTestListening(new OnCompleteListening() {
			@Override
			public void TestListening(int type) {
				// 0：退出成功
				if (type == signOuts.ONSUCCESS) {
					AccountBean accountBean = AccountDBTask.getAccountBean();
					AccountDBTask.deleteAccount(accountBean);
					UserSPTask.deleteUser();
					Intent intent = new Intent();

					UiJump.TabMainHeaderGo(activitywebview, intent, "headerType", 2);
				}
				closeProgressDialog();
			}
		});
	}

}
