package com.zenrolor.music;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FileDescriptor;

/**
 * Plays the playlist and serves the commands that the activities, the notification and
 * ButtonReceiver send with startService. Clients that bind get the one PlaybackBinder.
 */
public class PlaybackService extends Service
		implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
	MediaPlayer mediaPlayer;
	// The entry after currentIndex, prepared ahead so that it follows without a gap.
	MediaPlayer nextMediaPlayer;
	int currentIndex;
	Playlist playlist = Playlist.empty();
	boolean paused = true;
	boolean repeating;
	boolean playerNotReady = true;
	// True while nextMediaPlayer is still preparing.
	boolean preparing;
	boolean currentAsync;
	boolean nextAsync;
	String nextPath;
	int tickInterval;
	boolean extendedPause;
	Handler handler;
	SharedPreferences prefs;
	Notification notification;
	private PlaybackBinder binder;
	private Thread tickerThread;
	private Thread pauseKillThread;
	private ButtonReceiver unplugReceiver;

	@Override
	public void onCreate() {
		super.onCreate();
		this.prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		this.handler = new Handler(new ServiceMessageHandler(this));
		this.binder = new PlaybackBinder(this);
		if (this.prefs.getBoolean("showLockscreen", false)) {
			new RemoteControlManager(this);
		}
		if (this.prefs.getBoolean("enableScrobbling", false)) {
			new ScrobbleBroadcaster(this);
		}
		// Unplugging only reaches a receiver registered at run time.
		IntentFilter unplug = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		unplug.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
		this.unplugReceiver = new ButtonReceiver();
		registerReceiver(this.unplugReceiver, unplug);
		// Paused from the start, so a service that never plays stops itself too.
		updateState();
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(this.unplugReceiver);
		stopThread(this.tickerThread);
		stopThread(this.pauseKillThread);
		if (this.binder.autoPauseThread != null) {
			this.binder.stopAutoPause();
		}
		releasePlayers();
		stopForeground(true);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return this.binder;
	}

	final PlaybackBinder getBinder() {
		return this.binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent != null ? intent.getAction() : null;
		if (action == null) {
			return START_NOT_STICKY;
		}
		Log.d("ZenroLorMusic", "PlaybackService.onStartCommand(): " + action);
		if (action.equals("com.zenrolor.music.action.PLAY_PAUSE")) {
			this.binder.broadcastPlayPause();
		} else if (action.equals("com.zenrolor.music.action.PLAY")) {
			play();
		} else if (action.equals("com.zenrolor.music.action.PAUSE")) {
			pause();
		} else if (action.equals("com.zenrolor.music.action.NEXT")) {
			skip(1);
		} else if (action.equals("com.zenrolor.music.action.PREV")) {
			skip(-1);
		} else if (action.equals("com.zenrolor.music.action.SEEK")) {
			if (this.mediaPlayer != null && !this.playerNotReady) {
				this.mediaPlayer.seekTo(intent.getIntExtra("com.zenrolor.music.extra.POS", 0));
			}
		} else if (action.equals("com.zenrolor.music.action.TOGGLE_PLAYLIST_LOOP")) {
			setRepeating(!this.repeating);
			this.binder.broadcastLoopChanged();
		} else if (action.equals("com.zenrolor.music.action.ENQUEUE")) {
			PlaylistEntry[] added = Playlist.fromEncodedUris(intent.getStringArrayExtra("com.zenrolor.music.extra.PLAYLIST")).entries;
			PlaylistEntry[] entries = new PlaylistEntry[this.playlist.entries.length + added.length];
			System.arraycopy(this.playlist.entries, 0, entries, 0, this.playlist.entries.length);
			System.arraycopy(added, 0, entries, this.playlist.entries.length, added.length);
			this.playlist = Playlist.fromEntries(entries);
		} else if (action.equals("com.zenrolor.music.action.SET_AUTO_PAUSE")) {
			this.binder.startAutoPause(intent.getLongExtra("com.zenrolor.music.extra.TIME", 0L));
		} else if (action.equals("com.zenrolor.music.action.DISABLE_AUTO_PAUSE")) {
			if (this.binder.autoPauseThread != null) {
				this.binder.stopAutoPause();
			}
		} else if (action.equals(Intent.ACTION_VIEW) && intent.getData() != null) {
			setPlaylist(Playlist.empty().withFile(new File(intent.getData().getPath())));
		}
		return START_NOT_STICKY;
	}

	/**
	 * Plays the playlist from its first entry. The service starts itself, so that playback
	 * outlives the clients' bindings until PauseKillRunnable stops it.
	 */
	final void setPlaylist(Playlist p) {
		startService(new Intent(this, PlaybackService.class));
		this.playlist = p;
		this.currentIndex = 0;
		if (p.entries.length == 0) {
			releasePlayers();
			pause();
			return;
		}
		playPath(p.getName(0));
	}

	final void setRepeating(boolean repeating) {
		this.repeating = repeating;
	}

	/**
	 * Moves by the given number of entries, wrapping at both ends.
	 */
	private void skip(int by) {
		int length = this.playlist.entries.length;
		if (length != 0) {
			this.currentIndex = ((this.currentIndex + by) % length + length) % length;
			playPath(this.playlist.getName(this.currentIndex));
		}
	}

	/**
	 * Resumes the current entry, or starts it when no player holds it yet.
	 */
	final void play() {
		if (this.mediaPlayer == null && this.playlist.entries.length != 0) {
			playPath(this.playlist.getName(this.currentIndex));
			return;
		}
		if (this.mediaPlayer == null || this.playerNotReady) {
			return;
		}
		this.mediaPlayer.start();
		this.paused = false;
		updateState();
		this.binder.broadcastPosition();
		new NotificationTask(this).execute();
	}

	final void pause() {
		if (this.mediaPlayer != null && !this.playerNotReady && this.mediaPlayer.isPlaying()) {
			this.mediaPlayer.pause();
		}
		this.paused = true;
		updateState();
		this.binder.broadcastPosition();
	}

	/**
	 * Auto-pause ends playback as the pause button does.
	 */
	final void stop() {
		pause();
	}

	/**
	 * Runs the ticker thread while playing and the pause-kill thread while not, and leaves the
	 * foreground when playback stops.
	 */
	final void updateState() {
		boolean playing = this.mediaPlayer != null && !this.playerNotReady && this.mediaPlayer.isPlaying();
		this.binder.updateTicker();
		if (playing) {
			stopThread(this.pauseKillThread);
			this.pauseKillThread = null;
			// A stop already sent would end the service while it plays.
			this.handler.removeMessages(999);
			if (this.tickerThread == null) {
				this.tickerThread = new Thread(new ServiceTickerTask(this));
				this.tickerThread.start();
			}
		} else {
			// A tick already sent would resume playback, so it is dropped with its thread.
			stopThread(this.tickerThread);
			this.tickerThread = null;
			this.handler.removeMessages(69);
			stopForeground(true);
			if (this.pauseKillThread == null) {
				this.extendedPause = this.prefs.getBoolean("extendedPause", false);
				this.pauseKillThread = new Thread(new PauseKillRunnable(this));
				this.pauseKillThread.start();
			}
		}
	}

	final void handleError() {
		Log.d("ZenroLorMusic", "PlaybackService.handleError()");
		releasePlayers();
		pause();
	}

	/**
	 * Runs when an entry has ended. With no next player ready, nextPath is the entry to start:
	 * the first one again when repeating, or null at the end of the playlist.
	 */
	final void prepareSwitch() {
		this.nextAsync = this.preparing;
		if (this.nextMediaPlayer != null) {
			return;
		}
		int next = this.currentIndex + 1;
		if (next >= this.playlist.entries.length) {
			if (!this.repeating) {
				this.nextPath = null;
				return;
			}
			next = 0;
		}
		this.currentIndex = next;
		this.nextPath = this.playlist.getName(next);
	}

	/**
	 * Starts the entry at currentIndex, whose path is given; a null path stops playback.
	 */
	final void playPath(String path) {
		if (path == null) {
			pause();
			return;
		}
		releasePlayers();
		try {
			this.mediaPlayer = newPlayer(this.currentIndex);
			this.currentAsync = false;
			this.mediaPlayer.prepare();
			onPrepared(this.mediaPlayer);
		} catch (Exception e) {
			Log.d("ZenroLorMusic", "PlaybackService.playPath(): " + e);
			handleError();
		}
	}

	@Override
	public final void onPrepared(MediaPlayer player) {
		this.playerNotReady = false;
		this.preparing = false;
		this.mediaPlayer.start();
		this.paused = false;
		prepareNext();
		this.binder.broadcastPlaylistChanged();
		updateState();
		this.binder.broadcastPosition();
		new NotificationTask(this).execute();
	}

	@Override
	public final void onCompletion(MediaPlayer player) {
		if (player == this.mediaPlayer) {
			this.handler.post(new PlaybackSwitchRunnable(this));
		}
	}

	private MediaPlayer newPlayer(int index) throws Exception {
		MediaPlayer player = new MediaPlayer();
		player.setOnCompletionListener(this);
		FileDescriptor descriptor = this.playlist.entries[index].getDescriptor();
		if (descriptor != null) {
			player.setDataSource(descriptor);
		} else {
			player.setDataSource(this.playlist.getName(index));
		}
		return player;
	}

	/**
	 * Prepares the following entry in the background; PlaybackBinder.onPrepared chains it.
	 */
	private void prepareNext() {
		if (this.currentIndex + 1 < this.playlist.entries.length) {
			try {
				this.nextMediaPlayer = newPlayer(this.currentIndex + 1);
				this.nextMediaPlayer.setOnPreparedListener(this.binder);
				this.preparing = true;
				this.nextMediaPlayer.prepareAsync();
			} catch (Exception e) {
				Log.d("ZenroLorMusic", "PlaybackService.prepareNext(): " + e);
				this.nextMediaPlayer = null;
				this.preparing = false;
			}
		}
	}

	private void releasePlayers() {
		if (this.mediaPlayer != null) {
			this.mediaPlayer.release();
			this.mediaPlayer = null;
		}
		if (this.nextMediaPlayer != null) {
			this.nextMediaPlayer.release();
			this.nextMediaPlayer = null;
		}
		this.playerNotReady = true;
		this.preparing = false;
	}

	/**
	 * Interrupts the thread and waits the moment it takes to end, so that it sends nothing after.
	 */
	private static void stopThread(Thread thread) {
		if (thread != null) {
			thread.interrupt();
			try {
				thread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
