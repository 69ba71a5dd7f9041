/*
 * Stand-in for the WeChat SDK (no registry serves it), a billing stand-in: the app's handle on
 * WeChat. The stand-in from WXAPIFactory reports WeChat as absent and sends no payment.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean sendReq(PayReq req);

	boolean isWXAppInstalled();

	boolean isWXAppSupportAPI();
}
