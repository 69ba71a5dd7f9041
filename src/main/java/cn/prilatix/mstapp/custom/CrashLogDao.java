/*
 * Uploads a crash report as a form POST to the "exceptionlog" endpoint, or stores it locally under
 * a timestamped file name. send returns true only when the reply parses as JSON with result equal
 * to 1. Every other outcome returns false, including a null or non-JSON reply and a parse error.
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

/**
 * @category 自定义类(异常信息对数据的操作DAO层)
 */
public class CrashLogDao
{
	/**
	 * The same bean instance the caller passed in, so write() changes its saved flag in place.
	 */
	private CrashLogBean crashLogBean;
	
	public CrashLogDao(CrashLogBean crashLogBean)
	{
		this.crashLogBean = crashLogBean;
	}
	
	/**
	 * 把错误的日志信息上传到服务器
	 * @return
	 * @throws CustormException
	 */
	public boolean send() throws CustormException
	{
		String url = ConfigProvider.getConfigUrl("exceptionlog");
		Map<String,String> map = new HashMap<String,String>();
		map.put("imei", crashLogBean.getImei());
		map.put("iccid", crashLogBean.getIccid());
		map.put("mac", crashLogBean.getMac());
		map.put("errortext", crashLogBean.getErrorText());
		map.put("apptype", Integer.toString(crashLogBean.getAppType()));
		// The token is an empty string when imei is null; otherwise imei is Base64-encoded first
		// and the result goes through totpEncode.
		map.put("ttoken",crashLogBean.getImei()==null?"":ToTpEncryption.totpEncode(Tool.encryptBase64(crashLogBean.getImei())));
		String jsonData = HttpUtility.getInstance().executeNormalTask(HttpMethod.Post, url, map);
		System.out.println("exceptionlog=========="+jsonData);
		// A reply without '{' (null, empty or plain text) skips parsing. A missing or non-numeric
		// "result" gives optInt's 0, which also ends in false.
		if(jsonData != null && jsonData.contains("{"))
		{
		      JSONObject jsonObject;  
			try
			{
				jsonObject = new JSONObject(jsonData);
				int result=jsonObject.optInt("result");
				if(result==1){
					return true;
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		
		return false;
	}
	
	/**
	 * 把错误的日志信息保存到本地
	 */
	public void write()
	{
		long currentMiss = System.currentTimeMillis();
		// For example, at 1234567 ms the file is crash-1234567.log. Two writes in the same
		// millisecond would get the same name.
		String fileName = "crash-" + currentMiss + ".log";
		// The flag is set before save, so the bean that save receives already carries it.
		crashLogBean.setSaved(true);
		crashLogBean.save(fileName);
	}
	
}
