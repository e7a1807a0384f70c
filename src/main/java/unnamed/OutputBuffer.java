/*
 * Holds bytes in a 1024-byte array before passing them to the wrapped stream; writes as large as
 * the buffer skip it, and flush() or close() push out what is held.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Buffered writer of a socket: collects small writes and sends them on flush().
 */
final class OutputBuffer extends OutputStream {
    private final OutputStream out;
    private final byte[] buf = new byte[1024];
    private int count;

    OutputBuffer(OutputStream out) {
        this.out = out;
    }

    public final void write(int b) throws IOException {
        if (count == buf.length) {
            flushBuffer();
        }
        buf[count++] = (byte) b;
    }

    public final void write(byte[] b, int off, int len) throws IOException {
        if (len >= buf.length) {
            // Held bytes go out first so the stream keeps write order; e.g. a 1500-byte write is
            // sent directly right after them.
            flushBuffer();
            out.write(b, off, len);
            return;
        }
        // With 1000 bytes held, a 100-byte write does not fit, so the 1000 go out and the 100
        // start a fresh buffer.
        if (len > buf.length - count) {
            flushBuffer();
        }
        System.arraycopy(b, off, buf, count, len);
        count += len;
    }

    private void flushBuffer() throws IOException {
        if (count > 0) {
            out.write(buf, 0, count);
            count = 0;
        }
    }

    public final void flush() throws IOException {
        flushBuffer();
        out.flush();
    }

    public final void close() throws IOException {
        try {
            flush();
        } finally {
            out.close();
        }
    }
}
