/*
 * Stand-in for the Umeng social share SDK (no registry serves it), whose share goes to Android's
 * own share chooser (ACTION_SEND): the QZoneSsoHandler platform handler.
 */
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler extends UMSsoHandler {

	/**
	 * App id and key are ignored.
	 */
	public QZoneSsoHandler(Activity activity, String appId, String appKey) {
	}
}
