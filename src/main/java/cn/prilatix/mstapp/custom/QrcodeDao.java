/*
 * Requests a new user token from the "cqrcode" endpoint, sending the user name as the mobile field
 * and the current token as usertoken. Returns an array of code, token and expiry on success, code
 * and message otherwise, or null when no JSON reply is parsed.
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

public class QrcodeDao {
	private String username;
	private String token;

	public QrcodeDao(String username, String token) {
		this.username = username;
		this.token = token;
	}

	public String[] qrcodeIn() throws CustormException {
		String url = ConfigProvider.getConfigUrl("cqrcode");
		Map<String, String> params = new HashMap<String, String>();
		// The user name is Base64-encoded first and then URL-encoded.
		params.put("mobile", URLEncoder.encode(Tool.encryptBase64(username)));
		params.put("usertoken", token);
		String jsonStr = HttpUtility.getInstance().executeNormalTask(
				HttpMethod.Post, url, params);
		if (jsonStr != null && jsonStr.contains("{")) {
			JSONObject json;
			try {
				json = new JSONObject(jsonStr);
				String[] result = new String[3];
				result[0] = json.optString("code");
				if (json.optString("code").equals("1")) {
					// "data" is read as a string and parsed again, so a missing data field makes
					// new JSONObject("") throw. The exception is caught below and null is
					// returned.
					JSONObject data = new JSONObject(json.optString("data"));
					result[1] = data.optString("token");
					result[2] = data.optString("token_expiration_time");
				} else {
					result[1] = json.optString("message");
				}
				return result;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
