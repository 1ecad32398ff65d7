package com.zenrolor.music;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class FavoritesItemClickListener implements AdapterView.OnItemClickListener {
	private OpenActivity activity;

	FavoritesItemClickListener(OpenActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		Intent intent;
		// The entry after the last favorite opens the now playing screen
		if (position == this.activity.favoritesStore.getFavorites().length) {
			// Explicit intent with the NOW_PLAYING action and no data URI.
			intent = new Intent(this.activity, OpenActivity.class);
			intent.setAction("com.zenrolor.music.action.NOW_PLAYING");
		} else {
			// Positions below the favorites count map one-to-one onto favorites, so the list
			// order must match favoritesStore.
			intent = new Intent("android.intent.action.VIEW");
			intent.setData(this.activity.favoritesStore.getFavoriteUri(position));
			intent.setClass(this.activity.getApplicationContext(), OpenActivity.class);
		}

		MusicUtils.startActivityWithAnimation(this.activity, intent, view);
	}
}
