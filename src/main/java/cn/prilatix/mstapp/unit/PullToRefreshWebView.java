/*
 * Puts a WebView under the pull header and reloads the page when a pull is released at full
 * height.
 */
package cn.prilatix.mstapp.unit;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that a pull down reloads. The page's owner calls onRefreshComplete() once the
 * reload has finished.
 */
public class PullToRefreshWebView extends PullToRefreshBase<WebView>
{
	public PullToRefreshWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOnRefreshListener(new OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				// The header stays open after this, because refreshing is cleared only by
				// onRefreshComplete.
				getRefreshableView().reload();
			}
		});
	}

	@Override
	protected WebView createRefreshableView(Context context)
	{
		return new WebView(context);
	}

	@Override
	protected boolean isReadyForPull()
	{
		// Pullable only when scrolled to the top edge.
		return getRefreshableView().getScrollY() == 0;
	}
}
