/*
 * Static helpers shared across the app: hashing and Base64, query-string parsing and building,
 * blocking network reads, bitmap sampling, dp conversion, and two UI helpers, a toast and an
 * open-or-download dialog. The only shared state is TIMEOUT, which both HTTP helpers use.
 */
package cn.prilatix.mstapp.kit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.view.Gravity;
import android.widget.Toast;

import cn.prilatix.mstapp.custom.AccountBean;
import cn.prilatix.mstapp.custom.AccountDBTask;
import cn.prilatix.mstapp.custom.MyApplication;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * 通用工具方法
 */
public class Tool {

	public static final int setGravity_center = Gravity.CENTER;

	/**
	 * Milliseconds, applied separately to connecting and to reading.
	 */
	private static final int TIMEOUT = 10000;

	/**
	 * 32位小写十六进制MD5（UTF-8）
	 */
	public static String md5(String str) {
		try {
			// Any failure, a null str included, is caught, printed and turned into "".
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns a negative byte such as -1 into 255 so it prints as "ff", and
				// %02x keeps leading zeros, so 16 bytes always give 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 密码加密：用户名作盐
	 */
	public static String PasswordEncryption(String username, String password) {
		// The username and password are joined with no separator, so the same username string must
		// be supplied every time the stored value is checked.
		return md5(username + password);
	}

	/**
	 * Base64编码（UTF-8，单行）
	 */
	public static String encryptBase64(String str) {
		try {
			// NO_WRAP keeps the output on one line with no trailing newline.
			return Base64.encodeToString(str.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static byte[] decoderBase64(String str) {
		// DEFAULT accepts input with or without line breaks; malformed Base64 throws
		// IllegalArgumentException.
		return Base64.decode(str, Base64.DEFAULT);
	}

	/**
	 * 取url中"?"之后的参数，值不解码；没有"?"时返回空Map
	 */
	public static Map<String, String> urlStringToMap(String url) {
		Map<String, String> map = new HashMap<String, String>();
		// Only the text after the first "?" is read, and any "#" fragment stays part of the last
		// value.
		int index = url.indexOf("?");
		if (index == -1) {
			return map;
		}
		String[] pairs = url.substring(index + 1).split("&");
		for (String pair : pairs) {
			int eq = pair.indexOf("=");
			if (eq == -1) {
				map.put(pair, "");
			} else {
				// Splits at the first "=", so "a=b=c" maps a to "b=c". A repeated key keeps its
				// last value.
				map.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		return map;
	}

	/**
	 * k=v&k=v，值原样拼接（调用方已按需编码），null值为空
	 */
	public static String urlMapToString(Map<String, String> map) {
		StringBuilder sb = new StringBuilder();
		// Pairs come out in the map's iteration order, which a HashMap leaves unspecified; pass a
		// LinkedHashMap when order matters.
		for (Map.Entry<String, String> entry : map.entrySet()) {
			if (sb.length() > 0) {
				sb.append("&");
			}
			sb.append(entry.getKey()).append("=")
					.append(entry.getValue() == null ? "" : entry.getValue());
		}
		return sb.toString();
	}

	public static String decodeString(String str) {
		if (str == null) {
			return null;
		}
		try {
			// Turns "+" into a space and %XX escapes into UTF-8 characters. A malformed escape
			// makes URLDecoder throw IllegalArgumentException, which is not caught here.
			return URLDecoder.decode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return str;
		}
	}

	public static void closeSilently(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 网络时间（毫秒）：配置服务器应答的Date头；取不到时为0
	 */
	public static long getIntentDates() {
		// Blocking request, so call it from a background thread. Any failure gives 0, including
		// the exception Android raises for network use on the main thread.
		try {
			Context context = MyApplication.getInstance();
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// A missing meta-data bundle throws NullPointerException, which is caught below like
			// every other failure.
			String configUrl = appInfo.metaData.getString("apkConfig");
			HttpURLConnection conn = (HttpURLConnection) new URL(configUrl).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.connect();
			// The server's Date header in epoch milliseconds, or 0 when the header is absent; the
			// body is never read.
			long date = conn.getDate();
			conn.disconnect();
			return date;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * JSON类型：1 对象，2 数组，0 其他
	 */
	public static int getJSONType(String str) {
		if (str == null) {
			return 0;
		}
		// Only the first non-blank character is checked, so "{oops" still counts as an object;
		// nothing is parsed.
		str = str.trim();
		if (str.startsWith("{")) {
			return 1;
		} else if (str.startsWith("[")) {
			return 2;
		}
		return 0;
	}

	/**
	 * 本机IPv4地址
	 */
	public static String getLocalIpAddress() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements()) {
				Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					// The first non-loopback IPv4 address in interface enumeration order wins, so
					// with several networks up the result depends on that order.
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static boolean isWiFi() {
		return NetWorkUtil.isWifi(MyApplication.getInstance());
	}

	public static boolean isLogin() {
		AccountBean accountBean = AccountDBTask.getAccountBean();
		// Logged in means there is a stored account bean that also carries a user object.
		return accountBean != null && accountBean.getUser() != null;
	}

	public static boolean isEmptyString(String str) {
		return str == null || StringUtils.isEmptyNull(str.trim());
	}

	/**
	 * 按"|"拆分服务器拼接的字符串；null或空串返回null
	 */
	public static String[] getSplitMsg(String str) {
		if (str == null || str.length() == 0) {
			return null;
		}
		// split takes a regex, hence the escaped "|". Trailing empty items are dropped, so "a|b||"
		// gives ["a", "b"], while "a||b" keeps its middle empty item.
		return str.split("\\|");
	}

	/**
	 * 经度、纬度逐项合并为"经度,纬度"
	 */
	public static String[] add(String[] lngs, String[] lats) {
		// The output length follows lngs, so lats needs at least as many items or lats[i] throws
		// ArrayIndexOutOfBoundsException. For example, {"1.5"} and {"2.5"} give {"1.5,2.5"}.
		String[] result = new String[lngs.length];
		for (int i = 0; i < lngs.length; i++) {
			result[i] = lngs[i] + "," + lats[i];
		}
		return result;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int dp2px(Context context, float dp) {
		// Adding 0.5 before the int cast rounds to nearest: 3 dp at density 1.5 is 4.5, plus 0.5
		// gives 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 按约w×h采样读取本地图片
	 */
	public static Bitmap getBitmapFromFile(String path, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sampleSize = 1;
		// For positive width and height, the sample doubles while the image would still be at
		// least width × height after the next halving. Asking 4000×3000 for 1000×750 gives 2, then
		// 4, and stops because 4000/8 = 500 < 1000, so the decode is 1000×750.
		while (opts.outWidth / (sampleSize * 2) >= width
				&& opts.outHeight / (sampleSize * 2) >= height) {
			sampleSize *= 2;
		}
		opts.inSampleSize = sampleSize;
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * 打开网络图片的输入流
	 */
	public static InputStream getImageStream(String path) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setRequestMethod("GET");
		// For an HTTP error status getInputStream throws an IOException. The caller owns the
		// returned stream and must close it.
		return conn.getInputStream();
	}

	/** The network image decoded, its stream closed; null when it is not an image. */
	public static Bitmap getImageBitmap(String path) throws Exception {
		InputStream in = getImageStream(path);
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			// Closed in finally, so the stream is released even when decoding throws.
			in.close();
		}
	}

	public static void ShowToast(Context context, String msg, int duration, int gravity) {
		Toast toast = Toast.makeText(context, msg,
				duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		toast.setGravity(gravity, 0, 0);
		toast.show();
	}

	/**
	 * 打开合作商城APP（带上url、url2）；未安装时提示下载
	 */
	public static void isShowdialog(final Activity activity, String url, String url2) {
		boolean installed = true;
		try {
			// The NameNotFoundException thrown for an absent package is the whole installed check.
			activity.getPackageManager().getPackageInfo(AppConstants.qqPackageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		if (installed) {
			Intent intent = new Intent();
			// An explicit component; if the package has no activity by this name, startActivity
			// throws ActivityNotFoundException.
			intent.setComponent(new ComponentName(AppConstants.qqPackageName, AppConstants.openMallUrl));
			intent.putExtra("url", url);
			intent.putExtra("url2", url2);
			activity.startActivity(intent);
		} else {
			new AlertDialog.Builder(activity)
					.setTitle("提示")
					.setMessage("您还没有安装" + AppConstants.qqName + "，是否下载？")
					.setPositiveButton("下载", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							activity.startActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse(AppConstants.qqdownloadUrl)));
						}
					}).setNegativeButton("取消", null).show();
		}
	}
}
