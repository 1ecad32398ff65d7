package com.zenrolor.music;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

/**
 * Generates playlist views specifically for the activity that plays them.
 */
public final class PlaylistAdapter
    extends BaseAdapter
    implements ServiceConnection,
    SharedPreferences.OnSharedPreferenceChangeListener,
    PlaylistChangedListener {

    /**
     * Enclosing activity.
     */
    private Activity activity;

    /**
     * Playlist to display.
     */
    private Playlist playlist;

    /**
     * Set to true while bound to the playback service.
     */
    private boolean bound;

    /**
     * Last known playing file's Uri.
     */
    private Uri currentUri;

    /**
     * Set to true while the enclosing view is visible.
     */
    private boolean visible;

    /**
     * Number of registered data set observers.
     */
    private int observerCount;

    /**
     * Playback service.
     */
    private PlaybackBinder playbackBinder;

    /**
     * Preferences.
     */
    private SharedPreferences preferences;

    /**
     * Pad all entry texts.
     */
    private int padding;

    /**
     * Starts unbound and invisible. Binding begins only once the view is visible and has an
     * observer.
     */
    public PlaylistAdapter(Activity activity, Playlist playlist) {
        super();

        this.activity = activity;
        this.playlist = playlist;
        this.observerCount = 0;
        this.preferences =
            PreferenceManager.getDefaultSharedPreferences(
                this.activity.getBaseContext());
        Display display = this.activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics m = new DisplayMetrics();

        display.getMetrics(m);
        // 13 units converted with the display density, used as padding on all four sides.
        this.padding = MusicUtils.toPixels(13, m.densityDpi);

        this.bound = false;
        this.visible = false;
    }

    /**
     * Binds only while visible and observed; every change to either calls this. The preference
     * listener is registered and dropped together with the binding.
     */
    private void updateBinding() {
        if (this.observerCount > 0 && this.visible) {
            // Register
            if (!this.bound) {
                this.preferences.registerOnSharedPreferenceChangeListener(this);
                this.notifyDataSetChanged();
                this.activity.bindService(new Intent(this.activity,
                        PlaybackService.class),
                    this,
                    Context.BIND_AUTO_CREATE | Context.BIND_WAIVE_PRIORITY);
                // bound is set before the connection arrives, so onServiceConnected can drop a
                // connection that is no longer wanted.
                this.bound = true;
            }
        } else {
            // Unregister
            if (this.bound) {
                this.preferences.unregisterOnSharedPreferenceChangeListener(this);
                // unbindService runs only once the binder has arrived. If unbinding comes first,
                // onServiceConnected releases the connection instead.
                if (this.playbackBinder != null) {
                    this.activity.unbindService(this);
                    this.playbackBinder.removePlaylistChangedListener(this);
                    this.playbackBinder = null;
                }
                this.bound = false;
            }
        }
    }

    /**
     * Called by the enclosing view when it lets the user see and use the contents of this view.
     */
    public final void onVisible() {
        Log.d("ZenroLorMusic", "PlaylistAdapter.onVisible()");

        this.visible = true;
        updateBinding();
    }

    @Override
    public final void onUriSelected(Uri uri, int duration) {
        this.currentUri = uri;
        this.notifyDataSetChanged();
    }

    /**
     * Called by the enclosing view when it hides this to the user.
     */
    public final void onInvisible() {
        Log.d("ZenroLorMusic", "PlaylistAdapter.onInvisible()");

        this.visible = false;
        updateBinding();
    }

    @Override
    public final int getCount() {
        return this.playlist.entries.length;
    }

    /**
     * @param pos index to look up
     * @return File found at position
     */
    @Override
    public final Object getItem(int pos) {
        return this.playlist.getFile(pos);
    }

    @Override
    public final long getItemId(int position) {
        // The ID is the entry hash, so entries for the same path share an ID.
        return this.playlist.entries[position].hashCode();
    }

    @Override
    public final int getItemViewType(int position) {
        return 0;
    }

    /**
     * Creates views for displaying the playlist.
     *
     * @param position item position
     * @param view existing entry for recycling
     * @param parent the invoking ListView
     * @return a new view object able to display the entry
     */
    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        CheckedTextView sv;

        // Tag 214687 marks views built here; recycled views with any other Integer tag are
        // replaced.
        if (view == null ||
            ((Integer) view.getTag()).intValue() != 214687) {
            sv = new CheckedTextView(this.activity);
            sv.setTag(Integer.valueOf(214687));
            sv.setPadding(this.padding, this.padding, this.padding, this.padding);
            sv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            sv.setBackgroundResource(R.drawable.itembg);
        } else
            sv = (CheckedTextView) view;

        sv.setText(this.playlist.getEntryString(position));

        // Directory colouring takes precedence over the current-entry highlight. The preference
        // defaults to true.
        if (this.playlist.getFile(position) != null &&
            this.playlist.getFile(
                position).isDirectory() &&
            this.preferences.getBoolean("whiteDirectories", true)) {
            sv.setTextColor(this.activity.getResources().getColorStateList(
                R.color.list_item_text_directory));
        } else if (this.currentUri != null &&
            this.playlist.getUri(position) != null &&
            this.currentUri.equals(this.playlist.getUri(position))) {
            sv.setTextColor(this.activity.getResources().getColorStateList(
                R.color.holo_blue_light));
        } else {
            sv.setTextColor(this.activity.getResources().getColorStateList(
                R.color.list_item_text));
        }

        return sv;
    }

    @Override
    public final int getViewTypeCount() {
        return 1;
    }

    @Override
    public final boolean hasStableIds() {
        return true;
    }

    /**
     * Checks if this object has no audio files to display.
     *
     * @return true if there's nothing on the list
     */
    @Override
    public final boolean isEmpty() {
        return this.playlist.entries.length == 0;
    }

    /**
     * Once the service connects, tell it to listen to us.
     *
     * @param name component name
     * @param binder service binder
     */
    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // A connection that arrives after the adapter became unbound is released at once.
        if (!this.bound) {
            this.activity.unbindService(this);
        } else {
            this.playbackBinder = (PlaybackBinder) binder;
            this.playbackBinder.addPlaylistChangedListener(this);
            // Reads the current state once, since no broadcast may come until the next change.
            this.onUriSelected(
                this.playbackBinder.getCurrentUri(),
                this.playbackBinder.getDuration());
        }
    }

    /**
     * Disconnect listeners.
     *
     * @param name component name
     */
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        if (this.playbackBinder != null) {
            this.playbackBinder.removePlaylistChangedListener(this);
            this.playbackBinder = null;
        }
    }

    /**
     * Redraws the list when the directory coloring preference changes.
     *
     * @param pref preferences object
     * @param key key that may have changed its value
     */
    @Override
    public final void onSharedPreferenceChanged(SharedPreferences pref,
        String key) {
        if (key.equals("whiteDirectories")) {
            this.notifyDataSetChanged();
        }
    }

    @Override
    public final void registerDataSetObserver(DataSetObserver obs) {
        Log.d("ZenroLorMusic",
            "PlaylistAdapter.registerDataSetObserver()");

        super.registerDataSetObserver(obs);
        // The count must rise and fall with each observer for updateBinding to decide correctly.
        this.observerCount = this.observerCount + 1;
        this.updateBinding();
    }

    @Override
    public final void unregisterDataSetObserver(DataSetObserver obs) {
        Log.d("ZenroLorMusic",
            "PlaylistAdapter.unregisterDataSetObserver()");

        super.unregisterDataSetObserver(obs);
        this.observerCount = this.observerCount - 1;
        this.updateBinding();
    }
}
