package cn.prilatix.mstapp.custom;

import cn.prilatix.mstapp.kit.MyAsyncTask;

/**
 * @category 自定义类(异常信息上传到服务器)
 */
public class CrashLogTask extends MyAsyncTask<Void, Void, Void>
{
	private CustormException e;
	private CrashLogBean crashLogBean;
	
	public CrashLogTask(CrashLogBean _crashLogBean)
	{
		crashLogBean = _crashLogBean;
	}
	
	@Override
	protected Void doInBackground(Void... params)
	{
			try
			{
				CrashLogDao carshLogDao = new CrashLogDao(crashLogBean);
				// send() performs the HTTP request synchronously, so it runs here off the UI
				// thread. The saved file is deleted once the server accepts it.
				if (carshLogDao.send()) {
					crashLogBean.delete();
				}
			} catch (CustormException e)
			{
				// Only a CustormException is kept. Other failures end inside send() and simply
				// return false.
				this.e = e;
				e.printStackTrace();
			}

		return null;
	}


}
