/*
 * Performs a blocking password sign-in and returns the reply as a string array, or null when there
 * is no JSON reply or it fails to parse. The password is first transformed by
 * Tool.PasswordEncryption together with the username; that value is sent as pwd and also feeds the
 * ttoken. Index 0 holds the code. On "1", indices 1 to 3 hold the token, user id and token expiry;
 * otherwise index 1 holds the server message and indices 2 and 3 stay null.
 */
package cn.prilatix.mstapp.custom;

import android.content.Context;

import cn.prilatix.mstapp.kit.AppConstants;
import cn.prilatix.mstapp.kit.ConfigProvider;
import cn.prilatix.mstapp.kit.HttpMethod;
import cn.prilatix.mstapp.kit.HttpUtility;
import cn.prilatix.mstapp.kit.ToTpEncryption;
import cn.prilatix.mstapp.kit.Tool;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInDao {
	private Context context;
	private String username;
	private String password;

	public SignInDao(Context context, String username, String password) {
		this.context = context;
		this.username = username;
		this.password = password;
	}

	public String[] signIn() throws CustormException {
		String[] result = null;
		String url = ConfigProvider.getConfigUrl("login");
		String newPwd = Tool.PasswordEncryption(username,
				password);
		Map<String, String> paramMap = new HashMap<String, String>();
		// The number is passed through Tool.encryptBase64 and then URL-encoded, the same way as in
		// the quick-login request.
		paramMap.put("mobile", URLEncoder.encode(Tool.encryptBase64(username)));
		paramMap.put("pwd", newPwd);
		paramMap.put("ttoken", ToTpEncryption.totpEncode(Tool.encryptBase64(newPwd)));
		paramMap.put("devicecode", AppConstants.MAC);
		String jsonData = HttpUtility.getInstance().executeNormalTask(
				HttpMethod.Post, url, paramMap);
		if (jsonData != null && jsonData.contains("{")) {
			JSONObject json;
			try {
				json = new JSONObject(jsonData);
				result = new String[4];
				result[0] = json.optString("code");
			
				if (json.optString("code").equals("1")) {
					JSONObject dataObject = new JSONObject(
							json.optString("data"));
					result[1] = dataObject.optString("token");
					result[2] = dataObject.optString("userid");
					result[3] = dataObject.optString("token_expiration_time");
				}else{
					result[1] = json.optString("message");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Reset because the array is already allocated when parsing of the nested data
				// fails, and a half-filled array would look like a valid reply to callers.
				result = null;
			}
		}
		return result;
	}
}
