/*
 * Loads the API configuration on a worker thread and reports the outcome through the registered
 * listener. start() runs ConfigProvider.initApiUrl() with at most one retry and sets
 * AppConstants.isReadConfig on success. It then posts message 1 to mHandler, which calls
 * TestListening with ONSUCCESS or ONFAILURE depending on isInit. Register the listener before the
 * message is handled, or the result is dropped.
 */
package cn.prilatix.mstapp.custom;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import cn.prilatix.mstapp.interfaces.OnCompleteListening;
import cn.prilatix.mstapp.kit.AppConstants;
import cn.prilatix.mstapp.kit.ConfigProvider;

import java.lang.ref.WeakReference;

public class InitConfigData implements OnCompleteListening {
	/** 主Activity */
	private Activity m_activity;
	private Thread thread;
	public Handler mHandler;
	public final int ONSUCCESS = 0;
	public final int ONFAILURE = 1;
	/**
	 * Written by the worker thread and read later in handleMessage on the handler's thread.
	 */
	boolean isInit = false;
	private int i = 1;
	OnCompleteListening mOnTestListening;

	/** 主Activity弱引用 */
	private WeakReference<Activity> mMainActivityWeakReference;

	public InitConfigData(Activity activity) {
		this.m_activity = activity;
		mOnTestListening = null;
		// A Handler built without a Looper binds to the constructing thread's Looper, so the
		// constructor must run on a thread that has one, such as the UI thread.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1: {
					if (isInit) {
						if (mOnTestListening != null) {
							mOnTestListening.TestListening(ONSUCCESS);
						}
					} else {
						if (mOnTestListening != null) {
							mOnTestListening.TestListening(ONFAILURE);
						}
					}
					break;
				}
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
		mMainActivityWeakReference = new WeakReference<Activity>(activity);
		i = 1;
	}

	public void start() {
		thread = new Thread(new Runnable() {
			/**
			 * 在子线程读取配置，失败时重试
			 */
			public void run() {
				isInit = ConfigProvider.initApiUrl();
				if (!isInit) {
					// i starts at 1, so the first start() raises it to 2, which passes i <= 3, and
					// one retry is made. A third failing start() would reach 4 and skip the retry.
					i++;
					if (i <= 3) {
						isInit = ConfigProvider.initApiUrl();
					}
				}
				if (isInit) {
					AppConstants.isReadConfig = true;
				}
				Message message = new Message();
				// what = 1 is the only case handleMessage acts on.
				message.what = 1;
				mHandler.sendMessage(message);
			}
		});
		thread.start();
	}

	/** 使用接口的方式回调处理后续操作 */
	public void setOnTestListening(OnCompleteListening e) {
		mOnTestListening = e;
	}

	public void TestListening(int i) {

	}

}
