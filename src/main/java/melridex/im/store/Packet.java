/*
 * Holds two byte arrays (header and text), a label, a received flag, a count and a y value.
 * toBytes writes each array as an int length followed by its bytes, then the label as UTF, then
 * the flag and the count. The byte constructor reads those fields back in the same order. The y
 * value and slot are kept only in memory, so a packet rebuilt from bytes starts with y at 0 until
 * setY is called.
 */
package melridex.im.store;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Packet {

    private int slot = 0;

    private byte[] header = null;

    private byte[] text = null;

    private String label;

    private boolean received = false;

    private int count;

    private int y;

    public Packet() {
    }

    /**
     * A negative length or bytes that end too early throw an exception that is caught here. The
     * stack trace is printed, the fields read so far stay set, and the rest keep their defaults.
     */
    public Packet(byte[] bytes, int idx) {
        try {
            this.slot = idx;
            ByteArrayInputStream bi = new ByteArrayInputStream(bytes);
            DataInputStream ds = new DataInputStream(bi);
            int len = ds.readInt();
            byte[] bytes1 = new byte[len];
            int i = 0;
            while (i < len) {
                bytes1[i] = ds.readByte();
                i++;
            }
            this.header = bytes1;
            len = ds.readInt();
            bytes1 = new byte[len];
            i = 0;
            while (i < bytes1.length) {
                bytes1[i] = ds.readByte();
                i++;
            }
            this.text = bytes1;
            this.label = ds.readUTF();
            this.received = ds.readBoolean();
            this.count = ds.readInt();
            ds.close();
            bi.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Packet(byte[] header, byte[] text, String label, boolean received,
                  int count, int y) {
        this.header = header;
        this.text = text;
        this.label = label;
        this.received = received;
        this.count = count;
        this.y = y;
    }

    public byte[] getText() {
        return this.text;
    }

    public String getLabel() {
        return this.label;
    }

    public boolean isReceived() {
        return this.received;
    }

    public int getCount() {
        return this.count;
    }

    public void setY(int val) {
        this.y = val;
    }

    public int getY() {
        return this.y;
    }

    /**
     * header, text and label must be non-null, because a null causes a NullPointerException that
     * is not caught. For example, a 3-byte header, 2-byte text and label "ab" give 4+3+4+2+4+1+4 =
     * 22 bytes.
     */
    public byte[] toBytes() {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            DataOutputStream ds = new DataOutputStream(bo);
            ds.writeInt(this.header.length);
            ds.write(this.header);
            ds.writeInt(this.text.length);
            ds.write(this.text);
            ds.writeUTF(this.label);
            ds.writeBoolean(this.received);
            ds.writeInt(this.count);
            ds.close();
            bo.close();
            return bo.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }
}
