/*
 * Starts loading the app's configuration and, once the listener reports back, opens the map home
 * screen; when loading failed, a toast is shown first.
 */
package cn.prilatix.mstapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.prilatix.mstapp.custom.InitConfigData;
import cn.prilatix.mstapp.interfaces.OnCompleteListening;
import cn.prilatix.mstapp.kit.ToastUtils;

/**
 * 启动页：读取配置后进入地图首页
 */
public class LaunchActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final InitConfigData initConfigData = new InitConfigData(this);
		initConfigData.start();
		initConfigData.setOnTestListening(new OnCompleteListening() {
			@Override
			public void TestListening(int index) {
				// 读取失败时地图首页照常打开，其页面的重新加载会再读取配置
				if (index == initConfigData.ONFAILURE) {
					ToastUtils.showToast(LaunchActivity.this, "网络异常，请稍后再试");
				}
				startActivity(new Intent(LaunchActivity.this, HomeFragmentActivity.class));
				// Finishing takes the launch screen off the back stack, so Back from the home
				// screen does not return here.
				finish();
			}
		});
	}
}
