/*
 * Waits three seconds on a background thread, fetches the ticket summary through TicketsInfoDao,
 * and on the main thread turns a missing reply or a non-"1" code into an error text. A
 * CustormException from the request is kept and the task cancelled, so onCancelled can show its
 * text as a toast. The activity is held weakly, and neither callback shows anything once it is
 * gone. The nested ProgressFragment is a retained progress dialog that cancels the task given to
 * setAsyncTask when the user dismisses it.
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

/**
 * Calls getTicketsInfo in the background and logs a message for any reply whose code is not "1".
 */
public class TicketsInfoTask extends MyAsyncTask<Void, Void, String[]>{
	private WeakReference<Activity> mActivityWeakReference;
	/**
	 * Set only when the request threw; null means the cancel came from elsewhere and onCancelled
	 * shows nothing.
	 */
	private CustormException e;
	private String token;
	private Activity m_activity;
	public TicketsInfoTask(Activity activity, String token) {
		mActivityWeakReference = new WeakReference<Activity>(activity);
		this.token = token;
		m_activity = activity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String[] doInBackground(Void... params) {
		String records[]=null;
		try {
			// Fixed 3000 ms pause before the request; an interrupt only prints a trace and the
			// request still runs.
			Thread.sleep(3000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		try {
			TicketsInfoDao ticketsInfoDao = new TicketsInfoDao(token);
			records = ticketsInfoDao.getTicketsInfo();
			if(records != null && records[0].equals("1")){
			}
		} catch (CustormException e) {
			// 保存异常，供 onCancelled 中提示
			this.e = e;
			e.printStackTrace();
			// Marks the task cancelled without interrupting it; records is still null and is
			// returned.
			cancel(false);
		}
		return records;
	}

	@Override
	protected void onCancelled(String[] list) {
		super.onCancelled(list);
		Activity activity = mActivityWeakReference.get();
		if(activity != null){
			if(e != null){
				ToastUtils.showToast(activity, e.getError());
			}
		}
	}

	@Override
	protected void onPostExecute(String[] list) {
		super.onPostExecute(list);
		Activity activity = mActivityWeakReference.get();
		if(activity != null){
			// A null reply keeps the timeout string from resources.
			if((list==null)||(!list[0].equals("1"))) {
				String error = activity.getResources().getString(R.string.timeout);
				if (list != null){
					// Listed codes replace that text, e.g. "10005" gives the token message;
					// unlisted numeric codes keep the timeout text.
					switch(Integer.parseInt(list[0])){
						case 10000:{
							error="执行异常，一般为客户端传参出错";
							break;
						}
						case 10001:{
							error="用户不存在";
							break;
						}
						case 10002:{
							error="密码错误";
							break;
						}
						case 10003:{
							error="用户状态未激活";
							break;
						}
						case 10004:{
							error="redis保存值错误";
							break;
						}
						case 10005:{
							error="令牌（token）错误";
							break;
						}
						case 10006:{
							error="二维码序列错误";
							break;
						}
						case 10007:{
							error="验票错误";
							break;
						}
						case 10008:{
							error="用户退出失败";
							break;
						}
						default:break;
					}
				}
				// The text is only logged, never shown to the user.
				Log.e("TicketsInfoTask",error);
			}
		}
	}
	public static class ProgressFragment extends DialogFragment {
		private MyAsyncTask asyncTask = null;
		
		public static ProgressFragment newInstance() {
			ProgressFragment frag = new ProgressFragment();
			// Retained so the fragment and its task reference survive activity recreation.
			frag.setRetainInstance(true);
			Bundle args = new Bundle();
			frag.setArguments(args);
			return frag;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			ProgressDialog dialog = new ProgressDialog(getActivity());
			dialog.setIndeterminate(false);
			dialog.setMessage("");
			dialog.setCancelable(true);
			return dialog;
		}
		
		@Override
		public void onCancel(DialogInterface dialog) {
			if(asyncTask != null){
				asyncTask.cancel(true);
			}
			super.onCancel(dialog);
		}
		
		/**
		 * Until this is called, dismissing the dialog cancels nothing.
		 */
		void setAsyncTask(MyAsyncTask task){
			asyncTask = task;
		}

	}
}
