/*
 * Lays a header TextView of zero height above a view made by the subclass, and turns a downward
 * drag into header growth. onInterceptTouchEvent watches touches bound for the child and takes
 * over the gesture once checkDrag sees a pull down while isReadyForPull holds. onTouchEvent then
 * sizes the header, and on release either snaps it shut or opens it fully and sets refreshing.
 * Both handlers share the refreshing and beingDragged flags and the touch origin downX/downY.
 * While refreshing they ignore every touch, so onRefreshComplete must be called before another
 * pull can start.
 */
package cn.prilatix.mstapp.unit;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A refreshable view under a hidden header. Pulling down while the view is at its top opens
 * the header; letting go once it is fully open starts a refresh: the header stays open and the
 * OnRefreshListener runs, until onRefreshComplete() closes it again.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout
{
	public interface OnRefreshListener
	{
		void onRefresh();
	}

	private static final String TEXT_PULL = "下拉刷新";
	private static final String TEXT_RELEASE = "松开刷新";
	private static final String TEXT_REFRESHING = "正在刷新...";

	/** Header height when fully open, 60dp. */
	private int headerHeight;
	/**
	 * Distance in pixels a finger must move down before a drag starts.
	 */
	private int touchSlop;
	private TextView header;
	private T refreshableView;
	private OnRefreshListener onRefreshListener;
	private boolean pullToRefreshEnabled = true;
	private boolean refreshing = false;
	private boolean beingDragged = false;
	private float downX, downY;

	public PullToRefreshBase(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(VERTICAL);
		// Rounded down from dp; at density 3 this is 180 px.
		headerHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setTextColor(Color.GRAY);
		// Starts at height 0, so nothing shows until setHeaderHeight grows it.
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

		refreshableView = createRefreshableView(context);
		// Height 0 with weight 1 gives the view all the height the header leaves.
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	/** Makes the view that this widget pulls. */
	protected abstract T createRefreshableView(Context context);

	/** True when the refreshable view shows its top, so a pull down may start. */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView()
	{
		return refreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener listener)
	{
		onRefreshListener = listener;
	}

	/** Switching it off also ends a pull or a refresh in progress. */
	public final void setPullToRefreshEnabled(boolean enabled)
	{
		pullToRefreshEnabled = enabled;
		if (!enabled)
		{
			onRefreshComplete();
		}
	}

	/** Closes the header after a refresh. */
	public final void onRefreshComplete()
	{
		refreshing = false;
		beingDragged = false;
		setHeaderHeight(0);
	}

	private void setHeaderHeight(int height)
	{
		header.getLayoutParams().height = height;
		// The label follows the height: refreshing wins; otherwise a header at least fully open
		// reads TEXT_RELEASE and a shorter one TEXT_PULL.
		header.setText(refreshing ? TEXT_REFRESHING : height >= headerHeight ? TEXT_RELEASE : TEXT_PULL);
		// The layout params were changed in place, so a new layout pass is needed for the height
		// to take effect.
		header.requestLayout();
	}

	/** Starts dragging once the finger has moved down, more than sideways, by the touch slop. */
	private boolean checkDrag(MotionEvent ev)
	{
		float dy = ev.getY() - downY;
		if (!beingDragged && dy > touchSlop && dy > Math.abs(ev.getX() - downX) && isReadyForPull())
		{
			beingDragged = true;
			// The origin moves to where the drag begins, so the header grows from 0 instead of
			// jumping by the slop.
			downY = ev.getY();
		}
		return beingDragged;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// While refreshing or disabled, touches go to the child untouched.
		if (!pullToRefreshEnabled || refreshing)
		{
			return false;
		}
		switch (ev.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			beingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			checkDrag(ev);
			break;
		}
		// Returning true takes the rest of the gesture from the child, which receives
		// ACTION_CANCEL; later moves arrive in onTouchEvent.
		return beingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if (!pullToRefreshEnabled || refreshing)
		{
			return false;
		}
		switch (ev.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			// Reached only when no child took the touch.
			downX = ev.getX();
			downY = ev.getY();
			beingDragged = false;
			// Claiming the down only when at the top lets the following moves come here.
			return isReadyForPull();
		case MotionEvent.ACTION_MOVE:
			// Worked: at density 3 (header 180 px) the finger must travel 360 px past the drag
			// start to reach TEXT_RELEASE; 200 px gives a 100 px header.
			if (checkDrag(ev))
			{
				// Half the finger's way, so the header follows with some resistance.
				setHeaderHeight((int) Math.max(0, (ev.getY() - downY) / 2));
			}
			// Moves are consumed even before a drag starts, which keeps the gesture here.
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (beingDragged)
			{
				beingDragged = false;
				// A release at full height or beyond starts a refresh and sets the header back to
				// exactly headerHeight; anything shorter snaps shut.
				if (header.getLayoutParams().height >= headerHeight)
				{
					// Set before setHeaderHeight so the label reads TEXT_REFRESHING, and before
					// the listener so touches are ignored from now on.
					refreshing = true;
					setHeaderHeight(headerHeight);
					if (onRefreshListener != null)
					{
						onRefreshListener.onRefresh();
					}
				}
				else
				{
					setHeaderHeight(0);
				}
			}
			return true;
		}
		// Other actions, such as a second pointer, are not consumed.
		return false;
	}
}
