// Stand-in for the a7zip archive library (no registry serves it): reads zip and 7z archives by
// handing on to Apache Commons Compress. Zip entry names are decoded with the charset given at
// open time, or byte for byte (ISO-8859-1) when none is given; names flagged UTF-8 stay UTF-8.
package com.hippo.a7zip;

import org.apache.commons.compress.PasswordRequiredException;
import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads only zip and 7z files, where the library, a binding to 7-Zip, also opens other formats
 * such as RAR. A zip file stays open until close. A 7z file is opened again for each extraction.
 */
public class InArchive implements Closeable {
    /** Finds the other volumes of a split archive. */
    public interface OpenVolumeCallback {
        File getVolume(String name);
    }

    /** Looks for the other volumes in one folder. */
    public static class OpenVolumeInDirCallback implements OpenVolumeCallback {
        private final File dir;

        public OpenVolumeInDirCallback(File dir) {
            this.dir = dir;
        }

        @Override
        public File getVolume(String name) {
            File volume = new File(dir, name);
            return volume.isFile() ? volume : null;
        }
    }

    private static final byte[] SEVEN_Z_SIGNATURE = {'7', 'z', (byte) 0xBC, (byte) 0xAF, 0x27, 0x1C};

    private final File file;
    private final String password;
    private ZipFile zip;
    private List<ZipArchiveEntry> zipEntries;
    private List<SevenZArchiveEntry> sevenZEntries;

    private InArchive(File file, Charset charset, String password) throws IOException {
        this.file = file;
        this.password = password;
        if (isSevenZ(file)) {
            SevenZFile sevenZ = openSevenZ(password);
            try {
                sevenZEntries = new ArrayList<SevenZArchiveEntry>();
                for (SevenZArchiveEntry entry : sevenZ.getEntries()) {
                    sevenZEntries.add(entry);
                }
            } finally {
                sevenZ.close();
            }
        } else {
            zip = ZipFile.builder().setFile(file)
                    .setCharset(charset != null ? charset : StandardCharsets.ISO_8859_1).get();
            zipEntries = Collections.list(zip.getEntriesInPhysicalOrder());
        }
    }

    public static InArchive open(File file) throws IOException {
        return new InArchive(file, null, null);
    }

    /**
     * name and callback are ignored, so the other volumes of a split archive are never opened. The
     * library instead asks the callback for them.
     */
    public static InArchive open(FileSeekableInputStream in, Charset charset, String password, String name,
                                 OpenVolumeCallback callback) throws IOException {
        return new InArchive(in.getFile(), charset, password);
    }

    private static boolean isSevenZ(File file) throws IOException {
        byte[] head = new byte[SEVEN_Z_SIGNATURE.length];
        InputStream in = new FileInputStream(file);
        try {
            int read = 0;
            while (read < head.length) {
                int n = in.read(head, read, head.length - read);
                if (n < 0) {
                    return false;
                }
                read += n;
            }
        } finally {
            in.close();
        }
        for (int i = 0; i < head.length; i++) {
            if (head[i] != SEVEN_Z_SIGNATURE[i]) {
                return false;
            }
        }
        return true;
    }

    private SevenZFile openSevenZ(String password) throws IOException {
        SevenZFile.Builder builder = SevenZFile.builder().setFile(file);
        if (password != null) {
            builder.setPassword(password.toCharArray());
        }
        try {
            return builder.get();
        } catch (PasswordRequiredException e) {
            throw new PasswordException(e.getMessage());
        }
    }

    public int getNumberOfEntries() {
        return zip != null ? zipEntries.size() : sevenZEntries.size();
    }

    /** A folder's path comes without the trailing separator. */
    public String getEntryPath(int index) {
        String path = zip != null ? zipEntries.get(index).getName() : sevenZEntries.get(index).getName();
        return path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    /** Only ENCRYPTED is an archive property; a zip archive as a whole is never encrypted. */
    public boolean getArchiveBooleanProperty(PropID prop) {
        return false;
    }

    public boolean getEntryBooleanProperty(int index, PropID prop) {
        if (zip != null) {
            ZipArchiveEntry entry = zipEntries.get(index);
            if (prop == PropID.IS_DIR) {
                return entry.isDirectory();
            }
            return prop == PropID.ENCRYPTED && entry.getGeneralPurposeBit().usesEncryption();
        }
        SevenZArchiveEntry entry = sevenZEntries.get(index);
        if (prop == PropID.IS_DIR) {
            return entry.isDirectory();
        }
        return prop == PropID.ENCRYPTED && isSevenZEncrypted(entry);
    }

    private static boolean isSevenZEncrypted(SevenZArchiveEntry entry) {
        if (entry.getContentMethods() == null) {
            return false;
        }
        for (org.apache.commons.compress.archivers.sevenz.SevenZMethodConfiguration method : entry.getContentMethods()) {
            if (method.getMethod() == org.apache.commons.compress.archivers.sevenz.SevenZMethod.AES256SHA256) {
                return true;
            }
        }
        return false;
    }

    /** M_TIME in milliseconds since 1970, SIZE in bytes of the unpacked entry; -1 when unknown. */
    public long getEntryLongProperty(int index, PropID prop) {
        if (zip != null) {
            ZipArchiveEntry entry = zipEntries.get(index);
            if (prop == PropID.M_TIME) {
                return entry.getTime();
            }
            return prop == PropID.SIZE ? entry.getSize() : -1;
        }
        SevenZArchiveEntry entry = sevenZEntries.get(index);
        if (prop == PropID.M_TIME) {
            return entry.getHasLastModifiedDate() ? entry.getLastModifiedDate().getTime() : -1;
        }
        return prop == PropID.SIZE ? entry.getSize() : -1;
    }

    /**
     * Writes the unpacked entry to out and closes out. Throws PasswordException when the entry is
     * encrypted and the password is missing or cannot open it.
     */
    public void extractEntry(int index, String password, OutputStream out) throws IOException {
        try {
            if (zip != null) {
                ZipArchiveEntry entry = zipEntries.get(index);
                // Every encrypted zip entry fails here, whatever password is given. The library
                // decrypts such an entry when the right password is given.
                if (entry.getGeneralPurposeBit().usesEncryption()) {
                    throw new PasswordException("Encrypted zip entry: " + entry.getName());
                }
                InputStream in = zip.getInputStream(entry);
                try {
                    copy(in, out);
                } finally {
                    in.close();
                }
            } else {
                SevenZFile sevenZ = openSevenZ(password != null ? password : this.password);
                try {
                    String name = sevenZEntries.get(index).getName();
                    SevenZArchiveEntry entry;
                    while ((entry = sevenZ.getNextEntry()) != null) {
                        if (entry.getName().equals(name)) {
                            InputStream in = sevenZ.getInputStream(entry);
                            copy(in, out);
                            break;
                        }
                    }
                } catch (PasswordRequiredException e) {
                    throw new PasswordException(e.getMessage());
                } catch (IOException e) {
                    if (isSevenZEncrypted(sevenZEntries.get(index))) {
                        // A wrong key shows up as corrupt data.
                        throw new PasswordException(e.getMessage());
                    }
                    throw e;
                } finally {
                    sevenZ.close();
                }
            }
        } finally {
            out.close();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }

    @Override
    public void close() throws IOException {
        if (zip != null) {
            zip.close();
        }
    }
}
