/*
 * Serializes a list of service descriptors. encode writes a code byte, then either raw bytes,
 * nothing more for the required form, or the entry list for the optional form, chosen in that
 * order from Record's flags. readOpen, readEntries and readRaw each parse one of these bodies
 * after the code byte. Entries are appended through addEntry and walked in insertion order by
 * getEntries, both when encoding and when readEntries rebuilds a record.
 */
package app.net.packet;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Vector;

public class TableRecord extends Record {

    /*
     *  PRIVATE DATA
     */

    private MessageType type;
    /**
     * Raw Vector holding ServiceDescriptor objects, so encode casts each element. The insertion
     * order is the order entries go on the wire.
     */
    private Vector entries;

    /*
     *  CONSTRUCTORS
     */

    public TableRecord()
    {
        super();
        type = MessageType.TABLE;
        setRequired(true);

        // Only the starting capacity; the vector grows as entries are added.
        entries = new Vector(1);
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
                setType(MessageType.TABLE_DATA);
                dos.writeByte(getType().getCode());
                dos.writeShort(getData().length);
                dos.write(getData());
            } else if (isRequired()) {
                // The required form is the code byte alone, matching readOpen, which reads no
                // body.
                dos.writeByte(getType().getCode());
            } else if (isOptional()) {
                setType(MessageType.TABLE_ENTRIES);
                dos.writeByte(MessageType.TABLE_ENTRIES.getCode());
                // Entry and tag counts take one byte each, and readEntries reads them back as
                // unsigned bytes, so the field order here must stay in step with it.
                dos.writeByte(getEntryCount());

                // ADDITIONAL DATA

                for (Enumeration e = getEntries(); e.hasMoreElements();) {
                    ServiceDescriptor entry = (ServiceDescriptor) e.nextElement();

                    // For one entry whose id and name reach writeUTF as "a" and "b", with state 1,
                    // type 2 and no tags, the bytes are 00 01 61, 00 01 62, 01, 02, 00: nine in
                    // all, after the code and count bytes.
                    dos.writeUTF(nullToDefault(entry.getId()));
                    dos.writeUTF(nullToDefault(entry.getName()));

                    // writeByte keeps only the low eight bits. readEntries reads state and type
                    // back with readByte, as signed values from -128 to 127.
                    dos.writeByte(entry.getState());
                    dos.writeByte(entry.getType());

                    dos.writeByte(entry.getTagCount());

                    // readEntries reads exactly as many tag strings as the count byte gives, so
                    // that count must match the tags enumerated here.
                    for (Enumeration tagEnum = entry.getTags(); tagEnum.hasMoreElements(); ) {
                        String entryTag = (String) tagEnum.nextElement();
                        dos.writeUTF(nullToDefault(entryTag));
                    }
                }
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

    public void addEntry(ServiceDescriptor entry)
    {
        entries.addElement(entry);
    }

    public Enumeration getEntries()
    {
        return entries.elements();
    }

    public int getEntryCount()
    {
        return entries.size();
    }

    /*
     *  STATIC METHODS
     */

    static Record readOpen(DataInputStream dis) throws Exception
    {
        TableRecord record = null;

        // NO DATA

        record = new TableRecord();
        // Reads nothing from dis.
        record.setRequired(true);
        record.setType(MessageType.TABLE);

        return record;
    }

    static Record readEntries(DataInputStream dis) throws Exception
    {
        TableRecord record = null;

        // ENTRY COUNT and ENTRIES

        record = new TableRecord();
        record.setRequired(false);
        record.setOptional(true);
        record.setType(MessageType.TABLE_ENTRIES);

        // The count is 0 to 255; 0 yields a record with an empty entry list.
        int entries = dis.readUnsignedByte();

        for (int k = 0; k < entries; ++k) {
            ServiceDescriptor entry = new ServiceDescriptor();

            entry.setId(defaultToNull(dis.readUTF()));
            entry.setName(defaultToNull(dis.readUTF()));

            entry.setState(dis.readByte());
            entry.setType(dis.readByte());

            int tags = dis.readUnsignedByte();

            for (int l = 0; l < tags; ++l) {
                // Each tag passes through defaultToNull, mirroring nullToDefault in encode.
                entry.addTag(defaultToNull(dis.readUTF()));
            }

            record.addEntry(entry);
        }

        return record;
    }

    static Record readRaw(DataInputStream dis) throws Exception
    {
        TableRecord record = null;

        // RAW RECORD DATA

        record = new TableRecord();
        record.setOptional(true);
        record.setType(MessageType.TABLE_DATA);

        int size = dis.readUnsignedShort();
        // readFully throws EOFException if the stream ends before size bytes.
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
}
