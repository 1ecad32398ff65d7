/*
 * Drives the contextual action mode for selected rows in the activity's list. It picks a menu by
 * whether the current file is a directory, keeps the title and play label in step with the
 * selection, and runs the chosen action on the selected playlist files. Actions that need a later
 * dialog or paste first put the selection on the static clipboard shared with the file tasks.
 * Leaving the mode clears the checks and repaints the playlist.
 */
package com.zenrolor.music;

import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class FileActionModeCallback implements ActionMode.Callback {
	public FileActionModeCallback(OpenActivity activity) {
		this.activity = activity;
	}

	private OpenActivity activity;

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		boolean handled = false;
		SparseBooleanArray checked = this.activity.listView.getCheckedItemPositions();
		int count = MusicUtils.countChecked(checked);
		File[] files = new File[count];
		int[] indices = new int[count];
		// Checked keys are list positions, so the header count is subtracted to get playlist
		// indices; with one header, positions 1 and 3 become entries 0 and 2. The arrays are sized
		// by countChecked and filled only for true entries, so the two counts must agree.
		int next = 0;

		for (int i = 0; i != checked.size(); ++i) {
			if (checked.get(checked.keyAt(i))) {
				files[next] = this.activity.currentPlaylist.getFile(checked.keyAt(i)
						- this.activity.listView.getHeaderViewsCount());
				indices[next] = checked.keyAt(i) - this.activity.listView.getHeaderViewsCount();
				++next;
			}
		}

		// These actions keep the selection for a later dialog or paste
		switch (item.getItemId()) {
			case R.id.createPlaylist:
			case R.id.delete:
			case R.id.rename:
			case R.id.cut:
			case R.id.copy:
				// The selection is copied into a new list, so later changes to the checked rows do
				// not alter what the dialog or paste acts on.
				OpenActivity.clipboard = new ArrayList<>(Arrays.asList(files));
				mode.finish();
				break;
			default:
				break;
		}

		switch (item.getItemId()) {
			case R.id.createPlaylist:
				this.activity.showDialog(54321);
				handled = true;
				break;
			case R.id.play:
				mode.finish();
				this.activity.playFiles(files);
				handled = true;
				break;
			case R.id.enqueue:
				mode.finish();
				this.activity.enqueueFiles(files);
				handled = true;
				break;
			case R.id.delete:
				this.activity.showDialog(12);
				handled = true;
				break;
			case R.id.rename:
				this.activity.showDialog(7);
				handled = true;
				break;
			case R.id.cut:
				OpenActivity.moveOnPaste = true;
				// The options menu is prepared again so it reflects the clipboard and paste mode
				// just set.
				this.activity.invalidateOptionsMenu();
				handled = true;
				break;
			case R.id.copy:
				OpenActivity.moveOnPaste = false;
				this.activity.invalidateOptionsMenu();
				handled = true;
				break;
			case R.id.remove:
				mode.finish();
				// Rows are removed by playlist index, and the shortened playlist is then saved
				// with savePlaylistFile.
				this.activity.currentPlaylist = this.activity.currentPlaylist.withoutIndices(indices);
				this.activity.savePlaylistFile();
				handled = true;
				break;
			default:
				break;
		}

		// Unknown item ids return false, reporting the click as not handled.
		return handled;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		boolean created = true;
		if (this.activity.currentFile != null) {
			MenuInflater inflater = mode.getMenuInflater();
			if (this.activity.currentFile.isDirectory()) {
				inflater.inflate(R.menu.select_menu, menu);
			} else {
				inflater.inflate(R.menu.select_menu_playlist, menu);
			}
		} else {
			// Returning false aborts the action mode, so no selection menu appears without a
			// current file.
			created = false;
		}

		return created;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		// Unchecks every position, repaints the playlist, then leaves choice mode.
		SparseBooleanArray checked = this.activity.listView.getCheckedItemPositions();

		for (int i = 0; i != checked.size(); ++i) {
			this.activity.listView.setItemChecked(checked.keyAt(i), false);
		}

		this.activity.showPlaylist(this.activity.currentPlaylist);
		this.activity.listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		SparseBooleanArray checked = this.activity.listView.getCheckedItemPositions();
		int count = MusicUtils.countChecked(checked);
		mode.setTitle(this.activity.getResources().getQuantityString(R.plurals.selected, count, count));
		MenuItem menuItem = menu.findItem(R.id.play);
		// With exactly one row selected, indexOfValue(true) finds it, and the label becomes
		// play-one only when that row is not a directory; for example, with one header, position 4
		// checks playlist entry 3.
		if (this.activity.currentPlaylist != null && count == 1
				&& ! this.activity.currentPlaylist.getFile(
				checked.keyAt(checked.indexOfValue(true)) - this.activity.listView.getHeaderViewsCount()).isDirectory()) {
			menuItem.setTitle(R.string.playone);
		} else {
			menuItem.setTitle(R.string.playall);
		}

		return true;
	}
}
