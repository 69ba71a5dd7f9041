package cn.prilatix.mstapp.unit;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A loading dialog (LoaddingDialog.showLoading): an image turning round once a second above a
 * line of text, on a dark rounded panel.
 */
public class RotateDialog extends Dialog
{
	private ImageView rotateImg;
	private TextView messageView;
	private RotateAnimation rotate;

	public RotateDialog(Context context, int themeResId, String msg)
	{
		super(context, themeResId);
		float dp = context.getResources().getDisplayMetrics().density;

		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setGravity(Gravity.CENTER);
		int pad = (int) (16 * dp);
		panel.setPadding(pad, pad, pad, pad);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0x99000000);
		bg.setCornerRadius(8 * dp);
		panel.setBackgroundDrawable(bg);

		rotateImg = new ImageView(context);
		rotateImg.setImageResource(android.R.drawable.ic_menu_rotate);
		panel.addView(rotateImg);
		messageView = new TextView(context);
		messageView.setTextColor(Color.WHITE);
		messageView.setGravity(Gravity.CENTER);
		messageView.setText(msg);
		panel.addView(messageView);
		setContentView(panel);

		rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(1000);
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setInterpolator(new LinearInterpolator());
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		rotateImg.startAnimation(rotate);
	}

	@Override
	protected void onStop()
	{
		rotateImg.clearAnimation();
		super.onStop();
	}

	public void setShowMessage(String msg)
	{
		messageView.setText(msg);
	}
}
