/*
 * Opens the favorites screen from a settings preference click by starting FavoritesActivity with a
 * view intent from the stored settings activity.
 */
package com.zenrolor.music;

import android.content.Intent;
import android.preference.Preference;

final class FavoritesClickListener implements Preference.OnPreferenceClickListener {
	FavoritesClickListener(BaseSettingsActivity activity) {
		settingsActivity = activity;
	}

	private BaseSettingsActivity settingsActivity;

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.setClass(settingsActivity, FavoritesActivity.class);
		settingsActivity.startActivity(intent);
		// True marks the click as handled.
		return true;
	}
}
