/*
 * Answers connectivity questions through ConnectivityManager: whether any network is connected,
 * whether the active one is Wi-Fi, its type constant, and a generation label. getNetTypeName
 * builds on isWifi and getNetType, then maps a mobile connection's subtype to a 2G, 3G or 4G
 * label.
 */
package cn.prilatix.mstapp.kit;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetWorkUtil {
    static private  String NETWORK_CLASS_WIFI = "Wifi";
    static private String NETWORK_CLASS_2_G = "2G";
    static private String NETWORK_CLASS_3_G = "3G";
	static private  String NETWORK_CLASS_4_G = "4G";
	
    /**
     * in fot the network is
     *
     * @param context
     * @return  only the network can connected but no matter the type
     */
	public static boolean isNetConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			// Scans every known network, not only the active one, so any connected interface makes
			// this true. A null manager or a null list gives false.
			NetworkInfo[] infos = cm.getAllNetworkInfo();
			if (infos != null) {
				for (NetworkInfo ni : infos) {

					if (ni.isConnected()) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
    /**
     * in for the connected network is the wifi
     *
     * @param context
     * @return
     */
	public static boolean isWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means there is none, and gives false instead of an exception.
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		return networkInfo != null
				&& networkInfo.isConnected()
				&& networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
	}
	
	/**
	 * @Des  returns the Current Network Type 
	 * @param context
	 * @return
	 */
	    public static int getNetType(Context context) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			
			if (networkInfo != null && networkInfo.isConnected()){
				// Returns the ConnectivityManager type constant, such as TYPE_WIFI or TYPE_MOBILE;
				// -1 means there is no connected active network.
				return networkInfo.getType();
			}else {
				return -1;
			}
		
	}
	    
 	    
	 /**
	  * @Description:  return the Network Type Name(Wifi or 2G or 3G or 4G)
	  * @param context
	  * @return
	  */
	public static String getNetTypeName(Context context) {
		
		// Wi-Fi yields the lowercase literal "wifi". Every unmatched case, including no
		// connection, keeps this empty string.
		String typeName = "";
		
		if (isWifi(context)){
			typeName = "wifi";
		} else {
			
			// The generation comes from a mobile connection's subtype.
			int netType = getNetType(context) == ConnectivityManager.TYPE_MOBILE ? ((ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo().getSubtype() : -1;
			
			// Example: an active mobile connection with subtype NETWORK_TYPE_HSPAP gives "3G",
			// NETWORK_TYPE_EDGE gives "2G" and NETWORK_TYPE_LTE gives "4G". Unlisted subtypes,
			// such as NETWORK_TYPE_UNKNOWN, leave the name empty.
			switch(netType) {
			
			// GPRS, EDGE, CDMA, 1xRTT and iDEN are grouped as 2G; UMTS, the EVDO and HSPA families
			// and eHRPD as 3G.
			case TelephonyManager.NETWORK_TYPE_GPRS:
				typeName = NETWORK_CLASS_2_G;
				break;
	        case TelephonyManager.NETWORK_TYPE_EDGE:
	        	typeName = NETWORK_CLASS_2_G;
	            break;
	        case TelephonyManager.NETWORK_TYPE_CDMA:
	        	typeName = NETWORK_CLASS_2_G;
	            break;
	        case TelephonyManager.NETWORK_TYPE_1xRTT:
	        	typeName = NETWORK_CLASS_2_G;
	            break;
	        case TelephonyManager.NETWORK_TYPE_IDEN:
	        	typeName = NETWORK_CLASS_2_G;
	            break;
	        case TelephonyManager.NETWORK_TYPE_UMTS:
	        	typeName = NETWORK_CLASS_3_G;
	            break;
	        case TelephonyManager.NETWORK_TYPE_EVDO_0:
	        	typeName = NETWORK_CLASS_3_G;
	            break;
	        case TelephonyManager.NETWORK_TYPE_EVDO_A:
	        	typeName = NETWORK_CLASS_3_G;
	            break;
	        case TelephonyManager.NETWORK_TYPE_HSDPA:
	        	typeName = NETWORK_CLASS_3_G;
	            break;
	        case TelephonyManager.NETWORK_TYPE_HSUPA:
	        	typeName = NETWORK_CLASS_3_G;
	            break;
	        case TelephonyManager.NETWORK_TYPE_HSPA:
	        	typeName = NETWORK_CLASS_3_G;
	            break;
	        case TelephonyManager.NETWORK_TYPE_EVDO_B:
	        	typeName = NETWORK_CLASS_3_G;
	            break;
	        case TelephonyManager.NETWORK_TYPE_EHRPD:
	        	typeName = NETWORK_CLASS_3_G;
	            break;
	        case TelephonyManager.NETWORK_TYPE_HSPAP:
	        	typeName = NETWORK_CLASS_3_G;
	            break;
	        case TelephonyManager.NETWORK_TYPE_LTE:
	        	typeName = NETWORK_CLASS_4_G;
	            break;
            }
		   }
		   return typeName;
	}
}
