/*
 * Builds a web page screen whose setup runs in a fixed order. onCreate registers the instance,
 * initView reads intent extras, then webThreadLoad posts message 0 from a worker thread so
 * mWebHandler creates the CustormWebView on the main thread. After a page loads, onLoad splits its
 * title at '?' and reads the query part for pull-to-refresh, the WebView layer type and the static
 * shop id. onActivityResult turns camera or gallery results into a uri for the static
 * mUploadMessage callback. onResume can rerun config loading and hand over to TabMainActivity.
 */
package cn.prilatix.mstapp.activity;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import cn.prilatix.mstapp.R;
import cn.prilatix.mstapp.custom.AccountBean;
import cn.prilatix.mstapp.custom.AccountDBTask;
import cn.prilatix.mstapp.custom.BaseActivity;
import cn.prilatix.mstapp.custom.CustormWebView;
import cn.prilatix.mstapp.custom.InitConfigData;
import cn.prilatix.mstapp.interfaces.OnCompleteListening;
import cn.prilatix.mstapp.kit.AppConstants;
import cn.prilatix.mstapp.kit.ConfigProvider;
import cn.prilatix.mstapp.kit.NetWorkUtil;
import cn.prilatix.mstapp.kit.StringUtils;
import cn.prilatix.mstapp.kit.ToastUtils;
import cn.prilatix.mstapp.kit.Tool;
import cn.prilatix.mstapp.unit.FileUtils;
import cn.prilatix.mstapp.unit.Header;
import cn.prilatix.mstapp.unit.PullToRefreshWebView;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;

import java.io.File;
import java.net.URLDecoder;
import java.util.Map;

/**
 * Screen that hosts one CustormWebView inside a pull-to-refresh container. The title of each
 * loaded page sets the header text and per-page options. Every instance is added to
 * AppConstants.m_MainActivity, until it is destroyed, so the double-back exit can finish all of them.
 */
@SuppressLint("SetJavaScriptEnabled")
public class MainActivity extends BaseActivity implements CustormWebView.Delegate {
	private CustormWebView MainWebView;
	private PullToRefreshWebView mPullRefreshWebView;
	/**
	 * isExit is true only during the three-second window after a first back press; isMainTab, read
	 * from the intent, decides whether back starts the exit sequence at all.
	 */
	private boolean isExit = false, isMainTab = false;
	/**
	 * Set in onCreate, so it holds the most recently created instance.
	 */
	public static Context context;
	public static boolean isMapFre = false;
	private ImageView bottmLine;// 底部的线
	/**
	 * Static, so whichever instance receives onActivityResult delivers the value; it is reset to
	 * null after each delivery.
	 */
	public static ValueCallback mUploadMessage;// 用来上传文件的回调
	/**
	 * my_activityStr holds the title text before the first '?' from the last parsed title, and
	 * onPostResume finishes the screen when it equals "提示"; urlStr records the url on each load.
	 */
	private String my_activityStr = "", urlStr = "";
	/**
	 * Overwritten by every onLoad that parses a title, so it reflects the newest page across all
	 * instances.
	 */
	public static String isId = null; // 门店id
	// 搜索列表
	public static ListView searchText;
	public static String textSearch;
	/**
	 * Points at the web view of whichever instance last ran message 0 in mWebHandler.
	 */
	public static CustormWebView HeaderWebView;
	private View myView;// headerView
	public String headerType;// 头部类型
	private static boolean registerYoN = true;
	/**
	 * 声明AMapLocationClient类对象
	 */
	public AMapLocationClient mLocationClient = null;
	/**
	 * 声明mLocationOption对象
	 */
	public AMapLocationClientOption mLocationOption = null;
	/**
	 * Created during construction on the main thread with no explicit Looper, so it runs there;
	 * ToQuitTheApp sends it a delayed message that closes the double-back window.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};
	/**
	 * Also bound to the main thread, so the web view built in case 0 is created on the UI thread
	 * even though webThreadLoad posts from a worker thread.
	 */
	Handler mWebHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 网页的初始化
			   // Only when this screen was opened with the setpwd URL: LOGINFIRST defaults to true
			   // when absent, and in that case the separate FIRST flag is written as true.
			   if (ConfigProvider.getConfigUrl("setpwd").equals(getIntent().getStringExtra("url"))) {
					SharedPreferences setting = getSharedPreferences(AppConstants.APP_INFO, MODE_PRIVATE);
					Boolean login_first = setting.getBoolean("LOGINFIRST", true);
					if (login_first) {
						setting.edit().putBoolean("FIRST", true).commit();
					}
				}
			   // MainWebView stays null until this runs, which is why onResume and
			   // reLoadMainActivity check it before use.
			   MainWebView = new CustormWebView(MainActivity.this, mPullRefreshWebView, args("url", ConfigProvider.getConfigUrl("login")), MainActivity.this);
				HeaderWebView = MainWebView;
				break;
			}
		};
	};

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		context = this;
		AppConstants.m_MainActivity.add(this);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppConstants.m_MainActivity.remove(this);
	}

	/**
	 * 定义控件
	 */
	private void initView() {
		Intent intent = getIntent();
		isMainTab = intent.getBooleanExtra("isMainTab", false);
		boolean isShowBottmLine = intent.getBooleanExtra("isShowbBottmLine", true); // 是否显示底部的线
		boolean isShowHeaderLine = intent.getBooleanExtra("isShowHeaderLine", true); // 是否显示头部的线
		// headerType must be set here, before the first onResume, because onResume compares it
		// with "mine".
		headerType = args("headerType", "default");// 类型
		header = new Header(this, headerType);
		header.setTitle(args("titleStr", ""));
		bottmLine = (ImageView) findViewById(R.id.bottomLine);
		myView = findViewById(R.id.MyView);
		if (isShowHeaderLine) {
			myView.setVisibility(View.VISIBLE);
		} else {
			myView.setVisibility(View.GONE);
		}
		if (!isShowBottmLine) {
			bottmLine.setVisibility(View.GONE);
		} else {
			bottmLine.setVisibility(View.VISIBLE);
		}
		mPullRefreshWebView = (PullToRefreshWebView) findViewById(R.id.wv_main);
		// The web view is not built yet at this point; it exists only after the posted message
		// reaches mWebHandler.
		webThreadLoad(0);
	}

	/**
	 * CustormWebView加载完成回调
	 * */
	@Override
	public void onLoad() {
		urlStr = MainWebView.getUrls();
		if (MainWebView.getTitle() != null) {
			String title = MainWebView.getTitle().trim();
			// Titles containing the maindomain config value leave the header text and page options
			// untouched.
			if (title.contains(ConfigProvider.getConfigUrl("maindomain"))) {
			} else {
				// split drops trailing empty strings, so a title made only of '?' characters gives
				// an empty array, pull-to-refresh is turned off and the header becomes empty; for
				// a title "Shop?shopid=5" the header shows "Shop".
				String[] arrSplit = title.split("[?]");
				if (arrSplit.length > 0) {
					Map<String, String> paramsTitle = Tool.urlStringToMap(title);
					String isPullToRefresh = paramsTitle.get("isPullToRefresh");
					isId = paramsTitle.get("shopid");
					String isAcceleration=paramsTitle.get("isAcceleration");
					if (isPullToRefresh != null && isPullToRefresh.equals("1")) {
						mPullRefreshWebView.setPullToRefreshEnabled(true);
					} else {
						mPullRefreshWebView.setPullToRefreshEnabled(false);
					}
					// Only an explicit "0" selects LAYER_TYPE_NONE; a missing key or any other
					// value selects software rendering.
					if(isAcceleration != null && isAcceleration.equals("0"))	{
						MainWebView.getWebview().setLayerType(View.LAYER_TYPE_NONE, null);
					}else{
						MainWebView.getWebview().setLayerType(View.LAYER_TYPE_SOFTWARE, null);
					}
				} else {
					mPullRefreshWebView.setPullToRefreshEnabled(false);
				}
				my_activityStr = arrSplit.length > 0 ? arrSplit[0] : "";
				header.setTitle(my_activityStr);
			}
		}
	}
	
	// 监听手机所有键盘事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is intercepted only on a main tab; other screens use the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && isMainTab) {
			ToQuitTheApp();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	
	private void ToQuitTheApp() {
		// Second press within the window: records signoutFromBack in USER_INFO preferences,
		// finishes every activity in the three shared lists and this one, brings up the home
		// screen and ends the process.
		if (isExit) {
			SharedPreferences sp = getSharedPreferences(AppConstants.USER_INFO,Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("signoutFromBack", true);
			// commit writes synchronously, so the flag is stored before System.exit(0) ends the
			// process.
			editor.commit();
			for(int i=0; i<AppConstants.m_MainActivity.size();i++){
				AppConstants.m_MainActivity.get(i).finish();
			}
			for(int i=0; i<AppConstants.m_TabMainActivity.size();i++){
				AppConstants.m_TabMainActivity.get(i).finish();
			}
			for(int i=0; i<AppConstants.mainActivitylist.size();i++){
				AppConstants.mainActivitylist.get(i).finish();
			}
			isExit = false;
			finish();
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			System.exit(0);

		} else {
			// First press arms the flag; mHandler clears it again 3000 ms later.
			isExit = true;
			
			ToastUtils.showToast(MainActivity.this, "再按一次退出APP");
			mHandler.sendEmptyMessageDelayed(0, 3000);
		}
	}

	public void reLoadMainActivity() {
		if (MainWebView != null) {
			MainWebView.reRefreshWebView();
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// A page whose title text before '?' is "提示" is closed as soon as the screen resumes
		// again.
		if (my_activityStr != null && my_activityStr.equals("提示")) {
			this.finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The reload for the "mine" main tab needs a non-empty access token from AccountDBTask.
		if (MainWebView != null) {
			MainWebView.closeProgressDialog(); // 关闭webview的加载框
			AccountBean accountBean = AccountDBTask.getAccountBean();
			if (accountBean != null && accountBean.getAccessToken() != null && accountBean.getAccessToken().length() > 0) {
				if (isMainTab && headerType.equals("mine")) {
					MainWebView.reRefreshWebView();
				}
			}
		}
		// isCheckMap works as a one-shot request: it is cleared only when the network is up, so
		// without a connection the check is retried on the next resume.
		if (!AppConstants.isCheckMap) {
		} else {
			if (NetWorkUtil.isNetConnected(MainActivity.this)) {
				final InitConfigData initConfigTask = new InitConfigData(MainActivity.this);
				initConfigTask.start();
				initConfigTask.setOnTestListening(new OnCompleteListening() {
					@Override
					public void TestListening(int type) {
						// On success this screen is replaced by TabMainActivity opened at tab
						// index 0.
						if (type == initConfigTask.ONSUCCESS) {
							Intent intent = new Intent();
							intent.setClass(MainActivity.this, TabMainActivity.class);
							intent.putExtra("headerType", "default");
							intent.putExtra("tabindex", 0);
							startActivity(intent);
							finish();
						}
					}
				});
				if (isMainTab && headerType.equals("mine") && MainWebView != null) { // null until mWebHandler builds it
					MainWebView.reRefreshWebView();
				}
				AppConstants.isCheckMap = false;
			}
		}
	}

	private void webThreadLoad(final int flag, final String... params) {
		new Thread() {
			@Override
			public void run() {
				// Only flag 0 sends a message; any other flag starts a thread that does nothing.
				Message msg = new Message();
				switch (flag) {
				case 0:
					msg.what = 0;
					mWebHandler.sendMessage(msg);
					break;
				}
			}
		}.start();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Every branch that hands a value to mUploadMessage clears it afterwards, so the page's
		// file callback gets exactly one value. Request codes other than REQ_CAMERA and REQ_CHOOSE
		// deliver a null uri.
		if (resultCode != RESULT_CANCELED) {
			if (null == mUploadMessage)
				return;
			Uri uri=null;
			if (requestCode == AppConstants.REQ_CAMERA) {// 相机
				// Camera results add the saved image to the gallery and compress it before the
				// camera uri is delivered.
				afterOpenCamera();
				uri=AppConstants.getInstance().getCameraUri();
			} else if (requestCode == AppConstants.REQ_CHOOSE) {// 相册
				uri=afterChosePic(intent);
				// A gallery uri goes through repalceFileName, which may swap it for the uri of a
				// renamed copy.
				uri=repalceFileName(uri);
			}
			mUploadMessage.onReceiveValue(uri);
			mUploadMessage = null;
		} else if (resultCode == RESULT_CANCELED) {
			// 取消时传null给webview
			if (mUploadMessage != null) {
				mUploadMessage.onReceiveValue(null);
				mUploadMessage = null;
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
	/**
	 * 处理文件名称
	 */
	private Uri repalceFileName(Uri uri) {
		if (uri == null) {
			return uri;
		}
		String oldPath=URLDecoder.decode(uri.toString());
		if (StringUtils.isZh(oldPath) && oldPath.startsWith("file://")) { // 如果包含中文且是文件路径
			String charter = StringUtils.replaceZH(oldPath, "HJ");// 替换字符
			File readyRemove = new File(charter);
			String fileName = FileUtils.getFileName(readyRemove);
			String oldFilePath = FileUtils.removeFile(oldPath);
			// The file name is cut from the renamed path to get the target directory, which is
			// recorded with setDelFilePath and created before the copy.
			String repalcePath = FileUtils.removeFile(charter).replace(fileName, "");
			AppConstants.getInstance().setDelFilePath(repalcePath);
			// 创建
			FileUtils.setMkdir(repalcePath);
			FileUtils.copyFile(oldFilePath, repalcePath + fileName);

			// 再次读取
			File file = new File(repalcePath + fileName);
			// The caller receives the copy's uri instead of the original one.
			uri = Uri.fromFile(file);
		}
		return uri;
	}
	
	/**
	 * 相机选取的照片
	 */
	private void afterOpenCamera() {
		File f = new File(AppConstants.getInstance().getImagePaths());
		addImageGallery(f);
		FileUtils.compressFile(f.getPath(), AppConstants.getInstance().getCompressPath());
	}
	
	/**
	 * 相册选取的照片
	 */
	private Uri afterChosePic(Intent data) {
		Uri uri=null;
		Uri originalUri = data.getData(); // 获得图片的uri
		String[] proj = { MediaStore.Images.Media.DATA };
		// Looks up the file path of the picked image in the DATA column.
		Cursor cursor = getContentResolver().query(originalUri, proj, null, null, null);
		if (cursor != null) {
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);// 获得用户选择的图片的索引值
			cursor.moveToFirst(); // 将光标移至开头
			String path = cursor.getString(column_index); // 根据索引值获取图片路径
			// An empty DATA value falls back to the original content uri; when the query gives no
			// cursor a toast is shown and null is returned, which reaches the page as a null
			// value.
			if (path != null) {
				File newFile = new File(path);
				uri = Uri.fromFile(newFile);
			}else{
				uri=originalUri;
			}
			cursor.close();
		} else {
			Toast.makeText(MainActivity.this, "未找到该图片", Toast.LENGTH_SHORT).show();
		}
		return uri;
	}
	
	private void addImageGallery(File file) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
		values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
		getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

}
