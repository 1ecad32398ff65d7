package com.zenrolor.music;

import android.view.View;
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
	 * The panel hides during touch scrolls and flings.
	 */
	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only show the panel while the list is idle
		this.activity.carModePanel.setVisibility(scrollState == SCROLL_STATE_IDLE ? View.VISIBLE : View.GONE);
	}
}
