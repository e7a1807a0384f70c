package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Writer;

/** Base64 encoder/decoder. */
public final class Base64 {
    private static String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    /** Lazily built reverse lookup (ASCII 0–127). */
    private static int[] decodeTable;
    /** Lazily built forward table indexed by 6-bit value. */
    private static char[] encodeTable;

    /** Decode a Base64 string into raw bytes; returns null for null input. */
    static byte[] decode(final String text) {
        if (text == null)
            return null;

        int i, len;
        int packed, bits;
        final ByteArrayOutputStream output = new ByteArrayOutputStream();

        if (decodeTable == null) {
            // Only ASCII is covered; other characters are folded into this range by the & 127
            // lookup below.
            decodeTable = new int[128];

            for(i = 0; i < 128; i++) decodeTable[i] = -1;
            for(i = 0; i < 64; i++)
                decodeTable[alphabet.charAt(i)] = i;
        }

        packed = 0;
        // Starting at -8 means the first symbol emits nothing. The second brings bits to 4, so one
        // byte is built from 6 + 2 bits, with 4 bits carried over.
        bits = -8;

        len = text.length();
        for(i = 0; i < len; i++) {
            final char ch = text.charAt(i);
            final int value;
            // Characters outside the alphabet, including '=' padding and newlines, are skipped
            // rather than rejected.
            if((value = decodeTable[ch & 127]) < 0)
                continue;
            // Each symbol adds 6 bits; emit a byte from the previous and current symbol once 8 are available.
            bits += 6;
            if(bits >= 0) {
                // write keeps only the low 8 bits, so the high bits left in the shifted packed
                // value are dropped.
                output.write((byte)(value >> bits | packed << 6 - bits));
                bits -= 8;
            }
            packed = value;
        }

        return output.toByteArray();
    }

    /** Encode bytes as Base64 into out; no-op for null or empty source. */
    static void encode(final byte[] src, final Writer out) throws IOException {
        if (src == null)
            return;

        int bits, packed;
        int value, i, len;

        if(encodeTable == null)
            encodeTable = alphabet.toCharArray();

        bits = packed = 0;

        len = src.length;
        for(i = 0; i < len; i++) {
            // Insert newline every 57 input bytes (76-char MIME wrap).
            if(i % 57 == 0 && i > 0)
                out.write('\n');

            value = src[i] & 255;
            // Emit one 6-bit symbol whenever we hold ≥ 6 bits.
            for(bits += 8; bits >= 6; ) {
                bits -= 6;
                out.write(encodeTable[63 & (value >> bits | (packed << 8 - bits))]);
            }
            packed = value;
        }

        // Leftover bits are shifted left and zero-filled. For example, 1 input byte gives 8 bits:
        // one 6-bit symbol plus a 2-bit remainder.
        if (bits > 0)
            out.write(encodeTable[packed << 6 - bits & 63]);

        // Pad to a multiple of 4 with '='.
        switch(len % 3) {
        // The cases fall through on purpose: len % 3 == 1 writes "==", 2 writes "=". Empty input
        // writes nothing.
        case 1: out.write('=');
        case 2: out.write('=');
        default: break;
        }
    }
}
