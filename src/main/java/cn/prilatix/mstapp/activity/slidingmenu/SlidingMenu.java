/*
 * Two children share the frame. behind is a FrameLayout that holds the menu layout and stays fixed
 * at the left. content is the activity's view, laid out full width and moved only by translationX.
 * One value, offset, drives everything: setOffset moves content, shows or hides behind, and
 * triggers a redraw of the fade and shadow in drawChild. onInterceptTouchEvent and onTouchEvent
 * share the down position and the dragging flag, while slideTo animates offset for showMenu and
 * showContent. attachToActivity must run after the activity's content view is set.
 */
package cn.prilatix.mstapp.activity.slidingmenu;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A side menu behind an activity's content: the content slides right by the menu's width to
 * show the menu on its left, with a shadow along the content's edge and the menu darkened
 * while it is partly covered. The menu opens by showMenu() or by dragging the content from its
 * left edge; it closes by showContent(), by a tap on the content or by dragging it back.
 */
public class SlidingMenu extends ViewGroup
{
	/** The menu's side: the left is the only one. */
	public static final int LEFT = 0;
	/** A drag opens the menu only when it starts at the content's left edge. */
	public static final int TOUCHMODE_MARGIN = 0;
	/** attachToActivity slides the activity's content view, under the window's title. */
	public static final int SLIDING_CONTENT = 1;

	private FrameLayout behind;
	/**
	 * Null until attachToActivity runs; measure, layout and setOffset check for that.
	 */
	private View content;
	private int behindWidth;
	private int shadowWidth;
	private Drawable shadow;
	private float fadeDegree;
	private boolean edgeOnly;
	/** Width of the left edge strip a drag may start from in TOUCHMODE_MARGIN, 48dp. */
	private int margin;
	private int touchSlop;
	private Paint fadePaint = new Paint();
	private ValueAnimator animator;

	/** How far the content has slid right, 0 to behindWidth. */
	private float offset;
	/**
	 * Set as soon as a slide starts, so it tells where the menu is heading rather than where it is
	 * now.
	 */
	private boolean menuShowing;
	private boolean dragging;
	/**
	 * Touch position and offset at the moment the current gesture went down; a drag moves offset
	 * by the finger's sideways distance from downX.
	 */
	private float downX, downY, downOffset;

	public SlidingMenu(Context context)
	{
		super(context);
		// 48dp in pixels: at a density of 2 this is 96.
		margin = (int) (48 * context.getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		behind = new FrameLayout(context);
		behind.setVisibility(INVISIBLE);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setTouchModeAbove(int mode)
	{
		// Any other mode lets a drag start anywhere on the content.
		edgeOnly = mode == TOUCHMODE_MARGIN;
	}

	/** The menu is always laid out on the left; LEFT is the only mode. */
	public void setMode(int mode)
	{
	}

	public void setShadowWidthRes(int resId)
	{
		shadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId)
	{
		shadow = getResources().getDrawable(resId);
		invalidate();
	}

	/** @param width the menu's width in px; the content slides this far */
	public void setBehindWidth(int width)
	{
		behindWidth = width;
		requestLayout();
	}

	/** @param degree how dark a fully covered menu is drawn, 0 (not at all) to 1 (black) */
	public void setFadeDegree(float degree)
	{
		fadeDegree = degree;
	}

	/**
	 * Moves the activity's content view into this menu and puts the menu in its place. The
	 * content gets the window's background when it has none, so the menu does not show through.
	 */
	public void attachToActivity(Activity activity, int slideStyle)
	{
		ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
		content = contentParent.getChildAt(0);
		contentParent.removeView(content);
		if (content.getBackground() == null)
		{
			TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
			content.setBackgroundResource(a.getResourceId(0, 0));
			a.recycle();
		}
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		contentParent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Inflates the layout as the menu. */
	public void setMenu(int layoutResId)
	{
		behind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, behind, true);
	}

	public void showMenu(boolean animate)
	{
		menuShowing = true;
		slideTo(behindWidth, animate);
	}

	public void showContent(boolean animate)
	{
		menuShowing = false;
		slideTo(0, animate);
	}

	public boolean isMenuShowing()
	{
		return menuShowing;
	}

	private void slideTo(float target, boolean animate)
	{
		// Cancelling first stops an earlier slide from still writing offset; the new slide starts
		// from wherever offset is now.
		if (animator != null)
		{
			animator.cancel();
		}
		if (!animate)
		{
			setOffset(target);
			return;
		}
		animator = ValueAnimator.ofFloat(offset, target);
		animator.setDuration(250);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator a)
			{
				setOffset((Float) a.getAnimatedValue());
			}
		});
		animator.start();
	}

	private void setOffset(float x)
	{
		offset = x;
		if (content != null)
		{
			content.setTranslationX(x);
		}
		// Hiding the menu at 0 keeps it from drawing or taking touches under the closed content.
		behind.setVisibility(x > 0 ? VISIBLE : INVISIBLE);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int h = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		// The menu is always measured at behindWidth and the content at the full width, whatever
		// the spec modes.
		behind.measure(MeasureSpec.makeMeasureSpec(behindWidth, MeasureSpec.EXACTLY), h);
		if (content != null)
		{
			content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		behind.layout(0, 0, behindWidth, b - t);
		if (content != null)
		{
			// Content stays laid out at 0. The slide is only its translationX, so dragging needs
			// no new layout.
			content.layout(0, 0, r - l, b - t);
		}
	}

	/** Before the content: the fade over the menu's shown part and the shadow at its edge. */
	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime)
	{
		if (child == content && offset > 0)
		{
			// The fade is darkest when the menu is nearly closed and clear when it is fully open.
			// For example, fadeDegree 0.5, behindWidth 300 and offset 150 give 255 × 0.5 × 0.5 =
			// 63.
			int alpha = (int) (255 * fadeDegree * (1 - offset / behindWidth));
			fadePaint.setColor(Color.argb(alpha, 0, 0, 0));
			canvas.drawRect(0, 0, offset, getHeight(), fadePaint);
			if (shadow != null)
			{
				// The shadow lies just left of the content's edge, over the menu, which is why it
				// is drawn before the content.
				shadow.setBounds((int) offset - shadowWidth, 0, (int) offset, getHeight());
				shadow.draw(canvas);
			}
		}
		return super.drawChild(canvas, child, drawingTime);
	}

	/** True when a touch at x may start a drag: on the content, and in edge mode at its edge. */
	private boolean canStartAt(float x)
	{
		if (menuShowing)
		{
			// With the menu open, only touches on the visible content, right of offset, may start
			// a drag.
			return x >= offset;
		}
		return !edgeOnly || x <= margin;
	}

	/** Starts dragging once the finger has moved sideways, more than up or down, by the slop. */
	private boolean checkDrag(MotionEvent ev)
	{
		float dx = ev.getX() - downX;
		if (!dragging && canStartAt(downX) && Math.abs(dx) > touchSlop
				&& Math.abs(dx) > Math.abs(ev.getY() - downY))
		{
			dragging = true;
		}
		return dragging;
	}

	private void down(MotionEvent ev)
	{
		downX = ev.getX();
		downY = ev.getY();
		downOffset = offset;
		dragging = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		switch (ev.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			down(ev);
			// With the menu open, every touch on the content is the menu's: a tap closes it.
			return menuShowing && downX >= offset;
		case MotionEvent.ACTION_MOVE:
			return checkDrag(ev);
		}
		// Once a drag has begun, every later event is taken from the children, which receive a
		// cancel.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		switch (ev.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			down(ev);
			// Returning false on down gives up the rest of that gesture.
			return canStartAt(downX);
		case MotionEvent.ACTION_MOVE:
			if (checkDrag(ev))
			{
				// For example, with the menu open and behindWidth 300, a finger moving 120 left
				// gives 300 - 120 = 180, clamped to the range 0 to 300.
				float x = downOffset + ev.getX() - downX;
				setOffset(Math.max(0, Math.min(behindWidth, x)));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging)
			{
				// A drag ends wherever is nearer: open or closed.
				if (offset > behindWidth / 2)
				{
					// With behindWidth 300, the cut is 150 (integer division), so an offset of 180
					// ends open.
					showMenu(true);
				}
				else
				{
					showContent(true);
				}
			}
			else if (menuShowing && ev.getActionMasked() == MotionEvent.ACTION_UP)
			{
				// A tap on the content while the menu is open closes it; a cancelled tap leaves it
				// open.
				showContent(true);
			}
			dragging = false;
			return true;
		}
		return true;
	}
}
