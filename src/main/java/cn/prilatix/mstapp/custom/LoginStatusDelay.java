/*
 * Asks the server to extend the stored user's login session, then reports the result through an
 * OnCompleteListening callback. requestDelay posts the token, user name and app type
 * asynchronously. A reply with code "1" writes the new token_expiration_time into the stored
 * account and reports ONSUCCESS. Any other code, a transport failure, a non-200 status, a null
 * body or an exception reports ONFAILURE.
 */
package cn.prilatix.mstapp.custom;

import android.app.Activity;

import cn.prilatix.mstapp.R;
import cn.prilatix.mstapp.interfaces.OnCompleteListening;
import cn.prilatix.mstapp.kit.ConfigProvider;
import cn.prilatix.mstapp.kit.HttpUtil;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class LoginStatusDelay implements OnCompleteListening {
	public final int ONSUCCESS = 0;
	public final int ONFAILURE = 1;
	private Activity context;
	OnCompleteListening mOnTestListening;

	public LoginStatusDelay(Activity context) {
		mOnTestListening = null;
		this.context = context;
	}

	public void requestDelay() {

		AccountBean bean = AccountDBTask.getAccountBean();
		// Without a stored account and user, no request is sent and the listener is never called.
		if (bean != null && bean.getUser() != null) {

			String url = ConfigProvider.getConfigUrl("userloginstatusdelay");
			RequestParams params = new RequestParams();
			params.put("usertoken", bean.getAccessToken());
			params.put("username", bean.getUser().getUserName());
			// apptype is always "1".
			params.put("apptype", "1");
			HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					if (mOnTestListening != null) {
						mOnTestListening.TestListening(ONFAILURE);
					}
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					if (statusCode == 200 && responseBody != null) {
						String str;
						try {
							str = new String(responseBody, "UTF-8");
							// A body without "{" is not parsed and no listener is called; decode
							// or parse exceptions are printed and report ONFAILURE.
							if (str != null && str.contains("{")) {
								JSONObject json = new JSONObject(str);
								String[] result = new String[4];
								result[0] = json.optString("code");
								// Only the exact string "1" counts as success; a missing code
								// gives "" from optString and takes the failure branch.
								if (json.optString("code").equals("1")) {
									// The account is loaded again here, so the update applies to
									// whatever is stored when the reply arrives.
									AccountBean accountBean = AccountDBTask
											.getAccountBean();
									if (accountBean != null) {
										accountBean.setExpiryDate(json
												.optString("token_expiration_time"));
										//存储数据到数据库
										AccountDBTask.addOrUpdateAccount(accountBean);
									}
									if (mOnTestListening != null) {
										mOnTestListening.TestListening(ONSUCCESS);
									}
								} else {
									// The server message is kept only in the local result array
									// and is not passed to the listener.
									result[1] = json.optString("message");
									if (mOnTestListening != null) {
										mOnTestListening.TestListening(ONFAILURE);
									}
									context.getResources().getString(R.string.timeout);
									if (result != null) {
										switch (Integer.parseInt(result[0])) {
										default:
											break;
										}
									}
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
							if (mOnTestListening != null)
								mOnTestListening.TestListening(ONFAILURE);
						}
					} else {
						if (mOnTestListening != null) {
							mOnTestListening.TestListening(ONFAILURE);
						}
					}
				}
			});
		}
	}

	/** 使用接口的方式回调处理后续操作 */
	public void setOnTestListening(OnCompleteListening e) {
		mOnTestListening = e;
	}

	public void TestListening(int i) {

	}
}
