/*
 * Runs a login screen with two modes, phone code and password, switched by two tabs. A login tap
 * first loads config through InitConfigData when AppConstants.isReadConfig is false. It then signs
 * in with SignIn or QuickloginData, fetches the QR code string with QrcodeInfo, and fetches
 * tickets with TicketsInfo. On success it saves ticket data, finishes the MainActivity and
 * TabMainActivity instances tracked in AppConstants, and opens the tab screen. One progress dialog
 * is shown at the start of the chain and closed wherever it ends. A shared TextWatcher enables the
 * login buttons, a Timer-driven Handler counts down the resend-code label, and two Back presses
 * within 3 seconds end the process.
 */
package cn.prilatix.mstapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.prilatix.mstapp.R;
import cn.prilatix.mstapp.custom.AccountBean;
import cn.prilatix.mstapp.custom.AccountDBTask;
import cn.prilatix.mstapp.custom.InitConfigData;
import cn.prilatix.mstapp.custom.MyApplication;
import cn.prilatix.mstapp.custom.QrcodeInfo;
import cn.prilatix.mstapp.custom.QuickloginData;
import cn.prilatix.mstapp.custom.SignIn;
import cn.prilatix.mstapp.custom.TicketsInfo;
import cn.prilatix.mstapp.custom.VerificationInfoData;
import cn.prilatix.mstapp.interfaces.OnCompleteListening;
import cn.prilatix.mstapp.kit.AppConstants;
import cn.prilatix.mstapp.kit.ConfigProvider;
import cn.prilatix.mstapp.kit.NetWorkUtil;
import cn.prilatix.mstapp.kit.TicketsInfoBean;
import cn.prilatix.mstapp.kit.TicketsInfoSP;
import cn.prilatix.mstapp.kit.Tool;
import cn.prilatix.mstapp.unit.LoaddingDialog;
import cn.prilatix.mstapp.unit.NoDoubleClickListener;
import cn.prilatix.mstapp.unit.UserPopWindow;

import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 用户登录界面
 */
public class LoginActivity extends Activity {
	EditText usernameET, passwordET, verificationNumberET, verificationET;
	View verificationView, passWordView;
	ImageView visualImg, spinnerImg;
	/**
	 * True while a first Back press is waiting for a second one. mHandler clears it 3 seconds
	 * later, and onCreate may preset it from the "isExit" extra.
	 */
	private boolean isExit = false;
	/**
	 * Whether the password is currently shown as plain text; visualImg toggles it.
	 */
	private boolean isChecked = false;
	/**
	 * onCreate replaces this with the "jumpUrl" extra, which is null when the extra is absent.
	 */
	private String jumpUrl = "";
	LinearLayout tabVerificationLayout, tabPassWordLayout, loginHeadLinearLayout;
	// 获取验证码布局
	TextView verificationTV;
	TextView titleTV;
	// 用户名字布局
	LinearLayout usernameLayout;
	Button loginBut, verificationLoginBut;
	LinearLayout passWordLoginLayout, verificationLoginLayout;
	TextView registeredTV;
	TextView forgetPass;
	/**
	 * Seconds left before the code can be requested again. It is reset to 120 per request and
	 * lowered by one on each tick in verificationHandler.
	 */
	private int verificationTime = 120;
	/**
	 * Starts true, so code-login mode is assumed until the password tab is tapped. It decides
	 * which field pair the watcher checks and whether the activation check runs after login.
	 */
	private boolean isVerficationActivity = true; // 当前位于验证码登录页面
	/**
	 * Countdown task currently scheduled on AppConstants.verificationTimer. A new one is made for
	 * each request, because a TimerTask can be scheduled only once.
	 */
	private TimerTask timeout;
	LinearLayout loginLinearLayout;
	private int ii = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		init();
		Intent intent = getIntent();

		// With this extra set to true, the first Back press exits at once instead of arming the
		// double-press check.
		jumpUrl = intent.getStringExtra("jumpUrl");
		isExit = intent.getBooleanExtra("isExit", false);
	}

	/**
	 * 实例化各视图组价资源
	 */
	private void init() {
		verificationView = findViewById(R.id.verificationView); // 验证码登录下面的红色条条
		passWordView = findViewById(R.id.passWordView); // 密码登录下面的红色条条
		verificationNumberET = (EditText) findViewById(R.id.verificationNumberET); // 手机号码EditText
		verificationET = (EditText) findViewById(R.id.verificationET); // 验证码ET
		tabVerificationLayout = (LinearLayout) findViewById(R.id.tabVerificationLayout);// 切换到验证码登录布局
		tabPassWordLayout = (LinearLayout) findViewById(R.id.tabPassWordLayout);// 切换到密码登录Layout
		verificationTV = (TextView) findViewById(R.id.verificationTV); // 验证码TV
		passWordLoginLayout = (LinearLayout) findViewById(R.id.passWordLoginLayout); // 密码登录Layout
		verificationLoginLayout = (LinearLayout) findViewById(R.id.verificationLoginLayout); // 验证码登录Layout
		loginLinearLayout = (LinearLayout) findViewById(R.id.loginLinearLayout);
		loginHeadLinearLayout = (LinearLayout) findViewById(R.id.loginHeadLinearLayout);// 页面最顶层Layout
		loginBut = (Button) findViewById(R.id.loginBut); // 登录按钮
		verificationLoginBut = (Button) findViewById(R.id.verificationLoginBut); // 登录按钮
		titleTV = (TextView) findViewById(R.id.titleTV); // 标题
		registeredTV = (TextView) findViewById(R.id.registeredTV); // 注册
		forgetPass = (TextView) findViewById(R.id.forgetPass); // 忘记密码
		passwordET = (EditText) findViewById(R.id.passwordET); // 密码
		usernameET = (EditText) findViewById(R.id.usernameET); // 用户名
		visualImg = (ImageView) findViewById(R.id.visualImg); // 是否可见密码类型
		spinnerImg = (ImageView) findViewById(R.id.spinnerImg); // 用户名下拉类型
		usernameLayout = (LinearLayout) findViewById(R.id.usernameLayout); // usernamelayout

		loginHeadLinearLayout.setVisibility(View.VISIBLE);
		// Each view gets its own MyButtonListener, which routes by view id. The
		// NoDoubleClickListener base decides when onNoDoubleClick is actually called.
		spinnerImg.setOnClickListener(new MyButtonListener());
		tabVerificationLayout.setOnClickListener(new MyButtonListener());
		tabPassWordLayout.setOnClickListener(new MyButtonListener());
		verificationTV.setOnClickListener(new MyButtonListener());
		loginBut.setOnClickListener(new MyButtonListener());
		verificationLoginBut.setOnClickListener(new MyButtonListener());
		registeredTV.setOnClickListener(new MyButtonListener());
		forgetPass.setOnClickListener(new MyButtonListener());
		visualImg.setOnClickListener(new MyButtonListener());
		// One watcher serves all four fields; on every change it re-checks only the pair belonging
		// to the current mode.
		usernameET.addTextChangedListener(usernameWatcherBut);
		passwordET.addTextChangedListener(usernameWatcherBut);
		verificationNumberET.addTextChangedListener(usernameWatcherBut);
		verificationET.addTextChangedListener(usernameWatcherBut);
		// The watcher fires only on edits, so the starting enabled state of both buttons is set
		// here from the initial field contents.
		if (usernameET.getText().toString().trim().equals("") || passwordET.getText().toString().trim().equals("")) {
			loginBut.setEnabled(false);
			loginBut.setBackgroundResource(R.drawable.but_login_forbid);
		}
		if (verificationNumberET.getText().toString().trim().equals("")
				| verificationET.getText().toString().trim().equals("")) {
			verificationLoginBut.setEnabled(false);
			verificationLoginBut.setBackgroundResource(R.drawable.but_login_forbid);
		}

		// The "username" key holds a comma-separated list of names (onResume splits it). The
		// dropdown arrow is shown only when that list is non-empty.
		SharedPreferences sp = MyApplication.getInstance().getSharedPreferences("usernamelist", Context.MODE_PRIVATE);
		String str = sp.getString("username", "");
		if (str != null && str.length() > 0) {
			spinnerImg.setVisibility(View.VISIBLE);
		} else
			spinnerImg.setVisibility(View.INVISIBLE);

	}

	/**
	 * 获取二维码串接口
	 */
	private void getQrcodeCode() {
		// Second step of the login chain, run after sign-in succeeds. It reads the account stored
		// by the sign-in step and passes its token and user name to QrcodeInfo.
		AccountBean accountBean = AccountDBTask.getAccountBean();
		if (accountBean != null) {
			String token = accountBean.getAccessToken();
			String username = accountBean.getUser().getUserName();
			final QrcodeInfo qrcodeInfo = new QrcodeInfo(this, token, username);
			qrcodeInfo.requestQrcode();
			qrcodeInfo.setOnTestListening(new OnCompleteListening() {

				@Override
				public void TestListening(int type) {
					// Success continues to the ticket request, which closes the dialog itself; any
					// other result ends the chain here.
					if (type == qrcodeInfo.ONSUCCESS) {
						getTicketsInfo();
					} else {
						closeProgressDialog();
					}
				}

			});
		}
	}

	/**
	 * 获取用户未观看演出票
	 * 
	 */
	private void getTicketsInfo() {
		// Last step of the login chain. The account is final so the callback can read its
		// activation flag.
		final AccountBean accountBean = AccountDBTask.getAccountBean();
		if (accountBean != null) {
			String token = accountBean.getAccessToken();
			final TicketsInfo ticketsInfo = new TicketsInfo(this, token);
			ticketsInfo.requestTicketsInfo();
			ticketsInfo.setOnTestListening(new OnCompleteListening() {

				@Override
				public void TestListening(int type) {
					String ticketMsg = ticketsInfo.getResultMsg();
					String seates = ticketsInfo.getResultSeates();
					String ticketShowId = ticketsInfo.getResultShowid();
					String is_seat = ticketsInfo.getResultIs_seat_exist();
					String showinfo_status = ticketsInfo.getResultShowinfo_status();
					// Ticket data is saved only when the split message has at least 3 parts; a
					// shorter result is just logged. Navigation still goes ahead whenever the
					// request succeeded.
					String[] strmsgs = Tool.getSplitMsg(ticketMsg);
					if (type == ticketsInfo.ONSUCCESS && strmsgs != null) {
						if (strmsgs.length >= 3) {
							TicketsInfoBean ticketsInfoBean = TicketsInfoSP.getTicketsInfoBean();
							ticketsInfoBean.setTicketsName(ticketMsg);
							ticketsInfoBean.setIsSeatExist(is_seat);
							ticketsInfoBean.setSeats(seates);
							ticketsInfoBean.setIsShowInfoStatus(showinfo_status);
							ticketsInfoBean.setShowId(ticketShowId);
							TicketsInfoSP.addOrUpdateTicketsInfo(ticketsInfoBean);

						} else {
							Log.e("获取用户未观看演出票接口", "返回的data长度不足");
						}
						// Finishing every tracked main and tab activity before opening the tab
						// screen leaves only the fresh one in the back stack.
						for (int i = 0; i < AppConstants.m_MainActivity.size(); i++) {
							AppConstants.m_MainActivity.get(i).finish();
						}

						for (int i = 0; i < AppConstants.m_TabMainActivity.size(); i++) {
							AppConstants.m_TabMainActivity.get(i).finish();
						}
						Intent tabIntent = new Intent();
						UiJump.TabMainHeaderGo(LoginActivity.this, tabIntent, "default", 2);
						// Only after a phone-code login: if the account's activation flag is "0",
						// MainActivity is also opened on the URL configured under "setpwd".
						if (isVerficationActivity) {
							if (accountBean.getUser().getIsActivation().equals("0")) {
								Intent intent = new Intent();
								intent.setClass(LoginActivity.this, MainActivity.class);
								intent.putExtra("isMainTab", false);
								intent.putExtra("headerType", "default");
								intent.putExtra("footerType", "visiable");
								intent.putExtra("url", ConfigProvider.getConfigUrl("setpwd"));
								startActivity(intent);
							}
						}
					}

					// Runs for both success and failure, so the dialog opened by
					// showProgressDialog is always dismissed once the ticket request answers.
					closeProgressDialog();

				}

			});
		}

	}

	/**
	 * Copies the list into an array after removing the first empty string only, and returns null
	 * for an empty list. For example, ["a","","b",""] becomes ["a","b",""]. The passed list is
	 * modified.
	 */
	private String[] getTicketInfo(ArrayList<String> arrayList) {
		if (arrayList.size() != 0) {
			if (arrayList.contains("")) {
				arrayList.remove("");
			}
			String[] temArr = new String[arrayList.size()];
			for (int i = 0; i < arrayList.size(); i++) {
				temArr[i] = arrayList.get(i);
			}
			return temArr;
		}
		return null;

	}

	/**
	 * 显示进度条
	 */
	private void showProgressDialog() {
		if (this != null)
			LoaddingDialog.createProgressDialog(this, "");
	}

	/**
	 * 取消进度条提示
	 */
	private void closeProgressDialog() {
		LoaddingDialog.removeLoddingDialog();
	}

	/**
	 * 密码登录接口
	 */
	private void login() {
		// The dialog opens before the request. Success hands on to getQrcodeCode and failure
		// closes it. Both fields are trimmed before sending.
		showProgressDialog();
		final SignIn signIn = new SignIn(this, usernameET.getText().toString().trim(),
				passwordET.getText().toString().trim());
		signIn.signIn();
		signIn.setOnTestListening(new OnCompleteListening() {

			@Override
			public void TestListening(int type) {
				if (type == signIn.ONSUCCESS) {
					getQrcodeCode();
				} else {
					closeProgressDialog();
				}
			}

		});
	}

	/**
	 * 手机验证码登录接口登录
	 */
	private void verificationLogin() {
		// Same flow as login(), but it sends the trimmed phone number and code through
		// QuickloginData.
		showProgressDialog();
		final QuickloginData quickloginData = new QuickloginData(this, verificationNumberET.getText().toString().trim(),
				verificationET.getText().toString().trim());
		quickloginData.signIn();
		quickloginData.setOnTestListening(new OnCompleteListening() {

			@Override
			public void TestListening(int type) {
				if (type == quickloginData.ONSUCCESS) {
					getQrcodeCode();
				} else {
					closeProgressDialog();
				}
			}

		});
	}

	/**
	 * 获取验证码接口
	 */
	private void getVerification() {
		// On success the countdown starts and the code button stays disabled. On failure the
		// button is re-enabled without touching its label.
		showProgressDialog();
		final VerificationInfoData verificationInfoData = new VerificationInfoData(this,
				verificationNumberET.getText().toString().trim());
		verificationInfoData.requestVerificationCode();
		verificationInfoData.setOnTestListening(new OnCompleteListening() {

			@Override
			public void TestListening(int type) {
				if (type == verificationInfoData.ONSUCCESS) {
					// First tick after 1 s, then one each second. Starting from 120, the label
					// shows 119 after 1 s, and the 120th tick cancels the task and restores the
					// button.
					AppConstants.verificationTimer.schedule(timeout, 1 * 1000, 1 * 1000);
					closeProgressDialog();
				} else {
					verificationTV.setEnabled(true);
					verificationTV.setBackgroundResource(R.drawable.but_login);
					closeProgressDialog();
				}
			}

		});

	}

	/**
	 * Handles every clickable view by id. Only the two login cases return early; every other case
	 * ends with break.
	 */
	private class MyButtonListener extends NoDoubleClickListener {
		@Override
		public void onNoDoubleClick(View view) {
			switch (view.getId()) {
			case R.id.tabVerificationLayout: // 切换验证码登录
				// INVISIBLE keeps the tab underline's space, while GONE collapses the inactive
				// form. Button enabled states are left as the watcher last set them.
				isVerficationActivity = true;
				verificationView.setVisibility(View.VISIBLE);
				passWordView.setVisibility(View.INVISIBLE);
				verificationLoginLayout.setVisibility(View.VISIBLE);
				passWordLoginLayout.setVisibility(View.GONE);
				verificationLoginBut.setVisibility(View.VISIBLE);
				loginBut.setVisibility(View.GONE);
				break;
			case R.id.tabPassWordLayout: // 切换密码登录
				isVerficationActivity = false;
				passWordView.setVisibility(View.VISIBLE);
				verificationView.setVisibility(View.INVISIBLE);
				passWordLoginLayout.setVisibility(View.VISIBLE);
				verificationLoginLayout.setVisibility(View.GONE);
				loginBut.setVisibility(View.VISIBLE);
				verificationLoginBut.setVisibility(View.GONE);
				break;
			case R.id.verificationTV: // 获取验证码
				// The keyboard is hidden first; if offline or the phone field is blank after
				// trimming, the tap does nothing more.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null)
					imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
				if (NetWorkUtil.isNetConnected(LoginActivity.this)) {
					if (verificationNumberET.getText().toString().trim().length() > 0) {
						verificationTV.setEnabled(false);
						verificationTV.setBackgroundResource(R.drawable.but_login_forbid);
						// The Timer lives in AppConstants and is created lazily, so all requests
						// share it. Timer(true) runs it on a daemon thread.
						if (AppConstants.verificationTimer == null)
							AppConstants.verificationTimer = new Timer(true);
						if (timeout != null)
							timeout.cancel();
						timeout = new TimeOutTask();
						// The count is reset before the request, so a new request after an earlier
						// one starts again from 120.
						verificationTime = 120;
						getVerification();

					}
				}
				break;
			case R.id.spinnerImg:
				UserPopWindow.initPopWindow(LoginActivity.this, usernameET, usernameLayout, spinnerImg);
				break;
			case R.id.visualImg:
				if (!isChecked) {
					// HideReturnsTransformationMethod shows the text plainly;
					// PasswordTransformationMethod masks it again.
					passwordET.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					visualImg.setImageResource(R.drawable.visual_icon);
					isChecked = true;
				} else {
					passwordET.setTransformationMethod(PasswordTransformationMethod.getInstance());
					visualImg.setImageResource(R.drawable.invisible_icon);
					isChecked = false;
				}
				// Keeps the cursor at the end of the password after the display change.
				passwordET.setSelection(passwordET.getText().length());
				break;
			case R.id.forgetPass: // 忘记密码
				Intent intentpwd = new Intent();
				intentpwd.setClass(LoginActivity.this, MainActivity.class);
				intentpwd.putExtra("isMainTab", false);
				intentpwd.putExtra("headerType", "default");
				intentpwd.putExtra("footerType", "visiable");
				intentpwd.putExtra("titleStr", "找回密码");
				intentpwd.putExtra("url", ConfigProvider.getConfigUrl("retrievepwd"));
				startActivity(intentpwd);
				break;
			case R.id.loginBut:
				// Returns silently when offline or when either field is empty as judged by
				// Tool.isEmptyString.
				if (!NetWorkUtil.isNetConnected(LoginActivity.this)
						|| Tool.isEmptyString(usernameET.getText().toString())
						|| Tool.isEmptyString(passwordET.getText().toString()))
					return;
				/**
				 * 隐藏键盘
				 */
				View view1 = getWindow().peekDecorView();
				if (view1 != null) {
					InputMethodManager inputmanger1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputmanger1.hideSoftInputFromWindow(view1.getWindowToken(), 0);
				}
				// If config has not been read yet, it is loaded first and login runs only on
				// ONSUCCESS; an ONFAILURE result leaves the screen as it is.
				if (!AppConstants.isReadConfig) {
					final InitConfigData initConfigTask = new InitConfigData(LoginActivity.this);
					initConfigTask.start();
					initConfigTask.setOnTestListening(new OnCompleteListening() {

						@Override
						public void TestListening(int type) {
							if (type == initConfigTask.ONFAILURE) {
							} else if (type == initConfigTask.ONSUCCESS) {
								login();
							}

						}
					});
				} else {
					login();
				}
				break;
			case R.id.verificationLoginBut:
				if (!NetWorkUtil.isNetConnected(LoginActivity.this)
						|| Tool.isEmptyString(verificationNumberET.getText().toString())
						|| Tool.isEmptyString(verificationET.getText().toString()))
					return;
				/**
				 * 隐藏键盘
				 */
				View view2 = getWindow().peekDecorView();
				if (view2 != null) {
					InputMethodManager inputmanger2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputmanger2.hideSoftInputFromWindow(view2.getWindowToken(), 0);
				}
				// Same config-first gate as the password button, ending in verificationLogin.
				if (!AppConstants.isReadConfig) {
					final InitConfigData initConfigTask = new InitConfigData(LoginActivity.this);
					initConfigTask.start();
					initConfigTask.setOnTestListening(new OnCompleteListening() {

						@Override
						public void TestListening(int type) {
							if (type == initConfigTask.ONFAILURE) {
							} else if (type == initConfigTask.ONSUCCESS) {
								verificationLogin();
							}

						}
					});
				} else {
					verificationLogin();
				}
				break;
			case R.id.registeredTV: // 注册
				Intent intentReg = new Intent();
				intentReg.setClass(LoginActivity.this, MainActivity.class);
				intentReg.putExtra("isMainTab", false);
				intentReg.putExtra("headerType", "default");
				intentReg.putExtra("footerType", "visiable");
				intentReg.putExtra("titleStr", "注册");
				intentReg.putExtra("url", ConfigProvider.getConfigUrl("reg"));
				startActivity(intentReg);
				break;
			default:
				break;
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here, so this activity never closes through the default Back
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ToQuitTheApp();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	/**
	 * Created on the main thread, so the message delayed in ToQuitTheApp arrives there and disarms
	 * the double-press check.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	/**
	 * 连按两次返回键退出应用
	 */
	private void ToQuitTheApp() {
		// Second press: commit writes "signoutFromBack" synchronously before System.exit, then
		// every tracked activity and this one are finished, and the home screen is launched before
		// the process ends.
		if (isExit) {
			SharedPreferences sharedPreferences = getSharedPreferences(AppConstants.USER_INFO, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean("signoutFromBack", true);
			editor.commit();
			for (int i = 0; i < AppConstants.m_MainActivity.size(); i++) {
				AppConstants.m_MainActivity.get(i).finish();
			}

			for (int i = 0; i < AppConstants.m_TabMainActivity.size(); i++) {
				AppConstants.m_TabMainActivity.get(i).finish();
			}
			isExit = false;
			finish();
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			LoginActivity.this.startActivity(intent);
			System.exit(0);
		} else {
			isExit = true;
			// Example: a press at 0 s arms isExit, and a press at 2 s exits. At 3 s the message
			// clears the flag, so a press at 4 s only arms it again.
			mHandler.sendEmptyMessageDelayed(0, 3000);
		}
	}

	/**
	 * 密码登录EditText Watcher监听器
	 */
	private TextWatcher usernameWatcherBut = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Enables the button only when both fields of the current mode are non-blank after
			// trimming, and swaps its background to match.
			if (isVerficationActivity) {
				if (verificationNumberET.getText().toString().trim().length() > 0
						&& verificationET.getText().toString().trim().length() > 0) {
					verificationLoginBut.setEnabled(true);
					verificationLoginBut.setBackgroundResource(R.drawable.but_login);
				} else {
					verificationLoginBut.setEnabled(false);
					verificationLoginBut.setBackgroundResource(R.drawable.but_login_forbid);
				}
			} else {
				if (usernameET.getText().toString().trim().length() > 0
						&& passwordET.getText().toString().trim().length() > 0) {
					loginBut.setEnabled(true);
					loginBut.setBackgroundResource(R.drawable.but_login);
				} else {
					loginBut.setEnabled(false);
					loginBut.setBackgroundResource(R.drawable.but_login_forbid);
				}

			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Runs on the Timer thread, so it only posts what=1 to verificationHandler, which updates
	 * views on the main thread.
	 */
	class TimeOutTask extends TimerTask {
		@Override
		public void run() {
			Message message = new Message();
			message.what = 1;
			verificationHandler.sendMessage(message);
		}
	}

	final Handler verificationHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Decrements first, then checks: at count 1 the next tick reaches 0, cancels the
				// task and resets the label.
				verificationTime--;
				if (verificationTime < 1) {
					timeout.cancel(); // the countdown is over
					verificationTV.setText("获取验证码");
					verificationTV.setEnabled(true);
					verificationTV.setBackgroundResource(R.drawable.but_login);
				} else {
					verificationTV.setText(verificationTime + " S后重新获取");
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();

		// Each resume shows the dropdown arrow when names are saved and fills the username with
		// the first saved name, replacing any typed text. For example, "a,b" gives "a".
		SharedPreferences sp = MyApplication.getInstance().getSharedPreferences("usernamelist", Context.MODE_PRIVATE);
		if (sp == null || spinnerImg == null) {
			return;
		}
		String str = sp.getString("username", "");
		if (str != null && str.length() > 0) {
			spinnerImg.setVisibility(View.VISIBLE);
			if (usernameET != null) {
				String[] strs = str.split(",");
				usernameET.setText(strs[0]);
				usernameET.setSelection(usernameET.length());
			}
		} else
			spinnerImg.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses any open dialog and cancels the countdown task, so the shared Timer stops
		// posting to this activity's handler. The Timer itself stays in AppConstants.
		LoaddingDialog.removeLoddingDialog();
		if (timeout != null)
			timeout.cancel();
	}
}
