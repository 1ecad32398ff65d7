/*
 * Posted to the binder's handler by AutoPauseThread: stops the service, drops the binder's timer
 * reference, then refreshes service state.
 */
package com.zenrolor.music;

final class PausePlaybackTask implements Runnable {

    private AutoPauseThread thread;

    PausePlaybackTask(AutoPauseThread thread) {
        this.thread = thread;
    }

    @Override
    public final void run() {
        this.thread.binder.service.stop();
        this.thread.binder.autoPauseThread = null;
        this.thread.binder.service.updateState();
    }
}
