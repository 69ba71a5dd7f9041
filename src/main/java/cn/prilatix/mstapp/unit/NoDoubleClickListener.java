/*
 * Throttles clicks through one static timestamp shared by every instance. Subclasses put their
 * action in onNoDoubleClick, which is skipped for clicks that come too soon.
 */
package cn.prilatix.mstapp.unit;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that passes a click on to onNoDoubleClick only when at least
 * MIN_CLICK_DELAY_TIME ms have passed since the last click it let through.
 */
public abstract class NoDoubleClickListener implements View.OnClickListener
{
	public static final int MIN_CLICK_DELAY_TIME = 1000;

	// Static, so the guard covers every listener: two buttons cannot be hit within the delay
	// either. It starts one delay back, so the first click always passes.
	private static long lastClickTime = -MIN_CLICK_DELAY_TIME;

	public abstract void onNoDoubleClick(View v);

	@Override
	public void onClick(View v)
	{
		// elapsedRealtime is monotonic, so changes to the wall clock cannot block or release
		// clicks.
		long now = SystemClock.elapsedRealtime();
		if (now - lastClickTime >= MIN_CLICK_DELAY_TIME)
		{
			lastClickTime = now;
			onNoDoubleClick(v);
		}
	}
}
