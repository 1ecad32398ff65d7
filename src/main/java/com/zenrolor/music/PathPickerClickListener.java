package com.zenrolor.music;

import android.preference.Preference;

/**
 * Opens the directory picker for a folder setting; the result comes back to onActivityResult
 * under the request code.
 */
final class PathPickerClickListener implements Preference.OnPreferenceClickListener {
	private BaseSettingsActivity activity;
	private String title;
	private int requestCode;

	PathPickerClickListener(BaseSettingsActivity activity, String title, int requestCode) {
		this.activity = activity;
		this.title = title;
		this.requestCode = requestCode;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		this.activity.startActivityForResult(MusicUtils.createPickDirectoryIntent(this.title), this.requestCode);
		return true;
	}
}
