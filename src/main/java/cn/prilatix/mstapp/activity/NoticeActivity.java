/*
 * Routes a notification launch: a non-empty "strUrl" extra opens MainActivity on that URL as a
 * non-tab page, otherwise UiJump sends the user home with "homeMap". In both cases this activity
 * finishes immediately after starting the next screen.
 */
package cn.prilatix.mstapp.activity;

import android.content.Intent;
import android.os.Bundle;

import cn.prilatix.mstapp.R;
import cn.prilatix.mstapp.custom.BaseActivity;

/**
 * 推送消息
 */

public class NoticeActivity extends BaseActivity {

	private String m_urlStr = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		getputExtra();

	}

	private void getputExtra() {
		Intent putIntent = getIntent();
		m_urlStr = putIntent.getStringExtra("strUrl");
		if (m_urlStr == null || m_urlStr.equals("")) {
			UiJump.HomeActivityGo(this, "homeMap");
			finish();
		} else {
			Intent intentMine = new Intent();
			intentMine.setClass(NoticeActivity.this, MainActivity.class);
			intentMine.putExtra("isMainTab", false);
			intentMine.putExtra("headerType", "default");
			intentMine.putExtra("footerType", "visiable");
			intentMine.putExtra("url", m_urlStr);
			startActivity(intentMine);
			finish();
		}
	}

}
