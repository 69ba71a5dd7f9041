/*
 * Hosts four bottom tabs (home, recommend, mine, setting) as embedded child activities of an
 * ActivityGroup. onCreate registers the instance in AppConstants.m_TabMainActivity and schedules a
 * version check. It then builds each tab's Intent with header and footer extras and selects the
 * tab named by the "tabindex" extra. The tab-change listener swaps icons, records the tab name in
 * AppConstants.th_Str and, on home, may show a one-time guide overlay. Guide state lives in the
 * APP_INFO shared preferences under FIRST, KEYCODE_BACK and LOGINFIRST, which showAfirstGuide and
 * onClick update.
 */
package cn.prilatix.mstapp.activity;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;

import cn.prilatix.mstapp.R;
import cn.prilatix.mstapp.custom.AccountBean;
import cn.prilatix.mstapp.custom.AccountDBTask;
import cn.prilatix.mstapp.custom.LoginStatusDelay;
import cn.prilatix.mstapp.kit.AppConstants;
import cn.prilatix.mstapp.kit.AsyncHttpRequest;
import cn.prilatix.mstapp.kit.ConfigProvider;
import cn.prilatix.mstapp.kit.ToastUtils;
import cn.prilatix.mstapp.kit.Tool;
import cn.prilatix.mstapp.kit.UpdateManager;

import java.util.Timer;
import java.util.TimerTask;

public class TabMainActivity extends ActivityGroup implements View.OnClickListener {

	public static boolean isMainTab = false;
	public static boolean isMessage = false;
	public boolean isExit = false;
	private TabHost tabHost;

	private ImageView home;
	private ImageView shop;
	private ImageView mine;
	private ImageView openshop;
	/**
	 * Starts as the "tabindex" extra. showAfirstGuide is only reached on home while this is 0, and
	 * selecting any other tab resets it to 0. So a launch straight into tab 2 still allows the
	 * guide on a later visit to home.
	 */
	private int tabIndex = 0;
	private SharedPreferences setting;
	

	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main_tab);
		
	
		
		
		AppConstants.m_TabMainActivity.add(this);
		
		// The Timer runs on a daemon thread that must not touch views, so it only posts message 1.
		// The Handler, created here on the main thread, runs UpdateManager.checkVersion about 3000
		// ms after onCreate; any exception from the check is printed and ignored.
		Timer timer = new Timer(true);
		Handler handler = new Handler(){
			public void handleMessage(Message msg){
				switch(msg.what){
				case 1:
					try {
						UpdateManager  updateManager = new UpdateManager(TabMainActivity.this);
						updateManager.checkVersion();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
				
				super.handleMessage(msg);
			}
		};
		// 3秒后发送消息，由handler检查版本更新
		TimerTask task = new TimerTask() {
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		timer.schedule(task, 3000);	

		
		setting = getSharedPreferences(AppConstants.APP_INFO, MODE_PRIVATE);
		// KEYCODE_BACK is reset to false on every creation; showAfirstGuide sets it to true only
		// while the guide overlay is visible.
		setting.edit().putBoolean("KEYCODE_BACK", false).commit();
		//获取当前tab的索引值
		Intent intent = getIntent();
		tabIndex = intent.getIntExtra("tabindex",0);
		//第一个引导页
		firstGuideLayout = (LinearLayout) findViewById(R.id.firstGuideLayout);
		firstGuideImg = (ImageView) findViewById(R.id.firstGuideImg);
		// Both views get this listener, but onClick handles only firstGuideImg; a click on the
		// layout itself reaches the default branch and changes nothing.
		firstGuideLayout.setOnClickListener(this);
		firstGuideImg.setOnClickListener(this);
		
		
		tabHost = null;
		tabHost = (TabHost) findViewById(R.id.tabhost_footer2);

		// Setting up with the LocalActivityManager must come before addTab, because each tab's
		// content is an Intent started as an embedded activity.
		tabHost.setup(this.getLocalActivityManager());

		tabHost.setOnTabChangedListener(TabChangeListener);

		home = new ImageView(this);
		home.setImageDrawable(TabMainActivity.this.getResources().getDrawable(
				R.drawable.ic_launcher));
		TabHost.TabSpec tab1 = tabHost.newTabSpec("home");
		tab1.setIndicator(home);
		Intent intentHome = new Intent();
		intentHome.setClass(TabMainActivity.this, HomeActivity.class);
		intentHome.putExtra("isMainTab", true);
		intentHome.putExtra("headerType", "home");
		intentHome.putExtra("footerType", "visiable");
		intentHome.putExtra("url", "");
		tab1.setContent(intentHome);
		tabHost.addTab(tab1);

		shop = new ImageView(this);
		shop.setImageDrawable(TabMainActivity.this.getResources().getDrawable(
				R.drawable.ic_launcher));
		TabHost.TabSpec tab2 = tabHost.newTabSpec("recommend");
		tab2.setIndicator(shop);
		Intent intentRecommend = new Intent();
		intentRecommend.setClass(TabMainActivity.this, MainActivity.class);
		intentRecommend.putExtra("isMainTab", true);
		intentRecommend.putExtra("headerType", "recommend");
		intentRecommend.putExtra("footerType", "visiable");
		intentRecommend.putExtra("titleStr", "推荐");
		intentRecommend.putExtra("url", ConfigProvider.getConfigUrl("recommend"));
		tab2.setContent(intentRecommend);
		tabHost.addTab(tab2);

		mine = new ImageView(this);
		mine.setImageDrawable(TabMainActivity.this.getResources().getDrawable(
				R.drawable.ic_launcher));
		TabHost.TabSpec tab3 = tabHost.newTabSpec("mine");
		tab3.setIndicator(mine);

		Intent intentMine = new Intent();
		// With a stored account that has a user, the token and the MD5 of the user name go into
		// AsyncHttpRequest.preCookieMap, and the tab opens MainActivity. Otherwise the tab opens
		// LoginActivity, carrying the same extras and the "my" URL.
		AccountBean m_AccountBean = AccountDBTask.getAccountBean();
		if (m_AccountBean != null && m_AccountBean.getUser() != null) {
			String accessToken = m_AccountBean.getAccessToken();
			String accessUserName = m_AccountBean.getUser().getUserName();
			AsyncHttpRequest.preCookieMap.put("token", accessToken);
			AsyncHttpRequest.preCookieMap.put("username",
					Tool.md5(accessUserName));
			intentMine.setClass(TabMainActivity.this, MainActivity.class);
		} else {
			intentMine.setClass(TabMainActivity.this, LoginActivity.class);
		}
		intentMine.putExtra("isMainTab", true);
		intentMine.putExtra("headerType", "mine");
		intentMine.putExtra("footerType", "visiable");
		intentMine.putExtra("url", ConfigProvider.getConfigUrl("my"));
		tab3.setContent(intentMine);
		tabHost.addTab(tab3);

		openshop = new ImageView(this);
		openshop.setImageDrawable(TabMainActivity.this.getResources().getDrawable(
				R.drawable.ic_launcher));
		TabHost.TabSpec tab4 = tabHost.newTabSpec("setting");
		tab4.setIndicator(openshop);
		
		Intent intentSetting = new Intent();
		intentSetting.setClass(this, MainActivity.class);
		intentSetting.putExtra("isMainTab", true);
		intentSetting.putExtra("headerType", "setting");
		intentSetting.putExtra("footerType", "visiable");
		intentSetting.putExtra("titleStr", "设置");
		intentSetting.putExtra("url", ConfigProvider.getConfigUrl("setting"));
		tab4.setContent(intentSetting);
		tabHost.addTab(tab4);

		// 设置Tab的背景图片
		Bitmap bmitmap = BitmapFactory.decodeResource(
				TabMainActivity.this.getResources(), R.drawable.footer_tabback);
		BitmapDrawable bm = new BitmapDrawable(TabMainActivity.this
				.getResources(), bmitmap); // 背景图片
		bm.setTileModeX(Shader.TileMode.REPEAT);
		bm.setDither(true); // 防抖动
		// setBackground exists only from API 16 (JELLY_BEAN); older devices use
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			tabHost.getTabWidget().setBackground(bm);
		} else {
			tabHost.getTabWidget().setBackgroundDrawable(bm);
		}

		// tabIndex follows the order the tabs were added: 0 home, 1 recommend, 2 mine, 3 setting.
		tabHost.setCurrentTab(tabIndex);

		/**
		 * 恢复Tab原始背景
		 */
		tabHost.getTabWidget().setBackgroundResource(
				R.color.white);

	}
	
	// 选择当前选项卡的监听事件
	private TabHost.OnTabChangeListener TabChangeListener = new TabHost.OnTabChangeListener() {

		/* TabId 被打开的选项卡的标签 */
		@Override
		public void onTabChanged(String TabId) {

			// currentView is the selected tab's view on every pass, so only the pass where i
			// equals the current tab changes it. Every other pass resets the icon of tab i.
			for (int i = 0; i < tabHost.getTabWidget().getTabCount(); i++) {
				ImageView currentView = (ImageView) tabHost.getCurrentTabView();

				/* 使被选项卡和未被选的显示不同的图样 */
				if (tabHost.getCurrentTab() == i) {
					currentView.setEnabled(true);

					/* Home */
					if (TabId.equals("home")) {
						currentView.setImageResource(R.drawable.ic_launcher);
						AppConstants.th_Str = "home";
						if (tabIndex==0) {
							showAfirstGuide(0);
						}
						
					}

					/* 推荐 */
					else if (TabId.equals("recommend")) {
						currentView.setImageResource(R.drawable.ic_launcher);
						AppConstants.th_Str = "recommend";
						tabIndex = 0;
					}

					/* 我的 */
					else if (TabId.equals("mine")) {
						currentView
								.setImageResource(R.drawable.ic_launcher);
						AppConstants.th_Str = "mine";
						tabIndex = 0;
					}
					/* 设置 */
					else if (TabId.equals("setting")) {
						currentView
								.setImageResource(R.drawable.ic_launcher);
						AppConstants.th_Str = "setting";
						tabIndex = 0;
					}

					// Any toast still showing is cancelled whenever a tab becomes selected.
					ToastUtils.cancelToast();
				}
				/* 没被选到的显示不同的图样 */
				else {
					if (tabHost.getTabWidget().getChildTabViewAt(i) != null) {
						ImageView nofocusImage = (ImageView) tabHost
								.getTabWidget().getChildTabViewAt(i);
						// Chooses the unselected icon by position; all four cases use the same
						// drawable.
						int nofocus = 0;
						switch (i) {
						case 0:
							nofocus =R.drawable.ic_launcher;
							break;
						case 1:
							nofocus = R.drawable.ic_launcher;
							break;
						case 2:
							nofocus = R.drawable.ic_launcher;
							break;
						case 3:
							nofocus = R.drawable.ic_launcher;
							break;
						}
						nofocusImage.setImageResource(nofocus);
						nofocusImage.setEnabled(true);
					}
				}
			}
		}
	};
	
//===============引导页面参数==============================
	private LinearLayout firstGuideLayout;
	private ImageView firstGuideImg;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.firstGuideImg:
			// FIRST was already written false when the guide appeared, so hiding it here keeps it
			// from returning.
			setting.edit().putBoolean("KEYCODE_BACK", false).commit();
			setting.edit().putBoolean("LOGINFIRST", false).commit();
			firstGuideLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
	/**
	 * The tabIndex parameter shadows the field, and the listener passes 0. The guide shows only
	 * for a stored account with a user, and only while FIRST is unset or true; FIRST is then
	 * written false, so it appears once until preferences are cleared. Every other path hides the
	 * guide and clears KEYCODE_BACK.
	 */
	private void showAfirstGuide(int tabIndex) {
		AccountBean	m_AccountBean = AccountDBTask.getAccountBean();
		
		if (m_AccountBean!=null && m_AccountBean.getUser()!=null && tabIndex ==0) {
			Boolean	user_first =	setting.getBoolean("FIRST", true);
			if(user_first){
				setting.edit().putBoolean("FIRST", false).commit();
				setting.edit().putBoolean("KEYCODE_BACK", true).commit();
				firstGuideLayout.setVisibility(View.VISIBLE);
			}else{
				setting.edit().putBoolean("KEYCODE_BACK", false).commit();
				firstGuideLayout.setVisibility(View.GONE);
			}
		}
		else
		{
			setting.edit().putBoolean("KEYCODE_BACK", false).commit();
			firstGuideLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onResume() {
		// The login delay request starts before super.onResume.
		LoginStatusDelay loginStatusDelay= new LoginStatusDelay(this);
		// Runs on every resume of this group, not only the first.
		loginStatusDelay.requestDelay();
		super.onResume();
	}
}
