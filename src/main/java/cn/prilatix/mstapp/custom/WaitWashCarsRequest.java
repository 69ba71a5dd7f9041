/*
 * Fetches the number of cars waiting to be washed with a parameterless POST and hands the outcome
 * to an optional listener. The handler stores the count in waitWashCarsNumber before it signals
 * ONSUCCESS, so a listener can read it through getWaitWashCarsNumber inside its callback.
 * setBannerInfo copies that stored count into the WashcarBean that WashcarBeanTask persists.
 */
package cn.prilatix.mstapp.custom;

import cn.prilatix.mstapp.interfaces.OnCompleteListening;
import cn.prilatix.mstapp.kit.ConfigProvider;
import cn.prilatix.mstapp.kit.HttpUtil;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class WaitWashCarsRequest implements OnCompleteListening {
	private String waitWashCarsNumber;

	/**
	 * Listener codes are 0 for success and 1 for failure; this class never sends TOKENPAST (3).
	 */
	public final int ONSUCCESS = 0;
	public final int ONFAILURE = 1;
	public final int TOKENPAST = 3;

	public WaitWashCarsRequest() {

	}

	OnCompleteListening mOnTestListening = null;// 请求结果回调

	public void requestWaitWashCarsNumber() {
		String url = ConfigProvider.getConfigUrl("appointmentinfo_interface");

		HttpUtil.post(url, new AsyncHttpResponseHandler() {

			// Transport failures report ONFAILURE.
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				if (mOnTestListening != null)
					mOnTestListening.TestListening(ONFAILURE);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				// Non-200 or an empty body reports ONFAILURE. A body without "{" reports nothing;
				// unparsable JSON reports ONFAILURE.
				if (statusCode == 200 && response != null) {

					try {
						String jsonData = new String(response, "UTF-8");

						if (jsonData != null && jsonData.contains("{")) {
							JSONObject json = new JSONObject(
									jsonData);

							// Slot 0 holds the code and slot 1 the count; the array only carries
							// these values within this handler.
							String[] result = new String[2];

							result[0] = json.optString("code");

							if (json.optString("code").equals("1")) {
								// On code "1" the "count" field is kept as the waiting number,
								// readable through getWaitWashCarsNumber, before ONSUCCESS fires.
								result[1] = json.optString("count");

								setWaitWashCarsNumber(result[1]);
								
								if (mOnTestListening != null)
									mOnTestListening.TestListening(ONSUCCESS);

							} else {
								if (mOnTestListening != null)
									mOnTestListening.TestListening(ONFAILURE);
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
						return;
					}
					

				}
			}

		});
	}

	/**
	 * 保存广告信息
	 */
	private void setBannerInfo() {
		// Reads the stored bean, puts the current waiting count into its banner image URL field
		// and saves all six fields back, so the other stored values are kept.
		WashcarBean bean = WashcarBeanTask.getWashcarBean();
		bean.setBannerImgUrl(getWaitWashCarsNumber());
		WashcarBeanTask.addOrUpdateWashCar(bean);
	}

	/**
	 * 获取等待洗车数量
	 */
	public String getWaitWashCarsNumber() {
		// Null until a request succeeds; it holds the raw "count" string, not a parsed number.
		return waitWashCarsNumber;
	}

	/**
	 * 设置等待洗车数
	 */
	public void setWaitWashCarsNumber(String waitWashCarsNumber) {
		this.waitWashCarsNumber = waitWashCarsNumber;
	}

	@Override
	public void TestListening(int obj) {

	}

	/**
	 * 设置请求结果回调
	 **/
	public void setOnTestListening(OnCompleteListening onTestListening) {
		this.mOnTestListening = onTestListening;
	}
}
