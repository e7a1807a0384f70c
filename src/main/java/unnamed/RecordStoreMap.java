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

public final class RecordStoreMap extends AppProperties {
    public RecordStore recordStore;
    private Hashtable recordIds = new Hashtable();
    private Vector keys = new Vector();
    private Vector values = new Vector();

    public static RecordStoreMap openStore(String s) throws RecordStoreException, IOException {
        RecordStoreMap mapping;
        mapping = new RecordStoreMap();
        try {
            mapping.recordStore = RecordStore.openRecordStore(s, true);
            RecordEnumeration recordenumeration;
            recordenumeration = mapping.recordStore.enumerateRecords(null, null, false);
            while (recordenumeration.hasNextElement()) {
                int i;
                i = recordenumeration.nextRecordId();
                String s1;
                DataInputStream datainputstream;
                datainputstream = new DataInputStream(new ByteArrayInputStream(mapping.recordStore.getRecord(i)));
                s1 = datainputstream.readUTF();
                String s2 = datainputstream.readUTF();
                mapping.recordIds.put(s1, new Integer(i));
                mapping.loadProperty(s1, s2);
            }
            return mapping;
        } catch (RecordStoreException e) {
            discard(mapping, s);
            throw e;
        } catch (IOException e) {
            // so is one with a record that cannot be read
            discard(mapping, s);
            throw e;
        }
    }

    // a store that cannot be read is closed and deleted
    private static void discard(RecordStoreMap mapping, String s) {
        try {
            if (mapping.recordStore != null) {
                mapping.recordStore.closeRecordStore();
            }
            RecordStore.deleteRecordStore(s);
        } catch (RecordStoreException ignored) {
        }
    }

    private RecordStoreMap() {
    }

    public final void setProperty(String s, String s1) {
        String s2, s3;
        s2 = s;
        s3 = s1;
        if (!keys.contains(s2)) {
            keys.addElement(s2);
            values.addElement(s3);
        } else {
            values.setElementAt(s3, keys.indexOf(s2));
        }
        super.setProperty(s2, s3);
    }

    public final boolean hasPendingChanges()
    {
        if(keys.isEmpty())
            return false;
        else
            return true;
    }

    public final void flush() throws IOException {

        int count;
        int i, id;
        String s, value;
        byte[] bytes;
        try
        {
            count = keys.size();

            for (i = 0; i != count; i++) {
                s = (String) keys.elementAt(i);
                if ((value = (String) values.elementAt(i)) != null) {
                    ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
                    DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
					dataoutputstream.writeUTF(s);
                    dataoutputstream.writeUTF(value);
                    bytes = bytearrayoutputstream.toByteArray();
                    if (recordIds.containsKey(s)) {
                        id = ((Integer) recordIds.get(s)).intValue();
                        recordStore.setRecord(id, bytes, 0, bytes.length);
                    } else {
                        id = recordStore.addRecord(bytes, 0, bytes.length);
                        recordIds.put(s, new Integer(id));
                    }
                } else if (recordIds.containsKey(s)) {
                    (new StringBuffer("deleting key=")).append(s).toString();
					id = ((Integer) recordIds.get(s)).intValue();
                    recordIds.remove(s);
                    recordStore.deleteRecord(id);
                }
            }

            keys.removeAllElements();
            values.removeAllElements();

        } catch (RecordStoreException e) {
            
            e.printStackTrace();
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
