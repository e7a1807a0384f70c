/*
 * Wraps an input stream and feeds every byte read into one process-wide throughput estimate; reads
 * are never delayed or capped. All state is static and shared by every instance under the class
 * lock. Each stream counts as an active session from construction until close or end of stream.
 * Bytes go into a current window, and windows are folded into exponentially decayed totals.
 * estimateRate divides bytes times 8000 by milliseconds, which gives bits per second.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public class RateLimitedStream extends InputStream {

    private final InputStream   source;
    private boolean             closed;
    /**
     * Decayed sums of byte counts times 8000 and of active milliseconds; bytesInWindow and
     * windowLastTime hold the undecayed current window.
     */
    private static long          weightedBytes   = 0;
    private static long          weightedTime    = 0;
    /**
     * Time of the last flush; the gap since then sets how much the totals decay.
     */
    private static long          windowStart;
    private static long          bytesInWindow;
    private static long          windowLastTime;
    private static long          lastReadTime;
    private static int           activeCount;

    /**
     * time is the session start in milliseconds, and a later session can only move the window
     * start earlier.
     */
    public RateLimitedStream(InputStream in, long time) {
        source = in;
        closed = false;
        beginSession(time);
    }

    public int read() throws IOException {
        int b = source.read();
        // A single byte counts as 1, and end of stream as -1, which ends the session.
        long marker = b != -1 ? 1L : -1L;
        recordBytes(marker);
        return b;
    }

    public int available() throws IOException {
        return source.available();
    }

    public void close() throws IOException {
        if (!closed) {
            endSession();
            closed = true;
        }
        source.close();
    }

    public boolean markSupported() {
        return false;
    }

    public int read(byte[] data, int offset, int len) throws IOException {
        int b = source.read(data, offset, len);
        recordBytes(b);
        return b;
    }

    public long skip(long n) throws IOException {
        long b = source.skip(n);
        if (b > 0) {
            recordBytes(b);
        }
        return b;
    }

    /**
     * A count of zero, or a negative other than -1, is ignored.
     */
    private void recordBytes(long len) {
        long now = System.currentTimeMillis();
        if (len > 0) {
            accumulate(now, len * 8000L);
        } else if (len == -1 && !closed) {
            endSession();
            closed = true;
        }
    }

    private static synchronized void accumulate(long now, long factor) {
        if (activeCount <= 0) {
            return;
        }
        bytesInWindow += factor;
        long lastActive = now - windowLastTime;
        // Flushes once the window passes 1e9 units (125,000 bytes) or began more than 5000 ms ago.
        if (bytesInWindow > 1000000000L || lastActive > 5000L) {
            flushWindow(now);
        }
        lastReadTime = now;
    }

    private static synchronized void beginSession(long time) {
        if (activeCount <= 0) {
            activeCount = 1;
            bytesInWindow = 0L;
            windowLastTime = time;
            lastReadTime = time;
        } else {
            activeCount++;
            windowLastTime = Math.min(windowLastTime, time);
        }
    }

    private static synchronized void endSession() {
        if (--activeCount == 0) {
            // Flushing at the last read time keeps idle time after the final read out of the
            // totals.
            flushWindow(lastReadTime);
        }
    }

    /**
     * Called only from synchronized methods. For example, a 10,000 ms gap scales the old totals by
     * about 0.64 before the window is added.
     */
    private static void flushWindow(long now) {
        int delta = (int)(now - windowStart);
        weightedBytes = decay(weightedBytes, delta) + bytesInWindow;
        weightedTime = decay(weightedTime, delta) + (now - windowLastTime);
        windowStart = now;
        windowLastTime = now;
        bytesInWindow = 0L;
    }

    public static int estimateRate() {
        return computeRate(System.currentTimeMillis());
    }

    private static synchronized int computeRate(long now) {
        int rate;
        // While sessions are open, the unflushed window and its elapsed time are included;
        // otherwise only the totals count, and -1 means nothing was ever measured. For example,
        // 50,000 bytes over 2000 ms give 400,000,000/2000 = 200,000 bits per second.
        if (activeCount > 0 && now > windowLastTime) {
            long totalBytes = weightedBytes + bytesInWindow;
            long totalTime = weightedTime + (now - windowLastTime);
            rate = (int)(totalBytes / totalTime);
        } else {
            if (weightedTime > 0) {
                rate = (int)(weightedBytes / weightedTime);
            } else {
                rate = -1;
            }
        }
        return rate;
    }

    /**
     * Returns number times e^(-0.045*seconds/1000): power handles the whole part of the exponent
     * and a five-term Taylor series handles the fraction. For example, 10,000 gives exponent
     * -0.45, whole part 0 and a factor of about 0.638.
     */
    private static long decay(long number, int seconds) {
        final float k = 0.045f;
        double value = -k * seconds / 1000.0;
        long whole = (long)value;
        double frac = value - whole;
        double result = power(Math.E, whole) * (1.0 + frac * (1.0 + frac / 2.0 * (1.0 + frac / 3.0 * (1.0 + frac / 4.0 * (1.0 + frac / 5.0)))));
        return (long)(number * result);
    }

    /**
     * Uses square and multiply: exponent 5, binary 101, multiplies base by base^4. Negative
     * exponents use the reciprocal.
     */
    private static double power(double base, long exponent) {
        if (exponent >= 0) {
            double product = 1;
            double square = base;
            for (long i = exponent; i != 0; i >>= 1) {
                if ((i & 1L) != 0L) {
                    product *= square;
                }
                square *= square;
            }
            return product;
        } else {
            return 1.0 / power(base, -exponent);
        }
    }
}
