/*
 * Searches every file under the home directory for a case-insensitive path match on the intent's
 * query, then loads the matches as a playlist.
 */
package com.zenrolor.music;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

final class SearchFilesTask extends ProgressTask {
	SearchFilesTask(OpenActivity activity, Context context, String message, Intent intent) {
		super(context, message);
		this.activity = activity;
		this.intent = intent;
	}

	private OpenActivity activity;
	private Intent intent;
	private Playlist result;

	@Override
	protected final void doWork() {
		ArrayList allFiles = new ArrayList();
		this.activity.collectFiles(new File(this.activity.prefs.getString("homeDir", "/sdcard/")), allFiles, 0);
		// Both the query and each path are lowercased, so "Beat" matches "/sdcard/Music/The
		// Beatles/a.mp3".
		String query = this.intent.getStringExtra("query").toLowerCase();
		ArrayList matches = new ArrayList();
		Iterator iterator = allFiles.iterator();

		while (true) {
			File file;
			// The nested loops skip directories and paths without the query; the only exit is the
			// iterator running out, after the result is built from matches that still exist.
			do {
				do {
					if (!iterator.hasNext()) {
						this.result = Playlist.fromExistingFiles((File[]) matches.toArray(new File[matches.size()])).withExistingFiles();
						return;
					}

					file = (File) iterator.next();
				} while (file.isDirectory());
			} while (file.getPath().toLowerCase().indexOf(query) == -1);

			matches.add(file);
		}
	}

	@Override
	protected final void onFinished(Exception error) {
		// The playlist is loaded only when the search finished without error; an error is shown.
		if (this.result != null && error == null) {
			// Success hands off to loadPlaylistAsync without calling the base finishing step.
			this.activity.loadPlaylistAsync(this.result);
		} else {
			super.onFinished(error);
		}
	}
}
