package com.zenrolor.music;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.io.File;

/**
 * Rows of the action bar's navigation list or of the favorites sidebar. The action bar list starts
 * with the current item; both then list the favorites and end with Now Playing.
 */
final class NavigationAdapter extends BaseAdapter {
	private Context context;
	private boolean showCurrent;
	private BreadCrumbStyler styler;
	private FavoritesStore favorites;
	private String fileName;
	private String title;
	private boolean nowPlaying;

	NavigationAdapter(Context context, boolean showCurrent, BreadCrumbStyler styler) {
		this.context = context;
		this.showCurrent = showCurrent;
		this.styler = styler;
		this.favorites = new FavoritesStore(context);
	}

	final void setCurrentFile(File file) {
		this.fileName = MusicUtils.emptyToRoot(file.getName());
		this.title = null;
		this.nowPlaying = false;
		notifyDataSetChanged();
	}

	final void setTitle(String title) {
		this.title = title;
		notifyDataSetChanged();
	}

	final void setNowPlayingVisible(boolean visible) {
		this.nowPlaying = visible;
		notifyDataSetChanged();
	}

	@Override
	public final int getCount() {
		return this.favorites.getFavorites().length + (this.showCurrent ? 2 : 1);
	}

	/**
	 * The row's text: the current item, a favorite's path, or Now Playing.
	 */
	@Override
	public final Object getItem(int position) {
		String[] favorites = this.favorites.getFavorites();
		int index = this.showCurrent ? position - 1 : position;
		if (index == -1) {
			if (this.nowPlaying) {
				return this.context.getString(R.string.nowPlaying);
			}
			if (this.title != null) {
				return this.title;
			}
			return this.fileName != null ? this.fileName : this.context.getString(R.string.app_name);
		}
		return index < favorites.length ? favorites[index] : this.context.getString(R.string.nowPlaying);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	/**
	 * In the action bar the row has no top and bottom padding: the spinner centres it in the bar.
	 */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View row = getDropDownView(position, convertView, parent);
		if (this.showCurrent) {
			row.setPadding(row.getPaddingLeft(), 0, row.getPaddingRight(), 0);
		}
		return row;
	}

	@Override
	public final View getDropDownView(int position, View convertView, ViewGroup parent) {
		return this.styler.makeRow((String) getItem(position));
	}
}
