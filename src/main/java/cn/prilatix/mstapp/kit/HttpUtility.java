/*
 * Attaches the signed-in account's cookie to each request and passes it to a fresh JavaHttpUtility
 * through one shared instance.
 */
package cn.prilatix.mstapp.kit;

import cn.prilatix.mstapp.custom.AccountBean;
import cn.prilatix.mstapp.custom.AccountDBTask;
import cn.prilatix.mstapp.custom.CustormException;

import java.util.Map;

public class HttpUtility {
	
	public static HttpUtility getInstance() {		
		return httpUtility;
	}
	
	public String executeNormalTask(HttpMethod httpMethod, String url, Map<String, String> param)  throws CustormException {

		String maindomain = ConfigProvider.getConfigUrl("maindomain");
		
		String cookie = null;
		AccountBean bean = AccountDBTask.getAccountBean();
		if (bean != null) {
			String token = bean.getAccessToken();
			String username =bean.getUser() == null?"":bean.getUser().getUserName();
			username = Tool.md5(username);
			// Example: token "t1" and maindomain "m" give "token=t1;username=<md5 of
			// name>;domain=.m". With no account the cookie stays null and no Cookie header is
			// sent.
			cookie = "token=" + token + ";username=" + username + ";domain=." + maindomain;
		} 
		
		return new JavaHttpUtility().executeNormalTask(httpMethod, url, param, cookie);
	}
	
	private static HttpUtility httpUtility = new HttpUtility();

}
