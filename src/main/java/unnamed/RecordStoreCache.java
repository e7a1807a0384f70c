/*
 * Keeps a persistent, process-wide cache of data chunks keyed by class name and URL, using two
 * MIDP record stores: one holds each payload as fixed-size blocks that begin with a CRC-32 of
 * their contents, the other holds one CRC-wrapped metadata record per entry with its block ids,
 * payload size, timestamp and expiry. open() rebuilds the in-memory entries table from the
 * metadata store and must succeed before any read or write, since both store fields stay null
 * until then. Reads, writes and removals all run under one lock, and put frees space by evicting
 * entries of the configured reclaim classes. The dispatch methods queue work on TaskQueue and
 * relay its outcome to an ObjectVisitor through onSuccess and onFailure.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

/**
 * Acts as the JobCallback for the jobs it submits itself, so each outcome returns to onSuccess or
 * onFailure together with the submitted ReflectionCall and argument array.
 */
public final class RecordStoreCache
  implements JobCallback {
  
    private static RecordStoreCache instance;
    
    /**
     * Creates the single instance on the first call; synchronizing on the class keeps two threads
     * from each building one. The instance is not opened here.
     */
    public static synchronized RecordStoreCache getInstance() {
        if (instance == null) {
            instance = new RecordStoreCache();
        }
        return instance;
    } 
    
    /**
     * Sets the byte budget that put compares the data store size against; being static it applies
     * to the shared instance, and it stays 0 until set.
     */
    public static void setSizeLimit(int sizeLimit) {
        RecordStoreCache.sizeLimit = sizeLimit;
    }
    
    /**
     * Chooses which classes' entries may be evicted when put needs room; reclaimSpace walks this
     * array from the last element to the first.
     */
    public static void setReclaimClasses(Class[] classes) {
        reclaimClasses = classes;
    }     
    
    /**
     * With the default of 0, put's threshold is 0, so any nonzero data store size triggers a
     * reclaim.
     */
    private static int           sizeLimit;
    private static Class[]       reclaimClasses = new Class[0];
    /**
     * Block sizes run from 128 to 4096 bytes in powers of two; each block spends 4 bytes on its
     * CRC, leaving 124 to 4092 bytes of payload.
     */
    private static int           minBlockSize = 128;
    private static int           maxBlockSize = 1024 * 4;
    
    private RecordStore          store;
    private RecordStore          metaStore;
    /**
     * Maps each key (class name, '@', URL) to its SerializedRecord; it mirrors the metadata store
     * and is only read or changed while holding lock.
     */
    private Hashtable            entries;
    /**
     * Set only at the end of a fully successful open() and cleared by close(); clear() uses it to
     * decide whether the stores must be closed before deletion.
     */
    private boolean              open = false;
    /**
     * Guards entries and both stores; the static helpers lock on it too, and Java's reentrant
     * monitors let open() and reclaimSpace call removeRecord while already holding it.
     */
    private Object               lock = new Object();
    
    protected RecordStoreCache() {
        entries = new Hashtable();
    }
    
    public final void open() {
        
        synchronized (lock) {
            
            int recordsRead  = 0;
            int recordsUnread = 0;
            int recordsInvalid = 0;
            int recordsExpired = 0;
            int recordsRemoved = 0;
            
            try {
                
                // Starts from an empty table so a reopen does not keep entries from an earlier
                // session.
                entries.clear();
                
                try {
                    store = RecordStore.openRecordStore("MOBI_STORE_2", true);
                } catch (RecordStoreException e) {
                    // A store that can't be opened is deleted and recreated empty, giving up its
                    // contents so the cache can still start; if recreating it also fails, the
                    // outer catch aborts open(). The metadata store below gets the same treatment.
                    Log.log("Manager", "open", "status", "store exception = " + e);
                    RecordStore.deleteRecordStore("MOBI_STORE_2");
                    store = RecordStore.openRecordStore("MOBI_STORE_2", true);
                }
                
                try {
                    metaStore = RecordStore.openRecordStore("MOBI_META_2", true);
                } catch (RecordStoreException e) {
                    Log.log("Manager", "open", "status", "metaStore exception = " + e);
                    RecordStore.deleteRecordStore("MOBI_META_2");
                    metaStore = RecordStore.openRecordStore("MOBI_META_2", true);
                }
                
                // Null filter and comparator enumerate every metadata record in no set order;
                // keepUpdated is false, so deletions made inside the loop do not rebuild the
                // enumeration.
                RecordEnumeration recordEnum = metaStore.enumerateRecords(null, null, false);
                
                try {
                    while (recordEnum.hasNextElement()) {
                        
                        int metaRecordId = 0;
                        try {
                            metaRecordId = recordEnum.nextRecordId();
                        
                            byte[] bytes = metaStore.getRecord(metaRecordId);
                            
                            byte[] unwrapped = bytes;

                            // read crc32
                            ByteArrayInputStream bais = new ByteArrayInputStream(unwrapped);
                            DataInputStream dis = new DataInputStream(bais);
                            // The first four bytes hold the big-endian CRC-32 written by
                            // wrapWithCrc; a record shorter than four bytes makes readInt throw
                            // and lands in the IOException branch.
                            int expectedCrc = dis.readInt();
                            dis.close();
                            bais.close();

                            // verify crc32
                            boolean crcCheckOk = false;
                            unwrapped = unwrapCrc(unwrapped);
                            // The CRC covers everything after those four bytes, so an altered or
                            // truncated record fails here and is deleted from the metadata store.
                            if (expectedCrc == crc32(unwrapped, 0, unwrapped.length)) {
                                crcCheckOk = true;
                            }

                            if (crcCheckOk) {

                                unwrapped = unwrapCrc(bytes);

                                SerializedRecord record = SerializedRecord.fromBytes(unwrapped);

                                // The id comes from the enumeration, not from the stored bytes:
                                // put serializes a new record before the metadata store hands out
                                // its id.
                                record.metaRecordId = metaRecordId;

                                // A later record with the same name replaces an earlier one in the
                                // table.
                                entries.put(record.name, record);

                                ++recordsRead;
                                
                            } else {
                                ++recordsInvalid;
                                metaStore.deleteRecord(metaRecordId);
                            }
                        } catch (RecordStoreException e) {
                            // A record that can't be read is counted but left in the store, unlike
                            // an invalid one, which is deleted.
                            ++recordsUnread;
                        } catch (IOException e) {
                            // too short or garbled to parse: discarded as invalid
                            ++recordsInvalid;
                            try {
                                metaStore.deleteRecord(metaRecordId);
                            } catch (RecordStoreException ignored) {
                                ++recordsUnread;
                            }
                        }
                    }
                } finally {
                    // destroy() releases the enumeration even when the loop exits by exception.
                    recordEnum.destroy();
                }
                
                  // sweep
                  
                  long timeNow = System.currentTimeMillis();
                  
                  for (Enumeration en = entries.keys(); en.hasMoreElements(); ) {
                      
                      String key = (String) en.nextElement();
                      
                      SerializedRecord record = (SerializedRecord) entries.get(key);
                      // An expiry of 0 means the entry never expires; otherwise it lapses once
                      // timestamp plus expiry reaches currentTimeMillis. For example, timestamp
                      // 1000 and expiry 500 are expired from time 1500 on.
                      if (record.expiry != 0 && record.timestamp + record.expiry <= timeNow) {
                          ++recordsExpired;
                          try {
                            // Deletes the blocks, the metadata record and the table entry; a
                            // failure is logged and the sweep moves on to the next key.
                            removeRecord(key);
                            ++recordsRemoved;
                          } catch (WrappedException ignored) {
                            Log.log("Manager", "sweep", "status", "couldn't remove " + key);
                          }
                      }
                  }
                  
                // The statistics are best-effort: failing to read the sizes does not fail open().
                try {
                    Log.log("Manager", "open", "status", 
                        "records read=" + recordsRead + 
                        ",unreadable=" + recordsUnread + 
                        ",invalid=" + recordsInvalid +
                        ",expired=" + recordsExpired + 
                        ",removed=" + recordsRemoved +
                        ",store.size=" + store.getSize() +
                        ",store.sizeAvailable=" + store.getSizeAvailable() +
                        ",metaStore.size=" + metaStore.getSize() +
                        ",metaStore.sizeAvailable=" + metaStore.getSizeAvailable());
                } catch (RecordStoreException e) {
                    Log.log("Manager", "open", "status", "size stats unavailable");
                }
                
                Log.log("Manager", "open", "result", "success");
                
                // Reached only when both stores opened and every step above finished without an
                // unhandled exception.
                open = true;
                
            } catch (Exception e) {
                Log.log("Manager", "open", "result", "exception = " + e);
                
                // Any failure leaves open false and reaches the caller as a WrappedException;
                // open() declares no checked exceptions, so this type must be unchecked.
                throw new WrappedException(e);
                
            }
        }
    }
        
    /**
     * Logs sizes, then closes both stores and nulls each field even when its close fails, so later
     * use needs a fresh open(). When both closes fail, the metadata store's exception is the one
     * rethrown.
     */
    public final void close() {
        
        synchronized (lock) {
            
            RecordStoreException e1 = null;

            StringBuffer buf = new StringBuffer();
            
            try {
                appendStoreStats(buf, "store", store);
                buf.append(',');
                appendStoreStats(buf, "metaStore", metaStore);
            } catch (RecordStoreException e) {
                buf.append("size stats unavailable");
            }

            Log.log("Manager", "close", "status", buf.toString());
            
            try {
                if (store != null)
                    store.closeRecordStore();
            } catch (RecordStoreException e) {
                e1 = e;
            } finally {
                store = null;
            }
            
            try {
                if (metaStore != null)
                    metaStore.closeRecordStore();
            } catch (RecordStoreException e) {
                e1 = e;
            } finally {
                metaStore = null;
            }    
            
            open = false;
            
            if (e1 != null) {
                Log.log("Manager", "close", "result", "exception");
                
                throw new WrappedException(e1);
                
            } else {
                Log.log("Manager", "close", "result", "success");
            }
        }
    }
    
    /**
     * Appends name.size and name.sizeAvailable, or "name not open" for a null store; a failing
     * size query propagates, and close() catches it for both stores at once.
     */
    private static void appendStoreStats(StringBuffer buf, String name, 
            RecordStore _store) throws RecordStoreException {
        buf.append(name);
        if (_store != null) {
            buf.append(".size=");
            buf.append(_store.getSize());
            buf.append(',');
            buf.append(name);
            buf.append(".sizeAvailable=");
            buf.append(_store.getSizeAvailable());
        } else {
            buf.append(" not open");
        }
    }

    /**
     * This getter and the three after it need an open cache: the store fields are null before
     * open() and after close(), which makes the call throw NullPointerException.
     */
    public final int getStoreSize() {
        try {
            return store.getSize();
        } catch (RecordStoreException ex) {
            throw new WrappedException(ex);
        }
    }    
    
    public final int getStoreSizeAvailable() {
        try {
            return store.getSizeAvailable();
        } catch (RecordStoreException ex) {
            throw new WrappedException(ex);
        }
    }      
    
    public final int getMetaStoreSize() {
        try {
            return metaStore.getSize();
        } catch (RecordStoreException ex) {
            throw new WrappedException(ex);
        }
    }    
    
    public final int getMetaStoreSizeAvailable() {
        try {
            return metaStore.getSizeAvailable();
        } catch (RecordStoreException ex) {
            throw new WrappedException(ex);
        }
    }
    
    /**
     * Relays a failed job to its visitor by opcode: 0 hands over the exception with the class, the
     * URL and the job argument, 3 calls onBegin, and 1 and 2 deliver nothing. Case 0 casts error
     * to WrappedException, so failures of opcode-0 jobs must arrive as that type.
     */
    public final void onFailure(Job job, Object input, Exception error) {
        ReflectionCall rs = (ReflectionCall) job;
        // For opcode 3 the input is null; casting null succeeds, and args is not read on that
        // path.
        Object[] args = (Object[]) input;
        
        ObjectVisitor target = rs.target;
        
        if (target != null) {
            switch (rs.opcode) {
                case 0:
                    target.dispatchException((WrappedException) error,
                            (Class) args[0], (String) args[1], rs.argument);
                    break;
                case 1:
                    break;
                case 2:
                    break;
                case 3:
                    target.onBegin();
                    break;
            }
        }
    }

    /**
     * Success counterpart: opcode 0 passes the result, which must be a DataChunk or null, along
     * with the class and URL from the submitted arguments; opcode 3 calls onEnd; puts give no
     * notice.
     */
    public final void onSuccess(Job job, Object input, Object result) {
        ReflectionCall rs = (ReflectionCall) job;
        Object[] args = (Object[]) input;
        
        ObjectVisitor target = rs.target;
        
        if (target != null) {
            switch (rs.opcode) {
                case 0:
                        // dispatchGet
                    target.dispatchChunk((DataChunk) result,
                            (Class) args[0], (String) args[1], rs.argument);
                    break;
                case 1:
                        // dispatchPut
                    break;
                case 2:
                    break;
                case 3:
                    target.onEnd();
                    break;
            }
        }
    }
    
    /**
     * Queues opcode 0 with {clazz, url} as input; the visitor hears back through onSuccess or
     * onFailure.
     */
    public final void dispatchGet(ObjectVisitor visitor, Object argument,
      Class clazz, String url) {
        
        TaskQueue.submit(new ReflectionCall(this, 0, visitor, argument),
                new Object[] { clazz, url }, this);
    }
    
    /**
     * Queues opcode 1 with {clazz, url, chunk}; neither callback notifies the visitor for this
     * opcode.
     */
    public final void dispatchPut(ObjectVisitor visitor, Class clazz, 
      String url, DataChunk chunk) {
      
      TaskQueue.submit(new ReflectionCall(this, 1, visitor, null),
              new Object[] { clazz, url, chunk }, this);
    }    
    
    /**
     * Queues opcode 3 with no input; completion calls onEnd on success and onBegin on failure.
     */
    public final void dispatchLifecycle(ObjectVisitor visitor) {
        TaskQueue.submit(new ReflectionCall(this, 3, visitor, null), null, this);
    }
    
    /**
     * Returns null for a missing or expired key and leaves an expired entry in place. Otherwise it
     * reads every block, verifies and joins them, and copies the first payloadSize bytes, which
     * drops the zero padding of the last block.
     */
    private DataChunk getRecord(Class clazz, String url) {
        synchronized (lock) {
            String key = makeKey(clazz, url);

            if (!entries.containsKey(key)) {
                return null;
            }

            SerializedRecord record = (SerializedRecord) entries.get(key);
            
                  long timeNow = System.currentTimeMillis();
                  if (record.expiry != 0 && record.timestamp + record.expiry <= timeNow) {
                      return null;
                  }
            
            DataChunk chunk = null;
            
            int[] idx = record.blockIds;

            // raw record data
            byte[][] bytes = new byte[idx.length][];
            
            byte[] unwrapped = null;

            try {
                for (int i = 0; i != idx.length; ++i) {
                    bytes[i] = store.getRecord(idx[i]);
                }
                
                unwrapped = reassemble(bytes);

                // verified payload
                byte[] payload = new byte[record.payloadSize];
                
                System.arraycopy(unwrapped, 0, payload, 0, payload.length);
                
                chunk = new DataChunk(payload, record.timestamp, 
                        record.expiry);

            } catch (Exception e) {

                // Any failure drops the whole entry (blocks, metadata record and table key) and
                // then rethrows; this covers a missing block, a bad CRC or a payloadSize larger
                // than the joined data. Block deletion stops at the first id that can't be
                // deleted.
                Log.log("Manager", "get", "result", "exception");
                
                try {
                    for (int i = 0; i != idx.length; ++i) {
                        store.deleteRecord(idx[i]);
                    }
                } catch (RecordStoreException e2) {
                    Log.log("Manager", "get", "status", "bad cleanup, store");
                }

                try {
                    metaStore.deleteRecord(record.metaRecordId);
                } catch (RecordStoreException ignored2) {
                    Log.log("Manager", "get", "status", "bad cleanup, metaStore");
                }

                entries.remove(key);
                
                throw new WrappedException(e);
                
            }
            
            return chunk;
        }
    }

    /**
     * Removes an entry whether or not it has expired and returns its data, or null if the key is
     * absent. The blocks are read and verified before deletion, so a corrupt entry is still
     * removed but surfaces as a WrappedException instead of a chunk.
     */
    private DataChunk removeRecord(String key) {
        synchronized (lock) {
            if (!entries.containsKey(key)) {
                return null;
            }

            SerializedRecord record = (SerializedRecord) entries.get(key);

            DataChunk chunk = null;
   
            int[] idx = record.blockIds;

            // raw record data
            byte[][] bytes = new byte[idx.length][];

            byte[] unwrapped = null;

            try {
                
                for (int i = 0; i != idx.length; ++i) {
                    bytes[i] = store.getRecord(idx[i]);
                }
                
                unwrapped = reassemble(bytes);

                // verified payload
                byte[] payload = new byte[record.payloadSize];

                System.arraycopy(unwrapped, 0, payload, 0, payload.length);
                
                chunk = new DataChunk(payload, record.timestamp, 
                        record.expiry);
                
                for (int i = 0; i != idx.length; ++i) {
                    store.deleteRecord(idx[i]);
                }
                
                return chunk;
                
            } catch (Exception e) {
                Log.log("Manager", "remove", "result", "exception");
                try {
                    for (int i = 0; i != idx.length; ++i) {
                        store.deleteRecord(idx[i]);
                    }
                } catch (RecordStoreException e2) {
                    Log.log("Manager", "remove", "status", "bad cleanup, store");
                }
                throw new WrappedException(e);
                
            } finally {

                // Runs on both success and failure, so the metadata record and the table entry are
                // removed in either case, after the return value is already fixed.
                try {
                    metaStore.deleteRecord(record.metaRecordId);
                } catch (RecordStoreException ignored2) {
                    Log.log("Manager", "remove", "status", 
                            "metarecord removal failed");
                }
                entries.remove(key);
            }
        }
    }

    /**
     * Walks reclaimClasses from the last element to the first, removing each entry whose key part
     * before the first '@' equals that class's name and summing payload sizes until the sum
     * reaches numBytes. For example, numBytes 20000 with 8000-byte entries stops after the third
     * removal (24000). It returns the drop in the data store's reported size, which includes
     * padding and CRCs, or 0 if a size query fails.
     */
    private int reclaimSpace(int numBytes) {
        
        synchronized (lock) {
        
            try {

                int initialSize = store.getSize();

                int numBytesRecovered = 0;
                
                Enumeration en = null;
                
                outer: 
                for (int i = reclaimClasses.length; --i != -1; ) {
                    
                    Class clazz = reclaimClasses[i];
                    
                    String prefix = clazz.getName();
                    
                     for (en = entries.keys(); en.hasMoreElements(); ) { 

                        String key = (String) en.nextElement();
                        
                        // Class names contain no '@', so the first '@' ends the class part even
                        // when the URL has one.
                        int index = key.indexOf('@');
                        
                        String keyClassName = index == -1 ? null
                            : key.substring(0, index);

                        if (prefix.equals(keyClassName)) {

                            SerializedRecord record = (SerializedRecord) entries.get(key);

                            try {
                                removeRecord(key);
                                // A removal that throws adds nothing to the total.
                                numBytesRecovered += record.payloadSize;
                                
                                if (numBytesRecovered >= numBytes) {
                                    break outer;
                                }
                                
                            } catch (WrappedException ignored) {
                            }
                        }
                     }
                }

                int size = store.getSize();
                
                Log.log("Manager", "reclaim", "status",
                        "numBytes = " + numBytes
                        + ", initialSize = " + initialSize
                        + ", size = " + size);
                
                // return freed space
                return initialSize - size;

            } catch (RecordStoreException ignored) {
                Log.log("Manager", "reclaim", "result", "exception");
            }

            return 0;
        }
    }
    
    // Standard CRC-32 (reflected polynomial 0xEDB88320)
    private static int crc32(
      final byte[] data,
      final int offset,
      final int length)
    {
      int crc = 0xFFFFFFFF;
      for (int n = offset; n < offset + length; n++) {
        // Folds one byte into the low eight bits; the mask drops the sign extension of the Java
        // byte, and the eight shifts apply the polynomial one bit at a time instead of through a
        // lookup table.
        int c = (crc ^ data[n]) & 0xFF;
        for (int k = 0; k < 8; k++) {
          if ((c & 1) == 1) {
            c = 0xEDB88320 ^ (c >>> 1);
          } else {
            c = c >>> 1;
          }
        }
        crc = c ^ (crc >>> 8);
      }
      return crc ^ 0xFFFFFFFF;
    }

    /**
     * Checks that the blocks match the way put cuts them before any CRC is tested: all blocks
     * share one length, and that length is what computeBlockSize gives for their combined payload
     * area. An empty block array throws at input[0].
     */
    private byte[] reassemble(
      final byte[][] input) throws IOException
    {
      // ensure that records are fixed size
      boolean recordSizeMismatch = false;
      for (int i = 0; i < input.length - 1; ++i) {
        if (input[i].length != input[i + 1].length) {
          recordSizeMismatch = true;
          break;
        }
      }
      if (recordSizeMismatch) {
        throw new IOException("Mismatched block size");
      }

      // verify that the record size matches what we expect
      //  for the given number of records and total storage space
      int recordSize = input[0].length;
      // For example, three 4096-byte blocks give 3 * 4092 = 12276, which caps to 4096 and passes;
      // a lone 256-byte block gives 252 + 4 = 256 and passes as well.
      int expectedRecordSize = computeBlockSize((recordSize - 4) * input.length);
      if (recordSize != expectedRecordSize) {
        throw new IOException("Unexpected block size");
      }

      return verifyAndJoin(input, recordSize);
    }

    /**
     * Strips the four-byte CRC header from each block and concatenates the rest in order, so the
     * result is blocks times (recordSize - 4) bytes, including the last block's padding. Each
     * header is read big-endian and compared with crc32 of the rest of that block; the first
     * mismatch aborts with IOException.
     */
    private static byte[] verifyAndJoin(
      final byte[][] input,
      final int recordSize) throws IOException
    {
      int step = recordSize - 4;
      int len  = input.length * step;

      byte[] out = new byte[len];

      for (int currentRecord = 0, j = 0; currentRecord != input.length; ++currentRecord) {
        // Expected CRC32 value is bytes 0 through 4 (exclusive)
        //  from the stored record.
        int crcHi = (int)(input[currentRecord][0] & 0xff) << 24;
        int crcMd = (int)(input[currentRecord][1] & 0xff) << 16;       
        int crcLo = (int)(input[currentRecord][2] & 0xff) << 8;
        int crcNI = (int)(input[currentRecord][3] & 0xff);
        int expectedCRC32 = crcHi | crcMd | crcLo | crcNI;

        // Actual crc32 from record
        int actualCRC32 = crc32(input[currentRecord], 4, step);

        // Verify
        if (expectedCRC32 != actualCRC32) {
          throw new IOException("Bad CRC32. "
            + "Expected: " + actualCRC32 + ", "
            + "Actual: " + expectedCRC32);
        }

        // Concatenate payload data from record
        System.arraycopy(input[currentRecord], 4, out, j, step);

        j += step;
      }

      return out;
    }

    /**
     * Rounds the payload size plus 4 to a power of two from 128 to 4096, capping at 4096 and
     * flooring at 128. Otherwise p halves from 4096 while size still fits in p/2 and ends at the
     * smallest power of two that holds size; for size 304, p goes 4096, 2048, 1024, 512 and stops
     * there because 304 > 256.
     */
    private static int computeBlockSize(
      final int dataSize)
    {
      int size = dataSize + 4; // 4 == size of CRC32 field
      if (size >= maxBlockSize) {
        return maxBlockSize;
      }
      if (size <= minBlockSize) {
        return minBlockSize;
      }
      int p = maxBlockSize;
      while (true) {
        if (size > p / 2) {
          break;
        }
        p = p / 2;
      }
      return p;
    }
    
    /**
     * Prefixes data with its CRC-32 as four big-endian bytes, the layout that open() checks for
     * metadata records.
     */
    private static byte[] wrapWithCrc(
      final byte[] data) throws IOException
    {

      int crc = crc32(data, 0, data.length);

      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(baos);
      dos.writeInt(crc);
      dos.write(data);
      dos.flush();
      dos.close();

      return baos.toByteArray();
    }

    /**
     * Returns everything after the first four bytes without checking them; available() gives the
     * remaining count because the source is an in-memory array. Input shorter than four bytes
     * throws EOFException.
     */
    private static byte[] unwrapCrc(
      final byte[] data) throws IOException
    {
      ByteArrayInputStream bais = new ByteArrayInputStream(data);
      DataInputStream dis = new DataInputStream(bais);
      dis.readInt(); // skip crc32

      byte[] output = new byte[dis.available()];
      dis.readFully(output);
      dis.close();
      bais.close();

      return output;
    }
    
    /**
     * Builds "class name@url", so the same URL under two classes gives two separate entries.
     */
    private static String makeKey(Class clazz, String url) {
        String key = clazz.getName() + '@' + url;
        return key;
    }
    
    /**
     * Static entry point for a synchronous read; the null and failure cases are those of
     * getRecord.
     */
    static DataChunk getFor(RecordStoreCache cache, Class clazz, String url) {
        return cache.getRecord(clazz, url);
    }
    
    /**
     * Stores chunk under the key, replacing any earlier entry, and throws WrappedException when
     * the new records can't be written.
     */
    static void put(RecordStoreCache cache, Class clazz, String url, 
            DataChunk chunk) {
        synchronized (cache.lock) {

            String key = makeKey(clazz, url);

            byte[] payload = chunk.data;

            // The block size follows the payload length: 10000 bytes map to 4096-byte blocks with
            // 4092 payload bytes each, so three blocks, the last holding 1816 bytes plus zero
            // padding; 300 bytes fit in one 512-byte block.
            int recordSize = computeBlockSize(payload.length);

            // number of bytes with which to populate
            //  record payload
            int step = recordSize - 4;
            
            // at least the last, padded block, even for an empty payload
            int numBlocks = Math.max(1, (payload.length + step - 1) / step);

            byte[][] blocks = new byte[numBlocks][];
            int ptr = 0;

            // Every block except the last is full, so its CRC can be taken straight from the
            // payload slice.
            for (int index = 0; index != numBlocks - 1; ++index) {

                int crc32 = crc32(payload, ptr, step);

                byte[] tmp = new byte[recordSize];

                tmp[0] = (byte)(crc32 >> 24);
                tmp[1] = (byte)(crc32 >> 16);
                tmp[2] = (byte)(crc32 >> 8);
                tmp[3] = (byte)(crc32);

                System.arraycopy(payload, ptr, tmp, 4, step);

                blocks[index] = tmp;
                ptr          += step;
            }

            // pad out block
            byte[] tmp = new byte[recordSize];
            System.arraycopy(payload, ptr, tmp, 4, payload.length - ptr);

            // The last block's CRC covers its padding too, matching what verifyAndJoin recomputes
            // over the whole block.
            int crc32 = crc32(tmp, 4, tmp.length-4);

            tmp[0] = (byte)(crc32 >> 24);
            tmp[1] = (byte)(crc32 >> 16);
            tmp[2] = (byte)(crc32 >> 8);
            tmp[3] = (byte)crc32;

            blocks[numBlocks - 1] = tmp;

            byte[][] manifest = blocks;

            long timeNow = System.currentTimeMillis();

            boolean saved = false;
            
            if (cache.entries.containsKey(key)) {
                /*
                 *  Attempt to reuse existing record store space -- if
                 *  the number of blocks indicates that we will
                 *  be simply copying data into the already existing
                 *  slots then no space reclamation is necessary
                 */
                SerializedRecord record = (SerializedRecord) cache.entries.get(key);
                int[] idx = record.blockIds;

                try {

                    // Reuse needs the same block count and a stored first block as long as the new
                    // blocks; all blocks of one entry share one size, so checking the first block
                    // suffices.
                    if (idx.length > 0 && manifest.length > 0 && 
                            (cache.store.getRecordSize(idx[0]) == manifest[0].length) && 
                            (idx.length == manifest.length)) {

                        // Block count and block size match,
                        //  simply pop data back into store
                        for (int i = 0; i != idx.length; ++i) {
                            cache.store.setRecord(idx[i], manifest[i], 0, 
                                    manifest[i].length);
                        }

                        // Rewrite meta store record
                        record.payloadSize = chunk.data.length;
                        record.timestamp   = chunk.timestamp;
                        record.expiry      = chunk.expiry;
                        byte[] recordBytes = SerializedRecord.toBytes(record);

                        byte[] wrapped = wrapWithCrc(recordBytes);

                        cache.metaStore.setRecord(record.metaRecordId, wrapped, 0, 
                                wrapped.length);
                        saved = true;

                    } else {
                        // Block size or block count differs, delete
                        for (int i = 0; i != idx.length; ++i) {
                            cache.store.deleteRecord(idx[i]);
                        }
                        // The old blocks and metadata record are deleted here, but the table keeps
                        // the old record until the new one is put below.
                        cache.metaStore.deleteRecord(record.metaRecordId);
                    }

                } catch (RecordStoreException e) {
                    // Try again with reclamation below
                    Log.log("Manager", "put", "result", "exception");
                    
                } catch (IOException e) {
                    // Try again with reclamation below
                    Log.log("Manager", "put", "result", "exception");
                }
            }

            // Reached when no entry existed, when reuse was not possible, or when reuse failed and
            // was only logged.
            if (!saved) {
                /*
                 *  Allocate new records, first reclaiming space when
                 *  the store exceeds four fifths of the size limit.
                 */
                try {
                    
                    // Reclaim some space
                    if (cache.store.getSize() > ((sizeLimit << 2) / 5)) {
                        // Reclaiming starts once the data store exceeds four fifths of sizeLimit
                        // and asks for one fifth: sizeLimit 100000 gives a threshold of 80000 and
                        // a request of 20000. The shift overflows when sizeLimit is 2^29 or more.
                        int reclaimSize = sizeLimit / 5;
                        Log.log("Manager", "put", "status", 
                                "reclaiming " + reclaimSize + " bytes, key = " + key);
                        cache.reclaimSpace(reclaimSize);
                    }
                    
                    SerializedRecord record = new SerializedRecord(null);
                    int[] idx = new int[manifest.length];

                    for (int index = 0; index != manifest.length; ++index) {
                        idx[index] = cache.store.addRecord(manifest[index], 0, 
                                manifest[index].length);
                    }

                    record.name        = key;
                    record.payloadSize = chunk.data.length;
                    record.blockIds    = idx;
                    record.timestamp   = chunk.timestamp;
                    record.expiry      = chunk.expiry;

                    byte[] recordBytes = SerializedRecord.toBytes(record);

                    byte[] wrapped = wrapWithCrc(recordBytes);

                    int size2 = wrapped.length;

                    record.metaRecordId = cache.metaStore.addRecord(wrapped, 0, size2);

                    // The new record replaces any stale one for this key in the table.
                    cache.entries.put(key, record);
                    
                } catch (RecordStoreFullException e) {
                    // The full-store case is caught before its RecordStoreException superclass, so
                    // it can log both store sizes before rethrowing.
                    try {
                        Log.log("Manager", "put", "status", 
                                "record store full: key = " + key + ", size = " 
                                + cache.store.getSize() + ", metaSize = " 
                                + cache.metaStore.getSize());
                    } catch (RecordStoreException ignored) { }
                    throw new WrappedException(e);

                } catch (RecordStoreException e) {
                    Log.log("Manager", "put", "result", "exception");
                    throw new WrappedException(e);
                    
                } catch (IOException e) {
                    Log.log("Manager", "put", "result", "exception");
                    
                    throw new WrappedException(e);
                    
                }
            }
        }
    }
    
    /**
     * Builds the key and removes the entry synchronously, returning its data or null.
     */
    static DataChunk removeFor(RecordStoreCache cache, Class clazz, 
            String url) {
        String key = makeKey(clazz, url);
        return cache.removeRecord(key);
    }    
    
    /**
     * Deletes both stores outright and reopens them empty; MIDP refuses to delete a record store
     * that is still open, so an open cache is closed first. A failed delete, such as for a store
     * that does not exist, is logged and open() still runs.
     */
    static void clear(RecordStoreCache cache) {
        synchronized (cache.lock) {
            try {
                // We're going to destroy the store.
                //  close and try to delete
                
                if (cache.open) {
                    cache.store.closeRecordStore();
                    cache.metaStore.closeRecordStore();
                    cache.open = false;
                }
                
                RecordStore.deleteRecordStore("MOBI_STORE_2");
                RecordStore.deleteRecordStore("MOBI_META_2");

                Log.log("Manager", "clear", "result", "success");
                
            } catch (RecordStoreException ex) {
                Log.log("Manager", "clear", "result", "exception");
            }
            
            // ... and set up again empty
            cache.open();
        }
    }
}
