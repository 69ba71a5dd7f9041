/*
 * Holds app-wide settings and mutable shared state as public static fields: storage and preference
 * key names, log directories, login and map flags, lists of open activities and device details. A
 * lazily created single instance carries per-session values for deleting files and for camera and
 * photo picking, which are read and written through its getters and setters. getPackInfo reads the
 * running package's info. loadFromContext fills the static device fields once a Context is
 * available, so those fields stay null until it has run.
 */
package cn.prilatix.mstapp.kit;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import cn.prilatix.mstapp.activity.MainActivity;
import cn.prilatix.mstapp.activity.TabMainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class AppConstants {
	public static String APP_NAME = "mstapp";                                                 //APP名称 
	public static String SHOP_POSTFIX = "商城";      
	public static List<String> ddatas = new ArrayList<String>();
	public static String SQLITE_DB_NAME = "mst";                             //sqlite数据库名
	public static String DB_TABLE_USER = "user";                                     //用户表名
	public static boolean isLoginUser = false;
	public static String APK_CONFIG_APIURL = "apiurl";                              //APP配置接口url地址
	public static String APK_CONFIG_WEBURL = "weburl";												 //APP配置外网url 地址
	public static String APK_CONFIG_APKMESSAGE = "apkmessage";										 //apk 配置信息
	public final static int FILECHOOSER_RESULTCODE = 1;
	public final static int REQ_CAMERA = 2;//照相   
	public final static int REQ_CHOOSE = 3;//相册 
	public static String successUrlStr = "";
	public static String failUrlStr = "";						
	public static String USER_INFO = "account";
	public static String APP_WEB_CONFIG = "config";
	public static String APP_INFO = "appInformation";	
	public static String COORDINATES = "coordinates";
	public static String washCarCoordinates = "washCarCoordinates";
	public static String LOG_NAME_MOBILE = "mobile";   //log file names
	public static String LOG_NAME_CRASH = "crash"; 
	/**
	 * Built once at class load from APP_NAME, which gives "/sdcard/mstapp/log/other/"; assigning
	 * APP_NAME later changes neither this path nor COMMON_LOG_DIR.
	 */
	public static String OTHER_LOG_DIR = "/sdcard/" + APP_NAME + "/log/other/";
	public static String COMMON_LOG_DIR = "/sdcard/" + APP_NAME + "/log/common/";
	public static String th_Str = "home";
	public static boolean isReadConfig = false;
	public static boolean isCheckMap = false;
	public static String th_url = "";
	public static MainActivity th_GoodsActivity = null;
	/**
	 * These lists are static, so they belong to the whole process rather than to any one activity,
	 * and an entry stays until some code removes it.
	 */
	public static ArrayList<MainActivity> m_MainActivity =new ArrayList<MainActivity>();
	public static ArrayList<TabMainActivity> m_TabMainActivity =new ArrayList<TabMainActivity>();
	public static List<Activity > mainActivitylist = new ArrayList<Activity>();
	public static boolean ClickPushNotication=false;
	public static Timer verificationTimer = null;
	public static int position = 0;
	/**
	 * Backs getInstance and is null until that method is first called.
	 */
	private static AppConstants CONSTANTS = null;
	private boolean isLoginHtml = false;
   
    /**
     * Creates the instance on the first call and returns that same object afterwards, so values
     * stored through its setters, such as the camera Uri, are seen by every later caller of
     * getInstance.
     */
    public static AppConstants getInstance() {
		if (CONSTANTS == null) {
			CONSTANTS = new AppConstants();
		}
		return CONSTANTS;
	}
    
    
    
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";   
    public static final String PARTNER = "";   
    public static final String SELLER = "";   
    public static final String RSA_PRIVATE = "";   
    public static final String RSA_PUBLIC = "";
    
    
    public static final String qqName = "样例商店";  
    public static final String qqPackageName = "com.example.mallapp";        
    public static final String qqdownloadUrl = "http://download.mallapp.example/apk/mallapp.apk";
    public static final String openMallUrl = "com.example.mallapp.MainActivity";
    
    public static final String TICKETSINFO = "ticketsinfo";      
	
	
	/**
	 * 删除文件的路径
	 */
	private String delFilePath;

	public String getDelFilePath() {
		return delFilePath;
	}

	public void setDelFilePath(String delFilePath) {
		this.delFilePath = delFilePath;
	}
	
	
	/**
	 * 是否读信息
	 */
	private String isspeak;

	public String getIsspeak() {
		return isspeak;
	}

	public void setIsspeak(String isspeak) {
		this.isspeak = isspeak;
	}
	
	
	
	/**
	 * 
	 * 保存返回回来的照片路径
	 */
	private String imagePaths;

	public String getImagePaths() {
		return imagePaths;
	}

	public void setImagePaths(String imagePaths) {
		this.imagePaths = imagePaths;
	}
	
	
	
	//相机
	/**
	 * 调用系统相机所需的Uri
	 */
	private Uri cameraUri;

	public Uri getCameraUri() {
		return cameraUri;
	}

	public void setCameraUri(Uri cameraUri) {
		this.cameraUri = cameraUri;
	}
	
	/**
	 * 压缩后图片路径
	 */
	private String compressPath;

	public String getCompressPath() {
		return compressPath;
	}

	public void setCompressPath(String compressPath) {
		this.compressPath = compressPath;
	}
	
	

	
     /**
      * Asks the PackageManager for this app's own package with no extra flags; if the lookup
      * throws NameNotFoundException, the exception is dropped and null is returned, so callers
      * must check for null.
      */
     public static PackageInfo getPackInfo(Context context) {   
   	 PackageInfo info = null;
           try {   
   
               PackageManager packageManager = context.getPackageManager();   
                   // 获取当前应用的包信息，未找到时返回 null
                   String packname = context.getPackageName();   
                    info = packageManager.getPackageInfo(packname, 0);   
   
               } catch (PackageManager.NameNotFoundException e) {   
               }   
               return info;   
       }

    
 
	    
	    
    //手机系统设备信息
  	/**IMEI*/
    public static String IMEI = null;
  	/**ICCID*/
    public static String ICCID = null;
    /**MAC*/
   	public static String MAC = null;
  	/**应用版本*/
  	public static String APP_VERSION = null;
  	/**ANDROID系统版本*/
  	public static String ANDROID_VERSION = null;
  	/**手机型号*/
  	public static String PHONE_MODEL = null;
  	/**手机厂商*/
  	public static String PHONE_MANUFACTURER = null;
  	/**手机屏幕分辨率*/
  	public static String PHONE_DISPLAYMETRICS = null;
  	/**手机运营商*/
  	public static String PHONE_SIMOPERATOR = null;
  	
    /**
     * Fills the static device fields from Build, the PackageManager, TelephonyManager, WifiManager
     * and the display metrics; call it before reading IMEI, MAC, APP_VERSION and the rest, which
     * stay null until then.
     */
    public static void loadFromContext(Context context){//静态获取设备信息
		
    	ANDROID_VERSION = Build.VERSION.RELEASE;
    	PHONE_MODEL = Build.MODEL;
    	PHONE_MANUFACTURER = Build.MANUFACTURER;
		//APP_VERSION
    	PackageManager packageManager = context.getPackageManager();   
        PackageInfo packageInfo;
		try {
			packageInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			// versionCode is stored as text, so 12 becomes "12"; if the package lookup fails, the
			// trace is printed and APP_VERSION keeps its previous value.
			APP_VERSION = packageInfo.versionCode+"";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}   
		//IMEI ICCID
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		IMEI = tm.getDeviceId();
		ICCID = tm.getSimSerialNumber();
		String iNumeric = tm.getSimOperator();
		// Codes "46000" and "46002" share one display name, and every code not listed here becomes
		// "other".
		if (iNumeric.equals("46000") || iNumeric.equals("46002"))
			iNumeric = "中国移动";
		else if (iNumeric.equals("46001"))
			iNumeric = "中国联通";
		else if (iNumeric.equals("46003"))
			iNumeric = "中国电信";
		else
			iNumeric = "other";
		PHONE_SIMOPERATOR = iNumeric;
		//MAC
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	    WifiInfo info = wifi.getConnectionInfo();
	    MAC = info.getMacAddress();
		//分辨率
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Joins width, "X", height and "px", so a 1080 by 1920 pixel screen gives "1080X1920px".
		PHONE_DISPLAYMETRICS = dm.widthPixels+"X"+dm.heightPixels+"px";
	}
}
