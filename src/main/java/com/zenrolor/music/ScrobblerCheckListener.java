/*
 * On a preference click, checks whether any broadcast receiver handles the music-status action;
 * with none, it resets the preferences and unchecks the box.
 */
package com.zenrolor.music;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

final class ScrobblerCheckListener implements Preference.OnPreferenceClickListener {
	ScrobblerCheckListener(BaseSettingsActivity activity, CheckBoxPreference checkBox) {
		this.activity = activity;
		this.checkBox = checkBox;
	}

	private BaseSettingsActivity activity;
	private CheckBoxPreference checkBox;

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		boolean handled = false;
		Intent intent = new Intent("net.jjc1138.android.scrobbler.action.MUSIC_STATUS");
		int receivers = this.activity.getPackageManager().queryBroadcastReceivers(intent, 0).size();
		if (receivers == 0) {
			this.activity.setupPreferences();
			this.checkBox.setChecked(false);
		}

		// Returning true when there are no receivers marks the click handled; with at least one
		// receiver, false leaves the normal checkbox handling in place.
		if (receivers == 0) {
			handled = true;
		}

		return handled;
	}
}
