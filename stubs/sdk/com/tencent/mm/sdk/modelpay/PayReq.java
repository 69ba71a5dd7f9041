/*
 * Stand-in for the WeChat SDK (no registry serves it), a billing stand-in: the payment request the
 * app fills in; the stand-in IWXAPI never pays it.
 */
package com.tencent.mm.sdk.modelpay;

public class PayReq {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;
	public String sign;
}
