/*
 * Asynchronous counterpart of QrcodeDao.qrcodeIn, with the same parameters. On code "1" the
 * returned token and expiry are written into the stored UserBean, the result array is kept for
 * getResult() and ONSUCCESS is reported. Other codes store code and message and report ONFAILURE.
 * Transport errors, non-200 statuses, null bodies and exceptions also report ONFAILURE. A body
 * with no "{" reports nothing.
 */
package cn.prilatix.mstapp.custom;

import android.app.Activity;

import cn.prilatix.mstapp.interfaces.OnCompleteListening;
import cn.prilatix.mstapp.kit.ConfigProvider;
import cn.prilatix.mstapp.kit.HttpUtil;
import cn.prilatix.mstapp.kit.Tool;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.net.URLEncoder;

import org.apache.http.Header;
import org.json.JSONObject;

public class QrcodeInfo implements OnCompleteListening {
	private String token;
	private String username;
	/**
	 * Stays null until a reply with a JSON body has been handled.
	 */
	private String[] m_result;
	public final int ONSUCCESS = 0;
	public final int ONFAILURE = 1;
	OnCompleteListening mOnTestListening;

	public QrcodeInfo(Activity context, String token, String username) {
		mOnTestListening = null;
		this.token = token;
		this.username = username;
	}

	public void requestQrcode() {
		String url = ConfigProvider.getConfigUrl("cqrcode");
		RequestParams params = new RequestParams();
		params.put("mobile", URLEncoder.encode(Tool.encryptBase64(username)));
		params.put("usertoken", token);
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
				// Any status other than 200, or a null body, is reported as ONFAILURE.
				if (statusCode == 200 && responseBody != null) {
					String str;
					try {
						str = new String(responseBody, "UTF-8");
						if (str != null && str.contains("{")) {
							JSONObject json = new JSONObject(str);
							String[] result = new String[3];
							result[0] = json.optString("code");
							if (json.optString("code").equals("1")) {
								JSONObject data = new JSONObject(
										json.optString("data"));
								result[1] = data.optString("token");
								result[2] = data.optString("token_expiration_time");
								// The stored user is used directly; if it is null, the exception
								// is caught and ONFAILURE is reported.
								UserBean bean = UserSPTask.getUserBean();
								// result[1] is the new token and result[2] its expiration time,
								// both taken from the data object.
								bean.setUsertoken(result[1]);
								bean.setUsertoken_expiration_time(result[2]);
								UserSPTask.addOrUpdateUser(bean);
								// The result is stored before the listener runs, so getResult()
								// inside the callback already returns the new array.
								setResult(result);
								if (mOnTestListening != null) {
									mOnTestListening.TestListening(ONSUCCESS);
								}
							} else {
								// On failure the array holds the code in [0] and the server
								// message in [1]; [2] stays null.
								result[1] = json.optString("message");
								setResult(result);
								if (mOnTestListening != null) {
									mOnTestListening.TestListening(ONFAILURE);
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

	private void setResult(String[] result) {
		m_result = result;
	}

	/**
	 * Returns null before any reply has arrived or when the last reply was not JSON.
	 */
	public String[] getResult() {
		return m_result;
	}

	/** 使用接口的方式回调处理后续操作 */
	public void setOnTestListening(OnCompleteListening e) {
		mOnTestListening = e;
	}

	public void TestListening(int i) {

	}
}
