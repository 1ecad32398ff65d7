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
		// The entry after the last history item opens the now playing screen
		if (position == this.activity.recentHistory.getFavorites().length) {
			// Explicit intent with the NOW_PLAYING action and no data URI.
			intent = new Intent(this.activity, OpenActivity.class);
			intent.setAction("com.zenrolor.music.action.NOW_PLAYING");
		} else {
			// Positions below the history length map one-to-one onto history entries, so the list
			// order must match recentHistory.
			intent = new Intent("android.intent.action.VIEW");
			intent.setData(this.activity.recentHistory.getFavoriteUri(position));
			intent.setClass(this.activity.getApplicationContext(), OpenActivity.class);
		}

		MusicUtils.startActivityWithAnimation(this.activity, intent, view);
	}
}
