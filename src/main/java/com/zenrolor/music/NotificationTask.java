/*
 * Builds the ongoing playback notification in the background and, once it is built, puts the
 * service in the foreground with it if music is still playing. The notification carries the
 * current entry as text, a tap action that opens the now playing screen, and previous, pause and
 * next buttons that send actions back to PlaybackService. Notification.Builder is reached by
 * reflection; if any required step fails, the older Notification constructor is used instead.
 */
package com.zenrolor.music;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.lang.reflect.Method;

final class NotificationTask extends AsyncTask {
	NotificationTask(PlaybackService service) {
		this.service = service;
	}

	private PlaybackService service;

	private Notification buildNotification() {
		Notification notification;
		String title = this.service.playlist.getEntryString(this.service.currentIndex);
		Intent viewIntent = new Intent(this.service.getApplicationContext(), OpenActivity.class);
		viewIntent.setAction("com.zenrolor.music.action.NOW_PLAYING");
		Intent pauseIntent = new Intent(this.service.getApplicationContext(), PlaybackService.class);
		pauseIntent.setAction("com.zenrolor.music.action.PAUSE");
		Intent prevIntent = new Intent(this.service.getApplicationContext(), PlaybackService.class);
		prevIntent.setAction("com.zenrolor.music.action.PREV");
		Intent nextIntent = new Intent(this.service.getApplicationContext(), PlaybackService.class);
		nextIntent.setAction("com.zenrolor.music.action.NEXT");
		// All four pending intents share request code 0 and stay distinct because their intents
		// differ in action or target.
		PendingIntent pendingIntent = PendingIntent.getActivity(this.service, 0, viewIntent, 0);
		PendingIntent pausePending = PendingIntent.getService(this.service, 0, pauseIntent, 0);
		PendingIntent prevPending = PendingIntent.getService(this.service, 0, prevIntent, 0);
		PendingIntent nextPending = PendingIntent.getService(this.service, 0, nextIntent, 0);

		try {
			// Each builder call goes through getDeclaredMethod, so a platform lacking one of these
			// methods throws and drops to the plain notification below.
			Object builder = Notification.Builder.class.getDeclaredConstructor(new Class[]{Context.class}).newInstance(new Object[]{this.service});
			Notification.Builder.class.getDeclaredMethod("setContentTitle", new Class[]{CharSequence.class}).invoke(builder, new Object[]{this.service.getText(R.string.app_name)});
			Notification.Builder.class.getDeclaredMethod("setContentText", new Class[]{CharSequence.class}).invoke(builder, new Object[]{title});
			Notification.Builder.class.getDeclaredMethod("setTicker", new Class[]{CharSequence.class}).invoke(builder, new Object[]{title});
			Notification.Builder.class.getDeclaredMethod("setSmallIcon", new Class[]{Integer.TYPE}).invoke(builder, new Object[]{android.R.drawable.ic_media_play});
			Notification.Builder.class.getDeclaredMethod("setOngoing", new Class[]{Boolean.TYPE}).invoke(builder, new Object[]{true});
			Notification.Builder.class.getDeclaredMethod("setContentIntent", new Class[]{PendingIntent.class}).invoke(builder, new Object[]{pendingIntent});

			try {
				// Buttons fail on their own: a missing addAction is swallowed, and the
				// notification is built without them.
				Method addAction = Notification.Builder.class.getDeclaredMethod("addAction", new Class[]{Integer.TYPE, CharSequence.class, PendingIntent.class});
				addAction.invoke(builder, new Object[]{android.R.drawable.ic_media_previous, "", prevPending});
				addAction.invoke(builder, new Object[]{android.R.drawable.ic_media_pause, "", pausePending});
				addAction.invoke(builder, new Object[]{android.R.drawable.ic_media_next, "", nextPending});
			} catch (Throwable e) {
				// Action buttons are optional
			}

			// Album art is loaded only when the albumArtOnNotification preference is set, and that
			// loading stays on the worker thread.
			if (this.service.prefs.getBoolean("albumArtOnNotification", false)) {
				Bitmap albumArt = MusicUtils.loadAlbumArt(this.service.playlist.getUri(this.service.currentIndex));
				Notification.Builder.class.getDeclaredMethod("setLargeIcon", new Class[]{Bitmap.class}).invoke(builder, new Object[]{albumArt});
			}

			// getNotification produces the finished Notification from the builder.
			notification = (Notification) Notification.Builder.class.getDeclaredMethod("getNotification", new Class[0]).invoke(builder, new Object[0]);
		} catch (Throwable e) {
			// Fall back to the plain notification when the builder is unavailable
			notification = new Notification(android.R.drawable.ic_media_play, title, System.currentTimeMillis());
			notification.tickerText = title;
			// setLatestEventInfo gives the older notification the same title, text and tap action.
			notification.setLatestEventInfo(this.service, this.service.getText(R.string.app_name), title, pendingIntent);
		}

		return notification;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return this.buildNotification();
	}

	@Override
	protected final void onPostExecute(Object value) {
		Notification notification = (Notification) value;
		// A notification that finishes after playback has stopped is discarded, so a paused
		// service is not pushed back to the foreground.
		if (this.service.mediaPlayer != null && this.service.mediaPlayer.isPlaying()) {
			this.service.notification = notification;
			this.service.startForeground(5, this.service.notification);
		}

	}
}
