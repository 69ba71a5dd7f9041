/*
 * Supplies a ListView to the pull-to-refresh base and tells it when the list is scrolled to its
 * very top.
 */
package cn.prilatix.mstapp.unit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView that a pull down refreshes through its OnRefreshListener.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView>
{
	public PullToRefreshListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context)
	{
		return new InternalListView(context);
	}

	@Override
	protected boolean isReadyForPull()
	{
		ListView list = getRefreshableView();
		// An empty list, or one not laid out yet, can always be pulled.
		if (list.getChildCount() == 0)
		{
			return true;
		}
		// At the top only when row 0 is the first shown and its top edge is not above the top
		// padding; a row partly scrolled off gives a smaller top.
		return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
	}

	/**
	 * The inner list. An empty view handed to it that is not in any layout yet is placed in this
	 * widget below the list, so it shows where the list would be.
	 */
	class InternalListView extends ListView implements EmptyViewMethodAccessor
	{
		InternalListView(Context context)
		{
			super(context);
		}

		@Override
		public void setEmptyView(View emptyView)
		{
			if (emptyView.getParent() == null)
			{
				// Added with weight 1 like the list, so whichever of the two ListView shows fills
				// the space below the header.
				PullToRefreshListView.this.addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
			}
			setEmptyViewInternal(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView)
		{
			super.setEmptyView(emptyView);
		}
	}
}
