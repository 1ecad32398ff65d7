/*
 * Lists a directory's files in the background, then caches the resulting playlist, shows it, and
 * starts sorting when the scoped metasort preference is set.
 */
package com.zenrolor.music;

import android.os.AsyncTask;

import java.io.File;

final class LoadDirectoryTask extends AsyncTask {
	LoadDirectoryTask(OpenActivity activity) {
		this.activity = activity;
	}

	private OpenActivity activity;

	@Override
	protected final Object doInBackground(Object[] params) {
		return Playlist.fromExistingFiles(((File[]) params)[0].listFiles());
	}

	@Override
	protected final void onPostExecute(Object value) {
		Playlist playlist = (Playlist) value;
		OpenActivity.ensurePlaylistCache();
		// The key is currentFile as read when the task finishes.
		OpenActivity.playlistCache.put(this.activity.currentFile, playlist);
		this.activity.showPlaylist(playlist);
		if (this.activity.prefs.getBoolean(this.activity.scopedPrefKey("metasort"), false)) {
			this.activity.startSorting();
		}

	}
}
