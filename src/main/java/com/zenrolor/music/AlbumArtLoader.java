/*
 * Loads album art for a track URI on a background thread, then on the UI thread puts any bitmap
 * found into the given metadata editor as artwork and applies the editor. The editor is applied
 * even when no art is found, so the metadata already written to it still takes effect.
 */
package com.zenrolor.music;

import android.graphics.Bitmap;
import android.media.RemoteControlClient;
import android.net.Uri;
import android.os.AsyncTask;

final class AlbumArtLoader extends AsyncTask {
	private Uri uri;
	private RemoteControlClient.MetadataEditor editor;

	AlbumArtLoader(Uri uri, RemoteControlClient.MetadataEditor editor) {
		super();
		this.uri = uri;
		this.editor = editor;
	}

	@Override
	protected final Object doInBackground(Object[] args) {
		return MusicUtils.loadAlbumArt(this.uri);
	}

	@Override
	protected final void onPostExecute(Object obj) {
		Bitmap bitmap = (Bitmap) obj;
		if (bitmap != null)
			editor.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, bitmap);
		editor.apply();
	}
}
