/*
 * Sends GET or POST requests with HttpURLConnection and returns the response body as a string,
 * turning failures into CustormException. executeNormalTask picks doGet or doPost. Both configure
 * a connection, optionally through a system-property proxy, then call handleResponse.
 * handleResponse reads the body on status 200 and goes through handleError otherwise. readResult
 * and readError close their streams and disconnect in finally, so each connection is used for
 * exactly one request. User-facing messages come from the application's string resources.
 */
package cn.prilatix.mstapp.kit;

import android.text.TextUtils;

import cn.prilatix.mstapp.R;
import cn.prilatix.mstapp.custom.CustormException;
import cn.prilatix.mstapp.custom.MyApplication;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class JavaHttpUtility {
	

	/**
	 * 参数的编码格式
	 */
	private static final String CHARSET = "utf-8";
	
	/**
	 * Milliseconds, as setReadTimeout expects, so 10 seconds; the value is copied into the
	 * per-instance fields below.
	 */
	private static final int READ_TIMEOUT = 10000;
	
	/**
	 *  连接超时时间
	 */
	private static final int CONNECT_TIMEOUT = 10000;

	/**
	 * 内容类型
	 */
	private static final String CONTENT_TYPE = "multipart/form-data";

	private static final String BOUNDARY = UUID.randomUUID().toString(); // 常量分界线
	
	private int  readTimeOut = READ_TIMEOUT;
	
	private int connectTimeout = CONNECT_TIMEOUT;
	
 
	public String executeNormalTask(HttpMethod httpMethod, String url, Map<String, String> param, String cookie) throws CustormException {
		
        String result = "";
        
		// Get_PICTURE_FILE and any other value fall to default and return an empty string without
		// making a request.
		switch(httpMethod) {
		case Post:  
			result = doPost(url, param, cookie);
			break;
        case Get:
        	result = doGet(url, param, cookie);
			break;
        default:
			break;
		}
		
		return result;
		
	}
	
	/**
	 * 处理http链接，返回数据
	 * 
	 * @param httpUrlConnection
	 * @return 正确数据或错误数据
	 */
	private String handleResponse(HttpURLConnection httpUrlConnection) throws CustormException{
		
		int responseCode;
		
		 String errorStr = MyApplication.getInstance().getString(R.string.timeout);

		try {
			// getResponseCode waits for the server's reply. An IOException here, such as a read
			// timeout, disconnects and reports the timeout message.
			responseCode = httpUrlConnection.getResponseCode();
		} catch (IOException e) {
			e.printStackTrace();
			httpUrlConnection.disconnect();
			throw new CustormException(errorStr, e);
		}
		String result = "";
		
		// Only exactly 200 counts as success; other 2xx codes, and redirects that doPost does not
		// follow, go to handleError.
		if (responseCode == HttpURLConnection.HTTP_OK) {
			result = readResult(httpUrlConnection);
		
		}else { 
		//错误
		   result = handleError(httpUrlConnection);
		}

		return result;
	}

	/**
	 * 处理错误数据
	 * 
	 * @param urlConnection
	 * @return 返回错误数据
	 */

	private String handleError(HttpURLConnection urlConnection) throws CustormException{
		String error = readError(urlConnection);
		
		try {
			// For a JSON error body, the text comes from "des", or from "error" when "des" is
			// empty or absent. That text and the integer "result" are thrown as a
			// CustormException. For instance {"result":10001,"des":"x"} throws code 10001,
			// matching ErrorCode.EXPIRED_TOKEN.
			JSONObject json = new JSONObject(error);
			
			String err =  json.optString("des", "");
			
			if (TextUtils.isEmpty(err)){
				err = json.getString("error");
			}
			
			int errCode = json.getInt("result");
			
			CustormException exception = new CustormException();
			exception.setError_code(errCode); 
			exception.setApiError(err);
			
		    throw exception;
		} catch (JSONException e) {
			// A body that is not JSON, or that lacks "result" or a needed "error", ends up here
			// and is returned to the caller as plain text.
			e.printStackTrace();
		}
		
		 return error;
	}

	/**
	 * 读取请求成功返回的数据
	 * 
	 * @param urlConnection
	 * @return 返回数据
	 */
	private String readResult(HttpURLConnection urlConnection) throws CustormException{
		
		InputStream is = null;
		
		BufferedReader buffer = null;
	    String content_encode;
	    
	    MyApplication myApp = MyApplication.getInstance();
	    String errorStr =  myApp.getString(R.string.timeout);
		String unknowHostErrorStr = myApp.getString(R.string.unknown_network_error);
		
        try {
        	is = urlConnection.getInputStream();
			content_encode = urlConnection.getContentEncoding();
			if (!TextUtils.isEmpty(content_encode)){
				// Only the exact value "gzip" is decoded; any other encoding is read as it is.
				if (content_encode.equals("gzip")){
					is = new GZIPInputStream(is);
				}
			}
			// No charset is given, so the bytes are decoded with the platform default.
			buffer = new BufferedReader(new InputStreamReader(is));
			String inputLine = "";
			StringBuffer strBuffer = new StringBuffer();
			while ((inputLine = buffer.readLine()) != null) {
				// readLine drops line terminators, so a multi-line body comes back joined without
				// separators.
				strBuffer.append(inputLine);
			}
			return strBuffer.toString();
			
		} catch (UnknownHostException e) {
			e.printStackTrace();
			throw new CustormException(unknowHostErrorStr,e);
			
		} catch (IOException e) {
			e.printStackTrace();
			
			throw new CustormException(errorStr,e);

		} finally {
			Tool.closeSilently(is);
			Tool.closeSilently(buffer);
			urlConnection.disconnect();
		}
	}

	/**
	 * 读取请求失败返回的数据
	 * 
	 * @param urlConnection
	 * @return 返回错误数据
	 */
	private String readError(HttpURLConnection urlConnection) throws CustormException{
		
		InputStream is = null;
		String content_encode;
		BufferedReader buffer = null;
		String errorStr = MyApplication.getInstance().getString(R.string.timeout);
		
		try {
			is = urlConnection.getErrorStream();
			
			// Without an error stream there is no body to read. errorStr is switched first, so the
			// reported message is the unknown-network one.
			if(is == null){
				
				errorStr = MyApplication.getInstance().getString(R.string.unknown_network_error);
				
				throw new CustormException(errorStr);
			}
			
			content_encode = urlConnection.getContentEncoding();
			if (!TextUtils.isEmpty(content_encode)){
				if (content_encode.equals("gzip")){
					is = new GZIPInputStream(is);
				}
			}
			
			buffer = new BufferedReader(new InputStreamReader(is));
			String inputLine = "";
			StringBuffer strBuilder = new StringBuffer();
			while ((inputLine = buffer.readLine()) != null) {
				strBuilder.append(inputLine);
			}
			
			return strBuilder.toString();
			
		}  catch (IOException e) {
			e.printStackTrace();
			throw new CustormException(errorStr,e);

		} finally {
			Tool.closeSilently(is);
			Tool.closeSilently(buffer);
			urlConnection.disconnect();
		}
	}

	/**
	 * Get Connect
	 * 
	 * @param params
	 * @param urlStr
	 * @param cookie
	 * @return 响应内容
	 */
	public String doGet(String urlStr, Map<String, String> params, String cookie) throws CustormException{
		
		HttpURLConnection urlConnection;

		String errorStr = MyApplication.getInstance().getString(R.string.timeout);

		try {
			StringBuilder urlBuilder = new StringBuilder(urlStr);
			// The "?" is appended unconditionally, followed by the query text Tool.urlMapToString
			// builds from params.
			urlBuilder.append("?").append(Tool.urlMapToString(params));
			 
			URL url = new URL(urlBuilder.toString());
			 
			Proxy proxy = getProxy();
			
			if (proxy != null) {
				urlConnection = (HttpURLConnection) url.openConnection(proxy);
			} else {
				urlConnection = (HttpURLConnection) url.openConnection();
			}
			
			urlConnection.setRequestMethod("GET");		
			
			if (cookie != null && cookie.length() > 0) {
				urlConnection.setRequestProperty("Cookie", cookie);
			}
			
			urlConnection.setDoOutput(false);
			urlConnection.setConnectTimeout(connectTimeout);
			urlConnection.setReadTimeout(readTimeOut);
			
			urlConnection.setRequestProperty("Connection", "Keep-Alive");
			urlConnection.setRequestProperty("Charset", "UTF-8");
			urlConnection.setRequestProperty("Accept-Encoding", "gzip, deflate");
		
			// Request properties must all be set before connect, because HttpURLConnection rejects
			// changes afterwards.
			urlConnection.connect();
		
			return  handleResponse(urlConnection);
		}   catch (IOException e) {
			e.printStackTrace();
			throw new CustormException(errorStr, e);
		}
		 
	}

	/**
	 * Post Connect
	 * @param params
	 * @param urlStr
	 * @param cookie
	 * @return 响应内容
	 */
	public String doPost(String urlStr, Map<String, String> params, String cookie) throws CustormException {

		HttpURLConnection urlConnection;
		String errorStr = MyApplication.getInstance().getString(R.string.timeout);
		
		try {
			URL url = new URL(urlStr);
			Proxy proxy = getProxy();
			
			if (proxy != null) {
				urlConnection = (HttpURLConnection) url.openConnection(proxy);
			} else {
				urlConnection = (HttpURLConnection) url.openConnection();
			}
			
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			urlConnection.setRequestMethod("POST");
			urlConnection.setUseCaches(false);
			urlConnection.setConnectTimeout(connectTimeout);
			urlConnection.setReadTimeout(readTimeOut);
			// Redirects are not followed, so a 3xx reply reaches handleError instead of the
			// target's body.
			urlConnection.setInstanceFollowRedirects(false);
			urlConnection.setRequestProperty("Connection", "Keep-Alive");
			urlConnection.setRequestProperty("Charset", "UTF-8");
			urlConnection.setRequestProperty("Accept-Encoding", "gzip, deflate");
			
			if (cookie != null && cookie.length() > 0) {
				urlConnection.setRequestProperty("Cookie", cookie);
			}
			
			urlConnection.connect();
			// The body is the text Tool.urlMapToString builds from params, encoded with the
			// platform default charset by getBytes(). It must be fully written and closed before
			// handleResponse asks for the status.
			DataOutputStream out = new DataOutputStream(urlConnection.getOutputStream());
			out.write(Tool.urlMapToString(params).getBytes());
			out.flush();
			out.close();	 
		
			return handleResponse(urlConnection);
		}   catch (IOException e) {
			e.printStackTrace();
			throw new CustormException(errorStr, e);
		}
		 
	}

	/**
	 * 获取代理对象
	 * 
	 * @return
	 */
	private static  java.net.Proxy getProxy() {
		String proxyHost = System.getProperty("http.proxyHost");
		String proxyPort = System.getProperty("http.proxyPort");
		java.net.Proxy proxy = null;
		// A proxy is used only when both the host and port properties are non-empty. A non-numeric
		// port makes Integer.valueOf throw NumberFormatException, which the IOException handlers
		// in doGet and doPost do not catch.
		if (!TextUtils.isEmpty(proxyHost) && !TextUtils.isEmpty(proxyPort)) {
			InetSocketAddress sa= new InetSocketAddress(proxyHost, Integer.valueOf(proxyPort));
			proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, sa);
		}
		return proxy;
	}
}
