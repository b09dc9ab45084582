/*
 * Holds one saved account entry and turns it to and from a byte array using DataOutputStream and
 * DataInputStream. The byte constructor reads login, loginPassword, address, user, status and
 * autoLogin in exactly the order toBytes writes them, so the two must change together. The slot
 * index comes from the caller and is never written into the bytes. The no-argument and
 * six-argument constructors both read the static ServerEntry.countingEnabled flag, and the
 * no-argument one flips it when Record.count is non-zero.
 */
package melridex.im.store;

import app.net.packet.Record;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Contact {

    private int slot;

    private String login = "";

    private String loginPassword = "";

    private String address = "";

    private String user = "";

    private String password = "";

    private int status;

    private boolean autoLogin;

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

    public Contact(String login, String loginPassword, String address, String user,
                   int status, boolean autoLogin) {
        boolean b = ServerEntry.countingEnabled;
        this.login = login;
        this.loginPassword = loginPassword;
        this.address = address;
        this.user = user;
        this.status = status;
        this.autoLogin = autoLogin;
        if (b) {
            Record.count++;
        }
    }

    /**
     * Any read failure, such as bytes that end too early (EOFException), is swallowed. Slot is
     * already set by then, fields read before the failure keep their new values, and the rest keep
     * their defaults of empty string, 0 and false.
     */
    public Contact(byte[] bytes, int idx) {
        try {
            this.slot = idx;
            ByteArrayInputStream bi = new ByteArrayInputStream(bytes);
            DataInputStream ds = new DataInputStream(bi);
            this.login = ds.readUTF();
            this.loginPassword = ds.readUTF();
            this.address = ds.readUTF();
            this.user = ds.readUTF();
            this.status = ds.readInt();
            this.autoLogin = ds.readBoolean();
            ds.close();
            bi.close();
        } catch (Exception e) {
        }
    }

    public String getLogin() {
        return this.login;
    }

    public void setLogin(String val) {
        this.login = val;
    }

    /**
     * Works on loginPassword, not on the separate password field, and setPassword does the same.
     */
    public String getPassword() {
        return this.loginPassword;
    }

    public void setPassword(String val) {
        this.loginPassword = val;
    }

    public String getAddress() {
        return this.address;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int val) {
        this.status = val;
    }

    public boolean isAutoLogin() {
        return this.autoLogin;
    }

    public void setAutoLogin(boolean val) {
        this.autoLogin = val;
    }

    /**
     * Every string written here must be non-null, since writeUTF throws NullPointerException and
     * only IOException is caught. A string whose modified UTF-8 form is over 65535 bytes raises
     * UTFDataFormatException, which is an IOException, so the method returns null. For example,
     * login "ab" with the other three strings empty gives 4+2+2+2+4+1 = 15 bytes.
     */
    public byte[] toBytes() {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            DataOutputStream ds = new DataOutputStream(bo);
            ds.writeUTF(this.login);
            ds.writeUTF(this.loginPassword);
            ds.writeUTF(this.address);
            ds.writeUTF(this.user);
            ds.writeInt(this.status);
            ds.writeBoolean(this.autoLogin);
            ds.close();
            bo.close();
            // The array can still be read after close, because closing a ByteArrayOutputStream
            // leaves its buffer intact.
            return bo.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }
}
