package com.zenrolor.music;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Loaded playlists by file, in access order, so the least recently used one is dropped first once
 * the capacity is passed.
 */
final class PlaylistCache extends LinkedHashMap<File, Playlist> {
	private int capacity;

	PlaylistCache(int capacity) {
		super(16, 0.75f, true);
		this.capacity = capacity;
	}

	@Override
	protected final boolean removeEldestEntry(Map.Entry<File, Playlist> eldest) {
		return size() > this.capacity;
	}

	/**
	 * Drops the least recently used playlists until at most count are left.
	 */
	final void trimTo(int count) {
		Iterator<File> files = keySet().iterator();
		while (size() > count && files.hasNext()) {
			files.next();
			files.remove();
		}
	}
}
