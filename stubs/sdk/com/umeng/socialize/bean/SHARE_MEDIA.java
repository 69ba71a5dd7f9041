/*
 * Stand-in for the Umeng social share SDK (no registry serves it), whose share goes to Android's
 * own share chooser (ACTION_SEND): the platforms the app names.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	/**
	 * Far fewer constants than Umeng's enum.
	 */
	DOUBAN, LAIWANG, YIXIN, YIXIN_CIRCLE
}
