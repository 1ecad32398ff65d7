/*
 * Service ticker thread: sends message 69 to the service handler, then sleeps for the interval
 * that handler last set; an interrupt ends the loop, other failures go out as 666.
 */
package com.zenrolor.music;

import android.os.Message;

class ServiceTickerTask implements Runnable {

    private PlaybackService service;

    public ServiceTickerTask(PlaybackService service) {
        this.service = service;
    }

    @Override
    public void run() {
        try {
            while (true) {
                this.service.handler.sendEmptyMessage(69);

                // interval is set by ServiceMessageHandler
                int interval;
                synchronized (ServiceTickerTask.class) {
                    interval = this.service.tickInterval;
                }
                // The handler's clamp never stores less than 2000; any lower value falls back to
                // 6000 ms.
                if (interval < 2000)
                    interval = 6000;
                Thread.sleep(interval);
            }
        } catch (InterruptedException e) {
        } catch (Exception e) {
            Message m = new Message();
            m.what = 666;
            m.obj = e;
            this.service.handler.sendMessage(m);
        }
    }
}
