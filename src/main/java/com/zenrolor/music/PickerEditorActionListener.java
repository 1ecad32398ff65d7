/*
 * Any editor action, whatever its actionId or event, ends ChooserActivity with RESULT_OK and a
 * file URI for the typed name inside currentDir, keeping the action of the intent that started the
 * picker.
 */
package com.zenrolor.music;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.TextView;

import java.io.File;

/**
 * The file picker's name box: returns the typed name in the folder shown.
 */
final class PickerEditorActionListener implements TextView.OnEditorActionListener {
	private ChooserActivity activity;
	private Intent intent;

	PickerEditorActionListener(ChooserActivity activity, Intent intent) {
		this.activity = activity;
		this.intent = intent;
	}

	@Override
	public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		File file = new File(this.activity.currentDir, view.getText().toString());
		this.activity.setResult(ChooserActivity.RESULT_OK,
				new Intent(this.intent.getAction(), Uri.fromFile(file)));
		this.activity.finish();
		// True marks the action as handled.
		return true;
	}
}
