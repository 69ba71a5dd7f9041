/*
 * Posts a device record (IMEI, ICCID, MAC, numeric type and edition) to the "relegation" URL with
 * a blocking HTTP call and returns whether the server accepted it. Only a JSON reply whose integer
 * "result" field is 1 gives true; no reply, a reply without JSON, a parse failure or any other
 * value gives false.
 */
package cn.prilatix.mstapp.custom;

import cn.prilatix.mstapp.kit.ConfigProvider;
import cn.prilatix.mstapp.kit.HttpMethod;
import cn.prilatix.mstapp.kit.HttpUtility;
import cn.prilatix.mstapp.kit.ToTpEncryption;
import cn.prilatix.mstapp.kit.Tool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RelegationLogDao {
	private RelegationLogBean relegationLogBean;
	
	public RelegationLogDao(RelegationLogBean relegationLogBean){
		this.relegationLogBean = relegationLogBean;
	}
	public boolean send() throws CustormException{
		boolean result = false;
		String url = ConfigProvider.getConfigUrl("relegation");
		Map<String,String> paramMap = new HashMap<String, String>();
		paramMap.put("imei", relegationLogBean.getImei());
		paramMap.put("iccid", relegationLogBean.getIccid());
		paramMap.put("mac", relegationLogBean.getMac());
		paramMap.put("type", Integer.toString(relegationLogBean.getType()));
		paramMap.put("edition", relegationLogBean.getEdition());
		// A null IMEI sends an empty ttoken instead of encoding null; otherwise the value is
		// totpEncode of the Base64 form of the IMEI.
		paramMap.put("ttoken", relegationLogBean.getImei()==null?"":ToTpEncryption.totpEncode(Tool.encryptBase64(relegationLogBean.getImei())));
		String jsonData = HttpUtility.getInstance()
				.executeNormalTask(HttpMethod.Post, url, paramMap);
		System.out.println("jsonData==="+jsonData);
		if (jsonData != null && jsonData.contains("{")) {
            JSONObject json;
			try {
				json = new JSONObject(jsonData);
				// optInt returns 0 when the field is missing or not numeric, which leaves the
				// result false.
				int resultRelegation = json.optInt("result");
				if(resultRelegation == 1){
					result = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
}
