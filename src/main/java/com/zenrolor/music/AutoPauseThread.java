package com.zenrolor.music;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

/**
 * Runs in the background until a certain time has been reached. Meant to be used to pause playback after playing audio for some amount of time.
 */
public final class AutoPauseThread
    extends Thread
    implements PauseListener {

    /**
     * The time in ms to pause the playback at. Smaller than the current time means pause immediately. System.currentTimeMillis() returns ms passed since UNIX Epoch.
     */
    private long pauseTime;
    public PlaybackBinder binder;
    private PowerManager.WakeLock wakeLock;
    /**
     * Decimal digits of pauseTime encoded in the default charset; for example, 1000 gives the
     * bytes of "1000".
     */
    public byte[] pauseTimeBytes;

    public AutoPauseThread(long pauseTime, PlaybackBinder binder) {
        super();
        this.binder = binder;

        this.pauseTime = pauseTime;
        this.pauseTimeBytes = Long.toString(pauseTime).getBytes();
        // A partial wake lock keeps the CPU running, so the sleep ends on time with the screen
        // off.
        this.wakeLock = ((PowerManager) binder.service.getSystemService(
            Context.POWER_SERVICE)).newWakeLock(
            PowerManager.PARTIAL_WAKE_LOCK,
            "ZenroLorMusic.AutoPause");

        // Registering as a pause listener means any pause broadcast interrupts this timer.
        binder.addPauseListener(this);
    }

    @Override
    public final void onPaused(int position, int duration) {
        // Interrupts the sleep, so the pause task is never posted and only cleanup runs.
        this.interrupt();
    }

    @Override
    public final void run() {
        this.wakeLock.acquire();

        try {
            Log.d("ZenroLorMusic",
                "AutoPauseThread.run(): " +
                "Pause after: " +
                (this.pauseTime - System.currentTimeMillis()));

            // Example: a pauseTime 60000 ms ahead gives d = 60000, a one-minute sleep. A value of
            // zero or below pauses at once.
            long d = this.pauseTime - System.currentTimeMillis();

            if (d > 0) {
                Thread.sleep(d);
                Log.d("ZenroLorMusic",
                    "AutoPauseThread.run(): Done.");
            } else {
                Log.d("ZenroLorMusic",
                    "AutoPauseThread.run(): ... which is negative! " +
                    "Pause now.");
            }

            // Posted so stop() runs on the handler thread, not on this worker.
            this.binder.handler.post(new PausePlaybackTask(this));
        } catch (Throwable e) {
        }

        // Reached both after a pause and after an interruption; this log line does not tell them
        // apart.
        Log.d("ZenroLorMusic",
            "AutoPauseThread.run(): " +
            "Interrupted.");

        // Posted so the listener set is only changed on the handler thread. The wake lock is
        // released last, after both posts.
        this.binder.handler.post(new RemoveAutoPauseTask(this));
        this.wakeLock.release();
    }
}
