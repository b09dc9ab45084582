/*
 * Carries one text value in one of three byte forms, picked in encode by Record's flags: raw data
 * first, then required, then optional. The static readers parse each form's body after the code
 * byte. The optional form has no body, so readPartial reads nothing and only sets the flags and
 * type.
 */
package app.net.packet;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class NamedTextRecord extends Record {

    /*
     *  PRIVATE DATA
     */

    private MessageType type;
    private String text;

    /*
     *  CONSTRUCTORS
     */

    public NamedTextRecord()
    {
        super();
        type = MessageType.NAMED_TEXT;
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
                setType(MessageType.NAMED_TEXT_DATA);
                dos.writeByte(getType().getCode());
                // Two-byte length, read back by readRaw as an unsigned short from 0 to 65535.
                dos.writeShort(getData().length);
                dos.write(getData());
            } else if (isRequired()) {
                dos.writeByte(getType().getCode());
                // writeUTF cannot take null, so the text goes through nullToDefault, and readFull
                // undoes this with defaultToNull. writeUTF throws UTFDataFormatException if the
                // encoded text passes 65535 bytes.
                dos.writeUTF(nullToDefault(getText()));
            } else if (isOptional()) {
                setType(MessageType.NAMED_TEXT_EMPTY);
                // The constant equals getType() after the line above. In this form the whole
                // output is this one byte.
                dos.writeByte(MessageType.NAMED_TEXT_EMPTY.getCode());
            }

            dos.flush();
            // If no flag holds, no branch writes anything and the array is empty.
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
        NamedTextRecord record = null;

        // TEXT

        record = new NamedTextRecord();
        record.setRequired(true);
        record.setType(MessageType.NAMED_TEXT);

        record.setText(defaultToNull(dis.readUTF()));

        return record;
    }

    static Record readPartial(DataInputStream dis) throws Exception
    {
        NamedTextRecord record = null;

        // NO DATA

        record = new NamedTextRecord();
        // Clearing required is what lets encode reach the optional branch.
        record.setRequired(false);
        record.setOptional(true);
        record.setType(MessageType.NAMED_TEXT_EMPTY);

        return record;
    }

    static Record readRaw(DataInputStream dis) throws Exception
    {
        NamedTextRecord record = null;

        // RAW RECORD DATA

        record = new NamedTextRecord();
        record.setOptional(true);
        record.setType(MessageType.NAMED_TEXT_DATA);

        int size = dis.readUnsignedShort();
        byte[] data = new byte[size];
        // readFully throws EOFException if fewer than size bytes remain.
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

    public void setText(String text) {
        this.text = text;
    }
    public String getText() {
        return text;
    }
}
