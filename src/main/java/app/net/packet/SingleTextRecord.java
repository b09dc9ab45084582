/*
 * Encodes one text value as raw bytes, as a code byte plus the text, or as a bare code byte,
 * picked in encode by Record's flags in that order. Each static reader rebuilds one form from the
 * bytes after the code. readFull and readPartial set the flags and type that send encode back down
 * the same branch.
 */
package app.net.packet;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class SingleTextRecord extends Record {

    /*
     *  PRIVATE DATA
     */

    private MessageType type;
    private String text;

    /*
     *  CONSTRUCTORS
     */

    public SingleTextRecord()
    {
        super();
        type = MessageType.SINGLE_TEXT;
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
                setType(MessageType.SINGLE_TEXT_DATA);
                dos.writeByte(getType().getCode());
                // Written as a short and read by readRaw as an unsigned short, so the size comes
                // back in the range 0 to 65535.
                dos.writeShort(getData().length);
                dos.write(getData());
            } else if (isRequired()) {
                dos.writeByte(getType().getCode());
                // nullToDefault comes first because writeUTF cannot take null; readFull reverses
                // it with defaultToNull.
                dos.writeUTF(nullToDefault(getText()));
            } else if (isOptional()) {
                setType(MessageType.SINGLE_TEXT_EMPTY);
                // The empty form is a single byte. readPartial, its reader, consumes nothing
                // further from the stream.
                dos.writeByte(MessageType.SINGLE_TEXT_EMPTY.getCode());
            }

            dos.flush();
            // With no flag set, the array returned holds no bytes at all.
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
        SingleTextRecord record = null;

        // TEXT

        record = new SingleTextRecord();
        record.setRequired(true);
        record.setType(MessageType.SINGLE_TEXT);

        // Reads one two-byte length and then that many modified UTF-8 bytes.
        record.setText(defaultToNull(dis.readUTF()));

        return record;
    }

    static Record readPartial(DataInputStream dis) throws Exception
    {
        SingleTextRecord record = null;

        // NO DATA

        record = new SingleTextRecord();
        // Required must be false here, or encode would take the full-text branch before the
        // optional one.
        record.setRequired(false);
        record.setOptional(true);
        record.setType(MessageType.SINGLE_TEXT_EMPTY);

        return record;
    }

    static Record readRaw(DataInputStream dis) throws Exception
    {
        SingleTextRecord record = null;

        // RAW RECORD DATA

        record = new SingleTextRecord();
        record.setOptional(true);
        record.setType(MessageType.SINGLE_TEXT_DATA);

        int size = dis.readUnsignedShort();
        byte[] data = new byte[size];
        // With size 0 nothing is read; a short stream makes readFully throw EOFException.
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
