package com.zenrolor.music;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.io.File;
import java.util.List;

final class BreadCrumbClickListener implements View.OnClickListener {
	private OpenActivity activity;
	private List<File> files;

	BreadCrumbClickListener(OpenActivity activity, List<File> files) {
		this.activity = activity;
		this.files = files;
	}
	
	public final void onClick(View view) {
		// Breadcrumb children run in reverse file order: with 3 files, child 0 gives i = 2, the
		// root, and child 2 gives i = 0, the current folder, which is reloaded rather than reopened.
		int i = files.size() - activity.breadcrumbBar.indexOfChild(view) - 1;
		if (i == 0) {
			activity.reloadCurrent();
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(files.get(i).toURI().toString()));
			intent.setClass(activity.getApplicationContext(), OpenActivity.class);
			MusicUtils.startActivityWithAnimation(activity, intent, view);
		}
	}
}
