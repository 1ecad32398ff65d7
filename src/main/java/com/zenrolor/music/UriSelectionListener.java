package com.zenrolor.music;

import android.net.Uri;

public interface UriSelectionListener {
	/**
	 * Receives the chosen URI together with its position.
	 */
	void onUriSelected(Uri uri, int position);
}
