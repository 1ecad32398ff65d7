/*
 * Lists the subdirectories of a playlist in the background and puts each listing into the
 * activity's shared playlist cache, where later lookups by directory find them.
 */
package com.zenrolor.music;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;

final class PreloadDirectoriesTask extends AsyncTask {
	PreloadDirectoriesTask(OpenActivity activity) {
		this.activity = activity;
	}

	private OpenActivity activity;

	private static PreloadResult preloadDirectories(Playlist... playlists) {
		PreloadResult result;
		try {
			int dirCount = 0;
			int limit = 0;

			for (int i = 0; i != playlists[0].entries.length; ++i) {
				if (playlists[0].getFile(i).isDirectory()) {
					++dirCount;
				}
			}

			// At most 60 directories are preloaded
			Playlist source;
			// Above 60 directories, a shuffled playlist is scanned so a random 60 are taken; for
			// example, 75 directories give limit 60 and 40 give limit 40.
			if (dirCount > 60) {
				source = playlists[0].shuffled();
				limit = 60;
			} else {
				source = playlists[0];
				limit = dirCount;
			}

			Log.d("ZenroLorMusic", "HomeActivity.preloadDirectories(): dirCount=" + limit);
			File[] directories = new File[limit];
			Playlist[] directoryLists = new Playlist[limit];
			int i = 0;

			// dirCount is reused as the fill position and i as the scan position; the loop stops
			// once limit directories have been found.
			for (dirCount = i; dirCount != limit; ++i) {
				if (source.getFile(i).isDirectory()) {
					directories[dirCount] = source.getFile(i);
					directoryLists[dirCount] = Playlist.fromExistingFiles(directories[dirCount].listFiles());
					++dirCount;
				}
			}

			result = new PreloadResult(directoryLists, directories);
		} catch (Throwable e) {
			Log.d("ZenroLorMusic", "Failure while preloading: " + e.toString());
			result = null;
		}

		return result;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return preloadDirectories((Playlist[]) params);
	}

	@Override
	protected final void onPostExecute(Object value) {
		PreloadResult result = (PreloadResult) value;
		if (result == null) {
			Log.d("ZenroLorMusic", "HomeActivity.preloadDirectories(): Got no preloaded data.");
		} else {
			try {
				Log.d("ZenroLorMusic", "HomeActivity.preloadDirectories(): result.mFiles.length=" + result.directories.length);
				OpenActivity.ensurePlaylistCache();
				File[] directories = result.directories;
				Playlist[] directoryLists = result.directoryLists;

				// Counts i down from the length, decrementing before each put, so entries go in
				// from the last index to index 0; an empty result puts nothing.
				for (int i = directories.length; i > 0; OpenActivity.playlistCache.put(directories[i], directoryLists[i])) {
					--i;
				}
			} catch (Throwable e) {
				Log.d("ZenroLorMusic", "Failure while preloading: " + e.toString());
			}
		}

	}
}
