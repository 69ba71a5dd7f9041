/*
 * Posts a sign-out request for the stored account and turns the JSON reply into a status array. It
 * returns null when the reply has no "{" or cannot be parsed; a CustormException from the HTTP
 * call passes up to the caller.
 */
package cn.prilatix.mstapp.custom;

import cn.prilatix.mstapp.kit.ConfigProvider;
import cn.prilatix.mstapp.kit.HttpMethod;
import cn.prilatix.mstapp.kit.HttpUtility;
import cn.prilatix.mstapp.kit.Tool;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignOutDao {

	private String token;

	public SignOutDao(String token) {

		this.token = token;
	}

	public String[] signOut() throws CustormException {
		String url = ConfigProvider.getConfigUrl("userout");
		Map<String, String> params = new HashMap<String, String>();
		
		AccountBean account = AccountDBTask.getAccountBean();
		String accessToken = null;
		String username = null;
		// Without a stored account and user, the request is posted with no parameters.
		if (account != null && account.getUser() != null) {
			accessToken = account.getAccessToken();
			username = account.getUser().getUserName();
			params.put("usertoken", accessToken);
			params.put("username", URLEncoder.encode(Tool.encryptBase64(username)));
		}
		
		String result = HttpUtility.getInstance().executeNormalTask(
				HttpMethod.Post, url, params);
		if (result != null && result.contains("{")) {
			try {
				JSONObject obj = new JSONObject(result);
				// Only [0], the code, is always filled, plus [1], the message, when the code is
				// not "1"; [2] and [3] stay null.
				String[] status = new String[4];
				status[0] = obj.optString("code");
				if (!obj.optString("code").equals("1")) {
					status[1] = obj.optString("message");
				}
				return status;
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
		return null;
	}
}
