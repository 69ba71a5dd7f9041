/*
 * Signs out on a background thread. It sends the request through SignOutDao, and only when the
 * server answers code "1" does it report the push change with a PushTask and delete the stored
 * account and user. With no stored account, or when the request throws, it returns the initial
 * one-element array holding null, because result is replaced only when signOut returns. No UI
 * callback is overridden, so this task never shows the nested ProgressFragment.
 */
package cn.prilatix.mstapp.custom;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.prilatix.mstapp.R;
import cn.prilatix.mstapp.kit.MyAsyncTask;

import java.lang.ref.WeakReference;
import java.util.Set;

public class SignOutTask extends MyAsyncTask<Void, Void, String[]> {
	private Activity m_activity;
	private CustormException e;
	private WeakReference<Activity> mActivityWeakReference;
	private String token;

	public SignOutTask(Activity desActivity) {

		m_activity = desActivity;
		mActivityWeakReference = new WeakReference<>(desActivity);
	}

	@Override
	protected String[] doInBackground(Void... params) {
		String[] result = new String[1];
		try {
			AccountBean account = AccountDBTask.getAccountBean();
			if (account != null) {
				String token = account.getAccessToken();
				SignOutDao signoutdao = new SignOutDao(token);
				result = signoutdao.signOut();
				// A null reply or any code other than "1" leaves the stored account and user in
				// place.
				if (result != null && result[0].equals("1")) {

					String regId = JPushInterface.getRegistrationID(m_activity);
					if (regId != null && !regId.equals("")) {
						PushTask pushTask;
						UserBean storedUser = UserSPTask.getUserBean();
						if (!storedUser.getUserId().equals("") && storedUser.getUserId().length() > 0) {

							JPushInterface.setAlias(m_activity, "u_android_" + storedUser.getUserName(),
									new TagAliasCallback() {

										@Override
										public void gotResult(int code, String alias, Set<String> tags) {

										}
									});
							// Same PushTask arguments as SignOut.out: alias, id and name, then
							// "0", "1" and false.
							pushTask = new PushTask(m_activity, JPushInterface.getRegistrationID(m_activity),
									"u_android_" + storedUser.getUserName(), storedUser.getUserId(), storedUser.getUserName(),
									"0", "1", false);
							Log.e("极光推送", JPushInterface.getRegistrationID(m_activity) + "u_android_" + storedUser.getUserName());
						} else {
							pushTask = new PushTask(m_activity, JPushInterface.getRegistrationID(m_activity), "", "",
									"", "0", "1", false);
						}
						pushTask.executeOnExecutor(THREAD_POOL_EXECUTOR);
					} else {
						Log.e("极光推送", "极光推送redId为空");
					}
					AccountDBTask.deleteAccount(account);
					UserSPTask.deleteUser();
				}
			}
		} catch (CustormException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static class ProgressFragment extends DialogFragment {
		/**
		 * Typed as SignInTask, so setAsyncTask accepts only a sign-in task; cancelling the dialog
		 * calls cancel(true) on whichever task was set.
		 */
		private SignInTask asyncTask = null;

		public static ProgressFragment newInstance() {
			ProgressFragment frag = new ProgressFragment();
			frag.setRetainInstance(true);
			Bundle args = new Bundle();
			frag.setArguments(args);
			return frag;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			ProgressDialog dialog = new ProgressDialog(getActivity());
			dialog.setIndeterminate(false);
			dialog.setMessage(getString(R.string.signOut));
			dialog.setCancelable(true);
			return dialog;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			if (asyncTask != null) {
				asyncTask.cancel(true);
			}
			super.onCancel(dialog);
		}

		void setAsyncTask(SignInTask asyncTask) {
			this.asyncTask = asyncTask;
		}
	}
}
