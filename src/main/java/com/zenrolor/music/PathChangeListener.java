package com.zenrolor.music;

import android.preference.Preference;

/**
 * Takes a typed folder path only when it names a readable folder; otherwise the error toast shows
 * and the setting keeps its value.
 */
final class PathChangeListener implements Preference.OnPreferenceChangeListener {
	private BaseSettingsActivity activity;

	PathChangeListener(BaseSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onPreferenceChange(Preference preference, Object value) {
		return MusicUtils.isReadableDirectoryPath((String) value, this.activity);
	}
}
