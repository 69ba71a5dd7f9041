/*
 * Signs the current user out on the device alone, with no server request: it reports the alias
 * change through a PushTask, then deletes the stored account and user. It runs on the calling
 * thread, and the local data is deleted whether or not a push registration id exists.
 */
package cn.prilatix.mstapp.custom;

import android.app.Activity;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.prilatix.mstapp.kit.MyAsyncTask;

import java.util.Set;

public class SignOut {

	public static void out(Activity m_activity) {
		AccountBean account = AccountDBTask.getAccountBean();
		PushTask pushTask;
		String regId = JPushInterface.getRegistrationID(m_activity);
		if (regId != null && !regId.equals("")) {
			UserBean storedUser = UserSPTask.getUserBean();
			if (!storedUser.getUserId().equals("") && storedUser.getUserId().length() > 0) {
				JPushInterface.setAlias(m_activity, "u_android_" + storedUser.getUserName(), new TagAliasCallback() {

					@Override
					public void gotResult(int code, String alias, Set<String> tags) {

					}
				});
				// Same arguments as at sign-in, except "0" in place of the first "1" and false for
				// the last flag.
				pushTask = new PushTask(m_activity, JPushInterface.getRegistrationID(m_activity),
						"u_android_" + storedUser.getUserName(), storedUser.getUserId(), storedUser.getUserName(), "0", "1",
						false);
				Log.e("极光推送", JPushInterface.getRegistrationID(m_activity) + "u_android_" + storedUser.getUserName());
			} else {
				pushTask = new PushTask(m_activity, JPushInterface.getRegistrationID(m_activity), "", "", "", "0", "1",
						false);
			}
			pushTask.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			Log.e("极光推送", "极光推送redId为空");
		}
		AccountDBTask.deleteAccount(account);

		UserSPTask.deleteUser();
	}
}
