/*
 * Inflates the given layout into a themed dialog, fills in the message and wires both buttons to
 * the listener. The listener is read at click time, so it may be set after construction, and with
 * none set the buttons do nothing.
 */
package cn.prilatix.mstapp.unit;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.prilatix.mstapp.R;

/**
 * An OK / Cancel question. The layout must hold the TextView dialogMessage and the views
 * dialogOk and dialogCancel (as res/layout/dialog_layout.xml does). The buttons only tell the
 * listener; the caller dismisses the dialog.
 */
public class CustomDialog extends Dialog
{
	public interface OnClickBtnListener
	{
		void onClickOk();

		void onClickCancel();
	}

	private OnClickBtnListener onClickBtnListener;

	public CustomDialog(Context context, int layoutResId, int themeResId, String message)
	{
		super(context, themeResId);
		setContentView(layoutResId);
		((TextView) findViewById(R.id.dialogMessage)).setText(message);
		findViewById(R.id.dialogOk).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (onClickBtnListener != null)
				{
					onClickBtnListener.onClickOk();
				}
			}
		});
		findViewById(R.id.dialogCancel).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (onClickBtnListener != null)
				{
					onClickBtnListener.onClickCancel();
				}
			}
		});
	}

	public void setOnClickBtnListener(OnClickBtnListener listener)
	{
		onClickBtnListener = listener;
	}
}
