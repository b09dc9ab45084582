/*
 * Gives every wire record its shared state and decodes any record from a stream. Subclasses pick a
 * form from the required, optional and data fields, write it in encode and report its code through
 * getType. read is the single entry point for decoding: it takes the type byte and calls the
 * matching subclass reader, which must consume exactly the rest of that record, as RecordTest
 * checks.
 */
package app.net.packet;

import java.io.DataInputStream;

/**
 * Base of every wire record. A record is written in one of three forms, chosen in this order:
 * raw data (an error reply), the required form (a request) or the optional form (a reply).
 * Each form starts with the one-byte type code; read hands the rest of the body on to the
 * static reader of the class that owns the type.
 */
public abstract class Record {
    public static int count;

    /**
     * Subclasses read these to choose the form. The test helper data() sets only data and still
     * gets the bytes type back, while optional() clears required as well.
     */
    private boolean required;
    private boolean optional;
    private byte[] data;

    /**
     * The result must begin with the type byte that read consumes. RecordTest requires that
     * encoding the record read back gives identical bytes.
     */
    public abstract byte[] encode() throws Exception;

    /**
     * The result depends on the form, not just the class: a CodePacket reports CODE, CODE_OPTIONAL
     * or CODE_BYTES according to its flags and data.
     */
    public abstract MessageType getType();

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isRequired() {
        return required;
    }

    public void setOptional(boolean optional) {
        this.optional = optional;
    }

    public boolean isOptional() {
        return optional;
    }

    /**
     * Any non-null array, even an empty one, makes isDataSet true.
     */
    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public boolean isDataSet() {
        return data != null;
    }

    /** writeUTF takes no null, so a missing string goes out as the empty string. */
    public static String nullToDefault(String s) {
        return s == null ? "" : s;
    }

    /** The inverse of nullToDefault: the empty string reads back as a missing one. */
    public static String defaultToNull(String s) {
        // So null and the empty string both read back as null: nullToDefault(null) gives "", and
        // "" comes back here as null.
        return s == null || s.length() == 0 ? null : s;
    }

    public static Record read(DataInputStream d) throws Exception {
        // At end of stream readByte throws EOFException, which is how Session's reader loop ends
        // when the connection closes.
        byte t = d.readByte();
        // The byte is compared against each code in turn; the order of the tests does not change
        // the result because every code is distinct.
        if (t == MessageType.BLOB.getCode()) return BlobEntry.readFull(d);
        if (t == MessageType.BLOB_KEYED.getCode()) return BlobEntry.readCompact(d);
        if (t == MessageType.CODE.getCode()) return CodePacket.readCodePacket(d);
        if (t == MessageType.CODE_OPTIONAL.getCode()) return CodePacket.readTypeOnlyPacket(d);
        if (t == MessageType.CODE_BYTES.getCode()) return CodePacket.readBlobPacket(d);
        if (t == MessageType.DEFAULT.getCode()) return CompositeNode.newEmpty(d);
        if (t == MessageType.COMPOSITE.getCode()) return CompositeNode.readComposite(d);
        if (t == MessageType.DATA.getCode()) return CompositeNode.readWithPayload(d);
        if (t == MessageType.DETAIL.getCode()) return DetailEntry.readFull(d);
        if (t == MessageType.DETAIL_KEYED.getCode()) return DetailEntry.readCompact(d);
        if (t == MessageType.SESSION.getCode()) return DetailPacket.readFullPacket(d);
        if (t == MessageType.DETAIL_OPTIONAL.getCode()) return DetailPacket.readFlagsPacket(d);
        if (t == MessageType.DETAIL_BYTES.getCode()) return DetailPacket.readBytesPacket(d);
        if (t == MessageType.LINK.getCode()) return LinkEntry.readLink(d);
        if (t == MessageType.MAIL.getCode()) return MailEntry.readMail(d);
        if (t == MessageType.PHONE.getCode()) return PhoneEntry.readPhone(d);
        if (t == MessageType.LIST.getCode()) return ListPacket.readEntryPacket(d);
        if (t == MessageType.LIST_OPTIONAL.getCode()) return ListPacket.readSimplePacket(d);
        if (t == MessageType.LIST_BYTES.getCode()) return ListPacket.readBytesPacket(d);
        if (t == MessageType.MARKER.getCode()) return MarkerPacket.readPlainPacket(d);
        if (t == MessageType.MARKER_OPTIONAL.getCode()) return MarkerPacket.readMarkerPacket(d);
        if (t == MessageType.MARKER_BYTES.getCode()) return MarkerPacket.readPayloadPacket(d);
        if (t == MessageType.MULTI_TEXT.getCode()) return MultiTextRecord.readFull(d);
        if (t == MessageType.MULTI_TEXT_NAME.getCode()) return MultiTextRecord.readPartial(d);
        if (t == MessageType.MULTI_TEXT_DATA.getCode()) return MultiTextRecord.readRaw(d);
        // Code 26 has no NamePacket branch, so a non-extended NamePacket request comes back
        // through here as a NameEntry.
        if (t == MessageType.NAME.getCode()) return NameEntry.readText(d);
        if (t == MessageType.NAME_EXTENDED.getCode()) return NamePacket.parseName(d, true);
        // The boolean tells the NamePacket reader which variant the code meant, so both optional
        // codes share one reader.
        if (t == MessageType.NAME_OPTIONAL.getCode()) return NamePacket.parseAltType(d, false);
        if (t == MessageType.NAME_OPTIONAL_EXTENDED.getCode()) return NamePacket.parseAltType(d, true);
        if (t == MessageType.NAME_BYTES.getCode()) return NamePacket.parseBytes(d, false);
        if (t == MessageType.NAME_BYTES_EXTENDED.getCode()) return NamePacket.parseBytes(d, true);
        if (t == MessageType.NAMED_TEXT.getCode()) return NamedTextRecord.readFull(d);
        if (t == MessageType.NAMED_TEXT_EMPTY.getCode()) return NamedTextRecord.readPartial(d);
        if (t == MessageType.NAMED_TEXT_DATA.getCode()) return NamedTextRecord.readRaw(d);
        if (t == MessageType.SINGLE_TEXT.getCode()) return SingleTextRecord.readFull(d);
        if (t == MessageType.SINGLE_TEXT_EMPTY.getCode()) return SingleTextRecord.readPartial(d);
        if (t == MessageType.SINGLE_TEXT_DATA.getCode()) return SingleTextRecord.readRaw(d);
        if (t == MessageType.TABLE.getCode()) return TableRecord.readOpen(d);
        if (t == MessageType.TABLE_ENTRIES.getCode()) return TableRecord.readEntries(d);
        if (t == MessageType.TABLE_DATA.getCode()) return TableRecord.readRaw(d);
        if (t == MessageType.TEXT_BYTE.getCode()) return TextByteRecord.readFull(d);
        if (t == MessageType.TEXT_BYTE_LEVEL.getCode()) return TextByteRecord.readPartial(d);
        if (t == MessageType.TEXT_BYTE_DATA.getCode()) return TextByteRecord.readRaw(d);
        // After an unknown code the reader cannot tell where the record ends, so it throws;
        // Session then closes the connection and reports onError.
        throw new java.io.IOException("unknown record type " + t);
    }
}
