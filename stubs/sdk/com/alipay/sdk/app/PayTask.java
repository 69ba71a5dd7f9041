/*
 * Stand-in for the Alipay SDK (no registry serves it), a billing stand-in: it takes no payment and
 * answers unpaid, with a resultStatus that is neither 9000 (paid) nor 8000 (being confirmed).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		// A fixed unpaid answer, unlike Alipay's interactive payment.
		return "resultStatus={4000};memo={stand-in: not paid};result={}";
	}
}
