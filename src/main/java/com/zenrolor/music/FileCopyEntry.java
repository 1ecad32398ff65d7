/*
 * Pairs a source file with the path it will be copied to; the copy queue in MusicUtils holds
 * these.
 */
package com.zenrolor.music;

import java.io.File;

final class FileCopyEntry {
	public File destination;

	public File source;

	public FileCopyEntry(File src, File dst) {
		super();
		this.destination = dst;
		this.source = src;
	}

	@Override
	public final String toString() {
		// Used by the queue's log output, e.g. "[/a/x.mp3 -> /b/x.mp3]".
		return "[" + this.source.getPath() + " -> "
			+ this.destination.getPath() + "]";
	}
}
