/*
 * Moves playback to the next track: without a prepared next player it plays nextPath from scratch,
 * otherwise it swaps the next player in and advances the index.
 */
package com.zenrolor.music;

final class PlaybackSwitchRunnable implements Runnable {
	PlaybackSwitchRunnable(PlaybackService service) {
		this.service = service;
	}

	private PlaybackService service;

	@Override
	public final void run() {
		this.service.prepareSwitch();
		if (this.service.nextMediaPlayer == null) {
			this.service.playPath(this.service.nextPath);
		} else {
			// The old player is released before its field is overwritten, since the reference is
			// lost afterwards.
			this.service.mediaPlayer.release();
			this.service.mediaPlayer = this.service.nextMediaPlayer;
			this.service.nextMediaPlayer = null;
			this.service.currentAsync = this.service.nextAsync;
			this.service.nextAsync = false;
			this.service.currentIndex = this.service.currentIndex + 1;
			// An async player waits for its prepared callback; a ready one goes to onPrepared at
			// once.
			if (this.service.currentAsync) {
				this.service.mediaPlayer.setOnPreparedListener(this.service);
			} else {
				this.service.onPrepared(this.service.mediaPlayer);
			}
		}

	}
}
