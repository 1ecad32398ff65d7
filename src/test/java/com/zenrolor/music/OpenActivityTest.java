/*
 * Checks with Robolectric how OpenActivity lists a folder or playlist, and how it reacts to taps
 * and bad paths. setUp gives each test a fresh Host and a temporary music folder holding two
 * subfolders, three loose files and one nested mp3. tearDown closes the Host. Tests open the
 * activity through Host with a MAIN or VIEW intent and read the visible rows back with Host.rows.
 */
package com.zenrolor.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OpenActivityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Host host;
	private File dir;

	@Before
	public void setUp() throws Exception {
		// The cache is static, so it outlives each test; resetting it makes every test start from
		// the same state.
		OpenActivity.playlistCache = null;
		host = new Host();
		dir = tmp.newFolder("music");
		new File(dir, "beta").mkdir();
		new File(dir, "Alpha").mkdir();
		new File(dir, "Alpha/inside.mp3").createNewFile();
		new File(dir, "c-song.mp3").createNewFile();
		new File(dir, "a-song.mp3").createNewFile();
		// The expected listings never include notes.txt, so the folder mixes in a non-audio file
		// that must stay hidden.
		new File(dir, "notes.txt").createNewFile();
	}

	@After
	public void tearDown() {
		host.close();
	}


	@Test
	public void mainIntentListsTheHomeFolderInNameOrder() throws Exception {
		// With ACTION_MAIN the activity lists the folder stored under the homeDir preference, so
		// it is set before opening.
		PreferenceManager.getDefaultSharedPreferences(host.app).edit().putString("homeDir", dir.getPath()).commit();
		OpenActivity activity = host.open(new Intent(Intent.ACTION_MAIN));
		// The order ignores case and mixes folders with files: a-song, Alpha, beta, c-song.
		assertEquals(List.of("a-song.mp3", "Alpha", "beta", "c-song.mp3"), Host.rows(activity.listView));
		assertFalse(activity.listView.getAdapter().isEmpty());
		// beta was created empty, so its screen has an empty adapter.
		assertTrue(host.open(new File(dir, "beta")).listView.getAdapter().isEmpty());
	}

	@Test
	public void tappingAFolderOpensItOnANewScreen() throws Exception {
		OpenActivity activity = host.open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(dir)));
		// Position 2 reaches Alpha only because one header row sits before a-song.mp3 (1) and
		// Alpha (2).
		shadowOf(activity.listView).performItemClick(2);
		Intent next = shadowOf(activity).getNextStartedActivity();
		// Only the paths are compared, not the whole URIs.
		assertEquals(Uri.fromFile(new File(dir, "Alpha")).getPath(), next.getData().getPath());
		assertEquals(List.of("inside.mp3"), Host.rows(host.open(next).listView));
	}

	@Test
	public void viewOfAPlaylistListsItsEntries() throws Exception {
		File m3u = new File(dir, "mix.m3u");
		try (FileWriter writer = new FileWriter(m3u)) {
			// The playlist holds one path relative to its own folder and one file: URI, and both
			// must resolve.
			writer.write("#EXTM3U\nc-song.mp3\n" + Uri.fromFile(new File(dir, "Alpha/inside.mp3")) + "\n");
		}
		OpenActivity activity = host.open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(m3u)));
		// Rows show the entries' file names in playlist order; the #EXTM3U line gives no row.
		assertEquals(List.of("c-song.mp3", "inside.mp3"), Host.rows(activity.listView));
	}

	@Test
	public void viewOfAMissingFolderEndsWithTheErrorToast() throws Exception {
		// The folder named gone is never created, so opening it should finish the activity with
		// the direrror toast.
		OpenActivity activity = host.open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(dir, "gone"))));
		assertTrue(activity.isFinishing());
		assertEquals(activity.getString(R.string.direrror), ShadowToast.getTextOfLatestToast());
	}
}
