/*
 * Directory-listing filter that keeps names with a known image extension and logs each decision;
 * MusicUtils uses it to find album art in a track's folder.
 */
package com.zenrolor.music;

import android.util.Log;

import java.io.File;
import java.io.FilenameFilter;

final class ImageFilenameFilter implements FilenameFilter {
	@Override
	public final boolean accept(File dir, String fileName) {
		boolean accept = MusicUtils.isImageFileName(fileName);
		Log.d("ZenroLorMusic", "getAlbumArtForFilter.accept(): file=" + fileName +
				", return=" + accept);
		return accept;
	}
}
