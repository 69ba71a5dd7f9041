/*
 * Holds one upgrade-log record: three string identifiers (imei, iccid, mac), an int type and an
 * edition string. Fields start as null and 0, and the setters store values as given, with no
 * checks.
 */
package cn.prilatix.mstapp.custom;

/**
 * @category 自定义类(升级日志对象)
 */
public class RelegationLogBean
{
	private String imei;
	private String iccid;
	private String mac;
	private int type;
	private String edition; // 版本信息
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
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getEdition() {
		return edition;
	}
	public void setEdition(String edition) {
		this.edition = edition;
	}
}
