/*
 * Keeps loading dialogs in two static slots, one per dialog style. Each show method first
 * dismisses and clears both slots, then builds the new dialog and shows it only if the activity is
 * not finishing. removeLoddingDialog should be called before the activity goes away, since the
 * statics keep the dialog referenced.
 */
package cn.prilatix.mstapp.unit;

import android.app.Activity;
import android.app.Dialog;

import cn.prilatix.mstapp.R;
import cn.prilatix.mstapp.kit.StringUtils;

/**
 * 自定的加载框
 */
public class LoaddingDialog
{
	private static RolatProgressDialog mRolatProgressDialog = null;

	private static RotateDialog mRotateDialog = null;

	/**
	 * @param context 上下文
	 * @param msg 显示的信息
	 */
	public static Dialog createProgressDialog(Activity context, String msg)
	{
		// Same as showRolatDialog; the returned dialog is null when context is null.
		return showRolatDialog(context, msg);
	}

	/**
	 * 请在AActivity#finish()中调用关闭此Dialog  
	 */
	public static void removeLoddingDialog()
	{
		// With both slots already empty this does nothing.
		if (null != mRolatProgressDialog)
		{
			mRolatProgressDialog.dismiss();
			mRolatProgressDialog = null;
		}
		
		if (null != mRotateDialog)
		{
			mRotateDialog.dismiss();
			mRotateDialog = null;
		}
	}
	public static RolatProgressDialog showRolatDialog(Activity context, String msg)
	{
		removeLoddingDialog();
		if (StringUtils.isEmptyNull(msg))
		{
			msg = "";
		}
		
		if(context != null)
		{
			mRolatProgressDialog = new RolatProgressDialog(context, msg, R.style.CustomProgressDialog);
			
			//网络请求返回前Activity关闭的情况
			if (!context.isFinishing())
			{
				mRolatProgressDialog.show();
			}
		}
		// Returns null for a null context, because the slot was cleared above; a dialog built for
		// a finishing activity is returned unshown.
		return mRolatProgressDialog;
	}
	/**
	 * 显示Loadding
	 *@param context
	 *@param msg 显示的信息
	 */
	public static RotateDialog showLoading(Activity context, String msg)
	{
		removeLoddingDialog(); // as showRolatDialog: the earlier dialog goes first
		if(context != null)
		{
			mRotateDialog = new RotateDialog(context, R.style.dialog, msg);
			
			//网络请求返回前Activity关闭的情况
			if (!context.isFinishing())
			{
				mRotateDialog.show();
			}
			// Applied even when the dialog was not shown, so a later show keeps taps outside from
			// closing it.
			mRotateDialog.setCanceledOnTouchOutside(false);
		}
		return mRotateDialog;
	}
	
	/**
	 * 设置加载框中的提示内容
	 *@param showMessage
	 */
	public static void setShowMessage(String showMessage)
	{
		// After either show method only one slot is filled, since each clears both first.
		if (null != mRotateDialog)
		{
			mRotateDialog.setShowMessage(showMessage);
		}
		
		if (null != mRolatProgressDialog)
		{
			mRolatProgressDialog.setShowMessage(showMessage);
		}
	}
}
