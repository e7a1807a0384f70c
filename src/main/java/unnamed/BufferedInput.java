/*
 * Wraps an InputStream with a 2048-byte buffer, so single-byte and small reads are served from
 * memory. Reads of 512 bytes or more that find the buffer empty go straight to the wrapped stream.
 * fill refills the buffer and resets pos and count, and the bytes from pos up to count are the
 * unread part. sneakyThrow lets exceptions from the wrapped stream leave methods that do not
 * declare them.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class BufferedInput extends InputStream {
   private final InputStream input;
   private final byte[] buffer;
   private final int bufferSize = 2048;
   private int pos;
   private int count;

   public BufferedInput(InputStream stream) {
      this(stream, 2048);
   }

   private BufferedInput(InputStream stream, int size) {
      this.input = stream;
      this.buffer = new byte[2048];
   }

   public final int read() {
      if(this.pos >= this.count && !this.fill()) {
         return -1;
      } else {
         // Masking with 255 turns the signed byte into 0 to 255, so a 0xFF byte is not mistaken
         // for the -1 end marker.
         return this.buffer[this.pos++] & 255;
      }
   }

   public final int read(byte[] buf, int off, int len) throws IOException {
      if(this.pos >= this.count) {
         // large reads bypass the buffer
         if(len >= 512) {
            return this.input.read(buf, off, len);
         }

         if(!this.fill()) {
            return -1;
         }
      }

      // Copies only what is buffered and never refills mid-call, so the result can be shorter than
      // len: with pos 2000, count 2048 and len 100 it returns 48.
      if(len > this.count - this.pos) {
         len = this.count - this.pos;
      }

      System.arraycopy(this.buffer, this.pos, buf, off, len);
      this.pos += len;
      return len;
   }

   private boolean fill() {
      try {
         this.count = 0;
         this.pos = 0;
         if(AppProperties.useInputStreamAvailable) {
            int available;
            try {
               available = this.input.available();
            } catch (IOException e) {
               throw e;
            }

            // Asks for no more than available() reports, capped at the buffer size and never below
            // one: 5000 available reads 2048, 300 reads 300, and 0 reads 1.
            int toRead = 1;
            if(available < 1) {
               toRead = 1;
            } else if(available > this.bufferSize) {
               toRead = this.bufferSize;
            } else {
               toRead = available;
            }

            try {
               this.count = this.input.read(this.buffer, 0, toRead);
               return this.count != -1;
            } catch (IOException e) {
               throw e;
            }
         } else {
            this.count = this.input.read(this.buffer, 0, this.bufferSize);
            return this.count != -1;
         }
      } catch (Throwable e) {
         throw sneakyThrow(e);
      }
   }

   public final void close() throws IOException {
      this.input.close();
   }

   public final int available() {
      return this.count - this.pos;
   }

   public final long skip(long n) throws IOException {
      if(n <= 0L) {
         return 0L;
      } else {
         // Buffered bytes are consumed first and the rest is skipped on the wrapped stream: with
         // 100 buffered and n of 300, pos advances 100 and 200 are passed on.
         long buffered = Math.min(this.count - this.pos, n);
         this.pos += (int)buffered;
         return buffered + this.input.skip(n - buffered);
      }
   }

   // rethrows a checked exception without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
