/*
 * Position thread body: sends message 21 every 500 ms so listener updates run on the handler's
 * thread; an interrupt ends it quietly.
 */
package com.zenrolor.music;

import android.os.Message;

final class PositionTickerTask implements Runnable {

    private PlaybackBinder binder;

    public PositionTickerTask(PlaybackBinder binder) {
        super();

        this.binder = binder;
    }

    @Override
    public final void run() {
        try {
            while (true) {
                this.binder.handler.sendEmptyMessage(21);
                Thread.sleep(500);
            }
        } catch (InterruptedException e) {
        } catch (Exception e) {
            // Other failures go to the handler as 666, exception in obj.
            Message m = new Message();
            m.what = 666;
            m.obj = e;
            this.binder.handler.sendMessage(m);
        }
    }
}
