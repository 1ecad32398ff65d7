/*
 * Tests SettingsActivity under Robolectric. The folder preferences can be set by typing or through
 * ChooserActivity, and a path that is not a folder is refused. Other tests cover the entries that
 * open other screens, scrobbling that needs an installed receiver, and options disabled on old
 * platforms. The static helpers open the screen, click a preference and drive its dialog, and call
 * Host.idle so queued work finishes before the preferences are read.
 */
package com.zenrolor.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static SettingsActivity open() {
		// setup runs create, start and resume, so the preferences are attached and can be clicked.
		return Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	static Preference click(SettingsActivity activity, String key) {
		Preference preference = activity.findPreference(key);
		// performClick needs the owning PreferenceScreen.
		preference.performClick(activity.getPreferenceScreen());
		Host.idle();
		return preference;
	}

	/** Backs out of the picker the tap opens, types in the dialog under it and presses OK. */
	static void type(SettingsActivity activity, String key, String path) {
		EditTextPreference preference = (EditTextPreference) click(activity, key);
		// The picker returns no data intent, so the saved value comes only from the typed text.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		preference.getEditText().setText(path);
		// Pressing OK is what saves the value; Host.idle lets the save and any toast finish.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
	}

	static String pref(String key) {
		// Returns null when the key has never been saved.
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString(key, null);
	}

	/** Picks the folder in the picker the tap opens, then presses OK in the dialog. */
	static void pick(SettingsActivity activity, String key, String folder) {
		click(activity, key);
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The ChooserActivityTest helpers build the chooser for the pick intent, tap the folder by
		// its row text with a trailing slash, and click header view 1.
		ChooserActivity chooser = ChooserActivityTest.chooser(activity, pick);
		ChooserActivityTest.tap(chooser, folder);
		ChooserActivityTest.header(chooser, 1).performClick();
		// The chooser's result intent is handed back to the settings screen as an OK result for
		// the same pick intent.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
	}

	@Test
	public void folderSettingsTakeATypedFolderOrOneFromThePicker() throws Exception {
		File home = tmp.newFolder("home"), lists = new File(home, "lists");
		lists.mkdir();
		SettingsActivity activity = open();
		type(activity, "homeDir", home.getPath());
		assertEquals(home.getPath(), pref("homeDir"));
		// pick works for both folder keys, and a picked folder replaces a typed one.
		pick(activity, "playlistsDir", "lists/");
		assertEquals(lists.getPath(), pref("playlistsDir"));
		pick(activity, "homeDir", "lists/");
		assertEquals(lists.getPath(), pref("homeDir"));
	}

	@Test
	public void typedPathThatIsNotAFolderIsRefused() throws Exception {
		File file = tmp.newFile("song.mp3");
		SettingsActivity activity = open();
		type(activity, "homeDir", file.getPath());
		// A file path is refused with a toast, and homeDir keeps its default "/sdcard/".
		assertEquals("Cannot open this folder", ShadowToast.getTextOfLatestToast());
		assertEquals("/sdcard/", pref("homeDir"));
	}

	@Test
	public void entriesOpenFavoritesAndAbout() {
		SettingsActivity activity = open();
		// The action bar shows the home-as-up option.
		assertTrue((activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		click(activity, "favorites");
		assertEquals(FavoritesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		click(activity, "about");
		Intent about = shadowOf(activity).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
		AboutActivity screen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		assertEquals("Zenrolor Music, version 1.0", ((TextView) screen.findViewById(R.id.aboutText)).getText().toString());
	}

	@Test
	public void scrobblingStaysOnOnlyWithAScrobblerInstalled() {
		SettingsActivity activity = open();
		// With nothing resolving the status intent, the checkbox ends unticked after the click;
		// once a receiver resolves, the same click leaves it ticked.
		assertFalse(((CheckBoxPreference) click(activity, "enableScrobbling")).isChecked());
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
				new Intent("net.jjc1138.android.scrobbler.action.MUSIC_STATUS"), new ResolveInfo());
		assertTrue(((CheckBoxPreference) click(activity, "enableScrobbling")).isChecked());
	}

	@Test
	public void oldPlatformsGrayOutTheirOptions() {
		// SDK_INT is lowered before the screen opens, so it sees platform 10: hasMetasort stays
		// enabled while showLockscreen is disabled.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 10);
		SettingsActivity activity = open();
		assertTrue(activity.findPreference("hasMetasort").isEnabled());
		assertFalse(activity.findPreference("showLockscreen").isEnabled());
	}
}
