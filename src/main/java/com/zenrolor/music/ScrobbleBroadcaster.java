/*
 * Sends music-status broadcasts for a scrobbling app: a start broadcast carries track details read
 * with MediaMetadataRetriever, and a pause sends playing=false. The constructor registers for
 * start and pause events on the service's binder and sends the current state at once.
 */
package com.zenrolor.music;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.util.Log;

public final class ScrobbleBroadcaster implements PauseListener,
		StartedPlayingListener {
	PlaybackBinder player;
	private PlaybackService service;
	/**
	 * Is false on construction, so the constructor's setup block runs once per instance.
	 */
	boolean connected = false;

	public ScrobbleBroadcaster(PlaybackService service) {
		super();
		this.service = service;
		player = (PlaybackBinder) service.onBind(null);
		if (!connected) {
			Log.d("ZenroLorMusic",
					"ScrobbleParasite.connect(): Scree!!!");
			connected = true;
			player.addStartedPlayingListener(this);
			player.addPauseListener(this);
			// Sends the current state right away, so the receiver knows even if playback was
			// already running or idle.
			if (player.isPlaying())
				onStartedPlaying(player.getCurrentPosition(), player.getDuration());
			else
				onPaused(0, 0);
		}
	}

	@Override
	public void onStartedPlaying(int current, int total) {
        Log.d("ZenroLorMusic",
				"ScrobbleParasite.onMusicStartedPlaying(): beep beep beep");
        Intent intent = new Intent("net.jjc1138.android.scrobbler.action.MUSIC_STATUS");
        intent.putExtra("playing", true);
        // The duration is in milliseconds, so 215000 is sent as 215 seconds.
        intent.putExtra("secs", total / 1000);
        MediaMetadataRetriever metadata = new MediaMetadataRetriever();
        metadata.setDataSource(this.service, player.getCurrentUri());
        intent.putExtra("artist", metadata
                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST));
        intent.putExtra("track", metadata
                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE));
        // Album and track number are optional: a missing or non-numeric track number makes
        // Integer.valueOf throw, leaving the extra unset. Album is put first, so it is still sent.
        try {
            intent.putExtra("album", metadata
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM));
            intent.putExtra("tracknumber", Integer.valueOf(metadata
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER)));
        }
        catch (Exception e) {}
        // The retriever is released before broadcasting; a failed release is ignored.
        try {
            metadata.release();
        }
        catch (java.io.IOException e) {}
        this.service.sendBroadcast(intent);
	}

	@Override
	public void onPaused(int current, int total) {
		Log.d("ZenroLorMusic", "ScrobbleParasite.onMusicPaused(): beep beep beep");
        Intent intent = new Intent("net.jjc1138.android.scrobbler.action.MUSIC_STATUS");
        intent.putExtra("playing", false);
        this.service.sendBroadcast(intent);
	}
}
