package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Body of an HTTP response on a shared socket: stops at Content-Length, decodes
 * "Transfer-Encoding: chunked", or reads to the end of the stream.
 */
final class ChunkedInputStream extends InputStream {
    private final HttpConnectionImpl owner;
    private final InputStream stream;
    private final boolean chunked;
    private int remaining;
    private boolean lastChunk;
    private boolean closed;

    ChunkedInputStream(HttpConnectionImpl owner, InputStream stream, int contentLength, boolean chunked) {
        this.owner = owner;
        this.stream = stream;
        this.chunked = chunked;
        // Chunked starts at 0, so nextChunk() reads the first size line. Without Content-Length,
        // the body runs to the end of the stream.
        this.remaining = chunked ? 0 : ((contentLength >= 0) ? contentLength : Integer.MAX_VALUE);
        this.closed = false;
    }

    /** Reads the size line of the next chunk; at the last chunk, the trailer. */
    private void nextChunk() throws IOException {
        if (remaining == 0 && chunked && !lastChunk) {
            String line = readLine();
            if (line != null && line.length() == 0) {
                line = readLine(); // CRLF after the previous chunk's data
            }
            if (line == null) {
                throw new IOException("eof in chunked body");
            }
            // Chunk extensions after ';' are dropped. The size is hex, so "1a" is 26 bytes.
            int semicolon = line.indexOf(';');
            if (semicolon >= 0) {
                line = line.substring(0, semicolon);
            }
            try {
                remaining = Integer.parseInt(line.trim(), 16);
            } catch (NumberFormatException e) {
                throw new IOException("bad chunk size: " + line);
            }
            // Size 0 is the last chunk. Trailer lines are read up to the blank line, so nothing of
            // this body stays on the shared socket.
            if (remaining == 0) {
                lastChunk = true;
                while ((line = readLine()) != null && line.length() != 0) {
                    // skip the trailer
                }
            }
        }
    }

    private String readLine() throws IOException {
        StringBuffer sb = new StringBuffer();
        int ch;
        while ((ch = stream.read()) != '\n') {
            if (ch < 0) {
                return sb.length() == 0 ? null : sb.toString();
            }
            if (ch != '\r') {
                sb.append((char) ch);
            }
        }
        return sb.toString();
    }

    private boolean isExhausted() throws IOException {
        // Locks on the shared transport, so the state checks and chunk reads do not interleave
        // with other users of the socket.
        synchronized (this.owner.transport) {
            if (this.closed) {
                throw new IOException("already closed");
            }
            nextChunk();
            if (this.remaining <= 0) {
                // Once the body is fully read, the owner moves to state 3. While bytes remain, the
                // owner must be in state 2.
                this.owner.setState(3);
                return true;
            }
            if (this.owner.state != 2) {
                throw new IllegalStateException("not reading");
            }
            return false;
        }
    }

    public final int available() throws IOException {
        return this.isExhausted() ? 0 : Math.min(this.stream.available(), this.remaining);
    }

    public final int read() throws IOException {
        if (this.isExhausted()) {
            return -1;
        }
        final int read = this.stream.read();
        if (read >= 0) {
            --this.remaining;
        } else {
            // An early end of stream counts as the end of the body, and no more size lines are
            // read.
            this.remaining = 0;
            this.lastChunk = true;
        }
        return read;
    }

    public final int read(final byte[] b, final int off, int length) throws IOException {
        if (this.isExhausted()) {
            return -1;
        }
        // Never reads past the current chunk or Content-Length, so the next size line or the next
        // response stays in the stream.
        length = this.stream.read(b, off, Math.min(length, this.remaining));
        if (length >= 0) {
            this.remaining -= length;
        } else {
            this.remaining = 0;
            this.lastChunk = true;
        }
        return length;
    }

    public final long skip(long skip) throws IOException {
        if (isExhausted()) {
            skip = 0L;
        } else {
            skip = stream.skip(Math.min(skip, remaining));
            if (skip > 0L) {
                remaining -= (int) skip;
            }
        }
        return skip;
    }

    public final void close() throws IOException {
        try {
            synchronized (this.owner.transport) {
                // Closing with body bytes still unread sets the transport's connectionState to 2.
                if (!this.isExhausted()) {
                    this.owner.transport.connectionState = 2;
                }
                this.owner.setState(3);
            }
        } finally {
            // Marked closed even if isExhausted() throws. A second close() throws "already
            // closed".
            this.closed = true;
        }
    }
}
