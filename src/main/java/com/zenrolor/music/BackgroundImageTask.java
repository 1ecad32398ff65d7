/*
 * Loads a cover image off the UI thread and shows it as a fading background behind the list.
 * doInBackground picks a URI from the activity's state, then decodes the image and scales it to
 * the width passed to execute. onPostExecute either puts the image on the list header, when
 * favoritesList exists, or layers it into the window background and attaches a scroll listener
 * that fades it. A null bitmap restores the activity's background.
 */
package com.zenrolor.music;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

final class BackgroundImageTask extends AsyncTask<Integer, Void, Bitmap> {
	private DisplayMetrics metrics;
	private int width;
	final OpenActivity activity;

	BackgroundImageTask(OpenActivity activity, DisplayMetrics metrics) {
		this.activity = activity;
		this.metrics = metrics;
	}
	
	// Loads the cover image for the current folder or playing playlist, scaled to the given width.
	private Bitmap decodeScaledBitmap(Integer... integers) {
		Bitmap decoded = null;
		try {
			System.gc();
			Uri uri = null;
			// For a folder, use the first existing playlist entry, or the folder itself when there
			// is none. Otherwise, use the playing URI only if the shown playlist is the one being
			// played.
			if (activity.currentFile != null && activity.currentFile.isDirectory()) {
				Playlist curPl = activity.currentPlaylist.withExistingFiles();
				if (curPl.entries.length != 0) uri = curPl.getUri(0);
				else if (activity.currentFile != null) uri = Uri.fromFile(activity.currentFile);
			} else if (activity.currentPlaylist.contentEquals(activity.playbackBinder.getPlaylist())) {
				uri = activity.playbackBinder.getCurrentUri();
			}
			decoded = MusicUtils.loadAlbumArt(uri);
			if (decoded != null) {
				width = integers[0];
				// With favoritesList present, the width shrinks by 200 converted through toPixels
				// for the screen density.
				if (activity.favoritesList != null) width -= MusicUtils.toPixels(200, metrics.densityDpi);
				// Height keeps the aspect ratio: width 600 on a 300x200 image gives ratio 2.0 and
				// a 600x400 bitmap.
				double aspectRatio = (double)width/decoded.getWidth();
				Bitmap scaled = Bitmap.createScaledBitmap(decoded, width, (int)(aspectRatio*decoded.getHeight()), true);
				// createScaledBitmap may hand back the same bitmap, so the source is recycled only
				// when a new one was made.
				if (decoded != scaled) {
					decoded.recycle();
					decoded = scaled;
				}
			}
		} catch (Throwable e) {
			// Any failure, including running out of memory, gives null, which onPostExecute turns
			// into a background restore.
			decoded = null;
		}
		return decoded;
	}
	
	@Override
	protected final Bitmap doInBackground(Integer... integers) {
		return decodeScaledBitmap(integers);
	}
	
	@Override
	protected final void onPostExecute(Bitmap bitmap) {
		System.gc();
		View contentRoot = activity.getWindow().getDecorView();
		ListAdapter listAdapter = activity.listView.getAdapter();
		// Relies on the adapter being a HeaderViewListAdapter whose position 0 is the header.
		View headerView = ((HeaderViewListAdapter)listAdapter).getView(0, null, activity.listView);
		if (bitmap != null) {
			final BitmapDrawable drawable = new BitmapDrawable(bitmap);
			drawable.setGravity(Gravity.TOP);
			final ObjectAnimator animator = ObjectAnimator.ofInt(drawable, "alpha", 0, 255);
			// The fade-in runs only when the header sits at the top and is visible; otherwise the
			// scroll listener sets the alpha.
			if (headerView.getTop() == 0 && headerView.getVisibility() == View.VISIBLE) {
				drawable.setAlpha(0);
				animator.setDuration(400);
				animator.start();
			}
			if (activity.favoritesList != null) {
				headerView.setBackgroundDrawable(drawable);
				activity.animateHeaderHeight(drawable.getMinimumHeight());
			} else {
				// Header height is the image height in density-independent units minus 48
				// converted through toPixels, but never less than the 25-based top inset.
				int availableHeight = (int)((float)bitmap.getHeight()/metrics.density - MusicUtils.toPixels(48, metrics.densityDpi));
				int topInset = MusicUtils.toPixels(25, metrics.densityDpi);
				final int maxHeight = Math.max(availableHeight, topInset);
				// The original background is kept on the first call only; later calls recycle the
				// previous layered background instead.
				if (activity.savedBackground == null) {
					activity.savedBackground = contentRoot.getBackground();
				} else {
					activity.recycleBackground();
				}
				GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xFF000000, 0x00000000, 0x00000000, 0x00000000});
				// Layers from bottom: saved background, the image inset from the top, then a
				// gradient fading from opaque black to transparent.
				LayerDrawable background = new LayerDrawable(new Drawable[]{activity.savedBackground, drawable, gradientDrawable});
				background.setLayerInset(1, 0, topInset, 0, 0);
				contentRoot.setBackgroundDrawable(background);
				// A zero cache color hint lets the list draw over the layered background without a
				// solid fill while scrolling.
				activity.listView.setCacheColorHint(0);
				activity.listView.setOnScrollListener(new BackgroundFadeScrollListener(this, animator, maxHeight, headerView, drawable));
				activity.animateHeaderHeight(maxHeight);
			}
		} else {
			activity.restoreBackground();
		}
	}
}
