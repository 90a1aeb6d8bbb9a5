/*
 * Encodes byte arrays to standard Base64 text using the A–Z, a–z, 0–9, '+', '/' alphabet with '='
 * padding. A static initializer fills the encode table and a reverse lookup table before first
 * use. encode walks the input in three-byte groups, writes four characters per group, then handles
 * a one- or two-byte tail.
 */
package com.fenrevo.paysdk.util;

public final class Base64 {
    private static char pad = '=';
    private static byte[] DECODE_TABLE;
    private static char[] ENCODE_TABLE;

    public Base64() {
    }

    public static String encode(byte[] byteArray) {
        if (byteArray == null) {
            return null;
        } else {
            // Sizes the output from the bit count: 5 bytes are 40 bits, which is one full 24-bit
            // group plus a 16-bit remainder, so 8 characters.
            int bitLength = byteArray.length * 8;
            // Null input gives null, and an empty array gives an empty string.
            if (bitLength == 0) {
                return "";
            } else {
                int remainder = bitLength % 24;
                int groupCount = bitLength / 24;
                char[] encoded = new char[remainder != 0 ? (groupCount + 1) * 4 : groupCount * 4];
                int dataIndex = 0;
                int encodedIndex = 0;

                for (int group = 0; group < groupCount; ++group) {
                    byte first = byteArray[dataIndex++];
                    byte second = byteArray[dataIndex++];
                    byte third = byteArray[dataIndex++];
                    // Each 3-byte group splits into four 6-bit indexes: the top 6 bits of the
                    // first byte, the low 2 bits of the first with the top 4 of the second, the
                    // low 4 bits of the second with the top 2 of the third, and the low 6 bits of
                    // the third.
                    byte secondLow = (byte) (second & 15);
                    byte firstLow = (byte) (first & 3);

                    // Shift right without keeping the sign bits
                    byte firstHigh = (byte) (first >> 2);
                    // Java's >> keeps the sign, so a negative byte shifts ones in from the left;
                    // XOR with 192 clears those two top bits. For 0xFF, -1 >> 2 stays -1, and XOR
                    // 192 then gives 63, a valid table index.
                    if ((first & 128) != 0) {
                        firstHigh = (byte) (firstHigh ^ 192);
                    }

                    byte secondHigh = (byte) (second >> 4);
                    if ((second & 128) != 0) {
                        secondHigh = (byte) (secondHigh ^ 240);
                    }

                    byte thirdHigh = (byte) (third >> 6);
                    if ((third & 128) != 0) {
                        thirdHigh = (byte) (thirdHigh ^ 252);
                    }

                    encoded[encodedIndex++] = ENCODE_TABLE[firstHigh];
                    encoded[encodedIndex++] = ENCODE_TABLE[firstLow << 4 | secondHigh];
                    encoded[encodedIndex++] = ENCODE_TABLE[secondLow << 2 | thirdHigh];
                    encoded[encodedIndex++] = ENCODE_TABLE[third & 63];
                }

                // One leftover byte gives two characters and two '=' pads; two leftover bytes give
                // three characters and one pad.
                if (remainder == 8) {
                    byte first = byteArray[dataIndex];
                    byte firstLow = (byte) (first & 3);
                    byte firstHigh = (byte) (first >> 2);
                    if ((first & 128) != 0) {
                        firstHigh = (byte) (firstHigh ^ 192);
                    }

                    encoded[encodedIndex++] = ENCODE_TABLE[firstHigh];
                    encoded[encodedIndex++] = ENCODE_TABLE[firstLow << 4];
                    encoded[encodedIndex] = pad;
                    encoded[encodedIndex + 1] = pad;
                } else if (remainder == 16) {
                    byte first = byteArray[dataIndex];
                    byte second = byteArray[dataIndex + 1];
                    byte secondLow = (byte) (second & 15);
                    byte firstLow = (byte) (first & 3);
                    byte firstHigh = (byte) (first >> 2);
                    if ((first & 128) != 0) {
                        firstHigh = (byte) (firstHigh ^ 192);
                    }

                    byte secondHigh = (byte) (second >> 4);
                    if ((second & 128) != 0) {
                        secondHigh = (byte) (secondHigh ^ 240);
                    }

                    encoded[encodedIndex++] = ENCODE_TABLE[firstHigh];
                    encoded[encodedIndex++] = ENCODE_TABLE[secondHigh | firstLow << 4];
                    encoded[encodedIndex++] = ENCODE_TABLE[secondLow << 2];
                    encoded[encodedIndex] = pad;
                }

                return new String(encoded);
            }
        }
    }

    static {
        // Reverse table indexed by ASCII code: each alphabet character maps to its 6-bit value,
        // and every other code maps to -1.
        DECODE_TABLE = new byte[128];

        for (int i = 0; i < 128; ++i) {
            DECODE_TABLE[i] = -1;
        }

        for (int i = 90; i >= 65; --i) {
            DECODE_TABLE[i] = (byte) (i - 65);
        }

        for (int i = 122; i >= 97; --i) {
            DECODE_TABLE[i] = (byte) (i + 26 - 97);
        }

        for (int i = 57; i >= 48; --i) {
            DECODE_TABLE[i] = (byte) (i + 52 - 48);
        }

        DECODE_TABLE[43] = 62;
        DECODE_TABLE[47] = 63;
        // Indexes 0–25 hold 'A'–'Z', 26–51 hold 'a'–'z', 52–61 hold '0'–'9', then come '+' and
        // '/'.
        ENCODE_TABLE = new char[64];

        for (int i = 0; i <= 25; ++i) {
            ENCODE_TABLE[i] = (char) (i + 65);
        }

        for (int i = 26, offset = 0; i <= 51; ++i, ++offset) {
            ENCODE_TABLE[i] = (char) (offset + 97);
        }

        for (int i = 52, offset = 0; i <= 61; ++i, ++offset) {
            ENCODE_TABLE[i] = (char) (offset + 48);
        }

        ENCODE_TABLE[62] = '+';
        ENCODE_TABLE[63] = '/';
    }
}
