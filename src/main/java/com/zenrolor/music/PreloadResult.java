/*
 * Pairs preloaded directories with their listings: directories[i] is listed by directoryLists[i].
 */
package com.zenrolor.music;

import java.io.File;

final class PreloadResult {
	public Playlist[] directoryLists;
	public File[] directories;

	public PreloadResult(Playlist[] directoryLists, File[] directories) {
		this.directoryLists = directoryLists;
		this.directories = directories;
	}
}
