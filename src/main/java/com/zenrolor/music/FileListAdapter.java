/*
 * Lists one folder's entries for ChooserActivity: setFiles orders the array by name and keeps it,
 * and getView turns each entry into a one-line text row, so setFiles must run again whenever the
 * shown folder changes.
 */
package com.zenrolor.music;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;

/**
 * The picker's rows: the shown folder's files in name order, folders marked with a slash.
 */
final class FileListAdapter extends BaseAdapter {
	private ChooserActivity activity;
	/**
	 * Empty until setFiles runs, so the list shows no rows rather than failing on null.
	 */
	private File[] files = new File[0];

	FileListAdapter(ChooserActivity activity) {
		this.activity = activity;
	}

	/**
	 * Keeps the caller's array itself, not a copy; notifyDataSetChanged makes the list ask
	 * getCount and getView again.
	 */
	final void setFiles(File[] files) {
		MusicUtils.sortByName(files);
		this.files = files;
		notifyDataSetChanged();
	}

	final File getFile(int position) {
		return this.files[position];
	}

	@Override
	public final int getCount() {
		return this.files.length;
	}

	@Override
	public final Object getItem(int position) {
		return this.files[position];
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused; a new one uses the platform one-line layout, whose root is a
		// TextView, so the cast holds either way.
		TextView row = (TextView) (convertView != null ? convertView
				: this.activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false));
		File file = this.files[position];
		row.setText(file.isDirectory() ? file.getName() + "/" : file.getName());
		return row;
	}
}
