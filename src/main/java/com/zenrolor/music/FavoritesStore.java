package com.zenrolor.music;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Favorite folders, kept in the app's preferences as one path a line.
 */
final class FavoritesStore {
	private SharedPreferences prefs;

	FavoritesStore(SharedPreferences prefs) {
		this.prefs = prefs;
	}

	FavoritesStore(Context context) {
		this(PreferenceManager.getDefaultSharedPreferences(context));
	}

	final String[] getFavorites() {
		String joined = this.prefs.getString("favoriteDirs", "");
		return joined.length() == 0 ? new String[0] : joined.split("\n");
	}

	/**
	 * A new list on every call, so the caller may change it before saveFavorites.
	 */
	final List<String> getFavoritesList() {
		return new ArrayList<String>(Arrays.asList(getFavorites()));
	}

	final void saveFavorites(List<String> favorites) {
		MusicUtils.applyEditor(this.prefs.edit().putString("favoriteDirs", MusicUtils.joinLines(favorites.toArray())));
	}

	final Uri getFavoriteUri(int index) {
		return Uri.fromFile(new File(getFavorites()[index]));
	}
}
