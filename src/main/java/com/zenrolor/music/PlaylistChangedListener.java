package com.zenrolor.music;

import android.net.Uri;

public interface PlaylistChangedListener {
	/**
	 * Receives the current entry's URI, or null, together with its duration.
	 */
	void onUriSelected(Uri uri, int duration);
}
