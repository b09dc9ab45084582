package melridex.im.store;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Packet {

    private int slot = 0;

    private byte[] header = null;

    private byte[] body = null;

    private String label;

    private boolean enabled = false;

    private int count;

    private int revision;

    public Packet() {
    }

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
            this.body = bytes1;
            this.label = ds.readUTF();
            this.enabled = ds.readBoolean();
            this.count = ds.readInt();
            ds.close();
            bi.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Packet(byte[] header, byte[] body, String label, boolean selected,
                  int count, int value) {
        this.header = header;
        this.body = body;
        this.label = label;
        this.enabled = selected;
        this.count = count;
        this.revision = value;
    }

    public byte[] getText() {
        return this.body;
    }

    public String getLabel() {
        return this.label;
    }

    public boolean isReceived() {
        return this.enabled;
    }

    public int getCount() {
        return this.count;
    }

    public void setY(int val) {
        this.revision = val;
    }

    public int getY() {
        return this.revision;
    }

    public byte[] toBytes() {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            DataOutputStream ds = new DataOutputStream(bo);
            ds.writeInt(this.header.length);
            ds.write(this.header);
            ds.writeInt(this.body.length);
            ds.write(this.body);
            ds.writeUTF(this.label);
            ds.writeBoolean(this.enabled);
            ds.writeInt(this.count);
            ds.close();
            bo.close();
            return bo.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }
}
