package melridex.im.store;

import app.net.packet.Record;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Contact {

    private int slot;

    private String name = "";

    private String host = "";

    private String path = "";

    private String user = "";

    private String password = "";

    private int port;

    private boolean secure;

    private String comment = "";

    private String group = "";

    private String email = "";

    private String phone = "";

    private String memo = "";

    private String tag = "";


    public Contact() {
        boolean b = ServerEntry.countingEnabled;
        if (Record.count != 0) {
            ServerEntry.countingEnabled = !b;
        }
    }

    public Contact(String name, String host, String path, String user,
                   int port, boolean secure) {
        boolean b = ServerEntry.countingEnabled;
        this.name = name;
        this.host = host;
        this.path = path;
        this.user = user;
        this.port = port;
        this.secure = secure;
        if (b) {
            Record.count++;
        }
    }

    public Contact(byte[] bytes, int idx) {
        try {
            this.slot = idx;
            ByteArrayInputStream bi = new ByteArrayInputStream(bytes);
            DataInputStream ds = new DataInputStream(bi);
            this.name = ds.readUTF();
            this.host = ds.readUTF();
            this.path = ds.readUTF();
            this.user = ds.readUTF();
            this.port = ds.readInt();
            this.secure = ds.readBoolean();
            ds.close();
            bi.close();
        } catch (Exception e) {
        }
    }

    public String getLogin() {
        return this.name;
    }

    public void setLogin(String val) {
        this.name = val;
    }

    public String getPassword() {
        return this.host;
    }

    public void setPassword(String val) {
        this.host = val;
    }

    public String getAddress() {
        return this.path;
    }

    public int getStatus() {
        return this.port;
    }

    public void setStatus(int val) {
        this.port = val;
    }

    public boolean isAutoLogin() {
        return this.secure;
    }

    public void setAutoLogin(boolean val) {
        this.secure = val;
    }

    public byte[] toBytes() {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            DataOutputStream ds = new DataOutputStream(bo);
            ds.writeUTF(this.name);
            ds.writeUTF(this.host);
            ds.writeUTF(this.path);
            ds.writeUTF(this.user);
            ds.writeInt(this.port);
            ds.writeBoolean(this.secure);
            ds.close();
            bo.close();
            return bo.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }
}
