/*
 * Stand-in for the Umeng social share SDK (no registry serves it), whose share goes to Android's
 * own share chooser (ACTION_SEND): the e-mail platform handler.
 */
package com.umeng.socialize.sso;

public class EmailHandler extends UMSsoHandler {
}
