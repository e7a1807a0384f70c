/*
 * Converts a record to and from bytes with Data streams. The fields go in this order: name as
 * modified UTF-8, payload size, block id count, the ids, timestamp and expiry. fromBytes must read
 * them in exactly the order toBytes writes them. metaRecordId is not written and stays 0 after
 * fromBytes.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

final class SerializedRecord {
    public int metaRecordId;
    public String name;
    public int payloadSize;
    public int[] blockIds;
    public long timestamp;
    public long expiry;

    private SerializedRecord() {
    }

    public static byte[] toBytes(SerializedRecord r) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);

        // writeUTF throws on a null name, or when the encoded name exceeds 65535 bytes.
        dos.writeUTF(r.name);
        dos.writeInt(r.payloadSize);
        // The count prefix lets fromBytes size the array; three ids take 4 + 12 bytes.
        dos.writeInt(r.blockIds.length);
        for (int i = 0; i != r.blockIds.length; ++i) {
            dos.writeInt(r.blockIds[i]);
        }
        dos.writeLong(r.timestamp);
        dos.writeLong(r.expiry);

        return bos.toByteArray();
    }

    public static SerializedRecord fromBytes(byte[] data) throws IOException {
        ByteArrayInputStream bis = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bis);

        SerializedRecord r = new SerializedRecord();
        r.name = dis.readUTF();
        r.payloadSize = dis.readInt();
        // A negative count in the data makes the array allocation throw.
        r.blockIds = new int[dis.readInt()];
        for (int i = 0; i != r.blockIds.length; ++i) {
            r.blockIds[i] = dis.readInt();
        }
        r.timestamp = dis.readLong();
        r.expiry = dis.readLong();
        return r;
    }

    SerializedRecord(Object access) {
        this();
    }
}
