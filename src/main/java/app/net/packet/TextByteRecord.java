package app.net.packet;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * A request to link an account (an e-mail or a phone number, told apart by its one-byte kind) to a
 * login, in three wire forms: all five fields, account plus kind, or length-prefixed raw bytes.
 */
public class TextByteRecord extends Record {

    /*
     *  PRIVATE DATA
     */

    private MessageType type;

    private String account;
    private String password;
    private byte kind;
    private String login;
    private String loginPassword;

    /*
     *  CONSTRUCTORS
     */

    public TextByteRecord()
    {
        super();
        type = MessageType.TEXT_BYTE;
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

            // HEADER

            if (isDataSet()) {
                // Raw data takes precedence over the flags and retypes the record before its code
                // is written. For example, 4 data bytes encode to 7.
                setType(MessageType.TEXT_BYTE_DATA);
                dos.writeByte(getType().getCode());
                dos.writeShort(getData().length);
                dos.write(getData());
            } else if (isRequired()) {
                dos.writeByte(getType().getCode());
                // The order is account, password, kind, login, loginPassword, the same order readFull
                // uses. The kind takes a single byte between the strings.
                dos.writeUTF(nullToDefault(getAccount()));
                dos.writeUTF(nullToDefault(getPassword()));
                dos.writeByte(getKind());
                dos.writeUTF(nullToDefault(getLogin()));
                dos.writeUTF(nullToDefault(getLoginPassword()));
            } else if (isOptional()) {
                // The optional form sends the account and then the kind, in the order readPartial
                // reads them.
                setType(MessageType.TEXT_BYTE_LEVEL);
                dos.writeByte(getType().getCode());
                dos.writeUTF(nullToDefault(getAccount()));
                dos.writeByte(getKind());
            }

            dos.flush();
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
        TextByteRecord record = null;

        // ALL FIELDS

        record = new TextByteRecord();
        record.setRequired(true);
        record.setType(MessageType.TEXT_BYTE);

        // The stream is already past the type code. Nulls written as the default come back as
        // null.
        record.setAccount(defaultToNull(dis.readUTF()));
        record.setPassword(defaultToNull(dis.readUTF()));
        record.setKind(dis.readByte());
        record.setLogin(defaultToNull(dis.readUTF()));
        record.setLoginPassword(defaultToNull(dis.readUTF()));

        return record;
    }

    static Record readPartial(DataInputStream dis) throws Exception
    {
        TextByteRecord record = null;

        // ACCOUNT and KIND

        record = new TextByteRecord();
        record.setRequired(false);
        record.setOptional(true);
        record.setType(MessageType.TEXT_BYTE_LEVEL);

        record.setAccount(defaultToNull(dis.readUTF()));
        record.setKind(dis.readByte());

        return record;
    }

    static Record readRaw(DataInputStream dis) throws Exception
    {
        TextByteRecord record = null;

        // RAW RECORD DATA

        record = new TextByteRecord();
        record.setOptional(true);
        record.setType(MessageType.TEXT_BYTE_DATA);

        // This length prefix matches the writeShort in encode. readFully throws if the stream ends
        // first.
        int size = dis.readUnsignedShort();
        byte[] data = new byte[size];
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

    public String getAccount() {
        return account;
    }
    public void setAccount(String account) {
        this.account = account;
    }

    public void setPassword(String password) {
        this.password = password;
    }
    public String getPassword() {
        return password;
    }

    public void setKind(byte kind) {
        this.kind = kind;
    }
    public byte getKind() {
        return kind;
    }

    public void setLogin(String login) {
        this.login = login;
    }
    public String getLogin() {
        return login;
    }

    public void setLoginPassword(String loginPassword) {
        this.loginPassword = loginPassword;
    }
    public String getLoginPassword() {
        return loginPassword;
    }
}
