/*
 * Stand-in for the pull-to-refresh library's base view (com.chinawr.pulltorefresh), which can't be had here:
 * a LinearLayout holding the refreshable view; a drag of at least 50px down at its start or up at its end
 * (as the Mode allows) calls the OnRefreshListener2 once per gesture. Plain touch tracking, no animation; the
 * refreshable view hands onTouch every event it is given, also those that go on to a clickable row.
 */
package com.chinawr.pulltorefresh.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout implements View.OnTouchListener {
	public enum Mode { PULL_FROM_START, PULL_FROM_END, BOTH }

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);
		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	public static final int PULL_THRESHOLD = 50;
	public static final String TEXT_PULL = "下拉刷新", TEXT_REFRESHING = "正在刷新...";
	protected final TextView mIndicator;
	private final T mView;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> mListener;
	private float mDownY;
	private boolean mTracking, mRefreshing;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mIndicator = new TextView(context);
		mIndicator.setGravity(Gravity.CENTER);
		mIndicator.setPadding(0, 16, 0, 16);
		mIndicator.setText(TEXT_PULL);
		mView = createRefreshableView(context, attrs);
		addView(mView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);
	protected abstract boolean isReadyForPullStart();
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() { return mView; }
	public final Mode getMode() { return mMode; }
	public final void setMode(Mode mode) { mMode = mode == null ? Mode.PULL_FROM_START : mode; }
	public final void setOnRefreshListener(OnRefreshListener2<T> listener) { mListener = listener; }
	public final boolean isRefreshing() { return mRefreshing; }

	public final void onRefreshComplete() {
		mRefreshing = false;
		mIndicator.setText(TEXT_PULL);
	}

	@Override
	public boolean onTouch(View v, MotionEvent e) {
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN: mDownY = e.getY(); mTracking = true; break;
		case MotionEvent.ACTION_MOVE: if (mTracking) checkPull(e.getY()); break;
		case MotionEvent.ACTION_UP: if (mTracking) checkPull(e.getY()); mTracking = false; break;
		case MotionEvent.ACTION_CANCEL: mTracking = false; break;
		}
		return false;
	}

	private void checkPull(float y) {
		float dy = y - mDownY;
		boolean down = dy >= PULL_THRESHOLD && mMode != Mode.PULL_FROM_END && isReadyForPullStart();
		boolean up = dy <= -PULL_THRESHOLD && mMode != Mode.PULL_FROM_START && isReadyForPullEnd();
		if (!down && !up) return;
		mTracking = false;
		mRefreshing = true;
		mIndicator.setText(TEXT_REFRESHING);
		if (mListener == null) return;
		if (down) mListener.onPullDownToRefresh(this);
		else mListener.onPullUpToRefresh(this);
	}
}
