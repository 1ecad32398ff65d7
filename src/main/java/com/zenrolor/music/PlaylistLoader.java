/*
 * Filters a playlist to its playable entries on a background thread, then hands the result to the
 * activity on the UI thread.
 */
package com.zenrolor.music;

import android.os.AsyncTask;

final class PlaylistLoader extends AsyncTask<Playlist, Void, Playlist> {
	private OpenActivity activity;
	
	PlaylistLoader(OpenActivity activity) {
		this.activity = activity;
	}
	
	@Override
	protected final Playlist doInBackground(Playlist... args) {
		return args[0].withPlayableEntries();
	}
	
	@Override
	protected final void onPostExecute(Playlist playlist) {
		activity.showPlaylist(playlist);
	}
}
