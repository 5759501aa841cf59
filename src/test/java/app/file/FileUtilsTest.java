/*
 * Checks FileUtils2.getFileExtension, which reads the extension from the last path segment only
 * and gives an empty string when there is none or the path is null, and
 * FileUtils.createFileAtPath, which makes missing parent folders and leaves an existing file as it
 * is.
 */
package app.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * File-name and path rules of the local file lists.
 */
@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void theExtensionComesOnlyFromTheLastName() {
        // The dot in the folder plan.v2 is ignored, and the extension keeps its case.
        assertEquals("DWG", FileUtils2.getFileExtension("/sdcard/plan.v2/house.DWG"));
        assertEquals("", FileUtils2.getFileExtension("/sdcard/plan.v2/house"));
        assertEquals("", FileUtils2.getFileExtension(null));
    }

    @Test
    public void creatingAFileMakesItsFoldersAndKeepsAnExistingFile() throws IOException {
        String path = tmp.getRoot().getPath() + "/a/b/plan.dwg";

        File created = FileUtils.createFileAtPath(path);
        assertTrue(created.isFile());

        Files.write(created.toPath(), "plan".getBytes(StandardCharsets.UTF_8));
        // A second call on the same path keeps the four bytes already written.
        File again = FileUtils.createFileAtPath(path);
        assertEquals("plan", new String(Files.readAllBytes(again.toPath()), StandardCharsets.UTF_8));
    }
}
