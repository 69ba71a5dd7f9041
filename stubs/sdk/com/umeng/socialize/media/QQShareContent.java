/*
 * Stand-in for the Umeng social share SDK (no registry serves it), whose share goes to Android's
 * own share chooser (ACTION_SEND): the QQShareContent share content.
 */
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
}
