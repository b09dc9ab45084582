package app.net.packet;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * A five-field text message (name, address, city, region, postal code) with three wire forms: all
 * fields, name only, or length-prefixed raw bytes.
 */
public class MultiTextRecord extends Record {

    /*
     *  PRIVATE DATA
     */

    private MessageType type;

    private String name;
    private String address;
    private String city;
    private String region;
    private String postalCode;

    /*
     *  CONSTRUCTORS
     */

    public MultiTextRecord()
    {
        super();
        type = MessageType.MULTI_TEXT;
        // New records start in the required form, which carries all fields.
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

            if (isDataSet()) {
                // Raw data takes precedence over the flags and retypes the record to the raw form
                // before its code is written.
                setType(MessageType.MULTI_TEXT_DATA);
                dos.writeByte(getType().getCode());
                dos.writeShort(getData().length);
                dos.write(getData());
            } else if (isRequired()) {
                dos.writeByte(getType().getCode());
                // Field order here must match readFull exactly. Each writeUTF carries its own
                // two-byte length, and nulls go out as the default, which readFull maps back to
                // null.
                dos.writeUTF(nullToDefault(getName()));
                dos.writeUTF(nullToDefault(getAddress()));
                dos.writeUTF(nullToDefault(getCity()));
                dos.writeUTF(nullToDefault(getRegion()));
                dos.writeUTF(nullToDefault(getPostalCode()));
            } else if (isOptional()) {
                // The optional form sends only the name, which readPartial expects right after the
                // code.
                setType(MessageType.MULTI_TEXT_NAME);
                dos.writeByte(getType().getCode());
                dos.writeUTF(nullToDefault(getName()));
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
        MultiTextRecord record = null;

        // ALL FIELDS

        record = new MultiTextRecord();
        record.setRequired(true);
        record.setType(MessageType.MULTI_TEXT);

        // The type code is already off the stream, so reading starts at the first field.
        record.setName(defaultToNull(dis.readUTF()));
        record.setAddress(defaultToNull(dis.readUTF()));

        record.setCity(defaultToNull(dis.readUTF()));
        record.setRegion(defaultToNull(dis.readUTF()));

        record.setPostalCode(defaultToNull(dis.readUTF()));

        return record;
    }

    static Record readPartial(DataInputStream dis) throws Exception
    {
        MultiTextRecord record = null;

        // SINGLE FIELD

        record = new MultiTextRecord();
        record.setRequired(false);
        record.setOptional(true);
        record.setType(MessageType.MULTI_TEXT_NAME);

        record.setName(defaultToNull(dis.readUTF()));

        return record;
    }

    static Record readRaw(DataInputStream dis) throws Exception
    {
        MultiTextRecord record = null;

        // RAW RECORD DATA

        record = new MultiTextRecord();
        record.setOptional(true);
        record.setType(MessageType.MULTI_TEXT_DATA);

        // This length prefix matches the writeShort in encode. readFully throws if the stream ends
        // before that many bytes arrive.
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

    public void setCity(String city) {
        this.city = city;
    }
    public String getCity() {
        return city;
    }

    public void setRegion(String region) {
        this.region = region;
    }
    public String getRegion() {
        return region;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }
    public String getPostalCode() {
        return postalCode;
    }
}
