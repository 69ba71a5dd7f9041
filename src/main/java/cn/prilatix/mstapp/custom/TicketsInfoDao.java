/*
 * Posts the user token to the "notwatchtickets" URL and reduces the JSON reply to an array of code
 * and message; the call returns the reply directly, so it belongs off the main thread, as
 * TicketsInfoTask runs it. Code "1" takes the message from data.mes, any other code from the
 * top-level "message".
 */
package cn.prilatix.mstapp.custom;

import cn.prilatix.mstapp.kit.ConfigProvider;
import cn.prilatix.mstapp.kit.HttpMethod;
import cn.prilatix.mstapp.kit.HttpUtility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketsInfoDao {
	private String token;
	public TicketsInfoDao(String token){
		this.token = token;
	}
    /**
     * 未观看演出票接口
     */
    public String[] getTicketsInfo() throws CustormException {
        String url = ConfigProvider.getConfigUrl("notwatchtickets");
        Map<String, String> map = new HashMap<String, String>();
        map.put("usertoken", token);
        String string = HttpUtility.getInstance().executeNormalTask(HttpMethod.Post, url, map);
		if((string != null) && (string.contains("{"))){
			JSONObject json;
			try {
				json = new JSONObject(string);
				// Slot 2 is never filled, so a caller gets e.g. ["1", "two tickets", null].
				String result[] = new String[3];
				result[0] = json.optString("code");
				if(json.optString("code").equals("1")){
					JSONObject dataObject = new JSONObject(json.optString("data"));
					result[1] = dataObject.optString("mes");
				}else{
					result[1] = json.optString("message");
				}
				return result;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Null covers a null reply, a body without '{' and a JSON parse error.
		return null;
    }
}
