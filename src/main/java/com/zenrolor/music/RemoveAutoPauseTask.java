/*
 * Posted as AutoPauseThread ends, so its pause listener is removed on the handler's thread.
 */
package com.zenrolor.music;

final class RemoveAutoPauseTask implements Runnable {

    private AutoPauseThread thread;

    RemoveAutoPauseTask(AutoPauseThread thread) {
        this.thread = thread;
    }

    @Override
    public final void run() {
        this.thread.binder.removePauseListener(this.thread);
    }
}
