/*
 * Converts between bytes and standard Base64 text, using the A-Z, a-z, 0-9, '+', '/' alphabet with
 * '=' padding. Two static tables, built once in the class initializer, drive both directions:
 * encodeTable maps a 6-bit value to its character, and decodeTable maps an ASCII character to its
 * 6-bit value or -1. encode turns each 3-byte block into 4 characters and pads the tail. decode
 * first compacts out whitespace in place, then reverses the mapping block by block, accepting
 * padding only in the last block. Null input gives null in both directions, and malformed text
 * decodes to null.
 */
package org.altavo.java.certificate;

public final class Base64 {

    private static final char[] encodeTable = new char[64];
    private static final byte[] decodeTable = new byte[128];

    /**
     * 61 is the character code of '='.
     */
    private static boolean isPadding(char octect) {
        return (octect == 61);
    }

    /**
     * Characters at or above 128 lie outside decodeTable, so they are rejected before indexing.
     * Inside the table, -1 marks a non-alphabet character, and '=' also holds -1, so padding fails
     * this test.
     */
    private static boolean isBase64Char(char octect) {
        if (octect >= 128) {
            return false;
        } else if (Base64.decodeTable[octect] == -1) {
            return false;
        } else {
            return true;
        }
    }

    public static String encode(byte[] binaryData) {
        String result;
        if (binaryData == null) {
            result = null;
        } else {
            // Counting in bits, length % 24 leaves 0, 8 or 16 bits for a trailing partial block;
            // e.g. 5 bytes are 40 bits, one full triplet plus 16 bits, so 8 characters are
            // allocated.
            int lengthDataBits = binaryData.length * 8;
            if (lengthDataBits == 0) {
                result = "";
            } else {
                int fewerThan24bits = lengthDataBits % 24;
                int numberTriplets = lengthDataBits / 24;
                char encodedData[] = null;
                if (fewerThan24bits != 0) {
                    encodedData = new char[(numberTriplets + 1) * 4];
                } else {
                    encodedData = new char[numberTriplets * 4];
                }
                byte k = 0;
                byte l = 0;
                byte b1 = 0;
                byte b2 = 0;
                byte b3 = 0;
                int encodedIndex = 0;
                int dataIndex = 0;
                int i = 0;
                for (i = 0; i < numberTriplets; i++) {
                    b1 = binaryData[dataIndex++];
                    b2 = binaryData[dataIndex++];
                    b3 = binaryData[dataIndex++];
                    // l keeps b2's low 4 bits and k keeps b1's low 2 bits; each is merged into the
                    // following output character.
                    l = (byte) (b2 & 0xf);
                    k = (byte) (b1 & 0x3);
                    // On a negative byte, >> copies in the sign bit, so the XOR clears the top
                    // bits it introduced; e.g. b1 = 0xFF (-1) gives -1 >> 2 = -1, and -1 ^ 0xc0 as
                    // a byte is 0x3F, which is 63.
                    byte val1 =
                            ((b1 & 0xffffff80) == 0) ? (byte) (b1 >> 2)
                                    : (byte) ((b1) >> 2 ^ 0xc0);
                    byte val2 =
                            ((b2 & 0xffffff80) == 0) ? (byte) (b2 >> 4)
                                    : (byte) ((b2) >> 4 ^ 0xf0);
                    byte val3 =
                            ((b3 & 0xffffff80) == 0) ? (byte) (b3 >> 6)
                                    : (byte) ((b3) >> 6 ^ 0xfc);

                    // The four characters take b1's top 6 bits, b1's low 2 bits with b2's top 4,
                    // b2's low 4 with b3's top 2, and b3's low 6; e.g. 'M','a','n' (77, 97, 110)
                    // give indices 19, 22, 5, 46, so "TWFu".
                    encodedData[encodedIndex++] = encodeTable[val1];
                    encodedData[encodedIndex++] = encodeTable[val2 | (k << 4)];
                    encodedData[encodedIndex++] = encodeTable[(l << 2) | val3];
                    encodedData[encodedIndex++] = encodeTable[b3 & 0x3f];
                }

                // encode the remaining one or two bytes with padding
                if (fewerThan24bits == 8) {
                    // One leftover byte gives two characters, the second holding its low 2 bits
                    // shifted up over zeros; e.g. 'M' (77) gives indices 19 and 16, so "TQ==".
                    b1 = binaryData[dataIndex];
                    k = (byte) (b1 & 0x03);
                    byte val1 =
                            (((b1) & 0xffffff80) == 0) ? (byte) ((b1) >> 2)
                                    : (byte) (((b1) >> 2) ^ 0xc0);
                    encodedData[encodedIndex++] = encodeTable[val1];
                    encodedData[encodedIndex++] = encodeTable[k << 4];
                    encodedData[encodedIndex++] = '=';
                    encodedData[encodedIndex++] = '=';
                } else if (fewerThan24bits == 16) {
                    // Two leftover bytes give three characters and one '='; e.g. 'M','a' give 19,
                    // 22 and 0001 << 2 = 4, so "TWE=".
                    b1 = binaryData[dataIndex];
                    b2 = binaryData[dataIndex + 1];
                    l = (byte) (b2 & 0x0f);
                    k = (byte) (b1 & 0x03);

                    byte val1 =
                            ((b1 & 0xffffff80) == 0) ? (byte) (b1 >> 2)
                                    : (byte) ((b1) >> 2 ^ 0xc0);
                    byte val2 =
                            ((b2 & 0xffffff80) == 0) ? (byte) (b2 >> 4)
                                    : (byte) ((b2) >> 4 ^ 0xf0);

                    encodedData[encodedIndex++] = encodeTable[val1];
                    encodedData[encodedIndex++] = encodeTable[val2 | (k << 4)];
                    encodedData[encodedIndex++] = encodeTable[l << 2];
                    encodedData[encodedIndex++] = '=';
                }
                result = new String(encodedData);
            }
        }
        return result;
    }

    public static byte[] decode(String encoded) {
        byte[] result;
        if (encoded == null) {
            result = null;
        } else {
            char[] base64Data = encoded.toCharArray();
            // remove white space
            int len = removeWhiteSpace(base64Data);
            // Length is checked after whitespace removal, so "TW Fu" counts as 4; any other length
            // that is not a multiple of 4 returns null.
            if (len % 4 != 0) {
                result = null;
            } else {
                int numberQuadruple = (len / 4);
                // Empty or all-whitespace input decodes to an empty array rather than null.
                if (numberQuadruple == 0) {
                    result = (new byte[0]);
                } else {
                    byte decodedData[] = null;
                    byte b1 = 0, b2 = 0, b3 = 0, b4 = 0, l = 0, k = 0;
                    char d1, d2, d3, d4;
                    int i = 0;
                    int encodedIndex = 0;
                    int dataIndex = 0;
                    // Room for three bytes per quadruple is allocated up front; when the final
                    // quadruple carries padding, a shorter array is copied out instead.
                    decodedData = new byte[numberQuadruple * 3];
                    // Every quadruple except the last is decoded here and must hold only alphabet
                    // characters, so a '=' before the final block returns null.
                    for (i = 0; i < numberQuadruple - 1; i++) {
                        if (!isBase64Char(d1 = base64Data[dataIndex++])
                                || !isBase64Char(d2 = base64Data[dataIndex++])
                                || !isBase64Char(d3 = base64Data[dataIndex++])
                                || !isBase64Char(d4 = base64Data[dataIndex++])) {
                            return null;
                        }

                        b1 = decodeTable[d1];
                        b2 = decodeTable[d2];
                        b3 = decodeTable[d3];
                        b4 = decodeTable[d4];
                        // Rebuilds the bytes from b1's 6 bits with b2's top 2, b2's low 4 with
                        // b3's top 4, and b3's low 2 with b4's 6. Table values are 0..63, so the
                        // right shifts bring in no sign bits.
                        decodedData[encodedIndex++] = (byte) ((b1 << 2) | (b2 >> 4));
                        decodedData[encodedIndex++] =
                                (byte) (((b2 & 0xf) << 4) | ((b3 >> 2) & 0xf));
                        decodedData[encodedIndex++] = (byte) ((b3 << 6) | (b4));
                    }
                    // Only the first two characters of the last block must be alphabet characters;
                    // the last two may be padding.
                    if (!isBase64Char(d1 = base64Data[dataIndex++])
                            || !isBase64Char(d2 = base64Data[dataIndex++])) {
                        return null;
                    }

                    b1 = decodeTable[d1];
                    b2 = decodeTable[d2];

                    d3 = base64Data[dataIndex++];
                    d4 = base64Data[dataIndex++];
                    if (!isBase64Char(d3) || !isBase64Char(d4)) {
                        // For "xx==", the second character's low 4 bits must be zero, since they
                        // would belong to a byte that is absent; e.g. "TQ==" has 'Q' = 16 with low
                        // bits 0, giving the single byte 77.
                        if (isPadding(d3) && isPadding(d4)) {
                            if ((b2 & 0xf) != 0) {
                                return null;
                            }
                            // After the loop, i equals numberQuadruple - 1, so i * 3 is the count
                            // of bytes already decoded and encodedIndex is the next free slot.
                            byte[] tmp =
                                    new byte[i * 3 + 1];
                            System.arraycopy(decodedData, 0, tmp, 0, i * 3);
                            tmp[encodedIndex] = (byte) ((b1 << 2) | (b2 >> 4));
                            return tmp;
                        } else if (!isPadding(d3) && isPadding(d4)) {
                            b3 = decodeTable[d3];
                            if ((b3 & 0x3) != 0) {
                                return null;
                            }
                            byte[] tmp =
                                    new byte[i * 3 + 2];
                            System.arraycopy(decodedData, 0, tmp, 0, i * 3);
                            tmp[encodedIndex++] = (byte) ((b1 << 2) | (b2 >> 4));
                            tmp[encodedIndex] = (byte) (((b2 & 0xf) << 4) | ((b3 >> 2) & 0xf));
                            return tmp;
                        } else {
                            return null;
                        }
                    } else { // No PAD e.g 3cQl
                        b3 = decodeTable[d3];
                        b4 = decodeTable[d4];
                        decodedData[encodedIndex++] = (byte) ((b1 << 2) | (b2 >> 4));
                        decodedData[encodedIndex++] = (byte) (((b2 & 0xf) << 4) | ((b3 >> 2) & 0xf));
                        decodedData[encodedIndex++] = (byte) ((b3 << 6) | b4);
                    }
                    return decodedData;
                }
            }
        }
        return result;
    }

    /**
     * Shifts non-whitespace characters left within the same array and returns the new logical
     * length; entries past that length are stale, and decode reads only up to it.
     */
    private static int removeWhiteSpace(char[] data) {
        if (data == null) {
            return 0;
        }
        // count characters that's not whitespace
        int newSize = 0;
        int len = data.length;
        for (int i = 0; i < len; i++) {
            if (!IsWhiteSpace(data[i])) {
                data[newSize++] = data[i];
            }
        }
        return newSize;
    }

    private static boolean IsWhiteSpace(char c) {
        // Only space, CR, LF and tab count as whitespace; other control characters stay and later
        // fail isBase64Char.
        return (c == 0x20 || c == 0x0d || c == 0x0a || c == 0x09);
    }

    static {

        // The -1 fill must come first, because the loops after it overwrite only the 64 alphabet
        // entries.
        for (int idx = 0; idx < 128; idx++) {
            Base64.decodeTable[idx] = -1;
        }

        for (int idx = 'Z'; idx >= 'A'; idx--) {
            Base64.decodeTable[idx] = (byte) (idx - 'A');
        }

        for (int idx = 'z'; idx >= 'a'; idx--) {
            Base64.decodeTable[idx] = (byte) (idx - 'a' + 26);
        }

        for (int idx = '9'; idx >= '0'; idx--) {
            Base64.decodeTable[idx] = (byte) (idx - '0' + 52);
        }

        Base64.decodeTable['+'] = 62;
        Base64.decodeTable['/'] = 63;

        // encodeTable is the inverse of decodeTable: 0..25 map to 'A'..'Z', 26..51 to 'a'..'z',
        // 52..61 to '0'..'9', then '+' and '/'.
        for (int idx = 0; idx <= 25; idx++) {
            Base64.encodeTable[idx] = (char) ('A' + idx);
        }

        for (int idx = 26, j = 0; idx <= 51; idx++, j++) {
            Base64.encodeTable[idx] = (char) ('a' + j);
        }

        for (int idx = 52, j = 0; idx <= 61; idx++, j++) {
            Base64.encodeTable[idx] = (char) ('0' + j);
        }

        Base64.encodeTable[62] = '+';
        Base64.encodeTable[63] = '/';

    }

}
