/*
 * Sends every GET and POST through one static AsyncHttpClient with a 10 s timeout. The calls
 * return at once, and the handler receives the response later. The overridden factory runs each
 * request in a fresh HttpContext rather than the client's own.
 */
package cn.prilatix.mstapp.kit;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * 异步HTTP请求（共用一个AsyncHttpClient）。回调在创建handler的线程（主线程）执行。
 */
public class HttpUtil {

	// Each request gets its own HttpContext: requests running at once overwrote each other's
	// connection in the client's shared one ("Connection has been shut down").
	private static AsyncHttpClient client = new AsyncHttpClient() {
		@Override
		protected com.loopj.android.http.AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client,
				HttpContext httpContext, HttpUriRequest uriRequest, String contentType,
				ResponseHandlerInterface responseHandler, Context context) {
			// The httpContext argument is dropped, so attributes placed in the client's own
			// context are not seen by any request.
			return super.newAsyncHttpRequest(client, new BasicHttpContext(), uriRequest, contentType, responseHandler,
					context);
		}
	};

	static {
		// Milliseconds; loopj applies the value to both connecting and reading.
		client.setTimeout(10000);
	}

	public static void get(String url, AsyncHttpResponseHandler handler) {
		client.get(url, handler);
	}

	/**
	 * params are appended to the URL as a query string.
	 */
	public static void get(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.get(url, params, handler);
	}

	public static void post(String url, AsyncHttpResponseHandler handler) {
		client.post(url, handler);
	}

	/**
	 * params become the request body.
	 */
	public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.post(url, params, handler);
	}
}
