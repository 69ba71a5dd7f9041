/*
 * Confirms sign-out: opening it sends the logout request, and pressing OK clears the stored
 * account and user data, finishes every activity held in the two AppConstants lists, then opens
 * the tab screen and closes itself.
 */
package cn.prilatix.mstapp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.prilatix.mstapp.R;
import cn.prilatix.mstapp.custom.AccountBean;
import cn.prilatix.mstapp.custom.AccountDBTask;
import cn.prilatix.mstapp.custom.SignOutsExit;
import cn.prilatix.mstapp.custom.UserSPTask;
import cn.prilatix.mstapp.kit.AppConstants;

/**
 * 退出提示框
 */
public class ExitNoticeActivity extends Activity implements View.OnClickListener {

	private LinearLayout noticeLinearLayout;
	private TextView btn_ok;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_exit_notice);

		noticeLinearLayout = (LinearLayout)findViewById(R.id.noticeLinearLayout);
		btn_ok = (TextView)findViewById(R.id.btn_ok);
	
		noticeLinearLayout.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		
		// 退出接口请求
		SignOutsExit.logOut(ExitNoticeActivity.this, 0);
	}

	@Override
	public void onClick(View v) {
		// Only btn_ok is handled; clicks on noticeLinearLayout match no case and do nothing.
		switch (v.getId()) {
		
		case R.id.btn_ok:
			
			AccountBean accountBean = AccountDBTask.getAccountBean();
			// The account row is deleted only when both the bean and its user exist, while the
			// saved user is cleared in every case.
			if (accountBean != null) {
				if (accountBean.getUser() != null) {
					AccountDBTask.deleteAccount(accountBean);
			    }
			}
			UserSPTask.deleteUser();
			
			//清除所有Activity
			for (int i = 0; i < AppConstants.m_MainActivity.size(); i++) { 
				AppConstants.m_MainActivity.get(i).finish();
			}
			for (int i = 0; i < AppConstants.m_TabMainActivity.size(); i++) { 
				AppConstants.m_TabMainActivity.get(i).finish();
			}
			UiJump.TabMainGo(ExitNoticeActivity.this, "search", "visiable");
			finish();
			break;
		}
	}

	// 设置 返回键 
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false without calling super skips the base back handling, so back does not
		// close this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

}
