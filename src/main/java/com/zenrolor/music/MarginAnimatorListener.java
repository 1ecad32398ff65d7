/*
 * Slides the car mode panel by writing each animated value into its right margin and requesting
 * layout.
 */
package com.zenrolor.music;

import android.animation.ValueAnimator;
import android.widget.RelativeLayout;

final class MarginAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
	MarginAnimatorListener(OpenActivity activity, RelativeLayout.LayoutParams params, ValueAnimator animator,
			int targetMargin, boolean showAtEnd) {
		this.activity = activity;
		this.params = params;
		this.animator = animator;
		this.targetMargin = targetMargin;
		this.showAtEnd = showAtEnd;
	}

	private ValueAnimator animator;
	private OpenActivity activity;
	private RelativeLayout.LayoutParams params;
	private boolean showAtEnd;
	private int targetMargin;

	@Override
	public final void onAnimationUpdate(ValueAnimator animation) {
		this.params.rightMargin = (Integer) this.animator.getAnimatedValue();
		this.activity.carModePanel.setLayoutParams(this.params);
		this.activity.carModePanel.requestLayout();
		// The end step runs only when the margin equals targetMargin exactly, so the animator's
		// final value must be that margin; the options menu is then rebuilt and the panel is made
		// fully opaque or invisible according to showAtEnd.
		if (this.params.rightMargin == this.targetMargin) {
			this.activity.invalidateOptionsMenu();
			this.activity.carModePanel.setAlpha(this.showAtEnd ? 1.0F : 0.0F);
		}

	}
}
