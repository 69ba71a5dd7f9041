/*
 * Builds and sends a WeChat Pay request from order fields passed in by the caller, and returns the
 * user to a page after payment. The app id, activity and fallback URL are static, so each
 * construction overwrites them, and the static getReturn methods act on whatever the latest
 * instance stored. A WeChatPay must therefore be constructed before those methods are called.
 */
package cn.prilatix.mstapp.custom;

import android.app.Activity;

import cn.prilatix.mstapp.activity.UiJump;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeChatPay {
	private static String APP_ID;
	private static Activity WeChActivity;

	private IWXAPI api;
	private PayReq req;
	private String appid;
	private String noncestr;
	private String wxpackage;
	private String partnerid;
	private String prepayid;
	private String timestamp;
	private String sign;

	public static String success_url;
	public static String fail_url;
	private static String fallbackUrl;
	
	public WeChatPay(Activity activity,
			String appid, String noncestr, String wxpackage, String partnerid,
			String prepayid, String timestamp, String sign , String fallback) {
		APP_ID = appid;
		WeChActivity = activity;
		this.appid = appid;
		this.noncestr = noncestr;
		this.wxpackage = wxpackage;
		this.partnerid = partnerid;
		this.prepayid = prepayid;
		this.timestamp = timestamp;
		this.sign = sign;
		WeChatPay.fallbackUrl = fallback;
		// The IWXAPI is created and registered with the app id here, before pay can send through
		// it.
		api = WXAPIFactory.createWXAPI(WeChActivity, APP_ID);
		api.registerApp(appid);
		req = new PayReq();
	}

	public void pay() {
		req.appId = appid;
		req.partnerId = partnerid;
		req.prepayId = prepayid;
		req.nonceStr = noncestr;
		req.timeStamp = timestamp;
		req.packageValue = wxpackage;
		req.sign = sign;
		/* 发送请求 */
		api.sendReq(req);
	}

	public boolean isWeixinAvilible() {
		// True only if WeChat is installed and reports that it supports the API.
		return api.isWXAppInstalled() && api.isWXAppSupportAPI();
	}

	public static void getReturn(final Activity UrLActivity,
			String ruturn_url) {
		UiJump.MainGo(UrLActivity, "", ruturn_url, true);
		WeChActivity.finish();
		UrLActivity.finish();
	}
	public static void getReturn2(final Activity UrLActivity,
			String ruturn_url) {
		
		//有自定义跳转地址时优先跳转
		if(fallbackUrl != null && !fallbackUrl.equals("")){
			UiJump.MainGo(UrLActivity, "", fallbackUrl, true);
			WeChActivity.finish();
		}else{
			
			UiJump.MainGo(UrLActivity, "", ruturn_url, true);
			if(WeChActivity != null){
				WeChActivity.finish();
			}
		}
		UrLActivity.finish();

	}
}
