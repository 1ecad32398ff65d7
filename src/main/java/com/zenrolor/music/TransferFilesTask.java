/*
 * Pastes the clipboard files into the current directory in the background, moving or copying them.
 * It then clears the clipboard, rebuilds the menu and reloads the view.
 */
package com.zenrolor.music;

import android.content.Context;

import java.io.File;
import java.io.IOException;

final class TransferFilesTask extends ProgressTask {
	TransferFilesTask(OpenActivity activity, Context context, String message) {
		super(context, message);
		this.activity = activity;
	}

	private OpenActivity activity;

	@Override
	protected final void doWork() throws IOException {
		// With no clipboard, nothing is transferred.
		if (OpenActivity.clipboard != null) {
			// Cut sets moveOnPaste and copy clears it, so true moves the files and false copies
			// them.
			if (OpenActivity.moveOnPaste) {
				MusicUtils.moveFilesInto(OpenActivity.clipboard.toArray(
						new File[OpenActivity.clipboard.size()]), this.activity.currentFile);
			} else {
				MusicUtils.copyFilesInto(OpenActivity.clipboard.toArray(
						new File[OpenActivity.clipboard.size()]), this.activity.currentFile);
			}
		}

	}

	@Override
	protected final void onFinished(Exception error) {
		// The clipboard is cleared even when the transfer failed, so a failed paste cannot be
		// repeated from it.
		OpenActivity.clipboard = null;
		this.activity.invalidateOptionsMenu();
		this.activity.reloadCurrent();
		super.onFinished(error);
	}
}
