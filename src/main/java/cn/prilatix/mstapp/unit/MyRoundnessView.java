/*
 * Draws a grey ring, an arc over it and the percentage text on every redraw; setProgress only
 * stores the value and invalidates.
 */
package cn.prilatix.mstapp.unit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round progress indicator: a grey ring, an arc for the done part (clockwise from the top)
 * and the percentage in the middle.
 */
public class MyRoundnessView extends View
{
	private int progress;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();

	public MyRoundnessView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/** @param progress percent done, 0-100 */
	public void setProgress(int progress)
	{
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float r = Math.min(cx, cy);
		float stroke = r / 8;
		// The oval is inset by half the stroke so the stroke stays inside the view. A 200×200 view
		// gives r = 100, stroke 12.5 and an oval from 6.25 to 193.75.
		oval.set(cx - r + stroke / 2, cy - r + stroke / 2, cx + r - stroke / 2, cy + r - stroke / 2);

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.LTGRAY);
		canvas.drawOval(oval, paint);
		paint.setColor(Color.parseColor("#00284b"));
		// 360f makes the sweep floating-point, so progress 25 sweeps 90°. Values are not clamped:
		// 150 sweeps past a full circle, and 0 draws no arc.
		canvas.drawArc(oval, -90, 360f * progress / 100, false, paint);

		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(r / 2.5f);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// The text keeps the arc colour set above; the ascent/descent offset centres it
		// vertically.
		canvas.drawText(progress + "%", cx, cy - (fm.ascent + fm.descent) / 2, paint);
	}
}
