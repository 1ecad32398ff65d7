/*
 * Ties the cover image's alpha to how far the list header has scrolled, and shows the car-mode
 * panel only while the list is idle. The drawable, animator and header come from the task that set
 * up the background; while the fade-in animator runs, scroll events leave the alpha to it.
 */
package com.zenrolor.music;

import android.animation.ObjectAnimator;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;

final class BackgroundFadeScrollListener implements AbsListView.OnScrollListener {
	private BackgroundImageTask task;
	private ObjectAnimator animator;
	private int maxHeight;
	private View headerView;
	private BitmapDrawable drawable;

	BackgroundFadeScrollListener(BackgroundImageTask task, ObjectAnimator animator, int maxHeight, View headerView, BitmapDrawable drawable) {
		this.task = task;
		this.animator = animator;
		this.maxHeight = maxHeight;
		this.headerView = headerView;
		this.drawable = drawable;
	}
	
	// Fades the background image out as the header scrolls away.
	public final void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (!this.animator.isRunning()) {
			int alpha;
			// Alpha falls from 255 to 0 as the header moves up by maxHeight: with maxHeight 300
			// and header top -150, (300 - 150) * 0.85 gives 127. Once the header is no longer the
			// first visible item, the alpha is 0.
			if (firstVisibleItem != 0) alpha = 0; else alpha = (int)((this.maxHeight + this.headerView.getTop())*(255.0/this.maxHeight));
			Log.d("ExamplePlayer", "alpha: " + alpha);
			this.drawable.setAlpha(alpha);
		}
	}
	
	public final void onScrollStateChanged(AbsListView listView, int scrollState) {
		this.task.activity.carModePanel.setVisibility(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE?View.VISIBLE:View.GONE);
	}
}
