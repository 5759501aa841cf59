/*
 * Checks that FileSearcher looks through a folder and its subfolders for drawings whose names
 * contain a keyword, and reports them through its listener when it is done.
 */
package app.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.BraroTra.ZWCAD.Client.ZWClient;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Search by name in the local folders (ZWSearchFileActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class FileSearcherTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void findsDrawingsWhoseNameHoldsTheKeywordInEveryFolder() throws Exception {
        // Two matches at different depths, a matching name with a non-drawing extension, and a
        // drawing without the keyword; only the first two are expected.
        tmp.newFolder("a");
        tmp.newFolder("b", "c");
        tmp.newFile("a/Plan.DWG");
        tmp.newFile("b/c/site-plan.dxf");
        tmp.newFile("plan-notes.tmp");
        tmp.newFile("other.dwg");

        final List<File> found = new ArrayList<>();
        // The results come back through onFinished, so the latch lets the test wait, up to ten
        // seconds, for the search to end.
        final CountDownLatch done = new CountDownLatch(1);
        FileSearcher searcher = new FileSearcher(RuntimeEnvironment.getApplication());
        searcher.setListener(new FileSearcher.SearchListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinished(ZWClient client, List<File> results, int storageType) {
                found.addAll(results);
                done.countDown();
            }

            @Override
            public void onError(String error) {
            }
        });

        // The keyword is upper case while the names are mixed or lower case, so matching ignores
        // case.
        searcher.startSearch("PLAN", null, tmp.getRoot(), 0);

        assertTrue(done.await(10, TimeUnit.SECONDS));
        // A sorted set makes the check independent of the order in which the walk finds files.
        TreeSet<String> names = new TreeSet<>();
        for (File file : found) {
            names.add(file.getName());
        }
        assertEquals("[Plan.DWG, site-plan.dxf]", names.toString());
    }
}
