package cn.prilatix.mstapp.custom;

import cn.prilatix.mstapp.kit.MyAsyncTask;

public class OAuthTask extends MyAsyncTask<Void, Void, String[]> {

	private CustormException e;

	/**
	 * Requires a stored account. A fetched user is saved to both the user store and the account
	 * database; the empty bean of a refused request changes nothing. The result is always null.
	 */
	@Override
	protected String[] doInBackground(Void... params) {
		AccountBean bean = AccountDBTask.getAccountBean();
		try {
			OAuthDao dao = new OAuthDao(bean.getAccessToken());
			UserBean userBean = dao.getOAuthUserInfo();
			if (userBean.getUserId() != null) {
				UserSPTask.addOrUpdateUser(userBean);
				bean.setUser(userBean);
				AccountDBTask.addOrUpdateAccount(bean);
			}
		} catch (CustormException e) {
			this.e = e;
			e.printStackTrace();
		}
		return null;
	}
}
