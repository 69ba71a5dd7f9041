/*
 * Declares two setters an implementing view must provide for its empty view.
 */
package cn.prilatix.mstapp.unit;

import android.view.View;

public interface EmptyViewMethodAccessor
{	
	void setEmptyView(View emptyView);
	public void setEmptyViewInternal(View emptyView);
}
