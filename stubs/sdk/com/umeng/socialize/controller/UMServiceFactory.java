/*
 * Stand-in for the Umeng social share SDK (no registry serves it), whose share goes to Android's
 * own share chooser (ACTION_SEND): hands out the share service.
 */
package com.umeng.socialize.controller;

public class UMServiceFactory {

	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService();
	}
}
