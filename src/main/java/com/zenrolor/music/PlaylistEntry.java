/*
 * FileEntry and FileDescriptorEntry each return null from the getter they don't back.
 */
package com.zenrolor.music;

import java.io.File;
import java.io.FileDescriptor;

interface PlaylistEntry {

    public File getFile();

    public FileDescriptor getDescriptor();

    public String getName();
}
