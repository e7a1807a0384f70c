/*
 * Collects every written byte in an in-memory buffer and hands the whole buffer to the wrapped
 * stream in one write at close, then closes both; until close, nothing reaches the wrapped stream.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class BufferedOutput extends OutputStream {

    private final ByteArrayOutputStream  buf  = new ByteArrayOutputStream(4092);
    private final OutputStream           out;

    public BufferedOutput(OutputStream out) {
        this.out = out;
    }

    public final void write(int data) {
        buf.write(data);
    }

    public final void write(byte[] data, int offset, int length) {
        buf.write(data, offset, length);
    }

    public final void write(byte[] data) throws IOException {
        buf.write(data);
    }

    /**
     * Forwards nothing; buffered bytes stay in memory until close.
     */
    public final void flush() {
        return;
    }

    public final void close() throws IOException {
        byte[] arr = buf.toByteArray();
        out.write(arr);
        buf.close();
        out.close();
    }
}
