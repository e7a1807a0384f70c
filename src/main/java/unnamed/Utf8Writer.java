/*
 * Writer that encodes characters as UTF-8 into a 2048-byte buffer and passes it to the
 * OutputStream when nearly full, on flush and on close. A high surrogate is held until the next
 * character, and a following low surrogate joins it into one four-byte sequence.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

public final class Utf8Writer extends Writer {

    private OutputStream out;
    private byte[] buffer;
    private int count;
    private int capacity;
    /**
     * Zero means no high surrogate is pending.
     */
    private int highSurrogate;

    public Utf8Writer(OutputStream out) {
        this(out, 2048);
    }

    private Utf8Writer(OutputStream out, int bufferSize) {
        this.out = out;
        this.buffer = new byte[2048];
        this.count = 0;
        this.capacity = 2048;
    }

    public final void close() throws IOException {
        flushBuffer();
        this.out.close();
    }

    public final void flush() throws IOException {
        flushBuffer();
        this.out.flush();
    }

    public final void write(char[] cbuf, int off, int len) throws IOException {
        for (int i = 0; i < len; i++) {
            write(cbuf[off + i]);
        }
    }

    public final void write(int c) throws IOException {
        if (c >= 0xD800 && c < 0xDC00) {
            // the first half of a surrogate pair: written with the second
            this.highSurrogate = c;
            return;
        }
        // Flushing at 2045 or more bytes leaves room for the longest sequence: at count 2044 four
        // bytes still fit.
        if (this.count >= this.capacity - 3) {
            flushBuffer();
        }
        // One byte below 128, two below 2048; 'é' (0xE9) becomes C3 A9.
        if (c < 128) {
            this.buffer[this.count++] = (byte)c;
        } else if (c < 2048) {
            this.buffer[this.count++] = (byte)(192 | c >> 6 & 31);
            this.buffer[this.count++] = (byte)(128 | c & 63);
        } else if (this.highSurrogate != 0 && c >= 0xDC00 && c < 0xE000) {
            // D83D then DE00 combine to 0x10000 + (0x3D << 10) + 0x200 = 0x1F600, written as F0 9F
            // 98 80.
            c = 0x10000 + (this.highSurrogate - 0xD800 << 10) + (c - 0xDC00);
            this.buffer[this.count++] = (byte)(240 | c >> 18 & 7);
            this.buffer[this.count++] = (byte)(128 | c >> 12 & 63);
            this.buffer[this.count++] = (byte)(128 | c >> 6 & 63);
            this.buffer[this.count++] = (byte)(128 | c & 63);
        } else {
            // Three bytes for the rest, including a low surrogate with no pending high, which is
            // encoded on its own.
            this.buffer[this.count++] = (byte)(224 | c >> 12 & 15);
            this.buffer[this.count++] = (byte)(128 | c >> 6 & 63);
            this.buffer[this.count++] = (byte)(128 | c & 63);
        }
        // Any written character clears the pending high surrogate, so it pairs only with the
        // character right after it.
        this.highSurrogate = 0;
    }

    private void flushBuffer() throws IOException {
        if (this.count > 0) {
            this.out.write(this.buffer, 0, this.count);
            this.count = 0;
        }
    }
}
