/*
 * Parses a MIME multipart body held in a ChunkListInputStream and hands out parts by Content-ID.
 * The constructor reads the boundary and start parameters and builds the pattern CRLF plus "--"
 * plus boundary, with a Horspool shift table. It then moves the stream to the first boundary.
 * getPart walks forward lazily, recording each part as an Object[] of header table and body chunk
 * in a list and an id table. It stops when the requested id appears or when the closing delimiter
 * drops the input.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public class MimeMultipart {
   private ChunkListInputStream input;
   private byte[] boundaryBytes;
   private int[] skipTable;
   private Hashtable partsById;
   private Vector parts;
   public String start;

   public MimeMultipart(ChunkListInputStream stream, String contentType) throws IOException {
      Hashtable params = parseParameters(contentType);
      String boundary = (String)params.get("boundary");
      if(boundary == null) {
         throw new IOException("Missing boundary parameter");
      } else {
         this.start = (String)params.get("start");
         // a body starting directly with "--" gets a leading CRLF so the first boundary matches
         if(stream.byteAt(0) == '-' && stream.byteAt(1) == '-') {
            StreamNode node;
            (node = new StreamNode(new byte[]{'\r', '\n'}, 0, 2)).next = stream.peekChunk();
            stream = new ChunkListInputStream(node);
         }

         String separator = "\r\n--" + boundary;
         this.boundaryBytes = new byte[separator.length()];

         for(int i = 0; i < separator.length(); ++i) {
            // Each char is cut to its low 7 bits, so the pattern is compared as ASCII bytes.
            this.boundaryBytes[i] = (byte)(separator.charAt(i) & 127);
         }

         this.skipTable = buildSkipTable(this.boundaryBytes);
         this.input = stream;
         this.partsById = new Hashtable();
         this.parts = new Vector();
         if(!findBoundary(this.boundaryBytes, this.skipTable, stream)) {
            throw new IOException("no initial boundary");
         }
      }
   }

   private void parseHeaders(ChunkListInputStream stream) throws IOException {
      Hashtable headers = new Hashtable();

      String line;
      // Header lines end at a blank line or at end of input. Names are trimmed and lowercased and
      // values are trimmed. A repeated name keeps its last value, and a line without a colon adds
      // no header.
      while((line = readLine(stream)) != null && line.length() > 0) {
         int colon;
         if((colon = line.indexOf(':')) != -1) {
            headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
         } else {
            (new StringBuffer()).append("Malformed entity header: ").append(line).toString();
         }
      }

      StreamNode body = null;
      // The chunk peeked after the headers becomes the body, and a part is recorded only if one is
      // left. A duplicate Content-ID replaces the earlier entry in partsById, while the list keeps
      // both.
      if((body = stream.peekChunk()) != null) {
         Object[] part = new Object[]{headers, body};
         String contentId;
         if((contentId = (String)headers.get("content-id")) != null) {
            this.partsById.put(contentId, part);
         }

         this.parts.addElement(part);
      }

   }

   public final InputStream getPart(String id) throws IOException {
      MimeMultipart multipart = this;

      while(this.input != null) {
         MimeMultipart current = multipart;
         if(multipart.partsById.containsKey(id)) {
            break;
         }

         if(multipart.input == null) {
            throw new IllegalStateException("no more parts left");
         }

         // The stream sits at the start of the boundary, so skipping the pattern length (7 bytes
         // for boundary "abc") lands on the next two bytes. These are CRLF when another part
         // follows and "--" at the closing delimiter.
         current.input.skip(current.boundaryBytes.length);
         int first = current.input.read();
         int second = current.input.read();
         boolean hasMore;
         if(first == '\r' && second == '\n') {
            // Marks where this part begins. Once findBoundary stops at the next boundary, the
            // chunks from getMarkedChunks are parsed as the part's headers and body.
            current.input.mark(Integer.MAX_VALUE);
            hasMore = true;
         } else {
            if(first != '-' || second != '-') {
               throw new IOException("malformed MIME");
            }

            hasMore = false;
         }

         if(hasMore) {
            hasMore = findBoundary(multipart.boundaryBytes, multipart.skipTable, multipart.input);
            if(!hasMore) {
               throw new IOException("missing boundary");
            }

            multipart.parseHeaders(new ChunkListInputStream(multipart.input.getMarkedChunks()));
         } else {
            // After the closing delimiter nothing more can be read, so the pattern and table are
            // released and the loop ends; an id not seen by then yields null.
            multipart.input = null;
            multipart.boundaryBytes = null;
            multipart.skipTable = null;
            multipart.parts.trimToSize();
         }
      }

      Object[] part;
      if((part = (Object[])multipart.partsById.get(id)) != null) {
         return new ChunkListInputStream((StreamNode)part[1]);
      } else {
         return null;
      }
   }

   private static Hashtable parseParameters(String value) {
      Hashtable params = new Hashtable();
      StringBuffer buffer = new StringBuffer();
      // Parameters start after the first ';', so the media type is skipped: multipart/related;
      // boundary="xyz"; start="<a>" yields boundary xyz and start <a>. A value that runs off the
      // end stops parsing with what was gathered.
      int index = value.indexOf(';');

      while(true) {
         if(index == -1) {
            return params;
         }

         ++index;
         int equals;
         if((equals = value.indexOf('=', index)) <= 0) {
            index = value.indexOf(';', index);
         } else {
            String name = value.substring(index, equals).trim().toLowerCase();
            buffer.setLength(0);
            int end;
            if((end = parseValue(value, equals + 1, buffer)) > 0) {
               params.put(name, buffer.toString());
               index = value.indexOf(';', end);
            } else {
               break;
            }
         }
      }

      return params;
   }

   // reads a token or quoted string into the buffer; returns the index after it, or -1 if truncated
   private static int parseValue(String value, int index, StringBuffer buffer) {
      int length = value.length();

      try {
         char ch;
         char next;
         // Leading spaces and control chars are skipped. Reaching the end here throws, and the
         // method then returns -1.
         for(ch = value.charAt(index); ch <= ' '; ch = next) {
            ++index;
            next = value.charAt(index);
         }

         if(ch == '"') {
            // A quoted string runs to its closing quote, and a backslash takes the next char
            // literally, so "a\"b" gives a"b. The index after the closing quote is returned.
            for(ch = value.charAt(++index); ch != '"'; ch = value.charAt(index)) {
               if(ch == '\\') {
                  ++index;
                  buffer.append(value.charAt(index));
               } else {
                  buffer.append(ch);
               }

               ++index;
            }

            return index + 1;
         }

         boolean stop;
         do {
            buffer.append(ch);
            if(++index >= length) {
               return index;
            }

            char current = value.charAt(index);
            ch = current;
            if(current > ' ') {
               // A token ends at end of input, at whitespace or a control char, or at a MIME
               // tspecial, which is left unconsumed.
               switch(current) {
               case '"':
               case '(':
               case ')':
               case ',':
               case '/':
               case ':':
               case ';':
               case '<':
               case '=':
               case '>':
               case '?':
               case '@':
               case '[':
               case '\\':
               case ']':
                  break;
               default:
                  stop = false;
                  continue;
               }

               stop = true;
            } else {
               stop = true;
            }
         } while(!stop);

         return index;
      } catch (IndexOutOfBoundsException e) {
         ;
      }

      return -1;
   }

   // Boyer-Moore-Horspool shift table for the boundary
   private static int[] buildSkipTable(byte[] pattern) {
      int[] table = new int[256];
      int length = pattern.length;

      int i;
      for(i = 0; i < table.length; ++i) {
         table[i] = length;
      }

      // Each byte except the last maps to the distance from its last occurrence to the pattern's
      // end, and all other bytes map to the full length. For CRLF--ab, '-' gets 2 and 'a' gets 1.
      for(i = 0; i < length - 1; ++i) {
         table[pattern[i] & 255] = length - i - 1;
      }

      return table;
   }

   private static boolean findBoundary(byte[] pattern, int[] table, ChunkListInputStream stream) throws BudgetExceededException {
      int length = pattern.length;

      // Checks the last byte of a pattern-length window first. On a mismatch it skips by that
      // byte's shift. On a match it returns with the stream still at the boundary start. It
      // returns false once fewer bytes than the pattern remain.
      while(stream.countAvailable(length, true) >= length) {
         byte last = stream.byteAt(length - 1);
         if(pattern[length - 1] == last && stream.matchesAt(0, pattern, length - 1)) {
            return true;
         }

         stream.skip(table[last & 255]);
      }

      return false;
   }

   private static String readLine(InputStream stream) throws IOException {
      int ch;
      if((ch = stream.read()) == -1) {
         return null;
      } else {
         StringBuffer buffer = new StringBuffer();

         while(ch != -1 && ch != '\n') {
            if(ch != '\r') {
               buffer.append((char)ch);
               ch = stream.read();
            } else {
               // CRLF or a lone LF ends a line. A CR followed by anything else is kept, and the
               // char after it is handled on the next pass.
               if((ch = stream.read()) == '\n' || ch == -1) {
                  break;
               }

               buffer.append('\r');
            }
         }

         return buffer.toString();
      }
   }
}
