/*
 * Runs OpenActivity once on a folder or file, prints what it shows and saves a screenshot. start
 * either opens the path with a VIEW intent or stores it as homeDir for a MAIN intent. It can then
 * tap a row and follow a newly started OpenActivity. It prints the toast if the activity finished,
 * or else the title and rows. screenshot lays out the window's decor view at the display size and
 * renders it to a PNG.
 */
package com.zenrolor.music;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start under Robolectric, not a test: `mvn -q test -Dtest=Start -Dstart=PATH`, with
 * -Dview=true, -Dtap=N and -Dpng=FILE as the README says. Host does Android's part; its media info
 * for the audio files below PATH is the stand-in for the device's decoder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		// Made absolute so getParentFile below has a parent to return for a bare file name.
		File path = new File(System.getProperty("start", "/sdcard/")).getAbsoluteFile();
		Host host = new Host();
		// Media info goes on the folder itself, or on a file's parent folder, with 180000 ms per
		// file.
		Host.addMedia(path.isDirectory() ? path : path.getParentFile(), 180000);
		Intent intent;
		if (Boolean.getBoolean("view")) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(path));
		} else {
			PreferenceManager.getDefaultSharedPreferences(host.app).edit().putString("homeDir", path.getPath()).commit();
			intent = new Intent(Intent.ACTION_MAIN);
		}
		OpenActivity activity = host.open(intent);
		// A tap is honoured only while the activity is still open, and the row is offset by the
		// header count.
		if (!activity.isFinishing() && System.getProperty("tap") != null) {
			int row = Integer.parseInt(System.getProperty("tap"));
			shadowOf(activity.listView).performItemClick(row + activity.listView.getHeaderViewsCount());
			host.deliver();
			Intent next = shadowOf(activity).getNextStartedActivity();
			// Only a started OpenActivity is opened; any other started intent is ignored.
			if (next != null && OpenActivity.class.getName().equals(next.getComponent().getClassName())) {
				activity = host.open(next);
			}
		}
		if (activity.isFinishing()) {
			System.out.println("Finished: " + ShadowToast.getTextOfLatestToast());
			return;
		}
		// In list navigation the action bar shows the navigation list's first row as the title.
		NavigationAdapter navigation = ReflectionHelpers.getField(activity, "navAdapter");
		// When getTitle is null, the navigation adapter's first item is printed instead.
		System.out.println("Title: " + (activity.getTitle() != null ? activity.getTitle() : navigation.getItem(0)));
		for (String row : Host.rows(activity.listView)) {
			System.out.println("  " + row);
		}
		File png = new File(System.getProperty("png", "window.png")).getAbsoluteFile();
		screenshot(activity, png);
		System.out.println("Screenshot: " + png);
	}


	private static void screenshot(OpenActivity activity, File png) throws Exception {
		View decor = activity.getWindow().getDecorView();
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		// draw needs a measured and laid-out view, so both steps use the full display size.
		decor.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
		Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
