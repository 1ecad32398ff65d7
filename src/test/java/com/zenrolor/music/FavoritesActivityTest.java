/*
 * Tests FavoritesActivity's list of favorite folders, whose last row adds a favorite and whose
 * other rows are replaced by tapping them. pick() seeds the picker's start folder, taps a row,
 * starts the ChooserActivity the activity asked for and feeds its OK result back. A long press
 * opens a confirmation dialog whose positive button deletes the row.
 */
package com.zenrolor.music;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavoritesActivityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Uses each adapter item's toString, so the trailing add row is included.
	 */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(list.getAdapter().getItem(i).toString());
		}
		return rows;
	}

	/** Taps the row, picks the folder in the chooser with OK and returns it. */
	static void pick(FavoritesActivity activity, int row, File dir) {
		ChooserActivityTest.home(dir);
		shadowOf(activity.getListView()).performItemClick(row);
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		ChooserActivity chooser = ChooserActivityTest.chooser(activity, pick);
		ChooserActivityTest.header(chooser, 1).performClick();
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
	}

	@Test
	public void favoritesAreAddedReplacedAndDeleted() throws Exception {
		File a = tmp.newFolder("a"), b = tmp.newFolder("b"), c = tmp.newFolder("c");
		FavoritesActivity activity = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
		ListView list = activity.getListView();
		// Trace: on the empty list row 0 is the add row, giving [a]; row 1 is then the add row,
		// giving [a, b]; row 0 is now a, so it is replaced by c.
		pick(activity, 0, a);
		pick(activity, 1, b);
		pick(activity, 0, c);
		assertEquals(List.of(c.getPath(), b.getPath(), "Add a favorite…"), rows(list));

		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs queued main-looper work before the list and the stored preference are checked.
		Host.idle();
		assertEquals(List.of(b.getPath(), "Add a favorite…"), rows(list));
		assertEquals(b.getPath(), PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("favoriteDirs", null));
	}
}
