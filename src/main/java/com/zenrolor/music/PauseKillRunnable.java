/*
 * Waits out a pause, then sends message 999 to the service handler.
 */
package com.zenrolor.music;

import android.util.Log;

final class PauseKillRunnable implements Runnable {
	public PauseKillRunnable(PlaybackService service) {
		this.service = service;
	}

	private PlaybackService service;

	@Override
	public final void run() {
		try {
			Log.d("ZenroLorMusic", "PauseKill started running.");
			// An extended pause waits 1,200,000 ms (20 minutes), otherwise 120,000 ms (2 minutes);
			// interrupting the sleep lands in the catch, and no message is sent.
			Thread.sleep(this.service.extendedPause ? 1200000L : 120000L);
			Log.d("ZenroLorMusic", "PauseKill ran to completion.");
			this.service.handler.sendEmptyMessage(999);
		} catch (Exception e) {
			Log.d("ZenroLorMusic", "PauseKill canceled.");
		}

	}
}
