package com.zenrolor.music;

public interface StartedPlayingListener {
	/**
	 * Called when playback starts, with the position out of the duration.
	 */
	void onStartedPlaying(int position, int duration);
}
