/*
 * Holds the signed-in user's profile as plain strings and lets it pass between Android components
 * as a Parcelable. Identity rests on the user id alone: equals and hashCode read only UserId, so
 * two beans with the same id are equal even if every other field differs. Eleven of the sixteen
 * fields go through the parcel. UserSave, usertoken, usertoken_expiration_time, mes and
 * isActivation are not written and come back null from createFromParcel. UserSPTask fills beans
 * from shared preferences and saves them there.
 */
package cn.prilatix.mstapp.custom;

import android.os.Parcel;
import android.os.Parcelable;

public class UserBean implements Parcelable{
	private String UserId;
	private String UserName;
	private String domain;
	private String Mobile;
	private String IsOpenEntityShop;
	private String shopname;
	private String shopurl;
	private String IsOpenWpMall;
	private String UserSave;
	private String usertoken;
	private String usertoken_expiration_time;
	private String mes;
	private String isActivation;
	private String iscar;
	private String carno;
	private String isVip;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.UserId);
		dest.writeString(this.UserName);
		dest.writeString(this.domain);
		dest.writeString(this.Mobile);
		dest.writeString(this.IsOpenEntityShop);
		dest.writeString(this.shopname);
		dest.writeString(this.shopurl);
		dest.writeString(this.IsOpenWpMall);
		dest.writeString(this.iscar);
		dest.writeString(this.carno);
		dest.writeString(this.isVip);
	}
	/**
	 * Parcelable requires this static CREATOR to rebuild beans; it starts from the default
	 * constructor, so any field it does not read stays null.
	 */
	public static final Parcelable.Creator<UserBean> CREATOR = new Creator<UserBean>() {
		public UserBean createFromParcel(Parcel source) {
			UserBean userBean = new UserBean();
			userBean.UserId = source.readString();
			userBean.UserName = source.readString();
			userBean.domain = source.readString();
			userBean.Mobile = source.readString();
			userBean.IsOpenEntityShop = source.readString();
			userBean.shopname = source.readString();
			userBean.shopurl = source.readString();
			userBean.IsOpenWpMall = source.readString();
			userBean.iscar = source.readString();
			userBean.carno = source.readString();
			userBean.isVip = source.readString();
			return userBean;
		}

		public UserBean[] newArray(int size) {
			return new UserBean[size];
		}
	};

	@Override
	public int hashCode() {
		// Throws NullPointerException when UserId is null; beans from UserSPTask.getUserBean get
		// "" instead.
		return getUserId().hashCode();
	}

	@Override
	public boolean equals(Object o) {
		// Only UserId is compared; a null UserId on this bean throws, and a non-UserBean argument
		// gives false.
		return o instanceof UserBean&&UserId.equals(((UserBean)o).getUserId());
	}

	@Override
	public String toString() {
		// Shows only id and name; other fields, including the token, are left out.
		return "user id="+UserId+",name="+UserName;
	}

	public String getUserId() {
		return UserId;
	}

	public void setUserId(String userId) {
		this.UserId = userId;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domainparam) {
		domain = domainparam;
	}

	public String getMobile() {
		return Mobile;
	}

	public void setMobile(String mobile) {
		Mobile = mobile;
	}

	public String getIsOpenEntityShop() {
		return IsOpenEntityShop;
	}

	public void setIsOpenEntityShop(String isOpenEntityShop) {
		IsOpenEntityShop = isOpenEntityShop;
	}

	public String getShopname() {
		return shopname;
	}

	public void setShopname(String shopname) {
		this.shopname = shopname;
	}

	public String getShopurl() {
		return shopurl;
	}

	public void setShopurl(String shopurl) {
		this.shopurl = shopurl;
	}

	public String getIsOpenWpMall() {
		return IsOpenWpMall;
	}

	public void setIsOpenWpMall(String isOpenWpMall) {
		IsOpenWpMall = isOpenWpMall;
	}

	public String getUserSave() {
		return UserSave;
	}

	/**
	 * UserSave is kept in preferences by UserSPTask but is not parcelled.
	 */
	public void setUserSave(String userSave) {
		UserSave = userSave;
	}

	public String getUsertoken() {
		return usertoken;
	}

	/**
	 * The token is persisted by UserSPTask, but a bean rebuilt from a parcel has a null token.
	 */
	public void setUsertoken(String usertoken) {
		this.usertoken = usertoken;
	}

	public String getUsertoken_expiration_time() {
		return usertoken_expiration_time;
	}

	public void setUsertoken_expiration_time(String usertoken_expiration_time) {
		this.usertoken_expiration_time = usertoken_expiration_time;
	}

	public String getMes() {
		return mes;
	}

	public void setMes(String mes) {
		this.mes = mes;
	}

	public String getIsActivation() {
		return isActivation;
	}

	/**
	 * isActivation is neither parcelled nor saved by UserSPTask, so it lives only in this object.
	 */
	public void setIsActivation(String isActivation) {
		this.isActivation = isActivation;
	}
	
	public String getIscar() {
		return iscar;
	}

	public void setIscar(String iscar) {
		this.iscar = iscar;
	}

	public String getCarno() {
		return carno;
	}

	public void setCarno(String carno) {
		this.carno = carno;
	}
	public String getIsVip() {
		return isVip;
	}

	public void setIsVip(String isVip) {
		this.isVip = isVip;
	}
}
