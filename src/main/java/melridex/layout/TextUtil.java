/*
 * Two byte predicates for the renderer: isTag compares a short byte sequence against the tag
 * entries of RichTextRenderer.strings, and isSpace picks out ASCII whitespace.
 */
package melridex.layout;

/** Byte tests of the text renderer. */
final class TextUtil {

    /**
     * True when the bytes, up to the first 0, spell one of the renderer's icon tags
     * (the strings imageForTag knows).
     */
    static boolean isTag(byte b1, byte b2, byte b3, byte b4) {
        byte[] bytes = { b1, b2, b3, b4 };
        // b1 and b2 are always used. A zero in b3 gives 2 bytes and a zero in b4 gives 3, so the
        // bytes 'a', 'b', 0, 'c' build the two-character string "ab".
        int length = b3 == 0 ? 2 : (b4 == 0 ? 3 : 4);
        String tag = new String(bytes, 0, length);
        // Only entries 8 through 19 inclusive are searched.
        for (int i = 8; i <= 19; i++) {
            if (RichTextRenderer.strings[i].length() > 0 && RichTextRenderer.strings[i].equals(tag)) {
                return true;
            }
        }
        return false;
    }

    static boolean isSpace(byte b) {
        return b == ' ' || b == '\t' || b == '\n' || b == '\r';
    }
}
