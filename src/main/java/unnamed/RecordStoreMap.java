package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Properties backed by an RMS record store, one record per key holding key and value as two UTF
 * strings. Changes are kept in keys and values until flush.
 */
public final class RecordStoreMap extends AppProperties {
    public RecordStore recordStore;
    /**
     * Maps each key to its record id, so flush rewrites a record in place instead of adding
     * another.
     */
    private Hashtable recordIds = new Hashtable();
    private Vector keys = new Vector();
    private Vector values = new Vector();

    public static RecordStoreMap openStore(String storeName) throws RecordStoreException, IOException {
        RecordStoreMap mapping;
        mapping = new RecordStoreMap();
        try {
            mapping.recordStore = RecordStore.openRecordStore(storeName, true);
            RecordEnumeration records;
            records = mapping.recordStore.enumerateRecords(null, null, false);
            while (records.hasNextElement()) {
                int i;
                i = records.nextRecordId();
                String key;
                DataInputStream in;
                in = new DataInputStream(new ByteArrayInputStream(mapping.recordStore.getRecord(i)));
                key = in.readUTF();
                String value = in.readUTF();
                // If two records share a key, the one enumerated last wins. Enumeration order is
                // undefined with a null comparator.
                mapping.recordIds.put(key, new Integer(i));
                mapping.loadProperty(key, value);
            }
            return mapping;
        } catch (RecordStoreException e) {
            discard(mapping, storeName);
            throw e;
        } catch (IOException e) {
            // so is one with a record that cannot be read
            discard(mapping, storeName);
            throw e;
        }
    }

    // a store that cannot be read is closed and deleted
    private static void discard(RecordStoreMap mapping, String storeName) {
        try {
            if (mapping.recordStore != null) {
                mapping.recordStore.closeRecordStore();
            }
            // The store is closed first because deleting an open store fails. If closing throws,
            // the delete is skipped.
            RecordStore.deleteRecordStore(storeName);
        } catch (RecordStoreException ignored) {
        }
    }

    private RecordStoreMap() {
    }

    /**
     * A null value is kept as a pending change, and flush then deletes that key's record.
     */
    public final void setProperty(String key, String value) {
        if (!keys.contains(key)) {
            keys.addElement(key);
            values.addElement(value);
        } else {
            values.setElementAt(value, keys.indexOf(key));
        }
        super.setProperty(key, value);
    }

    public final boolean hasPendingChanges()
    {
        // True after any setProperty since the last flush, even if the value is unchanged.
        if(keys.isEmpty())
            return false;
        else
            return true;
    }

    public final void flush() throws IOException {

        int count;
        int i, id;
        String key, value;
        byte[] bytes;
        try
        {
            count = keys.size();

            for (i = 0; i != count; i++) {
                key = (String) keys.elementAt(i);
                if ((value = (String) values.elementAt(i)) != null) {
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    DataOutputStream out = new DataOutputStream(buffer);
					out.writeUTF(key);
                    out.writeUTF(value);
                    bytes = buffer.toByteArray();
                    if (recordIds.containsKey(key)) {
                        id = ((Integer) recordIds.get(key)).intValue();
                        recordStore.setRecord(id, bytes, 0, bytes.length);
                    } else {
                        id = recordStore.addRecord(bytes, 0, bytes.length);
                        recordIds.put(key, new Integer(id));
                    }
                } else if (recordIds.containsKey(key)) {
					id = ((Integer) recordIds.get(key)).intValue();
                    recordIds.remove(key);
                    recordStore.deleteRecord(id);
                }
            }

            // Cleared only after every write succeeds. After a failure all changes stay pending,
            // and records already written are rewritten in place by id on the next flush.
            keys.removeAllElements();
            values.removeAllElements();

        } catch (RecordStoreException e) {
            
            e.printStackTrace();
            // Record store failures reach callers as IOException only.
            IOException ioException = new IOException(e.getMessage());
            throw ioException;
        }
    }

    public final void close() throws IOException {
        try {
            recordStore.closeRecordStore();
        } catch (RecordStoreException e) {
            throw new IOException(e.getMessage());
        }
    }

    // stores a value read from the record store without marking it as pending
    private void loadProperty(String key, String value) {
        super.setProperty(key, value);
    }
}
