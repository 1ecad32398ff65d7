package com.zenrolor.music;

import android.content.DialogInterface;

import java.util.List;

/**
 * Deletes the favorite at the selected position and shows the list again.
 */
final class DeleteClickListener implements DialogInterface.OnClickListener {
	private FavoritesActivity activity;

	DeleteClickListener(FavoritesActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		List<String> favorites = this.activity.store.getFavoritesList();
		favorites.remove(this.activity.selectedPosition);
		this.activity.store.saveFavorites(favorites);
		this.activity.refreshList();
	}
}
