package com.zenrolor.music;

import android.media.MediaMetadataRetriever;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files by their title tag, ignoring case. A file without a title, or without tags at all
 * such as a folder, counts under its name.
 */
final class TitleComparator implements Comparator<File> {
	private MediaMetadataRetriever metadata;

	TitleComparator(MediaMetadataRetriever metadata) {
		this.metadata = metadata;
	}

	private String title(File file) {
		try {
			this.metadata.setDataSource(file.getPath());
		} catch (RuntimeException e) {
			return file.getName();
		}
		String title = this.metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
		return title != null ? title : file.getName();
	}

	@Override
	public final int compare(File left, File right) {
		return title(left).compareToIgnoreCase(title(right));
	}
}
