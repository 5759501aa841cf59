/*
 * Feeds RecordParser one JSON page and one non-JSON string, and reads the result back through its
 * getters. Dates keep the input's order, and index lookups past the end give null. Each test calls
 * parse before any getter.
 */
package com.BraroTra.ZWCAD.PDF.DataProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A page of team records: dates newest first, the records under each, and the names of the
 * record screen's filters.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordParserTest {

    @Test
    public void recordsAreReadByDateInTheServersOrder() {
        RecordParser parser = new RecordParser("{\"data\":["
                + "{\"date\":\"2024-05-02\",\"records\":[{\"id\":\"r9\",\"userName\":\"Amy\",\"fileName\":\"a.dwg\",\"content\":\"saved\"}]},"
                + "{\"date\":\"2024-05-01\",\"records\":[{\"id\":\"r7\"},{\"id\":\"r8\",\"content\":null}]}],"
                + "\"users\":{\"u2\":\"Bob\",\"u1\":\"Amy\"},\"projects\":{\"p1\":\"Tower\"}}", null);
        // All the getters below read what parse stored; none is called before it.
        parser.parse();

        assertEquals(2, parser.getDateCount());
        // Index 0 is the first date in the input, so order is kept as sent, not sorted.
        assertEquals("2024-05-02", parser.getDateKey(0));
        assertEquals("r9", parser.getRecordId(parser.getDateKey(0), 0));
        assertEquals("saved", parser.getText(parser.getItem(0), 0));
        assertEquals(2, parser.getRecordCount("2024-05-01"));
        // A record whose content is JSON null reads back as null, not as the text "null".
        assertNull(parser.getContent("2024-05-01", 1));
        // Index 2 is past the two dates and yields null instead of throwing.
        assertNull(parser.getDateKey(2));
        // Keys keep input order (u2 before u1), not sorted order.
        assertEquals("[u2, u1]", parser.getUsers().keySet().toString());
        assertEquals("Tower", parser.getProjects().get("p1"));
    }

    @Test
    public void anythingElseLeavesItEmpty() {
        RecordParser parser = new RecordParser("<ul class=\"mesList\"></ul>", null);
        parser.parse();
        assertEquals(0, parser.getDateCount());
        // On an empty result, both getItem(0) and getText give null.
        assertNull(parser.getText(parser.getItem(0), 0));
    }
}
