package com.zenrolor.music;

import android.os.Bundle;

/**
 * The settings screen that the main menu opens.
 */
public class SettingsActivity extends BaseSettingsActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupPreferences();
	}

	/**
	 * The action bar's home button goes back, as BaseSettingsActivity handles it.
	 */
	@Override
	protected void setupPreferences() {
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}
}
