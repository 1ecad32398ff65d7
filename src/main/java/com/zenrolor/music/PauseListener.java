package com.zenrolor.music;

public interface PauseListener {
	/**
	 * Called when playback pauses, with the position out of the duration.
	 */
	void onPaused(int position, int duration);
}
