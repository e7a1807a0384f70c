package mobiserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Placeholder bytes for the Mobitalk server stand-in: blank PNG images (icons, album and station art) and
 * blank media elements of a stream's type (silent AMR frames, zero-filled video/other data).
 */
final class Blobs {
  private Blobs() {
  }

  /** A blank (light grey) RGB PNG of the given size. */
  static byte[] png(int width, int height) {
    width = Math.max(1, width);
    height = Math.max(1, height);
    try {
      ByteArrayOutputStream raw = new ByteArrayOutputStream();
      DeflaterOutputStream z = new DeflaterOutputStream(raw);
      byte[] row = new byte[1 + width * 3];
      for (int i = 1; i < row.length; i++)
        row[i] = (byte) 0xCC;
      for (int y = 0; y < height; y++)
        z.write(row);
      z.close();
      ByteArrayOutputStream png = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(png);
      out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
      ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
      DataOutputStream h = new DataOutputStream(ihdr);
      h.writeInt(width);
      h.writeInt(height);
      h.write(new byte[] {8, 2, 0, 0, 0}); // 8 bits, truecolour, deflate, no filter, no interlace
      chunk(out, "IHDR", ihdr.toByteArray());
      chunk(out, "IDAT", raw.toByteArray());
      chunk(out, "IEND", new byte[0]);
      return png.toByteArray();
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
    byte[] name = type.getBytes("US-ASCII");
    CRC32 crc = new CRC32();
    crc.update(name);
    crc.update(data);
    out.writeInt(data.length);
    out.write(name);
    out.write(data);
    out.writeInt((int) crc.getValue());
  }

  /**
   * A blank media element of the given MIME type lasting durationMs at bytesPerSecond: audio/amr is the
   * "#!AMR\n" header and silent 12.2 kbit/s frames (32 bytes per 20 ms), image/* a blank PNG, anything else zeros.
   */
  static byte[] media(String type, int durationMs, int bytesPerSecond, int width, int height) {
    if ("audio/amr".equals(type)) {
      int frames = Math.max(1, durationMs / 20);
      byte[] header = "#!AMR\n".getBytes();
      byte[] data = new byte[header.length + frames * 32];
      System.arraycopy(header, 0, data, 0, header.length);
      for (int f = 0; f < frames; f++)
        data[header.length + f * 32] = 0x3C; // frame header: mode 7 (12.2 kbit/s), quality bit set
      return data;
    }
    if (type.startsWith("image/"))
      return png(width, height);
    return new byte[Math.max(1, (int) ((long) durationMs * bytesPerSecond / 1000))];
  }
}
