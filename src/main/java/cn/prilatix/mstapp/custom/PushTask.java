/*
 * Sends the device's push registration details to the server through PushDao.register on a
 * background thread.
 */
package cn.prilatix.mstapp.custom;

import android.app.Activity;

import cn.prilatix.mstapp.kit.MyAsyncTask;

/**
 * @category 自定义类(推送注册信息上传到服务器)
 */
public class PushTask extends MyAsyncTask<Void, Void, String[]> {
	private CustormException e;
	private PushDao pushDao;

	/**
	 * isLogin is true on login and false on logout; the server learns that from userstatus, and
	 * PushDao has no slot for it.
	 */
	public PushTask(Activity context, String regid, String alias, String userid, String username,
			String userstatus, String systemtype, boolean isLogin) {
		pushDao = new PushDao(context, regid, alias, userid, username, userstatus, systemtype);
	}

	@Override
	protected String[] doInBackground(Void... params) {
		try {
			// A CustormException is kept in e and the result is null, so a null result means the
			// registration failed.
			return pushDao.register();
		} catch (CustormException e) {
			this.e = e;
			e.printStackTrace();
		}
		return null;
	}
}
