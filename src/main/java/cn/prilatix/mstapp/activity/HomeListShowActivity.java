/*
 * Lists one ticket's seats full screen: the comma-separated seats extra becomes one row per seat,
 * which InfoAdapter shows together with the ticketInfoList extra.
 */
package cn.prilatix.mstapp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;

import cn.prilatix.mstapp.adapter.InfoAdapter;
import cn.prilatix.mstapp.custom.HomeInfoListBean;

/**
 * 全屏显示一张电子票的票务信息和座位
 */
public class HomeListShowActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HomeInfoListBean bean = new HomeInfoListBean();
		// "A1,A2" gives two rows, and an empty string still gives one empty row.
		bean.setSeatInfoNumber(new ArrayList<String>(Arrays.asList(getIntent().getStringExtra("seats").split(","))));
		ListView listView = new ListView(this);
		listView.setAdapter(new InfoAdapter(this, bean.getSeatInfoNumber(), getIntent().getStringExtra("ticketInfoList")));
		setContentView(listView);
	}
}
