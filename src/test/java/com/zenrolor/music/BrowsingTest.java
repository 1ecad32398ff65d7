/*
 * Robolectric tests of browsing in OpenActivity: the action bar list, favorites sidebar,
 * breadcrumbs, the now-playing view, tag sorting, folder images and the playlist cache. Each test
 * starts from a temporary music folder holding aaa.mp3, bbb.mp3 and ccc.mp3 and drives the
 * activity through the Host helper, then checks shown rows, started intents or cache keys.
 */
package com.zenrolor.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class BrowsingTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Host host;
	private File music;

	@Before
	public void setUp() throws Exception {
		host = new Host();
		music = tmp.newFolder("music");
		for (String name : new String[] { "aaa.mp3", "bbb.mp3", "ccc.mp3" }) {
			new File(music, name).createNewFile();
		}
		Host.addMedia(music, 180000);
	}

	@After
	public void tearDown() {
		host.close();
		// playlistCache is static, so a folder cached by one test would otherwise be listed from
		// cache in the next.
		OpenActivity.playlistCache = null;
	}




	/**
	 * Builds every row fresh with a null convertView and reads its text; any adapter whose rows
	 * are not TextViews fails here with ClassCastException.
	 */
	static List<String> texts(Adapter adapter, ViewGroup parent) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.add(((TextView) adapter.getView(i, null, parent)).getText().toString());
		}
		return rows;
	}

	/**
	 * The rows of the action bar's navigation list.
	 */
	static List<String> navRows(OpenActivity activity) {
		Spinner spinner = findSpinner(activity.getWindow().getDecorView());
		return texts(spinner.getAdapter(), spinner);
	}

	/**
	 * Turns a setting on and tags aaa.mp3, bbb.mp3 and so on in turn.
	 */
	void enable(String pref, int key, String... tags) {
		// commit writes at once, so an activity opened afterwards already sees the setting.
		PreferenceManager.getDefaultSharedPreferences(host.app).edit().putBoolean(pref, true).commit();
		for (int i = 0; i < tags.length; i++) {
			// For i = 0, 1, 2 this gives aaa.mp3, bbb.mp3 and ccc.mp3; a fourth tag would ask for
			// substring(3, 4) of "abc" and throw.
			ShadowMediaMetadataRetriever.addMetadata(new File(music, "abc".substring(i, i + 1).repeat(3) + ".mp3").getPath(), key, tags[i]);
		}
	}

	/**
	 * Depth-first over the view tree, returning the first Spinner found, or null when there is
	 * none.
	 */
	static Spinner findSpinner(View view) {
		if (view instanceof Spinner) {
			return (Spinner) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Spinner found = findSpinner(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void favoriteInActionBarListOpensItsFolder() throws Exception {
		File fav = tmp.newFolder("fav");
		new File(fav, "fav-song.mp3").createNewFile();
		new FavoritesStore(host.app).saveFavorites(List.of(fav.getPath()));
		OpenActivity activity = host.open(music);
		// With showCurrent set, the list reads the current folder's name, then each favorite's
		// path, then Now Playing.
		assertEquals(List.of("music", fav.getPath(), "Now Playing"), navRows(activity));
		Spinner spinner = findSpinner(activity.getWindow().getDecorView());
		View shown = spinner.getSelectedView(), dropped = spinner.getAdapter().getDropDownView(1, null, spinner);
		shown.measure(0, 0);
		// The shown row fits the bar because getView drops its top and bottom padding, while the
		// dropdown row keeps it.
		assertTrue(shown.getMeasuredHeight() <= spinner.getHeight() && dropped.getPaddingTop() > 0);
		// Index 1 is the first favorite, after the current-folder row.
		activity.getActionBar().setSelectedNavigationItem(1);
		Host.idle();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(Uri.fromFile(fav), next.getData());
		assertEquals(List.of("fav-song.mp3"), Host.rows(host.open(next).listView));
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp-mdpi")
	public void favoriteInSidebarOpensItsFolder() throws Exception {
		File fav = tmp.newFolder("fav");
		new FavoritesStore(host.app).saveFavorites(List.of(fav.getPath()));
		OpenActivity activity = host.open(music);
		ListView sidebar = activity.favoritesList;
		// The sidebar has no current row, so position 0 is the favorite.
		assertEquals(List.of(fav.getPath(), "Now Playing"), texts(sidebar.getAdapter(), sidebar));
		sidebar.performItemClick(null, 0, 0);
		assertEquals(Uri.fromFile(fav), shadowOf(activity).getNextStartedActivity().getData());
		// Position 1 equals the favorites count, so FavoritesItemClickListener starts NOW_PLAYING
		// instead of a folder.
		sidebar.performItemClick(null, 1, 1);
		assertEquals("com.zenrolor.music.action.NOW_PLAYING", shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp-mdpi")
	public void breadcrumbOpensItsFolder() throws Exception {
		File album = new File(music, "album");
		album.mkdir();
		OpenActivity activity = host.open(album);
		ViewGroup crumbs = activity.breadcrumbBar;
		int count = crumbs.getChildCount();
		assertEquals("album", ((TextView) crumbs.getChildAt(count - 1)).getText().toString());
		// Crumbs run from the root to the current folder, so the last but one is music.
		crumbs.getChildAt(count - 2).performClick();
		assertEquals(music, new File(shadowOf(activity).getNextStartedActivity().getData().getPath()));
		// Child 0 gives i = count - 1 in BreadCrumbClickListener, the last file in its list, here
		// the root "/".
		crumbs.getChildAt(0).performClick();
		assertEquals("/", shadowOf(activity).getNextStartedActivity().getData().getPath());
		// The last crumb gives i = 0, which reloads in place, so nothing is started.
		crumbs.getChildAt(count - 1).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void nowPlayingFromListOpensServicePlaylist() throws Exception {
		OpenActivity activity = host.open(music);
		activity.listView.performItemClick(null, 2, 2);
		host.deliver();
		// With no favorites the list has two rows, and index 1 maps to favorites.length, which is
		// Now Playing.
		activity.getActionBar().setSelectedNavigationItem(1);
		Host.idle();
		OpenActivity playing = host.open(shadowOf(activity).getNextStartedActivity());
		// The now-playing screen lists the service playlist in its own order, bbb.mp3, ccc.mp3,
		// aaa.mp3.
		assertEquals(List.of("bbb.mp3", "ccc.mp3", "aaa.mp3"), Host.rows(playing.listView));
		// The current row reads Now Playing rather than a folder name.
		assertEquals("Now Playing", navRows(playing).get(0));
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp-mdpi")
	public void nowPlayingKeepsOneCrumbAcrossResumes() throws Exception {
		host.open(music).listView.performItemClick(null, 1, 1);
		host.deliver();
		ActivityController<OpenActivity> controller = Robolectric.buildActivity(OpenActivity.class,
				new Intent("com.zenrolor.music.action.NOW_PLAYING")).setup();
		// Pausing and resuming must not add a crumb; exactly one stays.
		controller.pause().resume();
		host.deliver();
		ViewGroup crumbs = controller.get().breadcrumbBar;
		assertEquals(1, crumbs.getChildCount());
		assertEquals("Now Playing", ((TextView) crumbs.getChildAt(0)).getText().toString());
	}

	@Test
	public void sortByTagsOrdersByTrackAndOffRestoresNames() throws Exception {
		// Track tags: aaa.mp3 is 3, bbb.mp3 is 1/9, read as 1, and ccc.mp3 is 2, so sorting gives
		// bbb, ccc, aaa.
		enable("hasMetasort", MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER, "3", "1/9", "2");
		OpenActivity activity = host.open(music);
		assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.metasort).isVisible());
		shadowOf(activity).clickMenuItem(R.id.metasort);
		// The sorted rows are not there right after the click, so the test waits for the new first
		// row.
		assertTrue(host.await(() -> Host.rows(activity.listView).get(0).equals("bbb.mp3")));
		assertEquals(List.of("bbb.mp3", "ccc.mp3", "aaa.mp3"), Host.rows(activity.listView));
		// A second click turns tag sorting off and name order returns.
		shadowOf(activity).clickMenuItem(R.id.metasort);
		assertTrue(host.await(() -> Host.rows(activity.listView).get(0).equals("aaa.mp3")));
		assertEquals(List.of("aaa.mp3", "bbb.mp3", "ccc.mp3"), Host.rows(activity.listView));
	}

	@Test
	public void sortByTagsFallsBackToTitlesWithoutTrackNumbers() throws Exception {
		// With titles only, TrackNumberComparator throws and sorting falls back to titles ignoring
		// case: echo (bbb), Mike (ccc), Zulu (aaa).
		enable("hasMetasort", MediaMetadataRetriever.METADATA_KEY_TITLE, "Zulu", "echo", "Mike");
		// A folder first in the list: Android's retriever refuses it, and so does this one.
		File folder = new File(music, "a-folder");
		folder.mkdir();
		ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(folder.getPath()), new IllegalArgumentException());
		OpenActivity activity = host.open(music);
		shadowOf(activity).clickMenuItem(R.id.metasort);
		// Row 0 stays a-folder: setDataSource throws for it, so TitleComparator uses the name,
		// which sorts before "echo".
		assertTrue(host.await(() -> Host.rows(activity.listView).get(1).equals("bbb.mp3")));
		assertEquals(List.of("a-folder", "bbb.mp3", "ccc.mp3", "aaa.mp3"), Host.rows(activity.listView));
	}

	/**
	 * In native graphics, as the start runs, a real image decodes only with java.io opened to
	 * Robolectric.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void folderImageShowsBehindList() throws Exception {
		// Key 0 with no tags only turns the setting on; no metadata is added.
		enable("albumArtOnDirectories", 0);
		BufferedImage cover = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics paint = cover.getGraphics();
		paint.setColor(java.awt.Color.RED);
		paint.fillRect(0, 0, 40, 30);
		ImageIO.write(cover, "png", new File(music, "cover.png"));
		OpenActivity activity = host.open(music);
		assertTrue(host.await(() -> activity.savedBackground != null));
		LayerDrawable background = (LayerDrawable) activity.getWindow().getDecorView().getBackground();
		// Layer 1 of the window background holds the folder image; 0xFFFF0000 is opaque red, the
		// colour painted into cover.png.
		assertEquals(0xFFFF0000, ((BitmapDrawable) background.getDrawable(1)).getBitmap().getPixel(0, 0));
	}

	@Test
	public void openedFolderComesFromCacheUntilReload() throws Exception {
		host.open(music);
		new File(music, "ddd.mp3").createNewFile();
		OpenActivity again = host.open(music);
		// ddd.mp3 is not listed because the second open reads the cached playlist; only reload
		// rereads the folder and finds four files.
		assertEquals(List.of("aaa.mp3", "bbb.mp3", "ccc.mp3"), Host.rows(again.listView));
		shadowOf(again).clickMenuItem(R.id.reload);
		assertTrue(host.await(() -> Host.rows(again.listView).size() == 4));
	}

	@Test
	public void folderListedAfterFilesIsPreloaded() throws Exception {
		// The folder is named zzz so that it comes after the files, and opening music is expected
		// to cache it before it is ever opened.
		File last = new File(music, "zzz");
		last.mkdir();
		new File(last, "zzz.mp3").createNewFile();
		host.open(music);
		assertTrue(host.await(() -> OpenActivity.playlistCache.get(last) != null));
		assertEquals(List.of("zzz.mp3"), Host.rows(host.open(last).listView));
	}

	@Test
	public void playlistEditEvictsItsCachedCopy() throws Exception {
		File m3u = new File(music, "list.m3u");
		Files.writeString(m3u.toPath(), "aaa.mp3\n");
		OpenActivity activity = host.open(m3u);
		shadowOf(activity).clickMenuItem(R.id.addToPlaylist);
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File(music, "bbb.mp3"))));
		// Opening the file again shows both entries, so the edit must not leave the copy cached by
		// the first open in place.
		assertEquals(List.of("aaa.mp3", "bbb.mp3"), Host.rows(host.open(m3u).listView));
	}

	@Test
	public void cacheDropsLeastRecentlyUsedAndTrimKeepsNewest() throws Exception {
		OpenActivity activity = host.open(music);
		PlaylistCache cache = new PlaylistCache(3);
		// Reading /d0 before each put keeps it recent: after the fourth put the order is d1, d2,
		// d0, d3, and passing capacity 3 drops d1.
		for (int i = 0; i < 4; i++) {
			cache.get(new File("/d0"));
			cache.put(new File("/d" + i), Playlist.empty());
		}
		assertEquals(List.of(new File("/d2"), new File("/d0"), new File("/d3")), new ArrayList<>(cache.keySet()));
		OpenActivity.playlistCache = cache;
		// Level 20 is ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN; the cache is expected to keep
		// only its two most recently used playlists.
		activity.onTrimMemory(20);
		assertEquals(List.of(new File("/d0"), new File("/d3")), new ArrayList<>(cache.keySet()));
	}
}
