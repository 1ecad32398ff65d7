/*
 * Cancels a pending clipboard operation by clearing the shared clipboard, rebuilding the options
 * menu so it matches, and dismissing the dialog.
 */
package com.zenrolor.music;

import android.content.DialogInterface;
import android.util.Log;

final class DialogCancelListener implements DialogInterface.OnClickListener {
	private OpenActivity activity;

	DialogCancelListener(OpenActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		Log.d("ExamplePlayer", "cancel onClick");
		OpenActivity.clipboard = null;
		activity.invalidateOptionsMenu();
		dialog.dismiss();
	}
}
