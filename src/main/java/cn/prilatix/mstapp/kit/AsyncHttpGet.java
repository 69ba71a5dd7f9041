/*
 * Runs one HTTP GET off the main thread and returns the response as a string. For status 200 that
 * string is the body; for another status or some network failures it is a small JSON object with a
 * numeric "result" code and a "responseMsg". Any cookies placed in the shared static list are
 * copied into each new client before the request is sent.
 */
package cn.prilatix.mstapp.kit;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncHttpGet extends AsyncTask<String, String, String> {
	
	/**
	 * Shared by every instance; getHttpClient copies these into each new client, and null means
	 * requests carry no preset cookies.
	 */
	public static List<Cookie> cookies = null;

	/**
	 * params[0] is the URL to fetch; only the first argument is used.
	 */
	protected String doInBackground(String... params) {
		// Starts empty; protocol errors, other I/O failures and unexpected exceptions only print
		// their trace, so in those cases the caller gets this empty string.
		String result = "";
		HttpParams httpParameters = new BasicHttpParams();
		int timeoutConnection = 10000;
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = 10000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		DefaultHttpClient client = getHttpClient(httpParameters);
		HttpGet httpget = new HttpGet(params[0]);
		try {
			HttpResponse response = client.execute(httpget);
			if (response.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(response.getEntity(),
						HTTP.UTF_8);
			} else {
				// A non-200 reply yields JSON with result 0 and the status code, so 404 gives
				// {"result":0,"responseMsg":404}, and the body is not read.
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("result", 0);
				jsonObj.put("responseMsg", response.getStatusLine()
						.getStatusCode());
				result = jsonObj.toString();

			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (UnknownHostException e) {
			// An unknown host here and a refused connection further down both give result 2, so a
			// caller cannot tell them apart by code; connect and socket timeouts give 3 and 4.
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("result", 2);
				jsonObj.put("responseMsg", "Network error");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			result = jsonObj.toString();
			e.printStackTrace();
		} catch (ConnectTimeoutException e) {
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("result", 3);
				jsonObj.put("responseMsg", "connect time out");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			result = jsonObj.toString();
			e.printStackTrace();
		} catch (SocketTimeoutException e) {
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("result", 4);
				jsonObj.put("responseMsg", "socket time out");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			result = jsonObj.toString();
			e.printStackTrace();
		} catch (HttpHostConnectException e) {
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("result", 2);
				jsonObj.put("responseMsg", "connection host refused");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			result = jsonObj.toString();
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}


	/**
	 * Builds a client with the given timeouts and adds each cookie from the static list to its
	 * cookie store; with no list set, the client keeps its own fresh store.
	 */
	public DefaultHttpClient getHttpClient(HttpParams httpParams)
	{
		DefaultHttpClient httpclient = new DefaultHttpClient(httpParams);
		if(cookies != null){
			int size = cookies.size();
			for(int i=0;i<size;i++){
				httpclient.getCookieStore().addCookie(cookies.get(i));
			}
			return httpclient;
		}
		return httpclient;
	}

}
