package cn.prilatix.mstapp.custom;

import cn.prilatix.mstapp.kit.MyAsyncTask;

public class MobileLogTask extends MyAsyncTask<Void, Void, Void> {

	private MobileLogBean mobileLogBean;

	private CustormException e;

	public MobileLogTask(MobileLogBean bean) {
		mobileLogBean = bean;
	}

	/**
	 * A failed send writes the bean to a file once; a successful send deletes the saved file. A
	 * CustormException (no connection, no config yet) is kept in e and counts as a failed send.
	 */
	@Override
	protected Void doInBackground(Void... params) {
		try {
			MobileLogDao logDao = new MobileLogDao(mobileLogBean);
			boolean flag = logDao.send();
			// 发送失败时写入本地日志，发送成功后删除已保存的日志
			if (!flag) {
				if (!mobileLogBean.isSaved()) {
					logDao.write();
				}
			}

			if (flag) {
				if (mobileLogBean.isSaved()) {
					mobileLogBean.delete();
				}
			}
		} catch (CustormException e) {
			this.e = e;
			e.printStackTrace();
			if (!mobileLogBean.isSaved()) {
				new MobileLogDao(mobileLogBean).write();
			}
		}
		return null;
	}
}
