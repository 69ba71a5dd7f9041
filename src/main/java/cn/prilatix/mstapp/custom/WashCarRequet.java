/*
 * Downloads store locations and keeps them as four parallel strings of longitudes, latitudes,
 * logos and names, each joined with '|' in the order the stores appear in the response.
 * requestWashCarLong posts the request. The asynchronous handler builds the strings, stores them
 * in the fields and only then sends ONSUCCESS, so the getters are meaningful only after that
 * callback. Every failure path sends ONFAILURE to the optional listener, except a body lacking
 * '{', which reaches no callback.
 */
package cn.prilatix.mstapp.custom;

import cn.prilatix.mstapp.interfaces.OnCompleteListening;
import cn.prilatix.mstapp.kit.ConfigProvider;
import cn.prilatix.mstapp.kit.HttpUtil;
import cn.prilatix.mstapp.kit.Tool;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取洗车坐标
 *
 */
public class WashCarRequet implements OnCompleteListening {

	/**
	 * The n-th '|' segment of each of these four strings belongs to the same store. Values are not
	 * escaped, so a '|' inside a name would add an extra segment.
	 */
	private String longitudeStr;
	private String latitudeStr;
	private String washCarLogoStr;
	private String washCarNameStr;

	public final int ONSUCCESS = 0;
	public final int ONFAILURE = 1;
	public final int TOKENPAST = 3;

	OnCompleteListening mOnTestListening = null;

	public WashCarRequet() {
	}

	/**
	 * 获取洗车坐标
	 */
	public void requestWashCarLong() {
		String url = ConfigProvider.getConfigUrl("storeinfo_interface");
		RequestParams params = new RequestParams();
		params.put("appkey", "YOUR_APP_KEY");

		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				if (mOnTestListening != null)
					mOnTestListening.TestListening(ONFAILURE);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				// Non-200 or an empty body reports ONFAILURE, as do transport failures and parse
				// errors.
				if (statusCode == 200 && response != null) {
					// New buffers are made for each response, so a later request replaces the
					// stored strings rather than extending them.
					StringBuilder longitudeBuffer = new StringBuilder();
					StringBuilder latitudeBuffer = new StringBuilder();
					StringBuilder washCarLogoBuffer = new StringBuilder();
					StringBuilder washCarNameBuffer = new StringBuilder();
					try {
						String jsonData = new String(response, "UTF-8");

						if (jsonData != null && jsonData.contains("{")) {
							JSONObject json = new JSONObject(
									jsonData);

							String[] result = new String[5];

							result[0] = json.optString("code");

							if (json.optString("code").equals("1")) {
								String data = json
										.optString("data");
								// When Tool.getJSONType returns 2, the data is read as an array of
								// stores. Any other result parses it as a single store object, and
								// data that is not an object then throws into the catch.
								if (Tool.getJSONType(data) == 2) {
									JSONArray jsonArray = new JSONArray(
											data);
									for (int position = 0; position < jsonArray
											.length(); position++) {
										JSONObject store = jsonArray
												.getJSONObject(position);

										// optString gives an empty string for a missing key, so a
										// store without a logo still adds an empty segment and
										// keeps the four strings aligned.
										result[1] = store
												.optString("merchants_company_name");

										result[2] = store
												.optString("logo");
										result[3] = store
												.optString("longitude");
										result[4] = store
												.optString("latitude");

										longitudeBuffer
												.append(result[3] + "|");
										latitudeBuffer.append(result[4]
												+ "|");
										washCarLogoBuffer.append(result[2]
												+ "|");
										washCarNameBuffer.append(result[1]
												+ "|");

									}
								} else {
									JSONObject store = new JSONObject(
											data);
									result[1] = store
											.optString("merchants_company_name");

									result[2] = store
											.optString("logo");
									result[3] = store
											.optString("longitude");
									result[4] = store
											.optString("latitude");

									longitudeBuffer.append(result[3] + "|");
									latitudeBuffer.append(result[4] + "|");
									washCarLogoBuffer.append(result[2] + "|");
									washCarNameBuffer.append(result[1] + "|");
								}
								// An empty array leaves the buffers empty, so deleteCharAt(-1)
								// throws and the catch reports ONFAILURE.
								longitudeBuffer.deleteCharAt(longitudeBuffer
										.length() - 1);
								// Removing the last character strips the trailing separator. For
								// example, stores with longitudes 120.1 and 121.2 build
								// "120.1|121.2|", which is stored as "120.1|121.2".
								longitudeStr = longitudeBuffer.toString();
								latitudeBuffer.deleteCharAt(latitudeBuffer
										.length() - 1);
								latitudeStr = latitudeBuffer.toString();

								washCarLogoBuffer
										.deleteCharAt(washCarLogoBuffer
												.length() - 1);
								washCarLogoStr = washCarLogoBuffer.toString();
								washCarNameBuffer
										.deleteCharAt(washCarNameBuffer
												.length() - 1);
								washCarNameStr = washCarNameBuffer.toString();
								// These setters assign the values the fields already hold. The
								// listener is called only after all four fields are in place.
								setLatitudeStr(latitudeStr);
								setLongitudeStr(longitudeStr);
								setWashCarLogoStr(washCarLogoStr);
								setWashCarNameStr(washCarNameStr);
								if (mOnTestListening != null)
									mOnTestListening.TestListening(ONSUCCESS);

							} else {
								// A code other than "1" reports failure and leaves the previous
								// strings untouched.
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

	/**
	 * 获取经度字符串
	 */
	public String getLongitudeStr() {
		// Null before the first successful response; split on '|' to get the values for each
		// store.
		return longitudeStr;
	}

	public void setLongitudeStr(String longitudeStr) {
		this.longitudeStr = longitudeStr;
	}

	public String getLatitudeStr() {
		return latitudeStr;
	}

	public void setLatitudeStr(String latitudeStr) {
		this.latitudeStr = latitudeStr;
	}

	public String getWashCarLogoStr() {
		return washCarLogoStr;
	}

	public void setWashCarLogoStr(String washCarLogoStr) {
		this.washCarLogoStr = washCarLogoStr;
	}

	public String getWashCarNameStr() {
		return washCarNameStr;
	}

	public void setWashCarNameStr(String washCarNameStr) {
		this.washCarNameStr = washCarNameStr;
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
