/*
 * Stand-in for the Umeng social share SDK (no registry serves it), whose share goes to Android's
 * own share chooser (ACTION_SEND): the share configuration. The chooser lists whatever apps are
 * installed, so removing a platform changes nothing.
 */
package com.umeng.socialize.bean;

public class SocializeConfig {

	/**
	 * Does nothing, unlike Umeng's share board.
	 */
	public void removePlatform(SHARE_MEDIA... platforms) {
	}
}
