/*
 * Asks the "cqrcode" endpoint for a new user token, sending the username (Base64- then
 * URL-encoded) and the current token. It returns a three-element array: the code; then the new
 * token and its expiration when code is "1", or the message otherwise, with the third element left
 * null. It returns null when the reply lacks '{' or fails to parse.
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

public class GenerateCodeDao {
	private String username;
	private String token;

	public GenerateCodeDao(String username, String token) {
		this.username = username;
		this.token = token;
	}

	@SuppressWarnings("deprecation")
	public String[] qrcodeIn() throws CustormException {
		String url = ConfigProvider.getConfigUrl("cqrcode");
		Map<String, String> map = new HashMap<String, String>();
		// The deprecated one-argument URLEncoder.encode uses the platform default charset, hence
		// the suppression.
		map.put("mobile", URLEncoder.encode(Tool.encryptBase64(username)));
		map.put("usertoken", token);
		String jsonData = HttpUtility.getInstance().executeNormalTask(
				HttpMethod.Post, url, map);
		if (jsonData != null && jsonData.contains("{")) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(jsonData);
				String[] ss = new String[3];
				ss[0] = jsonObject.optString("code");
				if(jsonObject.optString("code").equals("1")){
					// "data" is read as a string and parsed again. If it is missing, optString
					// gives "" and the parse throws, so the method returns null.
					JSONObject dataObject = new JSONObject(
							jsonObject.optString("data"));
					ss[1] = dataObject.optString("token");
					ss[2] = dataObject.optString("token_expiration_time");
					return ss;
				}else{
					ss[1] = jsonObject.optString("message");
					return ss;
				}
			
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
