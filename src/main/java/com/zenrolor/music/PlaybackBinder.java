package com.zenrolor.music;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.util.Log;

import java.util.HashSet;
import java.util.Iterator;

/**
 * Binder returned to clients of PlaybackService. It keeps the listener sets, forwards state
 * queries to the service, and receives MediaPlayer prepare callbacks.
 */
public final class PlaybackBinder extends Binder
    implements MediaPlayer.OnPreparedListener {

    /**
     * Used to pause media playback after a period of time.
     */
    public AutoPauseThread autoPauseThread;

    /**
     * The service to which this object is bound.
     */
    PlaybackService service;

    /**
     * Ensures UI updates happen on the main thread and not the concurrent
     * threads.
     */
    Handler handler;

    /**
     * Listeners who must be notified when the playlist is changed.
     */
    private HashSet<PlaylistChangedListener> playlistChangedListeners;

    /**
     * Listeners who must be notified when the playLoop status is changed.
     */
    private HashSet<LoopChangedListener> loopChangedListeners;

    /**
     * Listeners who must be notified when playback pauses.
     */
    private HashSet<PauseListener> pauseListeners;

    /**
     * Listeners who must be notified when playback progress changes.
     */
    private HashSet<PositionListener> positionListeners;

    /**
     * Array copy of positionListeners used while ticking.
     */
    private PositionListener[] positionListenerArray;

    /**
     * Listeners who must be notified when playback is started.
     */
    private HashSet<StartedPlayingListener> startedPlayingListeners;

    /**
     * Listeners who must be notified when playback is toggled between
     * playing and paused.
     */
    private HashSet<PlayPauseListener> playPauseListeners;

    /**
     * Handles granular position ticking based on listeners for playback
     * progress.
     */
    private Thread positionThread;

    /**
     * All listener sets are created here, so add and remove never see null. positionListenerArray
     * stays null until the first position listener is added.
     */
    public PlaybackBinder(PlaybackService service) {
        super();

        this.service = service;

        positionListeners = new HashSet<>();
        pauseListeners = new HashSet<>();
        startedPlayingListeners = new HashSet<>();
        playlistChangedListeners = new HashSet<>();
        loopChangedListeners = new HashSet<>();
        playPauseListeners = new HashSet<>();

        // Handler(Callback) uses the looper of the thread that builds the binder, so ticker
        // messages sent from worker threads are handled on that thread.
        handler = new Handler(new BinderMessageHandler(this));
    }

    /**
     * Runs for each tick message. It reads the position once and sends the same pair to every
     * position listener. Nothing is sent while there is no player or it is not ready.
     */
    final void broadcastPlaying() {
        Log.d("ZenroLorMusic",
            "PlaybackService.PlaybackBinder.broadcastPlaying(): *tick*");

        if (service.mediaPlayer == null || service.playerNotReady)
            return;

        int currentPos = service.mediaPlayer.getCurrentPosition();
        int dur = service.mediaPlayer.getDuration();

        // Iterates the array snapshot rather than the set, so adding or removing a listener cannot
        // disturb a tick in progress.
        for (PositionListener list : this.positionListenerArray) {
            list.onPositionChanged(currentPos, dur);
        }
    }

    /**
     * The time is an absolute wall-clock value in ms, compared with System.currentTimeMillis(). A
     * running timer is interrupted first, so this binder holds at most one auto-pause thread.
     */
    public final void startAutoPause(long time) {
        if (autoPauseThread != null) {
            stopAutoPause();
        }
        autoPauseThread = new AutoPauseThread(time, this);
        autoPauseThread.start();
    }

    /**
     * Listeners live in HashSets, so adding the same listener twice registers it once and it is
     * notified once.
     */
    public final void addPlaylistChangedListener(PlaylistChangedListener list) {
        playlistChangedListeners.add(list);

        Log.d("ZenroLorMusic",
            "PlaybackService.addOnChangedListener(): " +
            playlistChangedListeners.size());
    }

    public final void addLoopChangedListener(LoopChangedListener list) {
        loopChangedListeners.add(list);

        Log.d("ZenroLorMusic",
            "PlaybackService.addOnLoopChangedListener(): " +
            loopChangedListeners.size());
    }

    public final void addPauseListener(PauseListener list) {
        pauseListeners.add(list);

        Log.d("ZenroLorMusic",
            "PlaybackService.addOnPausedListener(): " +
            pauseListeners.size());
    }

    public final void addPositionListener(PositionListener p) {
        this.positionListeners.add(p);
        // The snapshot is rebuilt on every change so broadcastPlaying never iterates the set
        // itself.
        this.positionListenerArray =
            this.positionListeners.toArray(new PositionListener[
                this.positionListeners.size()]);

        Log.d("ZenroLorMusic",
            "PlaybackService.addOnPlayListener(): " +
            positionListeners.size());

        // Adding the first listener may start the ticker if playback is running.
        updateTicker();
    }

    public final void addStartedPlayingListener(StartedPlayingListener list) {
        startedPlayingListeners.add(list);

        Log.d("ZenroLorMusic",
            "PlaybackService.addOnStartedPlayingListener(): " +
            startedPlayingListeners.size());
    }

    /**
     * Replace the service's playlist.
     *
     * @param p new playlist
     */
    final void setPlaylist(Playlist p) {
        service.setPlaylist(p);
    }

    /**
     * Defines whether playback should repeat or not.
     *
     * @param repeating true to repeat
     */
    final void setRepeating(boolean repeating) {
        service.setRepeating(repeating);
    }

    final Playlist getPlaylist() {
        return service.playlist;
    }

    public final void removePlaylistChangedListener(PlaylistChangedListener list) {
        playlistChangedListeners.remove(list);

        Log.d("ZenroLorMusic",
            "PlaybackService.removeOnChangedListener(): " +
            playlistChangedListeners.size());
    }

    public final void removeLoopChangedListener(LoopChangedListener list) {
        loopChangedListeners.remove(list);

        Log.d("ZenroLorMusic",
            "PlaybackService.removeOnLoopListener(): " +
            loopChangedListeners.size());
    }

    public final void removePauseListener(PauseListener list) {
        pauseListeners.remove(list);

        Log.d("ZenroLorMusic",
            "PlaybackService.removeOnPausedListener(): " +
            pauseListeners.size());
    }

    public final void removePositionListener(PositionListener p) {
        this.positionListeners.remove(p);
        this.positionListenerArray =
            this.positionListeners.toArray(new PositionListener[
                this.positionListeners.size()]);

        Log.d("ZenroLorMusic",
            "PlaybackService.removeOnPlayListener(): " +
            positionListeners.size());

        // Removing the last listener stops the ticker thread.
        updateTicker();
    }

    public final void removeStartedPlayingListener(StartedPlayingListener list) {
        startedPlayingListeners.remove(list);

        Log.d("ZenroLorMusic",
            "PlaybackService.removeOnStartedPlayingListener(): " +
            startedPlayingListeners.size());
    }

    final boolean isPaused() {
        return service.paused;
    }

    final boolean isRepeating() {
        return service.repeating;
    }

    final int getAudioSessionId() {
        // Returns 0 when there is no ready player. Any Throwable thrown by the player also yields
        // 0.
        try {
            if (service.mediaPlayer == null || service.playerNotReady)
                return 0;

            return service.mediaPlayer.getAudioSessionId();
        } catch (Throwable e) {
            return 0;
        }
    }

    final boolean isPlaying() {
        return service.mediaPlayer != null &&
            !service.playerNotReady &&
            service.mediaPlayer.isPlaying();
    }

    /**
     * Get the Uri of the service's current entry.
     *
     * @return current entry
     */
    final Uri getCurrentUri() {
        // Returns null when there is no playlist or it is empty. currentIndex is not range-checked
        // here, so an index past the end makes getName throw IndexOutOfBoundsException.
        return service.playlist != null &&
            service.playlist.entries.length != 0 ?
            service.playlist.getUri(service.currentIndex) :
            null;
    }

    final int getCurrentPosition() {
        // Returns 0 unless there is a ready player and a current Uri.
        return service.mediaPlayer == null ||
            service.playerNotReady ||
            getCurrentUri() == null ?
            0 :
            service.mediaPlayer.getCurrentPosition();
    }

    final int getDuration() {
        return service.mediaPlayer == null ||
            service.playerNotReady ||
            getCurrentUri() == null ?
            0 :
            service.mediaPlayer.getDuration();
    }

    /**
     * Precondition: autoPauseThread is non-null. startAutoPause checks this before calling.
     */
    public final void stopAutoPause() {
        autoPauseThread.interrupt();
        autoPauseThread = null;
    }

    /**
     * Broadcast loop changes to all loop listeners.
     */
    public final void broadcastLoopChanged() {
        for (LoopChangedListener l :
            loopChangedListeners) {
            l.onLoopChanged();
        }
    }

    /**
     * Toggle playback (currently playing or not) and notify all listeners.
     */
    public final void broadcastPlayPause() {
        // The service switches state first and the listeners are notified afterwards.
        Iterator<PlayPauseListener> itr = this.playPauseListeners.iterator();

        if (service.paused) {
            service.play();
        } else {
            service.pause();
        }

        while (itr.hasNext()) {
            itr.next().onPlayPause();
        }
    }

    /**
     * Broadcast changes in playback position to all listeners who must know
     * about them.
     */
    public final void broadcastPosition() {
        int currentPos, dur;

        // With no ready player the pause listeners get (0, 1). A duration of 1 rather than 0 keeps
        // a position/duration ratio defined.
        if (service.mediaPlayer == null || service.playerNotReady) {
            for (PauseListener l :
                this.pauseListeners) {
                l.onPaused(0, 1);
            }
            return;
        }

        currentPos = service.mediaPlayer.getCurrentPosition();
        dur = service.mediaPlayer.getDuration();

        // The playing state selects exactly one set: started-playing listeners while playing,
        // pause listeners otherwise.
        if (service.mediaPlayer.isPlaying()) {
            for (StartedPlayingListener l :
                this.startedPlayingListeners) {
                l.onStartedPlaying(currentPos, dur);
            }
        } else {
            for (PauseListener l :
                this.pauseListeners) {
                l.onPaused(currentPos, dur);
            }
        }
    }

    /**
     * Runs the ticker only while there is at least one position listener and the player is
     * playing. Nothing here watches the player, so callers must call this again when playback
     * starts or stops.
     */
    public final void updateTicker() {
        if (this.positionListenerArray == null ||
            this.positionListenerArray.length == 0 ||
            service.mediaPlayer == null ||
            !service.mediaPlayer.isPlaying()) {
            if (this.positionThread != null) {
                this.positionThread.interrupt();
                this.positionThread = null;
            }
            return;
        }

        // A running ticker is kept, so repeated calls never start a second thread.
        if (this.positionThread == null) {
            this.positionThread = new Thread(new PositionTickerTask(this));
            this.positionThread.start();
        }
    }

    /**
     * Broadcast the current (or null) Uri to all listeners who need to update
     * their visual status.
     */
    public final void broadcastPlaylistChanged() {
        // Listeners get (null, 0) when there is no player. While the player is not ready the Uri
        // is still sent, but dur stays 0.
        Uri uri = null;
        int dur = 0;

        if (service.mediaPlayer != null) {
            if (!service.playerNotReady) {
                dur = service.mediaPlayer.getDuration();
            }
            uri = service.playlist.getUri(service.currentIndex);
        }

        for (PlaylistChangedListener l :
            this.playlistChangedListeners) {
            l.onUriSelected(uri, dur);
        }
    }

    @Override
    public final void onPrepared(MediaPlayer p) {
        // preparing is cleared, then the next player is chained so it takes over when this one
        // completes.
        service.preparing = false;
        service.mediaPlayer.setNextMediaPlayer(service.nextMediaPlayer);
    }
}
