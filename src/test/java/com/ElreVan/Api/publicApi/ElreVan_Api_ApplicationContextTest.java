/*
 * Checks two behaviours of ElreVan_Api_ApplicationContext under Robolectric. First, openFile turns
 * down a path that is not a drawing, or a null path: it returns false, queues nothing and starts
 * no activity. Second, the queue of waiting files treats paths that differ only in letter case as
 * one entry.
 */
package com.ElreVan.Api.publicApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Which files the viewer is asked to open, and how the files waiting for it are kept.
 */
@RunWith(RobolectricTestRunner.class)
public class ElreVan_Api_ApplicationContextTest {
    /**
     * JUnit 4 makes a new instance of the test class for each test method, so each test starts
     * with an empty context.
     */
    private final ElreVan_Api_ApplicationContext context = new ElreVan_Api_ApplicationContext();

    @Test
    public void onlyDrawingsAreOpenedInTheViewer() {
        // A real activity built by Robolectric gives openFile a host, and its shadow records any
        // activity started from it.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        assertFalse(context.openFile(host, "/storage/notes.txt", 0));
        assertFalse(context.openFile(host, null, 0));
        assertFalse(context.hasNewFile());
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void aFileQueuedAgainUnderAnotherCaseWaitsOnce() {
        context.pushNewFile("/drawings/Plan.dwg", 0);
        // This path differs from the first only in letter case and carries type 5. The assertions
        // below expect the first entry to stay as pushed, with its spelling and type 0.
        context.pushNewFile("/drawings/plan.DWG", 5);
        context.pushNewFile("/drawings/site.dwg", 5);

        // The file pushed last is current, so waiting files come back last in, first out.
        assertEquals("/drawings/site.dwg", context.getCurrentFilePath());
        context.popCurrentFile();
        assertEquals("/drawings/Plan.dwg", context.getCurrentFilePath());
        assertEquals(0, context.getCurrentFileMetaDataType());
        context.popCurrentFile();
        // Two pops empty the queue, which shows the three pushes made only two entries.
        assertFalse(context.hasNewFile());
    }
}
