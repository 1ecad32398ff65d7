/*
 * Ends ChooserActivity with RESULT_OK and a file URI of currentDir as it stands at click time,
 * keeping the action of the intent that started the picker.
 */
package com.zenrolor.music;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * The directory picker's OK button: returns the folder shown.
 */
final class PickerOkListener implements View.OnClickListener {
	private ChooserActivity activity;
	private Intent intent;

	PickerOkListener(ChooserActivity activity, Intent intent) {
		this.activity = activity;
		this.intent = intent;
	}

	@Override
	public final void onClick(View view) {
		this.activity.setResult(ChooserActivity.RESULT_OK,
				new Intent(this.intent.getAction(), Uri.fromFile(this.activity.currentDir)));
		this.activity.finish();
	}
}
