/*
 * Stand-in for the pull-to-refresh library's list (com.chinawr.pulltorefresh), which can't be had here:
 * a real ListView filling the view, whose first row is the pull indicator (a header that is not selectable),
 * so item positions given to listeners start at 1.
 */
package com.chinawr.pulltorefresh.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {
	public PullToRefreshListView(Context context) { this(context, null); }

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getRefreshableView().addHeaderView(mIndicator, null, false);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new ListView(context) {
			@Override
			public boolean dispatchTouchEvent(MotionEvent e) {
				onTouch(this, e);
				return super.dispatchTouchEvent(e);
			}
		};
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView lv = getRefreshableView();
		return lv.getChildCount() == 0 || (lv.getFirstVisiblePosition() == 0 && lv.getChildAt(0).getTop() >= 0);
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView lv = getRefreshableView();
		ListAdapter a = lv.getAdapter();
		return lv.getChildCount() == 0 || a == null || a.getCount() <= lv.getHeaderViewsCount()
				|| lv.getLastVisiblePosition() == lv.getCount() - 1;
	}

	public void setAdapter(ListAdapter adapter) { getRefreshableView().setAdapter(adapter); }

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}
}
