package com.zenrolor.music;

public interface LoopChangedListener {
	/**
	 * Called when playlist looping is turned on or off.
	 */
	void onLoopChanged();
}
