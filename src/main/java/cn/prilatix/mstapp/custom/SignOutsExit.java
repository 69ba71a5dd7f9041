/*
 * Signs out locally through SignOuts.sendPush with no server request; for a non-zero position it
 * also finishes every activity in both AppConstants lists and opens the tab main screen through
 * UiJump.
 */
package cn.prilatix.mstapp.custom;

import android.app.Activity;

import cn.prilatix.mstapp.activity.UiJump;
import cn.prilatix.mstapp.kit.AppConstants;

public class SignOutsExit {
	
	public static void logOut(Activity context, int position) {
		SignOuts signOuts = new SignOuts(context);
		signOuts.sendPush("1");
		if (position != 0) {
			for (int i = 0; i < AppConstants.m_MainActivity.size(); i++) {
				AppConstants.m_MainActivity.get(i).finish();
			}
			for (int i = 0; i < AppConstants.m_TabMainActivity.size(); i++) {
				AppConstants.m_TabMainActivity.get(i).finish();
			}
			UiJump.TabMainGo(context, "search", "visiable");

		}
	}
	
}
