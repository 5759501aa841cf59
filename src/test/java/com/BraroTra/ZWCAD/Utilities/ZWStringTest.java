package com.BraroTra.ZWCAD.Utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.BraroTra.ZWCAD.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The value and name formats the viewer's bars and dialogs show.
 */
@RunWith(RobolectricTestRunner.class)
public class ZWStringTest {

    @Test
    public void lengthsRoundToTheUnitPrecisionAndAnglesShowWholeDegrees() {
        ZWString.setUnitPrecision(3);
        assertEquals("1.235", ZWString.formatUnit(1.23456, false));
        assertEquals("-0.500", ZWString.formatUnit(-0.5, false));
        assertEquals("45.0", ZWString.formatUnit(45.9, true));

        ZWString.setUnitPrecision(0);
        assertEquals("3", ZWString.formatUnit(2.5, false));
    }

    @Test
    public void drawingUnitsNameTheirUnitAndUnknownValuesNone() {
        assertEquals(R.string.Unitless, ZWString.getInsUnitsText(0));
        assertEquals(R.string.Millimeters, ZWString.getInsUnitsText(4));
        assertEquals(R.string.Parsecs, ZWString.getInsUnitsText(20));
        assertEquals(-1, ZWString.getInsUnitsText(21));
    }

    @Test
    public void fileNamesRefuseBlanksAndReservedCharacters() {
        assertTrue(ZWString.isFileNameLegal("site plan 2"));
        assertFalse(ZWString.isFileNameLegal("a/b"));
        assertFalse(ZWString.isFileNameLegal("a:b"));
        assertFalse(ZWString.isFileNameLegal("what?"));
        assertFalse(ZWString.isFileNameLegal("   "));
        assertFalse(ZWString.isFileNameLegal(null));
    }
}
