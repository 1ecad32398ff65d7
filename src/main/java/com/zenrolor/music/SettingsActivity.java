package com.zenrolor.music;

/**
 * The settings screen that the main menu opens.
 */
public class SettingsActivity extends BaseSettingsActivity {
	/**
	 * The action bar's home button goes back, as BaseSettingsActivity handles it.
	 */
	@Override
	protected void setupPreferences() {
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}
}
