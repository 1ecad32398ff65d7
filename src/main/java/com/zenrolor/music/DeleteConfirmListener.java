/*
 * On any dialog button click, starts a DeleteFilesTask showing the deleting message, passing
 * itself so the task can reach the activity.
 */
package com.zenrolor.music;

import android.content.DialogInterface;

final class DeleteConfirmListener implements DialogInterface.OnClickListener {
	final OpenActivity activity;

	DeleteConfirmListener(OpenActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		(new DeleteFilesTask(this, this.activity, this.activity.getString(R.string.deleting))).execute(new Void[0]);
	}
}
