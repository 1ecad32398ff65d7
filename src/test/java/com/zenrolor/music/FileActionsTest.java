/*
 * Robolectric tests for OpenActivity's actions on files, folders and m3u playlists: the selection
 * mode's play, enqueue, delete, rename, cut, copy, create playlist and remove, and options items
 * such as paste, search, reload, shuffle, car mode and exit. setUp builds a home folder whose rows
 * read album (holding track1.mp3 and track2.mp3), song-a.mp3 and song-b.mp3, registers them as
 * playable media and points the home and playlists preferences at temporary folders. Host opens
 * each screen and waits for its list, and deliver() passes started intents to PlaybackService so
 * its playlist can be checked. Two shadows replace Robolectric's dialog and search handling.
 */
package com.zenrolor.music;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSearchManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FileActionsTest.AndroidDialogs.class, FileActionsTest.AndroidSearch.class})
public class FileActionsTest {
	/**
	 * Android's showDialog: the dialog and its views are made before every onPrepareDialog.
	 * Robolectric's prepares a dialog once, before it has views.
	 */
	@Implements(Activity.class)
	public static class AndroidDialogs extends ShadowActivity {
		/**
		 * Robolectric injects the shadowed Activity here.
		 */
		@RealObject
		private Activity real;

		@Implementation
		protected boolean showDialog(int id, Bundle args) {
			// @Direct makes the reflector run the framework's own showDialog rather than re-enter
			// this shadow, so Activity builds the dialog and calls onPrepareDialog itself.
			return reflector(Real.class, this.real).showDialog(id, args);
		}

		@ForType(Activity.class)
		interface Real {
			@Direct
			boolean showDialog(int id, Bundle args);
		}
	}

	/**
	 * The system's part of search: it reads the activity's searchable meta-data from the manifest.
	 */
	@Implements(SearchManager.class)
	public static class AndroidSearch extends ShadowSearchManager {
		@Implementation
		protected SearchableInfo getSearchableInfo(ComponentName c) {
			Context app = RuntimeEnvironment.getApplication();
			ActivityInfo info;
			try {
				// GET_META_DATA is needed for info.metaData to be filled in.
				info = app.getPackageManager().getActivityInfo(c, PackageManager.GET_META_DATA);
			} catch (PackageManager.NameNotFoundException e) {
				return null;
			}
			return ReflectionHelpers.callStaticMethod(SearchableInfo.class, "getActivityMetaData",
					ClassParameter.from(Context.class, app), ClassParameter.from(ActivityInfo.class, info),
					ClassParameter.from(int.class, 0));
		}
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Host host;
	private File home;
	private File lists;
	private File album;
	private File songA;
	private File songB;

	@Before
	public void setUp() throws Exception {
		// Both are static, so values left by an earlier test in the same process would carry into
		// this one.
		OpenActivity.clipboard = null;
		OpenActivity.playlistCache = null;
		host = new Host();
		home = tmp.newFolder("home");
		lists = tmp.newFolder("lists");
		album = new File(home, "album");
		album.mkdir();
		new File(album, "track1.mp3").createNewFile();
		new File(album, "track2.mp3").createNewFile();
		(songA = new File(home, "song-a.mp3")).createNewFile();
		(songB = new File(home, "song-b.mp3")).createNewFile();
		// Each of the four mp3 files is registered with a 180000 ms duration so MediaPlayer can
		// prepare and play it.
		Host.addMedia(home, 180000);
		PreferenceManager.getDefaultSharedPreferences(host.app).edit().putString("homeDir", home.getPath())
				.putString("playlistsDir", lists.getPath()).commit();
	}

	@After
	public void tearDown() {
		// Destroys the PlaybackService that Host created, so each test gets a fresh one.
		host.close();
	}





	/** Checks list entries as a long press and taps do; returns the selection mode. */
	static ActionMode select(OpenActivity a, int... entries) {
		for (int e : entries) {
			// Entries are counted below the header rows; checking rows on the list is what starts
			// the multi-choice action mode, whose title follows the checked count.
			a.listView.setItemChecked(e + a.listView.getHeaderViewsCount(), true);
		}
		// Reads ListView's private mChoiceActionMode field, the mode that the first check opened.
		return ReflectionHelpers.getField(a.listView, "mChoiceActionMode");
	}

	static void act(ActionMode mode, int id) {
		// Acts as a tap on the mode's menu item; idle then runs the work it queued on the main
		// looper.
		mode.getMenu().performIdentifierAction(id, 0);
		Host.idle();
	}

	static boolean shown(OpenActivity a, int id) {
		return shadowOf(a).getOptionsMenu().findItem(id).isVisible();
	}

	// The rename and create-playlist dialogs both use this field, so answer() serves both.
	static TextView field() {
		return ShadowDialog.getLatestDialog().findViewById(R.id.renameField);
	}

	// Null keeps the field's text, as for the delete confirmation, and just presses OK.
	static void answer(String text) {
		if (text != null) {
			field().setText(text);
		}
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(BUTTON_POSITIVE).performClick();
		Host.idle();
	}

	static List<String> uris(File... files) {
		List<String> uris = new ArrayList<>();
		for (File f : files) {
			uris.add(Uri.fromFile(f).toString());
		}
		return uris;
	}

	void savedAs(File m3u) throws Exception {
		assertTrue(host.await(() -> ("Playlist saved as " + m3u.getPath()).equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void selectionCountsRowsAndPlaysOneFileInTheService() throws Exception {
		OpenActivity a = host.open(home);
		ActionMode mode = select(a, 0, 1);
		assertEquals("2 selected", mode.getTitle().toString());
		// Position 1 is a raw list position, passed without the header offset that select adds.
		a.listView.setItemChecked(1, false);
		assertEquals("1 selected", mode.getTitle().toString());
		// The one row left checked is a file, though the folder's row stays in the checked array.
		assertEquals("Play", mode.getMenu().findItem(R.id.play).getTitle().toString());
		act(mode, R.id.play);
		// Passes the play intent to the service, which then holds just song-a.mp3 and is playing.
		host.deliver();
		assertEquals("[song-a.mp3]", host.service.playlist.toString());
		assertTrue(host.service.mediaPlayer.isPlaying());
	}

	@Test
	public void playOfAFolderAndAFileOpensANewScreenThatPlaysThemAll() throws Exception {
		OpenActivity a = host.open(home);
		// Entries 0 and 2 are album and song-b.mp3; the new screen lists album's tracks in its
		// place, and the service plays that same list.
		act(select(a, 0, 2), R.id.play);
		Intent next = shadowOf(a).getNextStartedActivity();
		// A new screen, as the manifest's launch mode gives one for each start.
		assertEquals(ActivityInfo.LAUNCH_MULTIPLE, a.getPackageManager().getActivityInfo(next.getComponent(), 0).launchMode);
		OpenActivity b = host.open(next);
		assertEquals(List.of("track1.mp3", "track2.mp3", "song-b.mp3"), Host.rows(b.listView));
		assertEquals("[track1.mp3, track2.mp3, song-b.mp3]", host.service.playlist.toString());
	}

	@Test
	public void enqueueAddsTheSelectionToTheServicePlaylist() throws Exception {
		OpenActivity a = host.open(home);
		// Playing song-a.mp3 first gives the service a playlist; enqueueing album then appends its
		// two tracks after it.
		act(select(a, 1), R.id.play);
		act(select(a, 0), R.id.enqueue);
		host.deliver();
		assertEquals("[song-a.mp3, track1.mp3, track2.mp3]", host.service.playlist.toString());
	}

	@Test
	public void deleteAsksThenRemovesFilesAndFolders() throws Exception {
		OpenActivity a = host.open(home);
		act(select(a, 0, 1), R.id.delete);
		assertEquals("2 selected", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		answer(null);
		// The list updates later, so the test polls until only song-b.mp3 remains.
		assertTrue(host.await(() -> Host.rows(a.listView).equals(List.of("song-b.mp3"))));
		assertFalse(album.exists() || songA.exists());
	}

	@Test
	public void renameAsksForEachSelectedFileInTurn() throws Exception {
		OpenActivity a = host.open(home);
		act(select(a, 1, 2), R.id.rename);
		// One dialog per selected file, in selection order, each filled with that file's current
		// name.
		assertEquals("song-a.mp3", field().getText().toString());
		answer("first.mp3");
		assertEquals("song-b.mp3", field().getText().toString());
		answer("second.mp3");
		assertTrue(host.await(() -> Host.rows(a.listView).equals(List.of("album", "first.mp3", "second.mp3"))));
		assertNull(OpenActivity.clipboard);
	}

	@Test
	public void cutThenPasteMovesFilesAndFoldersEvenOntoAFolderOfTheSameName() throws Exception {
		File dest = tmp.newFolder("dest");
		new File(dest, "album").mkdir();
		new File(dest, "album/other.mp3").createNewFile();
		act(select(host.open(home), 0, 1), R.id.cut);
		OpenActivity b = host.open(dest);
		// The clipboard is static, so paste shows on a second screen opened after the cut.
		assertTrue(shown(b, R.id.paste));
		shadowOf(b).clickMenuItem(R.id.paste);
		assertTrue(host.await(() -> OpenActivity.clipboard == null && Host.rows(b.listView).equals(List.of("album", "song-a.mp3"))));
		// dest/album held other.mp3 before; the moved album merges into it, giving other.mp3,
		// track1.mp3 and track2.mp3.
		assertEquals(3, new File(dest, "album").list().length);
		assertFalse(album.exists() || songA.exists());
	}

	@Test
	public void copyThenPasteCopiesAndClearPasteDropsTheClipboard() throws Exception {
		File dest = tmp.newFolder("dest");
		act(select(host.open(home), 0), R.id.copy);
		OpenActivity b = host.open(dest);
		shadowOf(b).clickMenuItem(R.id.paste);
		assertTrue(host.await(() -> OpenActivity.clipboard == null && Host.rows(b.listView).equals(List.of("album"))));
		// A copy leaves the source: both album folders have track2.mp3.
		assertTrue(new File(dest, "album/track2.mp3").exists() && new File(album, "track2.mp3").exists());
		act(select(b, 0), R.id.copy);
		assertTrue(shown(b, R.id.clearPaste));
		// Clear paste drops the clipboard without pasting and hides the paste item.
		shadowOf(b).clickMenuItem(R.id.clearPaste);
		Host.idle();
		assertNull(OpenActivity.clipboard);
		assertFalse(shown(b, R.id.paste));
	}

	@Test
	public void createPlaylistFromTheSelectionExpandsFoldersAndCancelDropsTheSelection() throws Exception {
		OpenActivity a = host.open(home);
		act(select(a, 0, 2), R.id.createPlaylist);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(BUTTON_NEGATIVE).performClick();
		Host.idle();
		// Cancelling the name dialog must not leave the selection behind as a clipboard.
		assertNull(OpenActivity.clipboard);
		assertFalse(shown(a, R.id.paste) || shown(a, R.id.clearPaste));
		act(select(a, 0, 2), R.id.createPlaylist);
		answer("mix");
		File m3u = new File(lists, "mix.m3u");
		savedAs(m3u);
		// Lines are file URIs in list order, with the album folder replaced by its tracks: track1,
		// track2, then song-b.
		assertEquals(uris(new File(album, "track1.mp3"), new File(album, "track2.mp3"), songB), Files.readAllLines(m3u.toPath()));
	}

	@Test
	public void playlistRemoveRewritesTheFileAndPasteAppendsTheClipboard() throws Exception {
		File m3u = new File(lists, "list.m3u");
		try (FileWriter w = new FileWriter(m3u)) {
			// The playlist is written with plain paths, one per line.
			w.write(songA.getPath() + "\n" + songB.getPath() + "\n");
		}
		OpenActivity b = host.open(m3u);
		act(select(b, 0), R.id.remove);
		assertEquals(List.of("song-b.mp3"), Host.rows(b.listView));
		// After the removal the file is rewritten, now in file-URI form, with just song-b.
		assertEquals(uris(songB), Files.readAllLines(m3u.toPath()));
		act(select(host.open(home), 0), R.id.copy);
		OpenActivity c = host.open(m3u);
		shadowOf(c).clickMenuItem(R.id.paste);
		// Paste into an open playlist appends the copied folder's tracks after the existing entry,
		// both on screen and in the file.
		assertTrue(host.await(() -> Host.rows(c.listView).equals(List.of("song-b.mp3", "track1.mp3", "track2.mp3"))));
		assertEquals(uris(songB, new File(album, "track1.mp3"), new File(album, "track2.mp3")), Files.readAllLines(m3u.toPath()));
	}

	@Test
	public void createPlaylistMenuItemFollowsItsSettingAndSavesTheWholeList() throws Exception {
		OpenActivity a = host.open(home);
		assertFalse(shown(a, R.id.createPlaylist));
		// The menu follows the hasCreatePlaylist preference; idle lets the change reach the
		// activity's menu.
		PreferenceManager.getDefaultSharedPreferences(a).edit().putBoolean("hasCreatePlaylist", true).commit();
		Host.idle();
		assertTrue(shown(a, R.id.createPlaylist));
		shadowOf(a).clickMenuItem(R.id.createPlaylist);
		answer("all");
		File m3u = new File(lists, "all.m3u");
		savedAs(m3u);
		// With nothing selected the whole list is saved, the album expanded: track1, track2,
		// song-a, song-b.
		assertEquals(uris(new File(album, "track1.mp3"), new File(album, "track2.mp3"), songA, songB), Files.readAllLines(m3u.toPath()));
	}

	@Test
	public void searchMenuOpensTheSystemSearchWhoseQueryListsMatchesUnderHome() throws Exception {
		OpenActivity a = host.open(songA.getParentFile());
		shadowOf(a).clickMenuItem(R.id.search);
		Dialog search = ShadowDialog.getLatestDialog();
		assertTrue(search.isShowing());
		// The search field is the platform's search_view inside the system search dialog.
		SearchView view = search.findViewById(search.getContext().getResources().getIdentifier("search_view", "id", "android"));
		// Submitting "ALBUM" starts a new screen; it matches the lowercase album folder and lists
		// its two tracks.
		view.setQuery("ALBUM", true);
		OpenActivity b = host.open(shadowOf(a).getNextStartedActivity());
		assertEquals(List.of("track1.mp3", "track2.mp3"), Host.rows(b.listView));
	}

	@Test
	public void playFromSearchPlaysTheMatches() throws Exception {
		// "song" matches song-a.mp3 and song-b.mp3, which the service queues and plays.
		host.open(new Intent("android.media.action.MEDIA_PLAY_FROM_SEARCH").putExtra("query", "song"));
		assertEquals("[song-a.mp3, song-b.mp3]", host.service.playlist.toString());
		assertTrue(host.service.mediaPlayer.isPlaying());
	}

	@Test
	public void reloadShowsNewFilesAndShuffleReordersTheList() throws Exception {
		OpenActivity a = host.open(home);
		for (int i = 0; i < 10; i++) {
			new File(home, "more-" + i + ".mp3").createNewFile();
		}
		shadowOf(a).clickMenuItem(R.id.reload);
		// Three rows plus the ten new files make 13.
		assertTrue(host.await(() -> Host.rows(a.listView).size() == 13));
		List<String> before = Host.rows(a.listView);
		shadowOf(a).clickMenuItem(R.id.shuffle);
		assertNotEquals(before, Host.rows(a.listView));
		// Shuffle changes the order but keeps every row.
		assertTrue(Host.rows(a.listView).containsAll(before));
	}

	static int margin(OpenActivity a) {
		// The panel's right margin gives its state: 0 when open, negative when pushed off the
		// side.
		return ((RelativeLayout.LayoutParams) a.carModePanel.getLayoutParams()).rightMargin;
	}

	static void touch(OpenActivity a, int action, float x) {
		// obtain's arguments are down time, event time, action, x, y and meta state; only x varies
		// here.
		a.carModePanel.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 100, 0));
	}

	@Test
	public void carModePanelOpensByMenuAndDragAndClosesOnBack() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(host.app).edit().putBoolean("hasCarMode", true).commit();
		OpenActivity a = host.open(home);
		shadowOf(a).clickMenuItem(R.id.carMode);
		Host.idle();
		assertEquals(0, margin(a));
		// Back closes the open panel instead of finishing the activity.
		a.onBackPressed();
		Host.idle();
		assertTrue(margin(a) < 0);
		assertFalse(a.isFinishing());
		// Dragging right from x 5 to x 100 opens the panel again.
		touch(a, MotionEvent.ACTION_DOWN, 5);
		touch(a, MotionEvent.ACTION_MOVE, 100);
		touch(a, MotionEvent.ACTION_UP, 100);
		Host.idle();
		assertEquals(0, margin(a));
	}

	@Test
	public void exitPausesPlayback() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(host.app).edit().putBoolean("hasExit", true).commit();
		OpenActivity a = host.open(home);
		act(select(a, 1), R.id.play);
		host.deliver();
		assertTrue(shown(a, R.id.exit));
		shadowOf(a).clickMenuItem(R.id.exit);
		// Exit sends the service an intent; delivering it leaves the service paused and the player
		// stopped.
		host.deliver();
		assertTrue(host.service.paused);
		assertFalse(host.service.mediaPlayer.isPlaying());
	}
}
