/*
 * Only swaps the order of the constructor's arguments and passes both unchanged to
 * RolatProgressDialog.
 */
package cn.prilatix.mstapp.unit;

import android.content.Context;

/**
 * The second loading dialog (LoaddingDialog.showLoading): the same spinning wheel and message as
 * RolatProgressDialog, built with the arguments in this order.
 */
public class RotateDialog extends RolatProgressDialog
{
	public RotateDialog(Context context, int themeResId, String msg)
	{
		super(context, msg, themeResId);
	}
}
