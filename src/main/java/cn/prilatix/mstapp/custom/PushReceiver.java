/*
 * Handles push broadcasts. An opened notification launches NoticeActivity, passing the link from
 * its extras when the key is 10001. A custom message launches ExitNoticeActivity, but only while a
 * user is logged in.
 */
package cn.prilatix.mstapp.custom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;
import cn.prilatix.mstapp.activity.ExitNoticeActivity;
import cn.prilatix.mstapp.activity.NoticeActivity;
import cn.prilatix.mstapp.kit.AppConstants;
import cn.prilatix.mstapp.kit.Tool;

import com.google.gson.Gson;

/**
 * @category 自定义类(推送广播：点开的通知打开推送消息页，自定义消息为下线通知)
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			// Set true when a notification is opened; nothing here sets it back.
			AppConstants.ClickPushNotication = true;
			Intent notice = new Intent(context, NoticeActivity.class);
			// NEW_TASK is needed because a receiver's context is not an activity.
			notice.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The notice's extras pair as in the message list: key "10001" carries a link.
			PushHanderNewsBean news = new Gson().fromJson(intent.getStringExtra(JPushInterface.EXTRA_EXTRA),
					PushHanderNewsBean.class);
			// Gson returns null when the extra is missing or empty, so news is checked before use.
			if (news != null && "10001".equals(news.getAdditionalKey())) {
				notice.putExtra("strUrl", news.getAdditionalValue());
			}
			context.startActivity(notice);
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction()) && Tool.isLogin()) {
			// 账号在其他设备登录
			Intent exit = new Intent(context, ExitNoticeActivity.class);
			exit.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(exit);
		}
	}
}
