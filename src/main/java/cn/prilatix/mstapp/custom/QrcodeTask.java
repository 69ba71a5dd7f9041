/*
 * Runs a QR-code sign-in for a username and token in the background while a retained progress
 * dialog is shown. onPreExecute links the dialog to the task and shows it if the activity is still
 * alive. doInBackground calls QrcodeDao.qrcodeIn and, on code "1", copies the new token and its
 * expiry into the stored user. A CustormException is kept in the field e and the task cancels
 * itself; otherwise onPostExecute dismisses the dialog and logs a message picked from the numeric
 * code. Cancelling the dialog cancels the task.
 */
package cn.prilatix.mstapp.custom;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import cn.prilatix.mstapp.R;
import cn.prilatix.mstapp.kit.MyAsyncTask;
import cn.prilatix.mstapp.kit.ToastUtils;

import java.lang.ref.WeakReference;

public class QrcodeTask extends MyAsyncTask<Void, Void, String[]>{
	/**
	 * Held weakly so the running task does not keep a destroyed activity alive; each UI callback
	 * reads it and skips its UI work when it returns null.
	 */
	private WeakReference<Activity> mActivityWeakReference;
	private ProgressFragment progressFragment;
	/**
	 * Set only when the DAO throws; onCancelled toasts it only when non-null, so a cancel that
	 * came from the dialog shows no toast.
	 */
	private CustormException e;
	private String username;
	private String token;
	private Activity m_activity;
	public QrcodeTask(Activity activity,String username,String token){
		progressFragment = ProgressFragment.newInstance();
		mActivityWeakReference = new WeakReference<Activity>(activity);
		this.username = username;
		this.token = token;
		m_activity = activity;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Registered before the dialog is shown so that a user cancel on the dialog can reach this
		// task through ProgressFragment.onCancel.
		progressFragment.setAsyncTask(QrcodeTask.this);
		Activity activity = mActivityWeakReference.get();
		if(activity != null)
			progressFragment.show(activity.getFragmentManager(), "");
	}
	@Override
	protected String[] doInBackground(Void... params) {
		String[] result = null;
		try {
			QrcodeDao dao = new QrcodeDao(username, token);
			result = dao.qrcodeIn();
			// The DAO result is read by position: index 0 is the status code, where "1" means
			// success, index 1 is the new token and index 2 is its expiry time.
			if(result != null && result[0].equals("1")){
				// Updates the user that is already stored instead of building a new one, so only
				// the token and its expiry change.
				UserBean userBean = UserSPTask.getUserBean();
				userBean.setUsertoken(result[1]);
				userBean.setUsertoken_expiration_time(result[2]);
				UserSPTask.addOrUpdateUser(userBean);
			}
		} catch (CustormException e) {
			this.e = e;
			e.printStackTrace();
			// Cancelled, so onCancelled shows e instead of onPostExecute's timeout text.
			result = null;
			cancel(false);
		}
		return result;
	}
	
	@Override
	protected void onCancelled(String[] result) {
		super.onCancelled(result);
		
		// Dismissed with state loss allowed because this callback can run after the activity has
		// saved its state, when a plain dismiss would throw.
		if(progressFragment != null)
			progressFragment.dismissAllowingStateLoss();
		Activity activity = mActivityWeakReference.get();
		if(activity != null){
			if(e != null)
				ToastUtils.showToast(activity, e.getError());
		}
	}
	
	@Override
	protected void onPostExecute(String[] result) {
		super.onPostExecute(result);
		
		if(progressFragment != null)
			progressFragment.dismissAllowingStateLoss();
		Activity activity = mActivityWeakReference.get();
		if(activity != null){
			// A null result or any code other than "1" is a failure. The timeout string is the
			// default message and is replaced only when the code matches a case below. For
			// example, code 10005 picks its own message, while an unknown code keeps the timeout
			// text.
			if(result == null || !result[0].equals("1")){
				String error = activity.getResources().getString(R.string.timeout);
				if(result!=null){
					switch (Integer.parseInt(result[0])) {
					case 10000:
						error = "\u6267\u884c\u5f02\u5e38\uff0c\u4e00\u822c\u4e3a\u5ba2\u6237\u7aef\u4f20\u53c2\u51fa\u9519";
						break;
					case 10001:
						error = "\u7528\u6237\u4e0d\u5b58\u5728";
						break;
					case 10002:
						error = "\u5bc6\u7801\u9519\u8bef";
						break;
					case 10003:
						error = "\u7528\u6237\u72b6\u6001\u672a\u6fc0\u6d3b";
						break;
					case 10004:
						error = "redis\u4fdd\u5b58\u503c\u9519\u8bef";
						break;
					case 10005:
						error = "\u4ee4\u724c\uff08token\uff09\u9519\u8bef";
						break;
					case 10006:
						error = "\u4e8c\u7ef4\u7801\u5e8f\u5217\u9519\u8bef";
						break;
					case 10007:
						error = "\u9a8c\u7968\u9519\u8bef";
						break;
					case 10008:
						error = "\u7528\u6237\u9000\u51fa\u5931\u8d25";
						break;

					default:
						break;
					}
				}
				// The chosen message is only written to the log here and is not shown to the user.
				Log.e("QrcodeTask", error);
			}
		}
	}
	
	/**
	 * Retained across configuration changes, so the instance and its task reference survive
	 * activity recreation while the task runs.
	 */
	public static class ProgressFragment extends DialogFragment {
		
		private MyAsyncTask asyncTask = null;
		
		public static ProgressFragment newInstance() {
			ProgressFragment f = new ProgressFragment();
			f.setRetainInstance(true);	
			Bundle args = new Bundle();
			f.setArguments(args);
			return f;
		}
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			ProgressDialog dialog = new ProgressDialog(getActivity());
			dialog.setIndeterminate(false);
			dialog.setMessage("");
			
			// Cancelable, so a back press triggers onCancel, which in turn cancels the linked
			// task.
			dialog.setCancelable(true);
			return dialog;
		}
		
		@Override
		public void onCancel(DialogInterface dialog) {
			if(asyncTask != null)
				asyncTask.cancel(true);
			super.onCancel(dialog);
		}
		
		void setAsyncTask(MyAsyncTask asyncTask){
			this.asyncTask = asyncTask;
		}
	}
}
