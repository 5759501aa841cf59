package com.BraroTra.ZWCAD.Utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the account and file screens check their fields against.
 */
@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {

    @Test
    public void accountFieldsAreCheckedBeforeTheyAreSent() {
        assertTrue(StringUtils.isValidMobile("13800138000"));
        assertFalse(StringUtils.isValidMobile("23800138000"));
        assertFalse(StringUtils.isValidMobile("1380013800"));
        assertFalse(StringUtils.isValidMobile(null));

        assertTrue(StringUtils.isValidPassword("abc123"));
        assertFalse(StringUtils.isValidPassword("abc12"));
        assertFalse(StringUtils.isValidPassword("abc 123"));

        assertTrue(StringUtils.isValidUserName("user_01"));
        assertFalse(StringUtils.isValidUserName("usr"));

        assertTrue(StringUtils.isValidEmail("a.b@example.cn"));
        assertFalse(StringUtils.isValidEmail("a@b"));
    }

    @Test
    public void passwordsGoOutEncodedAndNeverPlain() {
        String encoded = StringUtils.encodePassword("abc123");
        assertTrue(encoded.matches("[0-9a-f]{32}"));
        assertEquals(encoded, StringUtils.encodePassword("abc123"));
        assertNotEquals(encoded, StringUtils.encodePassword("abc124"));
    }

    @Test
    public void savedNamesGetTheirExtensionOnce() {
        assertEquals("plan.dwg", StringUtils.fileNameWithExtension("plan", "dwg"));
        assertEquals("plan.DWG", StringUtils.fileNameWithExtension("plan.DWG", "dwg"));
        assertEquals("plan.v2.dwg", StringUtils.fileNameWithExtension("plan.v2", "dwg"));
        assertEquals("plan", StringUtils.getEditableName("/Drawings/plan.dwg"));
        // A dot in a folder name is no extension of the file.
        assertEquals("", StringUtils.getFileExtension("/a.b/plan"));
        assertEquals("dxf", StringUtils.getFileExtension("/a.b/plan.dxf"));
    }
}
