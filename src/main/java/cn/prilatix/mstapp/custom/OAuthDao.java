/*
 * Fetches the profile for an access token from the "userinfo" endpoint. The userinfo JSON string
 * is turned into a UserBean with Gson only when the reply's result is 1.
 */
package cn.prilatix.mstapp.custom;

import cn.prilatix.mstapp.kit.ConfigProvider;
import cn.prilatix.mstapp.kit.HttpMethod;
import cn.prilatix.mstapp.kit.HttpUtility;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OAuthDao {

	private String token;

	public OAuthDao(String accessToken) {
		token = accessToken;
	}

	public UserBean getOAuthUserInfo() throws CustormException {
		String url = ConfigProvider.getConfigUrl("userinfo");
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		String jsonStr = HttpUtility.getInstance().executeNormalTask(
				HttpMethod.Get, url, params);
		// This empty bean is returned when result is not 1 or parsing fails, so callers get a
		// non-null bean with unset fields.
		UserBean bean = new UserBean();
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			// getInt throws JSONException when "result" is missing; it is caught below and the
			// empty bean is returned.
			int result = jsonObj.getInt("result");
			if (result == 1) {
				Gson gson = new Gson();
				bean = gson.fromJson(jsonObj.getString("userinfo"),
						UserBean.class);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bean;
	}

}
