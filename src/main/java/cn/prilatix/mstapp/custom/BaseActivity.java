/*
 * Adds each activity to AppConstants.mainActivitylist on create and removes it on destroy, so the
 * list holds only activities not yet destroyed; finish also removes the loading dialog first.
 */
package cn.prilatix.mstapp.custom;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.prilatix.mstapp.kit.AppConstants;
import cn.prilatix.mstapp.unit.Header;
import cn.prilatix.mstapp.unit.LoaddingDialog;

/**
 * 界面基类：标题栏、页面参数，并登记到AppConstants.mainActivitylist以便退出时统一关闭
 */
public class BaseActivity extends FragmentActivity {

	protected Header header;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppConstants.mainActivitylist.add(this);
	}

	/**
	 * 读取页面参数，没有或为空时返回默认值
	 */
	public String args(String key, String defaultValue) {
		String value = getIntent().getStringExtra(key);
		// A null extra and an empty one both give defaultValue: args("id", "0") with id set to ""
		// returns "0".
		return value == null || value.equals("") ? defaultValue : value;
	}

	@Override
	public void finish() {
		LoaddingDialog.removeLoddingDialog();
		super.finish();
	}

	@Override
	protected void onDestroy() {
		AppConstants.mainActivitylist.remove(this);
		super.onDestroy();
	}
}
