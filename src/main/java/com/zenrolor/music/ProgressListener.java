package com.zenrolor.music;

public interface ProgressListener {
	/**
	 * Reports progress as current out of total.
	 */
	void onProgress(int current, int total);
}
