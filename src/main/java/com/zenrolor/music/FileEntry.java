/*
 * Path-backed playlist entry; its null descriptor makes filterPlayable test the file itself with
 * MusicUtils.isPlayableEntry.
 */
package com.zenrolor.music;

import java.io.File;
import java.io.FileDescriptor;

/**
 * File entry intended for use with Playlist.
 */
final class FileEntry implements PlaylistEntry {

    private File file;

    public FileEntry(File file) {
        this.file = file;
    }

    public final File getFile() {
        return this.file;
    }

    public final FileDescriptor getDescriptor() {
        return null;
    }

    public final String getName() {
        // Full path, which Playlist.getUri turns into a file: URI.
        return this.file.getPath();
    }

    @Override
    public final int hashCode() {
        return this.file.hashCode();
    }

    @Override
    public final String toString() {
        // Only the last path component, via MusicUtils.emptyToRoot, for list display.
        return MusicUtils.emptyToRoot(this.file.getName());
    }
}
