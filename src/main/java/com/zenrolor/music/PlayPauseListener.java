package com.zenrolor.music;

public interface PlayPauseListener {
	/**
	 * Called when playback is toggled between playing and paused.
	 */
	void onPlayPause();
}
