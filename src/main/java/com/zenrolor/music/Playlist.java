package com.zenrolor.music;

import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Playlists are immutable and tell what songs to list.
 */
public final class Playlist {

    SoftReference cachedEntries;

    /**
     * Entries.
     */
    PlaylistEntry[] entries;

    /**
     * Package-private. Factories must set entries, which is null until then.
     */
    Playlist() {
    }

    public static Playlist empty() {
        Playlist p = new Playlist();

        p.entries = new PlaylistEntry[0];
        return p;
    }

    /**
     * Each non-empty line not starting with '#' becomes an entry. A file: URI is turned into its
     * path. A relative path is tried against the M3U's folder, then against basePath, and kept as
     * written if neither exists. A missing absolute path gets basePath prepended with no separator
     * added; for example, base /sdcard and line /Music/a.mp3 give /sdcard/Music/a.mp3. Any
     * exception is rethrown wrapped in an Error.
     */
    private static Playlist parseM3U(File path, File basePath) {
        ArrayList<String> paths = new ArrayList<>();
        String line;
        FileReader fr = null;
        BufferedReader r;

        try {
            File parentPath = path.getParentFile();
            fr = new FileReader(path);
            r = new BufferedReader(fr);

            for (; (line = r.readLine()) != null;) {
                Log.d("ZenroLorMusic",
                    "Playlist.fromM3U: line=" + line);
                if (!line.startsWith("#") &&
                    line.length() != 0) {

                    if (line.startsWith("file:/")) {
                        line = Uri.parse(line).getPath();
                    }

                    if (!line.startsWith("/")) {
                        // try parent path (paths relative to the M3U file).
                        File f = new File(parentPath, line);
                        if (f.exists()) {
                            line = f.getPath();
                        } else {
                            // try base path.
                            f = new File(basePath, line);
                            if (f.exists()) {
                                line = f.getPath();
                            }
                        }
                    } else if (!new File(line).exists()) {
                        // try base path (paths relative to the media base path).
                        line = basePath + line;
                    }

                    paths.add(line);
                }
            }

            Log.d("ZenroLorMusic",
                "Playlist.fromM3U: paths.size()=" + paths.size());
            fr.close();
            r.close();
            // Paths are not checked again here, so missing files still become entries.
            return Playlist.fromUris(paths.toArray(
                new String[paths.size()]));
        } catch (Exception e) {
            Log.d("ZenroLorMusic",
                "Playlist.fromM3U: e=" + e);
            try {
                if (fr != null) fr.close();
            } catch (IOException closing) {
            }
            throw new Error(e);
        }
    }

    public static Playlist fromM3UPath(File m3u, String base) {
        return parseM3U(m3u, new File(base));
    }

    static Playlist fromEntries(PlaylistEntry[] entries) {
        Playlist result = new Playlist();

        result.entries = entries;
        return result;
    }

    /**
     * Create a playlist that plays specified files.
     *
     * @param files files to play
     * @return playlist
     */
    public static Playlist fromFiles(File[] files) {
        // Builds one FileEntry per file, keeping order and duplicates.
        PlaylistEntry[] l = new PlaylistEntry[files.length];

        for (int i = 0; i != files.length; i = i + 1) {
            l[i] = new FileEntry(files[i]);
        }

        return fromEntries(l);
    }

    /**
     * Create a playlist from an array of file: URIs.
     *
     * @param uris URIs
     * @return a playlist referencing the files
     */
    public static Playlist fromEncodedUris(String[] uris) {
        // strip file: prefix
        PlaylistEntry[] entries = new PlaylistEntry[uris.length];
        int i;
        for (i = 0; i != entries.length; i = i + 1) {
            // substring(5) drops "file:", so every string must hold at least 5 characters. For
            // example, "file:/a%20b.mp3" gives "/a%20b.mp3", which decodes to "/a b.mp3".
            entries[i] =
                new FileEntry(new File(Uri.decode(uris[i].substring(5))));
        }

        return fromEntries(entries);
    }

    /**
     * Create a sorted playlist of the playable entries among the given files.
     *
     * @param files files to include in the playlist
     * @return resulting playlist
     */
    public static Playlist fromExistingFiles(File[] files) {
        // Sorting comes before filtering, so the playable entries stay in name order.
        MusicUtils.sortByName(files);
        Playlist result = fromFiles(files);
        result.entries = filterPlayable(result.entries);
        return result;
    }

    /**
     * Create a playlist from specified Uris.
     *
     * @param uris URI array
     * @return resulting object
     */
    public static Playlist fromUris(String[] uris) {
        // file: URIs become paths; any other string is used as a plain path.
        PlaylistEntry[] entries = new PlaylistEntry[uris.length];
        int i = 0;

        for (String uri : uris) {
            if (uri.startsWith("file:/")) {
                uri = Uri.parse(uri).getPath();
            }

            entries[i] = new FileEntry(new File(uri));
            i = i + 1;
        }

        return fromEntries(entries);
    }

    /**
     * Counts first, then copies, so the result has the exact size. Entries with a descriptor are
     * always kept. When nothing is dropped, the input array itself is returned.
     */
    private static PlaylistEntry[] filterPlayable(PlaylistEntry[] array) {
        int count = 0, i = 0;
        PlaylistEntry[] result;

        for (PlaylistEntry f : array) {
            if (f.getDescriptor() != null ||
                MusicUtils.isPlayableEntry(f.getFile())) {
                count = count + 1;
            }
        }

        if (count != array.length) {
            result = new PlaylistEntry[count];

            for (PlaylistEntry f : array) {
                if (f.getDescriptor() != null ||
                    MusicUtils.isPlayableEntry(f.getFile())) {
                    result[i] = f;
                    i = i + 1;
                }
            }
        } else
            result = array;
        return result;
    }

    /**
     * Get a copy of the current playlist and remove files with given indices.
     *
     * @param indices specified integer indices
     * @return resulting playlist
     */
    public final Playlist withoutIndices(int[] indices) {
        // indices must be sorted ascending for binarySearch and hold distinct in-range values,
        // since the result size subtracts their count. For example, 5 entries without {1, 3} leave
        // entries 0, 2 and 4.
        int r = 0;
        PlaylistEntry[] result =
            new PlaylistEntry[this.entries.length - indices.length];

        for (int i = 0; i != this.entries.length; i = i + 1) {
            if (Arrays.binarySearch(indices, i) < 0) {
                result[r] = this.entries[i];
                r = r + 1;
            }
        }

        return Playlist.fromEntries(result);
    }

    /**
     * Return a playlist item's path.
     *
     * @param index index to look up
     * @return the corresponding File
     */
    public final File getFile(int index) {
        // Only the upper bound is checked here; a negative index fails at the array access
        // instead.
        if (index >= this.entries.length)
            throw new IndexOutOfBoundsException();
        return this.entries[index].getFile();
    }

    /**
     * Save the entry list as an M3U playlist.
     *
     * @param path the path to save to
     */
    public final void saveM3U(File path)
        throws IOException {
        Log.d("ZenroLorMusic", "toM3U()");

        // The old file is removed before writing. Entries without a file are skipped, and each
        // written line is a file: URI from Uri.fromFile.
        path.delete();

        FileWriter f = new FileWriter(path);
        File e;

        try {
            for (int i = 0; i != this.entries.length; i = i + 1) {
                e = this.entries[i].getFile();

                if (e != null) {
                    Log.d("ZenroLorMusic",
                        "toM3U(): " + e.getPath());
                    f.append(Uri.fromFile(e) + "\n");
                }
            }
        } finally {
            f.close();
        }

        Log.d("ZenroLorMusic", "toM3U(): done");
    }

    /**
     * Compares contents of two playlists.
     *
     * @param right the playlist to compare to
     * @return equality status
     */
    public final boolean contentEquals(Playlist right) {
        // Entries are compared with equals. Neither entry class shown overrides it, so matching
        // needs the same entry objects, not just the same paths. right must be non-null.
        return this == right ||
            Arrays.equals(this.entries, right.entries);
    }

    /**
     * Returns a new playlist with the file appended; this one is left unchanged.
     */
    public final Playlist withFile(File file) {
        PlaylistEntry[] r = new PlaylistEntry[this.entries.length + 1];
        System.arraycopy(this.entries, 0, r, 0, this.entries.length);
        r[this.entries.length] = new FileEntry(file);
        return fromEntries(r);
    }

    /**
     * Return a playlist item's name.
     *
     * @param index index to look up
     * @return the corresponding String
     */
    public final String getName(int index) {
        if (index >= this.entries.length)
            throw new IndexOutOfBoundsException();
        return this.entries[index].getName();
    }

    public final File[] getFiles() {
        File[] result = new File[this.entries.length];
        int i;

        for (i = 0; i != this.entries.length; i = i + 1) {
            result[i] = this.entries[i].getFile();
        }

        return result;
    }

    public final Uri getUri(int index) {
        // The path is getName: the file path for file entries, the stored name for descriptor
        // entries.
        return new Uri.Builder().scheme("file").path(
            this.getName(index)).build();
    }

    /**
     * Return encoded file: URIs for all entries.
     *
     * @return an array of strings for each entry
     */
    public final String[] getEncodedUris() {
        String[] result = new String[this.entries.length];
        int i;
        for (i = 0; i != result.length; i = i + 1) {
            result[i] = this.getEncodedUri(i);
        }
        return result;
    }

    /**
     * Return a shuffled copy of the playlist.
     *
     * @return the new, shuffled playlist
     */
    public final Playlist shuffled() {
        PlaylistEntry[] l = new PlaylistEntry[this.entries.length];
        // The copy keeps this playlist's order untouched; Arrays.asList writes the shuffle through
        // to l.
        System.arraycopy(this.entries, 0, l, 0, l.length);
        Collections.shuffle(Arrays.asList(l));

        return Playlist.fromEntries(l);
    }

    public final String getEncodedUri(int index) {
        // "/" is left unencoded so separators survive. For example, "/a b.mp3" gives
        // "file:/a%20b.mp3", which fromEncodedUris reads back.
        return "file:".concat(Uri.encode(this.getName(index), "/"));
    }

    /**
     * Get a copy of the current playlist containing just files that exist.
     *
     * @return new playlist
     */
    public final Playlist withExistingFiles() {
        // Returns this playlist itself when every file passes. Otherwise the entries are rebuilt
        // as FileEntry objects.
        Playlist result = this;
        File[] source = this.getFiles();
        int c = 0, i = 0;

        for (File f : source) {
            if (MusicUtils.isAudioFile(f))
                c = c + 1;
        }

        if (c != source.length) {
            File[] array = new File[c];

            for (File f : source) {
                if (MusicUtils.isAudioFile(f)) {
                    array[i] = f;
                    i = i + 1;
                }
            }

            result = fromFiles(array);
        }

        return result;
    }

    /**
     * Returns a stringified version of the entry at the given index.
     *
     * @param index position to look up
     * @return the desired string
     */
    public final String getEntryString(int index) {
        // No bounds check; an out-of-range index throws from the array access.
        return this.entries[index].toString();
    }

    /**
     * Makes a new playlist containing only the playable entries of this one.
     *
     * @return a whole new Playlist
     */
    public final Playlist withPlayableEntries() {
        // filterPlayable may hand back the same array, so the copy can share it with this
        // playlist.
        return fromEntries(filterPlayable(this.entries));
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(this.entries);
    }

    @Override
    public final String toString() {
        return Arrays.toString(this.entries);
    }
}
