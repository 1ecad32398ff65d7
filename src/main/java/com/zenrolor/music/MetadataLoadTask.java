package com.zenrolor.music;

import android.content.Context;
import android.widget.Toast;

import java.io.File;

final class MetadataLoadTask extends ProgressTask {
	MetadataLoadTask(OpenActivity activity, Context context, String message) {
		super(context, message);
		this.activity = activity;
	}

	private OpenActivity activity;
	private Playlist sorted;

	@Override
	protected final void doWork() {
		File[] files = this.activity.currentPlaylist.getFiles();
		// Files are sorted by track first, so the built playlist follows that order.
		MusicUtils.sortByTrack(files);
		this.sorted = Playlist.fromFiles(files);
	}

	@Override
	protected final void onFinished(Exception error) {
		// Called with a null error on success; sorted stays null when loading failed before the
		// playlist was built.
		if (this.sorted != null) {
			this.activity.showPlaylist(this.sorted);
		}

		if (error != null) {
			Toast.makeText(this.activity, this.activity.getString(R.string.metafail), Toast.LENGTH_LONG).show();
		}

	}
}
