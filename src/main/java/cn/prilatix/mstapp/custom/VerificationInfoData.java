/*
 * Requests an SMS verification code for one username and reports the result to an optional
 * listener. The constructor stores the activity and username, setOnTestListening installs the
 * listener, and requestVerificationCode posts the request. The asynchronous handler sends
 * ONSUCCESS or ONFAILURE to the listener and, when the server rejects the request, also shows a
 * toast chosen from the server's code. The listener must be set before the response arrives, or
 * the result is dropped.
 */
package cn.prilatix.mstapp.custom;

import android.app.Activity;
import android.util.Log;

import cn.prilatix.mstapp.R;
import cn.prilatix.mstapp.interfaces.OnCompleteListening;
import cn.prilatix.mstapp.kit.ConfigProvider;
import cn.prilatix.mstapp.kit.HttpUtil;
import cn.prilatix.mstapp.kit.ToTpEncryption;
import cn.prilatix.mstapp.kit.ToastUtils;
import cn.prilatix.mstapp.kit.Tool;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.net.URLEncoder;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 验证码请求类
 *
 */
public class VerificationInfoData implements OnCompleteListening {
	/**
	 * Status values handed to the listener: 0 for success, 1 for any failure.
	 */
	public final int ONSUCCESS = 0;
	public final int ONFAILURE = 1;

	OnCompleteListening mOnTestListening = null;// 请求结果回调

	private Activity context;
	private String username;

	public VerificationInfoData(Activity context, String username) {
		super();
		this.context = context;
		this.username = username;

	}

	public void requestVerificationCode() {

		String url = ConfigProvider.getConfigUrl("verificationcode");
		RequestParams params = new RequestParams();
		// The username goes through Tool.encryptBase64 and then URLEncoder.encode for "mobile";
		// ttoken is built from the same Tool.encryptBase64 value without the URL encoding.
		params.put("mobile",
				URLEncoder.encode(Tool.encryptBase64(username)));

		params.put("ttoken",
				ToTpEncryption.totpEncode(Tool.encryptBase64(username)));
		
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				if (mOnTestListening != null) {
					mOnTestListening.TestListening(ONFAILURE);
				}
				
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				// A body without '{' reaches no callback, and an exception thrown before a
				// callback leaves the listener silent.
				if (statusCode == 200 && response != null) {

						try {
							String jsonData = new String(response, "UTF-8");

							if (jsonData != null && jsonData.contains("{")) {
								JSONObject json = new JSONObject(
										jsonData);

								String[] result = new String[4];

								result[0] = json.optString("code");

								if (json.optString("code").equals(
										"1")) {

									setInfo(result);

									Log.e("验证码:", "发送成功");
									if (mOnTestListening != null) {
										mOnTestListening
												.TestListening(ONSUCCESS);
									}
									return;
								} else {
									result[1] = json
											.optString("message");
								}

								// Failure is reported before the toast text is chosen, so a set
								// listener hears ONFAILURE even if choosing the text then throws.
								if (mOnTestListening != null) {
									mOnTestListening.TestListening(ONFAILURE);
								}

								String error = context.getResources().getString(
										R.string.timeout);
								// 根据错误码选择提示文字
								if (result != null) {
									// The code string is parsed as an integer. For example, 10003
									// selects the message about sending too often, and an unlisted
									// number keeps the timeout resource text. An empty or
									// non-numeric code makes parseInt throw, and the catch only
									// prints it, so no toast is shown.
									switch (Integer.parseInt(result[0])) {
									case 10001:
										error = "手机号码错误";
										break;
									case 10002:
										error = "发送失败";
										break;
									case 10003:
										error = "发送频繁";
										break;
									case 10005:
										error = "该手机号未注册，请先注册";
										break;
									case 10006:
										error = "发送超过限制";
										break;
									default:
										break;
									}
								}
								ToastUtils.showToast(context, error);
								return;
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

	private void setInfo(String[] result) {

	}

	/**
	 * 设置请求结果回调
	 **/

	public void setOnTestListening(OnCompleteListening onTestListening) {
		this.mOnTestListening = onTestListening;
		
	}

	@Override
	public void TestListening(int obj) {

		
	}
}
