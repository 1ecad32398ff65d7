package com.zenrolor.music;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays Android's part where Robolectric leaves it out: it creates PlaybackService, lets
 * bindService reach it, and hands it every startService intent. Its media info is the stand-in
 * for the device's decoder: each audio file it is shown plays for the given time.
 */
final class Host {
	final Application app = RuntimeEnvironment.getApplication();
	final ServiceController<PlaybackService> controller = Robolectric.buildService(PlaybackService.class);
	final PlaybackService service;

	Host() {
		this.service = this.controller.create().get();
		shadowOf(this.app).setComponentNameAndServiceForBindService(
				new ComponentName(this.app, PlaybackService.class), this.service.onBind(null));
	}

	/**
	 * Hands the started intents to the service in order and runs the main looper's work.
	 */
	void deliver() {
		idle();
		Intent intent;
		while ((intent = shadowOf(this.app).getNextStartedService()) != null) {
			if (PlaybackService.class.getName().equals(intent.getComponent().getClassName())) {
				this.service.onStartCommand(intent, 0, 0);
			}
			idle();
		}
	}

	void close() {
		this.controller.destroy();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Registers every audio file below the folder (or the file itself) as playable media.
	 */
	static void addMedia(File file, int durationMs) {
		if (file.isDirectory()) {
			for (File child : file.listFiles()) {
				addMedia(child, durationMs);
			}
		} else if (MusicUtils.isAudioFile(file)) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()),
					new ShadowMediaPlayer.MediaInfo(durationMs, 0));
		}
	}

	/**
	 * Hands intents over and runs the main looper until the condition holds, ten seconds at most;
	 * background tasks post their results there.
	 */
	boolean await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			deliver();
		}
		return condition.getAsBoolean();
	}

	/**
	 * Starts OpenActivity with the intent and waits until it shows its list or finishes.
	 */
	OpenActivity open(Intent intent) throws InterruptedException {
		OpenActivity activity = Robolectric.buildActivity(OpenActivity.class, intent).setup().get();
		await(() -> activity.isFinishing() || activity.listView.getAdapter() != null);
		deliver();
		return activity;
	}

	OpenActivity open(File file) throws InterruptedException {
		return open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)));
	}

	/**
	 * The texts of the list's rows, as they show, without the header.
	 */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			rows.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
		}
		return rows;
	}
}
