/*
 * Fetches a page off the UI thread with cookies and a user agent applied, then loads the returned
 * HTML into a WebView. startThreadRun starts a plain thread that runs an AsyncHttpRequest and
 * blocks on its result, then posts the request object, URL and body to pageHandler. The handler
 * expires the cookies the request reported, reads the JSON reply, and hands either its responseMsg
 * or an empty page to loadDataWithBaseURL. The base URL and HTML contents are fields, so a failed
 * parse reloads whatever they held before.
 */
package cn.prilatix.mstapp.unit;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import cn.prilatix.mstapp.custom.CustormWebView;
import cn.prilatix.mstapp.kit.AsyncHttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

public class HandlerWebView
{
	private HashMap th_cookieMap = new HashMap();
	private String th_userAgentMessage = null;
	private String th_cookieDomain = null;
	private CustormWebView th_WebView;
	private String th_urlConection;
	private CookieManager th_cookieManager;
	private String th_baseUrl = null;
	private String th_htmlContents = null;
	private WebView th_wv;
	/*初始化*/
	public HandlerWebView(CustormWebView WebView ,String urlConection,HashMap cookieMap,String userAgentMessage,String cookieDomain,CookieManager cookieManager,String baseUrl,String htmlContents,WebView wv)
	{
		// The constructor only stores references; nothing is fetched until startThreadRun is
		// called.
		this.th_WebView = WebView;
		this.th_urlConection = urlConection;
		this.th_cookieMap = cookieMap;
		this.th_userAgentMessage = userAgentMessage;
		this.th_cookieDomain = cookieDomain;
		this.th_cookieManager = cookieManager;
		this.th_baseUrl = baseUrl;
		this.th_htmlContents = htmlContents;
		this.th_wv = wv;
	}
	/**
	 * Starts the one fetch mode ThreadRun handles: flag 0, with the configured URL as the only
	 * param.
	 */
	public void startThreadRun()
	{
		/*默认*/
		ThreadRun(0,this.th_urlConection);
	}
	/**
	 * Each call starts a new thread; for flag 0, params[0] is the URL, and any other flag matches
	 * no case, so the thread ends without doing anything.
	 */
	private void ThreadRun(final int flag,final String ... params)
	{
		new Thread()
		{
			@Override
			public void run() 
			{
				switch(flag)
				{
				case 0:
					AsyncHttpRequest asyncHttp = new AsyncHttpRequest();
					/*设置cookie*/
					asyncHttp.setCookie(th_cookieMap);
					asyncHttp.setCookieDomain(th_cookieDomain);
					asyncHttp.setCookiePath("/");
					/*设置UserAgent*/
					asyncHttp.setUserAgent(th_userAgentMessage);
					try {
						// get() blocks this worker thread, not the UI thread, until the request
						// finishes; on an interrupt or failure the error is only printed, no
						// message is sent and the WebView stays as it was.
						String result = asyncHttp.execute(params[0]).get();
						Message msg = new Message();
						msg.what = 0;
						// The request object itself travels in obj so the handler can read its
						// expired cookies and current host.
						msg.obj = asyncHttp;
						Bundle data = new Bundle();
						data.putString("urlm", params[0]);
						data.putString("result", result);
						msg.setData(data);
						// The Bundle keys urlm and result must match the ones read in
						// handleMessage.
						pageHandler.sendMessage(msg);
					} catch (InterruptedException e) {
						e.printStackTrace();
					} catch (ExecutionException e) {
						e.printStackTrace();
					}
					break;
				}
			}
		}.start();
	}
	
	/**
	 * This Handler binds to the Looper of the thread that constructs HandlerWebView, so building
	 * the object on the UI thread makes handleMessage run there, where WebView calls are allowed.
	 */
	@SuppressLint("HandlerLeak")
	private Handler pageHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch(msg.what)
			{
				case 0:
					Bundle data = msg.getData();
					String urlm = data.getString("urlm");
					String result = data.getString("result");
					AsyncHttpRequest asyncHttp = (AsyncHttpRequest)msg.obj;
					/*删除已过期之cookies*/
					ArrayList<String> expiresCookieStr = asyncHttp.getExpiresCookie();
				  	for(int i = 0;i < expiresCookieStr.size(); i++)
				  	{
				  		// Each expired name is rewritten with the value deleted and a 1970 expiry,
				  		// which makes the cookie manager drop it; for a name sid this gives
				  		// sid=deleted; expires=...; domain= followed by the cookie domain.
				  		String cookieExpiresInfo = expiresCookieStr.get(i).toString()+"=deleted; expires=Thu, 01-Jan-1970 00:00:01 GMT; domain="+th_cookieDomain;
				  		th_cookieManager.setCookie(th_cookieDomain, cookieExpiresInfo);
				  		CookieSyncManager.getInstance().sync(); 
				  		th_cookieManager.getCookie(th_cookieDomain);
				  	}
					try 
					{
						JSONObject jsonObj = new JSONObject(result);
						// A reply without a result key throws into the catch below, the same as
						// unparsable JSON.
						if(jsonObj.getInt("result")!=1)
						{
							
							// Any result other than 1 counts as a network error: the custom view
							// is told the URL and a blank page is loaded.
							th_WebView.networkErrorDone(urlm);
							th_htmlContents = "";
						}
						else
						{
							/*设置baseurl*/
							th_baseUrl = asyncHttp.getCurrentHost();
							// On success the base URL becomes the host the request ended on, so
							// relative links in responseMsg resolve against it.
							th_htmlContents = jsonObj.getString("responseMsg");
						}
					} 
					catch (Exception e)
					{
						e.printStackTrace();
					}
					// Runs for every message, error or not; urlm is passed as the history URL, so
					// back navigation shows the requested address.
					th_wv.loadDataWithBaseURL(th_baseUrl, th_htmlContents, "text/html", "utf-8",urlm);
					break;
			}
		}
	};
}
