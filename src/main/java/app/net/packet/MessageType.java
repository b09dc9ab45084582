/*
 * Names every wire record type by a one-byte code from 1 to 43. Record.read matches each code
 * against the first byte of a record, and Session uses the codes to pair each request with the
 * reply types it expects. Most requests form a family of three consecutive codes: the required
 * form the client sends, the optional form the server sends on success and the bytes form it sends
 * on error, as in CODE 3, CODE_OPTIONAL 4 and CODE_BYTES 5. BLOB, DETAIL, LINK, MAIL, NAME and
 * PHONE records arrive from the server unasked.
 */
package app.net.packet;

/**
 * The type of a wire record: one byte that opens every record. Constants are singletons, so
 * identity is equality.
 */
public final class MessageType {
    /**
     * Codes must stay distinct and within a signed byte. The constructor casts with (byte), so a
     * code above 127 would wrap to a negative value. Two types sharing a code would always take
     * the earlier branch in Record.read.
     */
    public static final MessageType BLOB = new MessageType(1, "BLOB");
    public static final MessageType BLOB_KEYED = new MessageType(2, "BLOB_KEYED");
    public static final MessageType CODE = new MessageType(3, "CODE");
    public static final MessageType CODE_OPTIONAL = new MessageType(4, "CODE_OPTIONAL");
    public static final MessageType CODE_BYTES = new MessageType(5, "CODE_BYTES");
    public static final MessageType DEFAULT = new MessageType(6, "DEFAULT");
    public static final MessageType COMPOSITE = new MessageType(7, "COMPOSITE");
    public static final MessageType DATA = new MessageType(8, "DATA");
    public static final MessageType DETAIL = new MessageType(9, "DETAIL");
    public static final MessageType DETAIL_KEYED = new MessageType(10, "DETAIL_KEYED");
    public static final MessageType SESSION = new MessageType(11, "SESSION");
    public static final MessageType DETAIL_OPTIONAL = new MessageType(12, "DETAIL_OPTIONAL");
    public static final MessageType DETAIL_BYTES = new MessageType(13, "DETAIL_BYTES");
    public static final MessageType LINK = new MessageType(14, "LINK");
    public static final MessageType MAIL = new MessageType(15, "MAIL");
    public static final MessageType PHONE = new MessageType(16, "PHONE");
    public static final MessageType LIST = new MessageType(17, "LIST");
    public static final MessageType LIST_OPTIONAL = new MessageType(18, "LIST_OPTIONAL");
    public static final MessageType LIST_BYTES = new MessageType(19, "LIST_BYTES");
    public static final MessageType MARKER = new MessageType(20, "MARKER");
    public static final MessageType MARKER_OPTIONAL = new MessageType(21, "MARKER_OPTIONAL");
    public static final MessageType MARKER_BYTES = new MessageType(22, "MARKER_BYTES");
    public static final MessageType MULTI_TEXT = new MessageType(23, "MULTI_TEXT");
    public static final MessageType MULTI_TEXT_NAME = new MessageType(24, "MULTI_TEXT_NAME");
    public static final MessageType MULTI_TEXT_DATA = new MessageType(25, "MULTI_TEXT_DATA");
    /**
     * NAME is shared: Record.read turns it into a NameEntry, which is both the pushed
     * authorisation and the wire form of a non-extended NamePacket request.
     */
    public static final MessageType NAME = new MessageType(26, "NAME");
    public static final MessageType NAME_EXTENDED = new MessageType(27, "NAME_EXTENDED");
    public static final MessageType NAME_OPTIONAL = new MessageType(28, "NAME_OPTIONAL");
    public static final MessageType NAME_OPTIONAL_EXTENDED = new MessageType(29, "NAME_OPTIONAL_EXTENDED");
    public static final MessageType NAME_BYTES = new MessageType(30, "NAME_BYTES");
    public static final MessageType NAME_BYTES_EXTENDED = new MessageType(31, "NAME_BYTES_EXTENDED");
    public static final MessageType NAMED_TEXT = new MessageType(32, "NAMED_TEXT");
    public static final MessageType NAMED_TEXT_EMPTY = new MessageType(33, "NAMED_TEXT_EMPTY");
    public static final MessageType NAMED_TEXT_DATA = new MessageType(34, "NAMED_TEXT_DATA");
    public static final MessageType SINGLE_TEXT = new MessageType(35, "SINGLE_TEXT");
    public static final MessageType SINGLE_TEXT_EMPTY = new MessageType(36, "SINGLE_TEXT_EMPTY");
    public static final MessageType SINGLE_TEXT_DATA = new MessageType(37, "SINGLE_TEXT_DATA");
    public static final MessageType TABLE = new MessageType(38, "TABLE");
    public static final MessageType TABLE_ENTRIES = new MessageType(39, "TABLE_ENTRIES");
    public static final MessageType TABLE_DATA = new MessageType(40, "TABLE_DATA");
    public static final MessageType TEXT_BYTE = new MessageType(41, "TEXT_BYTE");
    public static final MessageType TEXT_BYTE_LEVEL = new MessageType(42, "TEXT_BYTE_LEVEL");
    public static final MessageType TEXT_BYTE_DATA = new MessageType(43, "TEXT_BYTE_DATA");

    private final byte code;
    private final String description;

    /**
     * The constructor is private, so the constants above are the only instances and Session can
     * compare types with ==. The description is only a readable name and plays no part in
     * matching.
     */
    private MessageType(int code, String description) {
        this.code = (byte) code;
        this.description = description;
    }

    public byte getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
