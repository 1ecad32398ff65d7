/*
 * After a confirmed rename dialog closes, works through the clipboard one file at a time. With
 * more than one file left, it drops the first and reopens dialog 7; with one left, it clears the
 * clipboard and refreshes the menu. Untagged dismissals do nothing.
 */
package com.zenrolor.music;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.TextView;

final class RenameDismissListener implements DialogInterface.OnDismissListener {
	private OpenActivity activity;

	RenameDismissListener(OpenActivity activity) {
		this.activity = activity;
	}
	
	public final void onDismiss(DialogInterface dialog) {
		Log.d("ExamplePlayer", "rename onDismiss");
		if (OpenActivity.clipboard != null) {
			TextView editView = (TextView)((AlertDialog)dialog).findViewById(R.id.renameField);
			if (editView.getTag(R.id.paste) != null) {
				if (OpenActivity.clipboard.size() != 1) {
					Log.d("ExamplePlayer", "rename onDismiss: next");
					OpenActivity.clipboard.remove(0);
					activity.showDialog(7);
				} else {
					Log.d("ExamplePlayer", "rename onDismiss: done");
					OpenActivity.clipboard = null;
					activity.invalidateOptionsMenu();
				}
			}
		}
	}
}
