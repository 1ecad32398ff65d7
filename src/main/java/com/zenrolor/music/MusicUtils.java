/*
 * Static helpers for the music player: formatting times and numbers, matching audio, image and
 * playlist file names, checking and copying, moving or deleting file trees, sorting files,
 * starting activities with a scale-up animation, and finding album art. Album art comes from image
 * files in a track's folder first and falls back to the picture embedded in the track. Copies use
 * a queue: prepareCopy turns each source into a FileCopyEntry, copyFilesInto expands directories
 * breadth-first, and copyRecursive copies single files. Name checks all go through
 * regionEndsWithIgnoreCase, which compares a case-insensitive suffix.
 */
package com.zenrolor.music;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.LinkedList;

public final class MusicUtils {
	/**
	 * Shared cache for intToBytes, indexed by values 0 to 59; each slot holds a two-digit array
	 * once built. Callers get the cached array itself, so they must not write to it.
	 */
	private static byte[][] numberCache = new byte[60][];
	private static final byte[] digitBytes = new byte[] { (byte) '0', (byte) '1',
			(byte) '2', (byte) '3', (byte) '4', (byte) '5', (byte) '6', (byte) '7',
			(byte) '8', (byte) '9' };
	private static final byte[] trueBytes = new byte[] { (byte) 't', (byte) 'r',
			(byte) 'u', (byte) 'e' };
	private static final byte[] falseBytes = new byte[] { (byte) 'f', (byte) 'a',
			(byte) 'l', (byte) 's', (byte) 'e' };
	/**
	 * One filter instance is shared by every album-art lookup.
	 */
	private static FilenameFilter albumArtFilter = new ImageFilenameFilter();

	/**
	 * Scales density-independent pixels by dpi/160, so 48 at 240 dpi gives 72. If the result
	 * truncates to zero or less, such as with a dpi of 0, the unscaled value is returned.
	 */
	public static int toPixels(int pixels, float screenDpi) {
		int scaled = (int) (pixels * (screenDpi / 160.0));
		if (scaled <= 0)
			return pixels;
		else
			return scaled;
	}

	/**
	 * Counts the entries whose value is true. Keys are read through keyAt, so sparse positions
	 * work. Null or empty input gives 0.
	 */
	public static int countChecked(SparseBooleanArray checked) {
		int selected = 0;
		int i = 0;
		if (checked != null) {
			int size = checked.size();
			if (size != i)
				do {
					boolean flag = checked.get(checked.keyAt(i));
					if (flag)
						selected++;
					i++;
				} while (i != size);
		}
		return selected;
	}

	/**
	 * Gives "mm:ss", or "hh:mm:ss" once there is at least one hour. For example, 3725000 ms is
	 * 3725 s, which is 62 min and 1 h, shown as "01:02:05".
	 */
	public static String formatTime(int milliseconds) {
		int seconds = new Double(Math.floor(milliseconds / 1000)).intValue();
		int minutes = new Double(Math.floor(seconds / 60)).intValue();
		int hours = new Double(Math.floor(minutes / 60)).intValue();
		seconds = seconds % 60;
		minutes = minutes % 60;
		return (hours != 0) ? String.format("%02d:%02d:%02d", hours, minutes, seconds) : String.format("%02d:%02d", minutes, seconds);
	}

	/**
	 * Returns the last path segment, "/" for an empty or root path, and null for a null URI.
	 */
	public static String getFileName(Uri uri) {
		String fileName;
		if (uri == null)
			fileName = null;
		else {
			String path = uri.getPath();
			if (path.equals("/") || path.equals(""))
				fileName = "/";
			else {
				// split drops trailing empty strings, so "/music/" gives "music". "//" splits into
				// nothing at all, so the whole path "//" is returned.
				String[] segments = path.split("/");
				if (segments.length == 0)
					fileName = path;
				else
					fileName = segments[segments.length - 1];
			}
		}
		return fileName;
	}

	/**
	 * Maps an empty name to "/" so a root URI still shows a title; null input is not handled.
	 */
	static String emptyToRoot(String name) {
		if (name.equals(""))
			name = "/";
		return name;
	}

	/**
	 * Joins items with "\n", turning null items into empty strings, so {"a", null, "b"} becomes
	 * "a\n\nb". An empty array gives "".
	 */
	public static String joinLines(Object[] texts) {
		String text;
		int length = texts.length;
		if (length == 0)
			text = "";
		else {
			text = (texts[0] != null) ? texts[0].toString() : "";
			int i = 1;
			do {
				if (i == length)
					break;
				String string = texts[i] != null ? texts[i].toString() : "";
				text = text.concat("\n").concat(string);
				i++;
			} while (true);
		}
		return text;
	}

	/**
	 * Without a view it starts the activity plainly. Below API 16 it also starts plainly.
	 * Otherwise it starts with a scale-up animation from the view's centre. If the intent has no
	 * source bounds, they are first set from the view's drawing rect, and the method calls itself
	 * once more to take the animated branch.
	 */
	public static void startActivityWithAnimation(Context context, Intent intent, View sourceView) {
		if (sourceView == null) {
			context.startActivity(intent);
		} else if (intent.getSourceBounds() != null) {
			if (android.os.Build.VERSION.SDK_INT < 16)
				context.startActivity(intent);
			else {
				// ActivityOptions is looked up reflectively so older platforms still load this class
				try {
					Class optionsClass = Class.forName("android.app.ActivityOptions");
					Method makeScaleUpAnimation = optionsClass.getDeclaredMethod("makeScaleUpAnimation", new Class[] {View.class, int.class, int.class, int.class, int.class});
					// Builds the scale-up options from the view's centre with a zero starting
					// size, then converts them to a Bundle for startActivity(Intent, Bundle).
					Object options = optionsClass.getDeclaredMethod("toBundle").invoke(makeScaleUpAnimation.invoke(null, new Object[] {sourceView, sourceView.getWidth() / 2, sourceView.getHeight() / 2, 0, 0}));
					Method startActivity = Context.class.getDeclaredMethod("startActivity", new Class[] {Intent.class, Class.forName("android.os.Bundle")});
					startActivity.invoke(context, new Object[] {intent, options});
				} catch (Exception e) {
					// Any reflection failure is rethrown as an Error, so the activity does not
					// start silently without it.
					throw new Error(e);
				}
			}
		} else {
			Rect sourceBounds = new Rect();
			sourceView.getDrawingRect(sourceBounds);
			intent.setSourceBounds(sourceBounds);
			startActivityWithAnimation(context, intent, sourceView);
		}
	}

	/**
	 * apply() writes in the background and exists from API 9 on; older platforms fall back to the
	 * blocking commit().
	 */
	public static void applyEditor(SharedPreferences.Editor editor) {
		if (android.os.Build.VERSION.SDK_INT >= 9)
			editor.apply();
		else
			editor.commit();
	}

	/**
	 * From API 11 the whole view fades. Earlier only the background drawable takes the alpha,
	 * scaled to 0 to 255, so 0.5 gives 127. Without a background nothing changes.
	 */
	public static void setViewAlpha(View view, float alpha) {
		if (android.os.Build.VERSION.SDK_INT >= 11)
			view.setAlpha(alpha);
		else {
			Drawable background = view.getBackground();
			if (background != null)
				background.setAlpha((int) (alpha * 255F));
			else
				Log.d("ZenroLorMusic", "setAlpha(): No background, so unable to set alpha on older versions of Android. This might be a problem.");
		}
	}

	/**
	 * Directories are created and their contents copied through copyFilesInto. A file copied onto
	 * itself is skipped. The streams are closed once read() returns no more bytes, or on an error.
	 */
	private static void copyRecursive(File src, File dst) throws IOException {
		if (src.isDirectory()) {
			// Existing files in dst are kept; children are queued through copyFilesInto rather
			// than copied here directly.
			dst.mkdir();
			copyFilesInto(src.listFiles(), dst);
		} else if (!src.equals(dst)) {
			dst.createNewFile();
			try (FileInputStream fis = new FileInputStream(src);
					FileOutputStream fos = new FileOutputStream(dst)) {
				// Copies in 2048-byte chunks until read() returns -1 at end of stream.
				byte[] buf = new byte[2048];
				do {
					int got = fis.read(buf);
					if (got > 0)
						fos.write(buf, 0, got);
					else
						break;
				} while (true);
			}
		}
	}

	/**
	 * Any failure while reading track numbers or sorting by them falls back to sorting by title
	 * with the same retriever. A first entry without tags, such as a folder, fails both reads of
	 * files[0]; the title sort then orders it by name. The retriever is released at the end.
	 */
	public static void sortByTrack(File[] files) {
		MediaMetadataRetriever metadata = new MediaMetadataRetriever();
		try {
			metadata.setDataSource(files[0].getPath());
			metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER);
			Arrays.sort(files, new TrackNumberComparator(metadata));
		} catch (Exception e ) {
			// falls back to title ordering when track numbers can't be read
			try {
				metadata.setDataSource(files[0].getPath());
				metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
			} catch (Exception untagged) {
			}
			Arrays.sort(files, new TitleComparator(metadata));
		} finally {
			try {
				metadata.release();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Copies each source into destination under its own name. Entries are taken from the queue's
	 * head, and a directory adds its children to the tail, so the tree is walked breadth-first
	 * with one queue and no recursion on deep trees.
	 */
	public static void copyFilesInto(File[] sources, File destination) throws IOException {
		LinkedList list = new LinkedList();
		prepareCopy(sources, destination, list);
		while (!list.isEmpty()) {
			Log.d("ZenroLorMusic", "copyFilesInto(): " + list.toString());
			FileCopyEntry fce = (FileCopyEntry)list.poll();
			if (fce.source.isDirectory())
				prepareCopy(fce.source.listFiles(), fce.destination, list);
			else
				copyRecursive(fce.source, fce.destination);
		}
	}

	/**
	 * Makes sure destination is a directory, then enqueues one entry per source, pointing at
	 * destination/name. Calling it with a destination that exists as a plain file deletes that
	 * file before creating the directory.
	 */
	private static void prepareCopy(File[] sources, File destination, LinkedList list) {
		if (!destination.exists()) {
			destination.mkdir();
		}
		if (!destination.isDirectory()) {
			destination.delete();
			destination.mkdir();
		}
		for (int i = 0; i != sources.length; i++) {
			File source = sources[i];
			File dest = new File(destination, source.getName());
			FileCopyEntry fce = new FileCopyEntry(source, dest);
			list.add(fce);
		}
	}

	/**
	 * Shows the directory error toast and always returns false, so callers can assign its result
	 * as their answer.
	 */
	private static boolean showDirectoryError(Context context) {
		Toast.makeText(context, context.getString(R.string.direrror),
				Toast.LENGTH_SHORT).show();
		return false;
	}

	/**
	 * Accepts non-hidden entries that are directories, audio files by name, or playlists ending in
	 * "m3u".
	 */
	public static boolean isPlayableEntry(File entry) {
		boolean isPlayable = false;
		if (!entry.isHidden()) {
	        if (entry.isDirectory())
	            isPlayable = true;
	        else {
                String fileName = entry.getName();
                if (isAudioFileName(fileName))
                    isPlayable = true;
                else if (endsWithIgnoreCase(fileName, "m3u"))
	                isPlayable = true;
	        }
		}
		return isPlayable;
	}

	/**
	 * A directory passes only with an absolute path that exists as a directory and is readable.
	 * Each failed check, and any exception such as a security denial, shows the error toast and
	 * yields false.
	 */
	public static boolean isReadableDirectory(File directory, Context context) {
		boolean isReadableDirectory = false;
		try {
			if (!directory.getPath().startsWith("/"))
				isReadableDirectory = showDirectoryError(context);
			else if (!directory.isDirectory())
				isReadableDirectory = showDirectoryError(context);
			else if (!directory.canRead())
				isReadableDirectory = showDirectoryError(context);
			else
				isReadableDirectory = true;
		} catch (Exception e) {
			isReadableDirectory = showDirectoryError(context);
		}
		return isReadableDirectory;
	}

	/**
	 * A null name fails with the same toast, without building a File.
	 */
	public static boolean isReadableDirectoryPath(String directoryName,
			Context context) {
		boolean isReadableDirectoryPath = false;
		if (directoryName == null)
			isReadableDirectoryPath = showDirectoryError(context);
		else
			isReadableDirectoryPath = isReadableDirectory(new File(directoryName), context);
		return isReadableDirectoryPath;
	}

	public static boolean endsWithIgnoreCase(String string, String end) {
		return regionEndsWithIgnoreCase(string, end, string.length(), end.length());
	}

	/**
	 * Checks whether the l characters ending at index i equal end, ignoring case. It requires i -
	 * l > 0, so the name must be longer than the suffix: "mp3" alone fails, while "a.mp3" passes.
	 * No dot is checked before the suffix.
	 */
	private static boolean regionEndsWithIgnoreCase(String string, String end, int i, int l) {
		boolean endsWith = i - l > 0
				&& string.substring(i - l, i).compareToIgnoreCase(end) == 0;
		return endsWith;
	}

	/**
	 * Writes number as ASCII digits, right-aligned and zero-padded. Values 0 to 59 give a cached
	 * two-byte array, so 7 gives "07". Up to 999999 the caller's buffer is used when it is
	 * null-free and holds at least 6 bytes, and a new 6-byte array otherwise, so 123 gives
	 * "000123". Other values, including negatives, fall back to plain Integer.toString bytes with
	 * no padding.
	 */
	public static byte[] intToBytes(int number, byte[] buffer) {
		byte[] bytes = null;
		if (number >= 0 && number <= 999999)
		{
			if (number < 60)
			{
				bytes = numberCache[number];
				if (bytes != null)
					return bytes;
				bytes = new byte[2];
			}
			else if (buffer == null || buffer.length >= 6)
				bytes = buffer;

			if (bytes == null)
				bytes = new byte[6];

			// Every byte of the target is reset to '0' first, so a reused buffer keeps no digits
			// from an earlier call.
			int length = bytes.length;
			int i = length;
			while (i > 0)
			{
				i--;
				bytes[i] = (byte)'0';
			}
			// Fills from the right: n - 10*j is the last digit, and j drops it. For 123 that
			// writes 3, then 2, then 1.
			i = 1;
			int n = number;
			while (n != 0)
			{
				int j = n / 10;
				bytes[length - i] = digitBytes[n - 10 * j];
				n = j;
				i++;
			}
			if (number < 60)
				numberCache[number] = bytes;
		}
		else
			bytes = Integer.toString(number).getBytes();
		return bytes;
	}

	/**
	 * Returns shared constant arrays; callers must not change them.
	 */
	public static byte[] booleanToBytes(boolean isTrue) {
		return isTrue ? trueBytes : falseBytes;
	}

	/**
	 * Returns a new array of the same component type, rotated right by times; negative values
	 * rotate left. For {a,b,c,d,e}, 2 gives {d,e,a,b,c} and -1 gives {b,c,d,e,a}. An empty array
	 * makes the modulo throw, and that is rethrown as an Error.
	 */
	public static Object[] rotateArray(Object[] array, int times) {
		try {
			int n = array.length;
			Object[] r = (Object[])Array.newInstance(array.getClass().getComponentType(), n);
			times %= n;
			if (times < 0)
				times += n;
			// w is the number of leading items that move right; the last times items wrap to the
			// front.
			int w = n - times;
			System.arraycopy(array, w, r, 0, times);
			System.arraycopy(array, 0, r, times, w);
			return r;
		}
		catch (Exception e) {
			throw new Error(e);
		}
	}

	/**
	 * Uses only the URI's path as a file path; a null URI gives null.
	 */
	public static Bitmap loadAlbumArt(Uri uri) {
		Bitmap albumArt;
		if (uri == null)
			albumArt = null;
		else
			albumArt = findAlbumArt(new File(uri.getPath()));
		return albumArt;
	}

	public static void sortByName(File[] files) {
		Arrays.sort(files, new FileNameComparator());
	}

	/**
	 * Each source is first renamed into destination. When rename fails, for example across file
	 * systems, the source is copied and then deleted.
	 */
	public static void moveFilesInto(File[] sources, File destination) throws IOException {
		int i = 0;
		do {
			if (i == sources.length)
				break;
			File source = sources[i];
			File dest = new File(destination, sources[i].getName());
			if (!source.renameTo(dest)) {
				copyRecursive(source, dest);
				deleteRecursive(source);
			}
			i++;
		} while (true);
	}

	/**
	 * Only visible non-directory files with an audio name pass for a non-null file.
	 */
	public static boolean isAudioFile(File file)
	{
		boolean isAudioFile;
		if (file == null)
			isAudioFile = true;
		else
			isAudioFile = !file.isDirectory() && !file.isHidden()
					&& isAudioFileName(file.getName());
		return isAudioFile;
	}

	/**
	 * Requires at least six characters, then checks each known image extension as a
	 * case-insensitive suffix.
	 */
	public static boolean isImageFileName(String fileName) {
		int i = fileName.length();
		boolean isImageFile = i >= 6
				&& (regionEndsWithIgnoreCase(fileName, "gif", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "ief", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "jpeg", i, 4)
				|| regionEndsWithIgnoreCase(fileName, "jpg", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "jpe", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "pcx", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "png", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "svg", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "svgz", i, 4)
				|| regionEndsWithIgnoreCase(fileName, "tiff", i, 4)
				|| regionEndsWithIgnoreCase(fileName, "tif", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "djvu", i, 4)
				|| regionEndsWithIgnoreCase(fileName, "djv", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "ico", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "wbmp", i, 4)
				|| regionEndsWithIgnoreCase(fileName, "cr2", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "crw", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "ras", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "cdr", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "pat", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "ctd", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "cpt", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "erf", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "art", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "jng", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "bmp", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "nef", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "orf", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "psd", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "pnm", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "pbm", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "pgm", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "ppm", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "rgb", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "xbm", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "xpm", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "xwd", i, 3));
		return isImageFile;
	}

	public static Intent createPickFileIntent(String title) {
		Intent pickIntent = new Intent("org.openintents.action.PICK_FILE");
		pickIntent.putExtra("org.openintents.extra.TITLE", title);
		return pickIntent;
	}

	/**
	 * Deletes children depth-first so each directory is empty when its own delete() runs.
	 */
	public static void deleteRecursive(File file) {
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			for (int i = 0; i != files.length; i++)
				deleteRecursive(files[i]);
		}
		file.delete();
	}

	public static Intent createPickDirectoryIntent(String title) {
		Intent pickIntent = new Intent("org.openintents.action.PICK_DIRECTORY");
		pickIntent.putExtra("org.openintents.extra.TITLE", title);
		return pickIntent;
	}

	/**
	 * Looks in the folder (the file's parent, or the file itself if it is a folder) for image
	 * files and returns the first one that decodes. For a track file with no usable folder image,
	 * it tries the picture embedded in the track. Retriever errors are logged and give null.
	 */
	private static Bitmap findAlbumArt(File file) {
		Bitmap bitmap = null;
		if (file != null) {
			Log.d("ZenroLorMusic", "getAlbumArtFor(): song=" + file.getPath());
			File directory = file.isDirectory() ? file : file.getParentFile();
			// listFiles gives null for a folder that is missing or unreadable: it has no images.
			File images[] = directory != null ? directory.listFiles(albumArtFilter) : null;
			if (images != null) {
				Log.d("ZenroLorMusic", "getAlbumArtFor(): images.length=" + images.length);
				int imagesLength = images.length;
				int index = 0;
				do {
					if (index == imagesLength || bitmap != null)
						break;
					String fileName = images[index].getPath();
					bitmap = BitmapFactory.decodeFile(fileName);
					index++;
				} while (true);
			}
			// directory != file holds only when a track file was given, so folders never reach the
			// embedded-picture step.
			if (bitmap == null && directory != file) {
				try {
					MediaMetadataRetriever mmr = new MediaMetadataRetriever();
					try {
						mmr.setDataSource(file.getPath());
						byte embeddedPic[] = mmr.getEmbeddedPicture();
						if (embeddedPic != null)
							bitmap = BitmapFactory.decodeByteArray(embeddedPic, 0, embeddedPic.length);
					} finally {
						// release() runs even when reading the picture throws, before the outer
						// catch logs the error.
						mmr.release();
					}
				} catch (Throwable t) {
					Log.d("ZenroLorMusic", "getAlbumArtFor(): caught from MediaMetadataRetriever: " + t);
				}
			}
		}
		return bitmap;
	}

	/**
	 * Like isImageFileName, needs six or more characters, then tests a list of audio and
	 * audio-capable container extensions as suffixes.
	 */
	private static boolean isAudioFileName(String fileName) {
		int i = fileName.length();
		boolean isAudioFile = i >= 6
				&& (regionEndsWithIgnoreCase(fileName, "wav", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "flac", i, 4)
				|| regionEndsWithIgnoreCase(fileName, "pac", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "la", i, 2)
				|| regionEndsWithIgnoreCase(fileName, "pcm", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "wma", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "asf", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "aac", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "midi", i, 4)
				|| regionEndsWithIgnoreCase(fileName, "mid", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "brstm", i, 5)
				|| regionEndsWithIgnoreCase(fileName, "ast", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "m4a", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "ape", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "rka", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "shn", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "tta", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "wv", i, 2)
				|| regionEndsWithIgnoreCase(fileName, "aiff", i, 4)
				|| regionEndsWithIgnoreCase(fileName, "aif", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "aifc", i, 4)
				|| regionEndsWithIgnoreCase(fileName, "cda", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "iff", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "3ga", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "aa3", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "aal", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "aax", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "ac3", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "acn", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "amr", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "at3", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "atx", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "au", i, 2)
				|| regionEndsWithIgnoreCase(fileName, "awb", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "dts", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "dtsdh", i, 5)
				|| regionEndsWithIgnoreCase(fileName, "dls", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "dvb", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "eol", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "evb", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "evc", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "evw", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "evw", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "koz", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "l16", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "lbc", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "lvp", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "mlp", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "mp1", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "mp2", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "mp3", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "mpga", i, 4)
				|| regionEndsWithIgnoreCase(fileName, "mxmf", i, 4)
				|| regionEndsWithIgnoreCase(fileName, "oga", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "ogg", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "omg", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "qcp", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "plj", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "pya", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "rip", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "s1m", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "smp", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "smp3", i, 4)
				|| regionEndsWithIgnoreCase(fileName, "smv", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "snd", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "sid", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "psid", i, 4)
				|| regionEndsWithIgnoreCase(fileName, "spx", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "gsm", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "uva", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "uvva", i, 4)
				|| regionEndsWithIgnoreCase(fileName, "vbk", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "m4b", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "ivr", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "3gp", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "3gpp", i, 4)
				|| regionEndsWithIgnoreCase(fileName, "3g2", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "3gpp2", i, 5)
				|| regionEndsWithIgnoreCase(fileName, "mj2", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "mjp2", i, 4)
				|| regionEndsWithIgnoreCase(fileName, "mp4", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "m4p", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "ots", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "swa", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "vox", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "voc", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "dwd", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "smp", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "mpc", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "vqf", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "ra", i, 2)
				|| regionEndsWithIgnoreCase(fileName, "mpg4", i, 4)
				|| regionEndsWithIgnoreCase(fileName, "mpeg", i, 4)
				|| regionEndsWithIgnoreCase(fileName, "mpg", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "ogv", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "mov", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "qt", i, 2)
				|| regionEndsWithIgnoreCase(fileName, "uvh", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "uvvh", i, 4)
				|| regionEndsWithIgnoreCase(fileName, "uvm", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "uvvm", i, 4)
				|| regionEndsWithIgnoreCase(fileName, "uvu", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "uvvu", i, 4)
				|| regionEndsWithIgnoreCase(fileName, "uvp", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "uvvp", i, 4)
				|| regionEndsWithIgnoreCase(fileName, "uvs", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "uvvs", i, 4)
				|| regionEndsWithIgnoreCase(fileName, "uvv", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "uvvv", i, 4)
				|| regionEndsWithIgnoreCase(fileName, "dvb", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "fvt", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "pyv", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "nim", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "smpg", i, 4)
				|| regionEndsWithIgnoreCase(fileName, "s11", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "s14", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "sswf", i, 4)
				|| regionEndsWithIgnoreCase(fileName, "ssw", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "smov", i, 4)
				|| regionEndsWithIgnoreCase(fileName, "smo", i, 3)
				|| regionEndsWithIgnoreCase(fileName, "s1q", i, 3));
		return isAudioFile;
	}
}
