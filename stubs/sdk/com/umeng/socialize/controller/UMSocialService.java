/*
 * Stand-in for the Umeng social share SDK (no registry serves it), whose share goes to Android's
 * own share chooser (ACTION_SEND): openShare sends the share text with Intent.ACTION_SEND through
 * Intent.createChooser, started from the activity. The platform-specific media are not needed by
 * the chooser.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.UMediaObject;

public class UMSocialService {
	private SocializeConfig config = new SocializeConfig();
	private String shareContent;

	UMSocialService() {
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	/**
	 * Ignored, whereas Umeng shares this media.
	 */
	public void setShareMedia(UMediaObject media) {
	}

	/**
	 * Ignores flag and shows Android's chooser instead of Umeng's share board.
	 */
	public void openShare(Activity activity, boolean flag) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareContent);
		activity.startActivity(Intent.createChooser(intent, null));
	}
}
