/*
 * Stand-in for the Umeng social share SDK (no registry serves it), whose share goes to Android's
 * own share chooser (ACTION_SEND): a platform handler. The chooser lists the installed apps
 * itself, so adding a handler changes nothing.
 */
package com.umeng.socialize.sso;

public abstract class UMSsoHandler {

	/**
	 * Registers nothing, unlike Umeng.
	 */
	public void addToSocialSDK() {
	}
}
