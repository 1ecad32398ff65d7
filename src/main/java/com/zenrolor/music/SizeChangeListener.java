package com.zenrolor.music;

public interface SizeChangeListener {
	/**
	 * Reports the new width and height.
	 */
	void onSizeChanged(int width, int height);
}
