/*
 * Fetches the app's remote configuration with a single GET request. The request address comes from
 * the "apkConfig" entry in this package's manifest meta-data, and the raw response text is
 * returned unchanged.
 */
package cn.prilatix.mstapp.custom;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import cn.prilatix.mstapp.kit.HttpMethod;
import cn.prilatix.mstapp.kit.HttpUtility;

import java.util.HashMap;
import java.util.Map;

public class InitConfigDao {
	public String getConfig() throws CustormException {
		String configUrl = null;

		Context context = MyApplication.getInstance();
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			// If the package lookup fails, the exception is only printed and configUrl stays null
			// when the request is made.
			configUrl = appInfo.metaData.getString("apkConfig");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The GET request carries no query parameters.
		Map<String, String> params = new HashMap<String, String>();

		return HttpUtility.getInstance().executeNormalTask(
				HttpMethod.Get, configUrl, params);
	}

}
