package com.zenrolor.music;

public interface DismissListener {
	/**
	 * Called when the listened-to item is dismissed.
	 */
	void onDismiss();
}
