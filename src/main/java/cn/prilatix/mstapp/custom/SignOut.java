package cn.prilatix.mstapp.custom;

import android.app.Activity;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.prilatix.mstapp.kit.MyAsyncTask;

import java.util.Set;

public class SignOut {

	/**
	 * Signs out locally. The push service is sent flag "0" only when a registration ID exists, but
	 * the stored account and user are always cleared.
	 */
	public static void out(Activity m_activity) {
		// Read before the push work, so the account removed below is the one stored at entry.
		AccountBean account = AccountDBTask.getAccountBean();
		PushTask pushtastk;
		String regId = JPushInterface.getRegistrationID(m_activity);
		if (regId != null && !regId.equals("")) {
			UserBean user123 = UserSPTask.getUserBean();
			if (!user123.getUserId().equals("") && user123.getUserId().length() > 0) {
				JPushInterface.setAlias(m_activity, "u_android_" + user123.getUserName(), new TagAliasCallback() {

					@Override
					public void gotResult(int code, String alias, Set<String> tags) {

					}
				});
				pushtastk = new PushTask(m_activity, JPushInterface.getRegistrationID(m_activity),
						"u_android_" + user123.getUserName(), user123.getUserId(), user123.getUserName(), "0", "1",
						false);
				Log.e("极光推送", JPushInterface.getRegistrationID(m_activity) + "u_android_" + user123.getUserName());
			} else {
				pushtastk = new PushTask(m_activity, JPushInterface.getRegistrationID(m_activity), "", "", "", "0", "1",
						false);
			}
			pushtastk.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			Log.e("极光推送", "极光推送redId为空");
		}
		// Runs even when no registration ID exists.
		AccountDBTask.deleteAccount(account);

		UserSPTask.deleteUser();
	}
}
