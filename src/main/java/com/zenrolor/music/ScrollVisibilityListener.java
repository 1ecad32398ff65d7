package com.zenrolor.music;

import android.widget.AbsListView;

final class ScrollVisibilityListener implements AbsListView.OnScrollListener {
	ScrollVisibilityListener(OpenActivity activity) {
		this.activity = activity;
	}

	private OpenActivity activity;

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/**
	 * 0 is SCROLL_STATE_IDLE and 8 is View.GONE, so the panel hides during touch scrolls and
	 * flings.
	 */
	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only show the panel while the list is idle
		this.activity.carModePanel.setVisibility(scrollState == 0 ? 0 : 8);
	}
}
