/*
 * Stand-in for the Umeng social share SDK (no registry serves it), whose share goes to Android's
 * own share chooser (ACTION_SEND): what setShareMedia takes.
 */
package com.umeng.socialize.media;

public interface UMediaObject {
}
