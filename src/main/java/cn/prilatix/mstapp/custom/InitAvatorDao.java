/*
 * Posts the token to the "memberphotourl" endpoint and returns a one-element array holding the
 * reply's "photo" value. That value is "" when the field is absent, because optString is used. The
 * method returns null when the reply lacks '{' or does not parse as JSON.
 */
package cn.prilatix.mstapp.custom;

import cn.prilatix.mstapp.kit.ConfigProvider;
import cn.prilatix.mstapp.kit.HttpMethod;
import cn.prilatix.mstapp.kit.HttpUtility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InitAvatorDao {

	private String token;

	public InitAvatorDao(String token) {
		this.token = token;
	}

	public String[] get() throws CustormException {
		String url = ConfigProvider.getConfigUrl("memberphotourl");
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		String jsonData = HttpUtility.getInstance().executeNormalTask(
				HttpMethod.Post, url, map);
		if (jsonData != null && jsonData.contains("{")) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(jsonData);
				String[] ss = new String[1];
				ss[0] = jsonObject.optString("photo");
				return ss;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
