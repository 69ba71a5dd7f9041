/*
 * Stand-in for the JPush SDK (no registry serves it), acting as the push service: each install
 * gets one registration id, made on first use and kept in SharedPreferences; an alias call is
 * answered through its callback with success (code 0). It names the broadcasts that the app's
 * receiver reads (a tapped notification, a custom message) and their extras.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	private static final String PREFS = "jpush_standin";
	private static final String KEY_REGISTRATION_ID = "registrationId";

	public static String getRegistrationID(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = sp.getString(KEY_REGISTRATION_ID, "");
		// Unlike JPush, which gives an empty id until registered, this makes and saves one on
		// first call.
		if (id.equals("")) {
			id = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString(KEY_REGISTRATION_ID, id).commit();
		}
		return id;
	}

	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		// Answers at once with success, unlike JPush, which replies asynchronously and can fail.
		callback.gotResult(0, alias, null);
	}
}
