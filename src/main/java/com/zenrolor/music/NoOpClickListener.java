/*
 * Dialog button handler that does nothing; the dialog closes on its own.
 */
package com.zenrolor.music;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {
	public final void onClick(DialogInterface dialog, int which) {
	}
}
