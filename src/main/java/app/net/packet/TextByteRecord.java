package app.net.packet;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * A text message with one byte-sized level, in three wire forms: all five fields, name plus level,
 * or length-prefixed raw bytes.
 */
public class TextByteRecord extends Record {

    /*
     *  PRIVATE DATA
     */

    private MessageType type;

    private String name;
    private String address;
    private byte level;
    private String detail;
    private String code;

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
                // The order is name, address, level, detail, code, the same order readFull uses.
                // The level takes a single byte between the strings.
                dos.writeUTF(nullToDefault(getName()));
                dos.writeUTF(nullToDefault(getAddress()));
                dos.writeByte(getLevel());
                dos.writeUTF(nullToDefault(getDetail()));
                dos.writeUTF(nullToDefault(getCode()));
            } else if (isOptional()) {
                // The optional form sends the name and then the level, in the order readPartial
                // reads them.
                setType(MessageType.TEXT_BYTE_LEVEL);
                dos.writeByte(getType().getCode());
                dos.writeUTF(nullToDefault(getName()));
                dos.writeByte(getLevel());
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
        record.setName(defaultToNull(dis.readUTF()));
        record.setAddress(defaultToNull(dis.readUTF()));
        record.setLevel(dis.readByte());
        record.setDetail(defaultToNull(dis.readUTF()));
        record.setCode(defaultToNull(dis.readUTF()));

        return record;
    }

    static Record readPartial(DataInputStream dis) throws Exception
    {
        TextByteRecord record = null;

        // NAME and LEVEL

        record = new TextByteRecord();
        record.setRequired(false);
        record.setOptional(true);
        record.setType(MessageType.TEXT_BYTE_LEVEL);

        record.setName(defaultToNull(dis.readUTF()));
        record.setLevel(dis.readByte());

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

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    public void setAddress(String address) {
        this.address = address;
    }
    public String getAddress() {
        return address;
    }

    public void setLevel(byte level) {
        this.level = level;
    }
    public byte getLevel() {
        return level;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
    public String getDetail() {
        return detail;
    }

    public void setCode(String code) {
        this.code = code;
    }
    public String getCode() {
        return code;
    }
}
