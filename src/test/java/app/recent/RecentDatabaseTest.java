/*
 * Checks RecentDatabase, the recent drawings store: addRecent keeps one entry per path,
 * queryRecent pages from the newest time, and updateByPath and removeByPath follow a moved or
 * deleted drawing. openFreshDatabase resets its shared instance before each test.
 */
package app.recent;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The recent drawings list of the home tab (openlatest2.db).
 */
@RunWith(RobolectricTestRunner.class)
public class RecentDatabaseTest {
    private RecentDatabase db;

    @Before
    public void openFreshDatabase() throws Exception {
        // The shared instance keeps the context of the first caller; each test has its own app.
        Field instance = RecentDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, so the target object is null; writing null makes the next
        // getInstance call build a new instance.
        instance.set(null, null);
        db = RecentDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void reopeningADrawingKeepsOneEntryAtTheTop() {
        db.addRecent("sdcard", "/sdcard/a.dwg", "a.dwg", 1000L);
        db.addRecent("sdcard", "/sdcard/b.dwg", "b.dwg", 2000L);
        // The same path again replaces the old entry: its name becomes the first argument, file,
        // and the time 3000 puts it on top.
        db.addRecent("file", "/sdcard/a.dwg", "a.dwg", 3000L);

        List<RecentFile> recent = db.queryRecent(0, 15);

        assertEquals(2, recent.size());
        assertEquals("/sdcard/a.dwg", recent.get(0).getPath());
        assertEquals("file", recent.get(0).getName());
        assertEquals(3000L, recent.get(0).getTime());
        assertEquals("/sdcard/b.dwg", recent.get(1).getPath());
    }

    @Test
    public void pagesRunFromTheNewestEntry() {
        for (int i = 0; i < 5; i++) {
            db.addRecent("sdcard", "/sdcard/" + i + ".dwg", i + ".dwg", i);
        }

        // Times run 0 to 4, so the newest-first order is 4, 3, 2, 1, 0; offset 2 skips 4 and 3,
        // and count 2 gives 2 and 1.
        List<RecentFile> page = db.queryRecent(2, 2);

        assertEquals(2, page.size());
        assertEquals("/sdcard/2.dwg", page.get(0).getPath());
        assertEquals("/sdcard/1.dwg", page.get(1).getPath());
    }

    @Test
    public void aMovedDrawingFollowsAndADeletedOneGoes() {
        db.addRecent("sdcard", "/sdcard/a.dwg", "a.dwg", 1L);
        db.addRecent("sdcard", "/sdcard/b.dwg", "b.dwg", 2L);

        // One entry matched the old path, and both its path and its name follow the move.
        assertEquals(1, db.updateByPath("/sdcard/a.dwg", "/dav/a.dwg", "WebDAV"));
        db.removeByPath("/sdcard/b.dwg");

        List<RecentFile> recent = db.queryRecent(0, 15);
        assertEquals(1, recent.size());
        assertEquals("/dav/a.dwg", recent.get(0).getPath());
        assertEquals("WebDAV", recent.get(0).getName());
    }
}
