/*
 * Robolectric tests for the folder and file picker, built on static helpers that
 * FavoritesActivityTest also uses. A test stores the start folder in the "homeDir" preference,
 * builds a pick intent and checks that it resolves to ChooserActivity before starting that
 * activity with it. It then taps rows by their text or uses the two header rows, and reads the
 * picker's result code and data path back from its shadow.
 */
package com.zenrolor.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChooserActivityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Makes the folder the home folder setting, where the picker starts. */
	static void home(File dir) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("homeDir", dir.getPath()).commit();
	}

	/** Starts the picker the sent intent resolves to. */
	static ChooserActivity chooser(Activity sender, Intent pick) {
		// Checks that the manifest routes this intent to ChooserActivity; if nothing matches,
		// resolveActivity returns null and the test fails on activityInfo.
		assertEquals(ChooserActivity.class.getName(), sender.getPackageManager().resolveActivity(pick, 0).activityInfo.name);
		// The sender is only used for resolving; the picker is built directly from the intent.
		return Robolectric.buildActivity(ChooserActivity.class, new Intent(pick)).setup().get();
	}

	/**
	 * Builds a fresh view for one of the two header rows: 0 shows the current folder's path, and 1
	 * is the action row, which returns the shown folder when clicked in folder mode and is the
	 * name field in file mode.
	 */
	static View header(ChooserActivity chooser, int position) {
		return chooser.getListView().getAdapter().getView(position, null, null);
	}

	static void tap(ChooserActivity chooser, String name) {
		ListView list = chooser.getListView();
		// Starts at 2 to skip both header rows; folder rows show a trailing slash, so a test taps
		// "rock/" rather than "rock".
		for (int i = 2; i < list.getAdapter().getCount(); i++) {
			if (((TextView) list.getAdapter().getView(i, null, list)).getText().toString().equals(name)) {
				shadowOf(list).performItemClick(i);
				return;
			}
		}
		throw new AssertionError(name);
	}

	/**
	 * Asserts RESULT_OK first, so a cancelled pick fails here instead of on a missing result
	 * intent.
	 */
	static String picked(ChooserActivity chooser) {
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		return shadowOf(chooser).getResultIntent().getData().getPath();
	}

	@Test
	public void pickDirectoryBrowsesFoldersAndReturnsTheOneShown() throws Exception {
		File music = tmp.newFolder("music");
		new File(music, "rock/live").mkdirs();
		Activity sender = Robolectric.setupActivity(Activity.class);
		Intent pick = MusicUtils.createPickDirectoryIntent("Pick a folder");
		home(music);
		ChooserActivity chooser = chooser(sender, pick);
		assertEquals("Pick a folder", chooser.getTitle().toString());
		// Goes down into music/rock/live; back then climbs one level, so the header shows
		// music/rock and clicking the action row returns that folder, not live.
		tap(chooser, "rock/");
		tap(chooser, "live/");
		chooser.onBackPressed();
		assertEquals(new File(music, "rock").getPath(), ((TextView) header(chooser, 0)).getText().toString());
		header(chooser, 1).performClick();
		assertEquals(new File(music, "rock").getPath(), picked(chooser));
	}

	@Test
	public void pickFileReturnsATappedFileOrATypedName() throws Exception {
		File music = tmp.newFolder("music");
		tmp.newFile("music/b.mp3");
		Activity sender = Robolectric.setupActivity(Activity.class);
		Intent pick = MusicUtils.createPickFileIntent("Pick a file");
		home(music);
		ChooserActivity chooser = chooser(sender, pick);
		tap(chooser, "b.mp3");
		assertEquals(new File(music, "b.mp3").getPath(), picked(chooser));

		// A second start begins again at the home folder; a name typed in the field and confirmed
		// with the IME's done action is joined to it, giving music/new.mp3 though no such file
		// exists.
		chooser = chooser(sender, pick);
		EditText name = (EditText) header(chooser, 1);
		name.setText("new.mp3");
		name.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(new File(music, "new.mp3").getPath(), picked(chooser));
	}

	@Test
	public void pickIntentsWithAFileUriResolveAndStartAtThatFile() throws Exception {
		File music = tmp.newFolder("music"), song = tmp.newFile("music/a.mp3");
		Activity sender = Robolectric.setupActivity(Activity.class);
		// Only resolution is checked for the directory action; the file action with a.mp3's URI
		// starts in its parent folder with the name field already filled in.
		chooser(sender, new Intent("org.openintents.action.PICK_DIRECTORY", Uri.fromFile(music)));
		ChooserActivity chooser = chooser(sender, new Intent("org.openintents.action.PICK_FILE", Uri.fromFile(song)));
		assertEquals(music.getPath(), ((TextView) header(chooser, 0)).getText().toString());
		EditText name = (EditText) header(chooser, 1);
		assertEquals("a.mp3", name.getText().toString());
		name.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(song.getPath(), picked(chooser));
	}

	@Test
	public void addToPlaylistAppendsThePickedFileToTheOpenM3u() throws Exception {
		File music = tmp.newFolder("music");
		File a = tmp.newFile("music/one.mp3"), b = tmp.newFile("music/two.mp3"), m3u = new File(music, "list.m3u");
		// The playlist begins with one line, one.mp3's file URI; the pick must append two.mp3's
		// URI as a second line.
		Files.write(m3u.toPath(), List.of(Uri.fromFile(a).toString()));
		home(music);
		Host host = new Host();
		try {
			OpenActivity activity = host.open(m3u);
			assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.addToPlaylist).isVisible());
			shadowOf(activity).clickMenuItem(R.id.addToPlaylist);
			Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
			ChooserActivity chooser = chooser(activity, pick);
			tap(chooser, "two.mp3");
			shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
			assertEquals(List.of(Uri.fromFile(a).toString(), Uri.fromFile(b).toString()), Files.readAllLines(m3u.toPath()));
		} finally {
			host.close();
		}
	}
}
