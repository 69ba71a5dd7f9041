/*
 * Sends the sign-out request asynchronously through HttpUtil and reports the result to a listener
 * set with setOnTestListening. A reply with HTTP 200, a body and JSON code "1" makes sendPush
 * report the push change and delete the stored account and user, after which ONSUCCESS is
 * signalled. Transport failures, non-200 replies and empty replies signal ONFAILURE; a JSON code
 * other than "1", or a parse error, signals nothing. sendPush can also be called by itself to do
 * only the local part.
 */
package cn.prilatix.mstapp.custom;

import android.app.Activity;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.prilatix.mstapp.interfaces.OnCompleteListening;
import cn.prilatix.mstapp.kit.AppConstants;
import cn.prilatix.mstapp.kit.ConfigProvider;
import cn.prilatix.mstapp.kit.HttpUtil;
import cn.prilatix.mstapp.kit.MyAsyncTask;
import cn.prilatix.mstapp.kit.Tool;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.net.URLEncoder;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONObject;

public class SignOuts implements OnCompleteListening{
	public final int ONSUCCESS = 0;
	public final int ONFAILURE = 1;
	public final int ONSUCCESS2 = 2;

	/**
	 * Gets ONSUCCESS or ONFAILURE; the class's own TestListening is empty, so results reach only
	 * the listener set here.
	 */
	OnCompleteListening mOnTestListening = null;

	private Activity m_activity;

	public SignOuts(Activity desActivity) {
		this.m_activity = desActivity;
	}

	public void signOut() {
		String url = ConfigProvider.getConfigUrl("userout");
		AccountBean account = AccountDBTask.getAccountBean();

		RequestParams params = new RequestParams();
		if (account != null && account.getUser() != null) {
			String accessToken = account.getAccessToken();
			String username = account.getUser().getUserName();
			params.put("usertoken", accessToken);
			params.put("username", URLEncoder.encode(Tool.encryptBase64(username)));
		}

		HttpUtil.post(url, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int responseCode,
                                          Header[] headers, byte[] dataBytes, Throwable error) {
						if (mOnTestListening != null) {
							mOnTestListening.TestListening(ONFAILURE);
						}
					}

					@Override
					public void onSuccess(int responseCode,
						 Header[] headers, byte[] dataBytes) {
						if (responseCode == 200 && dataBytes != null) {
							// Reset on every 200 reply that has a body, before the code is
							// checked.
							AppConstants.position = 0;
							try {
								String result = new String(dataBytes, "UTF-8");
								if (result != null && result.contains("{")) {
									JSONObject obj = new JSONObject(result);
									String[] status = new String[4];
									status[0] = obj.optString("code");
									if (obj.optString("code").equals("1")) {
										// Local data is cleared before ONSUCCESS is sent, so the
										// listener already sees the user signed out.
										sendPush(status[0]);
										if (mOnTestListening != null) {
											mOnTestListening.TestListening(ONSUCCESS);
										}
									} else {
										// The message goes into a local array that is never
										// returned, so a rejected sign-out reaches no listener.
										status[1] = obj.optString("message");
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

	public void sendPush(String data) {
		String regId;
		AccountBean account = AccountDBTask.getAccountBean();
		if (account != null) {
			account.getAccessToken();
			// Nothing happens unless the argument is exactly "1"; with no stored account the call
			// does nothing at all.
			if (data.equals("1")) {
				regId = JPushInterface.getRegistrationID(m_activity);
				if (regId != null && !regId.equals("")) {
					PushTask pushTask;
					UserBean storedUser = UserSPTask.getUserBean();
					if (!storedUser.getUserId().equals("") && storedUser.getUserId().length() > 0) {

						JPushInterface.setAlias(m_activity, "u_android_" + storedUser.getUserName(),
								new TagAliasCallback() {

									@Override
									public void gotResult(int code, String alias, Set<String> tags) {

									}
								});
						pushTask = new PushTask(m_activity, JPushInterface.getRegistrationID(m_activity),
								"u_android_" + storedUser.getUserName(), storedUser.getUserId(), storedUser.getUserName(), "0",
								"1", false);
						Log.e("极光推送", JPushInterface.getRegistrationID(m_activity) + "u_android_" + storedUser.getUserName());
					} else {
						pushTask = new PushTask(m_activity, JPushInterface.getRegistrationID(m_activity), "", "", "",
								"0", "1", false);
					}
					pushTask.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					Log.e("极光推送", "极光推送redId为空");
				}
				AccountDBTask.deleteAccount(account);
				UserSPTask.deleteUser();
			}
		}
	}

	public void setOnTestListening(OnCompleteListening listening) {
		this.mOnTestListening = listening;
	}

	@Override
	public void TestListening(int status) {
		
	}
}
