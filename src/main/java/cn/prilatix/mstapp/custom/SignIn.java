/*
 * Signs a user in with a username and password through an asynchronous HTTP post and reports the
 * outcome to an optional OnCompleteListening listener. The response handler parses the JSON reply.
 * On code "1", setInfo stores cookies, the user and the account, records the typed name, registers
 * the device for push, clears the first-login flag and sends message 1 to MenuFragment.handler,
 * all before the listener hears ONSUCCESS. A transport error, a non-200 reply or any other code
 * gives ONFAILURE, and a reply carrying a failure code also shows a toast.
 */
package cn.prilatix.mstapp.custom;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.prilatix.mstapp.R;
import cn.prilatix.mstapp.activity.MenuFragment;
import cn.prilatix.mstapp.interfaces.OnCompleteListening;
import cn.prilatix.mstapp.kit.AppConstants;
import cn.prilatix.mstapp.kit.AsyncHttpRequest;
import cn.prilatix.mstapp.kit.ConfigProvider;
import cn.prilatix.mstapp.kit.HttpUtil;
import cn.prilatix.mstapp.kit.MyAsyncTask;
import cn.prilatix.mstapp.kit.StringUtils;
import cn.prilatix.mstapp.kit.ToastUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Set;

import org.apache.http.Header;
import org.json.JSONObject;

public class SignIn implements OnCompleteListening {
	private Activity context;
	private String username;
	private String password;
	public final int ONSUCCESS = 0;
	public final int ONFAILURE = 1;
	OnCompleteListening mOnTestListening = null;

	public SignIn(Activity context, String username, String password) {
		this.context = context;
		this.username = username;
		this.password = password;
	}

	public void signIn() {
		String url = ConfigProvider.getConfigUrl("login_interface");
		RequestParams params = new RequestParams();
		// The username and password are sent as given, unlike the quick-login request and
		// SignInDao, which encode the number.
		params.put("username", username);
		params.put("password", password);
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int code, Header[] headers, byte[] responseBody,
					Throwable error) {
				if (mOnTestListening != null) {
					mOnTestListening.TestListening(ONFAILURE);
				}
			}

			@Override
			public void onSuccess(int code, Header[] headers, byte[] responseBody) {
				// A status other than 200 or a null body is reported as failure even though the
				// call reached onSuccess.
				if (code == 200 && responseBody != null) {
					String jsonData;
					try {
						jsonData = new String(responseBody, "UTF-8");
						if (jsonData != null && jsonData.contains("{")) {
							JSONObject json = new JSONObject(
									jsonData);
							// Slots: 0 is the code, 1 is the user name (or the server message on
							// failure), 2 is the user id, 3 is the key, 4 is iscar, 5 is carno and
							// 6 is isvip. setInfo reads them by position.
							String[] data = new String[7];
							data[0] = json.optString("code");
							if (json.optString("code").equals("1")) {
								JSONObject dataObject = new JSONObject(
										json.optString("data"));
								data[1] = dataObject.optString("username");
								data[2] = dataObject.optString("userid");
								data[3] = dataObject.optString("key");
								data[4] = dataObject.optString("iscar");
								data[5] = dataObject.optString("carno");
								data[6] = dataObject.optString("isvip");
								setInfo(data);
								if (mOnTestListening != null) {
									mOnTestListening.TestListening(ONSUCCESS);
								}
							} else {
								data[1] = json.optString("message");
								if (mOnTestListening != null) {
									mOnTestListening.TestListening(ONFAILURE);
								}
								// The timeout string is the fallback, and only code 0 replaces it
								// with its fixed message; for example, a reply with code "7" keeps
								// the timeout text. A non-numeric code makes parseInt throw into
								// the catch below, so no toast appears.
								String error = context.getResources().getString(R.string.timeout);
								if (data != null)
									switch (Integer.parseInt(data[0])) {
									case 0:
										error = "用户名或密码错误，请重新登录";
										break;

									default:
										break;
									}
								ToastUtils.showToast(context, error);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					if (mOnTestListening != null) {
						mOnTestListening.TestListening(ONFAILURE);
					}
				}
			}
		});
	}

	private void setInfo(String[] data) {
		// http请求生成cookie存入preCookieMap（包括username、key）
		AsyncHttpRequest.preCookieMap.put("key", data[3]);
		// The cookie username is the server-returned name in data[1], not the name the user typed.
		AsyncHttpRequest.preCookieMap.put("username", data[1]);
		final UserBean user = new UserBean();
		user.setUserName(data[1]);
		user.setIscar(data[4]);
		user.setUserId(data[2]);
		user.setCarno(data[5]);
		user.setIsVip(data[6]);
		
			UserSPTask.addOrUpdateUser(user);
			// Passes the typed username, not the server-returned one, to
			// StringUtils.setUserNameList.
			StringUtils.setUserNameList(username);
			AccountBean accountInfo = new AccountBean();
			// The key doubles as the account access token, and no expiry date is set on this path.
			accountInfo.setAccessToken(data[3]);
			accountInfo.setUser(user);
			AccountDBTask.addOrUpdateAccount(accountInfo);
		

		// 本地推送信息
		String registrationID = JPushInterface.getRegistrationID(context);
		// Same push setup as quick login. An empty stored user id registers without an alias and
		// with flag "0"; otherwise, the alias "u_android_" plus the user name is set and sent with
		// flag "1".
		if (registrationID != null && !registrationID.equals("")) {
			final UserBean userBean = UserSPTask.getUserBean();
			PushTask push;
			if (userBean.getUserId().equals("")
					|| userBean.getUserId().length() <= 0) {
				push = new PushTask(context,
						JPushInterface.getRegistrationID(context), "", "", "",
						"0", "1", true);
			} else {
				JPushInterface.setAlias(context, "u_android_"
						+ userBean.getUserName(), new TagAliasCallback() {
					@Override
					public void gotResult(int code, String alias,
							Set<String> tags) {
					}

				});

				push = new PushTask(context,
						JPushInterface.getRegistrationID(context), "u_android_"
								+ userBean.getUserName(), userBean.getUserId(),
						userBean.getUserName(), "1", "1", true);
			}
			push.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR);
		}

		SharedPreferences setting = context.getSharedPreferences(
				AppConstants.APP_INFO, Context.MODE_PRIVATE);
		// Defaults to true when the flag was never written, so the first successful sign-in flips
		// it to false and later sign-ins leave it as it is.
		Boolean user_first = setting.getBoolean("LOGINFIRST", true);
		if (user_first) {// 第一次
			setting.edit().putBoolean("LOGINFIRST", false).commit();
		}
		// Sent after every store above, so whatever the menu handler does on message 1 already
		// sees the saved user.
		MenuFragment.handler.sendEmptyMessage(1);
	}

	@Override
	public void TestListening(int isSucceed) {

	}

	public void setOnTestListening(OnCompleteListening l) {
		this.mOnTestListening = l;
	}
}
