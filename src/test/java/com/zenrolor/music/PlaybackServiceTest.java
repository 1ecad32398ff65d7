/*
 * Drives PlaybackService end to end under Robolectric through the activity, media keys,
 * broadcasts, notification actions and the auto-pause keypad. setUp makes three empty mp3 files
 * and registers 180-second media info for the folder, so the shadowed player can play them in the
 * order a-one, b-two, c-three. Most helpers perform one action and then call host.deliver, so the
 * service has reacted before the assertions run; play also advances the main looper clock. current
 * returns the playing entry's name or "paused", and most assertions compare against that.
 */
package com.zenrolor.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.RemoteControlClient;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(instrumentedPackages = "com.zenrolor.music")
public class PlaybackServiceTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Host host;
	private File dir;

	@Before
	public void setUp() throws Exception {
		host = new Host();
		dir = tmp.newFolder("music");
		for (String name : new String[] { "a-one.mp3", "b-two.mp3", "c-three.mp3" }) {
			new File(dir, name).createNewFile();
		}
		// Registers 180000 ms as the length for the audio under dir, which the first test reads
		// back as 03:00.
		Host.addMedia(dir, 180000);
	}

	@After
	public void tearDown() {
		host.close();
	}


	private static void row(OpenActivity activity, int index) {
		ListView list = activity.listView;
		int position = index + list.getHeaderViewsCount();
		// Clicks through ListView.performItemClick with a real row view, with the index offset by
		// the header count so that 0 is the first entry. It does not deliver, so callers decide
		// when the service reacts.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
	}

	/** Opens the folder and taps the entry at the index. */
	private OpenActivity tap(int index) throws Exception {
		OpenActivity activity = host.open(dir);
		row(activity, index);
		// deliver lets the started service handle the play command before the caller asserts
		// anything.
		host.deliver();
		return activity;
	}

	private void play(long ms) {
		// idleFor moves the looper clock forward by ms and runs the delayed messages due in that
		// span. A 180000 ms track therefore completes within a 181000 ms step.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		host.deliver();
	}

	private String current() {
		// The entry name is read only while playing; a paused player reports "paused", so its
		// index is not visible here.
		return playing() ? host.service.playlist.getEntryString(host.service.currentIndex) : "paused";
	}

	private boolean playing() {
		return host.service.getBinder().isPlaying();
	}

	private void menu(OpenActivity activity, int id) {
		shadowOf(activity).clickMenuItem(id);
		host.deliver();
	}

	private void broadcast(Intent intent) {
		// Calls ButtonReceiver's onReceive directly with the application context instead of
		// sending a broadcast.
		new ButtonReceiver().onReceive(host.app, intent);
		host.deliver();
	}

	private void key(int code) {
		broadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, code)));
	}

	private void click(OpenActivity activity, int id) {
		activity.findViewById(id).performClick();
		host.deliver();
	}

	/** Types on a new auto-pause keypad. */
	private static void keypad(int... ids) {
		// Each call builds a new keypad activity, so digits typed in one call never carry into the
		// next.
		AutoPauseActivity keypad = Robolectric.buildActivity(AutoPauseActivity.class).setup().get();
		for (int id : ids) {
			keypad.findViewById(id).performClick();
		}
	}

	private void send(PendingIntent intent) throws Exception {
		intent.send();
		host.deliver();
	}


	/** Hands the broadcast to the receiver the service registered, as Android does. */
	private void unplug(Intent intent) {
		for (ShadowApplication.Wrapper registered : shadowOf(host.app).getRegisteredReceivers()) {
			if (registered.intentFilter.matchAction(intent.getAction())) {
				// The service itself is passed as the receiver's context, not the application.
				registered.broadcastReceiver.onReceive(host.service, intent);
			}
		}
		host.deliver();
	}

	private static List<Boolean> highlighted(OpenActivity activity) {
		List<Boolean> rows = new ArrayList<>();
		// Checks only the first three rows, which covers every file in dir; getView(i + 1) skips
		// the one header row.
		for (int i = 0; i < 3; i++) {
			int colour = ((TextView) activity.listView.getAdapter().getView(i + 1, null, null)).getCurrentTextColor();
			// A row counts as highlighted when its text colour equals holo_blue_light.
			rows.add(colour == activity.getResources().getColor(R.color.holo_blue_light));
		}
		return rows;
	}

	@Test
	public void tappedTrackPlaysOnAndLoopDecidesTheEnd() throws Exception {
		OpenActivity activity = host.open(dir);
		// Row 1 is b-two.mp3; the started service is checked before deliver, while its start
		// intent is still queued.
		row(activity, 1);
		// Started, the service outlives the activity's binding.
		assertEquals(PlaybackService.class.getName(), shadowOf(host.app).peekNextStartedService().getComponent().getClassName());
		host.deliver();
		assertEquals("b-two.mp3", current());
		assertEquals("b-two.mp3", activity.getTitle().toString());
		// 180000 ms is formatted as minutes and seconds: 03:00.
		assertEquals("03:00", ((TextView) activity.findViewById(R.id.length)).getText().toString());
		assertEquals(List.of(false, true, false), highlighted(activity));
		assertEquals(activity.getString(R.string.pause), shadowOf(activity).getOptionsMenu().findItem(R.id.playPause).getTitle());
		// 181000 ms is one track plus a second, so each step moves past exactly one completion.
		play(181000);
		assertEquals("c-three.mp3", current());
		assertEquals("c-three.mp3", activity.getTitle().toString());
		assertEquals(List.of(false, false, true), highlighted(activity));
		// Loop is still off here, yet playback wraps from c-three back to a-one.
		play(181000);
		assertEquals("a-one.mp3", current());
		// The loop item toggles repeating; the second click below turns it off again.
		menu(activity, R.id.loop);
		assertTrue(host.service.repeating);
		play(181000);
		assertEquals("b-two.mp3", current());
		menu(activity, R.id.loop);
		// Three track lengths after loop is turned off during b-two, playback has stopped with the
		// index left at 2, c-three, rather than reset.
		play(3 * 181000);
		assertEquals("paused", current());
		assertEquals(2, host.service.currentIndex);
		// The play/pause item's title follows the state: pause while playing, play once stopped.
		assertEquals(activity.getString(R.string.play), shadowOf(activity).getOptionsMenu().findItem(R.id.playPause).getTitle());
	}

	@Test
	public void menuAndCarModeButtonsServeTheCommands() throws Exception {
		OpenActivity activity = tap(0);
		menu(activity, R.id.next);
		assertEquals("b-two.mp3", current());
		// From b-two, the first prev goes to a-one and the second wraps to c-three.
		menu(activity, R.id.prev);
		menu(activity, R.id.prev);
		assertEquals("c-three.mp3", current());
		menu(activity, R.id.playPause);
		assertEquals("paused", current());
		menu(activity, R.id.playPause);
		assertEquals("c-three.mp3", current());
		// Two taps on the length view leave the position at 10 s (position / 1000 == 10), so the
		// taps seek forward.
		click(activity, R.id.length);
		click(activity, R.id.length);
		assertEquals(10, host.service.mediaPlayer.getCurrentPosition() / 1000);
		// Car-mode next wraps from c-three to a-one, and car-mode prev goes back.
		click(activity, R.id.carModeNext);
		assertEquals("a-one.mp3", current());
		click(activity, R.id.carModePrev);
		assertEquals("c-three.mp3", current());
		click(activity, R.id.carModePlayPause);
		assertEquals("paused", current());
	}

	@Test
	public void mediaKeysAndMusicCommandsReachTheService() throws Exception {
		tap(0);
		// Each key is a single ACTION_DOWN. PLAY and PAUSE set the state, while PLAY_PAUSE toggles
		// it.
		key(KeyEvent.KEYCODE_MEDIA_NEXT);
		assertEquals("b-two.mp3", current());
		key(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
		assertEquals("a-one.mp3", current());
		key(KeyEvent.KEYCODE_MEDIA_PAUSE);
		assertEquals("paused", current());
		key(KeyEvent.KEYCODE_MEDIA_PLAY);
		assertEquals("a-one.mp3", current());
		key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		assertEquals("paused", current());
		// The same receiver handles music-service-command intents; togglepause resumes here
		// because playback is paused.
		broadcast(new Intent("com.android.music.musicservicecommand.togglepause"));
		assertEquals("a-one.mp3", current());
		broadcast(new Intent("com.android.music.musicservicecommand.next"));
		assertEquals("b-two.mp3", current());
		broadcast(new Intent("com.android.music.musicservicecommand.previous"));
		assertEquals("a-one.mp3", current());
		broadcast(new Intent("com.android.music.musicservicecommand.pause"));
		assertEquals("paused", current());
		broadcast(new Intent("com.android.music.musicservicecommand.play"));
		assertEquals("a-one.mp3", current());
	}

	@Test
	public void notificationActionsAndTapShowNowPlaying() throws Exception {
		tap(1);
		// host.await waits until the service has posted its foreground notification, since it may
		// not be there right after deliver.
		host.await(() -> shadowOf(host.service).getLastForegroundNotification() != null);
		Notification n = shadowOf(host.service).getLastForegroundNotification();
		// Going by the names asserted, action 2 moves to the next entry, action 0 to the previous
		// one and action 1 toggles pause.
		send(n.actions[2].actionIntent);
		assertEquals("c-three.mp3", current());
		send(n.actions[0].actionIntent);
		assertEquals("b-two.mp3", current());
		send(n.actions[1].actionIntent);
		assertEquals("paused", current());
		// Pausing takes the service out of the foreground.
		assertTrue(shadowOf(host.service).isForegroundStopped());
		// The content intent opens a now-playing list that here starts at the current entry,
		// b-two, then c-three and a-one.
		OpenActivity nowPlaying = host.open(shadowOf(n.contentIntent).getSavedIntent());
		assertEquals(List.of("b-two.mp3", "c-three.mp3", "a-one.mp3"), Host.rows(nowPlaying.listView));
	}

	@Test
	public void notificationKeepsItsButtonsWhenTheSongsFolderIsGone() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(host.app).edit().putBoolean("albumArtOnNotification", true).commit();
		// gone/d-four.mp3 is never created; media info is added for it, so the player can still
		// open it.
		File gone = new File(tmp.getRoot(), "gone/d-four.mp3");
		Host.addMedia(gone, 180000);
		// playFiles hands the file straight to the service without a list row.
		host.open(dir).playFiles(new File[] { gone });
		host.deliver();
		host.await(() -> shadowOf(host.service).getLastForegroundNotification() != null);
		// With album art turned on and the song's folder missing, the notification still carries
		// all three actions.
		assertEquals(3, shadowOf(host.service).getLastForegroundNotification().actions.length);
	}

	@Test
	public void enqueuedAndViewedFilesPlay() throws Exception {
		File extra = new File(tmp.newFolder("more"), "d-four.mp3");
		extra.createNewFile();
		Host.addMedia(extra, 180000);
		OpenActivity activity = tap(2);
		// tap(2) starts on c-three, and enqueueFiles appends d-four, so the playlist grows to four
		// entries.
		activity.enqueueFiles(new File[] { extra });
		host.deliver();
		assertEquals(4, host.service.playlist.entries.length);
		play(3 * 181000);
		assertEquals("d-four.mp3", current());
		// playFiles replaces the playlist instead of appending to it: one entry remains.
		activity.playFiles(new File[] { new File(dir, "b-two.mp3") });
		host.deliver();
		assertEquals("b-two.mp3", current());
		assertEquals(1, host.service.playlist.entries.length);
	}

	@Test
	public void autoPauseKeypadPausesWhenItsTimeComesAndCancels() throws Exception {
		tap(0);
		// Cancel with no timer running must leave the service working for the steps below.
		keypad(R.id.cancel);
		host.deliver();
		// Digits 0, 0, 0, 1 and then OK start the auto-pause timer thread.
		keypad(R.id.n0, R.id.n0, R.id.n0, R.id.n1, R.id.ok);
		host.deliver();
		Thread timer = host.service.getBinder().autoPauseThread;
		assertTrue(timer.isAlive());
		// Cancel ends that thread within the join window and clears the field.
		keypad(R.id.cancel);
		host.deliver();
		timer.join(1000);
		assertFalse(timer.isAlive());
		assertNull(host.service.getBinder().autoPauseThread);
		// With 1 and OK, the pause comes after the looper has been advanced 61 s. The timer runs
		// on its own thread, so the test waits for the pause instead of asserting at once.
		keypad(R.id.n1, R.id.ok);
		play(61000);
		host.await(() -> !playing());
		assertEquals("paused", current());
	}

	@Test
	public void pausedServiceRunsItsKillTimerAndStopsItself() throws Exception {
		// Paused from its creation, a service that never plays stops itself too.
		assertTrue(((Thread) ReflectionHelpers.getField(host.service, "pauseKillThread")).isAlive());
		// Starting playback starts the ticker thread and clears the kill-thread field.
		OpenActivity activity = tap(0);
		Thread ticker = ReflectionHelpers.getField(host.service, "tickerThread");
		assertTrue(ticker.isAlive());
		assertNull(ReflectionHelpers.getField(host.service, "pauseKillThread"));
		// Pausing stops the ticker, leaves no message 69 queued and starts a new kill thread.
		menu(activity, R.id.playPause);
		ticker.join(1000);
		assertFalse(ticker.isAlive());
		assertFalse(host.service.handler.hasMessages(69));
		Thread killer = ReflectionHelpers.getField(host.service, "pauseKillThread");
		assertTrue(killer.isAlive());
		// Playing again ends that kill thread.
		menu(activity, R.id.playPause);
		killer.join(1000);
		assertFalse(killer.isAlive());
		// Paused once more, so the message below is handled in the paused state.
		menu(activity, R.id.playPause);
		// What PauseKillRunnable sends once the pause time has passed.
		host.service.handler.sendEmptyMessage(999);
		// Host.idle runs the queued message, after which the service has stopped itself.
		Host.idle();
		assertTrue(shadowOf(host.service).isStoppedBySelf());
	}

	@Test
	public void unplugPausesUnlessTurnedOff() throws Exception {
		// The current host is closed first, so the new service registers its receivers after the
		// sticky broadcast already exists.
		host.close();
		host.app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		host = new Host();
		// The unplugged state that registration hands over is no unplugging.
		assertNull(shadowOf(host.app).peekNextStartedService());
		tap(0);
		// Plugging in (state 1) leaves playback running.
		unplug(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		assertEquals("a-one.mp3", current());
		// BECOMING_NOISY pauses playback.
		unplug(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
		assertEquals("paused", current());
		key(KeyEvent.KEYCODE_MEDIA_PLAY);
		// The preference is changed without rebuilding the host, so it must be read when the
		// unplug arrives; with it off, state 0 no longer pauses.
		PreferenceManager.getDefaultSharedPreferences(host.app).edit().putBoolean("enableUnplugPause", false).commit();
		unplug(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		assertEquals("a-one.mp3", current());
	}

	private Intent scrobbled() {
		List<Intent> sent = shadowOf(host.app).getBroadcastIntents();
		// Returns the latest broadcast the app sent, which these tests expect to be the status
		// update.
		return sent.get(sent.size() - 1);
	}

	@Test
	public void lockScreenAndScrobblerFollowPlayback() throws Exception {
		// The host is rebuilt after both preferences are set, so the new service starts with them.
		host.close();
		PreferenceManager.getDefaultSharedPreferences(host.app).edit().putBoolean("showLockscreen", true).putBoolean("enableScrobbling", true).commit();
		host = new Host();
		OpenActivity activity = tap(0);
		assertEquals("net.jjc1138.android.scrobbler.action.MUSIC_STATUS", scrobbled().getAction());
		assertTrue(scrobbled().getBooleanExtra("playing", false));
		// secs carries the track length in seconds: 180000 ms gives 180.
		assertEquals(180, scrobbled().getIntExtra("secs", 0));
		RemoteControlClient client = null;
		// The remote-control client is found by type among the started-playing listeners, read by
		// reflection.
		for (Object listener : (Set<?>) ReflectionHelpers.getField(host.service.getBinder(), "startedPlayingListeners")) {
			if (listener instanceof RemoteControlManager) {
				client = ((RemoteControlManager) listener).remoteClient;
			}
		}
		// The client reports PLAYING after the tap and PAUSED after play/pause.
		assertEquals(RemoteControlClient.PLAYSTATE_PLAYING, (int) ReflectionHelpers.getField(client, "mPlaybackState"));
		menu(activity, R.id.playPause);
		assertFalse(scrobbled().getBooleanExtra("playing", true));
		assertEquals(RemoteControlClient.PLAYSTATE_PAUSED, (int) ReflectionHelpers.getField(client, "mPlaybackState"));
	}

	@Test
	public void equalizerOpensThePanelWithThePlayersSession() throws Exception {
		OpenActivity activity = tap(0);
		Intent panel = new Intent("android.media.action.DISPLAY_AUDIO_EFFECT_CONTROL_PANEL");
		// Registering a ResolveInfo makes the panel intent resolvable, so the equalizer item can
		// start it.
		shadowOf(host.app.getPackageManager()).addResolveInfoForIntent(panel, new ResolveInfo());
		shadowOf(activity).clickMenuItem(R.id.equalizer);
		Intent started = shadowOf(activity).getNextStartedActivity();
		// The started intent carries the player's own audio session id.
		assertEquals(host.service.mediaPlayer.getAudioSessionId(), started.getIntExtra("android.media.extra.AUDIO_SESSION", 0));
	}

	@Test
	public void openedContentPlaysFromItsDescriptor() throws Exception {
		// Every descriptor the player opens maps to the data source "descriptor", which gets
		// 180000 ms of media info, so content opened that way can play.
		DataSource.setFileDescriptorTransform((fd, offset) -> "descriptor");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("descriptor"), new ShadowMediaPlayer.MediaInfo(180000, 0));
		Robolectric.setupContentProvider(Files.class, "files");
		OpenActivity activity = host.open(new Intent(Intent.ACTION_VIEW, Uri.parse("content://files" + new File(dir, "b-two.mp3").getPath())));
		// Playback begins only after the view intent is handled, so the test waits for it.
		host.await(this::playing);
		assertTrue(playing());
		assertEquals("b-two.mp3", activity.getTitle().toString());
	}

	@Test
	public void errorsStopPlaybackAndPlayStartsTheEntryAgain() throws Exception {
		// d-four.mp3 is made after setUp's addMedia call; tapping it leaves playback paused, while
		// next still moves on to a-one.
		new File(dir, "d-four.mp3").createNewFile();
		tap(3);
		assertEquals("paused", current());
		key(KeyEvent.KEYCODE_MEDIA_NEXT);
		assertEquals("a-one.mp3", current());
		// After message 666 is handled playback is paused, and a play key restarts the same entry,
		// a-one.
		host.service.handler.sendEmptyMessage(666);
		Host.idle();
		assertEquals("paused", current());
		key(KeyEvent.KEYCODE_MEDIA_PLAY);
		assertEquals("a-one.mp3", current());
	}

	/** Opens files by path for content: URIs. */
	public static final class Files extends ContentProvider {
		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
		}

		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}
}
