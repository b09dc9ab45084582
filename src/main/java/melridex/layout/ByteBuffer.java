/*
 * Allocates a byte array with a position and a mark, and offers a static count of the non-space
 * bytes in any array. Its exception message is built once, when the class loads, by passing a
 * string through xorChars and then unmaskString.
 */
package melridex.layout;

public final class ByteBuffer {
    private byte[] buffer;

    private int    position;

    private int    mark;

    private static String errorText = unmaskString(xorChars(""));

    public ByteBuffer(int capacity) {
        this.buffer = new byte[capacity];
        // A new buffer starts at position 0 with mark -1.
        reset();
    }

    public ByteBuffer() {
        // Default capacity is 64 bytes.
        this(64);
    }

    public static int countNonSpace(byte[] data) {
        if (data == null) {
            // Null input throws rather than counting as zero.
            throw new IllegalArgumentException(errorText);
        }
        int count = 0;
        for (int i = 0; i < data.length; i++) {
            if (!TextUtil.isSpace(data[i])) {
                count++;
            }
        }
        return count;
    }

    private void reset() {
        this.position = 0;
        this.mark = -1;
    }

    private static char[] xorChars(String input) {
        char[] chars = input.toCharArray();
        // Only a one-character input is changed, by flipping bit 0x20; empty or longer input comes
        // back as its plain char array.
        if (chars.length == 1) {
            chars[0] ^= (char) 0x20;
        }
        return chars;
    }

    /**
     * Changes the array in place, XORing each char with a key chosen by its index mod 5; index 7,
     * for example, falls in slot 2 and uses 21.
     */
    private static String unmaskString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int m;
            switch (i % 5) {
            case 0:
                m = 127;
                break;
            case 1:
                m = 120;
                break;
            case 2:
                m = 21;
                break;
            case 3:
                m = 48;
                break;
            default:
                m = 32;
            }
            chars[i] = (char) (chars[i] ^ m);
        }
        return new String(chars);
    }
}
