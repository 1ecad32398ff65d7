/*
 * Holds a playlist so showing it in the activity can be passed wherever a Runnable is expected.
 */
package com.zenrolor.music;

final class ShowPlaylistRunnable implements Runnable {
	private OpenActivity activity;
	private Playlist playlist;

	ShowPlaylistRunnable(OpenActivity activity, Playlist playlist) {
		this.activity = activity;
		this.playlist = playlist;
	}
	
	public final void run() {
		this.activity.showPlaylist(this.playlist);
	}
}
