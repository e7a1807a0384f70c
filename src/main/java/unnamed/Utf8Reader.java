/*
 * InputStreamReader fixed to UTF-8 whose bulk read keeps reading until the requested count is
 * filled or the stream ends.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public final class Utf8Reader
        extends InputStreamReader {
    public Utf8Reader(InputStream inputstream) throws UnsupportedEncodingException {
        super(inputstream, "UTF-8");
    }

    /**
     * Returns a partial count at end of stream and -1 only when nothing was read. For example,
     * asking for 10 when 6 remain returns 6, and the next call returns -1. A length of 0 returns 0
     * without reading.
     */
    public final int read(char[] buffer, int offset, int length) throws IOException {
        int total = 0;
        for (; total < length; ) {
            int count = super.read(buffer, offset, length - total);
            if (count < 0)
                if (total > 0)
                    break;
                else
                    return -1;
            total += count;
            offset += count;
        }

        return total;
    }
}
