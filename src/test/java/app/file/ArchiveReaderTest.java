package app.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.BraroTra.ZWCAD.Meta.ZWZipFileBean;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * Zip archives opened from the local file lists: their entries and their extraction.
 */
@RunWith(RobolectricTestRunner.class)
public class ArchiveReaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Writes a zip whose names are GBK bytes without the UTF-8 flag, as Chinese Windows tools do. */
    private File zip(String... namesAndContents) throws IOException {
        File file = tmp.newFile("drawings.zip");
        ZipArchiveOutputStream out = new ZipArchiveOutputStream(file);
        out.setEncoding("GBK");
        out.setUseLanguageEncodingFlag(false);
        for (int i = 0; i < namesAndContents.length; i += 2) {
            out.putArchiveEntry(new ZipArchiveEntry(namesAndContents[i]));
            if (namesAndContents[i + 1] != null) {
                out.write(namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
            }
            out.closeArchiveEntry();
        }
        out.close();
        return file;
    }

    @Test
    public void listsFoldersAndDrawingsWithTheirGbkNames() throws IOException {
        // The first name decides the charset, so its GBK bytes must not also read as UTF-8.
        File zip = zip("建筑图纸/", null, "建筑图纸/一层平面.dwg", "plan", "备份.bak", "old");

        List<ZWZipFileBean> entries = ArchiveReader.getInstance().listEntries(zip.getPath());

        assertEquals(2, entries.size());
        assertTrue(entries.get(0).isDir());
        // a folder's path has no trailing separator, so the browser lists it at the top
        assertEquals("建筑图纸", entries.get(0).getFilePath());
        assertEquals("建筑图纸/一层平面.dwg", entries.get(1).getRealName());
        assertEquals("建筑图纸\\一层平面.dwg", entries.get(1).getFileName());
        assertFalse(ArchiveReader.getInstance().isEncrypted(zip.getPath()));
    }

    @Test
    public void extractsEveryFileButThoseThatWouldLandOutsideTheTarget() throws IOException {
        File zip = zip("a/plan.dwg", "plan", "../escaped.dwg", "bad");
        File target = tmp.newFolder("out");
        String dst = target.getPath() + "/";

        assertEquals(dst, ArchiveReader.getInstance().extractAll(zip.getPath(), dst, null));

        assertEquals("plan", new String(Files.readAllBytes(new File(target, "a/plan.dwg").toPath()), StandardCharsets.UTF_8));
        assertFalse(new File(tmp.getRoot(), "escaped.dwg").exists());
    }
}
