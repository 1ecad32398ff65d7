/*
 * Parses an M3U playlist file in the background, passing the home directory preference (default
 * /sdcard/) along, and keeps only playable entries; it then caches the playlist under the current
 * file and shows it.
 */
package com.zenrolor.music;

import android.os.AsyncTask;

import java.io.File;

final class LoadPlaylistFileTask extends AsyncTask {
	LoadPlaylistFileTask(OpenActivity activity) {
		this.activity = activity;
	}

	private OpenActivity activity;

	@Override
	protected final Object doInBackground(Object[] params) {
		Playlist playlist = Playlist.fromM3UPath(((File[]) params)[0],
				this.activity.prefs.getString("homeDir", "/sdcard/"));
		playlist = playlist.withPlayableEntries();
		return playlist;
	}

	@Override
	protected final void onPostExecute(Object value) {
		Playlist playlist = (Playlist) value;
		OpenActivity.ensurePlaylistCache();
		OpenActivity.playlistCache.put(this.activity.currentFile, playlist);
		this.activity.showPlaylist(playlist);
	}
}
