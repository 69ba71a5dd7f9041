/*
 * Exposes methods that page JavaScript in a WebView can call, tied to one Activity. oAuth runs an
 * OAuthTask on a thread pool, receivePic loads bitmaps for a comma-separated list of image URIs,
 * and receiveResult parses a JSON reply and either closes the activity or shows its message.
 * receiveResult reaches the UI through resultHandler, since JavaScript interface methods are
 * invoked off the UI thread.
 */
package cn.prilatix.mstapp.unit;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import cn.prilatix.mstapp.custom.OAuthTask;
import cn.prilatix.mstapp.kit.MyAsyncTask;
import cn.prilatix.mstapp.kit.ToastUtils;
import cn.prilatix.mstapp.kit.Tool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LifeInterfaceWebView {

	Activity th_activity;

	public LifeInterfaceWebView(Activity activity) {
		this.th_activity = activity;
	}
	
	@JavascriptInterface
	public void oAuth()
	{
		OAuthTask oAuthTask = new OAuthTask();
		oAuthTask.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	@JavascriptInterface
	public void receivePic(String picName){
		// picName must be non-empty: its final character is dropped as a trailing separator, so
		// a.jpg,b.jpg, gives a.jpg and b.jpg.
		String[] picUri = picName.substring(0, picName.length()-1).split(",");
		List<Bitmap> bitmapList = new ArrayList<Bitmap>();
		for (String uri : picUri) {
			try {
				Bitmap bitmap;
				// A URI that fails to load is skipped, so list positions may not match the input
				// order.
				bitmap = Tool.getImageBitmap(uri);
				bitmapList.add(bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for (final Bitmap bitmap : bitmapList) {
			new Thread() {
				public void run() {
					try { 
						Message msg = Message.obtain();
						msg.obj = bitmap;
						// arg1 is the bitmap's 1-based position in bitmapList.
						msg.arg1 =bitmapList.indexOf(bitmap)+1;
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			}.start();
		}
	}
	
	/*****
	 * 接收页面返回的结果：成功时关闭页面，否则提示错误信息
	 */
	@JavascriptInterface
	public void receiveResult(String result){
		try {
			JSONObject jsonObj=new JSONObject(result);
			// A reply without an integer code throws and is only logged, so nothing changes on
			// screen.
			int code = jsonObj.getInt("code");
			switch(code)
			{
			// Code 1 means success and closes the activity; any other code shows the msg field as
			// a toast.
			case 1:
				Message msg =Message.obtain();
				msg.what=1;
				resultHandler.sendMessage(msg);
				break;
			default:
				Message msgError =Message.obtain();
				msgError.what=2;
				msgError.obj = jsonObj.getString("msg");
				resultHandler.sendMessage(msgError);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Created when this object is constructed, so it delivers on that thread's Looper; building it
	 * on the UI thread lets finish and the toast run there.
	 */
	private Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
		case 1:
				th_activity.finish();
			break;
		case 2:
			ToastUtils.showToast(th_activity, msg.obj.toString());
			break;
			}
		};
	};
}
