/*
 * Runs on the service's Handler: message 69 from ServiceTickerTask updates state, resumes a paused
 * service and resets the tick interval; 999 stops the service; 666 reports an error.
 */
package com.zenrolor.music;

import android.os.Handler;
import android.os.Message;

final class ServiceMessageHandler implements Handler.Callback {

    private PlaybackService service;

    public ServiceMessageHandler(PlaybackService service) {
        this.service = service;
    }

    @Override
    public final boolean handleMessage(Message message) {
        int l;

        if (message.what == 69) {
            this.service.updateState();

            if (this.service.paused)
                this.service.play();

            // 0.1 sec. for each entry, kept between 2 and 6 sec.
            l = this.service.playlist.entries.length;

            // Same lock ServiceTickerTask reads under. E.g. 30 entries give 3000 ms, 5 give 500
            // raised to 2000, 100 give 10000 cut to 6000.
            synchronized (ServiceTickerTask.class) {
                this.service.tickInterval = 100 * l;

                if (this.service.tickInterval < 2000)
                    this.service.tickInterval = 2000;
                else if (this.service.tickInterval > 6000)
                    this.service.tickInterval = 6000;
            }
        }

        if (message.what == 999) {
            this.service.stopSelf();
        }

        if (message.what == 666) {
            this.service.handleError();
        }

        return true;
    }
}
