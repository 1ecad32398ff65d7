package com.zenrolor.music;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files by name, ignoring case first so that "b" comes before "C".
 */
final class FileNameComparator implements Comparator<File> {
	@Override
	public final int compare(File left, File right) {
		int order = left.getName().compareToIgnoreCase(right.getName());
		return order != 0 ? order : left.getName().compareTo(right.getName());
	}
}
