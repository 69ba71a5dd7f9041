/*
 * Holds one position's latitude and longitude with its province, city, district and street, plus a
 * time and an auto flag, as plain getters and setters.
 */
package cn.prilatix.mstapp.custom;

/**
 * 坐标对象(经纬度与地址)
 */
public class CoordinatesBean {
	private double geoLat;
	private double geoLng;
	private String province;
	private String city;
	private String district;
	private String street;
	private long time;
	private boolean auto;

	public double getGeoLat() {
		return geoLat;
	}

	public void setGeoLat(double geoLat) {
		this.geoLat = geoLat;
	}

	public double getGeoLng() {
		return geoLng;
	}

	public void setGeoLng(double geoLng) {
		this.geoLng = geoLng;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public boolean isAuto() {
		return auto;
	}

	public void setAuto(boolean auto) {
		this.auto = auto;
	}

	/**
	 * The "coordinates" cookie value: "longitude,latitude", the order the map code writes positions
	 * in.
	 */
	@Override
	public String toString() {
		// Longitude comes first: geoLng 120.1 and geoLat 30.2 give "120.1,30.2". Doubles print in
		// Java's default form, so a whole value shows as 120.0.
		return geoLng + "," + geoLat;
	}
}
