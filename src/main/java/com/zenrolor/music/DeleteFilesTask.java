/*
 * Deletes every file on the shared static clipboard recursively in doWork, then onFinished reloads
 * the current view, empties the clipboard and rebuilds the options menu before the base handling
 * runs.
 */
package com.zenrolor.music;

import android.content.Context;

final class DeleteFilesTask extends ProgressTask {
	DeleteFilesTask(DeleteConfirmListener owner, Context context, String message) {
		super(context, message);
		this.owner = owner;
	}

	private DeleteConfirmListener owner;

	@Override
	protected final void doWork() {
		for (int i = 0; i != OpenActivity.clipboard.size(); ++i) {
			MusicUtils.deleteRecursive(OpenActivity.clipboard.get(i));
		}

	}

	@Override
	protected final void onFinished(Exception error) {
		this.owner.activity.reloadCurrent();
		OpenActivity.clipboard = null;
		this.owner.activity.invalidateOptionsMenu();
		super.onFinished(error);
	}
}
