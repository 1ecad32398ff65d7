package com.zenrolor.music;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OpenActivityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Host host;

	@Before
	public void setUp() {
		host = new Host();
	}

	@After
	public void tearDown() {
		host.close();
	}

	static List<String> rows(OpenActivity activity) {
		ListView list = activity.listView;
		List<String> rows = new ArrayList<>();
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			rows.add(list.getAdapter().getView(i, null, list).toString().isEmpty() ? "" : ((android.widget.TextView) list.getAdapter().getView(i, null, list)).getText().toString());
		}
		return rows;
	}

	@Test
	public void viewOfFolderListsItsEntriesInNameOrder() throws Exception {
		File dir = tmp.newFolder("music");
		new File(dir, "beta").mkdir();
		new File(dir, "Alpha").mkdir();
		new File(dir, "c-song.mp3").createNewFile();
		new File(dir, "a-song.mp3").createNewFile();
		new File(dir, "notes.txt").createNewFile();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(dir));
		ActivityController<OpenActivity> c = Robolectric.buildActivity(OpenActivity.class, intent).setup();
		host.deliver();
		assertEquals(List.of("a-song.mp3", "Alpha", "beta", "c-song.mp3"), rows(c.get()));
	}
}
