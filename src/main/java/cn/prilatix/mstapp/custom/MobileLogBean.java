/*
 * Carries one phone's identifiers, app, device, system, network and location details for a
 * mobile-info log, and stores itself as one LogFile file. save() and load() both remember the file
 * name, so delete() works only after one of them has run on the bean.
 */
package cn.prilatix.mstapp.custom;

import java.io.Serializable;

/**
 * @category 自定义类(手机信息对象)
 */
public class MobileLogBean implements Serializable
{

	/**
	 * Every non-transient field, isSaved included, is written by save() and restored by load().
	 */
	private String imei;
	private String iccid;
	private String mac;
	private String edition;
	/**
	 * theirApp, systemType, country, province and city are plain ints; this class puts no range on
	 * them.
	 */
	private int theirApp;
	private String mobileType;
	private String resolution; // 客户端分辨率
	private int systemType;
	private String systemEdition;
	private String network;
	private String operators;
	private int country;
	private int province;
	private int city;
	private double lng;
	private double lat;
	private String ip;
	private String fileName; // 本地文件名，save/load时记下，delete时使用
	/**
	 * Serialized with the rest, so a loaded bean reports the value set before its last save(); the
	 * empty bean that load() makes reads false.
	 */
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
	public String getEdition() {
		return edition;
	}
	public void setEdition(String edition) {
		this.edition = edition;
	}
	public int getTheirApp() {
		return theirApp;
	}
	public void setTheirApp(int theirApp) {
		this.theirApp = theirApp;
	}
	public String getMobileType() {
		return mobileType;
	}
	public void setMobileType(String mobileType) {
		this.mobileType = mobileType;
	}
	public String getResolution() {
		return resolution;
	}
	public void setResolution(String resolution) {
		this.resolution = resolution;
	}
	public int getSystemType() {
		return systemType;
	}
	public void setSystemType(int systemType) {
		this.systemType = systemType;
	}
	public String getSystemEdition() {
		return systemEdition;
	}
	public void setSystemEdition(String systemEdition) {
		this.systemEdition = systemEdition;
	}
	public String getNetwork() {
		return network;
	}
	public void setNetwork(String network) {
		this.network = network;
	}
	public String getOperators() {
		return operators;
	}
	public void setOperators(String operators) {
		this.operators = operators;
	}
	public int getCountry() {
		return country;
	}
	public void setCountry(int country) {
		this.country = country;
	}
	public int getProvince() {
		return province;
	}
	public void setProvince(int province) {
		this.province = province;
	}
	public int getCity() {
		return city;
	}
	public void setCity(int city) {
		this.city = city;
	}
	public double getLng() {
		return lng;
	}
	public void setLng(double lng) {
		this.lng = lng;
	}
	public double getLat() {
		return lat;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}

	/**
	 * 保存到本地文件中
	 * @param file
	 */
	public void save(String file)
	{
		// Remembered so that delete() removes this file after a later successful send.
		fileName = file;
		// Writes the bean as it is now, fileName included; later setter calls change only this
		// object until the next save.
		LogFile.save(this, file);
	}

	/**
	 * 加载
	 * @param file
	 * @return
	 */
	public static MobileLogBean load(String file)
	{
		// Never returns null. A missing directory or file, unmounted storage or any caught read
		// failure yields this empty bean.
		MobileLogBean mobileLogBean = LogFile.load(MobileLogBean.class, file);
		if (mobileLogBean == null)
		{
			mobileLogBean = new MobileLogBean();
		}
		// fileName is also stored in the file, but it is set to the name just read, so delete()
		// targets this file even for the empty bean.
		mobileLogBean.fileName = file;
		return mobileLogBean;
	}

	/**
	 * 获取日志信息是否已经保存到本地
	 * @return
	 */

	public boolean isSaved() {
		return isSaved;
	}
	public void setSaved(boolean isSaved) {
		// Affects the file only at the next save().
		this.isSaved = isSaved;
	}

	/**
	 * 从本地删除
	 */
	public void delete()
	{
		// The path is built from the fileName remembered by save() or load().
		LogFile.delete(fileName);
	}

}
