/*
 * Sends a RelegationLogBean in the background. Only after the server accepts it does the task
 * store the current app versionCode under "versionCode" in the APP_INFO preferences. A rejected
 * send or a CustormException leaves the stored version unchanged.
 */
package cn.prilatix.mstapp.custom;

import android.content.Context;
import android.content.SharedPreferences;

import cn.prilatix.mstapp.kit.AppConstants;
import cn.prilatix.mstapp.kit.MyAsyncTask;

public class RelegationLogTask extends MyAsyncTask<Void, Void, Void>{
	private CustormException e;
	private RelegationLogBean relegationLogBean;
	
	public RelegationLogTask(RelegationLogBean relegationLogBean){
		this.relegationLogBean = relegationLogBean;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		try{
			RelegationLogDao relegationLogDao = new RelegationLogDao(relegationLogBean);
			boolean result = relegationLogDao.send();
			if(result){
				int curVersion = AppConstants.getPackInfo(MyApplication.getInstance()).versionCode;
				SharedPreferences sp = MyApplication.getInstance().getSharedPreferences(AppConstants.APP_INFO, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putInt("versionCode", curVersion);
				// commit writes synchronously, which here happens on the background thread rather
				// than on the UI thread.
				editor.commit();
			}
		}catch (CustormException e) {
			this.e = e;
			e.printStackTrace();
		}
		return null;
	}
}
