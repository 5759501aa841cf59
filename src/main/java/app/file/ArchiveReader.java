/*
 * Opens archive files with a name charset chosen from the first entry, and builds four operations
 * on that: an encryption check, a filtered listing of entries as beans, extraction of every file
 * entry and extraction of one named entry. Each of the four opens its own archive through
 * openArchive and closes it in a finally block, so no archive stays open between calls. The two
 * extract methods report through the returned string: the target path on success, "ErrorPassword"
 * when the library raises PasswordException, and an empty string on any other failure.
 */
package app.file;

import com.BraroTra.ZWCAD.Utilities.ZWString;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileTypeManager;
import com.BraroTra.ZWCAD.Meta.ZWZipFileBean;
import com.hippo.a7zip.FileSeekableInputStream;
import com.hippo.a7zip.InArchive;
import com.hippo.a7zip.PasswordException;
import com.hippo.a7zip.PropID;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ArchiveReader {
    /**
     * One shared instance; the class has no other fields, so calls share no archive state.
     */
    private static final ArchiveReader INSTANCE = new ArchiveReader();

    public static ArchiveReader getInstance() {
        return INSTANCE;
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved before the check.
     * Example: dstDir "/out" and filePath "/out/../etc/x" give target "/etc/x", which does not
     * start with "/out/", so the result is false. Appending the separator keeps "/outside/x" from
     * passing as inside "/out". Canonicalisation can throw IOException, which the callers catch.
     */
    private static boolean isInsideDir(String dstDir, String filePath) throws IOException {
        String base = new File(dstDir).getCanonicalPath();
        String target = new File(filePath).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }

    /**
     * When the archive has entries it is opened twice: the first open only reads the first entry's
     * path, and the second reopens with the chosen charset. An archive with no entries is returned
     * from the first open. Exceptions are printed and the current reference is returned, which may
     * be null.
     */
    private InArchive openArchive(String zipPath) {
        File zipfile = new File(zipPath);

        InArchive archive = null;

        try {
            archive = InArchive.open(zipfile);

            // GBK is used for entry names unless the first name looks like UTF-8.
            Charset defaultCharset = Charset.forName("GBK");
            if (archive.getNumberOfEntries() > 0) {
                String name = archive.getEntryPath(0);
                byte[] bytes = new byte[name.length()];

                // Each char is narrowed to its low 8 bits, so the heuristic sees the name as raw
                // bytes rather than as decoded text.
                for (int i = 0; i < bytes.length; i ++) {
                    bytes[i] = (byte)name.charAt(i);
                }

                if (FileUtils2.isUtf8(bytes)) {
                    defaultCharset = Charset.forName("UTF-8");
                }

                // The first handle is closed before reopening so it is not left open.
                archive.close();

                FileSeekableInputStream in = new FileSeekableInputStream(zipfile);
                // The volume callback looks for further volumes in the archive's own directory,
                // which lets split archives open.
                archive = InArchive.open(in, defaultCharset, null, zipfile.getName(), new InArchive.OpenVolumeInDirCallback(zipfile.getParentFile()));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return archive;
    }

    /**
     * True if the archive-level flag or any single entry's flag is set, so an archive with only
     * some protected entries still counts as encrypted.
     */
    public boolean isEncrypted(String zipPath) {
        boolean encrypted = false;
        InArchive archive = null;

        try {
            archive = openArchive(zipPath);

            int count = archive.getNumberOfEntries();
            encrypted = archive.getArchiveBooleanProperty(PropID.ENCRYPTED);
            for (int i = 0; i < count; i++) {
                if (archive.getEntryBooleanProperty(i, PropID.ENCRYPTED)) {
                    encrypted = true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtils.closeQuietly(archive);
        }

        return encrypted;
    }

    /**
     * Builds one bean per directory or supported-format file; entries of other types are read and
     * then dropped.
     */
    public List<ZWZipFileBean> listEntries(String zipPath) {
        List<ZWZipFileBean> entryList = new ArrayList<>();
        InArchive archive = null;

        try {
            archive = openArchive(zipPath);

            int count = archive.getNumberOfEntries();

            for (int i = 0; i < count; i++) {
                ZWZipFileBean bean = new ZWZipFileBean();

                // realName keeps the path exactly as stored, which is what extractEntry compares
                // against; the displayed name and path use backslashes instead.
                String realName = archive.getEntryPath(i);
                String name = realName;
                bean.setRealName(realName);
                name = name.replace("/", "\\");

                bean.setFileName(name);
                bean.setFilePath(name);

                long dateProp = archive.getEntryLongProperty(i, PropID.M_TIME);
                String dateStr = ZWString.ZWStringWithDate(new Date(dateProp).getTime());

                long sizeProp = archive.getEntryLongProperty(i, PropID.SIZE);
                String sizeStr = ZWString.ZWStringWithFileSize(sizeProp);

                String fileTypeString = ElreVan_Api_FileTypeManager.fileType(name).name();

                bean.setDir(archive.getEntryBooleanProperty(i, PropID.IS_DIR));
                bean.setFile(!archive.getEntryBooleanProperty(i, PropID.IS_DIR));

                boolean isDir = archive.getEntryBooleanProperty(i, PropID.IS_DIR);
                // Only beans that pass this filter get date, size and type filled in and are added
                // to the list.
                if (isDir || ElreVan_Api_FileTypeManager.isSupportFileFormat(name)) {
                    bean.setFileDate(dateProp);
                    bean.setFileDateShow(dateStr);
                    bean.setFileSize(sizeProp);
                    bean.setFileSizeShow(sizeStr);
                    bean.setFileType(fileTypeString);
                    bean.setDir(isDir);
                    bean.setFile(!isDir);
                    bean.setFileSelected(false);

                    entryList.add(bean);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtils.closeQuietly(archive);
        }

        return entryList;
    }

    /**
     * dstPath is concatenated directly with each entry path, so it must end with a separator:
     * "/out/" plus "a/b.dwg" gives "/out/a/b.dwg", while "/out" would give "/outa/b.dwg".
     * Directory entries are skipped, and entries resolving outside dstPath are skipped silently
     * instead of failing the whole run.
     */
    public String extractAll(String zipPath, String dstPath, String password) {
        String result = dstPath;
        InArchive archive = null;

        try {
            archive = openArchive(zipPath);

            int count = archive.getNumberOfEntries();

            for (int i = 0; i < count; i++) {
                if (!archive.getEntryBooleanProperty(i, PropID.IS_DIR)) {
                    String filename = dstPath + archive.getEntryPath(i);
                    // skip macOS metadata entries
                    if (!filename.contains("__MACOSX") && isInsideDir(dstPath, filename)) {
                        File outpuFile = FileUtils.createFileAtPath(filename);
                        try (FileOutputStream outputStream = new FileOutputStream(outpuFile)) {
                            archive.extractEntry(i, password, outputStream);
                        }
                    }
                }
            }

        } catch (PasswordException e) {
            e.printStackTrace();
            // A wrong or missing password stops the loop at the first protected entry; files
            // already written stay on disk.
            result = "ErrorPassword";
        } catch (Exception e) {
            e.printStackTrace();
            result = "";
        } finally {
            FileUtils.closeQuietly(archive);
        }

        return result;
    }

    /**
     * Returns dstDir + entry on success. The containment check runs before any file is created and
     * throws, so the caller gets an empty string. The output file is opened before the search, and
     * every entry whose stored path equals entry exactly is written into that one stream.
     */
    public String extractEntry(String zipPath, String dstDir, String entry, String password) {
        String result = dstDir + entry;
        InArchive archive = null;

        try {
            archive = openArchive(zipPath);

            int count = archive.getNumberOfEntries();

            if (!isInsideDir(dstDir, result)) {
                throw new IOException("Entry is outside of the target directory: " + entry);
            }

            File outputFile = FileUtils.createFileAtPath(result);
            try (FileOutputStream fileout = new FileOutputStream(outputFile)) {
                for (int i = 0; i < count; i++) {
                    String name = archive.getEntryPath(i);

                    if (name.equals(entry)) {
                        archive.extractEntry(i, password, fileout);
                    }
                }
            }

        } catch (PasswordException e) {
            e.printStackTrace();
            result = "ErrorPassword";
        } catch (Exception e) {
            e.printStackTrace();
            result = "";
        } finally {
            FileUtils.closeQuietly(archive);
        }

        return result;
    }

}
