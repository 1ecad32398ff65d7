/*
 * Browses directories and m3u playlists as scrollable lists and controls a playback service, both
 * through intents and through a bound binder whose callbacks update the seek bar, title and menu.
 * onCreate either builds the root layout or reuses one that an earlier instance banked in
 * onDestroy. handleIntent, or the saved state, then picks what to show, and every path ends in
 * showPlaylist, straight from the static playlist cache or after an async load task. onResume
 * binds the service and onPause unbinds it, and onServiceConnected registers listeners and calls
 * playPending. A playlist chosen before the binder arrives therefore starts once it connects.
 * Static state (playlist cache, layout bank, sneak playlist, clipboard) outlives instances and is
 * shrunk or dropped under memory pressure.
 */
package com.zenrolor.music;

import android.animation.ValueAnimator;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity registers itself as the callback for action-bar navigation, the service connection,
 * preference changes, clicks, the car panel's touches, list item clicks, the seek bar and every
 * playback event the binder reports.
 */
public class OpenActivity extends Activity
		implements ActionBar.OnNavigationListener,
				ServiceConnection,
				SharedPreferences.OnSharedPreferenceChangeListener,
				View.OnClickListener,
				View.OnTouchListener,
				AdapterView.OnItemClickListener,
				SeekBar.OnSeekBarChangeListener,
				PlaylistChangedListener,
				LoopChangedListener,
				PauseListener,
				PositionListener,
				PlayPauseListener,
				StartedPlayingListener {

	// Loaded playlists, kept across activity instances.
	static PlaylistCache playlistCache;
	// Root layouts donated by destroyed activities and reused by onCreate().
	private static EmptyListAdapter layoutBank;
	/**
	 * Screen width in pixels that the banked layouts were built for; invalidateLayoutBank drops
	 * the bank when an instance measures a different width.
	 */
	private static int cachedWidth;
	/**
	 * Orientation the banked layouts were built for, compared the same way as cachedWidth.
	 */
	private static int cachedOrientation;
	/**
	 * Capacity for the playlist cache: 50 entries on API 14 and later, 25 before. onTrimMemory
	 * also divides it by the trim level.
	 */
	private static int cacheSize = Build.VERSION.SDK_INT >= 14 ? 50 : 25;
	/**
	 * Carries a playlist from playFiles to the activity instance it starts, since the intent only
	 * carries a flag; handleIntent reads it once and sets it back to null.
	 */
	private static Playlist sneakPlaylist = null;
	/**
	 * Files selected for paste, rename or delete. Null means there is nothing to paste, which
	 * hides the paste items in onPrepareOptionsMenu.
	 */
	static List<File> clipboard = null;
	static boolean moveOnPaste = false;
	private NavigationAdapter navAdapter;
	/**
	 * Set by START_PLAY, content URIs, single files, voice search or an item click; playPending
	 * consumes it and resets it to false.
	 */
	private boolean startPlayback;
	/**
	 * Playlist chosen by an item click while no binder was connected; playPending prefers it over
	 * currentPlaylist and then clears it.
	 */
	private Playlist pendingPlaylist;
	private ImageButton playPauseButton;
	private ImageButton prevButton;
	private ImageButton nextButton;
	/**
	 * Semi-transparent black overlay shown while the car panel is out; a click on it slides the
	 * panel back in.
	 */
	private View carModeCover;
	/**
	 * Directory or m3u file being shown; null for playlists with no file behind them (content
	 * URIs, search results, sneak playlists, now playing). It keys the playlist cache and
	 * scopedPrefKey.
	 */
	File currentFile;
	Playlist currentPlaylist;
	PlaybackBinder playbackBinder;
	FavoritesStore favoritesStore;
	/**
	 * When non-null, restoreBackground puts this drawable back on the decor view, and
	 * recycleBackground treats the current decor background as a LayerDrawable whose second layer
	 * is a BitmapDrawable.
	 */
	Drawable savedBackground;
	ListView listView;
	ListView favoritesList;
	SharedPreferences prefs;
	/**
	 * Only created on large screens; it is null otherwise, so every use checks it first.
	 */
	ViewGroup breadcrumbBar;
	/**
	 * Its right margin encodes the car mode state: 0 means fully shown, a negative margin hides
	 * all but a narrow tab at the right edge.
	 */
	LinearLayout carModePanel;
	/**
	 * Measured in onCreate and compared against cachedWidth before any banked layout is reused.
	 */
	private int screenWidth;
	private int screenOrientation;
	private RelativeLayout rootLayout;
	private SeekBar seekBar;
	private TextView lengthView;
	private TextView positionView;
	/**
	 * Set by a NOW_PLAYING intent; onServiceConnected then shows the binder's playlist and clears
	 * it.
	 */
	private boolean nowPlayingRequested;
	/**
	 * Told onVisible and onInvisible in step with onResume and onPause, and replaced by each
	 * showPlaylist call.
	 */
	private PlaylistAdapter listAdapter;

	/**
	 * Creates the cache lazily, because onLowMemory and onTrimMemory can set it to null between
	 * uses.
	 */
	static void ensurePlaylistCache() {
		if (playlistCache == null) {
			playlistCache = new PlaylistCache(cacheSize);
		}
	}

	/**
	 * Animates the list's header view, which onCreate added as the first row, from its current
	 * height to value over 400 ms. A target of 0 also clears the header's background first. The
	 * cast holds because a list with a header view wraps its adapter in a HeaderViewListAdapter.
	 */
	void animateHeaderHeight(int value) {
		ListView lv = this.listView;
		if (lv != null) {
			ListAdapter adapter = lv.getAdapter();
			if (adapter != null) {
				View header = ((HeaderViewListAdapter) adapter).getView(0, null, this.listView);
				if (header != null) {
					if (value == 0) {
						header.setBackgroundResource(0);
					}
					ViewGroup.LayoutParams lp = header.getLayoutParams();
					if (lp != null) {
						// Each frame's value goes to HeightAnimatorListener together with the
						// header's layout params, so the listener can apply the new height to the
						// same header view.
						ValueAnimator anim = ValueAnimator.ofInt(lp.height, value);
						anim.setDuration(400);
						anim.addUpdateListener(new HeightAnimatorListener(lp, anim, header));
						anim.start();
					}
				}
			}
		}
	}

	/**
	 * The order of checks decides the source. A data URI wins, then a search query, then a null or
	 * MAIN action (home directory), then the PLAYLIST extra, the SNEAK_PLAYLIST extra and finally
	 * NOW_PLAYING. An intent with a null action therefore opens the home directory even if it
	 * carries a playlist extra. START_PLAY is checked separately and only raises startPlayback.
	 */
	private void handleIntent(Intent intent) {
		if (intent.hasExtra("com.zenrolor.music.extra.START_PLAY")) {
			this.startPlayback = true;
		}

		Uri data = intent.getData();
		if (data != null) {
			String scheme = data.getScheme();
			// A content URI is opened read-only as a file descriptor and played as a single entry.
			// Any exception while opening or building the playlist shows the error toast and
			// closes the activity.
			if (scheme.equals("content")) {
				try {
					FileDescriptor descriptor = getContentResolver().openAssetFileDescriptor(data, "r").getFileDescriptor();
					startPlayback = true;
					Playlist playlist = Playlist.empty();
					String name = data.toString();

					// Append the content URI as one more entry.
					// This copies the entries into a one-longer array, with the URI's entry last.
					PlaylistEntry[] entries = new PlaylistEntry[(playlist.entries.length + 1)];
					System.arraycopy(playlist.entries, 0, entries, 0, playlist.entries.length);
					entries[playlist.entries.length] = new FileDescriptorEntry(descriptor, name);
					loadPlaylistAsync(Playlist.fromEntries(entries));
					return;
				} catch (Exception e) {
					finishWithError();
					return;
				}
			}
			// Any other scheme is treated as a local path. An existing directory is browsed, a
			// path ending in m3u is opened as a playlist, and any other existing file is played
			// alone. A missing path ends in the error toast and finish().
			File file = new File(data.getPath());
			if (file.exists()) {
				if (file.isDirectory()) {
					this.currentFile = file;
					openDirectory(this.currentFile);
					return;
				} else if (MusicUtils.endsWithIgnoreCase(file.getPath(), "m3u")) {
					this.currentFile = file;
					openPlaylistFile(this.currentFile);
					return;
				} else {
					this.startPlayback = true;
					loadPlaylistAsync(Playlist.empty().withFile(file));
					return;
				}
			}
			finishWithError();
		} else if (intent.hasExtra("query")) {
			// Only the media play-from-search action starts playback automatically; a plain search
			// just shows the results.
			if (intent.getAction() != null) {
				if (intent.getAction().equals("android.media.action.MEDIA_PLAY_FROM_SEARCH")) {
					this.startPlayback = true;
				}
			}
			SearchFilesTask searchFileTask = new SearchFilesTask(this, this, getString(R.string.searching), intent);
			searchFileTask.execute(new Void[0]);
		} else if (intent.getAction() == null || intent.getAction().equals("android.intent.action.MAIN")) {
			// The home directory comes from the homeDir preference, defaulting to /sdcard/.
			openDirectory(new File(this.prefs.getString("homeDir", "/sdcard/")));
		} else if (intent.hasExtra("com.zenrolor.music.extra.PLAYLIST")) {
			loadPlaylistAsync(Playlist.fromUris(intent.getStringArrayExtra("com.zenrolor.music.extra.PLAYLIST")));
		} else if (intent.hasExtra("com.zenrolor.music.extra.SNEAK_PLAYLIST")) {
			// The static field is cleared after use so a later intent with the same flag cannot
			// replay an old playlist.
			loadPlaylistAsync(sneakPlaylist);
			sneakPlaylist = null;
		} else if (intent.getAction().equals("com.zenrolor.music.action.NOW_PLAYING")) {
			this.nowPlayingRequested = true;
		}
	}

	/**
	 * On a cache hit the playlist shows synchronously; on a miss LoadPlaylistFileTask reads the
	 * file in the background.
	 */
	private void openPlaylistFile(File m3u) {
		this.currentFile = m3u;
		ensurePlaylistCache();
		Playlist rval = (Playlist) playlistCache.get(this.currentFile);
		if (rval != null) {
			showPlaylist(rval);
		} else {
			new LoadPlaylistFileTask(this).execute(new File[] { this.currentFile });
		}
	}

	/**
	 * Moves 5 seconds back or forward and clamps the result into [0, duration]. At position 3000
	 * ms a rewind gives -2000 and is clamped to 0. At 118000 ms of 120000 a forward step gives
	 * 123000 and is clamped to 120000. The SEEK intent goes to the service, and the bar updates at
	 * once without waiting for a position callback.
	 */
	private void seekRelative(boolean backwards) {
		int pos = this.playbackBinder.getCurrentPosition();
		int len = this.playbackBinder.getDuration();
		pos += backwards ? -5000 : 5000;
		if (pos < 0) {
			pos = 0;
		}
		if (pos > len) {
			pos = len;
		}
		Intent intent = buildServiceIntent("com.zenrolor.music.action.SEEK");
		intent.putExtra("com.zenrolor.music.extra.POS", pos);
		startService(intent);
		updateProgress(pos, len);
	}

	/**
	 * Every service command in this class is built here as an explicit intent for PlaybackService,
	 * carrying only the action string.
	 */
	private Intent buildServiceIntent(String action) {
		Intent rval = new Intent(action);
		rval.setClass(getApplicationContext(), PlaybackService.class);
		return rval;
	}

	/**
	 * An unreadable directory leaves currentFile and the shown list unchanged. On a cache hit the
	 * list shows immediately and is re-sorted if metasort is on for that directory. A miss starts
	 * LoadDirectoryTask.
	 */
	private void openDirectory(File d) {
		if (MusicUtils.isReadableDirectory(d, this)) {
			this.currentFile = d;
			ensurePlaylistCache();
			Playlist rval = (Playlist) playlistCache.get(this.currentFile);
			if (rval != null) {
				showPlaylist(rval);
				// currentFile was set above, so the key is scoped to this directory, for example
				// "/sdcard/Music//metasort".
				if (this.prefs.getBoolean(scopedPrefKey("metasort"), false)) {
					startSorting();
				}
			} else {
				new LoadDirectoryTask(this).execute(new File[] { d });
			}
		}
	}

	/**
	 * Slides the car panel to margin 0 (out) or to minus the panel width less a 15-unit tab (in).
	 * It returns true only when an animation started, that is when the margin was not already at
	 * the target. onBackPressed relies on this: back first closes an open panel, and only falls
	 * through to the default action when the panel is already closed.
	 */
	private boolean toggleCarMode(boolean slideOut) {
		boolean animationInProgress = false;
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.carModePanel.getLayoutParams();
		int carModeMaxWidth = MusicUtils.toPixels(200, metrics.densityDpi);
		int carModeMinWidth = MusicUtils.toPixels(10, metrics.densityDpi);
		int carModeTabWidth = MusicUtils.toPixels(15, metrics.densityDpi);
		int newDx;
		if (slideOut) {
			newDx = 0;
		} else {
			newDx = (carModeMaxWidth - carModeTabWidth) * -1;
		}
		// The cover is shown only while sliding out, so taps behind the open panel land on it and
		// close it.
		this.carModeCover.setVisibility(slideOut ? View.VISIBLE : View.GONE);
		MusicUtils.setViewAlpha(this.carModeCover, 0.75f);
		if (lp.rightMargin != newDx) {
			ValueAnimator anim = ValueAnimator.ofInt(new int[] { lp.rightMargin, newDx });
			anim.setDuration(200);
			anim.addUpdateListener(new MarginAnimatorListener(this, lp, anim, newDx, slideOut));
			anim.start();
			animationInProgress = true;
		} else {
			// No movement is needed, so the alpha is set at once: fully visible when out, hidden
			// when in.
			this.carModePanel.setAlpha(slideOut ? 1.0f : 0.0f);
		}
		// The menu depends on car mode, since prev and next become rewind and fast-forward and
		// play/pause is hidden.
		invalidateOptionsMenu();
		return animationInProgress;
	}

	// Rebuilds the breadcrumb buttons for the given file and all of its parents.
	private void updateFileView(File forward) {
		// currentFile and the navigation adapter are updated even when there is no breadcrumb bar,
		// as on small screens.
		this.currentFile = forward;
		this.navAdapter.setCurrentFile(this.currentFile);
		if (this.breadcrumbBar != null) {
			Log.d("ZenroLorMusic", "breadcrumbs enabled");
			this.breadcrumbBar.removeViews(0, this.breadcrumbBar.getChildCount());
			List<File> parents = new ArrayList();
			File d = forward;
			// Walks up with getParentFile until null. For /sdcard/Music this collects
			// [/sdcard/Music, /sdcard, /].
			while (d != null) {
				parents.add(d);
				d = d.getParentFile();
			}
			BreadCrumbClickListener l = new BreadCrumbClickListener(this, parents);
			Display display = getWindowManager().getDefaultDisplay();
			DisplayMetrics metrics = new DisplayMetrics();
			display.getMetrics(metrics);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			int margin = MusicUtils.toPixels(5, metrics.densityDpi);
			lp.setMargins(0, margin, margin, margin);
			// Iterates from the end of the list so the root crumb comes first and the current
			// directory last.
			for (int i = parents.size() - 1; i != -1; i--) {
				Button but = new Button(this, null, R.attr.skysparkMusicBreadCrumb);
				// File.getName() of the root is an empty string, which emptyToRoot turns into a
				// visible label.
				but.setText(MusicUtils.emptyToRoot(parents.get(i).getName()));
				but.setOnClickListener(l);
				but.setLayoutParams(lp);
				this.breadcrumbBar.addView(but);
			}
		}
	}

	private void sendServiceAction(String action) {
		startService(buildServiceIntent(action));
	}

	/**
	 * The seek bar is only touched when a value differs. setProgress fires onProgressChanged,
	 * which calls back here with the same position, and the equality check ends that loop.
	 */
	private void updateProgress(int pos, int len) {
		if (pos != this.seekBar.getProgress()) {
			this.seekBar.setProgress(pos);
		}
		if (len != this.seekBar.getMax()) {
			this.seekBar.setMax(len);
		}
		String pos_str = MusicUtils.formatTime(pos);
		String len_str = MusicUtils.formatTime(len);
		this.positionView.setText(pos_str);
		this.lengthView.setText(len_str);
	}

	/**
	 * Appends to the shown playlist and rewrites currentFile. The menu only offers this action
	 * when currentFile is a file rather than a directory, so currentFile is then the m3u being
	 * shown.
	 */
	final void addFileToPlaylist(File file) {
		this.currentPlaylist = this.currentPlaylist.withFile(file);
		savePlaylistFile();
	}

	/**
	 * Only a margin of exactly 0 counts as shown, so a panel that is partly dragged or still
	 * animating reads as hidden.
	 */
	private boolean isCarModeShown() {
		return ((RelativeLayout.LayoutParams) this.carModePanel.getLayoutParams()).rightMargin == 0;
	}

	/**
	 * Banked layouts were measured for one width and orientation. When this instance sees
	 * different values, the whole bank is dropped and the new values are recorded, so the next
	 * onCreate builds a fresh layout.
	 */
	private void invalidateLayoutBank() {
		if (cachedWidth != this.screenWidth || cachedOrientation != this.screenOrientation) {
			Log.d("ZenroLorMusic", "verifyRecycleStorage(): Our needs just changed --- clear the layout blood bank.");
			layoutBank = null;
			cachedWidth = this.screenWidth;
			cachedOrientation = this.screenOrientation;
		}
	}

	/**
	 * Frees the bitmap in layer 1 of the current decor background whenever a saved background
	 * exists. The recycled drawable must not be drawn again, which is why restoreBackground swaps
	 * the background right after calling this.
	 */
	final void recycleBackground() {
		View rootView = getWindow().getDecorView();
		if (this.savedBackground != null) {
			((BitmapDrawable) ((LayerDrawable) rootView.getBackground()).getDrawable(1)).getBitmap().recycle();
		}
	}

	/**
	 * Also ensures the layout bank exists and sets it as the list's scroll listener, replacing the
	 * one set in onCreate. The header collapses to height 0 even when no background was saved.
	 */
	final void restoreBackground() {
		if (this.savedBackground != null) {
			recycleBackground();
			getWindow().getDecorView().setBackgroundDrawable(this.savedBackground);
			this.savedBackground = null;
			if (layoutBank == null) {
				layoutBank = new EmptyListAdapter();
			}
			this.listView.setOnScrollListener(layoutBank);
		}
		animateHeaderHeight(0);
	}

	private void finishWithError() {
		Toast.makeText(this, getString(R.string.direrror), Toast.LENGTH_SHORT).show();
		finish();
	}

	/**
	 * Album art is loaded only when a binder exists or a directory is shown, a playlist is present
	 * and the albumArtOnDirectories preference is on. Every other case restores the default
	 * background.
	 */
	private void setupAlbumArt() {
		if (this.playbackBinder != null || (this.currentFile != null && this.currentFile.isDirectory())) {
			if (this.currentPlaylist == null || !this.prefs.getBoolean("albumArtOnDirectories", false)) {
				restoreBackground();
				return;
			}
			Configuration config = getResources().getConfiguration();
			Display d = getWindowManager().getDefaultDisplay();
			DisplayMetrics metrics = new DisplayMetrics();
			d.getMetrics(metrics);
			BackgroundImageTask loadBackgroundImage = new BackgroundImageTask(this, metrics);
			// The width passed to the task is the display width times the density factor, so a
			// 480-pixel display at density 1.5 gives 720.
			int dw = (int) (((float) d.getWidth()) * metrics.density);
			Log.d("ZenroLorMusic", "setupAlbumArt(): decWidth=" + dw);
			loadBackgroundImage.execute(new Integer[] { Integer.valueOf(dw) });
			return;
		}
		restoreBackground();
	}

	/**
	 * This runs only for playlists not backed by a file, whose one crumb it replaces. The crumb
	 * reads Now Playing when the shown list matches the service's playlist.
	 */
	private void addNowPlayingCrumb() {
		if (this.playbackBinder != null && this.currentPlaylist != null && this.currentFile == null) {
			// Shows "Now Playing" only when the shown list has the same content as the service's
			// playlist; the navigation adapter gets the same flag.
			boolean isPlayingPlaylist = this.currentPlaylist.contentEquals(this.playbackBinder.getPlaylist());
			if (this.navAdapter != null) {
				this.navAdapter.setNowPlayingVisible(isPlayingPlaylist);
			}
			if (this.breadcrumbBar != null) {
				Display d = getWindowManager().getDefaultDisplay();
				DisplayMetrics metrics = new DisplayMetrics();
				d.getMetrics(metrics);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				int margin = MusicUtils.toPixels(5, metrics.densityDpi);
				lp.setMargins(0, margin, margin, margin);
				Button but = new Button(this, null, R.attr.skysparkMusicBreadCrumb);
				but.setText(isPlayingPlaylist ? R.string.nowPlaying : R.string.playlistView);
				but.setLayoutParams(lp);
				// Clearing the bar first leaves this single crumb in place of any earlier path.
				this.breadcrumbBar.removeAllViews();
				this.breadcrumbBar.addView(but);
			}
		}
	}

	/**
	 * Playback starts only when a binder is connected, a playlist is shown, startPlayback is set
	 * and the playlist has entries. It is called from both showPlaylist and onServiceConnected, so
	 * whichever of the two arrives last starts playback. Clearing the flag and the pending
	 * playlist makes each request play only once.
	 */
	private void playPending() {
		if (this.playbackBinder != null && this.currentPlaylist != null && this.startPlayback && this.currentPlaylist.entries.length != 0) {
			if (this.pendingPlaylist == null) {
				this.pendingPlaylist = this.currentPlaylist;
			}
			this.playbackBinder.setPlaylist(this.pendingPlaylist);
			this.startPlayback = false;
			this.pendingPlaylist = null;
		}
	}

	/**
	 * Removes all five listeners that onServiceConnected added before dropping the reference, so
	 * the binder no longer calls into this activity.
	 */
	private void unbindPlayback() {
		if (this.playbackBinder != null) {
			this.playbackBinder.removePlaylistChangedListener(this);
			this.playbackBinder.removeStartedPlayingListener(this);
			this.playbackBinder.removePositionListener(this);
			this.playbackBinder.removePauseListener(this);
			this.playbackBinder.removeLoopChangedListener(this);
			this.playbackBinder = null;
		}
	}

	/**
	 * First tries the platform audio-effect panel, passing the binder's audio session when one is
	 * connected. If no activity resolves it, the launch intent of one specific installed package
	 * is used instead. Returns null when neither exists; onPrepareOptionsMenu then disables the
	 * equalizer item.
	 */
	private Intent findEqualizerIntent() {
		Intent rval = new Intent("android.media.action.DISPLAY_AUDIO_EFFECT_CONTROL_PANEL");
		if (this.playbackBinder != null) {
			rval.putExtra("android.media.extra.AUDIO_SESSION", this.playbackBinder.getAudioSessionId());
		}
		List requestReceivers = getPackageManager().queryIntentActivities(rval, 0);
		int size = requestReceivers.size();
		if (size != 0) {
			Log.d("ZenroLorMusic", new StringBuilder("Got Android 4 equalizer: ").append(rval).append(", session ").append(this.playbackBinder != null ? this.playbackBinder.getAudioSessionId() : -1).toString());
		} else {
			rval = getPackageManager().getLaunchIntentForPackage("com.bel.android.dspmanager");
			if (rval != null) {
				Log.d("ZenroLorMusic", "Got DSP-Manager equalizer: " + rval);
			} else {
				rval = null;
			}
		}
		return rval;
	}

	/**
	 * MetadataLoadTask receives this activity twice, plus the progress text shown while it sorts.
	 */
	final void startSorting() {
		new MetadataLoadTask(this, this, getString(R.string.sorting)).execute(new Void[0]);
	}

	/**
	 * Writes the shown playlist to currentFile as M3U and evicts that file from the cache, so a
	 * later open rereads the new contents; then it re-shows the list. Any Throwable, including a
	 * failed write, becomes a toast.
	 */
	final void savePlaylistFile() {
		try {
			this.currentPlaylist.saveM3U(this.currentFile);
			if (!(playlistCache == null || playlistCache.get(this.currentFile) == null)) {
				playlistCache.remove(this.currentFile);
			}
			showPlaylist(this.currentPlaylist);
		} catch (Throwable e) {
			Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Per-location preference key: the path, a double slash, then the prefix, for example
	 * "/sdcard/Music//metasort". When no file is shown, the bare prefix is used.
	 */
	final String scopedPrefKey(String prefix) {
		return this.currentFile != null ? this.currentFile.getPath() + "//" + prefix : prefix;
	}

	@Override
	public final void onStartedPlaying(int pos, int len) {
		// The options menu is rebuilt as well, since the play/pause item and the car button show
		// the playing state.
		updateProgress(pos, len);
		invalidateOptionsMenu();
	}

	@Override
	public final void onUriSelected(Uri selected, int duration) {
		// The title comes from the URI's file name and is copied to the navigation adapter, which
		// shows it when the action bar title is hidden.
		String songTitle = MusicUtils.getFileName(selected);
		setTitle(songTitle);
		if (this.navAdapter != null) {
			this.navAdapter.setTitle(songTitle);
		}
	}

	final void loadPlaylistAsync(Playlist playlist) {
		new PlaylistLoader(this).execute(new Playlist[] { playlist });
	}

	/**
	 * Flattens one path into dest. A directory expands into its children sorted by name, an m3u
	 * expands into the files it lists, and anything else is added as it is. Top-level items start
	 * at depth 0, and each directory level adds one. A call at depth 39 adds nothing, so nesting
	 * deeper than that is dropped.
	 */
	public final void collectFiles(File dir, List<File> dest, int depth) {
		if (dir != null) {
			if (depth + 1 != 40) {
				if (dir.isDirectory()) {
					// listFiles() returns null for unreadable directories; that is not sorted, and
					// collectFilesInto() accepts a null array and adds nothing.
					File[] files = dir.listFiles();
					if (files != null) {
						MusicUtils.sortByName(files);
					}
					collectFilesInto(files, dest, depth + 1);
				} else if (MusicUtils.endsWithIgnoreCase(dir.getPath(), "m3u")) {
					// The m3u is parsed with the homeDir preference as an argument, and every file
					// it yields is added without further expansion.
					File[] paths = Playlist.fromM3UPath(dir, this.prefs.getString("homeDir", "/sdcard/")).getFiles();
					for (File f : paths) {
						dest.add(f);
					}
				} else {
					dest.add(dir);
				}
			}
		}
	}

	/**
	 * Flattens the selection the same way as playFiles and sends the result to the service as an
	 * ENQUEUE command carrying encoded URIs.
	 */
	public final void enqueueFiles(File[] selected) {
		Log.d("ZenroLorMusic", "enqueueFiles(): f.length=" + selected.length);
		Toast.makeText(this, getString(R.string.enqueued), Toast.LENGTH_LONG).show();
		List<File> all = new ArrayList();
		collectFilesInto(selected, all, 0);
		Intent intent = new Intent("com.zenrolor.music.action.ENQUEUE");
		intent.setClass(getApplicationContext(), PlaybackService.class);
		intent.putExtra("com.zenrolor.music.extra.PLAYLIST", Playlist.fromFiles((File[]) all.toArray(new File[all.size()])).getEncodedUris());
		startService(intent);
	}

	public final void collectFilesInto(File[] dirs, List<File> dest, int depth) {
		if (dirs != null) {
			for (File f : dirs) {
				collectFiles(f, dest, depth);
			}
		}
	}

	/**
	 * Evicting the cache entry first forces openDirectory or openPlaylistFile to start a load task
	 * instead of reusing the cached list. Does nothing when no file is shown.
	 */
	final void reloadCurrent() {
		if (this.currentFile != null) {
			if (!(playlistCache == null || playlistCache.get(this.currentFile) == null)) {
				playlistCache.remove(this.currentFile);
			}
			if (this.currentFile.isDirectory()) {
				openDirectory(this.currentFile);
			} else {
				openPlaylistFile(this.currentFile);
			}
		}
	}

	@Override
	public final void onPositionChanged(int pos, int len) {
		updateProgress(pos, len);
	}

	/**
	 * currentPlaylist is set even when the list is not ready. This happens when handleIntent runs
	 * in onCreate before the layout exists.
	 */
	final void showPlaylist(Playlist playlist) {
		this.currentPlaylist = playlist;
		if (this.listView == null) {
			// The list isn't built yet; retry on the main thread.
			new Handler(Looper.getMainLooper()).post(new ShowPlaylistRunnable(this, playlist));
			return;
		}
		// After scrolling to the top, a new adapter is built for every call.
		this.listView.scrollTo(0, 0);
		this.listAdapter = new PlaylistAdapter(this, this.currentPlaylist);
		this.listAdapter.onVisible();
		this.listView.setAdapter(this.listAdapter);
		this.listView.setFastScrollEnabled(true);
		// Album art, the crumb, pending playback and directory preloading then follow from the
		// newly shown playlist.
		setupAlbumArt();
		addNowPlayingCrumb();
		playPending();
		Log.d("ZenroLorMusic", "HomeActivity.preloadDirectories()");
		new PreloadDirectoriesTask(this).execute(new Playlist[] { this.currentPlaylist });
		// The up button is disabled only at the home directory. With homeDir "/sdcard/" and
		// currentFile "/sdcard/", the paths are equal and up is off; playlists with no file always
		// enable it.
		boolean enableUp = this.currentFile == null || !this.currentFile.getPath().equals(this.prefs.getString("homeDir", "/sdcard/"));
		getActionBar().setHomeButtonEnabled(enableUp);
	}

	/**
	 * A single non-directory file is sent straight to the service as a VIEW intent. Anything else
	 * (several items, a directory, or an empty selection) is flattened into sneakPlaylist. It is
	 * then handed to a new instance whose PLAY action is non-null and not MAIN, so handleIntent
	 * reaches the SNEAK_PLAYLIST branch.
	 */
	public final void playFiles(File[] selected) {
		Intent intent;
		Log.d("ZenroLorMusic", "playOnlyAllFiles(): f.length=" + selected.length);
		if (selected.length != 1 || selected[0].isDirectory()) {
			Toast.makeText(this, getString(R.string.willplayall), Toast.LENGTH_LONG).show();
			List<File> toPlay = new ArrayList();
			collectFilesInto(selected, toPlay, 0);
			sneakPlaylist = Playlist.fromFiles((File[]) toPlay.toArray(new File[toPlay.size()]));
			intent = new Intent("com.zenrolor.music.action.PLAY");
			intent.setClass(getApplicationContext(), OpenActivity.class);
			intent.putExtra("com.zenrolor.music.extra.SNEAK_PLAYLIST", true);
			intent.putExtra("com.zenrolor.music.extra.START_PLAY", true);
			startActivity(intent);
			return;
		}
		Toast.makeText(this, getString(R.string.willplayone), Toast.LENGTH_LONG).show();
		File toOpen = selected[0];
		intent = new Intent("android.intent.action.VIEW");
		intent.setData(Uri.parse(toOpen.toURI().toString()));
		intent.setClass(getApplicationContext(), PlaybackService.class);
		startService(intent);
	}

	@Override
	public final void onPlayPause() {
		// Only the menu changes; the play/pause item and the car button read the binder's state
		// there.
		invalidateOptionsMenu();
	}

	@Override
	public final void onPaused(int pos, int len) {
		updateProgress(pos, len);
		invalidateOptionsMenu();
	}

	@Override
	public final void onLoopChanged() {
		invalidateOptionsMenu();
	}

	/**
	 * Any exception thrown while dispatching a touch is swallowed and the event is reported as
	 * consumed.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		try {
			return super.dispatchTouchEvent(ev);
		} catch (Exception e) {
			return true;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 127001 is the request code used by addToPlaylist.
		if (resultCode == RESULT_OK) {
			if (requestCode == 127001) {
				// The picked file's URI path is appended to the open m3u and saved at once.
				Uri uri = data.getData();
				addFileToPlaylist(new File(uri.getPath()));
				return;
			}
			// Results other than RESULT_OK never reach the superclass.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		if (!toggleCarMode(false)) {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		// A click on the cover closes the panel, and execution goes on to the checks below, none
		// of which match the cover.
		if (v == this.carModeCover) {
			toggleCarMode(false);
		}
		if (this.playbackBinder != null) {
			// Tapping the elapsed time rewinds 5 seconds and tapping the total length skips
			// forward 5 seconds. These and the transport buttons do nothing while no binder is
			// connected.
			if (v == this.positionView || v == this.lengthView) {
				seekRelative(v == this.positionView);
				return;
			} else if (v == this.playPauseButton) {
				sendServiceAction("com.zenrolor.music.action.PLAY_PAUSE");
			} else if (v == this.prevButton) {
				sendServiceAction("com.zenrolor.music.action.PREV");
			} else if (v == this.nextButton) {
				sendServiceAction("com.zenrolor.music.action.NEXT");
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Reset per instance; onCreate sets the per-instance state again, because static fields
		// and a reused layout can outlive the previous instance.
		boolean carModeWasShown = false;
		super.onCreate(savedInstanceState);
		this.currentPlaylist = null;
		this.nowPlayingRequested = false;
		this.startPlayback = false;
		this.pendingPlaylist = null;
		this.prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		getActionBar().setHomeButtonEnabled(true);
		// A fresh start acts on the intent before any layout exists. showPlaylist copes by posting
		// a retry, and on recreation the saved bundle is used further down instead.
		if (savedInstanceState == null) {
			handleIntent(getIntent());
		}
		Display d = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		d.getMetrics(metrics);
		Configuration configInfo = getResources().getConfiguration();
		this.screenWidth = metrics.widthPixels;
		this.screenOrientation = configInfo.orientation;
		// This must run before the bank is consulted, so a layout built for another width or
		// orientation is never reused.
		invalidateLayoutBank();
		if (savedInstanceState != null) {
			carModeWasShown = savedInstanceState.getBoolean("skysparkCarMode", false);
		}
		// A new layout is built only when the bank is empty; otherwise the most recently donated
		// one is taken.
		if (layoutBank == null || layoutBank.size() == 0) {
			Log.d("ZenroLorMusic", "onCreate(): have to make my own layout.");
			this.rootLayout = new RelativeLayout(getApplicationContext());
			this.rootLayout.setId(R.id.mainActivity);
			int seekPadding = MusicUtils.toPixels(8, metrics.densityDpi);
			int ppPadding = MusicUtils.toPixels(10, metrics.densityDpi);
			RelativeLayout bottomBar = new RelativeLayout(getApplicationContext());
			RelativeLayout.LayoutParams bottomBarParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			bottomBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			bottomBar.setId(R.id.bottomBar);
			bottomBar.setLayoutParams(bottomBarParams);
			bottomBar.setBackgroundResource(R.drawable.ab_bottom_transparent_dark_holo);
			this.rootLayout.addView(bottomBar);
			this.seekBar = new SeekBar(getApplicationContext());
			this.seekBar.setId(R.id.seek);
			// Extra top padding lowers the bar to line up with the padded time labels.
			this.seekBar.setPadding(this.seekBar.getPaddingLeft(), this.seekBar.getPaddingTop() + seekPadding, this.seekBar.getPaddingRight(), this.seekBar.getPaddingBottom());
			RelativeLayout.LayoutParams seekBarParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// The seek bar sits between the position and length labels. RelativeLayout resolves
			// these ids at layout time, so the labels can be added afterwards.
			seekBarParams.addRule(RelativeLayout.RIGHT_OF, R.id.position);
			seekBarParams.addRule(RelativeLayout.LEFT_OF, R.id.length);
			this.seekBar.setLayoutParams(seekBarParams);
			this.positionView = new TextView(getApplicationContext());
			this.positionView.setId(R.id.position);
			this.positionView.setPadding(ppPadding, seekPadding, ppPadding, seekPadding);
			this.positionView.setBackgroundResource(R.drawable.btn);
			this.positionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
			RelativeLayout.LayoutParams positionParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			positionParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			positionParams.addRule(RelativeLayout.CENTER_VERTICAL);
			this.positionView.setLayoutParams(positionParams);
			this.lengthView = new TextView(getApplicationContext());
			this.lengthView.setId(R.id.length);
			this.lengthView.setPadding(ppPadding, seekPadding, ppPadding, seekPadding);
			this.lengthView.setBackgroundResource(R.drawable.btn);
			this.lengthView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
			RelativeLayout.LayoutParams lengthParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lengthParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lengthParams.addRule(RelativeLayout.CENTER_VERTICAL);
			this.lengthView.setLayoutParams(lengthParams);
			bottomBar.addView(this.positionView);
			bottomBar.addView(this.lengthView);
			bottomBar.addView(this.seekBar);
			this.listView = new ListView(getApplicationContext());
			// An empty, non-selectable header row. animateHeaderHeight resizes it, and onItemClick
			// subtracts the header count to get playlist indexes.
			this.listView.addHeaderView(new View(getApplicationContext()), null, false);
			this.listView.setId(R.id.list);
			RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			listParams.addRule(RelativeLayout.ABOVE, R.id.bottomBar);
			this.listView.setLayoutParams(listParams);
			this.rootLayout.addView(this.listView);
			int favoritesWidth = MusicUtils.toPixels(200, metrics.densityDpi);
			// Large screens get a breadcrumb bar and a favorites sidebar.
			if (metrics.densityDpi / 160 != 0 && metrics.widthPixels / (metrics.densityDpi / 160) >= 550 && metrics.heightPixels / (metrics.densityDpi / 160) >= 550) {
				RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				scrollParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				scrollParams.addRule(RelativeLayout.RIGHT_OF, R.id.sidebar);
				HorizontalScrollView bcScroll = new HorizontalScrollView(getApplicationContext(), null, R.style.BreadCrumbs);
				bcScroll.setId(R.id.bScroll);
				bcScroll.setBackgroundResource(R.drawable.list_section_divider_holo_custom);
				bcScroll.setLayoutParams(scrollParams);
				listParams.addRule(RelativeLayout.BELOW, R.id.bScroll);
				listParams.addRule(RelativeLayout.RIGHT_OF, R.id.sidebar);
				this.breadcrumbBar = new LinearLayout(getApplicationContext());
				this.breadcrumbBar.setId(R.id.breadcrumbs);
				this.breadcrumbBar.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				this.listView.setLayoutParams(listParams);
				bcScroll.addView(this.breadcrumbBar);
				this.rootLayout.addView(bcScroll);
				LinearLayout sidebar = new LinearLayout(getApplicationContext());
				sidebar.setId(R.id.sidebar);
				sidebar.setOrientation(LinearLayout.VERTICAL);
				RelativeLayout.LayoutParams sidebarParams = new RelativeLayout.LayoutParams(favoritesWidth, ViewGroup.LayoutParams.MATCH_PARENT);
				sidebarParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				sidebarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				sidebarParams.addRule(RelativeLayout.ABOVE, R.id.bottomBar);
				sidebar.setLayoutParams(sidebarParams);
				LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(favoritesWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
				TextView header = new TextView(getApplicationContext());
				header.setText(getString(R.string.favorites).toUpperCase());
				header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
				header.setTypeface(Typeface.DEFAULT_BOLD);
				header.setBackgroundResource(R.drawable.list_section_divider_holo_custom);
				header.setPadding(MusicUtils.toPixels(10, metrics.densityDpi), MusicUtils.toPixels(27, metrics.densityDpi), 0, MusicUtils.toPixels(5, metrics.densityDpi));
				header.setLayoutParams(tvParams);
				sidebar.addView(header);
				tvParams = new LinearLayout.LayoutParams(favoritesWidth, ViewGroup.LayoutParams.MATCH_PARENT);
				this.favoritesList = new ListView(getApplicationContext());
				this.favoritesList.setId(R.id.favorites);
				this.favoritesList.setBackgroundResource(R.color.sidebar_color);
				this.favoritesList.setLayoutParams(tvParams);
				sidebar.addView(this.favoritesList);
				this.rootLayout.addView(sidebar);
			} else if (configInfo.orientation == Configuration.ORIENTATION_PORTRAIT && Build.VERSION.SDK_INT < 12) {
				RelativeLayout.LayoutParams bbLParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				bbLParams.addRule(RelativeLayout.ABOVE, R.id.splitActionbar_compat);
				bottomBar.setLayoutParams(bbLParams);
				LinearLayout splitActionActionBarBottom = new LinearLayout(getApplicationContext());
				splitActionActionBarBottom.setId(R.id.splitActionbar_compat);
				splitActionActionBarBottom.setOrientation(LinearLayout.HORIZONTAL);
				splitActionActionBarBottom.setBackgroundResource(android.R.color.black);
				bottomBarParams.height = MusicUtils.toPixels(48, metrics.densityDpi);
				splitActionActionBarBottom.setLayoutParams(bottomBarParams);
				this.rootLayout.addView(splitActionActionBarBottom);
			}
			this.carModeCover = new View(getApplicationContext());
			this.carModeCover.setBackgroundColor(Color.BLACK);
			MusicUtils.setViewAlpha(this.carModeCover, 0.75f);
			this.carModeCover.setId(R.id.carModeCover);
			RelativeLayout.LayoutParams coverLParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// Below API 12 the cover stops above the compat bar so the bar stays reachable.
			if (Build.VERSION.SDK_INT < 12) {
				coverLParams.addRule(RelativeLayout.ABOVE, R.id.splitActionbar_compat);
			}
			this.carModeCover.setLayoutParams(coverLParams);
			this.carModeCover.setVisibility(View.GONE);
			this.rootLayout.addView(this.carModeCover);
			int carModeMinWidth = MusicUtils.toPixels(15, metrics.densityDpi);
			this.carModePanel = new LinearLayout(getApplicationContext());
			this.carModePanel.setLongClickable(true);
			this.carModePanel.setId(R.id.carMode);
			this.carModePanel.setOrientation(LinearLayout.VERTICAL);
			RelativeLayout.LayoutParams carModeParams = new RelativeLayout.LayoutParams(favoritesWidth, ViewGroup.LayoutParams.MATCH_PARENT);
			carModeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			carModeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			// A restored open state starts at margin 0; otherwise the panel starts hidden with
			// only a 15-unit tab visible.
			if (carModeWasShown) {
				carModeParams.rightMargin = 0;
			} else {
				carModeParams.rightMargin = (favoritesWidth - carModeMinWidth) * -1;
			}
			if (Build.VERSION.SDK_INT < 12) {
				carModeParams.addRule(RelativeLayout.ABOVE, R.id.splitActionbar_compat);
			}
			// A closed panel is fully transparent, so the tab is invisible until it is dragged.
			MusicUtils.setViewAlpha(this.carModePanel, carModeWasShown ? 1.0f : 0.0f);
			LinearLayout.LayoutParams carModeButtonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			carModeButtonParams.weight = 1.0f;
			// Weight 1 on each of the three buttons splits the panel's height equally.
			carModeButtonParams.setMargins(carModeMinWidth, carModeMinWidth, carModeMinWidth, carModeMinWidth);
			this.carModePanel.setLayoutParams(carModeParams);
			this.carModePanel.setBackgroundResource(R.color.sidebar_color);
			this.prevButton = new ImageButton(getApplicationContext());
			this.prevButton.setImageResource(android.R.drawable.ic_media_previous);
			this.prevButton.setBackgroundResource(R.drawable.btn);
			this.prevButton.setLayoutParams(carModeButtonParams);
			this.prevButton.setId(R.id.carModePrev);
			this.carModePanel.addView(this.prevButton);
			this.playPauseButton = new ImageButton(getApplicationContext());
			this.playPauseButton.setImageResource(android.R.drawable.ic_media_play);
			this.playPauseButton.setBackgroundResource(R.drawable.btn);
			this.playPauseButton.setLayoutParams(carModeButtonParams);
			this.playPauseButton.setId(R.id.carModePlayPause);
			this.carModePanel.addView(this.playPauseButton);
			this.nextButton = new ImageButton(getApplicationContext());
			this.nextButton.setImageResource(android.R.drawable.ic_media_next);
			this.nextButton.setBackgroundResource(R.drawable.btn);
			this.nextButton.setLayoutParams(carModeButtonParams);
			this.nextButton.setId(R.id.carModeNext);
			this.carModePanel.addView(this.nextButton);
			this.rootLayout.addView(this.carModePanel);
		} else {
			Log.d("ZenroLorMusic", "onCreate(): drawing from the layout blood bank.");
			// The last donated layout is taken and its child views are found again by id.
			// breadcrumbBar and favoritesList come back null if that layout was built without
			// them.
			this.rootLayout = (RelativeLayout) layoutBank.get(layoutBank.size() - 1);
			layoutBank.remove(layoutBank.size() - 1);
			this.seekBar = (SeekBar) this.rootLayout.findViewById(R.id.seek);
			this.positionView = (TextView) this.rootLayout.findViewById(R.id.position);
			this.lengthView = (TextView) this.rootLayout.findViewById(R.id.length);
			this.listView = (ListView) this.rootLayout.findViewById(R.id.list);
			this.breadcrumbBar = (LinearLayout) this.rootLayout.findViewById(R.id.breadcrumbs);
			this.favoritesList = (ListView) this.rootLayout.findViewById(R.id.favorites);
			this.carModePanel = (LinearLayout) this.rootLayout.findViewById(R.id.carMode);
			this.carModeCover = this.rootLayout.findViewById(R.id.carModeCover);
			this.playPauseButton = (ImageButton) this.rootLayout.findViewById(R.id.carModePlayPause);
			this.prevButton = (ImageButton) this.rootLayout.findViewById(R.id.carModePrev);
			this.nextButton = (ImageButton) this.rootLayout.findViewById(R.id.carModeNext);
			// onDestroy sent a focus loss to these views before banking them, so they are told
			// focus is back.
			this.rootLayout.onWindowFocusChanged(true);
			this.listView.onWindowFocusChanged(true);
		}
		// Every listener is set again here, because onDestroy pointed them at the bank object
		// before donating the layout.
		this.listView.setOnItemClickListener(this);
		this.listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		this.listView.setMultiChoiceModeListener(new FileMultiChoiceListener(this));
		this.positionView.setOnClickListener(this);
		this.lengthView.setOnClickListener(this);
		this.carModePanel.setOnTouchListener(this);
		this.prevButton.setOnClickListener(this);
		this.playPauseButton.setOnClickListener(this);
		this.nextButton.setOnClickListener(this);
		this.carModeCover.setOnClickListener(this);
		setContentView(this.rootLayout);
		this.favoritesStore = new FavoritesStore(this.prefs);
		// Restores what onSaveInstanceState stored: a directory, an m3u file or the encoded URIs
		// of a playlist with no file.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("skysparkDirectory")) {
				openDirectory(new File(savedInstanceState.getString("skysparkDirectory")));
			} else if (savedInstanceState.containsKey("skysparkM3U")) {
				openPlaylistFile(new File(savedInstanceState.getString("skysparkM3U")));
			} else if (savedInstanceState.containsKey("skysparkPlaylist")) {
				showPlaylist(Playlist.fromUris(savedInstanceState.getStringArray("skysparkPlaylist")));
			}
		}
		int padding = MusicUtils.toPixels(13, metrics.densityDpi);
		// Crumb text is white when there is a sidebar or on API 12 and later, and black otherwise.
		int colour = getResources().getColor((this.favoritesList != null || Build.VERSION.SDK_INT >= 12) ? android.R.color.white : android.R.color.black);
		// The second argument is true exactly when there is no sidebar. In that case the adapter
		// drives the action bar's list navigation instead of the favorites list.
		this.navAdapter = new NavigationAdapter(getBaseContext(), this.favoritesList == null, new BreadCrumbStyler(this, padding, colour));
		if (this.favoritesList != null) {
			this.favoritesList.setAdapter(this.navAdapter);
			this.favoritesList.setOnItemClickListener(new FavoritesItemClickListener(this));
		} else {
			getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
			getActionBar().setListNavigationCallbacks(this.navAdapter, this);
			getActionBar().setDisplayShowTitleEnabled(false);
		}
		this.listView.setOnScrollListener(new ScrollVisibilityListener(this));
		this.seekBar.setOnSeekBarChangeListener(this);
		if (this.currentFile != null) {
			updateFileView(this.currentFile);
		}
		// A default playlists directory is stored once, under the public music directory, when the
		// preference is missing.
		if (this.prefs.getString("playlistsDir", null) == null) {
			File playlists = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), getString(R.string.playlists));
			MusicUtils.applyEditor(this.prefs.edit().putString("playlistsDir", playlists.getPath()));
		}
		// Syncs the cover and the menu with the initial car mode. The margin already matches the
		// target, so no animation runs.
		toggleCarMode(carModeWasShown);
	}

	/**
	 * Id 7 renames, 12 confirms a delete and 54321 creates a playlist; any other id returns null.
	 * Rename and create share the rename layout, whose text field onPrepareDialog fills before
	 * each showing.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		DialogCancelListener cancelListener = new DialogCancelListener(this);
		switch (id) {
			case 7: {
				RenameClickListener renameListener = new RenameClickListener(this);
				dialog = new AlertDialog.Builder(this).setTitle(R.string.rename)
						.setView(getLayoutInflater().inflate(R.layout.rename, null))
						.setPositiveButton(android.R.string.ok, renameListener).setNegativeButton(android.R.string.cancel, cancelListener)
						.create();
				// The rename dialog alone gets a dismiss listener.
				dialog.setOnDismissListener(new RenameDismissListener(this));
				break;
			}
			case 12: {
				DeleteConfirmListener deleteListener = new DeleteConfirmListener(this);
				dialog = new AlertDialog.Builder(this).setTitle(R.string.delete).setMessage(R.string.delete)
						.setPositiveButton(android.R.string.yes, deleteListener).setNegativeButton(android.R.string.no, cancelListener)
						.create();
				break;
			}
			case 54321: {
				SavePlaylistClickListener createListener = new SavePlaylistClickListener(this);
				dialog = new AlertDialog.Builder(this).setTitle(R.string.createPlaylist)
						.setView(getLayoutInflater().inflate(R.layout.rename, null))
						.setPositiveButton(android.R.string.ok, createListener).setNegativeButton(android.R.string.cancel, cancelListener)
						.create();
				break;
			}
			default:
				break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.open_menu, menu);
		// Loop and metasort are made checkable so onPrepareOptionsMenu can show their state.
		menu.findItem(R.id.loop).setCheckable(true);
		menu.findItem(R.id.metasort).setCheckable(true);
		super.onCreateOptionsMenu(menu);
		return true;
	}

	/**
	 * The bank holds at most 5 layouts. A donated layout is detached from everything tied to this
	 * activity: listeners are pointed at the bank object, a neutral adapter is set and the
	 * background bitmap is freed. The car panel is reset to hidden, and the root is removed from
	 * its parent so the next instance can attach it with setContentView.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (layoutBank == null) {
			layoutBank = new EmptyListAdapter();
		}
		if (layoutBank.size() >= 5) {
			Log.d("ZenroLorMusic", "onDestroy(): out of room in the layout blood bank.");
		} else {
			// Detach this activity's listeners and keep the layout for the next instance.
			Log.d("ZenroLorMusic", "onDestroy(): donating my layout to the blood bank.");
			this.listView.onWindowFocusChanged(false);
			if (this.savedBackground != null) {
				this.listView.setOnScrollListener(layoutBank);
				recycleBackground();
				this.savedBackground = null;
			}
			this.listView.setFastScrollEnabled(false);
			if (Build.VERSION.SDK_INT >= 19) {
				// On API 19 and later the list gets a fresh ArrayAdapter built on the application
				// context; earlier versions use the bank object itself as the adapter.
				this.listView.setAdapter(new ArrayAdapter(getApplication(), R.layout.rename));
			} else {
				this.listView.setAdapter(layoutBank);
			}
			this.seekBar.setOnSeekBarChangeListener(layoutBank);
			this.listView.setOnItemClickListener(layoutBank);
			this.listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			this.listView.setMultiChoiceModeListener(null);
			((HeaderViewListAdapter) this.listView.getAdapter()).getView(0, null, this.listView).setBackgroundResource(0);
			if (this.breadcrumbBar != null) {
				this.breadcrumbBar.removeAllViews();
			}
			if (this.favoritesList != null) {
				this.favoritesList.setOnItemClickListener(layoutBank);
			}
			this.lengthView.setOnClickListener(layoutBank);
			this.positionView.setOnClickListener(layoutBank);
			((ViewGroup) this.rootLayout.getParent()).removeView(this.rootLayout);
			layoutBank.add(this.rootLayout);
			this.carModePanel.setOnTouchListener(layoutBank);
			this.prevButton.setOnClickListener(layoutBank);
			this.playPauseButton.setOnClickListener(layoutBank);
			this.nextButton.setOnClickListener(layoutBank);
			this.carModeCover.setOnClickListener(layoutBank);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.carModePanel.getLayoutParams();
			Display d = getWindowManager().getDefaultDisplay();
			DisplayMetrics metrics = new DisplayMetrics();
			d.getMetrics(metrics);
			// Same hidden margin as onCreate computes: minus the panel width less the 15-unit tab.
			lp.rightMargin = (MusicUtils.toPixels(200, metrics.densityDpi) - MusicUtils.toPixels(15, metrics.densityDpi)) * -1;
			this.carModePanel.setLayoutParams(lp);
			this.carModePanel.requestLayout();
			MusicUtils.setViewAlpha(this.carModePanel, 0.0f);
			this.rootLayout.onWindowFocusChanged(false);
		}
		// Compares this instance's screen values with the cached ones and drops the bank if they
		// differ.
		invalidateLayoutBank();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (this.currentPlaylist != null) {
			// List positions include the one header row, so position 1 is playlist index 0.
			int index = position - this.listView.getHeaderViewsCount();
			// Entries with no file, or audio files, start playback from the clicked item.
			// Directories and playlist files open in a new instance instead.
			if (this.currentPlaylist.getFile(index) == null || MusicUtils.isAudioFile(this.currentPlaylist.getFile(index))) {
				// The entries are rotated by -index and passed through withExistingFiles before
				// being handed to the service.
				Playlist newPlaylist = Playlist.fromEntries((PlaylistEntry[]) MusicUtils.rotateArray(this.currentPlaylist.entries, -index)).withExistingFiles();
				Log.d("ZenroLorMusic", "OpenActivity.openItem():".concat(newPlaylist.toString()));
				// Without a binder the choice is parked; playPending plays it once
				// onServiceConnected arrives.
				if (this.playbackBinder == null) {
					this.startPlayback = true;
					this.pendingPlaylist = newPlaylist;
					return;
				}
				this.playbackBinder.setPlaylist(newPlaylist);
				return;
			}
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.setData(this.currentPlaylist.getUri(index));
			intent.setClass(getApplicationContext(), OpenActivity.class);
			MusicUtils.startActivityWithAnimation(this, intent, view);
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Both static caches are dropped; later opens rebuild them through ensurePlaylistCache and
		// onCreate.
		layoutBank = null;
		playlistCache = null;
		Log.d("ZenroLorMusic", "onLowMemory(): Throwing out the layout blood bank and playlist charity; it'll be a bit slower now..");
	}

	/**
	 * Position 0 is the current location, and the selection is reset to it after every choice.
	 * Positions 1 to n map to the n favorites and position n + 1 to Now Playing. With 3 favorites,
	 * position 4 gives 4 - 1 == 3 and opens Now Playing, while position 2 opens favorite index 1.
	 */
	@Override
	public boolean onNavigationItemSelected(int position, long id) {
		Log.d("ZenroLorMusic", "OpenActivity.onNavigationItemSelected():".concat(String.valueOf(position)));
		if (position != 0) {
			Intent intent;
			if (position - 1 == this.favoritesStore.getFavorites().length) {
				intent = new Intent(this, OpenActivity.class);
				intent.setAction("com.zenrolor.music.action.NOW_PLAYING");
			} else {
				intent = new Intent("android.intent.action.VIEW");
				intent.setData(this.favoritesStore.getFavoriteUri(position - 1));
				intent.setClass(getApplicationContext(), OpenActivity.class);
			}
			startActivity(intent);
		}
		getActionBar().setSelectedNavigationItem(0);
		return true;
	}

	/**
	 * Only the new intent is handled; getIntent() still returns the one that created the activity.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		handleIntent(intent);
		if (this.currentFile != null) {
			updateFileView(this.currentFile);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		boolean newState;
		Intent i;
		switch (item.getItemId()) {
			case android.R.id.home:
				i = new Intent();
				i.setClass(getApplicationContext(), OpenActivity.class);
				// A new, cleared task restarts at the home view.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(i);
				break;
			case R.id.carMode:
				if (!isCarModeShown()) {
					newState = true;
				} else {
					newState = false;
				}
				toggleCarMode(newState);
				break;
			// With the car panel out, prev rewinds 5 seconds instead of skipping a track; next
			// below does the same with fast-forward.
			case R.id.prev:
				if (isCarModeShown()) {
					seekRelative(true);
					break;
				}
				sendServiceAction("com.zenrolor.music.action.PREV");
				break;
			case R.id.playPause:
				sendServiceAction("com.zenrolor.music.action.PLAY_PAUSE");
				break;
			case R.id.next:
				if (isCarModeShown()) {
					seekRelative(false);
					break;
				}
				sendServiceAction("com.zenrolor.music.action.NEXT");
				break;
			case R.id.paste:
				// A clipboard cleared elsewhere only refreshes the menu. Otherwise currentFile is
				// non-null, since the paste item is visible only then. A directory receives a file
				// transfer, and a playlist file receives the files as new entries.
				if (clipboard == null) {
					invalidateOptionsMenu();
					break;
				}
				(this.currentFile.isDirectory() ? new TransferFilesTask(this, this, getString(R.string.pasting))
						: new PasteIntoPlaylistTask(this, this, getString(R.string.pasting))).execute(new Void[0]);
				break;
			case R.id.clearPaste:
				clipboard = null;
				invalidateOptionsMenu();
				break;
			case R.id.addToPlaylist:
				Intent pickFile = MusicUtils.createPickFileIntent(getString(R.string.addToPlaylist));
				if (pickFile != null) {
					startActivityForResult(pickFile, 127001);
					break;
				}
				break;
			case R.id.reload:
				reloadCurrent();
				break;
			case R.id.createPlaylist:
				showDialog(54321);
				break;
			case R.id.search:
				onSearchRequested();
				break;
			case R.id.shuffle:
				// If the service is playing, or already holds the shown playlist, its own playlist
				// is shuffled. Otherwise only the displayed list is shuffled, and nothing starts
				// playing.
				if (!(this.currentPlaylist == null || this.currentPlaylist.entries.length == 0)) {
					if (this.playbackBinder != null && (this.playbackBinder.isPlaying() || (this.playbackBinder.getPlaylist() != null && this.playbackBinder.getPlaylist().contentEquals(this.currentPlaylist)))) {
						this.playbackBinder.setPlaylist(this.playbackBinder.getPlaylist().shuffled());
						break;
					}
					showPlaylist(this.currentPlaylist.shuffled());
				}
				break;
			case R.id.metasort:
				if (!(this.currentPlaylist == null || this.currentPlaylist.entries.length == 0)) {
					String metaKey = scopedPrefKey("metasort");
					// The flag is stored per location through scopedPrefKey. Turning it on sorts
					// now; turning it off reloads the list in its unsorted order.
					if (!this.prefs.getBoolean(metaKey, false)) {
						newState = true;
					} else {
						newState = false;
					}
					MusicUtils.applyEditor(this.prefs.edit().putBoolean(metaKey, newState));
					if (newState) {
						startSorting();
					} else {
						reloadCurrent();
					}
					invalidateOptionsMenu();
				}
				break;
			case R.id.loop:
				sendServiceAction("com.zenrolor.music.action.TOGGLE_PLAYLIST_LOOP");
				// The command is sent through startService, and the toast reads the binder's state
				// at this moment: repeating now gives the "loop off" text.
				Toast.makeText(this, getString(this.playbackBinder != null && this.playbackBinder.isRepeating() ? R.string.loopoff : R.string.loopon), Toast.LENGTH_SHORT).show();
				break;
			case R.id.savePosition:
				if (this.playbackBinder != null) {
					// The value passed comes from the binder's paused state, which also picks the
					// item's title in onPrepareOptionsMenu.
					this.playbackBinder.setRepeating(!this.playbackBinder.isPaused());
				}
				break;
			case R.id.autoPause:
				i = new Intent();
				i.setClass(getApplicationContext(), AutoPauseActivity.class);
				startActivity(i);
				break;
			case R.id.equalizer:
				// This item is disabled whenever findEqualizerIntent returns null, so it is only
				// chosen with a resolved intent.
				startActivityForResult(findEqualizerIntent(), 0);
				break;
			case R.id.settings:
				i = new Intent();
				i.setClass(getApplicationContext(), SettingsActivity.class);
				startActivity(i);
				break;
			case R.id.exit:
				// The task goes to the back and playback is paused, but the activity is not
				// finished.
				moveTaskToBack(true);
				sendServiceAction("com.zenrolor.music.action.PAUSE");
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
		return handled;
	}

	@Override
	public void onPause() {
		super.onPause();
		// onResume bound, even where no connection has come or it was lost since.
		unbindService(this);
		// onServiceDisconnected is not called after an unbindService, so the listeners are removed
		// here directly.
		unbindPlayback();
		this.prefs.unregisterOnSharedPreferenceChangeListener(this);
		if (this.listAdapter != null) {
			this.listAdapter.onInvisible();
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// The create dialog always starts empty. Rename and delete need a non-empty clipboard:
		// rename shows the first selected file's name, delete shows the count, such as 3 items.
		if (id == 54321) {
			((TextView) dialog.findViewById(R.id.renameField)).setText("");
		} else if (!(clipboard == null || clipboard.size() == 0)) {
			if (id == 7) {
				((TextView) dialog.findViewById(R.id.renameField)).setText(clipboard.get(0).getName());
			} else if (id == 12) {
				((AlertDialog) dialog).setMessage(getResources().getQuantityString(R.plurals.selected, clipboard.size(), new Object[]{Integer.valueOf(clipboard.size())}));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Besides the menu items, this also sets the car panel's play/pause icon, so every
		// invalidateOptionsMenu call keeps that button current.
		boolean carModeShown = isCarModeShown();
		MenuItem prevItem = menu.findItem(R.id.prev);
		MenuItem playPauseItem = menu.findItem(R.id.playPause);
		MenuItem nextItem = menu.findItem(R.id.next);
		MenuItem pasteItem = menu.findItem(R.id.paste);
		MenuItem clearPasteItem = menu.findItem(R.id.clearPaste);
		MenuItem createPlaylistItem = menu.findItem(R.id.createPlaylist);
		MenuItem addToPlaylistItem = menu.findItem(R.id.addToPlaylist);
		MenuItem carModeItem = menu.findItem(R.id.carMode);
		MenuItem searchItem = menu.findItem(R.id.search);
		MenuItem shuffleItem = menu.findItem(R.id.shuffle);
		MenuItem metaSortItem = menu.findItem(R.id.metasort);
		MenuItem loopItem = menu.findItem(R.id.loop);
		MenuItem savePosItem = menu.findItem(R.id.savePosition);
		MenuItem equalizerItem = menu.findItem(R.id.equalizer);
		MenuItem autoPauseItem = menu.findItem(R.id.autoPause);
		MenuItem settingsItem = menu.findItem(R.id.settings);
		MenuItem reloadItem = menu.findItem(R.id.reload);
		MenuItem exitItem = menu.findItem(R.id.exit);
		if (this.playbackBinder == null || !this.playbackBinder.isPlaying()) {
			playPauseItem.setTitle(R.string.play);
			playPauseItem.setIcon(android.R.drawable.ic_media_play);
			this.playPauseButton.setImageResource(android.R.drawable.ic_media_play);
		} else {
			playPauseItem.setTitle(R.string.pause);
			playPauseItem.setIcon(android.R.drawable.ic_media_pause);
			this.playPauseButton.setImageResource(android.R.drawable.ic_media_pause);
		}
		// With the car panel out, prev and next become rewind and fast-forward, matching
		// onOptionsItemSelected, and play/pause is hidden because the panel has its own button.
		prevItem.setIcon(carModeShown ? android.R.drawable.ic_media_rew : android.R.drawable.ic_media_previous);
		prevItem.setTitle(carModeShown ? R.string.rewind : R.string.prev);
		nextItem.setIcon(carModeShown ? android.R.drawable.ic_media_ff : android.R.drawable.ic_media_next);
		nextItem.setTitle(carModeShown ? R.string.fastForward : R.string.next);
		playPauseItem.setVisible(!carModeShown);
		if (this.playbackBinder == null || !this.playbackBinder.isPaused()) {
			savePosItem.setTitle(R.string.savePosition);
		} else {
			savePosItem.setTitle(R.string.deletePosition);
		}
		loopItem.setChecked(this.playbackBinder != null ? this.playbackBinder.isRepeating() : false);
		metaSortItem.setChecked(this.prefs.getBoolean(scopedPrefKey("metasort"), false));
		// Paste needs both a clipboard and a current file as its target; clear-paste only needs
		// the clipboard.
		pasteItem.setVisible(clipboard != null && this.currentFile != null);
		clearPasteItem.setVisible(clipboard != null);
		// Visibility of most items comes from "has" preferences, whose changes trigger this method
		// through onSharedPreferenceChanged.
		searchItem.setVisible(this.prefs.getBoolean("hasSearch", true));
		shuffleItem.setVisible(this.prefs.getBoolean("hasShuffle", true));
		metaSortItem.setVisible(this.currentFile != null && this.currentFile.isDirectory() && this.prefs.getBoolean("hasMetasort", false));
		loopItem.setVisible(this.prefs.getBoolean("hasLoop", true));
		savePosItem.setVisible(this.prefs.getBoolean("hasSavePosition", false));
		equalizerItem.setVisible(this.prefs.getBoolean("hasEqualizer", false));
		autoPauseItem.setVisible(this.prefs.getBoolean("hasAutoPause", false));
		reloadItem.setVisible(this.prefs.getBoolean("hasReload", true) && this.currentFile != null);
		carModeItem.setVisible(this.prefs.getBoolean("hasCarMode", false));
		exitItem.setVisible(this.prefs.getBoolean("hasExit", false));
		// The equalizer lookup runs on each menu preparation, so the item follows the apps
		// currently installed.
		if (findEqualizerIntent() == null) {
			equalizerItem.setEnabled(false);
		}
		if (Build.VERSION.SDK_INT <= 9) {
			metaSortItem.setEnabled(false);
		}
		// Directories and file-less playlists offer creating a playlist; an open m3u offers adding
		// a file to it.
		if (this.currentFile == null || this.currentFile.isDirectory()) {
			createPlaylistItem.setVisible(this.prefs.getBoolean("hasCreatePlaylist", false));
			addToPlaylistItem.setVisible(false);
		} else {
			createPlaylistItem.setVisible(false);
			addToPlaylistItem.setVisible(true);
		}
		Log.d("ZenroLorMusic", "preparing options menu");
		super.onPrepareOptionsMenu(menu);
		return true;
	}

	/**
	 * updateProgress() also fires this callback. Only user drags (fromUser) send a SEEK to the
	 * service, which avoids echoing position updates back to it.
	 */
	@Override
	public void onProgressChanged(SeekBar seek, int pos, boolean fromUser) {
		updateProgress(pos, seek.getMax());
		if (fromUser) {
			Log.d("ZenroLorMusic", "OpenActivity.onProgressChanged():".concat(String.valueOf(pos)));
			Intent intent = buildServiceIntent("com.zenrolor.music.action.SEEK");
			intent.putExtra("com.zenrolor.music.extra.POS", pos);
			startService(intent);
		}
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// onStop restored the plain background and freed the album-art bitmap, so the art is
		// loaded again here.
		setupAlbumArt();
	}

	@Override
	public void onResume() {
		// The binder is nulled in onPause, so in practice every resume binds again.
		if (this.playbackBinder == null) {
			// BIND_AUTO_CREATE starts the service if needed.
			bindService(new Intent(getApplicationContext(), PlaybackService.class), this, BIND_AUTO_CREATE | BIND_WAIVE_PRIORITY);
		}
		super.onResume();
		// Registration is paired with the unregister call in onPause.
		this.prefs.registerOnSharedPreferenceChangeListener(this);
		if (this.listAdapter != null) {
			this.listAdapter.onVisible();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The keys match those onCreate restores. A directory or m3u path is stored, or, with no
		// file, the playlist's encoded URIs.
		if (this.currentFile != null) {
			if (this.currentFile.isDirectory()) {
				outState.putString("skysparkDirectory", this.currentFile.toString());
			} else {
				outState.putString("skysparkM3U", this.currentFile.toString());
			}
		} else if (this.currentPlaylist != null) {
			outState.putStringArray("skysparkPlaylist", this.currentPlaylist.getEncodedUris());
		}
		// isCarModeShown is true only at margin 0, so a half-dragged panel is saved as closed.
		outState.putBoolean("skysparkCarMode", isCarModeShown());
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		Log.d("ZenroLorMusic", "OpenActivity.onServiceConnected()");
		// The binder is stored before anything else, since setupAlbumArt, addNowPlayingCrumb and
		// playPending all read it.
		this.playbackBinder = (PlaybackBinder) service;
		// For a shown directory, album art is left as it is here.
		if (this.currentFile == null || !this.currentFile.isDirectory()) {
			setupAlbumArt();
		}
		addNowPlayingCrumb();
		// A Now Playing request waits for the connection, because only the binder knows the
		// current playlist.
		if (this.nowPlayingRequested) {
			showPlaylist(this.playbackBinder.getPlaylist());
			this.nowPlayingRequested = false;
		}
		playPending();
		this.playbackBinder.addPlaylistChangedListener(this);
		this.playbackBinder.addStartedPlayingListener(this);
		this.playbackBinder.addPositionListener(this);
		this.playbackBinder.addPauseListener(this);
		this.playbackBinder.addLoopChangedListener(this);
		// The title, progress and menu are filled from the service's current state, so a returning
		// user sees them at once instead of after the next callback.
		onUriSelected(this.playbackBinder.getCurrentUri(), this.playbackBinder.getDuration());
		updateProgress(this.playbackBinder.getCurrentPosition(), this.playbackBinder.getDuration());
		invalidateOptionsMenu();
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		Log.d("ZenroLorMusic", "OpenActivity.onServiceDisconnected()");
		unbindPlayback();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Only keys that start with "has" change item visibility, so other preference changes
		// leave the menu alone.
		if (key.startsWith("has")) {
			invalidateOptionsMenu();
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar arg0) {
	}

	@Override
	public void onStop() {
		super.onStop();
		// Puts the plain background back and frees the album-art bitmap while the activity is not
		// visible.
		restoreBackground();
	}

	@Override
	public void onStopTrackingTouch(SeekBar arg0) {
	}

	// Drags the car mode panel in from the right edge; on release it snaps open or closed.
	@Override
	public boolean onTouch(View arg0, MotionEvent ev) {
		boolean newState = false;
		Display d = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		d.getMetrics(metrics);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.carModePanel.getLayoutParams();
		int carModeMaxWidth = MusicUtils.toPixels(200, metrics.densityDpi);
		int carModeMaxWidthPull = MusicUtils.toPixels(100, metrics.densityDpi);
		int carModeMinWidth = MusicUtils.toPixels(15, metrics.densityDpi);
		int action = ev.getActionMasked();
		Log.d("ZenroLorMusic", "OpenActivity.onTouch(): ev.getActionMasked() == " + action);
		if (action == MotionEvent.ACTION_MOVE) {
			// newDx is the finger's distance from the right edge minus the panel width. Suppose
			// toPixels gives 400 for the width and 30 for the tab, on a 1080-pixel display: a
			// finger at x = 980 gives 100 - 400 = -300, which lies inside the clamp range [-370,
			// 0].
			int newDx = (d.getWidth() - ((int) ev.getRawX())) - carModeMaxWidth;
			Log.d("ZenroLorMusic", "OpenActivity.onTouch(): ev.ACTION_MOVE: " + newDx);
			if (newDx > 0) {
				newDx = 0;
			} else if (newDx < (carModeMaxWidth - carModeMinWidth) * -1) {
				newDx = (carModeMaxWidth - carModeMinWidth) * -1;
			}
			lp.rightMargin = newDx;
			this.carModePanel.setLayoutParams(lp);
			MusicUtils.setViewAlpha(this.carModePanel, 1.0f);
			this.carModePanel.requestLayout();
			this.carModeCover.setVisibility(View.VISIBLE);
			// The cover fades in as the panel opens: 0.75 times (1 - |newDx| / width). At -300 of
			// 400 that is 0.1875; fully open it is 0.75.
			MusicUtils.setViewAlpha(this.carModeCover, (1.0f - (-1.0f * ((float) (((double) newDx) / carModeMaxWidth)))) * 0.75f);
		} else if (action == MotionEvent.ACTION_UP) {
			Log.d("ZenroLorMusic", new StringBuilder("OpenActivity.onTouch(): ev.ACTION_UP: ").append(lp.rightMargin > carModeMaxWidthPull * -1).toString());
			// On release the panel snaps open if less than half of it, 100 of 200 units, is
			// hidden. For example -150 > -200 opens, and -250 closes.
			if (lp.rightMargin > carModeMaxWidthPull * -1) {
				newState = true;
			}
			toggleCarMode(newState);
		}
		// Every event is consumed so the panel keeps receiving the drag's move and up events.
		return true;
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		if (playlistCache != null) {
			if (playlistCache.size() == 0) {
				playlistCache = null;
				Log.d("ZenroLorMusic", "onTrimMemory(): Threw out the empty husk of a playlist charity.");
			} else if (level >= TRIM_MEMORY_COMPLETE) {
				playlistCache = null;
				Log.d("ZenroLorMusic", "onTrimMemory(): Throwing out the playlist charity.");
			} else {
				// Between the platform levels, the cache is trimmed to cacheSize / level. With
				// cacheSize 50, level 5 keeps 10, level 10 keeps 5 and level 15 keeps 3, since
				// 3.33 is truncated. Level 80 (TRIM_MEMORY_COMPLETE) or higher drops the cache
				// entirely.
				playlistCache.trimTo((int) (((double) cacheSize) / ((double) level)));
				Log.d("ZenroLorMusic", "onTrimMemory(): Trimmed playlist charity to: " + ((int) (((double) cacheSize) / ((double) level))));
				if (playlistCache.size() == 0) {
					playlistCache = null;
					Log.d("ZenroLorMusic", "onTrimMemory(): Threw out the empty husk of a playlist charity.");
				}
			}
		}
		if (layoutBank != null) {
			if (layoutBank.size() == 0) {
				layoutBank = null;
				Log.d("ZenroLorMusic", "onTrimMemory(): Threw out the empty husk of a layout blood bank.");
			} else if (level >= TRIM_MEMORY_MODERATE) {
				layoutBank = null;
				Log.d("ZenroLorMusic", "onTrimMemory(): Throwing out the layout blood bank.");
			} else {
				// Lower levels remove layouts from the end of the bank. Level 15 or more removes
				// one, and level 5 or more removes another if any remain. Level 15, 20 or 40 can
				// therefore remove two layouts and level 10 removes one.
				if (level >= TRIM_MEMORY_RUNNING_CRITICAL) {
					layoutBank.remove(layoutBank.size() - 1);
					Log.d("ZenroLorMusic", "onTrimMemory(): Throwing out a layout [level>=15].");
				}
				if (layoutBank.size() > 0 && level >= TRIM_MEMORY_RUNNING_MODERATE) {
					layoutBank.remove(layoutBank.size() - 1);
					Log.d("ZenroLorMusic", "onTrimMemory(): Throwing out a layout [level>=5].");
				}
				// An empty bank is set to null so the next onDestroy creates a new one.
				if (layoutBank.size() == 0) {
					layoutBank = null;
					Log.d("ZenroLorMusic", "onTrimMemory(): We threw out the whole layout blood bank; just threw out the empty husk, too.");
				}
			}
		}
	}
}
