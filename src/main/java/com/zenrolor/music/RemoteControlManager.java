/*
 * Publishes playback state to the platform's lock-screen remote control. On construction it
 * listens to the playback binder, builds a RemoteControlClient that delivers media buttons to
 * ButtonReceiver, and enables next, previous, play and pause keys. When playback starts it
 * registers the client with AudioManager, writes the title and duration, and marks the state as
 * playing. Pauses mark the state as paused. If the albumArtOnLockScreen preference is set,
 * metadata is applied only after AlbumArtLoader finishes loading art.
 */
package com.zenrolor.music;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

public final class RemoteControlManager implements PlaylistChangedListener,
		PauseListener, StartedPlayingListener {
	PlaybackBinder player;
	private PlaybackService service;
	private SharedPreferences preferences;
	RemoteControlClient remoteClient;
	private ComponentName remoteComponent;
	AudioManager audioManager;

	public RemoteControlManager(PlaybackService service) {
		Log.d("ZenroLorMusic", "RemoteParasite(): *crackle*");
		preferences = PreferenceManager.getDefaultSharedPreferences(service
				.getBaseContext());
		this.service = service;
		this.player = service.getBinder();
		player.addStartedPlayingListener(this);
		player.addPlaylistChangedListener(this);
		player.addPauseListener(this);
		this.remoteComponent = new ComponentName(this.service,
				ButtonReceiver.class);
		Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
		intent.setComponent(this.remoteComponent);
		// Media-button presses from the remote control arrive as this broadcast, aimed at
		// ButtonReceiver.
		PendingIntent pending = PendingIntent.getBroadcast(
				this.service.getApplicationContext(), 0, intent, 0);
		this.remoteClient = new RemoteControlClient(pending);
		this.audioManager = (AudioManager) this.service
				.getSystemService(Context.AUDIO_SERVICE);
		this.remoteClient
				.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_NEXT
						| RemoteControlClient.FLAG_KEY_MEDIA_PLAY
						| RemoteControlClient.FLAG_KEY_MEDIA_PAUSE
						| RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS
						| RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE);
		// Catches up when playback is already running at creation time, since no start event will
		// come for it.
		if (player.isPlaying())
			onStartedPlaying(player.getCurrentPosition(), player.getDuration());
	}

	@Override
	public void onStartedPlaying(int current, int total) {
		if (this.remoteClient != null) {
			Log.d("ZenroLorMusic", "RemoteParasite.onMusicPlaying()");
			// Registration comes before the metadata and state updates so they reach a registered
			// client.
			this.audioManager.registerRemoteControlClient(this.remoteClient);
			onUriSelected(player.getCurrentUri(), player.getDuration());
			this.remoteClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
		}
	}

	@Override
	public void onUriSelected(Uri uri, int size) {
		if (this.remoteClient != null) {
			Log.d("ZenroLorMusic", "RemoteParasite.onMusicChanged()");
			// true starts editing from empty metadata, so values from the previous track do not
			// carry over.
			RemoteControlClient.MetadataEditor metadata = remoteClient
					.editMetadata(true);
			if (uri == null) {
				metadata.clear();
				metadata.apply();
			} else {
				metadata.putString(
						MediaMetadataRetriever.METADATA_KEY_TITLE,
						MusicUtils.emptyToRoot(uri.getLastPathSegment()));
				metadata.putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, size);
				if (preferences.getBoolean("albumArtOnLockScreen", false))
					new AlbumArtLoader(uri, metadata).execute();
				else
					metadata.apply();
			}
		}
	}

	@Override
	public void onPaused(int current, int total) {
		if (this.remoteClient != null) {
			Log.d("ZenroLorMusic", "RemoteParasite.onMusicPaused()");
			this.remoteClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
		}
	}
}
