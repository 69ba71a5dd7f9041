/*
 * Draws a solid circle when there is no drawable, then the ImageView's own drawable, then white
 * text, in that order, so the text always sits on top.
 */
package cn.prilatix.mstapp.unit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A round button with a line of text centred in it. Its image (from the layout) is the circle;
 * without one a plain circle in the header colour is drawn.
 */
public class CircleTextImage extends ImageView
{
	private static final int CIRCLE_COLOR = Color.parseColor("#00284b");

	private String text;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleTextImage(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/** Shows the text in the middle of the circle. */
	public void setText4CircleImage(String text)
	{
		this.text = text;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float r = Math.min(cx, cy);
		if (getDrawable() == null)
		{
			paint.setColor(CIRCLE_COLOR);
			canvas.drawCircle(cx, cy, r, paint);
		}
		super.onDraw(canvas);
		if (text != null)
		{
			paint.setColor(Color.WHITE);
			// The text size scales with the radius: r = 100 gives 40 px.
			paint.setTextSize(r / 2.5f);
			Paint.FontMetrics fm = paint.getFontMetrics();
			// ascent is negative and descent positive, so subtracting their average from cy moves
			// the baseline down until the glyphs are centred vertically.
			canvas.drawText(text, cx, cy - (fm.ascent + fm.descent) / 2, paint);
		}
	}
}
