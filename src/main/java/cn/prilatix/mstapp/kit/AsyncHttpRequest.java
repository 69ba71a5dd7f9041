/*
 * Performs one HTTP GET or POST in the background and reports the outcome as a JSON string with a
 * "result" code, a "responseMsg" and a "responseStatus". Before a run, callers choose the method,
 * form data, cookies, cookie domain and path, and user agent through the constructors and setters.
 * doInBackground then builds a client that accepts HTTP and HTTPS, loads this instance's cookies
 * plus those left by earlier GET responses, and sends the request. A GET also reads every
 * Set-Cookie header back into the static preCookieMap, which all instances share, and records the
 * final URL reached.
 */
package cn.prilatix.mstapp.kit;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncHttpRequest extends AsyncTask<String, String, String> {

	public AsyncHttpRequest() {

	}

	/**
	 * The map supplies the form fields for a POST; an instance made with the no-argument
	 * constructor has no form data, so a POST from it ends in the generic catch as result 9.
	 */
	public AsyncHttpRequest(HashMap<String, String> data) {
		mData = data;
	}

	private CookieStore cookieStore;

	/**
	 * Static, so cookies captured from one request are sent by every later request from any
	 * instance until they expire or removeAllCookie clears them.
	 */
	public static HashMap<String, String> preCookieMap = new HashMap<String, String>();// 上一个http请求
																						// 所产生的Cookie

	private ArrayList<String> expiresCookie = new ArrayList<String>();// 过期Cookie，只清空过期Cookie

	/**
	 * Returns the live list of cookie names this instance removed from preCookieMap because a
	 * response marked them expired.
	 */
	public ArrayList<String> getExpiresCookie() {
		return expiresCookie;
	}

	private HashMap<String, String> mData = null;

	private String httpRequestMethod = "get";// request method
	private StringBuilder cookieStr = new StringBuilder();
	private String cookieDomain;
	private String cookiePath = "/";
	private String currentUrl = null;
	private String currentHost = null;
	private String userAgent = null;
	private HashMap<String, String> cookieMap = new HashMap<String, String>();

	public String getCurrentUrl() {
		return currentUrl;
	}

	public String getCurrentHost() {
		return currentHost;
	}

	/**
	 * Each pair is added to the client's store on every run with cookieDomain and cookiePath; a
	 * later value for the same name replaces the earlier one.
	 */
	public void setCookie(String name, String value) {
		cookieMap.put(name, value);
	}

	/**
	 * Takes the caller's map object itself rather than a copy, so later changes the caller makes
	 * to that map are seen by this instance.
	 */
	public void setCookie(HashMap<String, String> hp) {
		cookieMap = hp;
	}

	public void setCookieDomain(String cd) {
		this.cookieDomain = cd;
	}

	public void setCookiePath(String cp) {
		this.cookiePath = cp;
	}

	/**
	 * Clears preCookieMap for every instance, since that map is static; cookies set through
	 * setCookie on this instance are kept.
	 */
	public void removeAllCookie() {
		cookieStr = null;
		preCookieMap.clear();
	}

	public void setUserAgent(String ua) {
		this.userAgent = ua;
	}

	/**
	 * Only an exact lowercase "get" or "post" is accepted; anything else, such as "POST", falls
	 * back to "get".
	 */
	public void setHttpRequestMethod(String type) {
		if (type.equals("get") || type.equals("post"))
			this.httpRequestMethod = type;
		else
			this.httpRequestMethod = "get";
	}

	@SuppressWarnings("unchecked")
	protected String doInBackground(String... params) {
		String result = null;
		HttpParams httpParameters = new BasicHttpParams();
		int timeoutConnection = 10000;
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		int timeoutSocket = 10000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		try {
			// 使用系统默认的证书校验
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
			// 校验主机名
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			// 设置http https支持
			HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
			HttpProtocolParams
					.setContentCharset(httpParameters, HTTP.DEFAULT_CONTENT_CHARSET);
			HttpProtocolParams.setUseExpectContinue(httpParameters, true);
			ConnManagerParams.setTimeout(httpParameters, timeoutConnection);
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutConnection);

			// Registers plain sockets for http on port 80 and the SSL factory above for https on
			// 443, so both URL schemes can be requested.
			SchemeRegistry schReg = new SchemeRegistry();
			schReg.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			schReg.register(new Scheme("https", sf, 443));
			ClientConnectionManager conManager = new ThreadSafeClientConnManager(
					httpParameters, schReg);

			DefaultHttpClient client = new DefaultHttpClient(conManager,
					httpParameters);

			client.getParams().setParameter("http.protocol.cookie-policy",
					CookiePolicy.BROWSER_COMPATIBILITY);

			// Instance cookies are added first and the shared preCookieMap entries after them, so
			// for a name held in both with the same domain and path, the shared value replaces the
			// instance value in the store.
			cookieStore = client.getCookieStore();

			Set<Entry<String, String>> set = cookieMap.entrySet();
			Iterator<Entry<String, String>> iter = set.iterator();
			while (iter.hasNext()) {
				Entry<String, String> entry = iter.next();
				String key = entry.getKey().toString();
				String val = entry.getValue().toString();
				BasicClientCookie cookie = new BasicClientCookie(key, val);
				cookie.setVersion(0);
				cookie.setDomain(cookieDomain);
				cookie.setPath(cookiePath);
				cookieStore.addCookie(cookie);
			}

			if (preCookieMap.size() > 0) {// 上一个http请求 所产生的Cookie
				Set<Entry<String, String>> set1 = preCookieMap.entrySet();
				Iterator<Entry<String, String>> iter1 = set1.iterator();
				if (iter1 == null) {
					return result;
				}
				while (iter1.hasNext()) {
					Entry<String, String> entry = iter1.next();
					if (entry == null) {
						return result;
					}
					// A null key or value becomes an empty string; a cookie captured without '='
					// is stored with a null value and so is sent here with an empty value.
					String key = "";
					if (entry.getKey() != null) {
						key = entry.getKey().toString();
					}
					String val = "";
					if (entry.getValue() != null) {
						val = entry.getValue().toString();
					}
					BasicClientCookie cookie = new BasicClientCookie(key, val);
					cookie.setVersion(0);
					cookie.setDomain(cookieDomain);
					cookie.setPath(cookiePath);
					cookieStore.addCookie(cookie);
				}
			}

			client.setCookieStore(cookieStore);

			if (httpRequestMethod.equals("get")) {

				HttpGet httpget = new HttpGet(params[0]);

				if (userAgent != null) {
					httpget.setHeader("User-Agent", userAgent);
				}

				// A fresh context lets the code read back the last request and target host after
				// execution, and these reflect the final hop when redirects were followed.
				HttpContext context = new BasicHttpContext();
				httpget.getParams().setParameter("http.protocol.cookie-policy",
						CookiePolicy.BROWSER_COMPATIBILITY);
				HttpResponse response = client.execute(httpget, context);

				String returnResult = EntityUtils.toString(response.getEntity(),
						HTTP.UTF_8);

				Header[] headers = response.getAllHeaders();

				HttpUriRequest curReq = (HttpUriRequest) context
						.getAttribute("http.request");
				HttpHost curHost = (HttpHost) context
						.getAttribute("http.target_host");
				currentUrl = (curReq.getURI().isAbsolute() ? curReq.getURI()
						.toString() : (curHost.toURI() + curReq.getURI()));
				currentHost = currentUrl;
				for (int i = 0; i < headers.length; i++) {
					String headerName = headers[i].toString();
					// Header toString reads "Set-Cookie: name=value; ...", so substring(12) drops
					// the 12-character "Set-Cookie: " prefix. Header names match in any case.
					if (headers[i].getName().equalsIgnoreCase("Set-Cookie")) {
						String cookieStr = headerName.toString();
						if (cookieStr != null) {
							cookieStr = cookieStr.substring(12);
							// Attributes are split on ';' and each one on its first '=' only; the
							// first pair gives the cookie name and value, so "sid=a=b; path=/"
							// yields name "sid" and value "a=b".
							String[] cookieAtt = cookieStr.split("[;]");
							String cookieKey = null;
							String cookieValue = null;
							boolean isPutCookie = true;
							for (int j = 0; j < cookieAtt.length; j++) {
								String[] cookieKeyValue = cookieAtt[j]
										.split("[=]", 2); // a value may hold '='
								if (j == 0) {
									cookieKey = cookieKeyValue[0].trim();
									if (cookieKeyValue.length > 1)
										cookieValue = cookieKeyValue[1].trim();

								}
								// Only an attribute named exactly "expires" in lowercase is
								// checked, and a date at or before the current time marks the
								// cookie as expired.
								if (cookieKeyValue[0].toString().trim()
										.equals("expires")) {
									String strTimes = cookieKeyValue[1];
									// English locale lets day and month names parse on any device
									// locale. Dashes are read as spaces, so "01-Jan-1970" and
									// "01 Jan 1970" both parse. A parse failure falls to the generic
									// catch as result 9.
									SimpleDateFormat formatter = new SimpleDateFormat(
											"E, dd MMM yyyy HH:mm:ss z",
											Locale.ENGLISH);
									Date cookieExpireDate = formatter
											.parse(strTimes.replace('-', ' '));
									Date nowDate = new Date();
									if (nowDate.getTime() >= cookieExpireDate
											.getTime()) {
										isPutCookie = false;

									}
								}
							}
							// A live cookie is stored or overwritten in the shared map; an expired
							// one is not stored, and if the map held that name it is removed and
							// added to expiresCookie.
							if (isPutCookie == true)
								preCookieMap.put(cookieKey, cookieValue);
							else {
								if (preCookieMap.get(cookieKey) != null) {
									preCookieMap.remove(cookieKey);
									expiresCookie.add(cookieKey);
								}
							}

						}
					}
				}
				// Status 200 gives result 1; any other status gives result 0, with the body as
				// responseMsg and the status in responseStatus.
				if (response.getStatusLine().getStatusCode() == 200) {
					result = HttpResultData(1, returnResult, 200);
				} else {
					result = HttpResultData(0, returnResult, response.getStatusLine().getStatusCode());
				}
			} else {
				// Sends every mData entry as a UTF-8 URL-encoded form; unlike the GET branch, it
				// sets no User-Agent, reads no Set-Cookie headers and leaves currentUrl and
				// preCookieMap as they were.
				HttpPost post = new HttpPost(params[0]);
				ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
				Iterator<String> it = mData.keySet().iterator();
				while (it.hasNext()) {
					String key = it.next();
					nameValuePair.add(new BasicNameValuePair(key, mData
							.get(key)));
				}

				post.setEntity(new UrlEncodedFormEntity(nameValuePair, HTTP.UTF_8));
				HttpResponse response = client.execute(post);
				StatusLine statusLine = response.getStatusLine();
				// The body is taken as raw bytes and always decoded as UTF-8, whatever charset the
				// response declares.
				byte[] resultByte = EntityUtils.toByteArray(response.getEntity());
				String returnResult = new String(resultByte, HTTP.UTF_8);

				if (statusLine.getStatusCode() == 200) {
					result = HttpResultData(1, returnResult, 200);
				} else {
					result = HttpResultData(0, returnResult, response.getStatusLine().getStatusCode());
				}
			}
		} catch (UnsupportedEncodingException e) {
			// Each failure maps to a fixed code with responseStatus 0: 6 encoding, 7 protocol, 2
			// unknown host, 3 connect timeout, 4 read timeout, 5 host connection failure, 8 other
			// I/O, 9 anything else. The specific catches must stay above IOException, because Java
			// rejects a subclass catch placed after its superclass.
			result = HttpResultData(6, "不支持的编码格式", 0);
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			result = HttpResultData(7, "错误的请求协议", 0);
			e.printStackTrace();// 错误的请求协议
		} catch (UnknownHostException e) {

			result = HttpResultData(2, "未知的主机名", 0);
			e.printStackTrace();
		} catch (ConnectTimeoutException e) {
			result = HttpResultData(3, "连接请求超时，请稍候再试", 0);
			e.printStackTrace();
		} catch (SocketTimeoutException e) {
			result = HttpResultData(4, "服务器响应超时，请稍候再试", 0);
			e.printStackTrace();
		} catch (HttpHostConnectException e) {
			result = HttpResultData(5, "访问网络权限不够", 0);
			e.printStackTrace();
		} catch (IOException e) {
			result = HttpResultData(8, "文件系统异常", 0);
			e.printStackTrace();
		} catch (Exception e) {
			// The message may be null, and then the JSON carries no responseMsg key, because
			// org.json removes a key that is put with null.
			result = HttpResultData(9, e.getMessage(), 0);
			e.printStackTrace();
		}

		return result;
	}
	
	/**
	 * Packs the three values into JSON, so (3, msg, 0) gives
	 * {"result":3,"responseMsg":msg,"responseStatus":0}; the JSONException catch only prints, and
	 * the object built so far is still returned.
	 */
	private String HttpResultData(int returnCode, String responseMsg, int responseStatus){
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("result", returnCode);
			jsonObj.put("responseMsg", responseMsg);
			jsonObj.put("responseStatus", responseStatus);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return jsonObj.toString();
	}

	@Override
	protected void onPostExecute(String result) {
	}

	public void reload() {
	}

}
