/*
 * Expands the clipboard files into a list in the background via collectFilesInto. On finishing, it
 * adds each collected file to the playlist, clears the clipboard, rebuilds the menu and reloads.
 */
package com.zenrolor.music;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

final class PasteIntoPlaylistTask extends ProgressTask {
	PasteIntoPlaylistTask(OpenActivity activity, Context context, String message) {
		super(context, message);
		this.activity = activity;
	}

	private OpenActivity activity;
	private List<File> collected;

	@Override
	protected final void doWork() {
		if (OpenActivity.clipboard != null) {
			this.collected = new ArrayList<>();
			this.activity.collectFilesInto(OpenActivity.clipboard.toArray(
					new File[OpenActivity.clipboard.size()]), this.collected, 0);
		}

	}

	@Override
	protected final void onFinished(Exception error) {
		// Files are added in the finishing step rather than in doWork, so addFileToPlaylist runs
		// only after the background collection.
		for (File file : this.collected) {
			this.activity.addFileToPlaylist(file);
		}

		OpenActivity.clipboard = null;
		this.activity.invalidateOptionsMenu();
		this.activity.reloadCurrent();
		super.onFinished(error);
	}
}
