/*
 * Writes an M3U playlist in the background, named from the dialog's text field. Files come from
 * the pending clipboard, which is then cleared, or else from the current playlist. Only files that
 * still exist are saved. On finish, it drops the cached playlist list, refreshes the menu and
 * reports the saved path on success.
 */
package com.zenrolor.music;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

final class SavePlaylistTask extends ProgressTask {
	private File playlistFile;
	private TextView nameField;
	private SavePlaylistClickListener owner;

	SavePlaylistTask(SavePlaylistClickListener owner, Context context, String text, TextView nameField) {
		super(context, text);
		this.owner = owner;
		this.nameField = nameField;
	}
	
	@Override
	protected final void doWork() throws IOException {
		ArrayList files = new ArrayList();
		if (OpenActivity.clipboard != null) {
			this.owner.activity.collectFilesInto(OpenActivity.clipboard.toArray(new File[OpenActivity.clipboard.size()]), files, 0);
			OpenActivity.clipboard = null;
		} else {
			this.owner.activity.collectFilesInto(this.owner.activity.currentPlaylist.getFiles(), files, 0);
		}
		Playlist childPlaylist = Playlist.fromFiles((File[])files.toArray(new File[files.size()]));
		// The directory comes from the playlistsDir preference, defaulting to /sdcard/.
		File playlistDirectory = new File(this.owner.activity.prefs.getString("playlistsDir", "/sdcard/"));
		try {
			playlistDirectory.mkdirs();
		} catch (Exception e) {
			// Returning here leaves playlistFile null, so onFinished shows no notice.
			return;
		}
		// The typed name gets an .m3u suffix: "Road" becomes Road.m3u in the playlist directory.
		this.playlistFile = new File(playlistDirectory, this.nameField.getText().toString() + ".m3u");
		childPlaylist.withExistingFiles().saveM3U(this.playlistFile);
	}
	
	@Override
	protected final void onFinished(Exception e) {
		OpenActivity.playlistCache = null;
		super.onFinished(e);
		this.owner.activity.invalidateOptionsMenu();
		if (this.playlistFile != null && e == null) Toast.makeText(this.owner.activity, String.format(this.owner.activity.getString(R.string.createPlaylist_notice), this.playlistFile.getPath()), Toast.LENGTH_LONG).show();
	}
}
