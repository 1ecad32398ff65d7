/*
 * Starts saving a playlist when the dialog's button is pressed. It passes the dialog's name field
 * to a background task that shows a saving message while it runs.
 */
package com.zenrolor.music;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

final class SavePlaylistClickListener implements DialogInterface.OnClickListener {
	final OpenActivity activity;
	
	SavePlaylistClickListener(OpenActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		TextView editView = (TextView)((AlertDialog)dialog).findViewById(R.id.renameField);
		new SavePlaylistTask(this, activity, activity.getString(R.string.saving), editView).execute();
	}
}
