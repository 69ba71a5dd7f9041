/*
 * Holds one crash report (device identifiers, error text and app type) and stores it through
 * LogFile under a file name. load always returns a bean, either read from the file or new and
 * empty, and records the file name on it. delete later removes the file named by that recorded
 * value.
 */
package cn.prilatix.mstapp.custom;

import java.io.Serializable;

/**
 * @category 自定义类(异常信息对象)
 */
public class CrashLogBean implements Serializable
{
	
	private String imei;
	private String iccid;
	private String mac;
	private String errorText;
	private int appType;
	/**
	 * Only load assigns this. save writes to the name it is given without recording it, so delete
	 * uses whatever load last stored here.
	 */
	private String fileName;
	private boolean isSaved; //是否保存到本地
	public String getImei() {
		return imei;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}
	public String getIccid() {
		return iccid;
	}
	public void setIccid(String iccid) {
		this.iccid = iccid;
	}
	public String getMac() {
		return mac;
	}
	public void setMac(String mac) {
		this.mac = mac;
	}
	public String getErrorText() {
		return errorText;
	}
	public void setErrorText(String errorText) {
		this.errorText = errorText;
	}
	public int getAppType() {
		return appType;
	}
	public void setAppType(int appType) {
		this.appType = appType;
	}

	/**
	 * 保存到本地文件中
	 * @param file
	 */
	public void save(String file)
	{
		LogFile.save(this, file);
	}
	
	/**
	 * 加载
	 * @param file
	 * @return
	 */
	public static CrashLogBean load(String file)
	{
		CrashLogBean crashLogBean = LogFile.load(CrashLogBean.class, file);
		// When LogFile.load returns null, an empty bean takes its place, so callers never receive
		// null.
		if (crashLogBean == null)
		{
			crashLogBean = new CrashLogBean();
		}
		crashLogBean.fileName = file;
		return crashLogBean;  
	}
	
	/**
	 * 获取日志信息是否已经保存到本地
	 * @return
	 */

	public boolean isSaved() {
		return isSaved;
	}
	public void setSaved(boolean isSaved) {
		this.isSaved = isSaved;
	}
	
	/**
	 * 从本地删除
	 */
	public void delete()
	{
		// The path is built from the fileName field, not from a parameter.
		LogFile.delete(fileName);
	}

}
