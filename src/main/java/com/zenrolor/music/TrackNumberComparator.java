package com.zenrolor.music;

import android.media.MediaMetadataRetriever;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files by their CD track number tag. A number like "3/12" counts as 3. A missing or
 * unreadable number throws, which makes MusicUtils.sortByTrack fall back to titles.
 */
final class TrackNumberComparator implements Comparator<File> {
	private MediaMetadataRetriever metadata;

	TrackNumberComparator(MediaMetadataRetriever metadata) {
		this.metadata = metadata;
	}

	private int trackNumber(File file) {
		this.metadata.setDataSource(file.getPath());
		String track = this.metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER);
		return Integer.parseInt(track.split("/")[0].trim());
	}

	@Override
	public final int compare(File left, File right) {
		return Integer.compare(trackNumber(left), trackNumber(right));
	}
}
