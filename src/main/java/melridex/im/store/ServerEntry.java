package melridex.im.store;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ServerEntry {

    private int slot = 0;

    private String name = null;

    private String address = null;

    private int port = 0;

    private int timeout = 0;

    public static boolean countingEnabled;

    public ServerEntry() {
    }

    public ServerEntry(byte[] bytes, int idx) {
        try {
            this.slot = idx;
            ByteArrayInputStream bi = new ByteArrayInputStream(bytes);
            DataInputStream ds = new DataInputStream(bi);
            this.name = ds.readUTF();
            this.address = ds.readUTF();
            this.port = ds.readInt();
            this.timeout = ds.readInt();
            ds.close();
            bi.close();
        } catch (Exception e) {
        }
    }

    public ServerEntry(String name, String address, int port, int timeout) {
        this.name = name;
        this.address = address;
        this.port = port;
        this.timeout = timeout;
    }

    public void setSlot(int idx) {
        this.slot = idx;
    }

    public String getId() {
        return this.name;
    }

    public void setAddress(String val) {
        this.address = val;
    }

    public String getAddress() {
        return this.address;
    }

    public void setPort(int val) {
        this.port = val;
    }

    public int getPort() {
        return this.port;
    }

    public void setStatus(int val) {
        this.timeout = val;
    }

    public int getStatus() {
        return this.timeout;
    }

    public byte[] toBytes() {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            DataOutputStream ds = new DataOutputStream(bo);
            ds.writeUTF(this.name);
            ds.writeUTF(this.address);
            ds.writeInt(this.port);
            ds.writeInt(this.timeout);
            ds.close();
            bo.close();
            return bo.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }
}
