/*
 * Holds a logged-in account's access token, its expiry and the user. The expiry is Unix seconds
 * kept as a string, and a null expiry reads as an empty string.
 */
package cn.prilatix.mstapp.custom;

/**
 * @category 自定义类(登录账号：令牌、到期时间、用户信息)
 */
public class AccountBean {
	private String accessToken;
	private String expiryDate; // 令牌到期时间(Unix秒)
	private UserBean user;

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	/**
	 * Reads "" while no expiry is known (the password login never sets one).
	 */
	public String getExpiryDate() {
		return expiryDate == null ? "" : expiryDate;
	}

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}

	public UserBean getUser() {
		return user;
	}

	public void setUser(UserBean user) {
		this.user = user;
	}
}
