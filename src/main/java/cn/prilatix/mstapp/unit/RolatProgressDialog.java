/*
 * Builds its layout in code: a centred vertical panel holding a ProgressBar and a TextView, set as
 * the dialog content, with the message applied last.
 */
package cn.prilatix.mstapp.unit;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The app's loading dialog (LoaddingDialog.createProgressDialog): a spinning wheel on a dark
 * rounded panel, with the message under it when there is one.
 */
public class RolatProgressDialog extends Dialog
{
	private TextView messageView;

	public RolatProgressDialog(Context context, String msg, int themeResId)
	{
		super(context, themeResId);
		// Pixels per dp, used to scale the 16dp padding and the 8dp corner.
		float dp = context.getResources().getDisplayMetrics().density;

		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setGravity(Gravity.CENTER);
		int pad = (int) (16 * dp);
		panel.setPadding(pad, pad, pad, pad);
		GradientDrawable bg = new GradientDrawable();
		// ARGB black at alpha 0x99, so the screen shows through the panel.
		bg.setColor(0x99000000);
		bg.setCornerRadius(8 * dp);
		panel.setBackgroundDrawable(bg);

		panel.addView(new ProgressBar(context));
		messageView = new TextView(context);
		messageView.setTextColor(Color.WHITE);
		messageView.setGravity(Gravity.CENTER);
		panel.addView(messageView);

		setContentView(panel);
		// Runs only after messageView exists; later calls change the text and visibility of the
		// same view.
		setShowMessage(msg);
	}

	/** An empty or null message hides the text line. */
	public void setShowMessage(String msg)
	{
		messageView.setText(msg);
		// GONE removes the line from layout, so the panel shrinks to the wheel alone.
		messageView.setVisibility(msg == null || msg.length() == 0 ? View.GONE : View.VISIBLE);
	}
}
