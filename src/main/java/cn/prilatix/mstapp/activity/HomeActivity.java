/*
 * Shows either a login form, with password and SMS-code tabs, or a signed-in view: a QR code built
 * from the stored user token plus a TOTP value, and a carousel of ticket entries read from
 * TicketsInfoSP. Timer tasks post to main-thread Handlers. A one-second countdown reloads the
 * tickets and redraws the code when each period runs out. A carousel timer advances the shared
 * position at the configured scroll interval. A separate countdown re-enables the SMS-code button.
 * Loaders start requests through helper objects and handle the results in completion listeners.
 * The position field and the stored bean tie the carousel, swipes, the details click and the
 * loaders together.
 */
package cn.prilatix.mstapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.prilatix.mstapp.R;
import cn.prilatix.mstapp.custom.AccountBean;
import cn.prilatix.mstapp.custom.AccountDBTask;
import cn.prilatix.mstapp.custom.CustormException;
import cn.prilatix.mstapp.custom.InitConfigData;
import cn.prilatix.mstapp.custom.MyApplication;
import cn.prilatix.mstapp.custom.QrcodeInfo;
import cn.prilatix.mstapp.custom.QuickloginData;
import cn.prilatix.mstapp.custom.SignIn;
import cn.prilatix.mstapp.custom.SignOutsExit;
import cn.prilatix.mstapp.custom.TicketsInfo;
import cn.prilatix.mstapp.custom.UserBean;
import cn.prilatix.mstapp.custom.UserSPTask;
import cn.prilatix.mstapp.custom.VerificationInfoData;
import cn.prilatix.mstapp.interfaces.OnCompleteListening;
import cn.prilatix.mstapp.kit.AppConstants;
import cn.prilatix.mstapp.kit.ConfigProvider;
import cn.prilatix.mstapp.kit.HttpUtil;
import cn.prilatix.mstapp.kit.NetWorkUtil;
import cn.prilatix.mstapp.kit.QrScanBitmap;
import cn.prilatix.mstapp.kit.TicketsInfoBean;
import cn.prilatix.mstapp.kit.TicketsInfoSP;
import cn.prilatix.mstapp.kit.ToTpEncryption;
import cn.prilatix.mstapp.kit.Tool;
import cn.prilatix.mstapp.unit.LoaddingDialog;
import cn.prilatix.mstapp.unit.NoDoubleClickListener;
import cn.prilatix.mstapp.unit.UserPopWindow;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.socialize.utils.Log;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends Activity {

	/**
	 * Set by the first back press and cleared by mHandler 3000 ms later; a second back press
	 * inside that window quits the app.
	 */
	private boolean isExit = false;
	/**
	 * Password visibility toggle state; true means the password field currently shows plain text.
	 */
	private boolean isChecked = false;
	/**
	 * Length in seconds of one QR-code and ticket refresh period; clockTv shows it and
	 * countdownVariable is reset to it.
	 */
	private int countdown = 60;
	/**
	 * Seconds left in the current refresh period, lowered by one on each countdownHandler tick.
	 */
	private int countdownVariable = 60;
	/**
	 * Seconds before another SMS code may be requested; reset to 120 on each request and counted
	 * down by verificationHandler.
	 */
	private int verificationTime = 120;
	/**
	 * True while the SMS tab is active. The text watcher uses it to choose which login button to
	 * enable. It starts true, so the SMS form is assumed to be the first tab shown.
	 */
	private boolean isVerficationActivity = true;

	Button loginBut;
	Button verificationLoginBut;
	TextView titleTV;
	static ImageView pointImg;
	TextView registeredTV;
	TextView forgetPass;
	EditText usernameET;
	EditText passwordET;
	ImageView visualImg;
    ImageView spinnerImg;
    LinearLayout usernameLayout;
    
    
	/**
	 * The two frame layouts and both ticket text views get the swipe listeners;
	 * setOnTouchListenerIsNull removes them during loading and when offline.
	 */
	FrameLayout framelayout_TicketInfoLayout;
	FrameLayout framelayout_TicketInfoLayout1;
	
	FrameLayout messageFrameLayout;
	ImageView loadImg1;
	LinearLayout ticketsLayout;

	
/////////////////二维码控件////////////////////////////	
	View qrCodeLinearLayout;//二维码上边部分
	ImageView qrCodeImg;
	ImageView refreshImg;
	LinearLayout recoverTime;
	TextView clockTv;
	TextView ticketsInfoTV;
	TextView ticketsInfoTV1;
	ImageView infoImg;
	TextView userAccountTV;

/////////////////////////////////////////
	private boolean spinnerEnded  = false;
	/**
	 * Index of the ticket entry on display. It is shared by the carousel, swipes, the details
	 * click and the loaders, and it indexes every list split from the stored bean. The loaders
	 * reset it to 0 when a list comes back shorter.
	 */
	private int position = AppConstants.position;//代表position
	/**
	 * Slide-out animation of the current carousel step; the slide-in half is built in its
	 * listener.
	 */
	private TranslateAnimation slideAnim = null;
	/**
	 * When false, the carousel's slide-in half skips writing new text. The countdown clears it
	 * before a reload and the spinner end sets it again.
	 */
	private boolean isSendMessgae = true;
	// Whether onStop stopped a running carousel.
	private boolean carouselStopped;
	/**
	 * Bitmap of the drawn QR code; onDestroy recycles it.
	 */
	private Bitmap qrScanReturnBitmap;
	private Bitmap rawBitmap;
	private Animation spinnerAnimation;

//////////////////////////////////////////////////////////////////////////
	LinearLayout tabVerificationLayout;//短信验证
	LinearLayout tabPassWordLayout ;//账户密码登录登录
	LinearLayout passWordLoginLayout;
	LinearLayout verificationLoginLayout;
	LinearLayout loginLinearLayout;//登录界面
	EditText verificationNumberET;
	EditText verificationET;
	TextView verificationTV;
	View verificationView;
	View passWordView;
//////////////////////////////////////////
	private Timer animationTimer;//定义计时器，
	/**
	 * Task of the one-second countdown; it is kept with CountdownTimer so stopCountdownTimer can
	 * cancel both.
	 */
	private TimerTask CountdownTask;
	private TimerTask animationTimerTask ;// 创建动画执行任务
	private  Timer CountdownTimer;
	/**
	 * Per-request SMS countdown task, scheduled on the shared AppConstants.verificationTimer.
	 */
	private TimerTask timeout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		init();
		// A stored account that has a user means a previous login, so the QR and ticket view is
		// shown; otherwise the login form is shown.
		AccountBean bean = AccountDBTask.getAccountBean();
		if(bean!=null&&bean.getUser()!=null){
			String expiryTime = bean.getExpiryDate();
			  long th_time = ToTpEncryption.getTimestamp();
				// An empty expiry skips the check. Otherwise an expiry at or before now, e.g. 1000
				// against a timestamp of 1200 giving -200, logs out and returns before any timer
				// starts.
				if(expiryTime.equals("")||!(expiryTime.length()>0)){
					
		        }else{
		        	if((Long.parseLong(expiryTime)-th_time)<=0){
		        		 SignOutsExit.logOut(HomeActivity.this, 1);
		        		 return;
		        	}
		        }
			 // Ticks every second from now on; getCode below draws the first code at once.
			 startCountdownTimer();//启动定时器
			 titleTV.setText("我的个人电子票");
			 titleTV.setTextColor(this.getResources().getColor(R.color.white));
			 loginLinearLayout.setVisibility(View.GONE);
			 qrCodeLinearLayout.setVisibility(View.VISIBLE);
			 messageFrameLayout.setVisibility(View.VISIBLE);
			 getCode();
			 //进入app点击详情回到HomeActivity停止刷新数据和图片，重新进入回到HomeActivity开启刷新数据和图片
			 if(AppConstants.th_Str.equals("mine")){
			 	stopTimer();
			 }else{
				 startTimer();
			 }
			 // Online loads tickets. Offline stops the carousel, disables swipes and writes the
			 // network-error text into the stored bean, so later reads of the bean show it too.
			 if(NetWorkUtil.isNetConnected(HomeActivity.this)){
				 getTicketsInfo();
			 }else{
			 	stopTimer();
			 	setOnTouchListenerIsNull();
				position = 0;
				TicketsInfoBean ticketsinfobean = TicketsInfoSP
						.getTicketsInfoBean();
				ticketsinfobean.setTicketsName("网络异常");
				TicketsInfoSP.addOrUpdateTicketsInfo(ticketsinfobean);
				ticketsInfoTV1.setText(ticketsinfobean.getTicketsName());
				ticketsInfoTV.setText("");
				infoImg.setVisibility(View.GONE);
				String[] result = ticketsinfobean.getTicketsName()
						.split("\n");
				// Multi-line ticket text is left-aligned and a single line is centred; the same
				// rule recurs wherever ticket text is redrawn.
				if (result.length > 1) {
					ticketsLayout.setGravity(Gravity.LEFT
							| Gravity.CENTER_VERTICAL);
					ticketsInfoTV.setGravity(Gravity.LEFT
							| Gravity.CENTER_VERTICAL);
					ticketsInfoTV1.setGravity(Gravity.LEFT
							| Gravity.CENTER_VERTICAL);
				} else {
					ticketsLayout.setGravity(Gravity.CENTER);
					ticketsInfoTV.setGravity(Gravity.CENTER);
					ticketsInfoTV1.setGravity(Gravity.CENTER);
				}				
			 }
		}else{
			titleTV.setText("登录");
			titleTV.setTextColor(Color.BLACK);
			loginLinearLayout.setVisibility(View.VISIBLE);
			qrCodeLinearLayout.setVisibility(View.GONE);
			messageFrameLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Looks up every view and wires listeners. It must run before anything in onCreate touches a
	 * view field, because every field starts out null.
	 */
	private void init() {
		verificationView = findViewById(R.id.verificationView);
		passWordView = findViewById(R.id.passWordView);
		verificationNumberET = (EditText)findViewById(R.id.verificationNumberET);
		verificationET = (EditText)findViewById(R.id.verificationET);
		tabVerificationLayout = (LinearLayout)findViewById(R.id.tabVerificationLayout);
		tabPassWordLayout = (LinearLayout)findViewById(R.id.tabPassWordLayout);
		verificationTV = (TextView)findViewById(R.id.verificationTV);
		passWordLoginLayout = (LinearLayout)findViewById(R.id.passWordLoginLayout);
		verificationLoginLayout = (LinearLayout)findViewById(R.id.verificationLoginLayout);
		loginLinearLayout = (LinearLayout) findViewById(R.id.loginLinearLayout);
		recoverTime = (LinearLayout) findViewById(R.id.recoverTime);
		loginBut = (Button) findViewById(R.id.loginBut);
		verificationLoginBut = (Button)findViewById(R.id.verificationLoginBut);
		titleTV = (TextView) findViewById(R.id.titleTV);
		registeredTV = (TextView) findViewById(R.id.registeredTV);
		forgetPass = (TextView) findViewById(R.id.forgetPass);
		usernameET = (EditText) findViewById(R.id.usernameET);
		passwordET = (EditText) findViewById(R.id.passwordET);
		visualImg = (ImageView) findViewById(R.id.visualImg);
		spinnerImg = (ImageView) findViewById(R.id.spinnerImg);
		usernameLayout = (LinearLayout)findViewById(R.id.usernameLayout);
		framelayout_TicketInfoLayout = (FrameLayout) findViewById(R.id.framelayout_TicketInfoLayout);
		framelayout_TicketInfoLayout1 = (FrameLayout) findViewById(R.id.framelayout_TicketInfoLayout1);
		// Each clickable view gets its own MyButtonListener instance; onNoDoubleClick switches on
		// the view id.
		spinnerImg.setOnClickListener(new MyButtonListener());
		tabVerificationLayout.setOnClickListener(new MyButtonListener());
		tabPassWordLayout.setOnClickListener(new MyButtonListener());
		verificationTV.setOnClickListener(new MyButtonListener());
		loginBut.setOnClickListener(new MyButtonListener());
		recoverTime.setOnClickListener(new MyButtonListener());
		verificationLoginBut.setOnClickListener(new MyButtonListener());
		registeredTV.setOnClickListener(new MyButtonListener());
		forgetPass.setOnClickListener(new MyButtonListener());
		visualImg.setOnClickListener(new MyButtonListener());
		// One watcher serves all four inputs; on each change it rechecks the pair of fields on the
		// active tab.
		usernameET.addTextChangedListener(usernameWatcherBut);
		passwordET.addTextChangedListener(usernameWatcherBut);
		verificationNumberET.addTextChangedListener(usernameWatcherBut);
		verificationET.addTextChangedListener(usernameWatcherBut);
		// Both login buttons start disabled with the forbidden background when their fields are
		// empty; the watcher enables them later.
		if(usernameET.getText().toString().trim().equals("")||passwordET.getText().toString().trim().equals("")){
			loginBut.setEnabled(false);
			loginBut.setBackgroundResource(R.drawable.but_login_forbid);
		}
		if(verificationNumberET.getText().toString().trim().equals("")||verificationET.getText().toString().trim().equals("")){
			verificationLoginBut.setEnabled(false);
			verificationLoginBut.setBackgroundResource(R.drawable.but_login_forbid);
		}
////////////////////////二维码/////////////////////		
		messageFrameLayout = (FrameLayout) findViewById(R.id.messageFrameLayout);
		loadImg1 = (ImageView) findViewById(R.id.loadImg1);//获取加载图片
		pointImg = (ImageView) findViewById(R.id.pointImg);//获取是否新消息标记

		qrCodeLinearLayout = findViewById(R.id.qrCodeLinearLayout);
		qrCodeImg = (ImageView) findViewById(R.id.qrCodeImg);
		refreshImg = (ImageView) findViewById(R.id.refreshImg);
		clockTv = (TextView) findViewById(R.id.clockTv);
		ticketsInfoTV = (TextView) findViewById(R.id.ticketsInfoTV);
		ticketsInfoTV1 = (TextView) findViewById(R.id.ticketsInfoTV1);
		infoImg = (ImageView) findViewById(R.id.infoImg);
		infoImg.setOnClickListener(new MyButtonListener());
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		// 小屏幕时限制高度并允许滚动
		if(width<=500&&height<=1000){
			ticketsInfoTV.setMaxHeight(60);
			ticketsInfoTV.setMovementMethod(ScrollingMovementMethod.getInstance());
		}	
		

		userAccountTV = (TextView) findViewById(R.id.userAccountTV);
		ticketsLayout = (LinearLayout) findViewById(R.id.ticketsLayout);

		refreshImg.setOnClickListener(new MyButtonListener());
		messageFrameLayout.setOnClickListener(new MyButtonListener());
		// The drop-down arrow for saved usernames shows only when the "usernamelist" preference
		// holds a non-empty "username" string.
		SharedPreferences sp = MyApplication.getInstance().getSharedPreferences("usernamelist", Context.MODE_PRIVATE);
		String username = sp.getString("username", "");
		if(username != null && username.length() > 0){
			spinnerImg.setVisibility(View.VISIBLE);
		}else{
			spinnerImg.setVisibility(View.INVISIBLE);
		}
		setOnTouchListenerNotNull();
	}
	// 手指向下滑动返回98，否则返回116
	private int getOrientation(float dy){
		int orientation;
		if (dy > 0) {
			orientation = 98;
		} else {
			orientation = 116;
		}
		return orientation;
	}
		
		
	// 停止定时器CountdownTimer
	private void stopCountdownTimer() {
		if (CountdownTimer != null) {
			CountdownTimer.cancel();
			CountdownTimer = null;
		}
		if (CountdownTask != null) {
			CountdownTask.cancel();
			CountdownTask = null;
		}
	}

	// 重新开始定时器CountdownTimer
	private void startCountdownTimer() {
		if (CountdownTimer == null)
			CountdownTimer = new Timer();
		if (CountdownTask == null)
			CountdownTask = new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = 1;
					countdownHandler.sendMessage(message);
				}
			};
		if (CountdownTimer != null && CountdownTask != null)
			CountdownTimer.schedule(CountdownTask, 1000, 1000);
	}
	// 停止定时器
	public  void stopTimer() {
		if (animationTimer != null) {
			animationTimer.cancel();
			animationTimer = null;
		}
		if (animationTimerTask != null) {
			animationTimerTask.cancel();
			animationTimerTask = null;
		}
	}
	// 开始定时器
	public  void startTimer() {
		stopTimer();
		if (animationTimer == null) {
			animationTimer = new Timer();
		}

		if (animationTimerTask == null) {
			animationTimerTask = new TimerTask() {
				@Override
				public void run() {
					Message message = Message.obtain();
					message.what = 1;
					carouselHandler.sendMessage(message);// 发送消息，切换显示下一条电子票
				}
			};
		}
		if (animationTimer != null && animationTimerTask != null) {
			animationTimer.schedule(animationTimerTask, getXmlTime(),
					getXmlTime());// 延迟getXmlTime()毫秒后开始调度，之后按该间隔执行

		}
	}
	/**
	 * The "scrolltime" config value is in seconds: "3" gives 3000 ms and an empty value gives 5000
	 * ms. Non-numeric text makes Integer.parseInt throw NumberFormatException.
	 */
	private int getXmlTime(){
		int time = 0;
		String getXml = ConfigProvider.getConfigUrl("scrolltime");
		if(getXml.equals("")){
			time = 5000;
		}else{
			time = Integer.parseInt(getXml) * 1000;
		}	
		return time;
	}

	/**
	 * With countdown at 60, the display runs 59 down to 1; the next tick drops the count to 0,
	 * resets it to 60 and refreshes. That gives one refresh every 60 ticks, about once a minute.
	 */
	final Handler countdownHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// 定时刷新
			case 1:// 二维码和电子票倒计时
					countdownVariable = countdownVariable - 1;
					if (countdownVariable < 1) {
						clockTv.setText(String.valueOf(countdown));
						countdownVariable = countdown;
						// An open message popup is closed and dropped at each refresh, so
						// TogglePopwin rebuilds it with fresh user text.
						if(ticketsinfoPopwin!=null){
			 				ticketsinfoPopwin.dismiss();
			 				ticketsinfoPopwin = null;
			 			}
						if (NetWorkUtil.isNetConnected(HomeActivity.this)) {
							// 刷新电子票信息
							 stopTimer();//停止执行定时器
							 ticketsInfoTV.setVisibility(View.VISIBLE);
							 setOnTouchListenerIsNull();
							 // Stops an in-flight carousel animation from writing text over the
							 // loading state; the spinner end sets it back to true.
							 isSendMessgae  = false;
							 ticketsInfoTV.setGravity(Gravity.CENTER);
							 // Undoes any scroll left over from the small-screen scrolling mode
							 // before the text is replaced.
							 ticketsInfoTV.scrollTo(0, 0);
							 getTicketsInfo();
						} else {
							stopTimer();//停止执行定时器
							setOnTouchListenerIsNull();
							TicketsInfoBean bean = TicketsInfoSP
									.getTicketsInfoBean();
							bean.setTicketsName("网络异常");
							TicketsInfoSP.addOrUpdateTicketsInfo(bean);
							position = 0;
							infoImg.setVisibility(View.GONE);
							ticketsInfoTV.setText("");
							ticketsInfoTV1.setText(bean.getTicketsName());
							ticketsInfoTV.setVisibility(View.GONE);
							String[] result = bean.getTicketsName().split(
									"\n");
							if (result.length > 1) {
								ticketsLayout.setGravity(Gravity.LEFT
										| Gravity.CENTER_VERTICAL);
								ticketsInfoTV
										.setGravity(Gravity.LEFT
												| Gravity.CENTER_VERTICAL);
								ticketsInfoTV1
										.setGravity(Gravity.LEFT
												| Gravity.CENTER_VERTICAL);
							} else {
								ticketsLayout.setGravity(Gravity.CENTER);
								ticketsInfoTV.setGravity(Gravity.CENTER);
								ticketsInfoTV1.setGravity(Gravity.CENTER);
							}
						}
						// 刷新二维码
						getCode();
					} else {
						clockTv.setText(String.valueOf(countdownVariable));
					}
				break;
			}
			// 结合handler线程内容
			super.handleMessage(msg);
		}
	};
	/**
	 * Carousel and code-redraw messages. what=1 advances position with wrap-around: with 3
	 * entries, position 2 becomes -1 and then 0. A null or empty list leaves position unchanged.
	 * what=2 comes from onResume and redraws the QR code.
	 */
	final Handler carouselHandler = new Handler() {//获取
		
		@SuppressLint("HandlerLeak") public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case 1://此部分为自动更新
				TicketsInfoBean bean = TicketsInfoSP.getTicketsInfoBean();
				String resultlist =  bean.getTicketsName();
				String resultBean =  bean.getIsSeatExist();
				String showinfo_statusBean =  bean.getIsShowInfoStatus();
				String[] result = Tool.getSplitMsg(resultlist);
				String[] seats = Tool.getSplitMsg(resultBean);
				String []isShowInfoStatus = Tool.getSplitMsg(showinfo_statusBean);
				if(result!=null&&result.length>0){
				if(position>=result.length-1){
					position=-1;
				}
				position = position+1;
				}
				float dy = 0.0f;
							

				// Slides the layout up by its own height (dy - 1.0f = -1) over 150 ms; the end
				// listener then slides the new entry in from below, from 1 to 0.
				slideAnim = new TranslateAnimation(
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f,							
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
						TranslateAnimation.RELATIVE_TO_SELF, dy - 1.0f);
				

				slideAnim.setDuration(150);
				if (slideAnim != null) {
					ticketsLayout.startAnimation(slideAnim);

				}
				slideAnim.setAnimationListener(new Animation.AnimationListener() {
					// 开始移动的方向
					public void onAnimationStart(Animation animation) {
						// Position was already advanced above, so the details icon matches the
						// incoming entry. The refresh controls stay unclickable until the
						// animation ends.
						showInfoImg(seats,position);
						recoverTime.setOnClickListener(null);
						refreshImg.setOnClickListener(null);

					}

					public void onAnimationRepeat(Animation animation) {

					}

					@SuppressLint("ResourceAsColor")
					public void onAnimationEnd(Animation animation) {
						TranslateAnimation slideAnimDown = new TranslateAnimation(
								TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
								TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
								TranslateAnimation.RELATIVE_TO_SELF, 1f,
								TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
						slideAnimDown.setDuration(150);
						if (slideAnimDown != null&&isSendMessgae) {
							 ticketsLayout.startAnimation(slideAnimDown);
							 // Reads the entry at the advanced position from the list captured
							 // when this message was handled.
							 String[] s = result[position].split("\n");
							 setTicketInfoStrs(s,isShowInfoStatus,position);
							}
							recoverTime.setOnClickListener(new MyButtonListener());
							refreshImg.setOnClickListener(new MyButtonListener());
						}

				});
				break;
			case 2://获取二维码
				getCode();
				break;
			}
			super.handleMessage(msg);
		
		}
	};
	
	//输入框的监听
		private TextWatcher usernameWatcherBut = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(isVerficationActivity){
					if (((verificationNumberET.getText().toString().trim().length()) > 0)
							&&((verificationET.getText().toString().trim().length())) > 0) {
						verificationLoginBut.setEnabled(true);
						verificationLoginBut.setBackgroundResource(R.drawable.but_login);
					}else {
						verificationLoginBut.setEnabled(false);
						verificationLoginBut.setBackgroundResource(R.drawable.but_login_forbid);
					}
				}else{
					if (((usernameET.getText().toString().trim().length()) > 0)
							&&((passwordET.getText().toString().trim().length())) > 0) {
						loginBut.setEnabled(true);
						loginBut.setBackgroundResource(R.drawable.but_login);
					}else {
						loginBut.setEnabled(false);
						loginBut.setBackgroundResource(R.drawable.but_login_forbid);
					}
				}	
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		

	/**
	 * Receives the message sent 3000 ms after the first back press and clears isExit, closing the
	 * double-back window.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}

	};
	
	/**
	 * One message per second from TimeOutTask. After 120 ticks it cancels the task and turns the
	 * button back into the enabled get-code state; until then it shows the seconds left.
	 */
	final Handler verificationHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// 定时刷新
			case 1:// 验证码倒计时
					verificationTime = verificationTime - 1;
					if (verificationTime < 1) {
						timeout.cancel(); // the countdown is over
						verificationTV.setText("获取验证码");
						verificationTV.setEnabled(true);
						verificationTV.setBackgroundResource(R.drawable.but_login);
					} else {
						verificationTV.setText(verificationTime+" S后重新获取");
					}
				break;
			}
			// 结合handler线程内容
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Posts what=1 from the timer thread so verificationHandler changes views on the main thread.
	 */
	class TimeOutTask extends TimerTask {
		public void run() {
			Message message = new Message();
			message.what = 1;
			verificationHandler.sendMessage(message);

		}
	}
	
	/**
	 * 点击响应事件
	 * 
	 */
	private class MyButtonListener extends NoDoubleClickListener {
		@Override
		public void onNoDoubleClick(View v) {
			switch (v.getId()) {
			case R.id.tabVerificationLayout://点击短信验证
				isVerficationActivity = true;
				verificationView.setVisibility(View.VISIBLE);
				passWordView.setVisibility(View.INVISIBLE);
				verificationLoginLayout.setVisibility(View.VISIBLE);
				passWordLoginLayout.setVisibility(View.GONE);
				verificationLoginBut.setVisibility(View.VISIBLE);
				loginBut.setVisibility(View.GONE);
				break;
			case R.id.tabPassWordLayout://点击密码登录
				isVerficationActivity = false;
				passWordView.setVisibility(View.VISIBLE);
				verificationView.setVisibility(View.INVISIBLE);
				passWordLoginLayout.setVisibility(View.VISIBLE);
				verificationLoginLayout.setVisibility(View.GONE);
				loginBut.setVisibility(View.VISIBLE);
				verificationLoginBut.setVisibility(View.GONE);
				break;
			// Hides the keyboard, then acts only when online and a phone number is entered. The
			// button stays disabled until the countdown ends or the request fails. The shared
			// daemon Timer is created once and reused, and any earlier countdown task is cancelled
			// before a new one is made. The new task is scheduled only when getVerification
			// succeeds.
			case R.id.verificationTV://获取验证码
				InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				  if (imm1 != null) {
					  imm1.hideSoftInputFromWindow(HomeActivity.this.getWindow().getDecorView().getWindowToken(), 0);
				}
				if (NetWorkUtil.isNetConnected(HomeActivity.this)&&verificationNumberET.getText().toString().trim().length()>0) {
					verificationTV.setEnabled(false);
					verificationTV.setBackgroundResource(R.drawable.but_login_forbid);
					if (AppConstants.verificationTimer == null)
						AppConstants.verificationTimer = new Timer(true);
					
					if(timeout!=null){
						timeout.cancel();
					}

					timeout = new TimeOutTask();
					verificationTime = 120;
					getVerification();
				}
				break;
			case R.id.spinnerImg://spinner事件触发
				UserPopWindow.initPopWindow(HomeActivity.this,usernameET,usernameLayout,spinnerImg);
				break;
		// Swapping the transformation method moves the cursor, so setSelection puts it back at the
		// end of the text.
		case R.id.visualImg:// 密码可见与不可见
			if (!isChecked) {
				passwordET.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
				visualImg.setImageResource(R.drawable.visual_icon);
				isChecked = true;
			} else {
				passwordET.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
				visualImg.setImageResource(R.drawable.invisible_icon);
				isChecked = false;
			}
			passwordET.setSelection(passwordET.getText().length());
			break;
		// Opens the config's "retrievepwd" page inside MainActivity; th_Str records which page was
		// opened, and onCreate reads it on the way back.
		case R.id.forgetPass:// 找回密码
            Intent intentpwd = new Intent();
			intentpwd.setClass(HomeActivity.this, MainActivity.class);
			intentpwd.putExtra("isMainTab", false);
			intentpwd.putExtra("headerType", "default");
			intentpwd.putExtra("footerType", "visiable");
			intentpwd.putExtra("titleStr", "找回密码");
			intentpwd.putExtra("url", ConfigProvider.getConfigUrl("retrievepwd"));
			startActivity(intentpwd);
			AppConstants.th_Str = "retrievepwd";
			break;
		// When the config has not been read yet, it loads first and logs in only on success; a
		// config failure leaves the form as it is, with no dialog shown.
		case R.id.loginBut:// 点击登陆
			if (NetWorkUtil.isNetConnected(HomeActivity.this)) {
				if (!Tool.isEmptyString(usernameET.getText().toString())
						&& !Tool.isEmptyString(passwordET.getText().toString())) {
					View view1 = HomeActivity.this.getWindow()
							.peekDecorView();
					if (view1 != null) {
						InputMethodManager inputmanger = (InputMethodManager) HomeActivity.this
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						inputmanger.hideSoftInputFromWindow(
								view1.getWindowToken(), 0);
					}
					if(!AppConstants.isReadConfig){
						final InitConfigData initConfigTask = new InitConfigData(HomeActivity.this);
						initConfigTask.start();
						initConfigTask.setOnTestListening(new OnCompleteListening() {
							
							@Override
							public void TestListening(int test) {
								// 1为异常，0为成功
								if(test == initConfigTask.ONFAILURE){
									return;
								}else if(test == initConfigTask.ONSUCCESS){
									login();
								}
							}
						});
					}else{
						login();
					}	
				}
			}
			break;
		case R.id.verificationLoginBut:// 点击短信验证登陆
			if (NetWorkUtil.isNetConnected(HomeActivity.this)) {
				if (!Tool.isEmptyString(verificationNumberET.getText().toString())
						&& !Tool.isEmptyString(verificationET.getText().toString())) {
					View view1 = HomeActivity.this.getWindow()
							.peekDecorView();
					if (view1 != null) {
						InputMethodManager inputmanger = (InputMethodManager) HomeActivity.this
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						inputmanger.hideSoftInputFromWindow(
								view1.getWindowToken(), 0);
					}
					if(!AppConstants.isReadConfig){
						final InitConfigData initConfigTask = new InitConfigData(HomeActivity.this);
						initConfigTask.start();
						initConfigTask.setOnTestListening(new OnCompleteListening() {
							
							@Override
							public void TestListening(int test) {
								// 1为异常，0为成功
								if(test == initConfigTask.ONFAILURE){
									return;
								}else if(test == initConfigTask.ONSUCCESS){
									verificationLogin();
								}
							}
						});
					}else{
						verificationLogin();
					}	
				}
			}
			break;
		case R.id.registeredTV:// 注册
			Intent intentReg = new Intent();
			intentReg.setClass(HomeActivity.this, MainActivity.class);
			intentReg.putExtra("isMainTab", false);
			intentReg.putExtra("headerType", "default");
			intentReg.putExtra("footerType", "visiable");
			intentReg.putExtra("titleStr", "注册");
			intentReg.putExtra("url", ConfigProvider.getConfigUrl("reg"));
			startActivity(intentReg);
			AppConstants.th_Str = "reg";
			break;
		case R.id.messageFrameLayout:
			// 此处跳转到新的Activity
			Intent intent = new Intent(HomeActivity.this,
					MessageShowActivity.class);
			startActivity(intent);
			break;
		// The name, seat and show-id lists are parallel arrays indexed by the shared position. For
		// example, show ids [a, b] at position 1 give the URL suffix "?showid=b". A "showseattype"
		// of "1" opens the full-screen seat view; any other value opens the details page.
		case R.id.infoImg:// 点击详情
			TicketsInfoBean infobean = TicketsInfoSP.getTicketsInfoBean();
			String resultlist = infobean.getTicketsName();
			String resultBean = infobean.getSeats();
			String resultShowids = infobean.getShowId();
			String[] result = Tool.getSplitMsg(resultlist);
			String[] seats = Tool.getSplitMsg(resultBean);
			String[] showids = Tool.getSplitMsg(resultShowids);
			//判断是跳转到详情还是跳转全屏座位图
			if (ConfigProvider.getConfigUrl("showseattype").equals("1")) {
				// 跳转全屏
				Intent intent2 = new Intent(HomeActivity.this,
						HomeListShowActivity.class);
				intent2.putExtra("ticketInfoList", result[position]);
				intent2.putExtra("seats", seats[position]);
				startActivity(intent2);
			} else {// 跳转详情
				Intent intent2 = new Intent(HomeActivity.this, MainActivity.class);
				intent2.putExtra("headerType", "ticketInfoList");
				intent2.putExtra("titleStr", "我的个人电子票");
				intent2.putExtra("isShowbBottmLine", false);
				intent2.putExtra("url", ConfigProvider.getConfigUrl("showseatdetails")
						+ "?" + "showid=" + showids[position]);
				startActivity(intent2);
			}
			break;
		// Disables swipes, redraws the code, restarts the countdown at its full length and reloads
		// the tickets.
		case R.id.recoverTime:
		case R.id.refreshImg:
			setOnTouchListenerIsNull();
			getCode();
			clockTv.setText(String.valueOf(countdown));
			countdownVariable = countdown;
			getTicketsInfo();
			break;
			default:
				break;
			}
		}
	}

	/**
	 * Detaches swipe handling from all four ticket views, so no swipe can move position while data
	 * is loading or missing.
	 */
	private void setOnTouchListenerIsNull() {
		framelayout_TicketInfoLayout.setOnTouchListener(null);
		framelayout_TicketInfoLayout1.setOnTouchListener(null);
		ticketsInfoTV.setOnTouchListener(null);
		ticketsInfoTV1.setOnTouchListener(null);
	}

	/**
	 * Each new listener reads the stored bean when it is created, so swipes use the lists saved at
	 * attach time; that is why the spinner end attaches fresh listeners after each load.
	 */
	private void setOnTouchListenerNotNull() {
		framelayout_TicketInfoLayout.setOnTouchListener(new myTouchListener());
		framelayout_TicketInfoLayout1.setOnTouchListener(new myTouchListener());
		ticketsInfoTV.setOnTouchListener(new myTouchListener());
		ticketsInfoTV1.setOnTouchListener(new myTouchListener());
	}
	class myTouchListener implements View.OnTouchListener {
		TicketsInfoBean bean = TicketsInfoSP
				.getTicketsInfoBean();
		String resultBean = bean.getTicketsName();
		String is_seat_existBean = bean.getIsSeatExist();
		String showinfo_statusBean = bean.getIsShowInfoStatus();
		String[] resultMsgStrs = Tool.getSplitMsg(resultBean);
		String[] is_seat_exist = Tool.getSplitMsg(is_seat_existBean);
		String[] showinfo_status = Tool.getSplitMsg(showinfo_statusBean);
		@SuppressLint("ClickableViewAccessibility") @Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:// 手指压下屏幕 
				// The press point is kept in activity fields shared by all four listeners;
				// ACTION_UP measures the swipe from it.
				downX = (int) event.getX();
				downY = (int) event.getY();
				break;
			case MotionEvent.ACTION_MOVE:// 手指在屏幕上移动
				break;
			// 手指在屏幕上抬起一瞬间
			case MotionEvent.ACTION_UP:
				int newX = (int) event.getX();
				int newY = (int) event.getY();
				int dx = newX - downX;//X轴移动的距离
				int dy = newY - downY;//Y轴移动的距离

				int y = Math.abs(dy);//Y轴

				// Only vertical travel over 8 px counts as a swipe, and horizontal travel is
				// ignored. A swipe stops the carousel, and a one-entry list never moves. Returning
				// true consumes every touch event on these views.
				if (y > 8){
					stopTimer();
					int ort = getOrientation(dy);
					switch (ort) {// 根据视图所处方向进行移动
					case 98:// 手指向下滑动
						if (resultMsgStrs!=null&&resultMsgStrs.length!=1) {						
							recoverTime.setOnClickListener(null);
							refreshImg.setOnClickListener(null);
							// A downward swipe passes -1.0f, which moveDown turns into a slide
							// downward followed by a step to the previous entry.
							moveDown(-1.0f, 1, resultMsgStrs,is_seat_exist,showinfo_status);
						}
						break;
					case 116:// 手指向上滑动
						if (resultMsgStrs!=null&&resultMsgStrs.length!=1) {	
							recoverTime.setOnClickListener(null);
							refreshImg.setOnClickListener(null);
							moveDown(1.0f, 2, resultMsgStrs,is_seat_exist,showinfo_status);
						}
						break;
					}
				}
				break;
			}
			return true;
		}

		/**
		 * 移动
		 * 
		 */
		private void moveDown(float dy, int fromX,final String[] resultMsgStrs,final String[] seatsMsgStrs,final String[] isShowInfo_stauts) {
			TranslateAnimation slideAnimDown = null;
			if(dy <0){
			slideAnimDown = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
					TranslateAnimation.RELATIVE_TO_SELF, Math.abs(dy));//Math.abs绝对值
			}else{
				slideAnimDown = new TranslateAnimation(
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
						TranslateAnimation.RELATIVE_TO_SELF, -dy);
			}
			slideAnimDown.setDuration(150);
			if (slideAnimDown != null) {  
				switch (fromX) {
				case 1:
					slideAnimDown.setAnimationListener(new moveToAnimation( dy,
							resultMsgStrs, seatsMsgStrs, isShowInfo_stauts));
					break;
				case 2:
					slideAnimDown.setAnimationListener(new moveToAnimation( dy,
							resultMsgStrs, seatsMsgStrs, isShowInfo_stauts));
					break;
				}

				ticketsLayout.startAnimation(slideAnimDown);
			}
		}

	}
	/**
	 * 自定义动画
	 *
	 *
	 */
	class moveToAnimation implements Animation.AnimationListener {
		private float dy ;
		private String[] resultMsgStrs;
		private String[] seatsMsgStrs;
		private String[] isShowInfoStauts;//判断头部字体是否加颜色
		public moveToAnimation(float dy,String[] resultMsgStrs,String[] seatsMsgStrs,String[] isShowInfoStauts){
			this.dy = dy;
			this.resultMsgStrs = resultMsgStrs;
			this.seatsMsgStrs = seatsMsgStrs;
			this.isShowInfoStauts = isShowInfoStauts;
		}
		public void onAnimationStart(Animation animation) {
		}
		@Override
		public void onAnimationEnd(Animation animation) {
			recoverTime.setOnClickListener(new MyButtonListener());
			refreshImg.setOnClickListener(new MyButtonListener());
			TranslateAnimation slideAnimDowns = null;
			if(dy<0){
				slideAnimDowns = new TranslateAnimation(
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f,							
						TranslateAnimation.RELATIVE_TO_SELF, dy,
						TranslateAnimation.RELATIVE_TO_SELF,0.0f);//这一部分向下移动150毫秒后的效果
				slideAnimDowns.setDuration(150);
				// Previous entry, wrapping at the start: with 3 entries, position 0 becomes 2;
				// every other position goes down by one.
				if(position==0){//如果向下移动
					String[] s = resultMsgStrs[resultMsgStrs.length - 1]
							.split("\n");
					setTicketInfoStrs(s,isShowInfoStauts,resultMsgStrs.length-1);
					position = resultMsgStrs.length - 1;
					showInfoImg(seatsMsgStrs,position);
					startTimer();
				}else if(position == resultMsgStrs.length-1){
					String[] s = resultMsgStrs[position - 1]
							.split("\n");
					setTicketInfoStrs(s,isShowInfoStauts,position-1);
					position = position - 1;
					showInfoImg(seatsMsgStrs,position);
					startTimer();
					
				}else{
					String[] s = resultMsgStrs[position - 1]
							.split("\n");
					setTicketInfoStrs(s,isShowInfoStauts,position-1);
					position = position - 1;
					showInfoImg(seatsMsgStrs,position);
					startTimer();
				}
			}else{
				slideAnimDowns = new TranslateAnimation(
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f,							
						TranslateAnimation.RELATIVE_TO_SELF, Math.abs(dy),
						TranslateAnimation.RELATIVE_TO_SELF,0.0f);//这一部分向下移动150毫秒后的效果
				slideAnimDowns.setDuration(150);
				// Next entry, wrapping at the end: with 3 entries, position 2 becomes 0; every
				// other position goes up by one.
				if(position==0){//如果向上移动
					String[] s = resultMsgStrs[position + 1]
							.split("\n");
					setTicketInfoStrs(s,isShowInfoStauts,position+1);
					position = position + 1;
					showInfoImg(seatsMsgStrs,position);
					startTimer();
				}else if(position == resultMsgStrs.length-1){
					String[] s = resultMsgStrs[0]
							.split("\n");
					setTicketInfoStrs(s,isShowInfoStauts,0);
					position = 0;
					showInfoImg(seatsMsgStrs,position);
					startTimer();
				}else{	
					String[] s = resultMsgStrs[position + 1]
							.split("\n");
					setTicketInfoStrs(s,isShowInfoStauts,position+1);
					position = position + 1;
					showInfoImg(seatsMsgStrs,position);
					startTimer();
					}
			}
			
			if(slideAnimDowns != null){
				ticketsLayout.startAnimation(slideAnimDowns);//执行
			}	
		}

		public void onAnimationRepeat(Animation animation) {

		}

	}
	/**
	 * 刷新txt头部和尾部的数据显示
	 * 
	 */
	private void setTicketInfoStrs(String[] s,String[] isShowinfo_status,int postion) {
		if(s!=null){
				if (s.length <= 1) {
					ticketsInfoTV.setVisibility(View.GONE);
				} else {
					ticketsInfoTV.setVisibility(View.VISIBLE);
				}
				for (int j = 0; j < s.length; j++) {
					if (j == 0) {
						ticketsInfoTV1.setText(s[0]);
						setTextViewColor(isShowinfo_status, s[0], postion);
					} else if (j == 1) {
						ticketsInfoTV.setText(s[j]);
					} else {
						ticketsInfoTV.setText(ticketsInfoTV.getText() + "\n"
								+ s[j]);
					}
				}
			} 	
	}
	/**
	 * 刷新头部文字颜色
	 */
	private void setTextViewColor(String[] isShowinfo_status,String mes,int postion){
			// A status of "1" at this index plus a header containing 已检 turns both views blue-grey
			// and the header's first four characters orange. Any other case resets both to white,
			// and a null status list leaves the colours untouched.
			if(isShowinfo_status!=null){
				if(isShowinfo_status[postion].equals("1")&&mes.contains("已检")){
					ticketsInfoTV1.setTextColor(Color.parseColor("#92aed2"));
					ticketsInfoTV.setTextColor(Color.parseColor("#92aed2"));
					SpannableStringBuilder style = new SpannableStringBuilder(mes);
						style.setSpan(new ForegroundColorSpan(Color.parseColor("#ff5917")), 0, 4,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						ticketsInfoTV1.setText(style);
				}else{
					ticketsInfoTV1.setTextColor(Color.WHITE);
					ticketsInfoTV.setTextColor(Color.WHITE);
				}
			}
	}
	/**
	 * A seat flag of "0" hides the details icon and "1" shows it. Other values leave it as it is,
	 * and a null list hides it.
	 */
	public void showInfoImg(String[] seats,int position){
		if(seats!=null){
			if(seats[position].equals("0")){
				infoImg.setVisibility(View.GONE);
				infoImg.setClickable(false);
			}else if(seats[position].equals("1")){
				infoImg.setVisibility(View.VISIBLE);
				infoImg.setClickable(true);
			}
		}else{
			infoImg.setVisibility(View.GONE);
			infoImg.setClickable(false);
		}	
	}
	/**
	 * Builds the message popup on first use with the stored user's message. Tapping the text
	 * dismisses it and drops the reference, so the next click builds it again.
	 */
	class TogglePopwin implements View.OnClickListener {
		public void onClick(View v) {
			if(ticketsinfoPopwin==null){
				LayoutInflater popoLayoutInflater = (LayoutInflater) HomeActivity.this
						.getSystemService(LAYOUT_INFLATER_SERVICE);
				LinearLayout catView = (LinearLayout) popoLayoutInflater
						.inflate(R.layout.ticketsinfo_popwin, null);
				ticketsinfoPopwin = new PopupWindow(catView,LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				ticketsinfoPopwin.setFocusable(true);
				ticketsinfoPopwin.setOutsideTouchable(true);
				ticketsinfoPopwin.setBackgroundDrawable(new BitmapDrawable());
				TextView InfoTV = (TextView) catView
						.findViewById(R.id.InfoTV);
				UserBean user = UserSPTask.getUserBean();
				if (user != null) {
					InfoTV.setText(user.getMes());
				}
				InfoTV.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						ticketsinfoPopwin.dismiss();
						ticketsinfoPopwin = null;
					}
				});
			}
			ticketsinfoPopwin.showAsDropDown(v, 0, 0);
		}
	}
	private PopupWindow ticketsinfoPopwin;
	private int downX;
	private int downY;
	/**
	 * Redraws the QR code from the stored token, then shows the offline state if needed and the
	 * greeting. An expired token expiry triggers getQrcodeCode(false) to fetch a new one, but this
	 * draw still uses the token that is stored now.
	 */
	private void getCode(){
		
		UserBean user = UserSPTask.getUserBean();
		if (user != null) {
			if (NetWorkUtil.isNetConnected(HomeActivity.this)) {
				String time = user.getUsertoken_expiration_time();
				long th_time = ToTpEncryption.getTimestamp();
				if(time.equals("")||!(time.length()>0)){
					
		        }else{
		        	if((Long.parseLong(time)-th_time)<=0){
		        		 Log.e("二维码序列过期:", String.valueOf((Long.parseLong(time)-th_time)));
					    getQrcodeCode(false);
		        	}
		        }
			}
			if (!user.getUsertoken().equals("") && user.getUsertoken().length() > 0) {
				
                BitmapFactory.Options opts = new BitmapFactory.Options();    
                opts.inInputShareable = true;    
                opts.inPurgeable = true;  
                opts.inSampleSize = 2;    
                rawBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher, opts);    
                if(rawBitmap != null && !rawBitmap.isRecycled()){
                	// The payload is the token, "|", then the TOTP of the Base64-encoded token;
                	// the launcher icon, decoded at half size (inSampleSize 2), is passed along as
                	// the logo.
                	qrScanReturnBitmap = QrScanBitmap.getInstance().createQRCode(HomeActivity.this,user.getUsertoken()+"|"+ToTpEncryption.totpEncode(Tool.encryptBase64(user.getUsertoken())),rawBitmap);
                	qrCodeImg.setImageBitmap(qrScanReturnBitmap);
                }
			}
			//网络异常进入，显示异常页面后清空定时器现象
			if(!NetWorkUtil.isNetConnected(HomeActivity.this)){
				stopTimer();
				position = 0;
				TicketsInfoBean infobean = TicketsInfoSP.getTicketsInfoBean();
				String []isShowInfoStatus = Tool.getSplitMsg(infobean.getIsShowInfoStatus());
				infobean.setTicketsName("网络异常");
				// The network-error text holds no comma, so this split yields one element and only
				// the header line is shown.
				String [] s = infobean.getTicketsName().split(",");
				infobean.setIsSeatExist("");
				TicketsInfoSP.addOrUpdateTicketsInfo(infobean);
				setTicketInfoStrs(s,isShowInfoStatus,position);
				String[] result = infobean.getTicketsName()
						.split("\n");
				if (result.length > 1) {
					ticketsLayout.setGravity(Gravity.LEFT
							| Gravity.CENTER_VERTICAL);
					ticketsInfoTV.setGravity(Gravity.LEFT
							| Gravity.CENTER_VERTICAL);
					ticketsInfoTV1.setGravity(Gravity.LEFT
							| Gravity.CENTER_VERTICAL);
				} else {
					ticketsLayout.setGravity(Gravity.CENTER);
					ticketsInfoTV.setGravity(Gravity.CENTER);
					ticketsInfoTV1.setGravity(Gravity.CENTER);
				}
			}
			// The greeting shows "Hi." followed by the stored user name.
			AccountBean accountBean= AccountDBTask.getAccountBean();
			if(accountBean!=null&&accountBean.getUser()!=null){
				String username = accountBean.getUser().getUserName();
				userAccountTV.setText("Hi."+username);
			}
		}
	}
	/**
	 * On success after a login (the form is showing), goes to the main tab; a refresh of the shown
	 * code stays on this screen. After an SMS login by an account whose activation flag is "0", it
	 * also opens the set-password page. The progress dialog closes for every result.
	 */
	private void  getQrcodeCode(final boolean isVerfication){
		 final AccountBean accountBean = AccountDBTask.getAccountBean();
		if (accountBean != null) {
			String accessToken = accountBean.getAccessToken();
			String username = accountBean.getUser().getUserName();
			 final QrcodeInfo qrcodeInfo = new QrcodeInfo(this,
					 accessToken,username);
			 qrcodeInfo.requestQrcode();
			 qrcodeInfo.setOnTestListening(new OnCompleteListening() {			
					@Override
					public void TestListening(int test) {
						// 0为成功
						if(test == qrcodeInfo.ONSUCCESS){
							Intent intent = new Intent();
							if (loginLinearLayout.getVisibility() == View.VISIBLE) // a login, not a refresh of the shown code
								UiJump.TabMainHeaderGo(HomeActivity.this,intent,"default",0);
							if (isVerfication&&accountBean.getUser().getIsActivation().equals("0")) {
											Intent intentMine = new Intent();
											intentMine.setClass(HomeActivity.this, MainActivity.class);
											intentMine.putExtra("isMainTab", false);
											intentMine.putExtra("headerType", "default");
											intentMine.putExtra("footerType", "visiable");
											intentMine.putExtra("url", ConfigProvider.getConfigUrl("setpwd"));
											startActivity(intentMine);
							 }
						}
						closeProgressDialog();
					}
				});	
		}
	}
	/**
	 * 获取信息
	 */
	private void getTicketsInfo() {
		// 开启动画重新刷新数据，第一次需要关闭
		 ticketsInfoTV.setVisibility(View.GONE);
		 spinnerEnded = false;
		ticketsLayout.setGravity(Gravity.CENTER);
		ticketsInfoTV.setGravity(Gravity.CENTER);
		ticketsInfoTV1.setGravity(Gravity.CENTER);// 开启旋转动画后字体显示居中
		ticketsInfoTV1.setTextColor(Color.WHITE);
		spinnerAnimation = new RotateAnimation(0f, 360f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);

		spinnerAnimation.setRepeatCount(3);
		spinnerAnimation.setDuration(500);
		LinearInterpolator lir = new LinearInterpolator();
		spinnerAnimation.setInterpolator(lir);
		loadImg1.setVisibility(View.VISIBLE);// 设置加载的动画的图片的可见性动画图片位置
		loadImg1.setAnimation(spinnerAnimation);
		ticketsInfoTV1.setText("   正在加载...");
		spinnerAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				infoImg.setVisibility(View.GONE);
				// Swipes and the carousel stay off while loading; both are restored in
				// onAnimationEnd.
				setOnTouchListenerIsNull();
				stopTimer();//获取tickesinfo信息,第一次必须停止，
			}
			

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				ticketsInfoTV.setVisibility(View.VISIBLE);
				isSendMessgae = true;
				spinnerEnded  = true;
				setOnTouchListenerNotNull();
				TicketsInfoBean bean = TicketsInfoSP.getTicketsInfoBean();
				String[] resultMsgStrs = Tool.getSplitMsg(bean.getTicketsName());
				String[]isShowInfoStatus = Tool.getSplitMsg(bean.getIsShowInfoStatus());
				String[] is_seat_exist = Tool.getSplitMsg(bean.getIsSeatExist());//判断是否有座位信息
				if (bean != null) {
					if (resultMsgStrs != null) {
						if (position >= resultMsgStrs.length) {
							position = 0; // the list got shorter
						}
						if(is_seat_exist!=null){
							showInfoImg(is_seat_exist,position );
							// The carousel restarts only when no timer is running. It stays
							// stopped when the first entry holds the no-tickets text (暂无) or the
							// network-error text, or when there is a single entry longer than one
							// character.
							if (animationTimer == null
									&& animationTimerTask == null) {
								if (resultMsgStrs[0].contains("暂无")||resultMsgStrs[0].contains("网络异常")||(resultMsgStrs.length==1&&resultMsgStrs[0].length()>1)) {
									stopTimer();
								} else {
									startTimer();
								}
							}
						}
						String[] s = resultMsgStrs[position]
								.split("\n");
						setTicketInfoStrs(s,isShowInfoStatus,position);
					}
					String[] result = bean.getTicketsName()
							.split("\n");
					if (result.length > 1) {
						ticketsLayout.setGravity(Gravity.LEFT
								| Gravity.CENTER_VERTICAL);
						ticketsInfoTV.setGravity(Gravity.LEFT
								| Gravity.CENTER_VERTICAL);
						ticketsInfoTV1.setGravity(Gravity.LEFT
								| Gravity.CENTER_VERTICAL);
					} else {
						ticketsLayout.setGravity(Gravity.CENTER);
						ticketsInfoTV.setGravity(Gravity.CENTER);
						ticketsInfoTV1.setGravity(Gravity.CENTER);
					}
					// Runs once after the next layout and then unregisters itself; both branches
					// end with ticketsInfoTV having no click listener.
					ViewTreeObserver vto = ticketsInfoTV.getViewTreeObserver();
					vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

								@Override
								public void onGlobalLayout() {
									Layout l = ticketsInfoTV.getLayout();
									if (l != null) {
										int lines = l.getLineCount();
										if (lines > 0) {
											if (l.getEllipsisCount(lines - 1) > 0) {
												ticketsInfoTV.setOnClickListener(null);
											} else {
												ticketsInfoTV.setOnClickListener(null);
											}
										}
									}
									ticketsInfoTV.getViewTreeObserver()
											.removeGlobalOnLayoutListener(this);
								}
							});
				}
				loadImg1.setVisibility(View.GONE);
			}
		});
		final AccountBean accountBean = AccountDBTask.getAccountBean();
		if(accountBean != null){
			String accessToken = accountBean.getAccessToken();
			final TicketsInfo ticketsInfo = new TicketsInfo(this,accessToken);
			ticketsInfo.requestTicketsInfo();
			ticketsInfo.setOnTestListening(new OnCompleteListening() {
				@Override
				public void TestListening(int test) {
					// The message, seat, show-id, seat-flag and status lists arrive as parallel
					// delimited strings and are stored together, so the same position indexes all
					// of them.
					String resultMsg = ticketsInfo.getResultMsg();
					String seates = ticketsInfo.getResultSeates();
					String showId = ticketsInfo.getResultShowid();
					String resultIs_seat_exist  = ticketsInfo.getResultIs_seat_exist();
					String resultShowinfo_status = ticketsInfo.getResultShowinfo_status();
					String[] mes = Tool.getSplitMsg(resultMsg);
					String[] is_seat_existseats= Tool.getSplitMsg(resultIs_seat_exist);
					String[] showinfo_status= Tool.getSplitMsg(resultShowinfo_status);
					if(mes!=null){
						// A single real entry, or the no-tickets text, stops the carousel whatever
						// the result code was.
						if (mes.length==1&&mes[0].length()>1) {
							//如服务端无这张票时候关闭判断
							stopTimer();
						}
						if(mes[0].contains("暂无")){
							infoImg.setVisibility(View.GONE);
							stopTimer();
						}
					}
					// 0为成功
					if(test==ticketsInfo.ONSUCCESS){
							if(mes!=null){
								if (position >= mes.length) {
									position = 0; // fewer tickets than before
								}
								// The entry at the current position must hold at least 3
								// characters before the new lists replace the stored ones; a
								// shorter entry only logs and keeps the old data.
								if(mes[position].length()>=3){
									TicketsInfoBean basebean = TicketsInfoSP.getTicketsInfoBean();
									basebean.setTicketsName(resultMsg);
									basebean.setIsSeatExist(resultIs_seat_exist);
									basebean.setSeats(seates);
									basebean.setIsShowInfoStatus(resultShowinfo_status);
									basebean.setShowId(showId);
									TicketsInfoSP.addOrUpdateTicketsInfo(basebean);
									if(spinnerEnded ==true){
									showInfoImg(is_seat_existseats,position);
										String[] s = mes[position].split("\n");
										setTicketInfoStrs(s,showinfo_status,position);
									
								if (basebean.getTicketsName().split(
										"\n").length > 1) {
									ticketsLayout.setGravity(Gravity.LEFT
											| Gravity.CENTER_VERTICAL);
									ticketsInfoTV1.setGravity(Gravity.LEFT
											| Gravity.CENTER_VERTICAL);
								} else {
									ticketsLayout.setGravity(Gravity.CENTER);
									ticketsInfoTV1.setGravity(Gravity.CENTER);
								}
									}
								}else{
								Log.e("获取用户未观看演出票接口","返回的data长度不足");
								}
							}
					}
					// 3为异常
					if(test==ticketsInfo.TOKENPAST){
						       if(resultMsg!=null){
						    	   AccountBean bean = AccountDBTask.getAccountBean();
									if(bean!=null&&bean.getUser()!=null){
										String expiryTime = bean.getExpiryDate();
										long th_time = ToTpEncryption.getTimestamp();
										if(expiryTime!=null&&!expiryTime.equals("")&&expiryTime.length()>0){
											Long.parseLong(expiryTime);
								        }
										SignOutsExit.logOut(HomeActivity.this, 1);
									}
						       }
					}	
				}
			});
		}
	}
		/**
		 * Shows the shared loading dialog; closeProgressDialog removes it, whichever loader result
		 * arrives.
		 */
		private void showProgressDialog() {
			if(this != null){
			LoaddingDialog.createProgressDialog(this, "");
			}
		}
		
		private void closeProgressDialog() {
			LoaddingDialog.removeLoddingDialog();
		}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isTrue = true;
		// Back always returns true. A signed-in user with the "KEYCODE_BACK" preference set gets
		// no action; everyone else goes through the double-press exit.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AccountBean bean = AccountDBTask.getAccountBean();
        	SharedPreferences setting = getSharedPreferences(AppConstants.APP_INFO,
        			MODE_PRIVATE);
        	boolean isSignoutFromBack = setting.getBoolean("KEYCODE_BACK", false);
			if(bean!=null&&bean.getUser()!=null){
				if(isSignoutFromBack){
					
				}else{
					ToQuitTheApp();
				}
			}else{
				ToQuitTheApp();
			}
		} else {
			// 如果不是退出键，则调用父类的onKeyDown函数处理其他键盘事件
			isTrue = super.onKeyDown(keyCode, event);
		}
		return isTrue;
	}

	/**
	 * On the second press it records "signoutFromBack", finishes every tracked MainActivity and
	 * TabMainActivity, sends the home intent and ends the process with System.exit(0). The first
	 * press only arms isExit.
	 */
	private void ToQuitTheApp() {
		if (isExit) {
			SharedPreferences sp = getSharedPreferences(AppConstants.USER_INFO,MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("signoutFromBack", true);
        	editor.commit();
			for(int i = 0; i < AppConstants.m_MainActivity.size(); i++){
				AppConstants.m_MainActivity.get(i).finish();
			}
			for(int i = 0; i < AppConstants.m_TabMainActivity.size(); i++){
				AppConstants.m_TabMainActivity.get(i).finish();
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
			mHandler.sendEmptyMessageDelayed(0, 3000);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// A new one-shot Timer posts what=2 after 500 ms, so carouselHandler redraws the QR code
		// on the main thread each time the screen returns.
		Timer timer = new Timer();//该定时服务务请求每次切换回到首页时候做刷新二维码重新生成二维码
		timer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message message = Message.obtain();
					message.what = 2;
					carouselHandler.sendMessage(message);
				}
				}, 500);
		if (NetWorkUtil.isNetConnected(HomeActivity.this)) {
			ShowOrHideNewMark();
		}
		SharedPreferences sp = MyApplication.getInstance().getSharedPreferences("usernamelist", Context.MODE_PRIVATE);
		if(sp != null && spinnerImg != null){
			String username = sp.getString("username", "");
			if(username != null && username.length() > 0){
				spinnerImg.setVisibility(View.VISIBLE);
				if(usernameET != null){
					// The saved list is comma-separated and the first name fills the field, e.g.
					// "a,b" gives "a"; the cursor goes to the end of it.
					usernameET.setText(username.split(",")[0]);
					usernameET.setSelection(usernameET.length());
				}
			}else{
				spinnerImg.setVisibility(View.INVISIBLE);
			}
		}
	}
	@Override
	protected void onRestart() {
		// Restarts the carousel only when onStop found it running, so a carousel stopped on
		// purpose stays stopped.
		if (carouselStopped) {
			startTimer();
		}
		super.onRestart();
	}
	/**
	 * 是否显示新消息的标记
	 */
	public void ShowOrHideNewMark() {
		if (1 == 1) {
			final AccountBean accountBean = AccountDBTask.getAccountBean();
			if (accountBean != null) {
				// 2.http 请求
				final String newsUrl = ConfigProvider.getConfigUrl("ifmsg");
				
				RequestParams params = new RequestParams();
				String accessToken = accountBean.getAccessToken();
				params.put("token", accessToken);
				params.put("apptype", "1");
				params.put("systemtype", "2");
				HttpUtil.get(newsUrl, params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						if (statusCode == 200 && responseBody != null) {
							try {
								JSONObject jsonObject = new JSONObject(new String(responseBody));
								// 纪录返回数据的状态值
								String code = jsonObject.optString("code");
								String ifmsg = jsonObject.optString("ifmsg");
								String message = jsonObject.optString("message");

								if (code == null || !code.equals("1")) {
									throw new CustormException(code + ":"
											+ message);
								}
								if (ifmsg != null && ifmsg.equals("0")) {
									pointImg.setVisibility(View.GONE);
									TabMainActivity.isMessage = false;
								}else {
									pointImg.setVisibility(View.VISIBLE);
									TabMainActivity.isMessage = true;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (CustormException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
					}
				});
			}
		}
	}
	/**
	 * Signs in with the trimmed username and password. On success, getQrcodeCode(false) navigates
	 * and closes the dialog while the tickets reload; on failure only the dialog closes.
	 */
	public void login(){
		showProgressDialog();
		final SignIn signIn = new SignIn(this, usernameET.getText()
				.toString().trim(), passwordET.getText()
				.toString().trim());
		signIn.signIn();
		signIn.setOnTestListening(new OnCompleteListening() {
			@Override
			public void TestListening(int test) {
				// 0为成功
				if (test == signIn.ONSUCCESS) {
					getQrcodeCode(false);
					getTicketsInfo();					
				}else{
					
					closeProgressDialog();
				}
			}
		});
	}
	/**
	 * Same flow as login, but with the phone number and SMS code; passing true lets getQrcodeCode
	 * open the set-password page for an account whose activation flag is "0".
	 */
	private void verificationLogin(){
		showProgressDialog();
		final QuickloginData quickloginData = new QuickloginData(this, verificationNumberET.getText()
				.toString().trim(),verificationET.getText()
				.toString().trim());
		quickloginData.signIn();
		quickloginData.setOnTestListening(new OnCompleteListening() {		
			@Override
			public void TestListening(int test) {
				// 0为成功
				if (test == quickloginData.ONSUCCESS) {
					getQrcodeCode(true);
					getTicketsInfo();		
				}else{	
					closeProgressDialog();
				}
			}
		});
	}
	/**
	 * Requests a code for the trimmed phone number. Only success schedules the per-second
	 * countdown task on the shared timer, and a failure re-enables the button at once.
	 */
	private void getVerification(){
		showProgressDialog();
		final VerificationInfoData verificationInfo = new VerificationInfoData(this,verificationNumberET.getText().toString().trim());
		verificationInfo.requestVerificationCode();
		verificationInfo.setOnTestListening(new OnCompleteListening() {		
			@Override
			public void TestListening(int test) {
				// 0为成功
				if(test == verificationInfo.ONSUCCESS){
					AppConstants.verificationTimer.schedule(timeout, 1000, 1000);
					closeProgressDialog();
				}else{
					verificationTV.setEnabled(true);
					verificationTV.setBackgroundResource(R.drawable.but_login);
					closeProgressDialog();
				}
			}
		});
	}
	
	@Override
	protected void onStop() {
		// Records whether the carousel was running before stopping it, so onRestart can resume it.
		carouselStopped = animationTimer != null;
		stopTimer();
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		// Cancels the countdown and any SMS countdown task, recycles the drawn QR bitmap and
		// removes a dialog that may still be open.
		super.onDestroy();
		stopCountdownTimer();
		if (timeout != null)
			timeout.cancel();
		if(qrScanReturnBitmap != null && !qrScanReturnBitmap.isRecycled()){
			qrScanReturnBitmap.recycle();
			qrScanReturnBitmap = null;
		}
		closeProgressDialog();
	}
}
