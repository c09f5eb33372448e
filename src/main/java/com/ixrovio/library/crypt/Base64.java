/*
 * Encodes with the platform codec, without line wrapping, and decodes by hand: after whitespace is
 * stripped, each group of 4 characters is packed into 24 bits and split into up to 3 bytes.
 */
package com.ixrovio.library.crypt;

/**
 * Standard Base64 (RFC 4648 alphabet, "=" padding, no line breaks), as sent in headers and form
 * fields. Decoding skips whitespace and rejects anything else outside the alphabet.
 */
public class Base64 {

    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    public static String encode(byte[] source) {
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }

    public static byte[] decode(String source) throws Base64DecoderException {
        String s = source.replaceAll("\\s", "");
        if (s.length() % 4 != 0) {
            throw new Base64DecoderException("Base64 length is not a multiple of 4: " + s.length());
        }
        // The count of trailing '=' sizes the output, e.g. 8 characters ending in '==' give
        // 8/4*3-2 = 4 bytes; an empty string gives an empty array.
        int padding = s.endsWith("==") ? 2 : s.endsWith("=") ? 1 : 0;
        byte[] out = new byte[s.length() / 4 * 3 - padding];
        int o = 0;
        for (int i = 0; i < s.length(); i += 4) {
            int bits = 0;
            for (int j = 0; j < 4; j++) {
                char c = s.charAt(i + j);
                int value;
                // '=' becomes zero bits only in the padding slots of the last group; anywhere else
                // it is not in the alphabet and is rejected.
                if (c == '=' && i + 4 == s.length() && j >= 4 - padding) {
                    value = 0;
                } else {
                    value = ALPHABET.indexOf(c);
                    if (value < 0) {
                        throw new Base64DecoderException("Bad Base64 character '" + c + "' at " + (i + j));
                    }
                }
                bits = bits << 6 | value;
            }
            out[o++] = (byte) (bits >> 16);
            // These checks drop the bytes that the padding removed.
            if (o < out.length) {
                out[o++] = (byte) (bits >> 8);
            }
            if (o < out.length) {
                out[o++] = (byte) bits;
            }
        }
        return out;
    }
}
