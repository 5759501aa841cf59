/*
 * Encodes bytes as Base64-style text using the class's own 64-character alphabet array. Each group
 * of 3 input bytes is packed into four 6-bit indexes into that array, and a short final group is
 * padded with alphabet entry 64. A lookup table for the letter, digit, '+' and '/' positions is
 * also filled once, when the class loads.
 */
package app.file;

public class Base64Encoder {

    private static final byte[] decodeTable;
    /**
     * The array has 65 entries: indexes 0 to 63 hold the output digits, and entry 64 fills the
     * slots for input bytes that are missing.
     */
    private static final char[] alphabet = "1aABVWMN9mJUbxyz4On0EGHI78KsXkfgcoqruvwhRijtPQlpCDdeSTY623LFZ5+/=".toCharArray();

    /**
     * The string is turned into bytes with the platform default charset, so non-ASCII text encodes
     * differently on platforms with different defaults.
     */
    public static String encodeToString(String data) {
        return new String(encodeToChars(data.getBytes()));
    }

    /**
     * create a single line Base64 encoding without CRLF's
     */
    public static char[] encodeToChars(byte[] data) {
        // Every 3 input bytes, or part of 3, take 4 output chars. For example, 4 bytes give
        // ((4+2)/3)*4 = 8 chars, and an empty input gives an empty array.
        char[] out = new char[((data.length + 2) / 3) * 4];
        for (int i = 0, index = 0; i < data.length; i += 3, index += 4) {
            boolean quad = false;
            boolean trip = false;

            // Masking with 0xFF stops a negative byte from sign-extending into the upper bits of
            // val.
            int val = (0xFF & (int) data[i]);
            val <<= 8;
            // The trip and quad flags record whether the second and third bytes exist. For a final
            // group of one byte, val is b<<16, both flags stay false, and slots 2 and 3 get entry
            // 64.
            if ((i + 1) < data.length) {
                val |= (0xFF & (int) data[i + 1]);
                trip = true;
            }
            val <<= 8;
            if ((i + 2) < data.length) {
                val |= (0xFF & (int) data[i + 2]);
                quad = true;
            }
            // The chars are filled from the last slot backwards, shifting val right 6 bits each
            // time, so slot 0 ends up holding the top 6 of the 24 bits.
            out[index + 3] = alphabet[(quad ? (val & 0x3F) : 64)];
            val >>= 6;
            out[index + 2] = alphabet[(trip ? (val & 0x3F) : 64)];
            val >>= 6;
            out[index + 1] = alphabet[val & 0x3F];
            val >>= 6;
            out[index + 0] = alphabet[val & 0x3F];
        }
        return out;
    }

    static {
        // Every entry starts at -1. Only A-Z (0-25), a-z (26-51), 0-9 (52-61), '+' (62) and '/'
        // (63) are then given values.
        decodeTable = new byte[256];
        for (int i = 0; i < decodeTable.length; i++) {
            decodeTable[i] = -1;
        }
        for (int i = 'A'; i <= 'Z'; i++) {
            decodeTable[i] = (byte) (i - 'A');
        }
        for (int i = 'a'; i <= 'z'; i++) {
            decodeTable[i] = (byte) (i + 26 - 'a');
        }
        for (int i = '0'; i <= '9'; i++) {
            decodeTable[i] = (byte) (i + 52 - '0');
        }
        decodeTable['+'] = 62;
        decodeTable['/'] = 63;
    }
}
