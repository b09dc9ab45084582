/*
 * Holds a user and password pair and turns it to and from bytes as two writeUTF strings, user
 * first. The byte constructor reads them back in that order and records the caller's slot index,
 * which is not stored in the bytes.
 */
package melridex.im.store;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Credentials {

    private int slot;

    private String user;

    private String password;

    public Credentials() {
    }

    public Credentials(String user, String password) {
        this.user = user;
        this.password = password;
    }

    /**
     * Short or malformed bytes raise an exception that is swallowed, leaving user or password
     * null.
     */
    public Credentials(byte[] bytes, int idx) {
        try {
            this.slot = idx;
            ByteArrayInputStream bi = new ByteArrayInputStream(bytes);
            DataInputStream ds = new DataInputStream(bi);
            this.user = ds.readUTF();
            this.password = ds.readUTF();
            ds.close();
            bi.close();
        } catch (Exception e) {
        }
    }

    public String getUser() {
        return this.user;
    }

    public String getPassword() {
        return this.password;
    }

    /**
     * Both user and password must be non-null here, and the no-argument constructor leaves them
     * null. Taking the array before closing works because DataOutputStream writes straight through
     * to the ByteArrayOutputStream without a buffer of its own.
     */
    public byte[] toBytes() {
        try {
            byte[] data = null;
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            DataOutputStream ds = new DataOutputStream(bo);
            ds.writeUTF(this.user);
            ds.writeUTF(this.password);
            data = bo.toByteArray();
            bo.close();
            ds.close();
            return data;
        } catch (IOException e) {
            return null;
        }
    }
}
