// Stand-in for the a7zip archive library (no registry serves it): an archive file opened for random access.
package com.hippo.a7zip;

import java.io.File;
import java.io.IOException;

public class FileSeekableInputStream {
    private final File file;

    public FileSeekableInputStream(File file) throws IOException {
        if (!file.isFile()) {
            throw new IOException("Not a file: " + file);
        }
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
