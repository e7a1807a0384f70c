/*
 * Wraps a Reader with a 256-char buffer, so single-character reads reach the wrapped reader only
 * once per buffer refill; the array read is built from read(), and close goes straight through.
 */
package unnamed;

import java.io.IOException;
import java.io.Reader;

/**
 * A buffering reader (CLDC has no BufferedReader).
 */
public final class CharReader extends Reader {
    private final Reader in;
    private final char[] buffer = new char[256];
    private int pos;
    private int count;

    public CharReader(Reader in) {
        this.in = in;
    }

    public final int read() throws IOException {
        if (this.pos >= this.count) {
            this.count = this.in.read(this.buffer, 0, this.buffer.length);
            this.pos = 0;
            // A refill giving 0 or -1 chars counts as end of stream; pos is 0 and count stays at
            // or below 0, so the next call tries to refill again.
            if (this.count <= 0) {
                return -1;
            }
        }
        return this.buffer[this.pos++];
    }

    public final int read(char[] cbuf, int off, int len) throws IOException {
        int n = 0;
        while (n < len) {
            int c = this.read();
            if (c == -1) {
                // Returns what was read before the end, e.g. 3 chars left with len 10 gives 3; -1
                // only when nothing at all was read.
                return n == 0 ? -1 : n;
            }
            cbuf[off + n++] = (char) c;
        }
        return n;
    }

    public final void close() throws IOException {
        this.in.close();
    }
}
