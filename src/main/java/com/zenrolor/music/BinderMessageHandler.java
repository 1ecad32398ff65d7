/*
 * Runs on the binder's Handler, turning codes from ticker threads into calls: 21 refreshes
 * listener positions, 666 hands an error to the service.
 */
package com.zenrolor.music;

import android.os.Handler;
import android.os.Message;

final class BinderMessageHandler implements Handler.Callback {

    private PlaybackBinder binder;

    BinderMessageHandler(PlaybackBinder binder) {
        this.binder = binder;
    }

    @Override
    public final boolean handleMessage(Message message) {
        if (message.what == 21) {
            // With no player, updateTicker interrupts and drops the position thread.
            if (binder.service.mediaPlayer == null) {
                binder.updateTicker();
                return true;
            }
            binder.broadcastPlaying();
        }

        if (message.what == 666) {
            binder.service.handleError();
        }

        return true;
    }
}
