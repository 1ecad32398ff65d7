/*
 * Multi-choice variant of FileActionModeCallback that invalidates the action mode on every check
 * change, so its title and play label are recomputed, and whose destroy step does nothing.
 */
package com.zenrolor.music;

import android.view.ActionMode;
import android.widget.AbsListView;

public final class FileMultiChoiceListener extends FileActionModeCallback implements AbsListView.MultiChoiceModeListener {
	public FileMultiChoiceListener(OpenActivity activity) {
		super(activity);
	}

	@Override
	public final void onDestroyActionMode(ActionMode mode) {
	}

	@Override
	public final void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
		mode.invalidate();
	}
}
