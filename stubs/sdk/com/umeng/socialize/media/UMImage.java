/*
 * Stand-in for the Umeng social share SDK (no registry serves it), whose share goes to Android's
 * own share chooser (ACTION_SEND): a share image (by URL); the chooser is given text only.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage implements UMediaObject {

	/**
	 * The URL is ignored.
	 */
	public UMImage(Context context, String imageUrl) {
	}
}
