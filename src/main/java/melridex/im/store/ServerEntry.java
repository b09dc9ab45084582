/*
 * Holds an id, name, type and status and turns them to and from bytes as two UTF strings followed
 * by two ints, in the same order the byte constructor reads them back. The slot index, given to
 * that constructor or to setSlot, is not part of the bytes. The static countingEnabled flag is
 * shared by all instances and is also read and written by Contact's constructors.
 */
package melridex.im.store;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ServerEntry {

    private int slot = 0;

    private String id = null;

    private String name = null;

    private int type = 0;

    private int status = 0;

    /**
     * Static, so one value is shared across the program, and it starts as false.
     */
    public static boolean countingEnabled;

    public ServerEntry() {
    }

    /**
     * A failed read is swallowed, so id or name may stay null, and a later toBytes would then
     * throw NullPointerException from writeUTF.
     */
    public ServerEntry(byte[] bytes, int idx) {
        try {
            this.slot = idx;
            ByteArrayInputStream bi = new ByteArrayInputStream(bytes);
            DataInputStream ds = new DataInputStream(bi);
            this.id = ds.readUTF();
            this.name = ds.readUTF();
            this.type = ds.readInt();
            this.status = ds.readInt();
            ds.close();
            bi.close();
        } catch (Exception e) {
        }
    }

    public ServerEntry(String id, String name, int type, int status) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.status = status;
    }

    public void setSlot(int idx) {
        this.slot = idx;
    }

    public String getId() {
        return this.id;
    }

    public void setName(String val) {
        this.name = val;
    }

    public String getName() {
        return this.name;
    }

    public void setType(int val) {
        this.type = val;
    }

    public int getType() {
        return this.type;
    }

    public void setStatus(int val) {
        this.status = val;
    }

    public int getStatus() {
        return this.status;
    }

    /**
     * With id "a" and name "bc", the output is 3+4+4+4 = 15 bytes; id and name must be non-null,
     * since only IOException is caught.
     */
    public byte[] toBytes() {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            DataOutputStream ds = new DataOutputStream(bo);
            ds.writeUTF(this.id);
            ds.writeUTF(this.name);
            ds.writeInt(this.type);
            ds.writeInt(this.status);
            ds.close();
            bo.close();
            return bo.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }
}
