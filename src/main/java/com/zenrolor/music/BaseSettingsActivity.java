/*
 * Builds the settings screen from the settings XML and adds behaviour that plain preferences lack.
 * Each of the two path preferences gets a picker launched on tap and a change listener, and the
 * picked directory comes back through onActivityResult. Options are disabled by SDK level, and
 * subclasses add their own setup through setupPreferences, which runs last in onCreate.
 */
package com.zenrolor.music;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.MenuItem;

public abstract class BaseSettingsActivity extends PreferenceActivity {
    /**
     * Set in onCreate and read in onActivityResult when a picker returns a path.
     */
    private EditTextPreference homeDirPreference, playlistsDirPreference;

    /**
     * The request code passed here is what onActivityResult later uses to tell which preference
     * the picked path belongs to.
     */
    private void setupPathPreference(EditTextPreference preference, int titleResId,
            int requestCode) {
        preference.setOnPreferenceClickListener(new PathPickerClickListener(this, getString(titleResId),
                requestCode));

        preference.setOnPreferenceChangeListener(new PathChangeListener(this));
    }

    /**
     * Hook for subclasses; it runs after the settings resource is loaded and the shared listeners
     * are attached, so every preference can be looked up here.
     */
    @SuppressWarnings("deprecation")
    protected abstract void setupPreferences();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request codes 33 and 34 must match the ones passed to setupPathPreference in onCreate. A
        // missing result or result URI falls through to the superclass. The tap also opened the
        // typing dialog under the picker; its box gets the picked path, so OK there keeps it.
        if (requestCode == 33 && data != null && data.getData() != null) {
            // Only the path part of the returned URI is stored.
            homeDirPreference.setText(data.getData().getPath());
            homeDirPreference.getEditText().setText(data.getData().getPath());

        } else if (requestCode == 34 && data != null && data.getData() != null) {
            playlistsDirPreference.setText(data.getData().getPath());
            playlistsDirPreference.getEditText().setText(data.getData().getPath());

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);

        PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        homeDirPreference = (EditTextPreference) findPreference("homeDir");
        setupPathPreference(homeDirPreference, R.string.homeDirectory, 33);

        playlistsDirPreference = (EditTextPreference) findPreference("playlistsDir");
        setupPathPreference(playlistsDirPreference, R.string.playlistsDirectory, 34);

        findPreference("favorites").setOnPreferenceClickListener(new FavoritesClickListener(this));

        // Gray out options not available on old Android versions
        {
            Preference hasMetasort = findPreference("hasMetasort");
            Preference hasEqualizer = findPreference("hasEqualizer");
            Preference showLockscreen = findPreference("showLockscreen");

            // API levels 9 and below lose two options, and levels below 11 lose a third; the
            // preferences stay visible but cannot be changed.
            if (Build.VERSION.SDK_INT <= 9) {
                hasMetasort.setEnabled(false);
                hasEqualizer.setEnabled(false);
            }
            if (Build.VERSION.SDK_INT < 11) {
                showLockscreen.setEnabled(false);
            }
        }

        // This preference may be missing from the loaded resource, so unlike the others it is
        // null-checked before a listener is attached.
        final CheckBoxPreference enableScrobbling = (CheckBoxPreference) (findPreference("enableScrobbling"));
        if (enableScrobbling != null) {
            enableScrobbling.setOnPreferenceClickListener(new ScrobblerCheckListener(this,
                    enableScrobbling));
        }
        setupPreferences();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home button behaves exactly like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
