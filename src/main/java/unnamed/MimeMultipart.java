package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public class MimeMultipart {
   private ChunkListInputStream separatorString;
   private byte[] boundaryBytes;
   private int[] skipTable;
   private Hashtable partsById;
   private Vector parts;
   public String start;
   private static Class selfClass;

   public MimeMultipart(ChunkListInputStream stream, String contentType) throws IOException {
      Hashtable params = parseParameters(contentType);
      String boundary = (String)params.get("boundary");
      if(boundary == null) {
         throw new IOException("Missing boundary parameter");
      } else {
         this.start = (String)params.get("start");
         // a body starting directly with "--" gets a leading CRLF so the first boundary matches
         if(stream.byteAt(0) == 45 && stream.byteAt(1) == 45) {
            StreamNode node;
            (node = new StreamNode(new byte[]{(byte)13, (byte)10}, 0, 2)).next = stream.peekChunk();
            stream = new ChunkListInputStream(node);
         }

         String separator = "\r\n--" + boundary;
         this.boundaryBytes = new byte[separator.length()];

         for(int i = 0; i < separator.length(); ++i) {
            this.boundaryBytes[i] = (byte)(separator.charAt(i) & 127);
         }

         this.skipTable = buildSkipTable(this.boundaryBytes);
         this.separatorString = stream;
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
      while((line = readLine((InputStream)stream)) != null && line.length() > 0) {
         int colon;
         if((colon = line.indexOf(58)) != -1) {
            headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
         } else {
            (new StringBuffer()).append("Malformed entity header: ").append(line).toString();
         }
      }

      StreamNode body = null;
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

      while(this.separatorString != null) {
         MimeMultipart current = multipart;
         if(multipart.partsById.containsKey(id)) {
            break;
         }

         if(multipart.separatorString == null) {
            throw new IllegalStateException("no more parts left");
         }

         current.separatorString.skip((long)current.boundaryBytes.length);
         int first = current.separatorString.read();
         int second = current.separatorString.read();
         boolean hasMore;
         if(first == 13 && second == 10) {
            current.separatorString.mark(Integer.MAX_VALUE);
            hasMore = true;
         } else {
            if(first != 45 || second != 45) {
               throw new IOException("malformed MIME");
            }

            hasMore = false;
         }

         if(hasMore) {
            hasMore = findBoundary(multipart.boundaryBytes, multipart.skipTable, multipart.separatorString);
            if(!hasMore) {
               throw new IOException("missing boundary");
            }

            multipart.parseHeaders(new ChunkListInputStream(multipart.separatorString.getMarkedChunks()));
         } else {
            multipart.separatorString = null;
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
      int index = value.indexOf(59);

      while(true) {
         if(index == -1) {
            return params;
         }

         ++index;
         int equals;
         if((equals = value.indexOf(61, index)) <= 0) {
            if(selfClass == null) {
               selfClass = MimeMultipart.class;
            }

            index = value.indexOf(59, index);
         } else {
            String name = value.substring(index, equals).trim().toLowerCase();
            buffer.setLength(0);
            int end;
            if((end = parseValue(value, equals + 1, buffer)) > 0) {
               params.put(name, buffer.toString());
               index = value.indexOf(59, end);
            } else {
               if(selfClass == null) {
                  selfClass = MimeMultipart.class;
               }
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
         for(ch = value.charAt(index); ch <= 32; ch = next) {
            ++index;
            next = value.charAt(index);
         }

         if(ch == 34) {
            for(ch = value.charAt(++index); ch != 34; ch = value.charAt(index)) {
               if(ch == 92) {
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
            if(current > 32) {
               switch(current) {
               case 34:
               case 40:
               case 41:
               case 44:
               case 47:
               case 58:
               case 59:
               case 60:
               case 61:
               case 62:
               case 63:
               case 64:
               case 91:
               case 92:
               case 93:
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

      for(i = 0; i < length - 1; ++i) {
         table[pattern[i] & 255] = length - i - 1;
      }

      return table;
   }

   private static boolean findBoundary(byte[] pattern, int[] table, ChunkListInputStream stream) throws BudgetExceededException {
      int length = pattern.length;

      while(stream.countAvailable(length, true) >= length) {
         byte last = stream.byteAt(length - 1);
         if(pattern[length - 1] == last && stream.matchesAt(0, pattern, length - 1)) {
            return true;
         }

         stream.skip((long)table[last & 255]);
      }

      return false;
   }

   private static String readLine(InputStream stream) throws IOException {
      int ch;
      if((ch = stream.read()) == -1) {
         return null;
      } else {
         StringBuffer buffer = new StringBuffer();

         while(ch != -1 && ch != 10) {
            if(ch != 13) {
               buffer.append((char)ch);
               ch = stream.read();
            } else {
               if((ch = stream.read()) == 10 || ch == -1) {
                  break;
               }

               buffer.append('\r');
            }
         }

         return buffer.toString();
      }
   }

   private static Class loadClass(String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }
}
