/*
 * Registers a push registration id with the server through the "addpushuser_interface" endpoint.
 * register() always sends regid, apptype "1" and the MAC address as devicecode, adds each optional
 * field only when it is non-empty, and returns the reply as a code/message array.
 */
package cn.prilatix.mstapp.custom;

import android.content.Context;

import cn.prilatix.mstapp.kit.AppConstants;
import cn.prilatix.mstapp.kit.ConfigProvider;
import cn.prilatix.mstapp.kit.HttpMethod;
import cn.prilatix.mstapp.kit.HttpUtility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PushDao {
	private String regid;
	private String alias;
	private String userid;
	private String username;
	private String userstatus;
	private String systemtype;
	private Context context;

	public PushDao(Context context, String regid, String alias, String userid,
			String username, String userstatus, String systemtype) {
		this.context = context;
		this.regid = regid;
		this.alias = alias;
		this.userid = userid;
		this.username = username;
		this.userstatus = userstatus;
		this.systemtype = systemtype;
	}

	public String[] register() throws CustormException {
		String url = ConfigProvider.getConfigUrl("addpushuser_interface");
		Map<String, String> params = new HashMap<String, String>();
		params.put("regid", regid);
		params.put("apptype", "1");
		// The device code is the MAC address cached in AppConstants.
		params.put("devicecode", AppConstants.MAC);
		// alias, userid, username, userstatus and systemtype must be non-null, since equals is
		// called on each one. An empty string leaves that parameter out of the request.
		if (!alias.equals("")) {
			params.put("alias", alias);
		}
		if (!userid.equals("")) {
			params.put("userid", userid);
		}
		if (!username.equals("")) {
			params.put("username", username);
		}
		if (!userstatus.equals("")) {
			params.put("userstatus", userstatus);
		}
		if (!systemtype.equals("")) {
			params.put("systemtype", systemtype);
		}
		String jsonStr = HttpUtility.getInstance().executeNormalTask(
				HttpMethod.Post, url, params);
		// Returns null when the reply is null, contains no "{", or fails to parse.
		if (jsonStr != null && jsonStr.contains("{")) {
			JSONObject json;
			try {
				json = new JSONObject(jsonStr);
				// On failure, [0] holds the code and [1] the server message; [2] is never filled.
				String[] result = new String[3];
				result[0] = json.optString("code");
				// On code "1" only result[0] is filled.
				if (json.optString("code").equals("1")) {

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
