package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Caps reading at the response's content length and moves the owner to state 3 once it is used up.
 */
final class LimitedInputStream extends InputStream {
    private final HttpRequestConnection owner;
    private final InputStream stream;
    private int remaining;
    private boolean closed;
    
    public LimitedInputStream(final HttpRequestConnection owner, final InputStream stream, final int contentLength) {
        closed = false;
        this.stream = stream;
        // A length of zero or less means no limit.
        this.remaining = ((contentLength > 0) ? contentLength : Integer.MAX_VALUE);
        this.owner = owner;
    }
    
    private boolean isExhausted() throws IOException {
        // Checked under the transport lock. Once exhausted, every call sets state 3 again.
        // Otherwise the owner must still be in state 2.
        synchronized (this.owner.transport) {
            if (this.closed) {
                throw new IOException("already closed");
            }
            if (this.remaining <= 0) {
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
        }
        else {
            // End of the underlying stream counts as exhausted, so the next call returns -1 and
            // sets state 3.
            this.remaining = 0;
        }
        return read;
    }
    
    public final int read(final byte[] b, final int off, int length) throws IOException {
        if (this.isExhausted()) {
            return -1;
        }
            length = Math.min(length, this.remaining);
            length = this.stream.read(b, off, length);
        if (length >= 0) {
            this.remaining -= length;
        }
        else {
            this.remaining = 0;
        }
        return length;
    }
    
    public final long skip(long skip) throws IOException {
        if (isExhausted())
            skip = 0L;
        else {
            skip = stream.skip(Math.min(skip, remaining));
            if (skip > 0L)
                remaining -= (int)skip;
        }        
        return skip;
    }
    
    public final void close() throws IOException {
        try {
            synchronized (this.owner.transport) {
                // Closing before all content was read sets the transport's connectionState to 2.
                if (!this.isExhausted()) {
                    this.owner.transport.connectionState = 2;
                }
                this.owner.setState(3);
            }
        }
        finally {
            // Marked closed even when the check throws, so later reads report "already closed".
            this.closed = true;
        }
    }
}
