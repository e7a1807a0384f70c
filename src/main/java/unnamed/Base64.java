package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Writer;

/** Base64 encoder/decoder. */
public final class Base64 {
    private static String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    /** Lazily built reverse lookup (ASCII 0–127). */
    private static int[] decoded;
    /** Lazily built forward table indexed by 6-bit value. */
    private static char[] encoded;

    /** Decode a Base64 string into raw bytes; returns null for null input. */
    static byte[] decode(final String text) {
        if (text == null)
            return null;

        int i, len;
        int packed, written;
        final ByteArrayOutputStream output = new ByteArrayOutputStream();

        if (decoded == null) {
            decoded = new int[128];

            for(i = 0; i < 128; i++) decoded[i] = -1;
            for(i = 0; i < 64; i++)
                decoded[alphabet.charAt(i)] = i;
        }

        packed = 0;
        written = -8;

        len = text.length();
        for(i = 0; i < len; i++) {
            final char ch = text.charAt(i);
            final int value;
            if((value = decoded[ch & 127]) < 0)
                continue;
            // Each symbol adds 6 bits; emit a byte from the previous and current symbol once 8 are available.
            written += 6;
            if(written >= 0) {
                output.write((byte)(value >> written | packed << 6 - written));
                written -= 8;
            }
            packed = value;
        }

        return output.toByteArray();
    }

    /** Encode bytes as Base64 into out; no-op for null or empty source. */
    static void encode(final byte[] src, final Writer out) throws IOException {
        if (src == null)
            return;

        int written, packed;
        int value, i, len;

        if(encoded == null)
            encoded = alphabet.toCharArray();

        written = packed = 0;

        len = src.length;
        for(i = 0; i < len; i++) {
            // Insert newline every 57 input bytes (76-char MIME wrap).
            if(i % 57 == 0 && i > 0)
                out.write('\n');

            value = src[i] & 255;
            // Emit one 6-bit symbol whenever we hold ≥ 6 bits.
            for(written += 8; written >= 6; ) {
                written -= 6;
                out.write(encoded[63 & (value >> written | (packed << 8 - written))]);
            }
            packed = value;
        }

        if (written > 0)
            out.write(encoded[packed << 6 - written & 63]);

        // Pad to a multiple of 4 with '='.
        switch(len % 3) {
        case 1: out.write('=');
        case 2: out.write('=');
        default: break;
        }
    }
}
