/*
 * Sends one MobileLogBean to the "clientinfo" endpoint, or saves it to a local log file. send()
 * copies each bean field into POST parameters, adds a token derived from the IMEI and returns true
 * only when the reply has "result" equal to 1. write() marks the bean as saved and stores it in a
 * file named after the current time. The caller decides when to use write(), for example after a
 * failed send.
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

public class MobileLogDao {
	private MobileLogBean mobileLogBean;

	public MobileLogDao(MobileLogBean bean) {
		mobileLogBean = bean;
	}

	public boolean send() throws CustormException {

		String url = ConfigProvider.getConfigUrl("clientinfo");
		Map<String, String> params = new HashMap<String, String>();
		params.put("imei", mobileLogBean.getImei());
		params.put("iccid", mobileLogBean.getIccid());

		params.put("mac", mobileLogBean.getMac());
		params.put("edition", mobileLogBean.getEdition());

		// This value is replaced below, so the bean's theirApp never reaches the server.
		params.put("theirapp", Integer.toString(mobileLogBean.getTheirApp()));
		params.put("mobiletype", mobileLogBean.getMobileType());
		params.put("resolution", mobileLogBean.getResolution());
		params.put("systemtype", Integer.toString(mobileLogBean.getSystemType()));
		params.put("systemedition", mobileLogBean.getSystemEdition());
		params.put("network", mobileLogBean.getNetwork());

		params.put("operators", mobileLogBean.getOperators());
		params.put("country", Integer.toString(mobileLogBean.getCountry()));
		params.put("province", Integer.toString(mobileLogBean.getProvince()));
		params.put("city", Integer.toString(mobileLogBean.getCity()));
		params.put("lng", String.valueOf(mobileLogBean.getLng()));
		params.put("lat", String.valueOf(mobileLogBean.getLat()));
		params.put("ip", mobileLogBean.getIp());
		// 用IMEI生成动态令牌
		String imei = mobileLogBean.getImei();
		// With a null IMEI an empty ttoken is sent. Otherwise the IMEI is Base64-encoded first and
		// then passed to totpEncode.
		params.put("ttoken", imei == null ? "" : ToTpEncryption.totpEncode(Tool
				.encryptBase64(mobileLogBean.getImei())));
		// Overwrites the earlier "theirapp" entry, so every request sends 10001.
		params.put("theirapp", "10001");
		String jsonStr = HttpUtility.getInstance().executeNormalTask(
				HttpMethod.Post, url, params);
		// Replies that are null or contain no "{" skip parsing and return false.
		if (jsonStr != null && jsonStr.contains("{")) {
			JSONObject json;
			try {
				json = new JSONObject(jsonStr);
				// optInt gives 0 when "result" is missing or not numeric, so such replies count as
				// failures.
				int result = json.optInt("result");
				if (result == 1){
					return true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	public void write() {
		
		// For example, 12345 would give "mobile-12345.log". Two writes in the same millisecond
		// would use the same name.
		long saveName = System.currentTimeMillis();
		String fileName = "mobile-" + saveName + ".log";
		// The saved flag is set before save runs, so the flag is already true when the bean is
		// stored.
		mobileLogBean.setSaved(true);
		mobileLogBean.save(fileName);

	}

}
