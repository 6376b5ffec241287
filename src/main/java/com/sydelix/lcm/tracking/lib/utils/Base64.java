/*
 * Decodes Base64 only. A 128-entry table maps each ASCII character to its 6-bit value, or to -1 if
 * it is not valid. decode removes up to two trailing '=', checks that the remaining length can
 * form whole bytes, then shifts in 6 bits per character and writes out a byte whenever 8 bits are
 * available.
 */
package com.sydelix.lcm.tracking.lib.utils;

import java.util.Arrays;

/**
 * Base64 decoder for the standard and the URL-safe alphabet, with or without '=' padding.
 */
public class Base64 {

    private static final byte[] DECODABET = new byte[128];

    static {
        // -1 marks every character that is not in either alphabet, including '=' and whitespace.
        Arrays.fill(DECODABET, (byte) -1);
        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        for (int i = 0; i < alphabet.length(); i++) {
            DECODABET[alphabet.charAt(i)] = (byte) i;
        }
        // '+' and '-' both map to 62, and '/' and '_' both map to 63. One table therefore decodes
        // both alphabets, and even a mix of them.
        DECODABET['+'] = 62;
        DECODABET['-'] = 62;
        DECODABET['/'] = 63;
        DECODABET['_'] = 63;
    }

    public static byte[] decode(byte[] source) throws Base64DecoderException {
        int len = source.length;
        int pad = 0;
        while (len > 0 && pad < 2 && source[len - 1] == '=') {
            len--;
            pad++;
        }
        // One leftover character carries only 6 bits, less than a byte; padded input must fill
        // whole groups of four.
        if (len % 4 == 1 || (pad > 0 && (len + pad) % 4 != 0)) {
            throw new Base64DecoderException("Invalid Base64 length: " + source.length);
        }
        // Four characters make three bytes, and a tail of 2 or 3 characters makes 1 or 2 bytes.
        // For "TWE=", len is 3, so the array holds 0 + 2 = 2 bytes.
        byte[] out = new byte[len / 4 * 3 + Math.max(0, len % 4 - 1)];
        int bits = 0;
        int bitCount = 0;
        int o = 0;
        for (int i = 0; i < len; i++) {
            int c = source[i] & 0xff;
            // Bytes of 128 and above fall outside the table and are rejected rather than indexed.
            int value = c < DECODABET.length ? DECODABET[c] : -1;
            if (value < 0) {
                throw new Base64DecoderException("Bad Base64 input character at " + i + ": " + c);
            }
            bits = (bits << 6) | value;
            bitCount += 6;
            if (bitCount >= 8) {
                bitCount -= 8;
                out[o++] = (byte) (bits >> bitCount);
                // Only the bits not yet written are kept, so the value stays small. Leftover low
                // bits after the last character are dropped.
                bits &= (1 << bitCount) - 1;
            }
        }
        return out;
    }
}
