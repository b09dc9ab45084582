/*
 * Turns a registration record into bytes and back. encode writes a one-byte type code, then the
 * body of the form picked by Record's flags: raw data is tested first, then required, then
 * optional. Each static reader parses one body from the point just after that code byte. readFull
 * and readPartial set the flags that steer encode back to their own branch.
 */
package app.net.packet;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * A registration (login, password, phone, nickname, e-mail) with three wire forms: all
 * fields, login only, or length-prefixed raw bytes.
 */
public class MultiTextRecord extends Record {

    /*
     *  PRIVATE DATA
     */

    private MessageType type;

    private String login;
    private String password;
    private String phone;
    private String nickname;
    private String email;

    /*
     *  CONSTRUCTORS
     */

    public MultiTextRecord()
    {
        super();
        // Default code for the full form. The required branch writes whatever type holds when
        // encode runs, so a setType call beforehand changes the code sent.
        type = MessageType.MULTI_TEXT;
        setRequired(true);
    }

    /*
     *  PUBLIC METHODS
     */

    public byte[] encode() throws Exception
    {
        ByteArrayOutputStream bos = null;
        DataOutputStream dos = null;
        byte[] data = null;

        try {
            bos = new ByteArrayOutputStream();
            dos = new DataOutputStream(bos);

            // This test comes before either flag, so raw bytes win over any field values. The type
            // is switched to the raw code before it is written.
            if (isDataSet()) {
                setType(MessageType.MULTI_TEXT_DATA);
                dos.writeByte(getType().getCode());
                // The length takes two bytes, and readRaw reads it back with readUnsignedShort,
                // which gives a size from 0 to 65535.
                dos.writeShort(getData().length);
                dos.write(getData());
            } else if (isRequired()) {
                dos.writeByte(getType().getCode());
                // writeUTF cannot take null, so each string goes through nullToDefault, and
                // readFull passes it back through defaultToNull. Each string costs a two-byte
                // length plus its modified UTF-8 bytes.
                dos.writeUTF(nullToDefault(getLogin()));
                dos.writeUTF(nullToDefault(getPassword()));
                dos.writeUTF(nullToDefault(getPhone()));
                dos.writeUTF(nullToDefault(getNickname()));
                dos.writeUTF(nullToDefault(getEmail()));
            } else if (isOptional()) {
                // The optional form sends only the login, which readPartial expects right after the
                // code.
                setType(MessageType.MULTI_TEXT_NAME);
                dos.writeByte(getType().getCode());
                dos.writeUTF(nullToDefault(getLogin()));
            }

            dos.flush();
            // If none of the three flags holds, nothing is written and the result is an empty
            // array with no type code.
            data = bos.toByteArray();
        } finally {
            if (bos != null) {
                bos.close();
            }

            if (dos != null) {
                dos.close();
            }
        }

        return data;
    }

    /*
     *  STATIC METHODS
     */

    static Record readFull(DataInputStream dis) throws Exception
    {
        MultiTextRecord record = null;

        // ALL FIELDS

        record = new MultiTextRecord();
        record.setRequired(true);
        record.setType(MessageType.MULTI_TEXT);

        // These reads must keep encode's order of login, password, phone, nickname and email,
        // since each readUTF simply takes the next length-prefixed string.
        record.setLogin(defaultToNull(dis.readUTF()));
        record.setPassword(defaultToNull(dis.readUTF()));

        record.setPhone(defaultToNull(dis.readUTF()));
        record.setNickname(defaultToNull(dis.readUTF()));

        record.setEmail(defaultToNull(dis.readUTF()));

        return record;
    }

    static Record readPartial(DataInputStream dis) throws Exception
    {
        MultiTextRecord record = null;

        // SINGLE FIELD

        record = new MultiTextRecord();
        // Clearing required lets encode reach its optional branch, which is tested only after
        // required fails.
        record.setRequired(false);
        record.setOptional(true);
        record.setType(MessageType.MULTI_TEXT_NAME);

        record.setLogin(defaultToNull(dis.readUTF()));

        return record;
    }

    static Record readRaw(DataInputStream dis) throws Exception
    {
        MultiTextRecord record = null;

        // RAW RECORD DATA

        record = new MultiTextRecord();
        // Required stays as the constructor set it; encode tests for raw data before either flag.
        record.setOptional(true);
        record.setType(MessageType.MULTI_TEXT_DATA);

        int size = dis.readUnsignedShort();
        byte[] data = new byte[size];
        // readFully waits for all size bytes and throws EOFException if the stream ends first. A
        // size of 0 reads nothing and stores an empty array.
        dis.readFully(data);
        record.setData(data);

        return record;
    }

    /*
     *  GETTERS and SETTERS
     */

    public MessageType getType() {
        return type;
    }
    public void setType(MessageType type) {
        this.type = type;
    }

    public String getLogin() {
        return login;
    }
    public void setLogin(String login) {
        this.login = login;
    }

    public void setPassword(String password) {
        this.password = password;
    }
    public String getPassword() {
        return password;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
    public String getPhone() {
        return phone;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
    public String getNickname() {
        return nickname;
    }

    public void setEmail(String email) {
        this.email = email;
    }
    public String getEmail() {
        return email;
    }
}
