/*
 * Converts between byte arrays and standard Base64 text padded with '='. encode appends the four
 * characters encodeBlock builds from each three-byte group, decode unpacks each four-character
 * group into up to three bytes, and encodeChar and decodeChar map single 6-bit values to and from
 * the alphabet.
 */
package com.elbeto.sdk.util;

public class Base64Codec {

    public static String encode(byte[] b) {
        StringBuffer strB = new StringBuffer();
        for (int i = 0; i < b.length; i += 3)
            strB.append(encodeBlock(b, i));

        return strB.toString();
    }

    protected static char[] encodeBlock(byte[] b, int offset) {
        // Bytes left in this group minus one, capped at 2; for a lone byte 0x4D it is 0, the
        // vector is 0x4D0000, giving indexes 19 and 16, so "TQ" plus two '=' (61).
        int bytesInBlock = (b.length - offset) - 1;
        if (bytesInBlock >= 2)
            bytesInBlock = 2;
        int bitVector = 0;
        for (int bytesProcessed = 0; bytesProcessed <= bytesInBlock; bytesProcessed++) {
            int blockByte = b[offset + bytesProcessed];
            // Java bytes are signed, so adding 256 restores the 0 to 255 value before shifting.
            if (blockByte < 0)
                blockByte += 256;
            bitVector += blockByte << (2 - bytesProcessed) * 8;
        }

        char b64block[] = new char[4];
        for (int charCount = 0; charCount < b64block.length; charCount++)
            b64block[charCount] = encodeChar(bitVector >>> (3 - charCount) * 6 & 0x3f);

        if (bytesInBlock < 1)
            b64block[2] = 61;
        if (bytesInBlock < 2)
            b64block[3] = 61;
        return b64block;
    }

    public static byte[] decode(String str) {
        int pad = 0;
        // Counts trailing '='; an empty input decodes to no bytes.
        for (int i = str.length() - 1; i >= 0 && str.charAt(i) == '='; i--)
            pad++;

        // Each character holds six bits: "TQ==" gives 4*6/8 = 3 minus 2 pad = 1 byte. Input length
        // must be a multiple of four, or charAt throws.
        int length = (str.length() * 6) / 8 - pad;
        byte raw[] = new byte[length];
        int rawIndex = 0;
        for (int i = 0; i < str.length(); i += 4) {
            int block = (decodeChar(str.charAt(i)) << 18) + (decodeChar(str.charAt(i + 1)) << 12) + (decodeChar(str.charAt(i + 2)) << 6) + decodeChar(str.charAt(i + 3));
            for (int j = 0; j < 3 && rawIndex + j < raw.length; j++)
                raw[rawIndex + j] = (byte) (block >> (2 - j) * 8 & 0xff);

            rawIndex += 3;
        }

        return raw;
    }

    protected static char encodeChar(int i) {
        if (i >= 0 && i <= 25)
            return (char) (65 + i);
        if (i >= 26 && i <= 51)
            return (char) (97 + (i - 26));
        if (i >= 52 && i <= 61)
            return (char) (48 + (i - 52));
        if (i == 62)
            return '+';
        return i != 63 ? '?' : '/';
    }

    protected static int decodeChar(char c) {
        if (c >= 'A' && c <= 'Z')
            return c - 65;
        if (c >= 'a' && c <= 'z')
            return (c - 97) + 26;
        if (c >= '0' && c <= '9')
            return (c - 48) + 52;
        if (c == '+')
            return 62;
        if (c == '/')
            return 63;
        return c != '=' ? -1 : 0;
    }
}
