/*
 * Entry backed by an open descriptor, not a path; its null getFile makes filterPlayable keep it by
 * the descriptor check and saveM3U skip it.
 */
package com.zenrolor.music;

import java.io.File;
import java.io.FileDescriptor;

final class FileDescriptorEntry implements PlaylistEntry {

    private FileDescriptor descriptor;
    private String name;

    public FileDescriptorEntry(FileDescriptor desc, String name) {
        this.descriptor = desc;
        this.name = name;
    }

    public final File getFile() {
        return null;
    }

    public final FileDescriptor getDescriptor() {
        return descriptor;
    }

    public final String getName() {
        return this.name;
    }

    @Override
    public final int hashCode() {
        // Hash comes from the descriptor, giving PlaylistAdapter its item id.
        return this.descriptor.hashCode();
    }

    @Override
    public final String toString() {
        return this.name;
    }
}
