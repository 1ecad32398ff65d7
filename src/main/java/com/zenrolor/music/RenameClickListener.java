/*
 * Renames the first clipboard file to the typed name within the same parent folder, then reloads
 * the view. It tags the field so the dismiss listener knows the rename was confirmed and can move
 * on to the next file.
 */
package com.zenrolor.music;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import java.io.File;

final class RenameClickListener implements DialogInterface.OnClickListener {
	private OpenActivity activity;

	RenameClickListener(OpenActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		if (OpenActivity.clipboard.size() != 0) {
			TextView editView = (TextView)((AlertDialog)dialog).findViewById(R.id.renameField);
			editView.setTag(R.id.paste, Boolean.valueOf(true));
			String newName = editView.getText().toString();
			File oldFile = OpenActivity.clipboard.get(0);
			oldFile.renameTo(new File(oldFile.getParent(), newName));
			activity.reloadCurrent();
		}
	}
}
