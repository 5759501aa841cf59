package com.graphics.path;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The notes' arrows are drawn from the first point of their path to the last.
 */
@RunWith(RobolectricTestRunner.class)
public class PathParserTest {

    @Test
    public void anArrowRunsFromItsFirstToItsLastPoint() {
        assertNotNull(PathParser.parsePath("M10 20 L30 40 l5 5"));
        assertEquals(10f, PathParser.startPoint.x, 0f);
        assertEquals(20f, PathParser.startPoint.y, 0f);
        assertEquals(35f, PathParser.endPoint.x, 0f);
        assertEquals(45f, PathParser.endPoint.y, 0f);
    }

    @Test
    public void pathDataThatDoesNotParseGivesNoPath() {
        assertNull(PathParser.parsePath("M1e 2"));
        assertNull(PathParser.startPoint);
    }
}
