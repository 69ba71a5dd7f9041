/*
 * Carries raw wash-point strings from the server. Per the class note, each of longitude, latitude,
 * logo and name joins several values with '|', so one bean describes a whole list of points. The
 * bean never splits anything: Tool.getSplitMsg breaks a field into items, and Tool.add pairs the
 * longitude and latitude items.
 */
package cn.prilatix.mstapp.custom;

/**
 * 洗车坐标对象：门店经纬度、图标、名称以'|'连接，轮播图地址，排队车辆数
 */
public class WashcarBean {
	private String longitude;
	private String latitude;
	private String washCarLogo;
	private String washCarName;
	private String bannerImgUrl;
	private String waitWashCarsNumber;

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getWashCarLogo() {
		return washCarLogo;
	}

	public void setWashCarLogo(String washCarLogo) {
		this.washCarLogo = washCarLogo;
	}

	public String getWashCarName() {
		return washCarName;
	}

	public void setWashCarName(String washCarName) {
		this.washCarName = washCarName;
	}

	public String getBannerImgUrl() {
		return bannerImgUrl;
	}

	public void setBannerImgUrl(String bannerImgUrl) {
		this.bannerImgUrl = bannerImgUrl;
	}

	public String getWaitWashCarsNumber() {
		return waitWashCarsNumber;
	}

	public void setWaitWashCarsNumber(String waitWashCarsNumber) {
		this.waitWashCarsNumber = waitWashCarsNumber;
	}
}
