/*
 * Home screen that chains three server requests through the main-thread handler `handle`, then
 * builds the map, banner and header from the results. Each step saves its data into the shared
 * WashcarBean through WashcarBeanTask and sends the next message: location strings (0), banner
 * URLs (1), waiting-car count (2). The last step, initdatas, turns the stored strings into shop
 * points and banner URLs and calls initNetView, which wires the views, starts location and queries
 * the new-message flag. Each successful location fix updates the static currentLatLng, saves the
 * coordinates and re-applies the map setup. A left sliding menu is attached on creation, an update
 * check runs one second later, and Back closes the menu or needs two presses within 3 seconds to
 * exit.
 */
package cn.prilatix.mstapp.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.prilatix.mstapp.R;
import cn.prilatix.mstapp.activity.banner.Banner;
import cn.prilatix.mstapp.activity.banner.GlideImageLoader;
import cn.prilatix.mstapp.activity.slidingmenu.SlidingMenu;
import cn.prilatix.mstapp.custom.AccountBean;
import cn.prilatix.mstapp.custom.AccountDBTask;
import cn.prilatix.mstapp.custom.BannerRequest;
import cn.prilatix.mstapp.custom.BaseActivity;
import cn.prilatix.mstapp.custom.CoordinatesBean;
import cn.prilatix.mstapp.custom.CoordinatesSPTask;
import cn.prilatix.mstapp.custom.CustormException;
import cn.prilatix.mstapp.custom.WaitWashCarsRequest;
import cn.prilatix.mstapp.custom.WashCarRequet;
import cn.prilatix.mstapp.custom.WashcarBean;
import cn.prilatix.mstapp.custom.WashcarBeanTask;
import cn.prilatix.mstapp.interfaces.OnCompleteListening;
import cn.prilatix.mstapp.kit.AppConstants;
import cn.prilatix.mstapp.kit.ConfigProvider;
import cn.prilatix.mstapp.kit.HttpUtil;
import cn.prilatix.mstapp.kit.Tool;
import cn.prilatix.mstapp.kit.UpdateManager;
import cn.prilatix.mstapp.unit.CircleTextImage;
import cn.prilatix.mstapp.unit.SPUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapOptions;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这个是首页的Activity。
 *
 */
public class HomeFragmentActivity extends BaseActivity implements
		View.OnClickListener, LocationSource {
	// 滑动界面的实例。
	private SlidingMenu slidingmenu;
	// 控件设置。
	private ImageView myLocationIcon;
	private CircleTextImage carsNumber;
	private CircleTextImage clearCars;
	private CircleTextImage carsShop;
	private TextView YuyuShop;
	private TextView addCars;
	private LinearLayout userCenterimg;
	/**
	 * Two alternative header views, of which one is visible at a time: header_more_no when there
	 * are no new messages, header_more_have when there are; ShowOrHideNewMark and onClick switch
	 * between them.
	 */
	private LinearLayout header_more_no;
	private LinearLayout header_more_have;
	// 地图相关的初始化。
	private MapView mapView;
	private AMap aMap;
	private LocationSource.OnLocationChangedListener mListener;
	/**
	 * Static, so every instance shares it; it stays null until the first fix with error code 0,
	 * which is why init and the my-location button only read it after a fix.
	 */
	public static LatLng currentLatLng = null;// 当前定位的经纬度
	private AMapLocationClient locationClient = null;
	/**
	 * The option startLocation actually hands to the client; resetOption edits this same object,
	 * and destroyLocation sets it to null.
	 */
	private AMapLocationClientOption locationOption = new AMapLocationClientOption();
	// 自定义图标的属性。
	private static final int STROKE_COLOR = Color.argb(180, 3, 145, 255);
	private static final int FILL_COLOR = Color.argb(10, 0, 0, 180);
	private UiSettings uiSetting;
	private MarkerOptions markerOption;
	// 添加banner模块。
	private Banner bannerNet;
	private LinearLayout xiche_ll;
	/**
	 * Both heights are filled in initNetView and only used there to place the wash-car panel so it
	 * overlaps the bottom of the banner.
	 */
	private int xiche_llHeight;
	private int bannerHegit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragmentcontent);

		// 地图的初始化。
		mapView = (MapView) findViewById(R.id.map);// 初始化mapview
		mapView.onCreate(savedInstanceState);// 必须要写
		// Starts the request chain; the views are wired, and the click listeners set, only after
		// all three requests have answered.
		getBannerAndLoctionInterface();
		openSlidingMenu();

		// 检查升级。
		Timer timer = new Timer(true);
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					try {
						UpdateManager updateManager = new UpdateManager(
								HomeFragmentActivity.this);
						updateManager.checkVersion();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
				super.handleMessage(msg);
			}
		};
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		// One run only, 1000 ms after onCreate.
		timer.schedule(task, 1000);
	}

	/**
	 * Third step of the chain, run on message 1.
	 */
	private void getWaitWashCarsRequest() {
		final WaitWashCarsRequest carsRequest = new WaitWashCarsRequest();
		carsRequest.requestWaitWashCarsNumber();
		carsRequest.setOnTestListening(new OnCompleteListening() {
			@Override
			public void TestListening(int result) {
				// Unlike the other two steps, this listener does not test result, so the count is
				// stored as returned and message 2 is always sent.
				String waitWashCarsNumber = carsRequest.getWaitWashCarsNumber();
				WashcarBean bean = WashcarBeanTask.getWashcarBean();
				bean.setWaitWashCarsNumber(waitWashCarsNumber);
				WashcarBeanTask.addOrUpdateWashCar(bean);
				handle.sendEmptyMessage(2);
			}
		});
	}

	private List<LatLng> shopLatLngs = new LinkedList<LatLng>();
	private List<String> bannerUrls = new LinkedList<String>();
	/**
	 * Created during field initialization on the main thread, so request callbacks that post here
	 * get their UI work done on that thread; the message values 0, 1 and 2 are the chain steps in
	 * order.
	 */
	private Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				getBannerRequest();// 获得首页Banner的Url
				break;
			case 1:
				getWaitWashCarsRequest();// 获得当前没有被洗的车数量。
				break;
			case 2:
				initdatas();
				break;
			}
		}
	};

	/**
	 * First step of the chain, called from onCreate.
	 */
	private void getBannerAndLoctionInterface() {
		final WashCarRequet carRequet = new WashCarRequet();
		carRequet.requestWashCarLong();
		carRequet.setOnTestListening(new OnCompleteListening() {

			@Override
			public void TestListening(int result) {
				// Only a success advances the chain; any other result sends no message, so the
				// banner, count and initNetView steps never run.
				if (result == carRequet.ONSUCCESS) {
					WashcarBean bean = WashcarBeanTask.getWashcarBean();
					String longitudeStr = carRequet.getLongitudeStr();
					String latitudeStr = carRequet.getLatitudeStr();
					String washCarLogoStr = carRequet.getWashCarLogoStr();
					String washCarNameStr = carRequet.getWashCarNameStr();
					bean.setLatitude(latitudeStr);
					bean.setLongitude(longitudeStr);
					bean.setWashCarLogo(washCarLogoStr);
					bean.setWashCarName(washCarNameStr);
					WashcarBeanTask.addOrUpdateWashCar(bean);
					handle.sendEmptyMessage(0);
				}
			}
		});
	}

	private void getBannerRequest() {
		final BannerRequest bannerRequest = new BannerRequest();
		bannerRequest.requestBannerImgUrl();
		bannerRequest.setOnTestListening(new OnCompleteListening() {

			@Override
			public void TestListening(int result) {
				// On failure no message 1 is sent, so the chain stops here as well.
				if (result == bannerRequest.ONSUCCESS) {
					WashcarBean bean = WashcarBeanTask.getWashcarBean();
					String bannerImgurl = bannerRequest.getImgurlStr();
					bean.setBannerImgUrl(bannerImgurl);
					WashcarBeanTask.addOrUpdateWashCar(bean);
					handle.sendEmptyMessage(1);
				}
			}
		});
	}

	/**
	 * Last step of the chain, run on message 2; it reads back what the earlier steps stored in the
	 * WashcarBean.
	 */
	private void initdatas() {
		String LongsLoc = WashcarBeanTask.getWashcarBean().getLongitude();
		String LatsLoc = WashcarBeanTask.getWashcarBean().getLatitude();
		// Defaults apply only when both strings are empty; if one is set, both stored values are
		// used.
		if (TextUtils.isEmpty(LongsLoc) && TextUtils.isEmpty(LatsLoc)) {
			LongsLoc = "120.17";
			LatsLoc = "30.28";
		}
		String[] LongsStrs = Tool.getSplitMsg(LongsLoc);
		String[] LatStrs = Tool.getSplitMsg(LatsLoc);
		String[] latLngStrs = Tool.add(LongsStrs, LatStrs);
		// Each entry is read as "longitude,latitude": an entry "120.17,30.28" becomes
		// LatLng(30.28, 120.17). An entry without a comma or with non-numeric parts throws here.
		for (int i = 0; i < latLngStrs.length; i++) {
			String[] latLngSlit = latLngStrs[i].split(",");
			LatLng latLng = new LatLng(Double.parseDouble(latLngSlit[1]),
					Double.parseDouble(latLngSlit[0]));
			// Points are only appended and nothing in this class clears shopLatLngs or bannerUrls.
			// They are filled here before initNetView starts location, so the first fix finds them
			// ready for markers.
			shopLatLngs.add(latLng);
		}
		String bannerImgUrl = WashcarBeanTask.getWashcarBean()
				.getBannerImgUrl();
		// With no stored URLs, a fixed pair of images is used, split the same way as the stored
		// string.
		if (TextUtils.isEmpty(bannerImgUrl)) {
			bannerImgUrl = "http://203.0.113.10:8080/data/upload/mobile/special/s0/s0_05434213368822693.jpg|http://203.0.113.10:8080/data/upload/mobile/special/s0/s0_05434213567585352.jpg";
		}
		String[] bannerImgUrls = Tool.getSplitMsg(bannerImgUrl);
		for (int i = 0; i < bannerImgUrls.length; i++) {
			bannerUrls.add(bannerImgUrls[i]);
		}
		initNetView();
	}
	
	/**
	 * 初始化网络banner的使用。
	 */
	private void initNetView() {
		bannerNet = (Banner) findViewById(R.id.bannerNet);
		xiche_ll = (LinearLayout) findViewById(R.id.xiche_LinerLayout);
		FrameLayout.LayoutParams xiche_lllayoutParams = (FrameLayout.LayoutParams) xiche_ll
				.getLayoutParams();
		// Integer half of the panel's layout height. A fixed height of 300 px gives 150;
		// WRAP_CONTENT (-2) would give -1.
		xiche_llHeight = xiche_lllayoutParams.height/2;
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) bannerNet.getLayoutParams();
		// The banner takes a quarter of the screen height, for example 1920 / 4 = 480 px.
		bannerHegit = layoutParams.height = Tool.getScreenHeight(this)/4;
		bannerNet.setLayoutParams(layoutParams);
		// With a 480 px banner and 150 px half panel, more = 330, so the panel's top margin
		// becomes 230 px.
		int more = bannerHegit - xiche_llHeight;
		xiche_lllayoutParams.setMargins(0, more-100, 0, 0);

		header_more_no = (LinearLayout) findViewById(R.id.more);
		myLocationIcon = (ImageView) findViewById(R.id.mylocationIcon);
		userCenterimg = (LinearLayout) findViewById(R.id.userCenterImag);
		addCars = (TextView) findViewById(R.id.addCars);// 添加私家车。
		YuyuShop = (TextView) findViewById(R.id.Yuyu);
		carsNumber = (CircleTextImage) findViewById(R.id.CarsNumber);
		clearCars = (CircleTextImage) findViewById(R.id.ClearCars);
		carsShop = (CircleTextImage) findViewById(R.id.CarsShop);
		header_more_have = (LinearLayout) findViewById(R.id.more_have);
		// 设置点击事件。
		myLocationIcon.setOnClickListener(this);
		carsShop.setOnClickListener(this);
		clearCars.setOnClickListener(this);
		userCenterimg.setOnClickListener(this);
		header_more_no.setOnClickListener(this);
		header_more_have.setOnClickListener(this);
		addCars.setOnClickListener(this);
		YuyuShop.setOnClickListener(this);
		String count = WashcarBeanTask.getWashcarBean()
				.getWaitWashCarsNumber();
		// The count is whatever the third step stored; string concatenation shows a null value as
		// the text "null".
		carsNumber.setText4CircleImage(count + "辆");
		clearCars.setText4CircleImage("我要洗车");
		bannerNet.setImages(bannerUrls).setImageLoader(new GlideImageLoader()).start();
		// Interval in milliseconds from getXmlTime.
		bannerNet.setDelayTime(getXmlTime());
		// initLocation installs the continuous default option, then startLocation replaces it with
		// the one-shot locationOption, so this start yields a single fix.
		initLocation();
		startLocation();
		ShowOrHideNewMark();
	}

	/**
	 * The "rollingtime" config value is in seconds: "3" becomes 3000 ms, an empty value 5000 ms,
	 * and a non-integer throws NumberFormatException.
	 */
	private int getXmlTime() {
		String xmlTime = ConfigProvider.getConfigUrl("rollingtime");
		int time;
		if (TextUtils.isEmpty(xmlTime)) {
			time = 5000;
		} else {
			time = Integer.parseInt(xmlTime) * 1000;
		}
		return time;
	}

	/**
	 * 初始化AMap对象
	 */
	private void init() {
		if (aMap == null) {
			aMap = mapView.getMap();
			addMarkersToMap();
		}
		uiSetting = aMap.getUiSettings();// 得到对象
		// Logo位置
		uiSetting.setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_RIGHT);
		// 缩放按钮
		uiSetting.setZoomControlsEnabled(false);
		// 缩放手势
		uiSetting.setZoomGesturesEnabled(true);
		// 我的位置按钮
		uiSetting.setMyLocationButtonEnabled(true);
		// 设置定位监听
		aMap.setLocationSource(this);
		// 地图语言
		aMap.setMapLanguage("zh_cn");
		// 设置可显示定位按钮
		aMap.setMyLocationEnabled(true);
		// 设置地图的类型为标准模式
		aMap.setMapType(AMap.MAP_TYPE_NORMAL);
		// currentLatLng is non-null here because init is only reached from the listener after a
		// fix with error code 0.
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 15));// 定位
		setupLocationStyle();
	}

	/**
	 * 设置自定义定位蓝点
	 */
	private void setupLocationStyle() {
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle
				.myLocationIcon(BitmapDescriptorFactory
						.fromResource(R.drawable.gps_point));
		myLocationStyle.strokeColor(STROKE_COLOR);
		myLocationStyle.strokeWidth(5f);
		myLocationStyle.radiusFillColor(FILL_COLOR);
		aMap.setMyLocationStyle(myLocationStyle);
	}

	/**
	 * 在地图上添加marker
	 */
	private void addMarkersToMap() {
		// One draggable marker per shop point; since this runs only when aMap is first obtained,
		// points appended to shopLatLngs later are not drawn.
		for (int i = 0; i < shopLatLngs.size(); i++) {
			markerOption = new MarkerOptions()
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.location_icon_map))
					.position(shopLatLngs.get(i)).draggable(true);// 添加覆盖物
			aMap.addMarker(markerOption);
		}
	}

	/**
	 * 打开slidingMenu
	 * 
	 */
	private void openSlidingMenu() {
		slidingmenu = new SlidingMenu(this);// 初始化，默认有一个Activity
		slidingmenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);// 指定边缘范围滑动
		slidingmenu.setMode(SlidingMenu.LEFT);// 设定模式
		slidingmenu.setShadowWidthRes(R.dimen.shadow_width);// 阴影的宽度
		slidingmenu.setShadowDrawable(R.drawable.shadow);
		// Integer arithmetic in order: width 1080 gives 1080 / 5 = 216, times 3 = 648, minus 20 =
		// 628 px.
		slidingmenu.setBehindWidth(getWindowManager().getDefaultDisplay()
				.getWidth()
				/ 5
				* 3 - 20); // 设置SlidingMenu的宽度
		slidingmenu.setFadeDegree(0.35f);
		slidingmenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);// 用在那个activity中
		slidingmenu.setMenu(R.layout.frame_menu);// 布局
		// The frame_menu container lives in the menu layout, so setMenu must run before this
		// transaction.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.frame_menu, new MenuFragment()).commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.userCenterImag:
			slidingmenu.showMenu(true);
			break;
		case R.id.more:
		case R.id.more_have:
			// Both header variants act the same; when logged in, the new-message indicator is
			// reset before the message list opens, otherwise the login page opens.
			if(Tool.isLogin()){
				if(header_more_have.getVisibility() == View.VISIBLE){
					header_more_have.setVisibility(View.GONE);
					header_more_no.setVisibility(View.VISIBLE);
				}
				Intent intent = new Intent(this, MessageShowActivity.class);
				startActivity(intent);
			}else{
				UiJump.MainGo(this, "default", ConfigProvider.getConfigUrl("login"), true);
			}
			
			break;
		case R.id.addCars:
			if (Tool.isLogin()) {
				UiJump.MainGo(this, "default",
						ConfigProvider.getConfigUrl("addcars"), true);
			} else {
				// Stores a flag and the add-cars URL in the "isLogin" preferences before opening
				// the login page.
				SPUtils spUtils = new SPUtils(this, "isLogin");
				spUtils.putBoolean("isClickLogin", true);
				spUtils.putString("isLoginedUrl", ConfigProvider.getConfigUrl("addcars"));
				UiJump.MainGo(this, "default",
						ConfigProvider.getConfigUrl("login"), true);
			}
			break;
		case R.id.Yuyu:
			UiJump.MainGo(this, "woyaoyuyue",
					ConfigProvider.getConfigUrl("nearshop"), true);
			break;
		case R.id.ClearCars:
			// Same page as the Yuyu button; only the final argument to MainGo differs.
			UiJump.MainGo(this, "woyaoyuyue",
					ConfigProvider.getConfigUrl("nearshop"), false);
			break;
		case R.id.CarsShop:
			Tool.isShowdialog(this, "", "");
			break;
		case R.id.mylocationIcon:
			if (aMap != null) // null until the first fix
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 15));
			break;
		}
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		// The map view is paused before the activity's own onPause, mirroring onResume, where it
		// resumes after.
		mapView.onPause();
		super.onPause();

	}

	/**
	 * 生命周期方法
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// Stops the client but keeps it, so activate, which only acts when the client is null,
		// does not restart it.
		stopLocation();
	}

	/**
	 * 初始化定位
	 */
	private void initLocation() {
		// Uses the application context so the client holds no reference to this activity.
		locationClient = new AMapLocationClient(this.getApplicationContext());
		locationClient.setLocationOption(getDefaultOption());
		// 设置定位监听
		locationClient.setLocationListener(locationListener);
	}

	/**
	 * 默认的定位参数
	 */
	private AMapLocationClientOption getDefaultOption() {
		// Builds a fresh continuous-location option on each call; initLocation applies it before
		// startLocation swaps in locationOption.
		AMapLocationClientOption mOption = new AMapLocationClientOption();
		// 可选，设置定位模式，可选的模式有高精度、仅设备、仅网络
		mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		// 可选，设置是否gps优先，只在高精度模式下有效
		mOption.setGpsFirst(false);
		// 可选，设置网络请求超时时间。在仅设备模式下无效
		mOption.setHttpTimeOut(30000);
		// 可选，设置是否返回逆地理地址信息
		mOption.setNeedAddress(true);
		// 可选，设置是否单次定位
		mOption.setOnceLocation(false);
		// 可选，设置是否等待wifi刷新
		// 如果设置为true,会自动变为单次定位，持续定位时不要使用
		mOption.setOnceLocationLatest(false);
		// 可选， 设置网络请求的协议。可选HTTP或者HTTPS
		AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
		// 可选，设置是否使用传感器
		mOption.setSensorEnable(false);
		// 可选，设置是否开启wifi扫描。如果设置为false会同时停止主动刷新，停止以后完全依赖于系统刷新，定位位置可能存在误差
		mOption.setWifiScan(true);
		// 可选，设置是否使用缓存定位
		mOption.setLocationCacheEnable(false);
		return mOption;
	}

	/**
	 * 回调监听
	 */
	AMapLocationListener locationListener = new AMapLocationListener() {

		// Runs for every fix with error code 0: the shared point is replaced, init re-applies the
		// map settings and recenters at zoom 15, and the map's listener draws the location dot.
		@Override
		public void onLocationChanged(AMapLocation amapLocation) {
			if (amapLocation == null || amapLocation.getErrorCode() != 0) {
				return; // a failed attempt has no position
			}
			currentLatLng = new LatLng(amapLocation.getLatitude(),
					amapLocation.getLongitude());
			// 保存坐标，供网页cookie与设备信息上报使用
			CoordinatesBean coordinates = new CoordinatesBean();
			coordinates.setGeoLat(amapLocation.getLatitude());
			coordinates.setGeoLng(amapLocation.getLongitude());
			coordinates.setTime(amapLocation.getTime());
			coordinates.setAuto(true);
			CoordinatesSPTask.addOrUpdateCoordinates(coordinates);
			HomeFragmentActivity.this.init();
			if (mListener != null && amapLocation != null) {
				if (amapLocation != null && amapLocation.getErrorCode() == 0) {
					mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
				}
			}

		}
	};

	/**
	 * 必须要写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 开始定位
	 */
	private void startLocation() {
		// Needs a client from initLocation and a non-null locationOption, which destroyLocation
		// clears.
		resetOption();
		// 设置定位参数
		locationClient.setLocationOption(locationOption);
		// 启动定位
		locationClient.startLocation();
	}

	/**
	 * 重置options
	 */
	private void resetOption() {
		getDefaultOption();
		locationOption.setNeedAddress(true);// 可选，设置是否返回逆地理地址信息
		locationOption.setGpsFirst(false);// 可选，设置是否gps优先，只在高精度模式下有效
		locationOption.setLocationCacheEnable(false);// 可选，设置是否使用缓存定位
		// One-shot mode: each start delivers a single fix to the listener, unlike the default
		// option's continuous mode.
		locationOption.setOnceLocation(true);// 可选，设置是否单次定位
		locationOption.setOnceLocationLatest(false);// 可选，设置是否等待wifi刷新
		// 如果设置为true,会自动变为单次定位，持续定位时不要使用
		locationOption.setSensorEnable(false);// 可选，设置是否使用传感器
		// Wi-Fi scanning is off here, while the default option turns it on.
		locationOption.setWifiScan(false);// 可选，设置是否开启wifi扫描。如果设置为false会同时停止主动刷新，停止以后完全依赖于系统刷新，定位位置可能存在误差
		try {
			locationOption.setHttpTimeOut(Long.valueOf(30000));
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/**
	 * 停止定位
	 */
	private void stopLocation() {
		// 定位客户端可能尚未创建或已被销毁
		if (locationClient != null) {
			locationClient.stopLocation();
		}
	}

	/**
	 * 销毁定位
	 */
	private void destroyLocation() {
		// Clears both client and option, so location can only start again through a new
		// initLocation.
		if (null != locationClient) {
			/**
			 * 如果AMapLocationClient是在当前Activity实例化的，
			 * 在Activity的onDestroy中一定要执行AMapLocationClient的onDestroy
			 */
			locationClient.onDestroy();
			locationClient = null;
			locationOption = null;
		}
	}

	/**
	 * 生命周期方法
	 */
	@Override
	protected void onDestroy() {
		// The location client is destroyed before the map view, after the activity's own
		// onDestroy.
		super.onDestroy();
		destroyLocation();
		mapView.onDestroy();
	}

	// 用我们自己的返回。而不是默认的返回。
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed and returns true; other keys get the default handling.
		boolean flag = true;
		// 侧滑菜单打开时先关闭菜单
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (slidingmenu.isMenuShowing()) {
				slidingmenu.showContent(true);
			} else {
				ToQuitTheApp();
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Set by the first Back press; mHandler clears it 3000 ms later, which defines the
	 * double-press window.
	 */
	private boolean isExit = false;
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	/**
	 * First press: set the flag, show a toast and schedule the reset. Second press within 3 s:
	 * record signoutFromBack, finish every activity in the three static lists, finish this one,
	 * show the launcher and end the process.
	 */
	private void ToQuitTheApp() {
		if (isExit) {
			SharedPreferences sp = this.getSharedPreferences(
					AppConstants.USER_INFO, MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("signoutFromBack", true);
			editor.commit();

			int number;
			for (number = 0; number < AppConstants.m_MainActivity.size(); number++) {
				AppConstants.m_MainActivity.get(number).finish();
			}
			for (number = 0; number < AppConstants.m_TabMainActivity.size(); number++) {
				AppConstants.m_TabMainActivity.get(number).finish();
			}
			for (number = 0; number < AppConstants.mainActivitylist.size(); number++) {
				AppConstants.mainActivitylist.get(number).finish();
			}

			isExit = false;
			finish();
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			System.exit(0);
		} else {
			isExit = true;
			Tool.ShowToast(this, "再按一次退出APP", 3000, Tool.setGravity_center);
			mHandler.sendEmptyMessageDelayed(0, 3000);
		}
	}

	/**
	 * 显示或隐藏 新消息的提示图标
	 */
	public void ShowOrHideNewMark() {
		// Runs only when a stored account exists; the GET sends its token with apptype 1 and
		// systemtype 2.
		AccountBean accountBean = AccountDBTask.getAccountBean();
		if (accountBean != null) {
			String newsUrl = ConfigProvider.getConfigUrl("ifmsg_interface");
			RequestParams params = new RequestParams();
			String token = accountBean.getAccessToken();

			params.put("token", token);// 参数用户的
			params.put("apptype", "1");
			params.put("systemtype", "2");
			HttpUtil.get(newsUrl, params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] data) {
					// Only an HTTP 200 with a body is parsed; anything else leaves the header as
					// laid out.
					if (statusCode == 200 && data != null) {
						try {
							// 解析json
							JSONObject obj = new JSONObject(new String(data));
							String code = obj.optString("code");
							String ifmsg = obj.optString("ifmsg");
							String message = obj.optString("message");

							// A code other than "1" is thrown as CustormException and caught
							// below, so neither indicator changes.
							if (code == null || !code.equals("1"))
								throw new CustormException(code + ":" + message);

							// optString returns an empty string for a missing key, so a reply
							// without "ifmsg" counts as having new messages.
							if (ifmsg != null && ifmsg.equals("0")) {// 没有新消息
								header_more_have.setVisibility(View.GONE);
								header_more_no.setVisibility(View.VISIBLE);
							} else {// 有新消息
								header_more_have.setVisibility(View.VISIBLE);
								header_more_no.setVisibility(View.GONE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (CustormException e) {
							e.printStackTrace();
						}
					}
				}

				// Failures are ignored; the header keeps its current state.
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable error) {
				}
			});
		}

	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		// A client is created and started when none exists. deactivate stops, destroys and drops it.
		HomeFragmentActivity.this.mListener = listener;
		if (locationClient == null) {
			initLocation();
			startLocation();
		}
	}

	/**
	 * With the listener cleared, later fixes no longer reach the map's location dot;
	 * locationOption is kept, so a later activate can start a new client.
	 */
	@Override
	public void deactivate() {
		HomeFragmentActivity.this.mListener = null;
		if (locationClient != null) {
			locationClient.stopLocation();
			locationClient.onDestroy();
		}
		locationClient = null;
	}
}
