/*
 * Copies each animated integer into a layout height and asks the view to lay out again, so the
 * view resizes with the animation.
 */
package com.zenrolor.music;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

final class HeightAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
	HeightAnimatorListener(ViewGroup.LayoutParams params, ValueAnimator animator, View view) {
		this.params = params;
		this.animator = animator;
		this.view = view;
	}

	private ValueAnimator animator;
	private ViewGroup.LayoutParams params;
	private View view;

	@Override
	public final void onAnimationUpdate(ValueAnimator animation) {
		// The cast requires an integer animator.
		this.params.height = (Integer) this.animator.getAnimatedValue();
		this.view.requestLayout();
	}
}
