package com.zenrolor.music;

public interface UpdateListener {
	/**
	 * Called when the observed state has changed.
	 */
	void onUpdate();
}
