/*
 * Refreshes the user token off the UI thread while a retained progress dialog is shown.
 * onPreExecute links the ProgressFragment to the task and shows it. doInBackground calls QrcodeDao
 * and, on code "1", writes the new token and its expiration into the stored UserBean.
 * onPostExecute or onCancelled then dismisses the dialog. Cancelling the dialog cancels the task.
 * Non-success codes are logged rather than shown, and only an exception from the request produces
 * a toast.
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

public class GenerateCodeTask extends MyAsyncTask<Void, Void, String[]>{
	/**
	 * A weak reference means the task does not keep the activity alive; each callback skips UI
	 * work when it has been cleared.
	 */
	private WeakReference<Activity> mActivityWeakReference;
	private ProgressFragment progressFragment = ProgressFragment.newInstance();
	/**
	 * Set on the background thread and read in onCancelled. It is null when the user cancelled the
	 * dialog, so no toast appears then.
	 */
	private CustormException e;
	private String username,token;
	private Activity m_activity;
	
	public GenerateCodeTask(Activity activity,String username,String token){
		mActivityWeakReference = new WeakReference<Activity>(activity);
		this.username = username;
		this.token = token;
		m_activity = activity;
	}
	
	//指令执行之前，UI线程执行
	@Override
	protected void onPreExecute(){
		super.onPreExecute();
		progressFragment.setAsyncTask(this);
		Activity activity = mActivityWeakReference.get();
		if (activity != null){
			progressFragment.show(activity.getFragmentManager(), "");
		}
	}
	
	//支线程执行，执行过程中，不能与UI有交互
	@Override
	protected String[] doInBackground(Void... params){
		try{
			String[] s = new QrcodeDao(username,token).qrcodeIn();
			// Code "1" means s[1] holds the new token and s[2] its expiration time.
			if(s[0].equals("1")){
				UserBean user = UserSPTask.getUserBean();
				user.setUsertoken(s[1]);
				user.setUsertoken_expiration_time(s[2]);
				UserSPTask.addOrUpdateUser(user);
			}
			return s;
		}catch(CustormException e){
			this.e = e;
			e.printStackTrace();
			// Passing false lets doInBackground return normally. Because the task is cancelled,
			// onPostExecute is skipped in favour of onCancelled.
			cancel(false); // onCancelled shows e
		}
		return null;
	}
	
	//指令取消，UI线程执行
	@Override
	protected void onCancelled(String[] s){
		super.onCancelled(s);
		if (progressFragment != null)
			progressFragment.dismissAllowingStateLoss();
		Activity activity = mActivityWeakReference.get();
		if (activity != null && e != null){
			ToastUtils.showToast(activity, e.getError());
		}
	}
	
	//指令执行完成，UI线程执行
	@Override
	protected void onPostExecute(String[] s){
		super.onPostExecute(s);
		if (progressFragment != null)
			progressFragment.dismissAllowingStateLoss();
		Activity activity = mActivityWeakReference.get();
		if (activity == null)
			return;
		// A null result keeps the R.string.timeout text. Codes 10000 to 10008 replace it, and any
		// other code keeps the timeout text. For example, s = {"10002", msg} logs 密码错误.
		if(s == null||!s[0].equals("1"))
		{
			String error = activity.getResources().getString(R.string.timeout);
			if (s != null) {
			    int error_code = Integer.parseInt(s[0]);
				switch(error_code){
				case 10000:
					error = "执行异常，一般为客户端传参出错";
					break;
				case 10001:
					error = "用户不存在";
					break;
				case 10002:
					error = "密码错误";
					break;
				case 10003:
					error = "用户状态未激活";
					break;
				case 10004:
					error = "redis保存值错误";
					break;
				case 10005:
					error = "令牌（token）错误";
					break;
				case 10006:
					error = "二维码序列错误";
					break;
				case 10007:
					error = "验票错误";
					break;
				case 10008:
					error = "用户退出失败";
					break;
				default:
					break;
				}
			}
			Log.e("GenerateCodeTask", error);
		}
	}
	
	/**
	 * A progress dialog that cancels its linked task when the user dismisses it.
	 */
	public static class ProgressFragment extends DialogFragment{

		private MyAsyncTask asyncTask = null;
		public static ProgressFragment newInstance(){
			ProgressFragment frag = new ProgressFragment();
			// Retaining the instance keeps the same fragment, and its asyncTask reference, across
			// configuration changes.
			frag.setRetainInstance(true);

			Bundle args = new Bundle();
			frag.setArguments(args);

			return frag;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState){
			ProgressDialog dialog = new ProgressDialog(getActivity());
			dialog.setIndeterminate(false);
			dialog.setMessage("");
			// A cancelable dialog lets the back key trigger onCancel, which then cancels the task.
			dialog.setCancelable(true);
			return dialog;
		}

		@Override
		public void onCancel(DialogInterface dialog){
			// cancel(true) may interrupt the background thread. onCancelled then runs with e still
			// null, so it only dismisses the dialog.
			if (asyncTask != null)
				asyncTask.cancel(true);
			super.onCancel(dialog);
		}

		void setAsyncTask(MyAsyncTask task){
			asyncTask = task;
		}
	}
}
