/*
 * Keeps a single user profile in the private SharedPreferences file named by
 * AppConstants.USER_INFO. addOrUpdateUser writes a UserBean's fields, getUserBean rebuilds one,
 * and deleteUser blanks them. Every method reaches the file through MyApplication.getInstance(),
 * so the application object must exist first. Reads default to "", so a missing key never yields
 * null.
 */
package cn.prilatix.mstapp.custom;

import android.content.SharedPreferences;

import cn.prilatix.mstapp.kit.AppConstants;

public class UserSPTask {

	public static void addOrUpdateUser(UserBean user) {
		SharedPreferences sp = MyApplication.getInstance().getSharedPreferences(AppConstants.USER_INFO, MyApplication.getInstance().MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		// Key spelling is mixed, e.g. "username" but "UserId"; getUserBean and deleteUser must use
		// the same strings. isActivation is not stored.
		edit.putString("username",user.getUserName());
		edit.putString("domain",user.getDomain());
		edit.putString("IsOpenEntityShop", user.getIsOpenEntityShop());
		edit.putString("UserId",user.getUserId());
		edit.putString("IsOpenWpMall", user.getIsOpenWpMall());
		edit.putString("mobile",user.getMobile());
		edit.putString("shopname",user.getShopname());
		edit.putString("shopurl",user.getShopurl());
		edit.putString("usersave",user.getUserSave());
		edit.putString("usertoken", user.getUsertoken());
		edit.putString("usertoken_expiration_time",user.getUsertoken_expiration_time());
		edit.putString("mes",user.getMes());
		edit.putString("carno",user.getCarno());
		edit.putString("iscar",user.getIscar());
		edit.putString("isvip",user.getIsVip());
		// commit writes to disk before returning, blocking the caller; its boolean result is
		// ignored.
		edit.commit();
	}
	public static UserBean getUserBean(){
		UserBean user = new UserBean();
		SharedPreferences sp = MyApplication.getInstance().getSharedPreferences(AppConstants.USER_INFO, MyApplication.getInstance().MODE_PRIVATE);
		user.setDomain(sp.getString("domain", ""));
		user.setIsOpenEntityShop(sp.getString("IsOpenEntityShop",""));
		user.setIsOpenWpMall(sp.getString("IsOpenWpMall",""));
		user.setMobile(sp.getString("mobile", ""));
		// The "" default keeps UserId non-null, so hashCode and equals on the result do not throw.
		user.setUserId(sp.getString("UserId",""));
        user.setUserName(sp.getString("username",""));
        user.setShopname(sp.getString("shopname",""));
        user.setShopurl(sp.getString("shopurl",""));
        user.setUserSave(sp.getString("usersave", ""));
        user.setUsertoken(sp.getString("usertoken", ""));
        user.setUsertoken_expiration_time(sp.getString("usertoken_expiration_time", ""));
        user.setMes(sp.getString("mes", ""));
        user.setCarno(sp.getString("carno",""));
        user.setIscar(sp.getString("iscar",""));
        user.setIsVip(sp.getString("isvip",""));
		return user;
	}
	/**
	 * Keys are overwritten with "" rather than removed, so getUserBean afterwards returns mostly
	 * empty strings. "usersave" and "mes" are not reset and keep their values. "notwatch_num" and
	 * "notwatch_time" are blanked here though addOrUpdateUser never writes them.
	 */
	public static void deleteUser() {
		SharedPreferences sp = MyApplication.getInstance().getSharedPreferences(AppConstants.USER_INFO, MyApplication.getInstance().MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("username","");
		edit.putString("domain","");
		edit.putString("IsOpenEntityShop", "");
		edit.putString("UserId","");
		edit.putString("IsOpenWpMall", "");
		edit.putString("mobile","");
		edit.putString("shopname","");
		edit.putString("shopurl","");
		edit.putString("usertoken", "");
		edit.putString("usertoken_expiration_time","");
		edit.putString("notwatch_num","");
		edit.putString("notwatch_time","");
		edit.putString("carno","");
		edit.putString("iscar","");
		edit.putString("isvip","");
		edit.commit();
	}

}
