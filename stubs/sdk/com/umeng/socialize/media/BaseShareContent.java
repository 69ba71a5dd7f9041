/*
 * Stand-in for the Umeng social share SDK (no registry serves it), whose share goes to Android's
 * own share chooser (ACTION_SEND): a platform-specific share content. The chooser takes only the
 * service's share text, so these values are not used.
 */
package com.umeng.socialize.media;

public class BaseShareContent implements UMediaObject {

	/**
	 * These setters store nothing, unlike Umeng's.
	 */
	public void setTitle(String title) {
	}

	public void setShareContent(String shareContent) {
	}

	public void setShareImage(UMImage image) {
	}

	public void setTargetUrl(String targetUrl) {
	}
}
